/*
 * Full-screen video player that reads a content type, id and URL from its intent, builds an
 * ExoPlayer media source, and then either plays on the device or hands the item to a connected
 * cast receiver. The intent handlers load saved progress from the DAO and set startWindow,
 * startPosition and concatenatingMediaSource, and play() turns those shared fields into a player
 * once the resume dialog is answered. onStop writes progress back, and the lifecycle methods build
 * and release the player at different points depending on API level. A MotionLayout swaps between
 * a playback-control row and a tools row for D-pad navigation. Views are bound in initViews, which
 * must run before any listener or player code touches the lateinit fields.
 */
package com.velvenor.app.ui.player

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Typeface
import android.net.Uri
import android.os.Bundle
import android.os.CountDownTimer
import android.os.Handler
import android.util.Log
import android.util.Pair
import android.util.TypedValue
import android.view.ContextThemeWrapper
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.MimeTypeMap
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import androidx.constraintlayout.motion.widget.MotionLayout
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat
import androidx.mediarouter.app.MediaRouteButton
import androidx.mediarouter.media.MediaRouteSelector
import androidx.mediarouter.media.MediaRouter

import com.blankj.utilcode.util.DeviceUtils
import com.google.android.exoplayer2.C
import com.google.android.exoplayer2.DefaultRenderersFactory
import com.google.android.exoplayer2.ExoPlaybackException
import com.google.android.exoplayer2.Format
import com.google.android.exoplayer2.PlaybackPreparer
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.mediacodec.MediaCodecRenderer
import com.google.android.exoplayer2.mediacodec.MediaCodecUtil
import com.google.android.exoplayer2.source.ConcatenatingMediaSource
import com.google.android.exoplayer2.source.MediaSource
import com.google.android.exoplayer2.source.MergingMediaSource
import com.google.android.exoplayer2.source.ProgressiveMediaSource
import com.google.android.exoplayer2.source.SingleSampleMediaSource
import com.google.android.exoplayer2.source.hls.HlsMediaSource
import com.google.android.exoplayer2.ui.CaptionStyleCompat
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout
import com.google.android.exoplayer2.ui.PlayerControlView
import com.google.android.exoplayer2.ui.PlayerView
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory
import com.google.android.exoplayer2.util.ErrorMessageProvider
import com.google.android.exoplayer2.util.MimeTypes
import com.google.android.exoplayer2.util.Util
import com.google.android.gms.cast.CastMediaControlIntent
import com.google.android.gms.cast.MediaInfo
import com.google.android.gms.cast.MediaLoadRequestData
import com.google.android.gms.cast.MediaMetadata
import com.google.android.gms.cast.framework.CastButtonFactory
import com.google.android.gms.cast.framework.CastContext
import com.google.android.gms.cast.framework.CastSession
import com.google.android.gms.cast.framework.SessionManagerListener
import com.google.android.gms.cast.framework.media.RemoteMediaClient
import com.google.android.gms.common.images.WebImage
import com.velvenor.app.R
import com.velvenor.app.cast.ExpandedControlsActivity
import com.velvenor.app.data.model.VideoItem
import com.velvenor.app.data.model.movie.MoviesModel
import com.velvenor.app.data.model.series.EpisodeModel
import com.velvenor.app.data.model.series.SeriesModel
import com.velvenor.app.data.storage.local.PreferencesHelper
import com.velvenor.app.data.storage.local.db.AppDao
import com.velvenor.app.ui.home.HomeActivity
import com.velvenor.app.ui.newSettings.SettingsDialog
import com.velvenor.app.ui.player.PlayerExo.PlaybackLocation
import com.velvenor.app.ui.player.PlayerExo.PlaybackState
import com.velvenor.app.utils.Constants
import com.velvenor.app.utils.MyContextWrapper
import com.velvenor.app.utils.getDeviceType
import com.velvenor.app.utils.isCastApiAvailable

import dagger.hilt.android.AndroidEntryPoint

import java.util.ArrayList
import java.util.Locale

import javax.inject.Inject

/**
 * The annotation argument names the class the Hilt base extends, so this activity inherits
 * HomeActivity through it. db and helper are injected in onCreate before its body runs. The
 * PlaybackPreparer and controller-visibility callbacks are empty, and the Player.EventListener
 * callbacks drive retry, title and loader updates.
 */
@AndroidEntryPoint(HomeActivity::class)
class PlayerExoNour : Hilt_PlayerExoNour(), PlaybackPreparer,
    PlayerControlView.VisibilityListener, Player.EventListener {
    var playerView: PlayerView? = null
    private var player: SimpleExoPlayer? = null
    /**
     * Rebuilt by initializeMediaSource or initializeSeasonMediaSource on every intent. play() does
     * nothing while this is null, so one of those must run first.
     */
    private var concatenatingMediaSource: ConcatenatingMediaSource? = null
    private var trackSelector: DefaultTrackSelector? = null
    /**
     * Holds track choices across releasePlayer and instance-state saves, and play() applies them
     * to each new track selector.
     */
    private var trackSelectorParameters: DefaultTrackSelector.Parameters? = null
    /**
     * Saved to and restored from the instance state together with the window and position.
     */
    private var startAutoPlay = false
    /**
     * Window index play() seeks to. It is 0 for single sources, and with the season playlist it is
     * the episode index.
     */
    private var startWindow = 0
    private var startPosition: Long = 0
    private var url: String? = null
    /**
     * Index into episodeModels and, for an autoplay season playlist, also the player window index,
     * since both follow the same order.
     */
    private var selectedEpisode = 0
    /**
     * Used as the database id of a movie and, for series, of the series whose episodes are loaded.
     */
    private var movieId = 0
    private var season = 0
    private var selectTracksButton: ImageButton? = null
    /**
     * Episodes of one season in the order the DAO returns them. Window i of the season playlist is
     * built from element i.
     */
    private val episodeModels: MutableList<EpisodeModel> = ArrayList()
    /**
     * Carries the URL, title, image and start position that buildMediaInfo sends to a cast
     * receiver.
     */
    private var videoItem: VideoItem? = null
    private var title: String = ""
    private var mSeries: SeriesModel? = null
    private var mMovie: MoviesModel? = null
    private var mCastContext: CastContext? = null
    private var mSessionManagerListener: SessionManagerListener<CastSession>? = null
    private var mCastSession: CastSession? = null
    private var mediaRouteButton: MediaRouteButton? = null
    private var mediaRouterCallback: MediaRouter.Callback? = null
    private var mPlaybackState: PlaybackState? = null
    private var mLocation: PlaybackLocation? = null
    /**
     * Created when the activity is constructed, so posted runnables such as finishAfterCast run on
     * the main thread.
     */
    private var handler = Handler()

    //New Views
    private lateinit var bottomBtn: ImageButton
    private lateinit var topBtn: ImageButton
    private lateinit var motionLayout: MotionLayout

    //play Back Views
    private lateinit var exoPause: ImageButton
    private lateinit var exoPlay: ImageButton
    private lateinit var liveBtn: ImageButton

    private lateinit var audioBtn: ImageButton
    private lateinit var audioTV: TextView

    private lateinit var audioOffsetBtn: ImageButton
    private lateinit var audioOffsetTV: TextView

    private lateinit var subtitleBtn: ImageButton
    private lateinit var subtitleTV: TextView

    private lateinit var screenFitBtn: ImageButton
    private lateinit var screenFitTV: TextView

    private lateinit var timerBtn: ImageButton
    private lateinit var timerTV: TextView

    private lateinit var settingsBtn: ImageButton
    private lateinit var toolsLayout2: LinearLayout
    private lateinit var controlsLayout2: LinearLayout

    /**
     * Live-stream retry countdown. It is cancelled by releasePlayer and replaced by each new
     * showErrorToast.
     */
    private var toastTimer: CountDownTimer? = null

    @Inject
    lateinit var db: AppDao

    var loadingView: ProgressBar? = null


    @Inject
    lateinit var helper: PreferencesHelper
    private var subtitles: Array<String?>? = null
    /**
     * Stays "else" until handleIntentData runs. A missing extra becomes "", which
     * shouldHandleClick and shouldHandleFocusChange treat as no type and use to turn off row
     * navigation.
     */
    private var type: String = "else"
    // Activity lifecycle
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Runs after super.onCreate, where helper has been injected, and before setContentView, so
        // inflated text uses the chosen language.
        setLocale(this, helper.language)
        setContentView(R.layout.activity_player_exo)
        // Every lateinit view is bound here, and each later step in onCreate depends on that.
        initViews()
        // The spinner stays until STATE_READY or until the error message provider hides it.
        loadingView?.visibility = View.VISIBLE
        initializePlayerView()

        // Without the cast API, mCastSession stays null and every handler takes the local
        // resume-dialog path.
        if (isCastApiAvailable(this)) {
            initializeCast()
        }

        initializeSavedInstanceState(savedInstanceState)
        // This must follow initializeSavedInstanceState because handleIntentData then overwrites
        // the start window and position for the chosen type.
        initializeTrackSelectionButton()
        setSystemUiVisibility()
        // This picks a source for the intent type and, except for live, shows the resume dialog or
        // casts. No player exists until that choice.
        handleIntentData()

        toolsClickListeners()
        // This dims the audio and subtitle tools until the first STATE_READY turns them on again.
        newViewClicks()

    }

    private fun toolsClickListeners() {
        // The audio and subtitle buttons open the same dialog over the current trackSelector,
        // differing only in the last argument. trackSelector is null until play() runs.
        audioBtn.setOnClickListener {
            TrackSelectionDialog.createForTrackSelector(trackSelector, null, false)
                .show(supportFragmentManager, null)
        }
        subtitleBtn.setOnClickListener {
            TrackSelectionDialog.createForTrackSelector(trackSelector, null, true)
                .show(supportFragmentManager, null)
        }
        // Each click moves one step through FIXED_WIDTH, FIXED_HEIGHT, FILL and ZOOM, then back to
        // FIXED_WIDTH. For example, FILL labelled "Normal" becomes ZOOM labelled "Zoom".
        screenFitBtn.setOnClickListener {

            // A mode outside these four, such as FIT, matches no branch, so the click changes
            // nothing. play() sets FILL to keep the cycle in sync with its "Normal" label.
            when (playerView?.resizeMode) {
                AspectRatioFrameLayout.RESIZE_MODE_FIXED_WIDTH -> {
                    playerView?.resizeMode = AspectRatioFrameLayout.RESIZE_MODE_FIXED_HEIGHT
                    screenFitTV.text = "Fixed Height"
                }
                AspectRatioFrameLayout.RESIZE_MODE_FIXED_HEIGHT -> {
                    playerView?.resizeMode = AspectRatioFrameLayout.RESIZE_MODE_FILL
                    screenFitTV.text = "Normal"
                }
                AspectRatioFrameLayout.RESIZE_MODE_FILL -> {
                    playerView?.resizeMode = AspectRatioFrameLayout.RESIZE_MODE_ZOOM
                    screenFitTV.text = "Zoom"
                }
                AspectRatioFrameLayout.RESIZE_MODE_ZOOM -> {
                    playerView?.resizeMode = AspectRatioFrameLayout.RESIZE_MODE_FIXED_WIDTH
                    screenFitTV.text = "Fixed Width"
                }
            }
        }
        // The dialog is given an empty callback, so nothing here reacts to what it reports.
        settingsBtn.setOnClickListener {
            SettingsDialog.newInstance { }.show(supportFragmentManager, null)
        }
    }

    /**
     * The IDs come from activity_player_exo, including the play and pause buttons that the player
     * controller shows or hides.
     */
    private fun initViews() {
        exoPlay = findViewById(R.id.exo_play)
        exoPause = findViewById(R.id.exo_pause)

        bottomBtn = findViewById(R.id.bottomBtn)
        topBtn = findViewById(R.id.topBtn)
        motionLayout = findViewById(R.id.motionLayout)

        liveBtn = findViewById(R.id.liveBtn)

        audioBtn = findViewById(R.id.audioBtn)
        audioTV = findViewById(R.id.audioTV)

        audioOffsetBtn = findViewById(R.id.audioOffsetBtn)
        audioOffsetTV = findViewById(R.id.audioOffsetTV)

        subtitleBtn = findViewById(R.id.subtitleBtn)
        subtitleTV = findViewById(R.id.subtitleTV)

        screenFitBtn = findViewById(R.id.screenFitBtn)
        screenFitTV = findViewById(R.id.screenFitTV)

        timerBtn = findViewById(R.id.timerBtn)
        timerTV = findViewById(R.id.timerTV)

        settingsBtn = findViewById(R.id.settingsBtn)

        toolsLayout2 = findViewById(R.id.toolsLayout2)
        controlsLayout2 = findViewById(R.id.controlsLayout2)

        loadingView = findViewById(R.id.loadingView)
        playerView = findViewById(R.id.player_view)
    }

    private fun initializePlayerView() {
        playerView?.setControllerVisibilityListener(this)
        playerView?.setErrorMessageProvider(PlayerErrorMessageProvider())
        // Focus on the player view lets D-pad keys reach the controller on non-touch devices.
        playerView?.requestFocus()
    }

    /**
     * The route scan and session listener are set up first. The shared cast context then supplies
     * any session that is already connected, so handlers can cast straight away.
     */
    private fun initializeCast() {
        // A route callback from here can arrive before mediaRouteButton is found below.
        // updateMediaRouteButtonVisibility returns early while the button is null.
        startSearchForDevicesAndCast()
        setupCastListener()
        mCastContext = CastContext.getSharedInstance(this)
        mCastSession = mCastContext?.sessionManager?.currentCastSession
        // The cast button sits inside the player view's controller layout, not directly in the
        // activity layout.
        mediaRouteButton = playerView?.findViewById(R.id.mediaRouteButton)
        mediaRouteButton?.let { CastButtonFactory.setUpMediaRouteButton(this, it) }
        colorCast()
    }

    private fun initializeSavedInstanceState(savedInstanceState: Bundle?) {
        // A saved bundle restores track choices and position. A fresh start uses default
        // parameters and clearStartPosition.
        if (savedInstanceState != null) {
            trackSelectorParameters = savedInstanceState.getParcelable(KEY_TRACK_SELECTOR_PARAMETERS)
            startAutoPlay = savedInstanceState.getBoolean(KEY_AUTO_PLAY)
            startWindow = savedInstanceState.getInt(KEY_WINDOW)
            startPosition = savedInstanceState.getLong(KEY_POSITION)
        } else {
            trackSelectorParameters = DefaultTrackSelector.ParametersBuilder( /* context= */this)
                .build()
            clearStartPosition()
        }
    }

    private fun initializeTrackSelectionButton() {
        // The select-tracks button is found inside the player view. Its dialog gets a dismiss
        // listener that does nothing.
        selectTracksButton = playerView?.findViewById(R.id.select_tracks_button)
        selectTracksButton?.setOnClickListener {
            TrackSelectionDialog.createForTrackSelector(
                trackSelector,  /* onDismissListener= */
                { _: DialogInterface? -> }, false
            ).show(supportFragmentManager,  /* tag= */null)
        }
    }

    /**
     * Sticky immersive flags hide the status and navigation bars, and a swipe shows them only
     * briefly. onWindowFocusChanged applies the same flags again whenever focus returns.
     */
    private fun setSystemUiVisibility() {
        playerView?.systemUiVisibility = (View.SYSTEM_UI_FLAG_LOW_PROFILE
                or View.SYSTEM_UI_FLAG_FULLSCREEN
                or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION)
    }

    /**
     * Missing int extras read as 0 and a missing type as "", so an intent with only a URL ends in
     * handleDefaultType.
     */
    private fun handleIntentData() {
        val intent = intent
        if (intent != null) {
            type = intent.getStringExtra("type") ?: ""
            movieId = intent.getIntExtra("movieId", 0)
            selectedEpisode = intent.getIntExtra("selectedEpisode", 0)
            season = intent.getIntExtra("season", 0)
            url = intent.getStringExtra("url")
            title = intent.getStringExtra("title") ?: ""

            // Only "movie", "series" and "live" have their own handlers. Any other type, including
            // "", plays the bare URL with the given title.
            when (type) {
                "movie" -> handleMovieType()
                "series" -> handleSeriesType()
                "live" -> handleLiveType()
                else -> handleDefaultType()
            }
        }
    }

    private fun handleMovieType() {
        // When no movie has this id, nothing is built or played, and the loading spinner stays
        // visible.
        mMovie = db.getMovieById(movieId)
        if (mMovie != null) {
            videoItem = VideoItem(
                url.toString(),
                mMovie!!.name,
                mMovie!!.streamIcon ?: "",
                mMovie!!.playerTime
            )
            setAndPlay(
                url,
                mMovie!!.name,
                mMovie!!.playerTime
            )
        }
    }

    /**
     * Precondition: selectedEpisode must index into the episodes the DAO returns for movieId and
     * season. Both the title and the start position are read from that element.
     */
    private fun handleSeriesType() {
        mSeries = db.getSeriesById(movieId)
        if (mSeries != null) {
            // The list is cleared before refilling, so a new intent through onNewIntent never
            // mixes seasons.
            val list = db.getEpisodesBySeasonPlayer(movieId, season)
            episodeModels.clear()
            episodeModels.addAll(list)
            // The title here uses the episode number, while the on-screen title in
            // setAndPlaySeries uses the episode title.
            videoItem = VideoItem(
                url.toString(),
                "${mSeries!!.name} - ${episodeModels[selectedEpisode].episodeNum}",
                mSeries!!.cover ?: "",
                episodeModels[selectedEpisode].playerTime
            )
            setAndPlaySeries()
        }
    }

    /**
     * Live streams start at window 0 from position 0 with no resume dialog. play() returns early
     * if a player exists, so every retry path releases the player before calling this.
     */
    private fun handleLiveType() {
        startPosition = 0
        startWindow = 0
        initializeMediaSource()
        play()
    }

    /**
     * Both the local start and any cast start at 0 here, so "Resume" and "Start over" in the
     * dialog behave the same.
     */
    private fun handleDefaultType() {
        Log.e("Url", url.toString())
        videoItem = VideoItem(url.toString(), title, "", 0)
        startPosition = 0
        startWindow = 0
        initializeMediaSource()
        val titleTextView = playerView?.findViewById<View>(R.id.title_text) as TextView
        titleTextView.text = title
        // A connected cast session takes over instead of the local dialog. loadRemoteMedia
        // finishes this activity shortly afterwards.
        if (mCastSession != null && mCastSession!!.isConnected) {
            loadRemoteMedia(videoItem?.playerTime ?: 0, true)
        } else {
            showResumeDialog()
        }
    }

    /**
     * playertime is the stored position that onStop writes from currentPosition, so it is in
     * milliseconds, which is what seekTo and the cast start time expect.
     */
    private fun setAndPlay(vodurl: String?, name: String?, playertime: Int) {
        url = vodurl
        val textView = playerView?.findViewById<TextView>(R.id.title_text)
        textView?.text = name
        // For example, a stored 600000 starts playback ten minutes in.
        startPosition = playertime.toLong()
        startWindow = 0
        initializeMediaSource()
        if (mCastSession != null && mCastSession!!.isConnected) {
            loadRemoteMedia(videoItem?.playerTime ?: 0, true)
        } else {
            showResumeDialog()
        }

    }

    /**
     * With autoplay on, the whole season becomes one playlist so playback moves into later
     * episodes. With it off, only the chosen episode's URL is played.
     */
    private fun setAndPlaySeries() {
        val textView = playerView?.findViewById<TextView>(R.id.title_text)
        textView?.text = "${mSeries?.name} - ${episodeModels[selectedEpisode].title}"



        startPosition = episodeModels[selectedEpisode].playerTime.toLong()
        // For example, with selectedEpisode 3 and playerTime 600000, autoplay seeks window 3 to
        // 600000 ms. Without autoplay, window 0 of the single source is seeked to 600000 ms.
        if (helper.autoPlay) {
            startWindow = selectedEpisode
            initializeSeasonMediaSource()
        } else {
            startWindow = 0
            val ep = episodeModels[selectedEpisode]
            // Same URL layout that initializeSeasonMediaSource builds for each episode.
            url =
                helper.url + "/series/" + helper.userName + "/" + helper.password + "/" + ep.id + "." + ep.containerExtension
            initializeMediaSource()
        }
        if (mCastSession != null && mCastSession!!.isConnected) {
            loadRemoteMedia(videoItem?.playerTime ?: 0, true)
        } else {
            showResumeDialog()
        }


    }

    /**
     * The player is built only when none exists and a source is ready. Otherwise play() returns
     * without doing anything, so the resume dialog and onStart can both call it safely.
     */
    private fun play() {
        player ?: run {
            // No source means no intent handler has run yet, so nothing is built.
            if (concatenatingMediaSource == null)
                return

            trackSelector = DefaultTrackSelector(this, AdaptiveTrackSelection.Factory())
            trackSelector!!.setParameters(
                trackSelectorParameters ?: DefaultTrackSelector.ParametersBuilder(this).build()
            )

            // PREFER makes ExoPlayer try extension decoders before the platform ones when both can
            // play a format.
            val renderersFactory = DefaultRenderersFactory(this)
                .setExtensionRendererMode(DefaultRenderersFactory.EXTENSION_RENDERER_MODE_PREFER)

            // A fresh track selector is created with every player and takes the saved parameters.
            // releasePlayer clears both together.
            player = SimpleExoPlayer.Builder(this, renderersFactory)
                .setTrackSelector(trackSelector!!)
                .build()
                .apply {
                    playerView?.player = this
                    prepare(concatenatingMediaSource!!)
                    screenFitTV.text = "Normal"
                    // Window 0 uses the single-argument seek within the current window. For
                    // example, a season playlist started at episode 2 with 30000 ms seeks to
                    // window 2 at 30000 ms.
                    if (startWindow == 0) {
                        seekTo(startPosition)
                    } else {
                        seekTo(startWindow, startPosition)
                    }
                    // Playback starts as soon as the source is ready.
                    playWhenReady = true
                    addListener(this@PlayerExoNour)
                    playerView?.resizeMode = AspectRatioFrameLayout.RESIZE_MODE_FILL
                }

            // Live playback hides the controller, so only the tools and key handling remain.
            if (type == "live")
                playerView?.useController = false
        }
    }

    /**
     * This reads the live player's state so that a rebuilt player, or a restored instance,
     * continues from the same window and time.
     */
    private fun updateStartPosition() {
        player ?: return

        startAutoPlay = player!!.playWhenReady
        startWindow = player!!.currentWindowIndex
        // Negative readings are clamped to 0 before they can be handed to seekTo.
        startPosition = player!!.contentPosition.coerceAtLeast(0)
    }

    /**
     * Unset window and time mean no saved point. The intent handlers then set real values before
     * play().
     */
    private fun clearStartPosition() {
        startAutoPlay = true
        startWindow = C.INDEX_UNSET
        startPosition = C.TIME_UNSET
    }

    private fun updateTrackSelectorParameters() {
        trackSelectorParameters = trackSelector?.parameters
    }

    /**
     * Parameters and position are captured before release so a later play() can rebuild at the
     * same point. trackSelector is nulled with player because play() always creates a fresh one.
     * A pending live retry countdown is cancelled with the player.
     */
    private fun releasePlayer() {
        player ?: return

        toastTimer?.cancel()
        updateTrackSelectorParameters()
        updateStartPosition()
        player!!.release()
        player = null
        trackSelector = null
    }

    /**
     * Drops the old player and position, and the view's hold on that player so onResume does not
     * rebuild it, then replaces the stored intent and handles its extras as onCreate does.
     */
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        releasePlayer()
        playerView?.player = null
        clearStartPosition()
        setIntent(intent)
        handleIntentData()
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        playerView?.systemUiVisibility = (View.SYSTEM_UI_FLAG_LOW_PROFILE
                or View.SYSTEM_UI_FLAG_FULLSCREEN
                or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION)
    }

    override fun onStart() {
        super.onStart()
        // Above API 23 the player is rebuilt and the view resumed in onStart and the player
        // released in onStop, since an activity can stay visible while paused in multi-window. At
        // 23 and below, onResume and onPause do this instead. Only a released player that the
        // view still holds is rebuilt: none is built before the resume dialog's choice.
        if (Util.SDK_INT > 23) {
            if (playerView?.player != null) play()
            playerView?.onResume()
        }
    }

    override fun onDestroy() {
        // Releasing first lets the position be captured while the player still exists. The route
        // callback is removed afterwards, which ends the active scan.
        releasePlayer()
        mediaRouterCallback?.let { MediaRouter.getInstance(this).removeCallback(it) }
        super.onDestroy()
    }

    override fun onBackPressed() {
        // Only pauses: onStop saves the progress from the player, then releases it.
        player?.playWhenReady = false
        super.onBackPressed()
    }

    // Activity lifecycle
    override fun onResume() {
        super.onResume()
        // Also resumes when no player exists yet, so the view is resumed at least once on either
        // API range. A released player that the view still holds is rebuilt, as in onStart.
        if (Util.SDK_INT <= 23 || player == null) {
            if (playerView?.player != null) play()
            playerView?.onResume()
        }
        // The session listener is added only while resumed and removed in onPause, so cast events
        // never reach a paused activity.
        if (mCastContext != null && mSessionManagerListener != null) {
            mCastContext!!.sessionManager.addSessionManagerListener(
                mSessionManagerListener!!, CastSession::class.java
            )
        }
        // The location is derived from whether the current session is connected.
        updatePlaybackLocation(if (mCastSession != null && mCastSession!!.isConnected) PlaybackLocation.REMOTE else PlaybackLocation.LOCAL)

    }

    /**
     * At API 23 and below the player is released here. Above 23, onStop does this.
     */
    override fun onPause() {
        super.onPause()
        if (Util.SDK_INT <= 23) {
            playerView?.onPause()
            releasePlayer()
        }
        if (mCastContext != null && mSessionManagerListener != null) {
            mCastContext!!.sessionManager.removeSessionManagerListener(
                mSessionManagerListener!!, CastSession::class.java
            )
        }
    }

    override fun onStop() {
        if (player != null) {
            // Progress is read before the release below, which clears player. The duration is in
            // milliseconds and is narrowed to Int for storage.
            val duration = player!!.duration.toInt()
            // Positions within the last two minutes are stored as finished (0)
            val currentPosition =
                if (player!!.duration - player!!.currentPosition > 120000)
                    player!!.currentPosition
                else 0L
            // For example, with a duration of 5400000 and a position of 5300000, 100000 ms remain,
            // which is within 120000, so 0 is stored. A position of 1000000 is stored as it is.
            // Live and other types store nothing.
            if (type == "movie") {
                mMovie?.run {
                    db.updateMovie(
                        streamId,
                        currentPosition.toInt(),
                        duration,
                        System.currentTimeMillis()
                    )
                }
            } else if (type == "series") {
                // getOrNull means an index outside the loaded episodes writes nothing. The series
                // records which episode was last watched, and the episode records its own position
                // and duration.
                episodeModels.getOrNull(selectedEpisode)?.let { episode ->
                    mSeries?.run {
                        db.updateSeries(
                            seriesId,
                            selectedEpisode,
                            System.currentTimeMillis()
                        )
                        db.updateEpisode(episode.id, currentPosition.toInt(), duration, System.currentTimeMillis())
                    }
                }
            }
        }
        if (Util.SDK_INT > 23) {
            playerView?.onPause()
            releasePlayer()
        }
        super.onStop()
    }

    /**
     * With a player alive, fresh values are read from it. Otherwise the values captured at the
     * last release are saved.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        updateTrackSelectorParameters()
        updateStartPosition()
        outState.putParcelable(KEY_TRACK_SELECTOR_PARAMETERS, trackSelectorParameters)
        outState.putBoolean(KEY_AUTO_PLAY, startAutoPlay)
        outState.putInt(KEY_WINDOW, startWindow)
        outState.putLong(KEY_POSITION, startPosition)
    }

    // OnClickListener methods
    private fun openTrackSelector() {
        val dialog =
            TrackSelectionDialog.createForTrackSelector(trackSelector,  /* onDismissListener= */null, false)
        dialog?.show(supportFragmentManager,  /* tag= */null)
    }

    // PlayerControlView.VisibilityListener implementation
    override fun onVisibilityChange(visibility: Int) {

    }

    // PlaybackPreparer implementation
    override fun preparePlayback() {

    }

    // Player.EventListener implementation
    override fun onPlayerError(error: ExoPlaybackException) {
        // Only live streams retry on error. For other types the view shows the message from
        // PlayerErrorMessageProvider.
        Log.i(TAG, "error Exo: $error")
        if (type == "live") {
            showErrorToast()
        }

    }

    /**
     * This builds a one-item playlist for the current url. play() later consumes it through
     * concatenatingMediaSource.
     */
    private fun initializeMediaSource() {
        concatenatingMediaSource = ConcatenatingMediaSource()
        // The user agent starts with the device's Android ID. Util.getUserAgent then adds app and
        // platform details around it.
        val userAgent = "${DeviceUtils.getAndroidID()} ExoLib"
        val dataSourceFactory = DefaultDataSourceFactory(this, Util.getUserAgent(this, userAgent))
        // Any URL containing ".m3u8" anywhere, such as ".../index.m3u8?token=1", is treated as
        // HLS, and all others are loaded as progressive files.
        val mediaSource: MediaSource = if (url != null && url!!.contains(".m3u8")) {
            HlsMediaSource.Factory(dataSourceFactory)
                .createMediaSource(Uri.parse(url))
        } else {
            ProgressiveMediaSource.Factory(dataSourceFactory)
                .createMediaSource(Uri.parse(url))
        }

        // The elvis branch runs only when subtitles is null, because let returns Unit, not null,
        // after the forEach. With subtitles, the video is merged with a TTML track marked English
        // and default.
        subtitles?.let {
            it.forEach { subtitle ->
                val subtitleFormat = Format.createTextSampleFormat(
                    null,
                    MimeTypes.APPLICATION_TTML,
                    C.SELECTION_FLAG_DEFAULT,
                    "en"
                )
                val sub =
                    SingleSampleMediaSource.Factory(dataSourceFactory).createMediaSource(
                        Uri.parse(subtitle), subtitleFormat, C.TIME_UNSET
                    )
                concatenatingMediaSource?.addMediaSource(
                    MergingMediaSource(mediaSource, sub)
                )
            }
        } ?: concatenatingMediaSource?.addMediaSource(mediaSource)
    }

    /**
     * Each episode becomes one progressive source tagged with its EpisodeModel.
     * onPositionDiscontinuity reads that tag back to retitle the screen.
     */
    private fun initializeSeasonMediaSource() {
        concatenatingMediaSource = ConcatenatingMediaSource()
        val userAgent = "${DeviceUtils.getAndroidID()} ExoLib"
        val dataSourceFactory = DefaultDataSourceFactory(this, Util.getUserAgent(this, userAgent))
        episodeModels.forEach { item ->
            val url =
                helper.url + "/series/" + helper.userName + "/" + helper.password + "/" + item.id + "." + item.containerExtension
            // For example, an episode with id 42 and extension "mkv" gets a URL ending in
            // "/series/<user>/<password>/42.mkv" under helper.url.
            val mediaSource =
                ProgressiveMediaSource.Factory(dataSourceFactory).setTag(item)
                    .createMediaSource(Uri.parse(url))
            concatenatingMediaSource?.addMediaSource(mediaSource)
        }
    }

    /**
     * The reason is ignored. Only a change of window index with an EpisodeModel tag updates the
     * title, which happens only with the playlist from initializeSeasonMediaSource. The new videoItem
     * takes the new window's episode link, which a cast then sends, and a playerTime of 0.
     */
    override fun onPositionDiscontinuity(reason: Int) {
        val newIndex = player?.currentWindowIndex
        val episode = player?.currentTag as? EpisodeModel
        episode?.let {
            // Seeks within the same episode keep the index unchanged and are ignored. Only moving
            // to another window changes the title and shows a toast.
            if (selectedEpisode != newIndex) {
                selectedEpisode = newIndex ?: 0
                playerView?.findViewById<TextView>(R.id.title_text)
                    ?.text = "${mSeries?.name} - ${episode.title}"
                videoItem = VideoItem(
                    player?.currentMediaItem?.playbackProperties?.uri?.toString() ?: "",
                    "${mSeries?.name} - ${episode.title}",
                    mSeries?.cover ?: "",
                    0
                )
                Toast.makeText(this, "${mSeries?.name} - ${episode.title}", Toast.LENGTH_LONG)
                    .show()
            }
        }


    }

    /**
     * playWhenReady is ignored here. Only the new playback state decides what happens.
     */
    override fun onPlayerStateChanged(playWhenReady: Boolean, playState: Int) {
        when (playState) {
            Player.STATE_BUFFERING -> Log.i(TAG, "playbackState: STATE_BUFFERING")
            // READY fires after each rebuffer, so this block runs again each time. Re-enabling and
            // restyling are harmless when repeated.
            Player.STATE_READY -> {
                audioBtn.isEnabled = true
                audioBtn.alpha = 1f
                audioTV.alpha = 1f
                subtitleBtn.isEnabled = true
                subtitleBtn.alpha = 1f
                subtitleTV.alpha = 1f
                Log.i(TAG, "playbackState: STATE_READY")
                loadingView?.visibility = View.GONE
                // Embedded styles are turned off so this style wins. Text is bold white with a
                // black outline on a transparent background, sized in dp from the saved
                // preference.
                playerView?.subtitleView?.let {
                    it.setFixedTextSize(
                        TypedValue.COMPLEX_UNIT_DIP,
                        helper.subtitleFontSize.toFloat()
                    )
                    it.setApplyEmbeddedStyles(false)
                    it.setStyle(
                        CaptionStyleCompat(
                            android.graphics.Color.WHITE, android.graphics.Color.TRANSPARENT,
                            android.graphics.Color.TRANSPARENT, CaptionStyleCompat.EDGE_TYPE_OUTLINE,
                            android.graphics.Color.BLACK, Typeface.defaultFromStyle(Typeface.BOLD)
                        )
                    )
                }
            }
            // A live stream that ends is dropped and started again through handleLiveType. Any
            // other type closes the player.
            Player.STATE_ENDED -> {
                Log.i(TAG, "playbackState: STATE_ENDED")
                if (type == "live") {
                    releasePlayer()
                    handleLiveType()
                } else {
                    finish()
                }
            }
            Player.STATE_IDLE ->
                Log.i(TAG, "playbackState: STATE_IDLE")
        }
    }

    private fun dpToPx(dp: Int): Int =
        (dp * resources.displayMetrics.density + 0.5f).toInt()

    /**
     * DPAD_DOWN with the controller showing only hides it and consumes the key.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
            if (playerView?.isControllerVisible == true) {
                playerView?.hideController()
                return true
            }
        }
        // Any other key, including DPAD_DOWN while hidden, snaps the MotionLayout back to its
        // start row and shows the controller. The key then still goes to super, so it also takes
        // its normal effect.
        if (playerView!!.isControllerVisible.not()) {
            motionLayout.progress = 0f
            playerView?.showController()
        }
        return super.onKeyDown(keyCode, event)
    }

    // Cast methods

    private fun setupCastListener() {
        // Started, resumed and resuming sessions hand playback to the receiver. End and failure
        // callbacks only mark the location as local, and the local player is not restarted.
        mSessionManagerListener = object : SessionManagerListener<CastSession> {
            override fun onSessionEnded(session: CastSession, error: Int) {
                onApplicationDisconnected()
            }

            override fun onSessionResumed(session: CastSession, wasSuspended: Boolean) {
                onApplicationConnected(session)
            }

            override fun onSessionResumeFailed(session: CastSession, error: Int) {
                onApplicationDisconnected()
            }

            override fun onSessionStarted(session: CastSession, sessionId: String) {
                onApplicationConnected(session)
            }

            override fun onSessionStartFailed(session: CastSession, error: Int) {
                onApplicationDisconnected()
            }

            override fun onSessionStarting(session: CastSession) {
                // Not needed
            }

            override fun onSessionEnding(session: CastSession) {
                // Not needed
            }

            override fun onSessionResuming(session: CastSession, sessionId: String) {
                onApplicationConnected(session)
            }

            override fun onSessionSuspended(session: CastSession, reason: Int) {
                // Not needed
            }

            // The session is stored so that later handlers cast instead of showing the dialog.
            private fun onApplicationConnected(castSession: CastSession) {
                mCastSession = castSession
                // A local player is stopped and its current position in ms becomes the remote
                // start time. Without a player, for example while the resume dialog is open, only
                // the session is stored.
                player?.run {
                    stop()
                    loadRemoteMedia(this.currentPosition.toInt(), true)
                }
            }

            private fun onApplicationDisconnected() {
                updatePlaybackLocation(PlaybackLocation.LOCAL)
                mPlaybackState = PlaybackState.IDLE
                mLocation = PlaybackLocation.LOCAL
            }
        }
    }

    private fun updatePlaybackLocation(location: PlaybackLocation) {
        mLocation = location
    }

    /**
     * Returns without casting when there is no session or no remote media client.
     */
    private fun loadRemoteMedia(position: Int, autoPlay: Boolean) {
        if (mCastSession == null) return
        val remoteMediaClient: RemoteMediaClient = mCastSession!!.remoteMediaClient ?: return
        // The first status update after the load opens the expanded cast controls.
        remoteMediaClient.registerCallback(object : RemoteMediaClient.Callback() {
            override fun onStatusUpdated() {
                val intent = Intent(
                    this@PlayerExoNour,
                    ExpandedControlsActivity::class.java
                )
                startActivity(intent)
                // Unregistering inside the callback means further status updates open no more
                // activities.
                remoteMediaClient.unregisterCallback(this)
            }
        })
        // The media comes from videoItem through buildMediaInfo, and the position is in
        // milliseconds.
        remoteMediaClient.load(
            MediaLoadRequestData.Builder()
                .setMediaInfo(buildMediaInfo())
                .setAutoplay(autoPlay)
                .setCurrentTime(position.toLong()).build()
        )
        // This activity finishes one second after the load request, whatever the receiver reports.
        handler.postDelayed(finishAfterCast, 1000)

    }

    /**
     * Kept as a field so that handler posts this exact Runnable instance.
     */
    private val finishAfterCast = Runnable {
        finish()
    }

    private fun buildMediaInfo(): MediaInfo {
        // Every item is sent with movie metadata, series episodes included, with the title and any
        // image URL from videoItem.
        val movieMetadata = MediaMetadata(MediaMetadata.MEDIA_TYPE_MOVIE)
        movieMetadata.putString(MediaMetadata.KEY_TITLE, videoItem?.title ?: "")
        videoItem?.imageUrl?.let {
            movieMetadata.addImage(WebImage(Uri.parse(it)))
        }
        // The content type comes from the URL's file extension, for example "video/mp4" for
        // ".../42.mp4". An extension MimeTypeMap does not know gives null.
        return MediaInfo.Builder(videoItem?.url ?: "")
            .setStreamType(MediaInfo.STREAM_TYPE_BUFFERED)
            .setContentType(MimeTypeMap.getSingleton().getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(videoItem?.url)))
            .setMetadata(movieMetadata).build()
    }

    /**
     * Active scanning looks for cast receivers of this app id. The button is shown only while at
     * least one route is known. onDestroy removes the callback, which ends the scan.
     */
    private fun startSearchForDevicesAndCast() {
        val mMediaRouter = MediaRouter.getInstance(this)
        val mSelector =
            MediaRouteSelector.Builder()
                .addControlCategory(CastMediaControlIntent.categoryForCast(getString(R.string.app_id)))
                .build()
        val flags = MediaRouter.CALLBACK_FLAG_PERFORM_ACTIVE_SCAN
        mMediaRouter.addCallback(mSelector, object : MediaRouter.Callback() {
            override fun onRouteChanged(router: MediaRouter, route: MediaRouter.RouteInfo) {
                super.onRouteChanged(router, route)
                // The visibility is recomputed from the router's full route list on every route
                // change.
                updateMediaRouteButtonVisibility(router.routes.size)
            }
        }.also { mediaRouterCallback = it }, flags)
    }

    /**
     * An early callback, before initializeCast finds the button, returns here without doing
     * anything.
     */
    private fun updateMediaRouteButtonVisibility(routeCount: Int) {
        if (mediaRouteButton == null) return
        mediaRouteButton!!.visibility = if (routeCount > 0) View.VISIBLE else View.GONE
    }

    /**
     * The route button gets the accent colour by tinting the remote-indicator drawable from the
     * MediaRouter theme.
     */
    private fun colorCast() {
        // Posting defers this until the button's view is attached and running on the UI thread.
        mediaRouteButton?.post {
            val styledContext = ContextThemeWrapper(this@PlayerExoNour, R.style.Theme_MediaRouter)
            // Attributes resolve through the MediaRouter theme and the mediaRouteButtonStyle
            // attribute, falling back to no default style resource.
            val styledAttributes = styledContext.obtainStyledAttributes(
                null,
                androidx.mediarouter.R.styleable.MediaRouteButton, R.attr.mediaRouteButtonStyle, 0
            )
            // Remote indicator drawable of the MediaRouteButton style
            val drawable = styledAttributes.getDrawable(androidx.mediarouter.R.styleable.MediaRouteButton_externalRouteEnabledDrawable)
            drawable?.let {
                val wrapped = DrawableCompat.wrap(it)
                DrawableCompat.setTint(
                    wrapped,
                    ContextCompat.getColor(
                        this@PlayerExoNour,
                        R.color.colorAccent
                    )
                )
                mediaRouteButton?.setRemoteIndicatorDrawable(wrapped)
            }
            // TypedArray must be recycled after its values are read, and the wrapped drawable has
            // already been set by then.
            styledAttributes.recycle()

        }
    }

    /**
     * The player is built only when an option is chosen. Cancelling with back dismisses the dialog
     * and leaves no player.
     */
    private fun showResumeDialog() {
        val dialogView = LayoutInflater.from(this).inflate(R.layout.resume_dialog_layout, null)
        val resumeView = dialogView.findViewById<TextView>(R.id.resumeAction)
        val startOverView = dialogView.findViewById<TextView>(R.id.startOverAction)
        // On TV and other non-phone devices the two options must be focusable for D-pad selection.
        if (getDeviceType(this) != Constants.DeviceType.Phone.value) {
            resumeView.isFocusable = true
            resumeView.isFocusableInTouchMode = true
            startOverView.isFocusable = true
            startOverView.isFocusableInTouchMode = true
        }
        // The dialog fills the window with a transparent background, so only the inflated layout
        // shows.
        val alert = AlertDialog.Builder(this).setView(dialogView).setCancelable(true).show()
        alert.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        alert.window?.setBackgroundDrawableResource(android.R.color.transparent)
        dialogView.findViewById<TextView>(R.id.resumeAction).setOnClickListener {
            play()
            alert.dismiss()
        }
        dialogView.findViewById<TextView>(R.id.startOverAction).setOnClickListener {
            // Start over only zeroes the position. The window from the handler is kept, so a
            // season playlist still opens at the chosen episode.
            startPosition = 0
            play()
            alert.dismiss()
        }
    }

    /**
     * The base context is wrapped with the saved language before any resources load, which matches
     * setLocale in onCreate.
     */
    override fun attachBaseContext(newBase: Context) {
        // Injection has not run this early, so a PreferencesHelper is built directly from the new
        // base context.
        super.attachBaseContext(MyContextWrapper.wrap(newBase, PreferencesHelper(newBase).language))
    }

    /**
     * Cancels any earlier countdown so repeated errors never stack timers. It ticks about once a
     * second for 5 s, then drops the failed player and starts the stream again as handleLiveType.
     */
    private fun showErrorToast() {
        val duration = 5000L
        val interval = 1000L
        toastTimer?.cancel()
        toastTimer = object : CountDownTimer(duration, interval) {
            override fun onTick(millisUntilFinished: Long) {
                // Integer division floors the time left. For example, 4980 ms gives 4, so the
                // toasts count down in whole seconds.
                val seconds = millisUntilFinished / 1000
                Toast.makeText(
                    applicationContext,
                    "Voltamos em $seconds S !",
                    Toast.LENGTH_LONG
                ).show()
            }

            override fun onFinish() {
                releasePlayer()
                handleLiveType()
            }

        }.start()
    }

    /**
     * The tools row sits at the MotionLayout end state and the control row at its start. bottomBtn
     * and topBtn act as focus traps that switch between them.
     */
    private fun newViewClicks() {

        // The audio and subtitle tools stay dimmed and disabled until STATE_READY turns them back
        // on.
        disableAndSetAlpha(audioBtn, audioTV)
        disableAndSetAlpha(subtitleBtn, subtitleTV)

        // Focusing or clicking bottomBtn shows the tools, moves focus to liveBtn and animates to
        // the end state. topBtn does the reverse.
        bottomBtn.setOnFocusChangeListener { _, hasFocus ->
            if (shouldHandleFocusChange(hasFocus)) {
                toolsLayout2.visibility = if (hasFocus) View.VISIBLE else View.GONE
                liveBtn.requestFocus()
                motionLayout.transitionToEnd()
            }
        }
        bottomBtn.setOnClickListener {
            if (shouldHandleClick()) {
                toolsLayout2.visibility = View.VISIBLE
                liveBtn.requestFocus()
                motionLayout.transitionToEnd()
            }
        }
        // On focus loss this branch is skipped, so rows are hidden only by onTransitionCompleted.
        topBtn.setOnFocusChangeListener { _, hasFocus ->
            if (shouldHandleFocusChange(hasFocus)) {
                controlsLayout2.visibility = if (hasFocus) View.VISIBLE else View.GONE
                motionLayout.transitionToStart()
            }
        }
        topBtn.setOnClickListener {
            if (shouldHandleClick()) {
                controlsLayout2.visibility = View.VISIBLE
                motionLayout.transitionToStart()
            }
        }

        // Only completion is handled. It hides the row that was left behind and, at the start
        // state, hands focus back to the playback controls.
        motionLayout.setTransitionListener(object : MotionLayout.TransitionListener {
            override fun onTransitionStarted(motionLayout: MotionLayout?, startId: Int, endId: Int) {

            }

            override fun onTransitionChange(motionLayout: MotionLayout?, startId: Int, endId: Int, progress: Float) {

            }

            override fun onTransitionCompleted(motionLayout: MotionLayout?, currentId: Int) {
                if (currentId == R.id.start) {
                    toolsLayout2.visibility = View.GONE
                    if (exoPlay.visibility == View.VISIBLE)
                        exoPlay.requestFocus()
                    // When both are visible, pause is checked last and keeps the focus.
                    if (exoPause.visibility == View.VISIBLE)
                        exoPause.requestFocus()
                }
                if (currentId == R.id.end) {
                    controlsLayout2.visibility = View.GONE
                }
            }

            override fun onTransitionTrigger(motionLayout: MotionLayout?, triggerId: Int, positive: Boolean, progress: Float) {

            }

        })
    }

    /**
     * An empty type turns off row switching. For example, an intent with no "type" extra yields ""
     * and navigation stays put.
     */
    private fun shouldHandleFocusChange(hasFocus: Boolean): Boolean =
        type.isNotEmpty() && hasFocus

    private fun shouldHandleClick(): Boolean =
        type.isNotEmpty()

    /**
     * Both arguments are nullable and skipped when null. 0.4 alpha marks the control as
     * unavailable.
     */
    private fun disableAndSetAlpha(button: View?, textView: TextView?) {
        button?.apply {
            isEnabled = false
            alpha = 0.4f
        }
        textView?.apply {
            alpha = 0.4f
        }
    }

    companion object {
        private const val TAG = "OttExoPlayer"
        /**
         * Bundle keys for the state that onSaveInstanceState writes and
         * initializeSavedInstanceState reads.
         */
        private const val KEY_TRACK_SELECTOR_PARAMETERS = "track_selector_parameters"
        private const val KEY_AUTO_PLAY = "auto_play"
        private const val KEY_WINDOW = "window"
        private const val KEY_POSITION = "position"
        /**
         * Each start overload leaves unused values as null extras. Those read back as 0 through
         * getIntExtra, so for example the first season and episode are used.
         */
        fun start(
            context: Context, type: String?, id: Int?, season: Int?, selected: Int?, url: String?
        ) {
            val intent = createIntent(context, type, id, season, selected, url)
            context.startActivity(intent)
        }

        /**
         * Passes no season or episode, so handleIntentData reads both as 0.
         */
        fun start(context: Context, type: String?, id: Int?, url: String?) {
            val intent = createIntent(context, type, id, null, null, url)
            context.startActivity(intent)
        }

        /**
         * Passes only a type and URL. No title extra is added by any of these helpers, so title
         * reads as "".
         */
        fun start(context: Context, url: String?, type: String?) {

            val intent = createIntent(context, type, null, null, null, url)
            context.startActivity(intent)
        }

        /**
         * A null code leaves the locale untouched. Otherwise the default locale and the activity's
         * resource configuration are both switched.
         */
        fun setLocale(activity: Activity, languageCode: String?) {
            val locale = languageCode?.let { Locale(it) }
            locale?.let {
                Locale.setDefault(it)
                val resources = activity.resources
                val config = resources.configuration
                config.setLocale(it)
                resources.updateConfiguration(config, resources.displayMetrics)
            }
        }

        /**
         * Each argument becomes an extra under the key that handleIntentData reads.
         */
        private fun createIntent(
            context: Context, type: String?, id: Int?, season: Int?, selected: Int?, url: String?
        ):
                Intent {
            val intent = Intent(context, PlayerExo::class.java)
            intent.putExtra("type", type)
            intent.putExtra("movieId", id)
            intent.putExtra("selectedEpisode", selected)
            intent.putExtra("season", season)
            intent.putExtra("url", url)
            return intent
        }
    }

    /**
     * Gives the player view its error text and hides the loading spinner whenever an error is
     * shown.
     */
    private inner class PlayerErrorMessageProvider : ErrorMessageProvider<ExoPlaybackException> {
        /**
         * The returned Pair holds code 0 and the message text. Decoder-initialisation failures go
         * through a separate helper, and the other cases keep the general message.
         */
        override fun getErrorMessage(e: ExoPlaybackException): Pair<Int, String> {
            var errorString = getString(R.string.general_error)
            if (e.type == ExoPlaybackException.TYPE_RENDERER) {
                val cause = e.rendererException
                if (cause is MediaCodecRenderer.DecoderInitializationException) {
                    errorString = handleDecoderInitializationException(cause)
                }
            }
            // This side effect clears the spinner for every error, including types that
            // onPlayerError does not retry.
            loadingView?.visibility = View.GONE
            return Pair.create(0, errorString)
        }

        // Special case for decoder initialization failures.
        private fun handleDecoderInitializationException(
            decoderInitializationException: MediaCodecRenderer.DecoderInitializationException
        ): String {
            return if (decoderInitializationException.codecInfo == null) {
                if (decoderInitializationException.cause is MediaCodecUtil.DecoderQueryException) {
                    getString(R.string.general_error)
                } else if (decoderInitializationException.secureDecoderRequired) {
                    getString(R.string.general_error)
                } else {
                    getString(R.string.general_error)
                }
            } else {
                getString(R.string.general_error)
            }
        }
    }
}
