/*
 * Plays video chosen by the intent's "type" extra in an ExoPlayer view: a stored movie, a series
 * episode (optionally with the rest of its season queued), a live stream, or a bare URL. When a
 * Cast session is connected, it hands the media to the Cast receiver instead. onCreate reads the
 * extras and database records, builds ConcatenatedMediaSource, and calls play() either directly or
 * through the resume dialog. play() creates the player from that source and from the startWindow
 * and startPosition fields. Those fields and the track selector parameters carry state across
 * player releases, which happen in onStop or onPause by API level, and across activity recreation
 * through the saved-instance bundle. onStop writes the watch position back to the database, and
 * live streams are rebuilt after an error countdown or when they end.
 */
package com.velvenor.app.ui.player;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.util.Log;
import android.util.Pair;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.motion.widget.MotionLayout;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.mediarouter.app.MediaRouteButton;
import androidx.mediarouter.media.MediaRouteSelector;
import androidx.mediarouter.media.MediaRouter;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.blankj.utilcode.util.DeviceUtils;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.PlaybackPreparer;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.mediacodec.MediaCodecRenderer;
import com.google.android.exoplayer2.mediacodec.MediaCodecUtil;
import com.google.android.exoplayer2.source.BaseMediaSource;
import com.google.android.exoplayer2.source.ConcatenatingMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.MergingMediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.source.SingleSampleMediaSource;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.ui.CaptionStyleCompat;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;
import com.google.android.exoplayer2.ui.PlayerControlView;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.ui.SubtitleView;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.ErrorMessageProvider;
import com.google.android.exoplayer2.util.MimeTypes;
import com.google.android.exoplayer2.util.Util;
import com.google.android.gms.cast.CastMediaControlIntent;
import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaLoadRequestData;
import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.cast.framework.CastButtonFactory;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastSession;
import com.google.android.gms.cast.framework.SessionManagerListener;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;
import com.google.android.gms.common.images.WebImage;
import com.velvenor.app.R;
import com.velvenor.app.cast.ExpandedControlsActivity;
import com.velvenor.app.data.model.VideoItem;
import com.velvenor.app.data.model.movie.MoviesModel;
import com.velvenor.app.data.model.series.EpisodeModel;
import com.velvenor.app.data.model.series.SeriesModel;
import com.velvenor.app.data.storage.local.PreferencesHelper;
import com.velvenor.app.data.storage.local.db.AppDao;
import com.velvenor.app.ui.home.HomeActivity;
import com.velvenor.app.ui.newSettings.SettingsDialog;
import com.velvenor.app.utils.Constants;
import com.velvenor.app.utils.ExtenstionsKt;
import com.velvenor.app.utils.MyContextWrapper;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javax.inject.Inject;

import dagger.hilt.android.AndroidEntryPoint;

@AndroidEntryPoint(HomeActivity.class)
public class PlayerExo extends Hilt_PlayerExo implements PlaybackPreparer, PlayerControlView.VisibilityListener, Player.EventListener {
    private static final String TAG = "OttExoPlayer";
    /**
     * Bundle keys written by onSaveInstanceState and read back in onCreate when the activity is
     * recreated.
     */
    private static final String KEY_TRACK_SELECTOR_PARAMETERS = "track_selector_parameters";
    private static final String KEY_WINDOW = "window";
    private static final String KEY_POSITION = "position";
    private static final String KEY_AUTO_PLAY = "auto_play";

    /**
     * Countdown started by showErrorToast for live retries. releasePlayer cancels it, and a new
     * error cancels the old countdown before starting another.
     */
    CountDownTimer toastTimer;
    private boolean startAutoPlay;
    /**
     * Window that play() seeks into. A value of 0 makes play() seek by position only, and any
     * other value uses seekTo(window, position).
     */
    private int startWindow = 0;

    private boolean ShowingTrackSelectionDialog;
    /**
     * Position in milliseconds that play() seeks to. showResumeDialog starts playback without
     * asking when this is 0, and the start over action resets it to 0.
     */
    private long startPosition;

    /**
     * Null until play() builds it, and null again after releasePlayer.
     */
    SimpleExoPlayer player;
    private DefaultTrackSelector trackSelector;
    private DefaultTrackSelector.Parameters trackSelectorParameters;
    private PlayerView playerView;
    /**
     * Set by initializeMediaSource (one item) or initializeSeasonMediaSource (one item per
     * episode), each call replacing the previous source. play() returns without building a player
     * while this is null.
     */
    private ConcatenatingMediaSource ConcatenatedMediaSource;
    /**
     * Taken from the "type" extra in onCreate. "movie", "series" and "live" have their own
     * branches. Any other value, including the "" that replaces a missing extra, plays the url
     * extra as given.
     */
    private String type = "else";
    private String title = "";
    private int movieId;

    /**
     * Index into episodeModels. When the whole season is queued it is also the player's window
     * index, and onPositionDiscontinuity keeps it in step as playback advances. onStop stores
     * progress for the episode at this index.
     */
    int selectedEpisode = 0;
    int season = 0;
    /**
     * Stream address from the intent, or the single episode link set in setAndPlaySeries.
     * initializeMediaSource reads this field.
     */
    String url;
    /**
     * The media that loadRemoteMedia sends to a Cast receiver through buildMediaInfo. Its player
     * time is the start point when onCreate casts directly.
     */
    private VideoItem videoItem;
    /**
     * Optional "subtitles" extra. initializeMediaSource merges each URL as a side text track.
     */
    String[] subtitles;
    /**
     * Created without a looper argument, so it posts to the thread that constructs the activity.
     * It runs finishAfterCast.
     */
    Handler handler = new Handler();

    private MoviesModel mMovie;
    private SeriesModel mSeries;

    /**
     * The requested season's episodes without duplicates, filled in onCreate and queued by
     * initializeSeasonMediaSource.
     */
    private List<EpisodeModel> episodeModels = new ArrayList<>();
    /**
     * Posted by loadRemoteMedia, so the local player screen closes once playback is handed to the
     * Cast receiver.
     */
    private Runnable finishAfterCast = new Runnable() {
        @Override
        public void run() {

            finish();
        }
    };


    /**
     * Injected by Hilt. Supplies the language, server address, credentials, auto-play setting and
     * subtitle size.
     */
    @Inject
    PreferencesHelper helper;

    /**
     * Injected by Hilt. Looks up movies, series and episodes, and stores their watch progress.
     */
    @Inject
    AppDao db;

    /**
     * Session used for casting. When it is connected, the play paths in onCreate call
     * loadRemoteMedia instead of showing the resume dialog. The session listener replaces it when
     * a session starts or resumes.
     */
    private CastSession mCastSession;
    private CastContext mCastContext;
    /**
     * Where playback runs. updatePlaybackLocation records the current value in mLocation from
     * onResume and from the session listener.
     */
    public enum PlaybackLocation {
        LOCAL,
        REMOTE
    }

    /**
     * Cast button from the player layout, looked up only when the Cast API is available.
     * routerCallback shows or hides it, and colorCast tints it.
     */
    MediaRouteButton mediaRouteButton;
    /**
     * Added to the app-wide MediaRouter by startSearchForDevicesAndCast() and removed in onDestroy.
     */
    private MediaRouter.Callback routerCallback;

    public enum PlaybackState {
        PLAYING, PAUSED, BUFFERING, IDLE
    }

    private PlaybackState mPlaybackState;

    private PlaybackLocation mLocation;
    /**
     * ButterKnife fills these views in onCreate, after setContentView. exo_play and exo_pause
     * receive focus when the motion layout returns to its start state.
     */
    @BindView(R.id.exo_play)
    ImageButton exo_play;
    @BindView(R.id.exo_pause)
    ImageButton exo_pause;

    /**
     * Moves between the R.id.start state (controlsLayout2 row) and the R.id.end state
     * (toolsLayout2 row). newViewClicks drives it from topBtn and bottomBtn.
     */
    @BindView(R.id.motionLayout)
    MotionLayout motionLayout;

    @BindView(R.id.topBtn)
    ImageButton topBtn;

    @BindView(R.id.settingsBtn)
    ImageButton settingsBtn;

    @BindView(R.id.subtitleBtn)
    ImageButton subtitleBtn;

    @BindView(R.id.audioBtn)
    ImageButton audioBtn;

    @BindView(R.id.timerBtn)
    ImageButton timerBtn;

    @BindView(R.id.audioOffsetBtn)
    ImageButton audioOffsetBtn;

    @BindView(R.id.screenFitBtn)
    ImageButton screenFitBtn;

    @BindView(R.id.timerTV)
    TextView timerTV;

    @BindView(R.id.audioTV)
    TextView audioTV;

    @BindView(R.id.subtitleTV)
    TextView subtitleTV;

    @BindView(R.id.audioOffsetTV)
    TextView audioOffsetTV;

    @BindView(R.id.screenFitTV)
    TextView screenFitTV;

    /**
     * Hidden when the motion layout completes its transition to R.id.end. Shown again when topBtn
     * takes focus or is clicked.
     */
    @BindView(R.id.controlsLayout2)
    LinearLayout controlsLayout2;

    /**
     * Hidden when the motion layout completes its transition to R.id.start. Shown when bottomBtn
     * takes focus or is clicked.
     */
    @BindView(R.id.toolsLayout2)
    LinearLayout toolsLayout2;

    @BindView(R.id.bottomBtn)
    ImageButton bottomBtn;

    @BindView(R.id.liveBtn)
    ImageButton liveBtn;

    /**
     * Made visible in onCreate. Hidden on STATE_READY, or when PlayerErrorMessageProvider builds
     * an error message.
     */
    private ProgressBar loadingView;



    String mediaName;

    ImageButton select_tracks_button;

    /**
     * Opens an item with a season and an episode index. For type "series", id is the series id,
     * season selects the episode list, and selected is the index within that list, which onCreate
     * uses directly.
     */
    public static void start(Context context, String type,
                             Integer id, Integer season, Integer selected, String url) {

        Intent intent = new Intent(context, PlayerExo.class);
        intent.putExtra("type", type);
        intent.putExtra("movieId", id);
        intent.putExtra("selectedEpisode", selected);
        intent.putExtra("season", season);
        intent.putExtra("url", url);
        context.startActivity(intent);
    }


    /**
     * Opens an item by id and URL. onCreate reads the absent season and episode extras as 0, so
     * for "movie" the id alone picks the stored record.
     */
    public static void start(Context context, String type,
                             Integer id, String url) {
        Intent intent = new Intent(context, PlayerExo.class);
        intent.putExtra("type", type);
        intent.putExtra("movieId", id);
        intent.putExtra("url", url);
        context.startActivity(intent);
    }

    /**
     * Opens a URL without a title; onCreate then shows an empty title.
     */
    public static void start(Context context, String url, String type) {

        Intent intent = new Intent(context, PlayerExo.class);
        intent.putExtra("url", url);
        intent.putExtra("type", type);
        context.startActivity(intent);
    }

    /**
     * Opens a URL with a title, which the live and plain URL branches of onCreate show in
     * title_text.
     */
    public static void start(Context context, String url, String type, String title) {

        Intent intent = new Intent(context, PlayerExo.class);
        intent.putExtra("url", url);
        intent.putExtra("type", type);
        intent.putExtra("title", title);
        context.startActivity(intent);
    }


    /**
     * Sets the JVM default locale and this activity's resource configuration to the language code,
     * so strings loaded afterwards use it. onCreate calls it with the stored language before
     * inflating the layout.
     */
    public static void setLocale(Activity activity, String languageCode) {
        Locale locale = new Locale(languageCode);
        Locale.setDefault(locale);
        Resources resources = activity.getResources();
        Configuration config = resources.getConfiguration();
        config.setLocale(locale);
        resources.updateConfiguration(config, resources.getDisplayMetrics());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must follow super.onCreate, where Hilt injects helper and db into this activity.
        setLocale(this, helper.getLanguage());

        setContentView(R.layout.activity_player_exo);
        // Binding must come after setContentView, since it looks the views up in the inflated
        // layout.
        ButterKnife.bind(this);



        loadingView = findViewById(R.id.loadingView);
        // Stays visible until the player first reports STATE_READY.
        loadingView.setVisibility(View.VISIBLE);

        playerView = findViewById(R.id.player_view);
        playerView.setControllerVisibilityListener(this);
        playerView.setErrorMessageProvider(new PlayerErrorMessageProvider());
        playerView.requestFocus();


        // All Cast setup is skipped when the Cast API is unavailable, which leaves mCastContext,
        // mCastSession and mediaRouteButton null. Later code checks mCastContext and mCastSession
        // for null before using them.
        if (ExtenstionsKt.isCastApiAvailable(this)) {

            startSearchForDevicesAndCast();
            setupCastListener();
            mCastContext = CastContext.getSharedInstance(this);
            // Picks up a session that was already connected before this screen opened, so the play
            // paths below can send media straight to the receiver.
            mCastSession = mCastContext.getSessionManager().getCurrentCastSession();
            mediaRouteButton = playerView.findViewById(R.id.mediaRouteButton);
            CastButtonFactory.setUpMediaRouteButton(PlayerExo.this, mediaRouteButton);

            colorCast();

        }


        // Restores state after recreation. The type branches below assign startPosition and
        // startWindow again whenever they find something to play. play() applies
        // trackSelectorParameters to the next track selector it builds.
        if (savedInstanceState != null) {
            trackSelectorParameters = savedInstanceState.getParcelable(KEY_TRACK_SELECTOR_PARAMETERS);
            startAutoPlay = savedInstanceState.getBoolean(KEY_AUTO_PLAY);
            startWindow = savedInstanceState.getInt(KEY_WINDOW);
            startPosition = savedInstanceState.getLong(KEY_POSITION);
        } else {

            // Fresh default parameters. clearStartPosition then marks the window and position as
            // unset until a branch below sets them.
            trackSelectorParameters = new DefaultTrackSelector.ParametersBuilder( /* context= */this).build();

            clearStartPosition();
        }


        // Opens the track selection dialog with false as the third argument, as the audio button
        // does. The dismiss listener does nothing.
        select_tracks_button = playerView.findViewById(R.id.select_tracks_button);
        select_tracks_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Dialog.OnDismissListener onDismissListener = dialog -> {


                };

                TrackSelectionDialog trackSelectionDialog =
                        TrackSelectionDialog.createForTrackSelector(
                                trackSelector,
                                onDismissListener, false);

                trackSelectionDialog.show(getSupportFragmentManager(), /* tag=*/ null);

            }
        });

        // Hide the system bars.
        playerView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);

        // The extras decide what plays. Each branch that can cast sets videoItem before any call
        // to loadRemoteMedia, which reads it.
        if (getIntent() != null) {

            type = getIntent().getStringExtra("type");
            movieId = getIntent().getIntExtra("movieId", 0);
            selectedEpisode = getIntent().getIntExtra("selectedEpisode", 0);
            season = getIntent().getIntExtra("season", 0);
            url = getIntent().getStringExtra("url");
            title = getIntent().getStringExtra("title");

            if (title==null){
                title="";
            }


            // A missing type becomes "", which also shows topBtn and bottomBtn. The check below
            // does the same for an explicit "".
            if (type==null){
                type="";
                topBtn.setVisibility(View.VISIBLE);
                bottomBtn.setVisibility(View.VISIBLE);
            }
            if (type.equals("")){
                topBtn.setVisibility(View.VISIBLE);
                bottomBtn.setVisibility(View.VISIBLE);
            }
            // Read before any media source is built, because initializeMediaSource merges these
            // tracks into the stream.
            subtitles = getIntent().getStringArrayExtra("subtitles");

            if (type != null) {

                if (type.equals("movie")) {

                    // Progress comes from the stored movie record. When no record has this id, no
                    // source or player is built and the loading view stays shown.
                    mMovie = db.getMovieById(movieId);

                    if (mMovie!=null) {
                        int playerTime = mMovie.getPlayerTime();
                        videoItem = new VideoItem(url, mMovie.getName(), mMovie.getStreamIcon(), playerTime);
                        setAndPlay(url, mMovie.getName(), mMovie.getStreamIcon(), playerTime);
                    }

                }  else if (type.equals("series")) {

                    // Episodes of the requested season, copied without duplicates as
                    // EpisodeModel.equals judges them. selectedEpisode must be a valid index into
                    // the result, since it is used directly here and in setAndPlaySeries.
                    mSeries = db.getSeriesById(movieId);
                    if (mSeries!=null) {
                        List<EpisodeModel> episodesBySeasonPlayer = db.getEpisodesBySeasonPlayer(movieId, season);

                        if (episodesBySeasonPlayer.size() > 0) {
                            episodeModels.clear();

                            for (EpisodeModel e : episodesBySeasonPlayer) {
                                if (!episodeModels.contains(e)) {
                                    episodeModels.add(e);
                                }
                            }

                        }

                        // The Cast title uses the episode number, while setAndPlaySeries shows the
                        // episode title on screen.
                        videoItem = new VideoItem(episodeLink(episodeModels.get(selectedEpisode)), mSeries.getName() + " - " + episodeModels.get(selectedEpisode).getEpisodeNum(), mSeries.getCover(), episodeModels.get(selectedEpisode).getPlayerTime());
                        setAndPlaySeries();
                    }


                }else if (type.equals("live")) {

                    // Live streams start from position 0 in window 0, with no resume dialog and no
                    // Cast check. play() also turns off the controller for this type.
                    startPosition = 0;
                    startWindow = 0;
                    videoItem = new VideoItem(url, title, "", 0);

                    initializeMediaSource();

                    play();

                } else {
                    // Any other type plays the url extra as a single item, titled from the "title"
                    // extra.
                    Log.e("Url", url);
                    videoItem = new VideoItem(url, title, "", 0);
                    startPosition = 0;
                    startWindow = 0;

                    initializeMediaSource();
                    TextView t=playerView.findViewById(R.id.title_text);
                    t.setText(title);

                    if (mCastSession != null && mCastSession.isConnected()) {
                        loadRemoteMedia(videoItem.getPlayerTime(), true);
                    } else {
                        showResumeDialog();
                    }
                }

            } else {
                videoItem = new VideoItem(url, title, "", 0);
                Log.e("Url", url);
                startPosition = 0;
                startWindow = 0;

                initializeMediaSource();
                TextView t=playerView.findViewById(R.id.title_text);
                t.setText(title);

                if (mCastSession != null && mCastSession.isConnected()) {
                    loadRemoteMedia(videoItem.getPlayerTime(), true);
                } else {
                    showResumeDialog();
                }
            }


        }

     newViewClicks();
    }

    /**
     * Stores url first because initializeMediaSource reads the field, not the argument. playerTime
     * becomes the resume point: 0 plays at once, and any other value asks through
     * showResumeDialog, unless a connected Cast session takes the media.
     */
    private void setAndPlay(String url, String title, String icon, int playerTime) {
        this.url = url;
        TextView t=playerView.findViewById(R.id.title_text);
        t.setText(title);

        startPosition = playerTime;
        startWindow = 0;

        initializeMediaSource();


        if (mCastSession != null && mCastSession.isConnected()) {
            loadRemoteMedia(videoItem.getPlayerTime(), true);
        } else {
            showResumeDialog();

        }
    }

    /**
     * With auto-play on, the whole season is queued and playback starts in window selectedEpisode.
     * Otherwise only that episode's link is loaded, as window 0. For example, selectedEpisode 3
     * with a stored time of 60000 gives seekTo(3, 60000) in the first case, and seekTo(60000) on a
     * one-item source in the second.
     */
    private void setAndPlaySeries() {
        TextView t=playerView.findViewById(R.id.title_text);
        t.setText(mSeries.getName() + " - " + episodeModels.get(selectedEpisode).getTitle());
        startPosition = episodeModels.get(selectedEpisode).getPlayerTime();
        if (helper.getAutoPlay()) {
            startWindow = selectedEpisode;
            initializeSeasonMediaSource();
        }else{
            startWindow = 0;
            EpisodeModel e = episodeModels.get(selectedEpisode);
            url=episodeLink(e);
            initializeMediaSource();
        }
        if (mCastSession != null && mCastSession.isConnected()) {
            loadRemoteMedia(videoItem.getPlayerTime(), true);
        } else {
            showResumeDialog();
        }

    }


    /**
     * Builds a player only when none exists and a source is ready. Repeated calls from onStart,
     * onResume, the resume dialog and the live retry therefore do not create a second player. The
     * new track selector takes trackSelectorParameters, which keeps track choices across releases.
     */
    private void play() {
        if (player == null) {
            if (ConcatenatedMediaSource==null){
                return;
            }

            AdaptiveTrackSelection.Factory trackSelectionFactory =
                    new AdaptiveTrackSelection.Factory();
            trackSelector = new DefaultTrackSelector(/* context= */this, trackSelectionFactory);

            trackSelector.setParameters(trackSelectorParameters);

            // Extension renderer mode PREFER places extension decoders ahead of the platform ones
            // when both can handle a format.
            player = new SimpleExoPlayer.Builder(this, new DefaultRenderersFactory(this)
                    .setExtensionRendererMode(DefaultRenderersFactory.EXTENSION_RENDERER_MODE_PREFER)).setTrackSelector(trackSelector).build();


            playerView.setPlayer(player);
            player.prepare(ConcatenatedMediaSource);

            screenFitTV.setText("Normal") ;


            // Example: startWindow 2 with startPosition 90000 seeks to 1:30 into the third queued
            // episode. startWindow 0 seeks by position within the current window only.
            if (startWindow == 0) {
                player.seekTo(startPosition);
            } else {
                player.seekTo(startWindow, startPosition);
            }

            player.setPlayWhenReady(true);

            // Registering this activity delivers the state, error and position events handled by
            // the overrides below.
            player.addListener(this);
            // FILL is the starting mode. screenFitTV was just set to "Normal" to match, and
            // changeAspectRation treats FILL like FIT.
            playerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FILL);

            // Live streams play without the on-screen controller.
            if (type != null && type.equals("live")) {
                playerView.setUseController(false);
            }


        }
    }

    /**
     * Reads the current player's state before it is released. A negative content position is
     * stored as 0.
     */
    private void updateStartPosition() {
        if (player != null) {
            startAutoPlay = player.getPlayWhenReady();
            startWindow = player.getCurrentWindowIndex();
            startPosition = Math.max(0, player.getContentPosition());
        }
    }


    /**
     * Marks the start point as unset using ExoPlayer's C.INDEX_UNSET and C.TIME_UNSET, with
     * auto-play on.
     */
    private void clearStartPosition() {
        startAutoPlay = true;
        startWindow = C.INDEX_UNSET;
        startPosition = C.TIME_UNSET;
    }


    /**
     * Applies the same immersive flags as onCreate each time window focus changes.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (playerView != null) {
            playerView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        }
    }

    /**
     * Keeps the user's track choices, so the next player built by play() starts with them.
     */
    private void updateTrackSelectorParameters() {
        if (trackSelector != null) {
            trackSelectorParameters = trackSelector.getParameters();
        }
    }

    /**
     * Order matters: the parameters and position are captured from the player before it is
     * released. The fields are then cleared so play() can build a new player.
     */
    void releasePlayer() {
        if (player != null) {
            updateTrackSelectorParameters();
            updateStartPosition();
            player.release();
            player = null;
            trackSelector = null;

        }
        // A pending live retry would build a player again after this release.
        if (toastTimer != null) {
            toastTimer.cancel();
        }
    }

    /**
     * Drops the current player and start point, and stores the new intent as getIntent().
     */
    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        releasePlayer();
        clearStartPosition();
        setIntent(intent);
    }

    @Override
    public void onStart() {
        super.onStart();

        // On API 24 and above, the activity can stay visible while paused (multi-window), so the
        // player is rebuilt and the view resumed in onStart, and the player is released in onStop.
        // On API 23 and below, onResume and onPause do this instead. Only a player that was
        // released is rebuilt: before the first play(), e.g. while the resume dialog waits, the
        // view has no player.
        if (Util.SDK_INT > 23) {
            if (playerView != null) {
                if (playerView.getPlayer() != null) {
                    play();
                }
                playerView.onResume();
            }
        }
    }

    @Override
    protected void onDestroy() {
        releasePlayer();
        if (routerCallback != null) {
            MediaRouter.getInstance(this).removeCallback(routerCallback);
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Only pauses: onStop saves the progress from the player, then releases it.
        if (player != null) {
            player.setPlayWhenReady(false);
        }
        super.onBackPressed();
    }


    /**
     * On API 23 and below the player is rebuilt here, matching its release in onPause. On newer
     * APIs this block runs only when no player exists. The Cast session listener is registered
     * here and removed in onPause, so session events arrive only while the screen is resumed.
     */
    @Override
    public void onResume() {
        super.onResume();

        if (Util.SDK_INT <= 23 || player == null) {
            if (playerView != null) {
                if (playerView.getPlayer() != null) {
                    play();
                }
                playerView.onResume();
            }
        }
        if (mCastContext != null) {
            mCastContext.getSessionManager().addSessionManagerListener(
                    mSessionManagerListener, CastSession.class);
        }
        if (mCastSession != null && mCastSession.isConnected()) {
            updatePlaybackLocation(PlaybackLocation.REMOTE);
        } else {
            updatePlaybackLocation(PlaybackLocation.LOCAL);
        }
    }


    /**
     * Mirrors onResume: older APIs release the player here, and the Cast listener is removed on
     * every API.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (Util.SDK_INT <= 23) {
            if (playerView != null) {
                playerView.onPause();
            }
            releasePlayer();
        }

        if (mCastContext != null) {
            mCastContext.getSessionManager().removeSessionManagerListener(mSessionManagerListener, CastSession.class);
        }
    }

    @Override
    public void onStop() {

        // Progress is saved here, before the release below, while the player still exists. Example
        // for a 5,400,000 ms movie: at 1,000,000 ms, 4,400,000 ms remain, so 1,000,000 is saved;
        // at 5,300,000 ms only 100,000 remain, so 0 is saved. Live and other types save nothing.
        if (player != null) {
            if (type != null) {
                // The full duration is stored alongside the position, narrowed to int
                // milliseconds.
                int time = (int) player.getDuration();
                // Positions within the last two minutes are saved as finished.
                long playerTime = ((player.getDuration() - player.getCurrentPosition()) > 120000) ? player.getCurrentPosition() : 0;
                if (type.equals("movie")) {
                    if (mMovie != null) {
                        db.updateMovie(mMovie.getStreamId(), (int) playerTime, time, System.currentTimeMillis());
                    }


                } else if (type.equals("series")) {

                    // For series, the series record receives selectedEpisode and the current time,
                    // and the episode record receives its position, duration and time.
                    EpisodeModel e = episodeModels.get(selectedEpisode);
                    if (e != null) {
                        db.updateSeries(mSeries.getSeriesId(), selectedEpisode, System.currentTimeMillis());
                        db.updateEpisode(e.getId(), (int) playerTime, time, System.currentTimeMillis());

                    }

                }


            }
        }
        // On API 24 and above the player is released here; onStart rebuilds it.
        if (Util.SDK_INT > 23) {
            if (playerView != null) {
                playerView.onPause();
            }
            releasePlayer();
        }
        super.onStop();
    }

    /**
     * Takes fresh values from the player if one exists. Otherwise it saves the values left by the
     * last release.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        updateTrackSelectorParameters();
        updateStartPosition();
        outState.putParcelable(KEY_TRACK_SELECTOR_PARAMETERS, trackSelectorParameters);
        outState.putBoolean(KEY_AUTO_PLAY, startAutoPlay);
        outState.putInt(KEY_WINDOW, startWindow);
        outState.putLong(KEY_POSITION, startPosition);
    }

    /**
     * Required by PlayerControlView.VisibilityListener; does nothing.
     */
    @Override
    public void onVisibilityChange(int visibility) {

    }

    /**
     * Required by PlaybackPreparer; does nothing.
     */
    @Override
    public void preparePlayback() {

    }


    /**
     * Uses the track selector that play() built. The audio button calls this method.
     */
    private void openTrackSelector() {
        TrackSelectionDialog trackSelectionDialog =
                TrackSelectionDialog.createForTrackSelector(
                        trackSelector,
                        null,
                        false
                );
        trackSelectionDialog.show(getSupportFragmentManager(), /* tag= */ null);
    }

    /**
     * Only live streams retry, through showErrorToast. Other types get no handling here beyond the
     * log line.
     */
    @Override
    public void onPlayerError(ExoPlaybackException error) {
        Log.i(TAG, "error Exo: " + error);
        if (type.equals("live")) {
            showErrorToast();
        }
    }

    /**
     * Replaces ConcatenatedMediaSource with a one-item source for url. The user agent is built
     * from the device's Android ID.
     */
    private void initializeMediaSource() {

        BaseMediaSource m;
        ConcatenatedMediaSource = new ConcatenatingMediaSource();
        String userAgent = DeviceUtils.getAndroidID() + " ExoLib";
        DefaultDataSourceFactory defaultDataSourceFactory = new DefaultDataSourceFactory(this, Util.getUserAgent(this, userAgent));
        // HLS is chosen when ".m3u8" appears anywhere in the URL, including the query. Every other
        // URL is read as a progressive file.
        if (url.contains(".m3u8")) {
            m =
                    new HlsMediaSource.Factory(defaultDataSourceFactory)
                            .createMediaSource(Uri.parse(url));

        } else {
            m = new ProgressiveMediaSource.Factory(defaultDataSourceFactory)
                    .createMediaSource(Uri.parse(url));
        }




            // Each subtitle wraps the source built so far, so two URLs give Merging(Merging(video,
            // sub1), sub2). Every side track is declared as TTML, language "en", with the default
            // selection flag.
            if (subtitles != null) {
                for (String sub : subtitles) {

                    Format subtitleFormat = Format.createTextSampleFormat(
                            null, MimeTypes.APPLICATION_TTML, C.SELECTION_FLAG_DEFAULT,
                            "en");

                    MediaSource subMediaSource = new SingleSampleMediaSource.Factory(defaultDataSourceFactory)
                            .createMediaSource(Uri.parse(sub), subtitleFormat, C.TIME_UNSET);
                    m = new MergingMediaSource(m, subMediaSource);

                }

            }

            ConcatenatedMediaSource.addMediaSource(m);


    }

    /**
     * Adds one progressive item per entry in episodeModels, in order, so window i plays
     * episodeModels.get(i). Each item is tagged with its EpisodeModel, which
     * onPositionDiscontinuity reads back.
     */
    public void initializeSeasonMediaSource() {

        ConcatenatedMediaSource = new ConcatenatingMediaSource();
        String userAgent = DeviceUtils.getAndroidID() + " ExoLib";
        DefaultDataSourceFactory defaultDataSourceFactory = new DefaultDataSourceFactory(this, Util.getUserAgent(this, userAgent));


        for (EpisodeModel e : episodeModels) {

            MediaSource videoSource = new ProgressiveMediaSource.Factory(defaultDataSourceFactory).setTag(e)
                    .createMediaSource(Uri.parse(episodeLink(e)));
            ConcatenatedMediaSource.addMediaSource(videoSource);

        }


    }

    /**
     * An episode's stream link, e.g. <base>/series/<user>/<pass>/42.mkv.
     */
    private String episodeLink(EpisodeModel e) {
        return helper.getUrl() + "/series/"
                + helper.getUserName() + "/" + helper.getPassword() + "/" + e.getId() +
                "." + e.getContainerExtension();
    }

    /**
     * Reacts when the current window carries an episode tag and differs from selectedEpisode, as
     * after the season queue advances. The title, videoItem and selectedEpisode then follow the
     * new episode, and a toast names it. The new videoItem starts at 0 for casting.
     */
    @Override
    public void onPositionDiscontinuity(int reason) {
        final int latestWindowIndex = player.getCurrentWindowIndex();
        EpisodeModel tag = (EpisodeModel) player.getCurrentTag();
        if (tag != null) {
            if (selectedEpisode != latestWindowIndex) {
                selectedEpisode = latestWindowIndex;
                TextView t=playerView.findViewById(R.id.title_text);
                t.setText(mSeries.getName() + " - " + tag.getTitle());
                videoItem = new VideoItem(episodeLink(tag), mSeries.getName() + " - " + tag.getTitle(), mSeries.getCover(), 0);
                Toast.makeText(this, mSeries.getName() + " - " + tag.getTitle(), Toast.LENGTH_LONG).show();

            }
        }

    }


    /**
     * STATE_READY undoes the dimming that newViewClicks applies to the audio and subtitle buttons,
     * and hides the loading view.
     */
    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        switch (playbackState) {
            case Player.STATE_IDLE:
                Log.i(TAG, "playbackState:STATE_IDLE");
                break;
            case Player.STATE_BUFFERING:
                Log.i(TAG, "playbackState:STATE_BUFFERING");
                break;
            case Player.STATE_READY:

                audioBtn.setEnabled(true);
                audioBtn.setAlpha(1f);
                audioTV.setAlpha(1f);

                subtitleBtn.setEnabled(true);
                subtitleBtn.setAlpha(1f);
                subtitleTV.setAlpha(1f);

                Log.i(TAG, "playbackState:STATE_READY");
                loadingView.setVisibility(View.GONE);
                SubtitleView subtitleView = playerView.getSubtitleView();
                if (subtitleView != null) {

                    // The subtitle style is applied each time playback becomes ready: font size
                    // from the settings in dip, white bold text with a black outline, and no
                    // background or window colour. Embedded styles are off, so the file's own
                    // styling does not replace this one.
                    subtitleView.setFixedTextSize(TypedValue.COMPLEX_UNIT_DIP, helper.getSubtitleFontSize());

                    CaptionStyleCompat style = new CaptionStyleCompat(Color.WHITE, Color.TRANSPARENT,
                            Color.TRANSPARENT, CaptionStyleCompat.EDGE_TYPE_OUTLINE, Color.BLACK, Typeface.defaultFromStyle(Typeface.BOLD));

                    subtitleView.setApplyEmbeddedStyles(false);
                    subtitleView.setStyle(style);

                }

                break;

            case Player.STATE_ENDED:
                Log.i(TAG, "playbackState:STATE_ENDED");

                // Non-live content closes the player when it ends. Live is built again.
                if (type.equals("live")) {
                    releasePlayer();
                    play();
                } else {
                    finish();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Rounds to the nearest pixel. For example, 10 dp at density 2.75 gives 27.5 + 0.5 = 28 px.
     */
    private int dpToPx(int dp) {
        Resources r = getResources();
        return (int) (dp * r.getDisplayMetrics().density + 0.5f);
    }


    /**
     * A D-pad down while the controller is shown hides it and consumes the key. Any key while the
     * controller is hidden resets the motion layout to the controls row and shows the controller,
     * and the key is still passed to super.onKeyDown.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN && playerView.isControllerVisible()) {

            playerView.hideController();
            return true;
        }

        if (!playerView.isControllerVisible()) {

            motionLayout.setProgress(0);
            playerView.showController();

        }

        return super.onKeyDown(keyCode, event);
    }


    /**
     * Built by setupCastListener only when the Cast API is available. Registered in onResume and
     * removed in onPause.
     */
    private SessionManagerListener<CastSession> mSessionManagerListener;

    /**
     * Started, resuming and resumed sessions count as connected. Ended sessions and failed starts
     * or resumes count as disconnected. Starting, ending and suspension events are ignored.
     */
    private void setupCastListener() {
        mSessionManagerListener = new SessionManagerListener<CastSession>() {

            @Override
            public void onSessionEnded(CastSession session, int error) {
                onApplicationDisconnected();
            }

            @Override
            public void onSessionResumed(CastSession session, boolean wasSuspended) {
                onApplicationConnected(session);
            }

            @Override
            public void onSessionResumeFailed(CastSession session, int error) {
                onApplicationDisconnected();
            }

            @Override
            public void onSessionStarted(CastSession session, String sessionId) {
                onApplicationConnected(session);
            }

            @Override
            public void onSessionStartFailed(CastSession session, int error) {
                onApplicationDisconnected();
            }

            @Override
            public void onSessionStarting(CastSession session) {}

            @Override
            public void onSessionEnding(CastSession session) {}

            @Override
            public void onSessionResuming(CastSession session, String sessionId) {
                onApplicationConnected(session);
            }

            @Override
            public void onSessionSuspended(CastSession session, int reason) {}

            // A local player is stopped and its position handed to loadRemoteMedia, which closes
            // this screen a second later when the session has a media client. Without a player,
            // only the options menu is refreshed.
            private void onApplicationConnected(CastSession castSession) {
                mCastSession = castSession;
                if (null != PlayerExo.this.player) {
                    player.stop();
                    loadRemoteMedia((int) player.getCurrentPosition(), true);

                    return;
                }
                supportInvalidateOptionsMenu();
            }

            // Only the state fields change; no local playback is started here.
            private void onApplicationDisconnected() {
                updatePlaybackLocation(PlaybackLocation.LOCAL);
                mPlaybackState = PlaybackState.IDLE;
                mLocation = PlaybackLocation.LOCAL;

            }
        };
    }

    private void updatePlaybackLocation(PlaybackLocation location) {
        mLocation = location;
    }

    /**
     * The position is in milliseconds. The callback opens ExpandedControlsActivity on the first
     * status update and then unregisters itself, so that screen opens once per load. Nothing
     * happens without a session or a remote media client.
     */
    private void loadRemoteMedia(int position, boolean autoPlay) {
        if (mCastSession == null) {
            return;
        }
        final RemoteMediaClient remoteMediaClient = mCastSession.getRemoteMediaClient();
        if (remoteMediaClient == null) {
            return;
        }
        remoteMediaClient.registerCallback(new RemoteMediaClient.Callback() {
            @Override
            public void onStatusUpdated() {
                startActivity(new Intent(PlayerExo.this, ExpandedControlsActivity.class));
                remoteMediaClient.unregisterCallback(this);
            }
        });
        remoteMediaClient.load(new MediaLoadRequestData.Builder()
                .setMediaInfo(buildMediaInfo())
                .setAutoplay(autoPlay)
                .setCurrentTime(position).build());
        // finishAfterCast finishes this activity 1 s after the remote load is requested.
        handler.postDelayed(finishAfterCast, 1000);
    }

    private MediaInfo buildMediaInfo() {
        // The metadata image comes from videoItem's image URL, when it has one. The stream is
        // always sent as buffered, with the content type of its file extension.
        MediaMetadata movieMetadata = new MediaMetadata(MediaMetadata.MEDIA_TYPE_MOVIE);
        movieMetadata.putString(MediaMetadata.KEY_TITLE, videoItem.getTitle());
        if (videoItem.getImageUrl() != null) {
            movieMetadata.addImage(new WebImage(Uri.parse(videoItem.getImageUrl())));
        }
        // The content type comes from the URL's extension. For example, ".../42.mp4" gives "mp4"
        // and then "video/mp4". An extension the map does not know yields null.
        String contentType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(videoItem.getUrl()));
        return new MediaInfo.Builder(videoItem.getUrl()).setStreamType(MediaInfo.STREAM_TYPE_BUFFERED).setContentType(contentType).setMetadata(movieMetadata).build();
    }

    /**
     * Registers an active-scan callback for Cast routes that match this app's receiver id, and
     * keeps it in routerCallback for onDestroy.
     */
    private void startSearchForDevicesAndCast() {
        MediaRouter mediaRouter = MediaRouter.getInstance(this);
        mediaRouter.getRoutes().size();
        mediaRouter.getRoutes();
        mediaRouter.addCallback(new MediaRouteSelector.Builder().addControlCategory(CastMediaControlIntent.categoryForCast(
                getString(R.string.app_id)))
                .build(),
                routerCallback = new MediaRouter.Callback() {
                    public int mRouteCount = 0;
                    @Override
                    public void onRouteChanged(MediaRouter sender, MediaRouter.RouteInfo route) {
                        super.onRouteChanged(sender, route);
                        // Runs on each route change: the Cast button is shown while the router
                        // lists any route, and hidden otherwise.
                        if(sender.getRoutes().size()>0){
                            mediaRouteButton.setVisibility(View.VISIBLE);


                        }else{
                            mediaRouteButton.setVisibility(View.GONE);
                        }
                    }
                }, MediaRouter.CALLBACK_FLAG_PERFORM_ACTIVE_SCAN);
    }

    /**
     * Reads the remote indicator drawable from the MediaRouter theme, tints it with the app's
     * accent colour, and sets it on the Cast button. The work is posted to the button's queue, so
     * it runs after onCreate returns rather than immediately.
     */
    private void colorCast() {

        final Context castContext = new ContextThemeWrapper(this, androidx.mediarouter.R.style.Theme_MediaRouter);
        mediaRouteButton.post(new Runnable() {
            @Override
            public void run() {
                final TypedArray a = castContext.obtainStyledAttributes(null, androidx.mediarouter.R.styleable.MediaRouteButton, androidx.mediarouter.R.attr.mediaRouteButtonStyle,
                        0);

                Drawable mediaRouteButtonDrawable = a.getDrawable(androidx.mediarouter.R.styleable.MediaRouteButton_externalRouteEnabledDrawable);
                // The drawable has already been taken from the array, so recycling the array here
                // does not affect it.
                a.recycle();

                DrawableCompat.setTint(mediaRouteButtonDrawable, ContextCompat.getColor(PlayerExo.this, R.color.colorAccent));
                mediaRouteButton.setRemoteIndicatorDrawable(mediaRouteButtonDrawable);
            }
        });
    }



    /**
     * A zero start position plays at once. Otherwise a full-screen dialog offers two actions:
     * resume keeps startPosition (for example, 600000 resumes at 10:00), and start over sets it to
     * 0. play() runs only from these two actions.
     */
    private void showResumeDialog() {
        if (startPosition == 0) {
            play();
            return;
        } else {
            LayoutInflater inflater = LayoutInflater.from(this);
            View layout = inflater.inflate(R.layout.resume_dialog_layout, null);
            TextView resumeActionView = layout.findViewById(R.id.resumeAction);
            TextView startOverActionView = layout.findViewById(R.id.startOverAction);
            // On devices other than phones, the actions are made focusable so a D-pad can reach
            // them.
            if (ExtenstionsKt.getDeviceType(this) != Constants.DeviceType.Phone.getValue()) {
                resumeActionView.setFocusable(true);
                resumeActionView.setFocusableInTouchMode(true);
                startOverActionView.setFocusable(true);
                startOverActionView.setFocusableInTouchMode(true);
            }
            AlertDialog.Builder builder = new AlertDialog.Builder(this);

            final AlertDialog alertDialog = builder.create();
            alertDialog.show();
            alertDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            alertDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            // The custom layout replaces the dialog's content after show(), with the window
            // already stretched to full screen on a transparent background.
            alertDialog.setContentView(layout);
            alertDialog.setCancelable(true);

            resumeActionView.setOnClickListener(v -> {
                play();
                alertDialog.dismiss();
            });
            startOverActionView.setOnClickListener(v -> {
                startPosition = 0;
                play();
                alertDialog.dismiss();
            });

        }
    }

    /**
     * Runs before Hilt injection, so it reads the language through its own PreferencesHelper built
     * from the incoming context.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(MyContextWrapper.wrap(newBase, new PreferencesHelper(newBase).getLanguage()));
    }


    /**
     * Every branch yields R.string.general_error with code 0, so the view shows one generic
     * message. Building the message also hides the loading view.
     */
    private class  PlayerErrorMessageProvider implements ErrorMessageProvider<ExoPlaybackException> {

        @Override
        public Pair<Integer, String> getErrorMessage(ExoPlaybackException e) {
            String errorString = getString(R.string.general_error);
            loadingView.setVisibility(View.GONE);

            if (e.type == ExoPlaybackException.TYPE_RENDERER) {
                Exception cause = e.getRendererException();


                if (cause instanceof MediaCodecRenderer.DecoderInitializationException) {
                    MediaCodecRenderer.DecoderInitializationException decoderInitializationException = (MediaCodecRenderer.DecoderInitializationException) cause;
                    if (decoderInitializationException.codecInfo == null) {

                        if (decoderInitializationException.getCause() instanceof MediaCodecUtil.DecoderQueryException) {
                            errorString = getString(R.string.general_error);
                        } else if (decoderInitializationException.secureDecoderRequired) {
                            errorString =
                                    getString(R.string.general_error);
                        } else {
                            errorString = getString(R.string.general_error);
                        }
                    } else {
                        errorString = getString(R.string.general_error);
                    }
                }
            }
            return Pair.create(0, errorString);
        }
    }

    private void showErrorToast() {
        if (toastTimer != null) {
            toastTimer.cancel();
        }
        // Five seconds with 1 s ticks. The toast shows whole seconds left, e.g. 4,999 ms shows as
        // 4. When it finishes, the failed player is released and play() builds a new one.
        toastTimer = new CountDownTimer(5 * 1000, 1000) {

            public void onTick(long millisUntilFinished) {
                Toast.makeText(getApplicationContext(), "Voltamos em  " + millisUntilFinished / 1000 + " S ! ", Toast.LENGTH_LONG).show();
            }

            public void onFinish() {
                releasePlayer();
                play();
            }
        }.start();

    }

    /**
     * Dims and disables the audio and subtitle buttons until STATE_READY. It then wires the
     * two-row navigation: bottomBtn shows the tools row and moves focus into it, and topBtn
     * returns to the controls row.
     */
    void newViewClicks() {

        audioBtn.setEnabled(false);
        audioBtn.setAlpha(0.4f);
        audioTV.setAlpha(0.4f);

        subtitleBtn.setEnabled(false);
        subtitleBtn.setAlpha(0.4f);
        subtitleTV.setAlpha(0.4f);

        bottomBtn.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if (type == null) {
                    return;
                }
                // Gaining focus has the same effect as a click: the tools row appears, liveBtn
                // takes focus, and the layout animates to R.id.end.
                if (b) {
                    toolsLayout2.setVisibility(View.VISIBLE);
                    liveBtn.requestFocus();
                    motionLayout.transitionToEnd();
                }

            }
        });

        bottomBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (type == null) {
                    return;
                }

                toolsLayout2.setVisibility(View.VISIBLE);
                liveBtn.requestFocus();
                motionLayout.transitionToEnd();

            }
        });



        topBtn.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if (type == null) {
                    return;
                }
                if (b) {
                    controlsLayout2.setVisibility(View.VISIBLE);
                    motionLayout.transitionToStart();
                }

            }
        });

        topBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (type == null) {
                    return;
                }

                controlsLayout2.setVisibility(View.VISIBLE);
                motionLayout.transitionToStart();

            }
        });


        motionLayout.setTransitionListener(new MotionLayout.TransitionListener() {
            @Override
            public void onTransitionStarted(MotionLayout motionLayout, int startId, int endId) {

            }

            @Override
            public void onTransitionChange(MotionLayout motionLayout, int startId, int endId, float progress) {

            }

            @Override
            public void onTransitionCompleted(MotionLayout motionLayout, int currentId) {

                // After returning to the controls row, focus goes to whichever of play or pause is
                // shown. Pause is checked last, so it keeps focus if both are visible.
                if (currentId == R.id.start) {
                    toolsLayout2.setVisibility(View.GONE);

                    if (exo_play.getVisibility() == View.VISIBLE) {
                        exo_play.requestFocus();
                    }

                    if (exo_pause.getVisibility() == View.VISIBLE){
                        exo_pause.requestFocus();
                    }
                }



                // At the tools end the controls row is made GONE, so D-pad focus cannot land on
                // it.
                if (currentId == R.id.end) {

                    controlsLayout2.setVisibility(View.GONE);
                }


            }

            @Override
            public void onTransitionTrigger(MotionLayout motionLayout, int triggerId, boolean positive, float progress) {

            }
        });

    }


    /**
     * The audio and subtitle buttons are enabled at STATE_READY, by which point play() has built
     * trackSelector.
     */
    @OnClick(R.id.audioBtn)
    void openAudioTracks(){

        openTrackSelector();
    }

    @OnClick(R.id.subtitleBtn)
    void openSubtitleTracks(){

        // The same dialog as the audio button opens, but with true as the third argument.
        TrackSelectionDialog trackSelectionDialog =
                TrackSelectionDialog.createForTrackSelector(
                        trackSelector,
                        null,
                        true
                );
        trackSelectionDialog.show(getSupportFragmentManager(), /* tag= */ null);
    }


    @OnClick(R.id.screenFitBtn)
    void changeAspectRation(){

        // Each press moves to the next resize mode and labels it. RESIZE_MODE_FILL, which play()
        // sets, counts as "Normal" like RESIZE_MODE_FIT.
        switch (playerView.getResizeMode()){
            // Example starting from play()'s FILL: successive presses give Fixed Width, Fixed
            // Height, Zoom, then FIT as "Normal", and the cycle continues from FIT.
            case AspectRatioFrameLayout.RESIZE_MODE_FILL:
            case AspectRatioFrameLayout.RESIZE_MODE_FIT:
                playerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FIXED_WIDTH);
                screenFitTV.setText("Fixed Width");
                break;
            case AspectRatioFrameLayout.RESIZE_MODE_FIXED_WIDTH:
                playerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FIXED_HEIGHT);
                screenFitTV.setText("Fixed Height");
                break;

            case AspectRatioFrameLayout.RESIZE_MODE_FIXED_HEIGHT:
                playerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_ZOOM);
                screenFitTV.setText("Zoom");
                break;

            case AspectRatioFrameLayout.RESIZE_MODE_ZOOM:
                playerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FIT);
                screenFitTV.setText("Normal") ;

        }

    }

    @OnClick(R.id.settingsBtn)
    void openSettings(){
 // The dialog's result is ignored; no player setting is re-read here.
 SettingsDialog.newInstance(isChanged -> {
 }).show(getSupportFragmentManager(), null);
    }



}
