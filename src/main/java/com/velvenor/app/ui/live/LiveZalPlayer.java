/*
 * Plays live channel streams full screen through ExoPlayer or LibVLC, chosen by the stored player
 * type, and drives an overlay of categories, channels, a programme guide and playback controls
 * from remote keys, taps and on-screen arrows. Category and channel lists arrive from
 * LiveViewModel LiveData. The first channel list restores the saved channel and starts it through
 * setAndPlay, which also requests that channel's EPG and logs watch history. The string in
 * currentView names the open panel: key and click handlers set it, and onCurrentViewChange turns
 * each change into MotionLayout transitions.
 */
package com.velvenor.app.ui.live;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.BlendMode;
import android.graphics.BlendModeColorFilter;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.motion.widget.MotionLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.blankj.utilcode.util.DeviceUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.github.ybq.android.spinkit.SpinKitView;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.ui.CaptionStyleCompat;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.ui.SubtitleView;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.EventLogger;
import com.google.android.exoplayer2.util.Util;
import com.google.android.exoplayer2.video.VideoListener;
import com.velvenor.app.R;
import com.velvenor.app.data.model.GuideDayModel;
import com.velvenor.app.data.model.Resource;
import com.velvenor.app.data.model.guide.Epg;
import com.velvenor.app.data.model.guide.EpgListing;
import com.velvenor.app.data.model.live.ChannelModel;
import com.velvenor.app.data.model.live.LiveCategoriesModel;
import com.velvenor.app.data.storage.local.PreferencesHelper;
import com.velvenor.app.data.storage.remote.RetrofitApiService;
import com.velvenor.app.ui.home.HomeActivity;
import com.velvenor.app.ui.live.subMenu.AdapterCategories;
import com.velvenor.app.ui.live.subMenu.AdapterChannels;
import com.velvenor.app.ui.movies.MoviesActivity;
import com.velvenor.app.ui.newLive.LiveViewModel;
import com.velvenor.app.ui.newSettings.SettingsDialog;
import com.velvenor.app.ui.player.PlayerExo;
import com.velvenor.app.ui.player.TrackSelectionDialog;
import com.velvenor.app.ui.search.SearchActivity;
import com.velvenor.app.ui.search.SearchViewModel;
import com.velvenor.app.ui.series.SeriesActivity;
import com.velvenor.app.utils.ExtenstionsKt;
import com.tooltip.Tooltip;
import com.valdesekamdem.library.mdtoast.MDToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import javax.inject.Inject;

import dagger.hilt.android.AndroidEntryPoint;
import maes.tech.intentanim.CustomIntent;
import okhttp3.ResponseBody;
import retrofit2.Call;

import org.videolan.libvlc.LibVLC;
import org.videolan.libvlc.Media;
import org.videolan.libvlc.MediaPlayer;
import org.videolan.libvlc.util.VLCVideoLayout;

@AndroidEntryPoint(HomeActivity.class)
public class LiveZalPlayer extends Hilt_LiveZalPlayer implements com.google.android.exoplayer2.Player.EventListener, VideoListener, AdapterChannels.IChannelsCallback, AdapterCategories.ICategoriesCallback, AdapterDays.IDaysCallback, AdapterEpg.IEpgListingsCallback {

    /**
     * Value of currentView while no panel is open and only the video and the channel info card can
     * show; it is also the starting value.
     */
    private static final String PLAYER = "player";
    private static final Boolean ENABLE_SUBTITLES = true;
    private static final Boolean USE_TEXTURE_VIEW = false;
    private static final String TAG = "ZalApp";
    @BindView(R.id.playerActivity)
    CoordinatorLayout playerActivity;
    //recycler view
    @BindView(R.id.rv_channelsSubMenu)
    RecyclerView rv_channels;
    @BindView(R.id.rv_categorySubMenu)
    RecyclerView rv_categoryS;
    @BindView(R.id.moviesIcon)
    ImageView moviesIcon;
    /**
     * Each tooltip is built in setToolTip and shown or hidden by its icon's focus listener;
     * dismissToolTip closes all six at once.
     */
    Tooltip moviesIconTooltip;
    @BindView(R.id.searchIcon)
    ImageView searchIcon;
    Tooltip searchIconTooltip;
    @BindView(R.id.favoriteIcon)
    ImageView favoriteIcon;
    Tooltip favoriteIconTooltip;
    @BindView(R.id.lockIcon)
    ImageView lockIcon;
    @BindView(R.id.seriesIcon)
    ImageView seriesIcon;
    Tooltip seriesIconTooltip;
    @Inject
    PreferencesHelper helper;
    @BindView(R.id.settingIcon)
    ImageView settingIcon;
    Tooltip settingIconTooltip;
    @BindView(R.id.historyIcon)
    ImageView historyIcon;
    Tooltip historyIconTooltip;
    @BindView(R.id.loading)
    FrameLayout loading;
    @BindView(R.id.zalPlayerLoadingView)
    FrameLayout zalPlayerLoadingView;
    @BindView(R.id.channelsNum)
    TextView channelsNum;
    @BindView(R.id.audioBtn)
    ImageView audioBtn;
    @BindView(R.id.subtitleBtn)
    ImageView subtitleBtn;
    @BindView(R.id.catName)
    TextView catName;
    @BindView(R.id.settingsBtn)
    ImageView settingsBtn;
    @BindView(R.id.screenFitBtn)
    ImageView screenFitBtn;
    @BindView(R.id.tvReplayBtn)
    ImageView tvReplayBtn;
    @BindView(R.id.epg_disc)
    TextView epg_disc;
    @BindView(R.id.epg_duration)
    TextView epg_duration;
    @BindView(R.id.info_now_title)
    TextView info_now_title;
    @BindView(R.id.info_next_title)
    TextView info_next_title;
    @BindView(R.id.now_epg_from)
    TextView now_epg_from;
    @BindView(R.id.now_epg_to)
    TextView now_epg_to;
    @BindView(R.id.next_epg_from)
    TextView next_epg_from;
    @BindView(R.id.next_epg_to)
    TextView next_epg_to;
    @BindView(R.id.screenFitTV)
    TextView screenFitTV;
    @BindView(R.id.epg_time_progress)
    ProgressBar epg_time_progress;
    @BindView(R.id.video_view)
    PlayerView playerView;
    @BindView(R.id.motionChannelInfo)
    MotionLayout motionChannelInfo;
    @BindView(R.id.motionSubMenu)
    MotionLayout motionSubMenu;
    /**
     * Countdown restarted by every playChannel call; when it finishes with no key press in
     * between, the sub menu closes.
     */
    CountDownTimer hideSubMenuTimer;
    @BindView(R.id.channel_info_logo)
    ImageView channel_info_logo;
    @BindView(R.id.tv_channel_num)
    TextView tv_channel_num;
    @BindView(R.id.tv_channel_name)
    TextView tv_channel_name;
    @BindView(R.id.tv_group_name)
    TextView tv_group_name;
    @BindView(R.id.controlsLayout)
    LinearLayout controlsLayout;
    /**
     * Created by ShowChannelsInfo to hide the info card after 8 seconds; while the control bar is
     * open, onKeyDown calls start again, which runs the countdown from the full 8 seconds.
     */
    CountDownTimer channelInfoTimer;
    /**
     * Fires 3 seconds after the last typed digit and then searches for the channel number;
     * writeChannelNumber cancels and replaces it on every digit.
     */
    CountDownTimer searchNumInfoTimer;
    @BindView(R.id.tv_channel_number)
    TextView tv_channel_number;
    @BindView(R.id.zalPlayerProgressBar)
    ProgressBar SpinKProgressBar;
    @BindView(R.id.guideIcon)
    ImageView guideIcon;
    @BindView(R.id.channelNumView)
    FrameLayout channelNumView;
    //current channel
    @BindView(R.id.currentChannelIcon)
    ImageView currentChannelIcon;
    @BindView(R.id.currentChannelCat)
    TextView currentChannelCat;
    @BindView(R.id.currentChannelName)
    TextView currentChannelName;
    @BindView(R.id.loginLoadingView)
    ProgressBar loginLoadingView;
    @BindView(R.id.currentEpgLayout)
    LinearLayout currentEpgLayout;
    @BindView(R.id.currentEpgTitle)
    TextView currentEpgTitle;
    @BindView(R.id.currentEpgTime)
    TextView currentEpgTime;
    @BindView(R.id.currentEPGDescription)
    TextView currentEPGDescription;
    @BindView(R.id.currentEpgTimeProgress)
    ProgressBar currentEpgTimeProgress;
    @BindView(R.id.remainingEpgTime)
    TextView remainingEpgTime;
    @BindView(R.id.menuIcon)
    ImageView menuIcon;
    /**
     * Panel names held by currentView. With Left and Right, focus moves along options, categories,
     * channels, guide listings and guide days in that order, and Back from any of them calls
     * hideSubMenu and returns to PLAYER. SUB_MENU_CAT_CHA is set only for an instant on the way to
     * SUB_MENU_CHA, and NEW_BAR is the control bar opened from the menu icon.
     */
    private static final String SUB_MENU_CAT = "sub_menu_cat";
    private static final String EPG_DAYS = "EPGDAYS";
    private static final String SUB_MENU_CHA = "sub_menu_cha";
    private static final String SUB_MENU_CAT_CHA = "sub_menu_cat_cha";
    private static final String EPG_LIST = "epg_List";
    private static final String NEW_BAR = "newBar";
    private static final String OPTIONS_MENU = "options_mune";
    /**
     * Static, so the VLC aspect choice survives a restart of the activity within the same process;
     * changeAspectRation flips it between its two values.
     */
    private static SurfaceSize CURRENT_SIZE = SurfaceSize.SURFACE_FIT_SCREEN;
    @BindView(R.id.epglayout)
    LinearLayout epglayout;
    @BindView(R.id.draggableView)
    CardView draggableView;
    /**
     * Passed to setTransitionDuration, which takes milliseconds, so panel transitions finish
     * almost at once.
     */
    int animationTime = 5;
    /**
     * Panel that onCurrentViewChange handled last; each new value is compared with it to pick a
     * transition and is then stored here.
     */
    String oldViewState = PLAYER;
    int epgStreamId = 0;
    Boolean autoHideSubmenu = true;
    /**
     * True between onPause and onResume; showErrorToast does nothing while it is set, so no
     * reconnect countdown starts in the background.
     */
    Boolean isPause = false;
    @BindView(R.id.epgLoading)
    ProgressBar epgLoading;
    @BindView(R.id.rv_epg)
    RecyclerView rv_epg;
    /**
     * Programme airing now, chosen by getCurrentEpg and read by updateEpgProgress; null when no
     * listing is still running.
     */
    EpgListing currentEpg = null;
    @BindView(R.id.rv_days)
    RecyclerView rv_days;
    @BindView(R.id.view_vlc_layout)
    VLCVideoLayout view_vlc_layout;
    private final RequestOptions options = new RequestOptions()
            .fitCenter()
            .placeholder(R.drawable.default_icon)
            .diskCacheStrategy(DiskCacheStrategy.ALL)
            .priority(Priority.HIGH);
    /**
     * Local midnight of today and 24 hours later, in milliseconds, set by ShowEpgList;
     * epgItemFocused uses them to decide whether a listing needs a date prefix.
     */
    long todayTimeStamp = 0;
    long tomorwTimeStamp = 0;
    CountDownTimer epgListTimer;
    public static final String MOBILE = "mobile";
    public static final String TABLET = "tablet";
    public static final String TV = "tv";
    /**
     * Set in onCreate from the device type; only MOBILE sets up the draggable view.
     */
    public String device_type;
    private String mVideoSize;
    //new motion
    private final MotionLayout.TransitionListener transitionListener = new MotionLayout.TransitionListener() {
        @Override
        public void onTransitionStarted(MotionLayout motionLayout, int i, int i1) {
        }

        @Override
        public void onTransitionChange(MotionLayout motionLayout, int i, int i1, float v) {

        }

        @Override
        public void onTransitionCompleted(MotionLayout motionLayout, int i) {

            // A GONE view takes no touches or focus, so the closed sub menu cannot catch either.
            if (i == R.id.hiddenSubmenu)
                motionSubMenu.setVisibility(View.GONE);
            // Focus goes to the first control so D-pad keys start on the audio button; onKeyDown
            // closes the bar when Left is pressed on that button.
            if (i == R.id.liveControls)
                audioBtn.requestFocus();
            // The controls are hidden whenever the card returns to info-only or fully hidden;
            // onCurrentViewChange sets them VISIBLE again before moving to liveControls.
            if (i == R.id.channelInfo || i == R.id.hiddenInfoAndControls)
                controlsLayout.setVisibility(View.GONE);

        }

        @Override
        public void onTransitionTrigger(MotionLayout motionLayout, int i, boolean b, float v) {

        }
    };
    /**
     * Digits typed on the remote so far, as text. writeChannelNumber shows it and clears it after
     * the fifth digit, and the search timer clears it when it fires.
     */
    private String channelNumber = "";
    private String userName;
    private String password;
    private String url;
    /**
     * Filled in place by onCategorySuccess; this is the list object handed to adapterCat in
     * onCreate.
     */
    private ArrayList<LiveCategoriesModel> categories = new ArrayList<>();
    private LiveViewModel viewModel;
    private SimpleExoPlayer player;
    private DefaultTrackSelector trackSelector;
    /**
     * Channels of the current category in display order. Up and Down in PLAYER step through it by
     * currentChannelIndex, so whichever code last replaced it decides which channels those keys
     * reach.
     */
    private ArrayList<ChannelModel> channels = new ArrayList<>();
    private AdapterChannels adapter;
    private AdapterCategories adapterCat;
    private AdapterDays adapterDays;
    private AdapterEpg adapterEpg;
    private ChannelModel currentChannel;
    /**
     * Observed by onCurrentViewChange. On the main thread setValue stores the value before
     * notifying, so getValue inside the observer already returns the new panel.
     */
    private MutableLiveData<String> currentView = new MutableLiveData<>(PLAYER);
    private RecyclerView.LayoutManager layoutManager;
    private RecyclerView.LayoutManager layoutManagerCat;
    /**
     * Set once the first non-empty channel list has restored a saved channel; while it is true,
     * channel responses only refresh the adapter. onResume clears it after a return from search so
     * the saved channel is chosen again.
     */
    private boolean isInitialChannelPlayed = false;
    private int lastPlayedChannel = -1;
    /**
     * Index of currentChannel in channels. It is recomputed with indexOf wherever channels is
     * replaced, and Up and Down move it by one.
     */
    private int currentChannelIndex;
    /**
     * While true, taps and OK do not open the sub menu and the 0 key shows no recording hint.
     * startRecording sets it, and the second long press or the end of the copy thread clears it.
     */
    private boolean isRecording = false;
    /**
     * Reconnect countdown from showErrorToast; onDestroy and the exit dialog cancel it so it
     * cannot restart playback after release.
     */
    CountDownTimer toastTimer;
    private SearchViewModel searchViewModel;
    /**
     * Created once in onCreate and reused for every VLC stream, since playVLC only swaps the
     * Media; onDestroy and the exit dialog release the player before the library instance.
     */
    private LibVLC mLibVLC = null;
    private MediaPlayer mMediaPlayer = null;
    /**
     * Offset from the touch point to the view's corner, taken at ACTION_DOWN. Example: a view at x
     * 100 and a finger at raw x 130 give dX -30; when the finger moves to 200 the view goes to
     * 170, so the grabbed point stays under the finger.
     */
    float dX, dY;
    /**
     * Built only by draggableViewFunction on MOBILE and null otherwise, which is why each start is
     * guarded by a null check.
     */
    AnimatorSet draggableAlphaAnimationStart;
    AnimatorSet draggableAlphaAnimationEnd;
    /**
     * Tints a drawable with SRC_IN, which keeps the drawable's shape and alpha but replaces its
     * colour. API 29 and later use BlendModeColorFilter, and older versions use the PorterDuff
     * overload.
     */
    public static void setColorFilter(Drawable drawable, int color) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            drawable.setColorFilter(new BlendModeColorFilter(color, BlendMode.SRC_IN));
        } else {
            drawable.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        }
    }

    /**
     * Order matters here: super.onCreate injects helper, setContentView must come before
     * ButterKnife.bind, and bind must come before any bound view is used. Credentials are read
     * before any stream URL is built, and the observers registered here receive values once the
     * activity is started.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Results 1 and 2 are treated as TV and 0 as MOBILE. Both branches inflate the same
        // layout, so device_type only decides whether the draggable view is set up at the end of
        // onCreate.
        switch (ExtenstionsKt.getDeviceType(this)){
            case 2:
            case 1:
                device_type = TV;
                setContentView(R.layout.activity_zal_player_tv);
                break;
            case 0:
                device_type = MOBILE;
                setContentView(R.layout.activity_zal_player_tv);
                break;
        }
        ButterKnife.bind(this);
        changeLocale();
        // Keeps the display from sleeping while this window is shown.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        userName = helper.getUserName();
        password = helper.getPassword();
        url = helper.getUrl();
        viewModel = new ViewModelProvider(this).get(LiveViewModel.class);
        searchViewModel = new ViewModelProvider(this).get(SearchViewModel.class);
        viewModel.getCategoryLiveData().observe(this, this::onCategoryResponse);
        viewModel.getChannelsLiveData().observe(this, this::onChannelResponse);
        // Stays visible until onChannelSuccess receives a non-empty channel list.
        loading.setVisibility(View.VISIBLE);
        final ArrayList<String> args = new ArrayList<>();
        args.add("-vvv");
        mLibVLC = new LibVLC(this, args);
        mLibVLC.setUserAgent("UserAgent", DeviceUtils.getAndroidID());
        mMediaPlayer = new MediaPlayer(mLibVLC);
        // Renders VLC video and subtitles into view_vlc_layout; onStop detaches it and onResume
        // attaches it again.
        mMediaPlayer.attachViews(view_vlc_layout, null, ENABLE_SUBTITLES, true);
        viewModel.getChannelInfoLiveData().observe(this, this::onChannelInfoResponse);
        // channels is still empty and currentChannel null here, so the adapter starts blank and
        // the check below always hides the counter; the first channel response fills both.
        adapter = new AdapterChannels(this, channels, currentChannel, currentView.getValue(), 0, this);
        if (channels.size() > 0) {
            channelsNum.setVisibility(View.VISIBLE);
            channelsNum.setText(channels.size() + " ");
        } else {
            channelsNum.setVisibility(View.GONE);
        }
        adapterCat = new AdapterCategories(this, categories, 0, this);
        listMode();
        // A tap on the background opens categories and channels from PLAYER unless recording; in
        // any other panel, or while recording, it closes the overlay.
        playerActivity.setOnClickListener(view -> {
            if (currentView.getValue().equals(PLAYER) && !isRecording)
                showSubMenuCategoriesAndChannels();
            else {
                hideSubMenu();
            }
        });
        setToolTip();
        // Registered after the views and adapters exist, because the observer drives transitions
        // on them.
        currentView.observe(this,this::onCurrentViewChange);
        // The sub menu starts GONE at progress 0 of the hiddenSubmenu-to-submenuChannels
        // transition, which is the closed state.
        motionSubMenu.setVisibility(View.GONE);
        motionSubMenu.setTransition(R.id.hiddenSubmenu, R.id.submenuChannels);
        motionSubMenu.setTransitionDuration(animationTime);
        motionSubMenu.setProgress(0);
        motionSubMenu.setTransitionListener(transitionListener);
        //new motion
        motionChannelInfo.setTransitionListener(transitionListener);
        motionChannelInfo.setTransitionDuration(animationTime);
        // The audio and subtitle buttons become usable at ExoPlayer's READY state; the replay
        // button is enabled by ShowChannelsInfo for channels with an archive.
        disableBtn(audioBtn);
        disableBtn(subtitleBtn);
        disableBtn(tvReplayBtn);
        if(device_type.equals(MOBILE)) {
            draggableViewFunction();
        }
    }

    /**
     * Turns a change of currentView into MotionLayout transitions. A value equal to the previous
     * one is ignored, each listed pair of old and new panel has its own animation, and any other
     * pair only updates oldViewState.
     */
    private void onCurrentViewChange(String s) {
        Log.e("onCurrentViewChange", "oldViewState: " + oldViewState + " currentView: " + s);
        if (oldViewState.equals(s)) return;
        // Leaving SUB_MENU_CAT_CHA runs no transition. showSubMenuCategoriesAndChannels sets
        // SUB_MENU_CAT_CHA and then SUB_MENU_CHA at once, so the first change animates to the
        // combined categories-and-channels state and the second only records SUB_MENU_CHA, leaving
        // the combined layout on screen.
        if (oldViewState.equals(SUB_MENU_CAT_CHA)) {
            oldViewState = s;
            return;
        }
        // Opening from PLAYER also hides the info card and controls, and fades the draggable view
        // in if the fade-out has left it fully transparent.
        if (oldViewState.equals(PLAYER) && s.equals(SUB_MENU_CAT_CHA)) {
            motionSubMenu.setVisibility(View.VISIBLE);
            motionSubMenu.transitionToState(R.id.submenuCategoriesAndChannels);
            motionSubMenu.setTransitionDuration(animationTime);
            motionChannelInfo.transitionToState(R.id.hiddenInfoAndControls);
            motionChannelInfo.setTransitionDuration(animationTime);
            if (draggableAlphaAnimationStart != null && draggableView.getAlpha() == 0 )
                draggableAlphaAnimationStart.start();
        }
        // Reached through showSubMenu, which Left opens from PLAYER; only the channel column
        // slides in.
        if (oldViewState.equals(PLAYER) && s.equals(SUB_MENU_CHA)) {
            Log.e("onCurrentViewChange", "1");
            motionSubMenu.setVisibility(View.VISIBLE);
            motionSubMenu.transitionToState(R.id.submenuChannels);
            motionSubMenu.setTransitionDuration(animationTime);
            if (draggableAlphaAnimationStart != null && draggableView.getAlpha() == 0 )
                draggableAlphaAnimationStart.start();
        }
        // Any return to PLAYER closes the sub menu and shows the info card again; ShowChannelsInfo
        // passes its PLAYER check because getValue already returns the new value.
        if (s.equals(PLAYER)) {
            Log.e("onCurrentViewChange", "2");
            motionSubMenu.transitionToState(R.id.hiddenSubmenu);
            motionSubMenu.setTransitionDuration(animationTime);
            if (currentChannel != null)
                ShowChannelsInfo(currentChannel);
        }
        // Within the sub menu each Left or Right key moves the layout one column; these pairs
        // match the steps onKeyDown makes between categories, channels and guide listings.
        if (oldViewState.equals(SUB_MENU_CHA) && s.equals(SUB_MENU_CAT)) {
            Log.e("onCurrentViewChange", "3");
            motionSubMenu.transitionToState(R.id.submenuCategories);
            motionSubMenu.setTransitionDuration(animationTime);
        }
        if (oldViewState.equals(SUB_MENU_CAT) && s.equals(SUB_MENU_CHA)) {
            Log.e("onCurrentViewChange", "4");
            motionSubMenu.transitionToState(R.id.submenuChannels);
            motionSubMenu.setTransitionDuration(animationTime);
        }
        if (oldViewState.equals(SUB_MENU_CHA) && s.equals(EPG_LIST)) {
            Log.e("onCurrentViewChange", "5");
            motionSubMenu.transitionToState(R.id.submenuEPG);
            motionSubMenu.setTransitionDuration(animationTime);
        }
        if (oldViewState.equals(EPG_LIST) && s.equals(SUB_MENU_CHA)) {
            Log.e("onCurrentViewChange", "6");
            motionSubMenu.transitionToState(R.id.submenuChannels);
            motionSubMenu.setTransitionDuration(animationTime);
        }
        //new motion
        if (oldViewState.equals(PLAYER) && s.equals(NEW_BAR)) {
            Log.e("onCurrentViewChange", "7");
            controlsLayout.setVisibility(View.VISIBLE);
            motionChannelInfo.transitionToState(R.id.liveControls);
            motionChannelInfo.setTransitionDuration(animationTime);
        }
        // Closing the bar also runs the PLAYER block above, so the sub menu hide and
        // ShowChannelsInfo happen before this moves the card to channelInfo.
        if (oldViewState.equals(NEW_BAR) && s.equals(PLAYER)) {
            Log.e("onCurrentViewChange", "8");
            controlsLayout.setVisibility(View.VISIBLE);
            motionChannelInfo.transitionToState(R.id.channelInfo);
            motionChannelInfo.setTransitionDuration(animationTime);
        }
        oldViewState = s;
    }

    /**
     * setToolTip creates all six tooltips together, so a non-null series tooltip stands for all of
     * them; before setToolTip has run each is null and nothing is dismissed.
     */
    private void dismissToolTip() {
        if (seriesIconTooltip != null) {
            settingIconTooltip.dismiss();
            moviesIconTooltip.dismiss();
            searchIconTooltip.dismiss();
            favoriteIconTooltip.dismiss();
            seriesIconTooltip.dismiss();
            historyIconTooltip.dismiss();
        }
    }

    /**
     * Each top icon gets a tooltip below it and a focus listener: gaining focus shows the tooltip
     * and tints the icon with the accent colour, and losing focus hides the tooltip and tints the
     * icon white.
     */
    private void setToolTip() {
        int tabIconColorPrimary = ContextCompat.getColor(this, R.color.colorAccent);
        int tabIconColor = ContextCompat.getColor(this, R.color.colorWhite);
        settingIconTooltip = new Tooltip.Builder(settingIcon)
                .setText(getResources().getString(R.string.settings))
                .setBackgroundColor(ContextCompat.getColor(this, R.color.colorPrimary))
                .setTextColor(Color.WHITE)
                .setGravity(Gravity.BOTTOM)
                .build();
        settingIcon.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus) {
                settingIconTooltip.show();
                setColorFilter(settingIcon.getDrawable(), tabIconColorPrimary);
            } else {
                settingIconTooltip.dismiss();
                setColorFilter(settingIcon.getDrawable(), tabIconColor);
            }
        });
        moviesIconTooltip = new Tooltip.Builder(moviesIcon)
                .setText("Movies")
                .setBackgroundColor(ContextCompat.getColor(this, R.color.colorPrimary))
                .setTextColor(Color.WHITE)
                .setGravity(Gravity.BOTTOM)
                .build();
        moviesIcon.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    moviesIconTooltip.show();
                    LiveZalPlayer.setColorFilter(moviesIcon.getDrawable(), tabIconColorPrimary);
                } else {
                    moviesIconTooltip.dismiss();
                    LiveZalPlayer.setColorFilter(moviesIcon.getDrawable(), tabIconColor);
                }
            }
        });

        searchIconTooltip = new Tooltip.Builder(searchIcon)
                .setText("Search")
                .setBackgroundColor(ContextCompat.getColor(this, R.color.colorPrimary))
                .setTextColor(Color.WHITE)
                .setGravity(Gravity.BOTTOM)
                .build();
        searchIcon.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus) {
                searchIconTooltip.show();
                setColorFilter(searchIcon.getDrawable(), tabIconColorPrimary);
            } else {
                searchIconTooltip.dismiss();
                setColorFilter(searchIcon.getDrawable(), tabIconColor);
            }
        });

        favoriteIconTooltip = new Tooltip.Builder(favoriteIcon)
                .setText("Favourites")
                .setBackgroundColor(ContextCompat.getColor(this, R.color.colorPrimary))
                .setTextColor(Color.WHITE)
                .setGravity(Gravity.BOTTOM)
                .build();
        favoriteIcon.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    favoriteIconTooltip.show();
                    LiveZalPlayer.setColorFilter(favoriteIcon.getDrawable(), tabIconColorPrimary);
                } else {
                    favoriteIconTooltip.dismiss();
                    LiveZalPlayer.setColorFilter(favoriteIcon.getDrawable(), tabIconColor);
                }
            }
        });
        seriesIconTooltip = new Tooltip.Builder(seriesIcon)
                .setText("Series")
                .setBackgroundColor(ContextCompat.getColor(this, R.color.colorPrimary))
                .setTextColor(Color.WHITE)
                .setGravity(Gravity.BOTTOM)
                .build();
        seriesIcon.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    seriesIconTooltip.show();
                    LiveZalPlayer.setColorFilter(seriesIcon.getDrawable(), tabIconColorPrimary);
                } else {
                    seriesIconTooltip.dismiss();
                    LiveZalPlayer.setColorFilter(seriesIcon.getDrawable(), tabIconColor);
                }
            }
        });
        historyIconTooltip = new Tooltip.Builder(historyIcon)
                .setText("History")
                .setBackgroundColor(ContextCompat.getColor(this, R.color.colorPrimary))
                .setTextColor(Color.WHITE)
                .setGravity(Gravity.BOTTOM)
                .build();
        historyIcon.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    historyIconTooltip.show();
                    LiveZalPlayer.setColorFilter(historyIcon.getDrawable(), tabIconColorPrimary);
                } else {
                    historyIconTooltip.dismiss();
                    LiveZalPlayer.setColorFilter(historyIcon.getDrawable(), tabIconColor);
                }
            }
        });
    }

    /**
     * Forces English resources on the base context and sets English as the default locale.
     * onResume calls it again, so the locale is reapplied after returning from other screens.
     */
    private void changeLocale() {
        Locale myLocale = new Locale("en");
        Locale.setDefault(myLocale);
        Configuration configuration = new Configuration();
        configuration.locale = myLocale;
        getBaseContext().getResources().updateConfiguration(configuration,
                getBaseContext().getResources().getDisplayMetrics());
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The bars are hidden on every start; onWindowFocusChanged repeats this when the window
        // regains focus.
        hideSystemUI();
    }


    /**
     * Undoes onPause and onStop: clears isPause, resumes ExoPlayer, and reattaches and restarts
     * the VLC player whose views onStop detached. Exceptions from VLC are swallowed, so the rest
     * of this method still runs.
     */
    @Override
    protected void onResume() {
        super.onResume();
        isPause = false;
        if (player != null) {
            player.setPlayWhenReady(true);
        }
        if (mMediaPlayer != null) {
            try {
                mMediaPlayer.attachViews(view_vlc_layout, null, ENABLE_SUBTITLES, USE_TEXTURE_VIEW);
                mMediaPlayer.play();
            } catch (Exception e) {
            }
        }
        changeLocale();
        // After a return from search, categories is processed again as if it had just arrived. A
        // clone is passed because onCategorySuccess clears categories before adding the data back,
        // and passing the list itself would leave it empty. isInitialChannelPlayed is reset so the
        // next channel response picks the saved channel again.
        if (categories.size() > 0 && viewModel.isSearchOpened()) {
            viewModel.setSearchOpened(false);
            onCategoryResponse((List<LiveCategoriesModel>) categories.clone());
            isInitialChannelPlayed = false;
            currentView.setValue(PLAYER);
        }

    }

    /**
     * Stops VLC and detaches it from its layout while the activity is not visible; onResume
     * reverses both. Any exception is swallowed so onStop always completes.
     */
    @Override
    protected void onStop() {
        super.onStop();
        try {
            mMediaPlayer.stop();
            mMediaPlayer.getVLCVout().detachViews();
        } catch (Exception e) {
        }
    }

    @Override
    protected void onDestroy() {
        // The VLC MediaPlayer is released before the LibVLC instance it was created from, then
        // ExoPlayer is released and the reconnect countdown cancelled. CustomIntent applies a fade
        // transition for leaving this screen.
        mMediaPlayer.release();
        mLibVLC.release();
        releasePlayer();
        if (toastTimer != null) toastTimer.cancel();
        CustomIntent.customType(LiveZalPlayer.this, "fadein-to-fadeout");
        super.onDestroy();
    }

    /**
     * Immersive sticky mode: the navigation and status bars stay hidden and a swipe shows them
     * only briefly. The layout flags lay content out as if the bars were absent, so nothing shifts
     * when they appear.
     */
    private void hideSystemUI() {
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LOW_PROFILE
                // Hide the nav bar and status bar
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN);
    }


    /**
     * Both lists are vertical. setHasFixedSize tells RecyclerView that content changes do not
     * alter the list's own size.
     */
    private void listMode(){
        layoutManager = new LinearLayoutManager(this);
        rv_channels.setLayoutManager(layoutManager);
        rv_channels.setHasFixedSize(true);
        rv_channels.setAdapter(adapter);

        layoutManagerCat = new LinearLayoutManager(this);
        rv_categoryS.setLayoutManager(layoutManagerCat);
        rv_categoryS.setHasFixedSize(true);
        rv_categoryS.setAdapter(adapterCat);
    }

    /**
     * A null from the LiveData is treated as still loading and shows the loading view; any list,
     * even an empty one, goes to onCategorySuccess.
     */
    @SuppressLint("SetTextI18n")
    private void onCategoryResponse(List<LiveCategoriesModel> data) {
        if (data != null) {
            onCategorySuccess(data);
        } else {
            onCategoryLoading();
        }
    }

    /**
     * Copies the categories in, picks a starting category and requests its channels; that answer
     * comes back through onChannelResponse.
     */
    @SuppressLint("SetTextI18n")
    private void onCategorySuccess(List<LiveCategoriesModel> data) {
        categories.clear();
        categories.addAll(data);
        adapterCat.notifyDataSetChanged();
        if (categories.size() > 0) {
            LiveCategoriesModel currentCategory = null;
            // The saved category is only looked up when there are more than 3 categories, and a
            // saved "-2" selects the fourth entry, index 3. Example: a saved "15" with ten
            // categories, none with that id, leaves currentCategory null, and so does any list of
            // 3 or fewer; both cases end in the "-2" category below.
            if (categories.size() > 3) {
                String categoryId = helper.getCategoryId();
                if (!categoryId.equals("-2")) {
                    for (LiveCategoriesModel categoriesModel : categories) {
                        if (categoriesModel.getCategoryId().equals(categoryId)) {
                            currentCategory = categoriesModel;
                            break;
                        }
                    }
                } else currentCategory = categories.get(3);
            }

            if (currentCategory == null)
                currentCategory = new LiveCategoriesModel("-2", "TODOS", 0, 0);

            viewModel.setCurrentCategory(currentCategory);
            viewModel.getChannelsByCategoryId(currentCategory.getCategoryId());
            catName.setText(currentCategory.getCategoryName());
            zalPlayerLoadingView.setVisibility(View.GONE);
        } else {
            // An empty category list keeps the loading view up.
            onChannelLoading();
        }
    }

    private void onCategoryLoading() {
        zalPlayerLoadingView.setVisibility(View.VISIBLE);
    }

    /**
     * Same convention as onCategoryResponse: null means loading, and any list counts as a result.
     */
    private void onChannelResponse(List<ChannelModel> data) {
        if (data != null) {
            onChannelSuccess(data);
        } else {
            onChannelLoading();
        }
    }

    /**
     * Hides the loading views. While isInitialChannelPlayed is false, it chooses the channel to
     * play from a non-empty list and starts it; otherwise it only refreshes the adapter.
     */
    @SuppressLint("SetTextI18n")
    private void onChannelSuccess(List<ChannelModel> data) {
        zalPlayerLoadingView.setVisibility(View.GONE);
        if (data.size() > 0) {
            loading.setVisibility(View.GONE);
            if (!isInitialChannelPlayed) {
                channels.clear();
                channels.addAll(data);
                // lastPlayedChannel first holds the saved stream id and is replaced by its list
                // index when a channel matches. If nothing matches, it falls back to 0. Only the
                // value -1 sends playback to the first channel.
                lastPlayedChannel = helper.getChannelId();//old channel , replace it with position
                for (int i = 0; i < channels.size(); i++) {

                    if (channels.get(i).getStreamId() == lastPlayedChannel) {
                        lastPlayedChannel = i;
                        break;
                    }
                }
                if (lastPlayedChannel != -1) {
                    // Example: a saved stream id of 555 with 40 channels and no match leaves
                    // lastPlayedChannel at 555, past the end, so it becomes 0. A saved id of 12
                    // with no match leaves 12, a valid index, but that channel's stream id is not
                    // 12, so it also becomes 0.
                    if (lastPlayedChannel >= channels.size() || channels.get(lastPlayedChannel).getStreamId() != helper.getChannelId())
                        lastPlayedChannel = 0;

                    currentChannel = channels.get(lastPlayedChannel);
                    currentChannelIndex = lastPlayedChannel;
                    saveLastChannel(currentChannel);
                    isInitialChannelPlayed = true;
                    // The category is aligned with the restored channel so catName and the saved
                    // category id match what plays.
                    if (categories.size() > 0) {
                        for (LiveCategoriesModel category : categories) {
                            if (category.getCategoryId().equals(currentChannel.getCategoryId())) {
                                viewModel.setCurrentCategory(category);
                                catName.setText(category.getCategoryName());
                                break;
                            }
                        }
                    }
                    // Playback starts before the list for the current category is read in the
                    // background. That list then replaces channels, a new adapter highlights the
                    // playing channel, and currentChannelIndex is recomputed within it so Up and
                    // Down step through that category.
                    setAndPlay(currentChannel.getChannelStreamUrl(url, userName, password));
                    new Thread() {
                        @Override
                        public void run() {
                            List<ChannelModel> channelModels = viewModel.getListChannelsByCategoryId(viewModel.getCurrentCategory().getCategoryId());
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    channels = (ArrayList<ChannelModel>) channelModels;
                                    currentChannelIndex = channels.indexOf(currentChannel);
                                    adapter = new AdapterChannels(LiveZalPlayer.this, (ArrayList<ChannelModel>) channelModels, currentChannel, currentView.getValue(), currentChannelIndex, LiveZalPlayer.this);
                                    rv_channels.setAdapter(adapter);
                                    if (channels.size() > 0) {
                                        channelsNum.setVisibility(View.VISIBLE);
                                        channelsNum.setText(channels.size() + " ");
                                    } else {
                                        channelsNum.setVisibility(View.GONE);
                                    }
                                }
                            });
                        }
                    }.start();
                } else {
                    Log.i("ZalHdApp", "First Channel ");
                    currentChannel = channels.get(0);
                    currentChannelIndex = 0;
                    setAndPlay(currentChannel.getChannelStreamUrl(url, userName, password));
                    saveLastChannel(currentChannel);
                }
            } else if (adapter != null) adapter.notifyDataSetChanged();

        } else {
            // An empty list clears the cached view holders before refreshing, so no recycled rows
            // are reused for it.
            rv_channels.getRecycledViewPool().clear();
            adapter.notifyDataSetChanged();
        }

    }

    /**
     * Persists the stream id and the current category id that onChannelSuccess and
     * onCategorySuccess read back on the next start; callers set the current category before
     * calling this.
     */
    private void saveLastChannel(ChannelModel channel) {
        helper.setChannelId(channel.getStreamId());
        helper.setCategoryId(viewModel.getCurrentCategory().getCategoryId());
    }

    /**
     * Position of the current category in categories; indexOf gives -1 when it is not an element
     * of the list.
     */
    private int getCurrentCategoryPosition() {
        if (viewModel.getCurrentCategory() != null)
            return categories.indexOf(viewModel.getCurrentCategory());
        else return 0;
    }

    /**
     * Opens only the channel column. currentView is set first so the panel animates at once. Then,
     * unless favourites ("-1") is current, the category is aligned with the playing channel and
     * both lists scroll to the current category and channel. Nothing after the first two lines
     * runs while recording or before a channel is chosen.
     */
    private void showSubMenu() {
        rv_channels.setVisibility(View.VISIBLE);
        currentView.setValue(SUB_MENU_CHA);
        if (currentChannel != null && !isRecording) {
            String currentChannelCategoryId = currentChannel.getCategoryId();
            if (!viewModel.getCurrentCategory().getCategoryId().equals("-1"))
                for (LiveCategoriesModel category : categories) {
                    if (category.getCategoryId().equals(currentChannelCategoryId)) {
                        viewModel.setCurrentCategory(category);
                        catName.setText(viewModel.getCurrentCategory().getCategoryName());
                    }
                }

            if (adapter != null) {
                layoutManagerCat.scrollToPosition(getCurrentCategoryPosition());
                adapterCat.setScrollToPosition(getCurrentCategoryPosition());
                adapterCat.notifyDataSetChanged();
                layoutManager.scrollToPosition(currentChannelIndex);
                adapter.setCurrentView(currentView.getValue());
                adapter.setCurrentChannel(currentChannel);
                adapter.setScrollToPosition(currentChannelIndex);
                adapter.notifyDataSetChanged();
                showCategoryChannels(viewModel.getCurrentCategory(), 0, false);
            }
        }
    }

    /**
     * Opened by a tap or OK in PLAYER. It aligns and scrolls like showSubMenu, but marks the
     * channel adapter as SUB_MENU_CHA before the panel opens. With no channel, or while recording,
     * nothing changes and currentView stays as it was.
     */
    private void showSubMenuCategoriesAndChannels() {
        rv_channels.setVisibility(View.VISIBLE);
        if (currentChannel != null && !isRecording) {
            String currentChannelCategoryId = currentChannel.getCategoryId();
            if (!viewModel.getCurrentCategory().getCategoryId().equals("-1"))
                for (LiveCategoriesModel category : categories) {
                    if (category.getCategoryId().equals(currentChannelCategoryId)) {
                        viewModel.setCurrentCategory(category);
                        catName.setText(viewModel.getCurrentCategory().getCategoryName());
                    }
                }

            if (adapter != null) {
                layoutManagerCat.scrollToPosition(getCurrentCategoryPosition());
                adapterCat.setScrollToPosition(getCurrentCategoryPosition());
                adapterCat.notifyDataSetChanged();
                layoutManager.scrollToPosition(currentChannelIndex);
                adapter.setCurrentView(SUB_MENU_CHA);
                adapter.setCurrentChannel(currentChannel);
                adapter.setScrollToPosition(currentChannelIndex);
                adapter.notifyDataSetChanged();
                showCategoryChannels(viewModel.getCurrentCategory(), 0, false);
            }

            // Two values in a row: the first makes onCurrentViewChange open the combined
            // categories-and-channels layout, and the second records the channel column as focused
            // without another transition.
            currentView.setValue(SUB_MENU_CAT_CHA);
            currentView.setValue(SUB_MENU_CHA);
        }
    }

    private void hideSubMenu() {
        // Open tooltips are closed before the overlay goes away.
        dismissToolTip();
        currentView.setValue(PLAYER);
        // Reads the playing channel's category in the background and refills channels with it on
        // the UI thread, so Up/Down in PLAYER steps through that category. This is skipped while
        // favourites ("-1") is current, and an empty result leaves the list unchanged.
        if (!viewModel.getCurrentCategory().getCategoryId().equals("-1")) {
            if (currentChannel != null) {
                new Thread() {
                    @Override
                    public void run() {
                        List<ChannelModel> channelModels = viewModel.getListChannelsByCategoryId(currentChannel.getCategoryId());
                        runOnUiThread(() -> {
                            if (channelModels.size() > 0) {
                                channels.clear();
                                channels.addAll(channelModels);
                                adapter.notifyDataSetChanged();
                            }
                        });
                    }
                }.start();
            }
        }

    }

    private void onChannelLoading() {
        zalPlayerLoadingView.setVisibility(View.VISIBLE);
    }

    /**
     * Fills the guide panel header with the playing channel's logo, name and current category;
     * thumbnail(0.1f) first shows a copy at a tenth of the size while the full image loads.
     */
    private void setCurrentChannelData(ChannelModel currentChannel) {
        Glide.with(this)
                .load(currentChannel.getStreamIcon())
                .thumbnail(0.1f)
                .into(currentChannelIcon);
        currentChannelName.setText(currentChannel.getName());
        currentChannelCat.setText(viewModel.getCurrentCategory().getCategoryName());
    }

    @Override
    public void playChannel(ChannelModel channel, int position) {
        // Restarts an 8-second countdown that closes the sub menu. It only closes if no key is
        // pressed in the meantime, because onKeyDown clears autoHideSubmenu.
        autoHideSubmenu = true;
        if (hideSubMenuTimer != null)
            hideSubMenuTimer.cancel();
        hideSubMenuTimer = new CountDownTimer(8000, 100) {
            public void onTick(long millisUntilFinished) {
            }

            public void onFinish() {
                if (autoHideSubmenu)
                    hideSubMenu();
            }
        };

        hideSubMenuTimer.start();

        // Choosing another channel aligns the category (except in favourites, "-1"), updates the
        // index within channels, starts playback and saves it; choosing the channel already
        // playing closes the menu instead.
        if (!currentChannel.equals(channel)) {
            if (!viewModel.getCurrentCategory().getCategoryId().equals("-1"))
                for (LiveCategoriesModel category : categories) {
                    if (category.getCategoryId().equals(channel.getCategoryId())) {
                        viewModel.setCurrentCategory(category);
                        catName.setText(viewModel.getCurrentCategory().getCategoryName());
                    }

                }
            currentChannel = channel;
            currentChannelIndex = channels.indexOf(channel);
            setAndPlay(currentChannel.getChannelStreamUrl(url, userName, password));
            saveLastChannel(currentChannel);
        } else {
            hideSubMenu();
        }
    }

    @Override
    public void channelFavorite(ChannelModel channel, int position) {

        // getFavorite() == 1 marks a favourite, so this branch removes the channel from both view
        // models. When the favourites list ("-1") is shown, the row at position is removed as well
        // so the list matches.
        if (channel.getFavorite() == 1) {
            MDToast.makeText(LiveZalPlayer.this, "Channel remove from favorite", MDToast.LENGTH_LONG, MDToast.TYPE_ERROR).show();
            viewModel.RemoveChannelFromFavorites(channel);
            searchViewModel.removeChannelFromFavorites(channel);
            if (viewModel.getCurrentCategory().getCategoryId().equals("-1")) {
                channels.remove(position);
            }
            adapter.notifyDataSetChanged();
        } else {
            MDToast.makeText(LiveZalPlayer.this, "Channel added to favorite", MDToast.LENGTH_LONG, MDToast.TYPE_ERROR).show();
            viewModel.AddChannelToFavorites(channel);
            searchViewModel.addChannelToFavorites(channel);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Handles remote keys for every panel. A branch that returns super.onKeyDown leaves the key to
     * default handling, such as moving focus in a list; branches that fall through to the end
     * consume the key.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Any key clears the flag read by the auto-hide timer from playChannel, so the menu stays
        // open once a key has been pressed.
        autoHideSubmenu = false;
        // In the control bar, Back closes it, and so does Left while audioBtn has focus. Other
        // Left presses and all other keys go to default handling, and keys other than Left also
        // restart the info timer.
        if (currentView.getValue().equals(NEW_BAR)) {
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                currentView.setValue(PLAYER);
                return true;
            } else if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
                if (audioBtn.isFocused()) {
                    currentView.setValue(PLAYER);
                    return true;
                }
            } else {
                if (channelInfoTimer != null) {
                    channelInfoTimer.start();
                }
            }
            return super.onKeyDown(keyCode, event);
        } else if (keyCode == KeyEvent.KEYCODE_BACK) {
            switch (currentView.getValue()) {
                case OPTIONS_MENU:
                case EPG_DAYS:
                case EPG_LIST:
                case SUB_MENU_CAT:
                case SUB_MENU_CHA:
                    hideSubMenu();
                    break;
                case PLAYER:
                default:
                    onBackPressed();
                    break;
            }
        } else if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER) {
            if (currentView.getValue().equals(PLAYER) && !isRecording) {
                showSubMenuCategoriesAndChannels();
                return true;
            }
            return super.onKeyDown(keyCode, event);
        } else if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT || keyCode == KeyEvent.KEYCODE_ALT_LEFT) {
            switch (currentView.getValue()) {
                case PLAYER:
                    // In PLAYER the first Left shows the info card, and the second, with the card
                    // now at channelInfo, opens the channel column.
                    if (motionChannelInfo.getCurrentState() == R.id.channelInfo) {
                        showSubMenu();
                    } else {
                        if (currentChannel != null) {
                            ShowChannelsInfo(currentChannel);
                        }
                    }
                    break;
                case EPG_DAYS:
                    currentView.setValue(EPG_LIST);
                    if (adapterEpg != null) {
                        adapterEpg.setCurrentView(currentView.getValue());
                        adapterEpg.notifyDataSetChanged();
                    }
                    if (adapterDays != null) {
                        adapterDays.setCurrentView(currentView.getValue());
                        adapterDays.notifyDataSetChanged();
                    }
                    break;
                // From categories, Left moves to the option icons: OpenOptions makes them
                // focusable and default handling then moves focus onto them.
                case SUB_MENU_CAT:
                    currentView.setValue(OPTIONS_MENU);
                    OpenOptions();
                    return super.onKeyDown(keyCode, event);
                // From channels back to categories: both adapters receive the new panel and the
                // category list scrolls to the current category.
                case SUB_MENU_CHA:
                    currentView.setValue(SUB_MENU_CAT);
                    adapterCat.setCurrentView(currentView.getValue());
                    adapterCat.setScrollToPosition(getCurrentCategoryPosition());
                    layoutManagerCat.scrollToPosition(getCurrentCategoryPosition());
                    adapterCat.notifyDataSetChanged();
                    adapter.setCurrentView(currentView.getValue());
                    adapter.notifyDataSetChanged();
                    break;
                // From guide listings back to channels; all four adapters receive the new panel
                // and redraw.
                case EPG_LIST:
                    currentView.setValue(SUB_MENU_CHA);
                    adapterCat.setCurrentView(currentView.getValue());
                    adapterCat.setScrollToPosition(getCurrentCategoryPosition());
                    layoutManagerCat.scrollToPosition(getCurrentCategoryPosition());
                    adapterCat.notifyDataSetChanged();
                    adapter.setCurrentView(currentView.getValue());
                    adapter.notifyDataSetChanged();
                    if (adapterEpg != null) {
                        adapterEpg.setCurrentView(currentView.getValue());
                        adapterEpg.notifyDataSetChanged();
                    }
                    if (adapterDays != null) {
                        adapterDays.setCurrentView(currentView.getValue());
                        adapterDays.notifyDataSetChanged();
                    }
                    break;
                default:
                    break;
            }
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT || keyCode == KeyEvent.KEYCODE_ALT_RIGHT) {

            // Right moves one column towards the guide. From channels it proceeds only when guide
            // days exist, and it also fills the guide header for the playing channel.
            switch (currentView.getValue()) {
                case SUB_MENU_CHA:
                    if (adapterDays == null)
                        return true;
                    if (adapterDays.getItemCount() == 0)
                        return true;

                    currentView.setValue(EPG_LIST);
                    setCurrentChannelData(currentChannel);
                    adapterCat.setCurrentView(currentView.getValue());
                    adapterCat.setScrollToPosition(getCurrentCategoryPosition());
                    layoutManagerCat.scrollToPosition(getCurrentCategoryPosition());
                    adapterCat.notifyDataSetChanged();
                    adapter.setCurrentView(currentView.getValue());
                    adapter.notifyDataSetChanged();
                    if (adapterEpg != null) {
                        adapterEpg.setCurrentView(currentView.getValue());
                        adapterEpg.notifyDataSetChanged();
                    }
                    if (adapterDays != null) {
                        adapterDays.setCurrentView(currentView.getValue());
                        adapterDays.notifyDataSetChanged();
                    }
                    return super.onKeyDown(keyCode, event);
                case SUB_MENU_CAT:
                    currentView.setValue(SUB_MENU_CHA);
                    adapterCat.setCurrentView(currentView.getValue());
                    adapterCat.setScrollToPosition(getCurrentCategoryPosition());
                    layoutManagerCat.scrollToPosition(getCurrentCategoryPosition());
                    adapterCat.notifyDataSetChanged();
                    adapter.setCurrentView(currentView.getValue());
                    adapter.notifyDataSetChanged();
                    // closeOptions makes the option icons unfocusable again, so focus moving from
                    // the channel list cannot land on them.
                    closeOptions();
                    break;
                case OPTIONS_MENU:
                    currentView.setValue(SUB_MENU_CAT);
                    adapterCat.setCurrentView(currentView.getValue());
                    adapterCat.setScrollToPosition(getCurrentCategoryPosition());
                    layoutManagerCat.scrollToPosition(getCurrentCategoryPosition());
                    adapterCat.notifyDataSetChanged();
                    adapter.setCurrentView(currentView.getValue());
                    adapter.notifyDataSetChanged();
                    break;
                case EPG_LIST:
                    currentView.setValue(EPG_DAYS);
                    adapterCat.setCurrentView(currentView.getValue());
                    adapterCat.setScrollToPosition(getCurrentCategoryPosition());
                    layoutManagerCat.scrollToPosition(getCurrentCategoryPosition());
                    adapterCat.notifyDataSetChanged();
                    adapter.setCurrentView(currentView.getValue());
                    adapter.notifyDataSetChanged();
                    if (adapterEpg != null) {
                        adapterEpg.setCurrentView(currentView.getValue());
                        adapterEpg.notifyDataSetChanged();
                    }
                    if (adapterDays != null) {
                        adapterDays.setCurrentView(currentView.getValue());
                        adapterDays.notifyDataSetChanged();
                    }
                    break;
                default:
                    break;
            }
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {

            // Up in PLAYER plays the next entry in channels and stops at the last one with a
            // toast. Example: index 5 of 20 moves to 6, and index 19 stays.
            switch (currentView.getValue()) {
                case PLAYER:
                    if (currentChannelIndex < channels.size() - 1) {
                        currentChannel = channels.get(++currentChannelIndex);
                        setAndPlay(currentChannel.getChannelStreamUrl(url, userName, password));
                        saveLastChannel(currentChannel);
                    } else {
                        MDToast.makeText(LiveZalPlayer.this, "Last Channels in Category", MDToast.LENGTH_LONG, MDToast.TYPE_INFO).show();
                    }
                    break;
                // In the category and channel lists, Up on the first row wraps to the last; on
                // other rows default handling moves focus. Example: with 20 channels, Up at
                // position 0 jumps to 19.
                case SUB_MENU_CAT:
                    if (adapterCat.getCurrentIndex() == 0) {
                        adapterCat.setScrollToPosition(categories.size() - 1);
                        layoutManagerCat.scrollToPosition(categories.size() - 1);
                        adapterCat.notifyDataSetChanged();
                    } else {
                        return super.onKeyDown(keyCode, event);
                    }
                    break;
                case SUB_MENU_CHA:
                    if (adapter.getScrollToPosition() == 0) {
                        adapter.setScrollToPosition(channels.size() - 1);
                        layoutManager.scrollToPosition(channels.size() - 1);
                        adapter.notifyDataSetChanged();
                    } else {
                        return super.onKeyDown(keyCode, event);
                    }
                    break;
                default:
                    return super.onKeyDown(keyCode, event);
            }
        } else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
            // Down mirrors Up: the previous channel in PLAYER, stopping at index 0, and a wrap
            // from the last row to the first in the lists.
            switch (currentView.getValue()) {
                case PLAYER:
                    if (currentChannelIndex > 0) {
                        currentChannel = channels.get(--currentChannelIndex);
                        setAndPlay(currentChannel.getChannelStreamUrl(url, userName, password));
                        saveLastChannel(currentChannel);
                    } else {
                        MDToast.makeText(LiveZalPlayer.this, "First Channels in Category", MDToast.LENGTH_LONG, MDToast.TYPE_INFO).show();
                    }
                    break;
                case SUB_MENU_CAT:
                    if (adapterCat.getCurrentIndex() == categories.size() - 1) {
                        adapterCat.setScrollToPosition(0);
                        layoutManagerCat.scrollToPosition(0);
                        adapterCat.notifyDataSetChanged();
                    } else {
                        return super.onKeyDown(keyCode, event);
                    }
                    break;
                case SUB_MENU_CHA:
                    if (adapter.getScrollToPosition() == channels.size() - 1) {
                        adapter.setScrollToPosition(0);
                        layoutManager.scrollToPosition(0);
                        adapter.notifyDataSetChanged();
                    } else {
                        return super.onKeyDown(keyCode, event);
                    }
                    break;
                default:
                    return super.onKeyDown(keyCode, event);
            }
        } else if (keyCode == KeyEvent.KEYCODE_0) {
            // A 0 with no digits typed is not added, so a number never starts with 0.
            // startTracking lets a held 0 reach onKeyLongPress, which toggles recording.
            if (channelNumber.equals("")) {
                event.startTracking();
                if (!isRecording)
                    Toast.makeText(this, "long press to record", Toast.LENGTH_SHORT).show();
            } else {
                // Appending an int to a String concatenates its digit, so "1" becomes "10".
                channelNumber += 0;
                writeChannelNumber(channelNumber);
            }
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_1) {
            // Each digit key appends itself and refreshes the on-screen number and the search
            // timer.
            channelNumber += 1;
            writeChannelNumber(channelNumber);
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_2) {
            channelNumber += 2;
            writeChannelNumber(channelNumber);
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_3) {
            channelNumber += 3;
            writeChannelNumber(channelNumber);
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_4) {
            channelNumber += 4;
            writeChannelNumber(channelNumber);
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_5) {
            channelNumber += 5;
            writeChannelNumber(channelNumber);
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_6) {
            channelNumber += 6;
            writeChannelNumber(channelNumber);
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_7) {
            channelNumber += 7;
            writeChannelNumber(channelNumber);
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_8) {
            channelNumber += 8;
            writeChannelNumber(channelNumber);
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_9) {
            channelNumber += 9;
            writeChannelNumber(channelNumber);
            return true;
        } else {
            // Unhandled keys are logged with their code and passed on.
            Log.d("OnKey", String.valueOf(keyCode));
            return super.onKeyDown(keyCode, event);
        }
        // Branches that do not return on their own end here and consume the key.
        return true;
    }

    @Inject
    RetrofitApiService apiService;
    /**
     * Call for the recording in progress; a second long press cancels it, and the copy loop checks
     * for that before each read.
     */
    private Call<ResponseBody> recordCall;

    @Override
    public boolean onKeyLongPress(int keyCode, KeyEvent event) {
        // A long press of 0 starts recording the playing channel; the next one stops it.
        if (keyCode == KeyEvent.KEYCODE_0 && currentChannel != null) {
            // Cancelling the call ends the transfer; the copy thread then finishes and removes the
            // file if it is empty.
            if (isRecording) {
                isRecording = false;
                recordCall.cancel();
                MDToast.makeText(this, "Recording stopped", MDToast.LENGTH_SHORT, MDToast.TYPE_INFO).show();
            } else startRecording();
            return true;
        }
        return super.onKeyLongPress(keyCode, event);
    }

    /**
     * Copies the playing channel's stream into Movies/Spider Tv on external storage on a
     * background thread, until the stream ends or the call is cancelled. The file is kept.
     */
    private void startRecording() {
        File dir = new File(Environment.getExternalStorageDirectory(), "Movies/Spider Tv");
        dir.mkdirs();
        // The file name is the channel name, with slashes replaced so a name like News/HD becomes
        // News_HD and cannot create a sub folder, then the start time and a .ts extension.
        String time = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss", new Locale("en")).format(new Date());
        File file = new File(dir, String.valueOf(currentChannel.getName()).replace('/', '_') + "_" + time + ".ts");
        Call<ResponseBody> call = apiService.downloadRecord(currentChannel.getChannelStreamUrl(url, userName, password));
        // recordCall is set before the thread starts so a long press during the download can
        // cancel it.
        recordCall = call;
        isRecording = true;
        MDToast.makeText(this, "Recording started", MDToast.LENGTH_SHORT, MDToast.TYPE_INFO).show();
        new Thread() {
            @Override
            public void run() {
                // execute runs the request on this background thread; try-with-resources closes
                // the response body and the file when copying stops, whether normally or by an
                // exception, which is only logged.
                try (ResponseBody body = call.execute().body(); OutputStream out = new FileOutputStream(file)) {
                    InputStream in = body.byteStream();
                    byte[] buffer = new byte[8192];
                    int read;
                    // Copies 8 KB at a time until the stream ends or the call is cancelled.
                    while (!call.isCanceled() && (read = in.read(buffer)) != -1)
                        out.write(buffer, 0, read);
                } catch (Exception e) {
                    Log.e(TAG, "record", e);
                }
                // A file that received no bytes, for example after a failed request, is deleted.
                if (file.length() == 0) file.delete();
                runOnUiThread(() -> {
                    // isRecording is cleared only if no newer recording has replaced recordCall in
                    // the meantime.
                    if (recordCall == call) isRecording = false;
                });
            }
        }.start();
    }

    /**
     * Makes the seven top icons unfocusable, in touch mode too, so D-pad focus cannot reach them;
     * OpenOptions undoes this when Left is pressed in the category column.
     */
    private void closeOptions() {
        searchIcon.setFocusable(false);
        searchIcon.setFocusableInTouchMode(false);

        favoriteIcon.setFocusable(false);
        favoriteIcon.setFocusableInTouchMode(false);

        lockIcon.setFocusable(false);
        lockIcon.setFocusableInTouchMode(false);

        settingIcon.setFocusable(false);
        settingIcon.setFocusableInTouchMode(false);

        moviesIcon.setFocusable(false);
        moviesIcon.setFocusableInTouchMode(false);

        seriesIcon.setFocusable(false);
        seriesIcon.setFocusableInTouchMode(false);

        historyIcon.setFocusable(false);
        historyIcon.setFocusableInTouchMode(false);
    }

    /**
     * Makes the seven top icons focusable while the options panel is open.
     */
    private void OpenOptions() {
        searchIcon.setFocusable(true);
        searchIcon.setFocusableInTouchMode(true);

        favoriteIcon.setFocusable(true);
        favoriteIcon.setFocusableInTouchMode(true);

        lockIcon.setFocusable(true);
        lockIcon.setFocusableInTouchMode(true);

        settingIcon.setFocusable(true);
        settingIcon.setFocusableInTouchMode(true);

        moviesIcon.setFocusable(true);
        moviesIcon.setFocusableInTouchMode(true);

        seriesIcon.setFocusable(true);
        seriesIcon.setFocusableInTouchMode(true);

        historyIcon.setFocusable(true);
        historyIcon.setFocusableInTouchMode(true);
    }

    @SuppressLint("UseCompatLoadingForColorStateLists")
    @OnClick({R.id.moviesIcon})
    void openMoviesActivity() {
        startActivity(new Intent(this, MoviesActivity.class));
    }

    @SuppressLint("UseCompatLoadingForColorStateLists")
    @OnClick({R.id.searchIcon})
    void openSearch() {
        // The flag tells onResume to reload categories and pick the saved channel again when the
        // search screen closes.
        viewModel.setSearchOpened(true);
        SearchActivity.start(this,"live");
    }

    @OnClick({R.id.favoriteIcon})
    void openFavoriteCategory() {
        // Favourites is shown as a category with id "-1", highlighted at row 1; other methods
        // check this id to keep the favourites list as it is. Passing true marks the call as a
        // click.
        adapterCat.setScrollToPosition(1);
        showCategoryChannels(new LiveCategoriesModel("-1", getResources().getString(R.string.favourites), 0, 0), 1, true);
    }

    @OnClick({R.id.seriesIcon})
    void openSeriesActivity() {
        startActivity(new Intent(this, SeriesActivity.class));
    }

    @OnClick({R.id.historyIcon})
    void openHistoryCategory() {
        // History is shown as a category with id "-7", highlighted at row 2.
        adapterCat.setScrollToPosition(2);
        showCategoryChannels(new LiveCategoriesModel("-7", getResources().getString(R.string.history), 0, 0), 2, true);
    }

    /**
     * Fills and shows the info card for a channel, only in PLAYER, and schedules its hiding.
     */
    private void ShowChannelsInfo(ChannelModel channel) {
        if (!currentView.getValue().equals(PLAYER))
            return;
        // getTvArchive() == 1 shows the guide icon and enables replay; any other value hides and
        // disables them.
        if (channel.getTvArchive() == 1) {
            guideIcon.setVisibility(View.VISIBLE);
            enableBtn(tvReplayBtn);
        } else {
            guideIcon.setVisibility(View.GONE);
            disableBtn(tvReplayBtn);
        }
        // The channel number is padded to at least three digits: 7 shows as 007, and 1234 stays
        // 1234.
        tv_channel_num.setText(new DecimalFormat("000").format(channel.getNum()));
        tv_channel_name.setText(channel.getName());

        Glide.with(this)
                .load(channel.getStreamIcon())
                .thumbnail(0.1f)

                .into(channel_info_logo);
        tv_group_name.setText(viewModel.getCurrentCategory().getCategoryName());
        motionChannelInfo.transitionToState(R.id.channelInfo);
        if (channelInfoTimer != null)
            channelInfoTimer.cancel();
        // After 8 seconds the card hides and the draggable view fades out, but only if no panel
        // was opened in the meantime.
        channelInfoTimer = new CountDownTimer(8000, 1000) {
            public void onTick(long millisUntilFinished) {

            }

            public void onFinish() {
                if (currentView.getValue().equals(PLAYER)) {
                    motionChannelInfo.transitionToState(R.id.hiddenInfoAndControls);
                    if (draggableAlphaAnimationEnd != null)
                        draggableAlphaAnimationEnd.start();
                }

            }
        };
        channelInfoTimer.start();
    }

    /**
     * Shows the typed digits and, 3 seconds after the last one, looks the number up and tunes to
     * it.
     */
    @SuppressLint("SetTextI18n")
    private void writeChannelNumber(final String number) {
        // Up to four digits stay on screen. The fifth hides the overlay and resets the buffer, but
        // the label keeps all five, so the search still uses them. Example: typing 1, 2, 3, 4, 5
        // searches 12345 after 3 seconds, unless a sixth digit starts a new number first.
        if (number.length() < 5) {
            channelNumView.setVisibility(View.VISIBLE);
            tv_channel_number.setText(number);
        } else {
            channelNumView.setVisibility(View.GONE);
            tv_channel_number.setText(number);
            channelNumber = "";
        }
        if (searchNumInfoTimer != null)
            searchNumInfoTimer.cancel();
        searchNumInfoTimer = new CountDownTimer(3000, 1000) {
            public void onTick(long millisUntilFinished) {

            }

            public void onFinish() {
                // The lookup runs off the main thread; the overlay and buffer are reset afterwards
                // on the UI thread, and a number of 0 or less does nothing more.
                new Thread() {
                    @Override
                    public void run() {
                        int searchNumber = Integer.parseInt(tv_channel_number.getText().toString());
                        ChannelModel channel = viewModel.getChannelsForChannelNumberSearch(searchNumber);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                channelNumView.setVisibility(View.GONE);
                                channelNumber = "";
                                if (searchNumber > 0) {
                                    if (channel != null) {
                                        new Thread() {
                                            @Override
                                            public void run() {
                                                // Reads the found channel's category in the
                                                // background. On the UI thread, channels is replaced
                                                // with it, the selection moves to the entry with the
                                                // same number, and playback starts.
                                                List<ChannelModel> channelModels = viewModel.getListChannelsByCategoryId(channel.getCategoryId());
                                                runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        if (channelModels.size() > 0) {
                                                            channels.clear();
                                                            channels.addAll(channelModels);
                                                            for (ChannelModel _channel : channels) {
                                                                if (_channel.getNum() != null && _channel.getNum().equals(channel.getNum())) {
                                                                    currentChannel = _channel;
                                                                    currentChannelIndex = channels.indexOf(currentChannel);
                                                                }
                                                            }
                                                            for (LiveCategoriesModel category : categories) {
                                                                if (category.getCategoryId().equals(channel.getCategoryId())) {
                                                                    viewModel.setCurrentCategory(category);
                                                                }
                                                            }
                                                        }
                                                        if (adapter != null) {
                                                            layoutManager.scrollToPosition(currentChannelIndex);
                                                            adapter.setScrollToPosition(currentChannelIndex);
                                                            adapter.notifyDataSetChanged();
                                                            setAndPlay(currentChannel.getChannelStreamUrl(url, userName, password));
                                                            saveLastChannel(currentChannel);
                                                        }
                                                    }
                                                });

                                            }
                                        }.start();
                                    } else MDToast.makeText(LiveZalPlayer.this, "Channel Not Found", MDToast.LENGTH_SHORT).show();
                                }
                            }
                        });
                    }
                }.start();
            }
        };
        searchNumInfoTimer.start();
    }

    /**
     * Reapplies immersive mode whenever the window regains focus, for example after a dialog
     * closes.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            hideSystemUI();
        }
    }

    /**
     * Starts whatever currentChannel holds, so callers set it first; the argument is only the
     * stream address. It shows the info card, requests the EPG, logs history and hands the URL to
     * the chosen player.
     */
    public void setAndPlay(String url) {

        if (currentChannel != null && viewModel.getCurrentCategory() != null) {
            ShowChannelsInfo(currentChannel);
        }
        // With no earlier request the EPG is always fetched; after that, only when the EPG setting
        // is on and the stream id differs from the last one requested.
        if (viewModel.getInfoTrigger().getValue() != null) {
            if (helper.getEPG() && !viewModel.getInfoTrigger().getValue().equals(String.valueOf(currentChannel.getStreamId())))
                viewModel.getChannelInfo(String.valueOf(currentChannel.getStreamId()));
        } else {
            viewModel.getChannelInfo(String.valueOf(currentChannel.getStreamId()));
        }
        viewModel.updateLiveWatchHistoryList(currentChannel.getStreamId());
        // Player type 1 selects ExoPlayer; any other value selects VLC.
        if (helper.getPlayerType() == 1)
            playExo(url);
        else
            playVLC(url);
    }

    /**
     * Plays a URL on the shared VLC player.
     */
    public void playVLC(String url){
        Media media = new Media(mLibVLC,Uri.parse(url));
        mMediaPlayer.setMedia(media);
        // setMedia keeps its own reference to the Media, so the local one is released right away.
        media.release();
        mMediaPlayer.play();
        // Each new stream starts at a 3:2 aspect ratio with scale 0, which lets VLC fit the video
        // to the view.
        mMediaPlayer.setAspectRatio("3:2");
        mMediaPlayer.setScale(0);
    }

    /**
     * Builds a new ExoPlayer for each stream after releasing the previous one, so the listeners
     * and the track selector always belong to the current stream.
     */
    private void playExo(String mUrl) {
        releasePlayer();
        playerView.setVisibility(View.VISIBLE);
        // The user agent combines the Android ID with a fixed suffix.
        String userAgent = DeviceUtils.getAndroidID()+ " - " + 3 ;
        DefaultDataSourceFactory dataSourceFactory = new DefaultDataSourceFactory(this, Util.getUserAgent(this, userAgent ));

        // A progressive source reads the URL as one continuous media file rather than as an
        // adaptive playlist.
        ProgressiveMediaSource mediaSource = new ProgressiveMediaSource.Factory(dataSourceFactory)
                .createMediaSource(Uri.parse(mUrl));

        AdaptiveTrackSelection.Factory trackSelectionFactory = new AdaptiveTrackSelection.Factory();
        DefaultTrackSelector.Parameters parameters = new DefaultTrackSelector.ParametersBuilder(this).build();
        trackSelector = new DefaultTrackSelector(this, trackSelectionFactory);
        trackSelector.setParameters(parameters);
        // EXTENSION_RENDERER_MODE_PREFER tries extension decoders before the platform ones.
        DefaultRenderersFactory renderersFactory = new DefaultRenderersFactory(this).setExtensionRendererMode(DefaultRenderersFactory.EXTENSION_RENDERER_MODE_PREFER);
        player = new SimpleExoPlayer.Builder(this, renderersFactory).setTrackSelector(trackSelector).build();
        playerView.setPlayer(player);

        player.prepare(mediaSource);
        screenFitTV.setText("Zoom");

        player.setPlayWhenReady(true);

        player.addAnalyticsListener(new EventLogger(trackSelector));
        // The built-in controller is off; the activity's own controls and keys handle playback.
        playerView.setUseController(false);

        player.addListener(this);
        player.addVideoListener(this);
        // Starts in zoom mode with cropping, matching the Zoom label set above; changeAspectRation
        // cycles on from here.
        playerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_ZOOM);
        player.setVideoScalingMode(C.VIDEO_SCALING_MODE_SCALE_TO_FIT_WITH_CROPPING);

    }

    /**
     * Pauses ExoPlayer; VLC keeps playing until onStop stops it.
     */
    @Override
    protected void onPause() {

        super.onPause();
        if (player != null) {
            player.setPlayWhenReady(false);
        }
        isPause = true;

    }

    /**
     * Releases ExoPlayer and clears the field, so later null checks see no player; with no player
     * it does nothing.
     */
    public void releasePlayer() {
        if (player != null) {
            player.release();
            player.removeListener(this);
            player.removeVideoListener(this);
            player = null;
        }

    }

    /**
     * Reacts to ExoPlayer states; ENDED is not handled.
     */
    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        switch (playbackState) {
            case Player.STATE_READY:
                enableBtn(audioBtn);
                enableBtn(subtitleBtn);
                // Subtitles use the font size from settings in dp, white bold text with a black
                // outline and no background; embedded styles are turned off so this style always
                // applies.
                SubtitleView subtitleView = playerView.getSubtitleView();
                if (subtitleView != null) {
                    subtitleView.setFixedTextSize(TypedValue.COMPLEX_UNIT_DIP, helper.getSubtitleFontSize());
                    CaptionStyleCompat style = new CaptionStyleCompat(Color.WHITE, Color.TRANSPARENT, Color.TRANSPARENT, CaptionStyleCompat.EDGE_TYPE_OUTLINE, Color.BLACK, Typeface.defaultFromStyle(Typeface.BOLD));
                    subtitleView.setApplyEmbeddedStyles(false);
                    subtitleView.setStyle(style);
                }
                Log.i(TAG, "playbackState:STATE_READY");
                break;
            case Player.STATE_BUFFERING:
                Log.i(TAG, "playbackState:STATE_BUFFERING");
                break;
            // IDLE disables the audio and subtitle buttons again until the next READY.
            case Player.STATE_IDLE:
                Log.i(TAG, "playbackState:STATE_IDLE");
                disableBtn(audioBtn);
                disableBtn(subtitleBtn);
                break;
        }

    }

    @Override
    public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {
    }


    @Override
    public void onRepeatModeChanged(int repeatMode) {
    }

    @Override
    public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {
    }

    /**
     * Any ExoPlayer error starts the reconnect countdown.
     */
    @Override
    public void onPlayerError(ExoPlaybackException error) {
        showErrorToast();
    }

    @Override
    public void onPositionDiscontinuity(int reason) {
    }


    @Override
    public void onSeekProcessed() {
    }

    /**
     * Builds a size label such as 1920 x 1080 HD; heights of 720 or more count as HD, so 720 x 576
     * gives SD. Each size change also shows the info card again.
     */
    @Override
    public void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {
        mVideoSize = "";
        mVideoSize += width + " x " + height;
        if (height >= 720)
            mVideoSize += " HD";
        else
            mVideoSize += " SD";

        ShowChannelsInfo(currentChannel);
        mVideoSize = "";

    }

    @Override
    public void onRenderedFirstFrame() {
    }


    @Override
    public void showCategoryChannels(LiveCategoriesModel category, int p, boolean click) {

        // A category reached from the option icons returns the panel to the category column.
        if (currentView.getValue().equals(OPTIONS_MENU))
            currentView.setValue(SUB_MENU_CAT);

        // Id "-4" opens search when click is true and never loads channels.
        if (category.getCategoryId().equals("-4")) {
            if (click) {
                viewModel.setSearchOpened(true);
                SearchActivity.start(this,"live");
            }
            return;
        }

        // Selecting the current category again does nothing.
        if (category.equals(viewModel.getCurrentCategory())) return;

        viewModel.setCurrentCategory(category);
        catName.setText(viewModel.getCurrentCategory().getCategoryName());


        // channels is replaced by the loaded list on the background thread, and the adapter is
        // rebuilt on the UI thread with the playing channel highlighted, or row 0 when that
        // channel is not in this category.
        new Thread() {
            @Override
            public void run() {
                channels = (ArrayList<ChannelModel>) viewModel.getListChannelsByCategoryId(category.getCategoryId());

                runOnUiThread(() -> {
                    int position = Math.max(channels.indexOf(currentChannel), 0);
                    adapter = new AdapterChannels(LiveZalPlayer.this, channels, currentChannel, currentView.getValue(), position, LiveZalPlayer.this);
                    rv_channels.setAdapter(adapter);
                    rv_channels.setVisibility(channels.size() > 0 ? View.VISIBLE : View.GONE);
                    if (channels.size() > 0) {
                        channelsNum.setVisibility(View.VISIBLE);
                        channelsNum.setText(channels.size() + " ");
                    } else {
                        channelsNum.setVisibility(View.GONE);
                    }
                });
            }
        }.start();
        // The category adapter switches to SUB_MENU_CAT now, before the background load has
        // finished.
        adapterCat.setCurrentView(SUB_MENU_CAT);
    }

    /**
     * Toggles a category's locked state, where isLocked() == 1 means locked; the row at p stays
     * highlighted after the refresh.
     */
    @Override
    public void LockCategory(LiveCategoriesModel categoriesModel, int p) {
        if (categoriesModel.isLocked() == 1) {
            viewModel.RemoveCategoryFromLocked(categoriesModel);
            adapterCat.setScrollToPosition(p);
            adapterCat.notifyDataSetChanged();
        } else {
            viewModel.AddCategoryToLocked(categoriesModel);
            adapterCat.setScrollToPosition(p);
            adapterCat.notifyDataSetChanged();
        }
    }

    /**
     * One LiveData feeds both the full guide, through onLongEpgResponse, and the now-and-next card
     * handled here.
     */
    public void onChannelInfoResponse(Resource<Epg> data) {
        onLongEpgResponse(data);

        if (data == null) return;

        switch (data.status) {
            case SUCCESS:
                if (data.data != null) {
                    onChannelInfoSuccess(data.data);
                }
                break;
            // While loading, the days and listings adapters are emptied so the previous channel's
            // guide is not shown.
            case LOADING:
                epgLoading.setVisibility(View.VISIBLE);
                epglayout.setVisibility(View.INVISIBLE);
                if (adapterDays != null)
                    adapterDays.setData(new ArrayList<>());
                if (adapterEpg != null)
                    adapterEpg.setData(new ArrayList<>());
                break;
            case ERROR:
                epgLoading.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * Stores the listings and fills the now-and-next card; the description stays hidden unless
     * getCurrentEpg finds one.
     */
    public void onChannelInfoSuccess(Epg response) {
        if (response.getEpgListings() != null && response.getEpgListings().size() > 0) {
            epgLoading.setVisibility(View.GONE);
            epg_disc.setVisibility(View.GONE);
            epglayout.setVisibility(View.VISIBLE);
            currentEpgListingsList = response.getEpgListings();
            getCurrentEpg();

        } else {
            epgLoading.setVisibility(View.GONE);
        }
        // The draggable view fades in once guide data arrives, if it had fully faded out.
        if (draggableAlphaAnimationStart != null && draggableView.getAlpha() == 0 )
            draggableAlphaAnimationStart.start();
    }

    /**
     * Listings of the channel whose EPG arrived last; getCurrentEpg searches them.
     */
    List<EpgListing> currentEpgListingsList;

    /**
     * Listings are expected in time order: the first whose end lies after now is current, and the
     * one after it is next. Timestamps arrive as seconds in strings and are multiplied by 1000.
     */
    @SuppressLint("SetTextI18n")
    private void getCurrentEpg() {
        if (currentEpgListingsList == null || currentEpgListingsList.size() == 0) return;
        EpgListing nextEPG = null;
        long nowMilSec = System.currentTimeMillis();
        currentEpg = null;
        if (currentEpgListingsList.size() > 0)
            for (int i = 0; i < currentEpgListingsList.size(); i++) {
                EpgListing epgListing = currentEpgListingsList.get(i);
                // The timestamp getters take the EPG hours setting, so every time computed here
                // depends on that setting.
                long _stopTime = Long.parseLong(epgListing.getStopTimestamp(helper.getEpgHours())) * 1000;
                if (_stopTime > nowMilSec) {
                    currentEpg = epgListing;
                    if (currentEpgListingsList.size() > i + 1)
                        nextEPG = currentEpgListingsList.get(i + 1);
                    break;
                }

            }

        // If every listing has ended, the card shows no programme and none is chosen again.
        if (currentEpg == null) {
            epglayout.setVisibility(View.INVISIBLE);
            return;
        }
        epg_time_progress.setProgress(0);
        SimpleDateFormat dateFormatTime = new SimpleDateFormat("hh:mm a", new Locale("en"));
        long _startTime = Long.parseLong(currentEpg.getStartTimestamp(helper.getEpgHours())) * 1000;
        long _stopTime = Long.parseLong(currentEpg.getStopTimestamp(helper.getEpgHours())) * 1000;
        String startTime = dateFormatTime.format(_startTime);
        String stopTime = dateFormatTime.format(_stopTime);
        // progress is the programme length in whole minutes, and the bar maximum below turns it
        // back into milliseconds. Example: a 5400-second programme gives 90 minutes and a maximum
        // of 5,400,000.
        long progress = ((Long.parseLong(currentEpg.getStopTimestamp(helper.getEpgHours())) - Long.parseLong(currentEpg.getStartTimestamp(helper.getEpgHours()))) / 60);

        info_now_title.setText(currentEpg.getTitle());
        if (!TextUtils.isEmpty(currentEpg.getDescription())) {
            epg_disc.setText(currentEpg.getDescription());
            epg_disc.setVisibility(View.VISIBLE);
        }
        now_epg_from.setText(startTime);
        now_epg_to.setText(stopTime);
        // Minutes left, rounded down: 1,500,000 ms before the end gives 25.
        int remained = (int) (_stopTime - nowMilSec) / 1000 / 60;
        epg_duration.setText(remained + " min");
        epg_time_progress.setMax((int) (progress * 60 * 1000));
        updateEpgProgress();
        // The next slot is filled only when a following listing exists; otherwise it keeps its
        // previous text.
        if (nextEPG != null) {
            String start = dateFormatTime.format(Long.parseLong(nextEPG.getStartTimestamp(helper.getEpgHours())) * 1000);
            String stop = dateFormatTime.format(Long.parseLong(nextEPG.getStopTimestamp(helper.getEpgHours())) * 1000);
            info_next_title.setText(nextEPG.getTitle());
            next_epg_from.setText(start);
            next_epg_to.setText(stop);
        }
    }

    /**
     * Sets the bar once to the milliseconds since the programme started; getCurrentEpg is its only
     * caller here.
     */
    private void updateEpgProgress() {
        if (currentEpg == null) return;
        long currentTime = System.currentTimeMillis();
        long _startTime = Long.parseLong(currentEpg.getStartTimestamp(helper.getEpgHours())) * 1000;
        long _stopTime = Long.parseLong(currentEpg.getStopTimestamp(helper.getEpgHours())) * 1000;
        // Before the start nothing changes; once the programme has ended, getCurrentEpg runs again
        // one second later to choose the next listing.
        if (_stopTime > currentTime) {
            if (currentTime > _startTime) {
                long progress = currentTime - _startTime;
                epg_time_progress.setProgress((int) progress);
            }
        } else new Handler(getMainLooper()).postDelayed(this::getCurrentEpg, 1000);
    }

    /**
     * SUCCESS fills the guide and LOADING hides it; an ERROR hides it when there is no message and
     * otherwise shows the message as a toast.
     */
    private void onLongEpgResponse(Resource<Epg> data) {
        if (data == null) return;

        switch (data.status) {
            case SUCCESS:
                if (data.data != null) {
                    ShowEpgList(data.data);
                }
                break;
            case LOADING:
                HideEpg();
                break;
            case ERROR:
                if (data.message == null)
                    HideEpg();
                else MDToast.makeText(LiveZalPlayer.this, data.message, MDToast.LENGTH_SHORT).show();
                break;
        }
    }

    /**
     * Opens a listing as a timeshift stream in PlayerExo.
     */
    @Override
    public void playEpgListing(EpgListing epgListing) {
        SimpleDateFormat sd = new SimpleDateFormat("y-MM-dd:HH-mm", new Locale("en"));
        long _startTime = Long.parseLong(epgListing.getStartTimestamp(helper.getEpgHours())) * 1000;
        String query_time = sd.format(new Date(_startTime));
        // Duration in whole minutes; a 45-minute listing gives 45.
        Long duration = ((Long.parseLong(epgListing.getStopTimestamp(helper.getEpgHours())) - Long.parseLong(epgListing.getStartTimestamp(helper.getEpgHours())))) / 60;
        // The stream id is the one the last EPG request was made for, which is the channel whose
        // guide is shown.
        String streamId = viewModel.getInfoTrigger().getValue();
        // Path order: base URL, timeshift, user name, password, duration in minutes, start time in
        // local time as y-MM-dd:HH-mm, then the stream id with .m3u8.
        String mUrl = helper.getUrl() + "/timeshift/" + helper.getUserName() + "/" + helper.getPassword() + "/" + duration + "/" + query_time + "/" + streamId + ".m3u8";
        if (mUrl != null) {
            PlayerExo.start(this, mUrl, "epg");
        }
    }

    /**
     * Groups the listings into days around today, shows the guide and opens today's listings.
     */
    private void ShowEpgList(Epg response) {
        rv_epg.setVisibility(View.VISIBLE);
        rv_days.setVisibility(View.VISIBLE);
        // Formatting now with a date-only pattern and parsing it back yields local midnight of
        // today.
        SimpleDateFormat sd = new SimpleDateFormat("MMMM EEEE, d, yyyy", new Locale("en"));
        long nowMilSec = System.currentTimeMillis();
        String now = sd.format(new Date(nowMilSec));
        Date date = null;
        try {
            date = new SimpleDateFormat("MMMM EEEE, d, yyyy", new Locale("en")).parse(now);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        ArrayList<GuideDayModel> guideDayList = new ArrayList<>();
        long todayTimeStampSec = date.getTime() / 1000;
        todayTimeStamp = todayTimeStampSec * 1000;
        tomorwTimeStamp = (todayTimeStampSec + 86400) * 1000; //24*60*60
        // today starts as a day with no listings and is replaced by today's slot when that slot
        // has any.
        GuideDayModel today = new GuideDayModel(todayTimeStampSec);
        // Seven day slots, from three days back to three ahead, each 86400 seconds apart. A
        // listing belongs to a slot when it starts at or after that midnight and before the next
        // one, and slots with no listings are left out.
        for(int i = -3 ; i<=3 ; i++){
            long day =  todayTimeStampSec+(i*86400);
            ArrayList<EpgListing> epgListings = new ArrayList<>();
            for (EpgListing epgListing : response.getEpgListings()) {
                long fromTimestamp = Long.parseLong(epgListing.getStartTimestamp(helper.getEpgHours()));
                long toTimestamp = day + 86400;//24*60*60
                // A listing that starts exactly at the next midnight belongs to the next day.
                if (fromTimestamp >= day && fromTimestamp < toTimestamp) {
                    epgListings.add(epgListing);
                }
            }
            if (epgListings.size() > 0) {
                GuideDayModel guideDay = new GuideDayModel(day,epgListings);
                guideDayList.add(guideDay);
                if(day==todayTimeStampSec)
                    today = guideDay;
            }

        }

        // The days adapter is given today's entry as its scroll position.
        adapterDays = new AdapterDays(LiveZalPlayer.this, guideDayList, LiveZalPlayer.this);
        adapterDays.setScrollToPosition(guideDayList.indexOf(today));

        rv_days.setAdapter(adapterDays);
        rv_days.setVisibility(View.VISIBLE);
        rv_epg.setHasFixedSize(true);
        rv_epg.setLayoutManager(new LinearLayoutManager(this));
        // The previous listings adapter is attached here and replaced by dayClicked at the end.
        rv_epg.setAdapter(adapterEpg);

        rv_days.setHasFixedSize(true);
        rv_days.setLayoutManager(new LinearLayoutManager(this));
        rv_days.setAdapter(adapterDays);
        loginLoadingView.setVisibility(View.GONE);
        dayClicked(today,-2);
    }

    private void HideEpg() {
        rv_epg.setVisibility(View.GONE);
        rv_days.setVisibility(View.GONE);
        loginLoadingView.setVisibility(View.VISIBLE);
        currentEpgLayout.setVisibility(View.GONE);
    }

    /**
     * Shows one day's listings, scrolls to the first listing that has not ended yet and shows its
     * details; when all have ended, for example on a past day, position stays 0.
     */
    @Override
    public void dayClicked(GuideDayModel day,int p) {
        if (day.getEpgListings() == null)
            return;
        adapterEpg = new AdapterEpg(LiveZalPlayer.this, (ArrayList<EpgListing>) day.getEpgListings(), LiveZalPlayer.this);
        adapterEpg.setCurrentView(currentView.getValue());
        rv_epg.setAdapter(adapterEpg);
        int position = 0 ;
        ArrayList<EpgListing> list = (ArrayList<EpgListing>) day.getEpgListings();
        long nowMilSec = System.currentTimeMillis();

        for (EpgListing epgListing : list) {

            if (Long.parseLong(epgListing.getStopTimestamp(helper.getEpgHours())) * 1000 > nowMilSec) {
                position = list.indexOf(epgListing);
                break;
            }

        }
        adapterEpg.setScrollToPosition(position);
        adapterEpg.notifyDataSetChanged();

        if(position != -1)
            epgItemFocused(list.get(position));

    }

    /**
     * Shows details of a focused listing. The progress bar and minutes left appear only while the
     * listing is on air, with its maximum and progress in milliseconds.
     */
    @SuppressLint("SetTextI18n")
    @Override
    public void epgItemFocused(EpgListing epgItem) {
        currentEpgLayout.setVisibility(View.VISIBLE);
        long startTimeStamp = Long.parseLong(epgItem.getStartTimestamp(helper.getEpgHours())) * 1000;
        long stopTimestamp = Long.parseLong(epgItem.getStopTimestamp(helper.getEpgHours())) * 1000;
        long nowMilSec = System.currentTimeMillis();
        // A listing counts as today only when its start lies strictly between today's midnight and
        // the next; other listings get a weekday, month and day prefix.
        boolean today = startTimeStamp > todayTimeStamp && startTimeStamp < tomorwTimeStamp;
        boolean active = nowMilSec > startTimeStamp && nowMilSec < stopTimestamp;
        currentEpgTimeProgress.setVisibility(View.GONE);
        remainingEpgTime.setVisibility(View.GONE);
        if (active) {
            currentEpgTimeProgress.setVisibility(View.VISIBLE);
            remainingEpgTime.setVisibility(View.VISIBLE);
            currentEpgTimeProgress.setMax((int) (stopTimestamp - startTimeStamp));
            currentEpgTimeProgress.setProgress((int) (nowMilSec - startTimeStamp));
            int remained = (int) (stopTimestamp - nowMilSec) / 1000 / 60;
            remainingEpgTime.setText(remained + " min");
        }
        // The start shows hh:mm without AM/PM and the end with it, so the card reads like 08:00 -
        // 09:30 PM.
        SimpleDateFormat startDate = new SimpleDateFormat("hh:mm", new Locale("en"));
        SimpleDateFormat stopDate = new SimpleDateFormat("hh:mm a", new Locale("en"));
        String timeLeft = startDate.format(startTimeStamp) + " - " + stopDate.format(stopTimestamp);
        if (!today)
            timeLeft = new SimpleDateFormat("EEE, MMM d", new Locale("en")).format(new Date(startTimeStamp))
                    + " " + timeLeft;
        currentEpgTitle.setText(epgItem.getTitle());
        currentEpgTime.setText(timeLeft);
        currentEPGDescription.setText(epgItem.getDescription());
    }

    /**
     * Tints an icon with the primary colour while focused and white otherwise.
     */
    private void setChangeColorIcon(ImageView icon) {
        icon.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus) {
                int color = ContextCompat.getColor(LiveZalPlayer.this, R.color.colorPrimary);
                setColorFilter(icon.getDrawable(), color);
            } else {
                int color = ContextCompat.getColor(LiveZalPlayer.this, R.color.colorWhite);
                setColorFilter(icon.getDrawable(), color);
            }
        });
    }

    /**
     * Converts dp to pixels rounded to the nearest: 3 dp at density 1.5 gives 4.5, and adding 0.5
     * makes 5.
     */
    private int dpToPx(int dp) {
        final float scale = getResources().getDisplayMetrics().density;
        return (int) (dp * scale + 0.5f);
    }

    /**
     * Back never finishes directly; it opens a full-width confirmation dialog at the top of the
     * screen.
     */
    @Override
    public void onBackPressed() {
        View dialogCustomView = LayoutInflater.from(this).inflate(R.layout.dialog_tv_layout, null);
        AlertDialog dialog = new AlertDialog.Builder(this, R.style.DialogTheme)
                .setView(dialogCustomView)
                .create();
        TextView okBtn = dialogCustomView.findViewById(R.id.ok);
        SpinKitView progressBar = dialogCustomView.findViewById(R.id.progressBar);
        TextView cancelBtn = dialogCustomView.findViewById(R.id.cancel);
        // The dialog window spans the screen width and wraps its content height.
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        dialog.getWindow().setAttributes(params);
        okBtn.requestFocus();
        // Releases both players and stops the reconnect countdown before finishing.
        okBtn.setOnClickListener(v -> {
            progressBar.setVisibility(View.VISIBLE);
            mMediaPlayer.release();
            mLibVLC.release();
            releasePlayer();
            if (toastTimer != null) toastTimer.cancel();
            finish();
        });

        // Cancel only closes the dialog, and playback continues.
        cancelBtn.setOnClickListener(v -> {
            dialog.dismiss();
        });

        dialog.getWindow().getAttributes().gravity = Gravity.TOP;
        dialog.show();
    }

    /**
     * Starts a 5-second reconnect countdown; nothing happens while paused, and a newer error
     * replaces an older countdown.
     */
    private void showErrorToast() {
        if (isPause) return;
        if (toastTimer != null) {
            toastTimer.cancel();
        }
        toastTimer = new CountDownTimer(5000, 1000) {
            @Override
            public void onTick(long l) {
                // Each tick shows the seconds left while the player is not playing; at the end the
                // current channel is started again if it is still not playing.
                if (!player.isPlaying()) {
                    MDToast.makeText(getApplicationContext(), "Reconnect in  " + l / 1000 + " S ! ", 3)
                            .show();
                }
            }

            @Override
            public void onFinish() {
                if (!player.isPlaying()) {
                    setAndPlay(currentChannel.getChannelStreamUrl(url, userName, password));
                }
            }
        };
        toastTimer.start();
    }


    /**
     * The menu icon opens the control bar; onCurrentViewChange animates it only from PLAYER.
     */
    @OnClick({R.id.menuIcon})
    void openNewBar() {
        currentView.setValue(NEW_BAR);
    }

    /**
     * Opens the playing channel's timeshift stream in PlayerExo.
     */
    @OnClick({R.id.tvReplayBtn})
    void openTvReplayBtn() {
        SimpleDateFormat sd = new SimpleDateFormat("y-MM-dd:HH-mm", new Locale("en"));
        // The start time is formatted in a fixed UTC+2 zone.
        sd.setTimeZone(TimeZone.getTimeZone("GMT+02:00"));
        String query_time = sd.format(new Date(System.currentTimeMillis() - (60 * 60 * 1000 * 24 / 3)));/// 8 hours before
        int streamId = currentChannel.getStreamId();
        // 480 sits where playEpgListing puts the duration in minutes; 480 minutes matches the
        // 28,800,000 ms offset of the start time.
        String mUrl = helper.getUrl() + "/timeshift/" + helper.getUserName() + "/" + helper.getPassword() + "/" + 480 + "/" + query_time + "/" + streamId + ".m3u8";
        PlayerExo.start(this, mUrl, currentChannel.getName());
    }

    /**
     * Opens ExoPlayer's track dialog, does nothing without a track selector, and closes the bar
     * afterwards.
     */
    @OnClick({R.id.audioBtn})
    void openAudio() {

        if (trackSelector == null)
            return;
        TrackSelectionDialog.createForTrackSelector(trackSelector, dialogInterface -> {
        }, false).show(getSupportFragmentManager(), /* tag= */ null);
        currentView.setValue(PLAYER);
    }

    @OnClick({R.id.subtitleBtn})
    void openSubtitle() {
        if (trackSelector == null)
            return;
        TrackSelectionDialog.createForTrackSelector(trackSelector, dialogInterface -> {
        }, true).show(getSupportFragmentManager(), /* tag= */ null);
        currentView.setValue(PLAYER);
    }

    /**
     * Settings can ask for a restart, after which onCreate reads the player type and other
     * settings again.
     */
    @OnClick({R.id.settingsBtn, R.id.settingIcon})
    void openSettings() {
        SettingsDialog.newInstance(changeUi -> {
            if (changeUi) {restartActivity();}
        }).show(getSupportFragmentManager(), null);
    }

    /**
     * Finishes this instance and starts a fresh one.
     */
    private void restartActivity(){
        finish();
        startActivity(new Intent(this,LiveZalPlayer.class));
    }

    /**
     * ExoPlayer cycles through ZOOM, FIXED_WIDTH, FIXED_HEIGHT, FILL and back to ZOOM, labelling
     * the new mode, and other modes stay as they are. VLC alternates between 16:9 and 3:2.
     */
    @OnClick({R.id.screenFitBtn})
    void changeAspectRation() {
        if (helper.getPlayerType() == 1) {
            switch (playerView.getResizeMode()) {
                case AspectRatioFrameLayout.RESIZE_MODE_FIXED_WIDTH:
                    playerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FIXED_HEIGHT);
                    screenFitTV.setText("Fixed Height");
                    break;
                case AspectRatioFrameLayout.RESIZE_MODE_FIXED_HEIGHT:
                    playerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FILL);
                    screenFitTV.setText("Normal");
                    break;
                case AspectRatioFrameLayout.RESIZE_MODE_FILL:
                    playerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_ZOOM);
                    screenFitTV.setText("Zoom");
                    break;
                case AspectRatioFrameLayout.RESIZE_MODE_ZOOM:
                    playerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FIXED_WIDTH);
                    screenFitTV.setText("Fixed Width");
                    break;
            }
        } else {
            switch (CURRENT_SIZE) {
                case SURFACE_FIT_SCREEN:
                    mMediaPlayer.setAspectRatio("16:9");
                    mMediaPlayer.setScale(0);
                    screenFitTV.setText("Fit Screen");
                    CURRENT_SIZE = SurfaceSize.SURFACE_ORIGINAL;
                    break;
                case SURFACE_ORIGINAL:
                    mMediaPlayer.setAspectRatio("3:2");
                    mMediaPlayer.setScale(0);
                    screenFitTV.setText("Original");
                    CURRENT_SIZE = SurfaceSize.SURFACE_FIT_SCREEN;
                    break;
            }
        }
    }

    /**
     * Disabled buttons are dimmed to 40% opacity; enableBtn restores full opacity.
     */
    private void enableBtn(View view) {
        view.setEnabled(true);
        view.setAlpha(1f);
    }

    private void disableBtn(View view) {
        view.setEnabled(false);
        view.setAlpha(0.4f);
    }

    /**
     * The on-screen arrows send D-pad key presses through dispatchKeyEvent, so taps take the same
     * path as remote keys.
     */
    @OnClick({R.id.upBtn})
    void upBtnClicked() {
        dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_UP));
    }

    @OnClick({R.id.rightBtn})
    void rightBtnClicked() {
        dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
    }

    @OnClick({R.id.bottomBtn})
    void bottomBtnClicked() {
        dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_DOWN));
    }

    /**
     * In the control bar the left arrow closes it directly instead of sending a key.
     */
    @OnClick({R.id.leftBtn})
    void leftBtnClicked() {
        if (currentView.getValue().equals(NEW_BAR))
            currentView.setValue(PLAYER);
        else
            dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_LEFT));
    }

    /**
     * Mobile only: makes the draggable card follow a finger and fade in and out with the info
     * card.
     */
    private void draggableViewFunction(){
        draggableView.setVisibility(View.VISIBLE);
        View.OnTouchListener onTouchListener = (view, event) -> {
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    dX = view.getX() - event.getRawX();
                    dY = view.getY() - event.getRawY();
                    break;

                case MotionEvent.ACTION_MOVE:
                    view.setY(event.getRawY() + dY);
                    view.setX(event.getRawX() + dX);
                    // Each move saves the position, so the card reappears where it was left.
                    helper.setDraggableViewRowY(event.getRawY() + dY);
                    helper.setDraggableViewRowX(event.getRawX() + dX);
                    break;

                default:
                    return false;
            }
            return true;
        };
        draggableView.setOnTouchListener(onTouchListener);
        ObjectAnimator alohaAnimationStart= ObjectAnimator.ofFloat(draggableView, "alpha", 0f, .6f).setDuration(1000);
        ObjectAnimator alohaAnimationEnd= ObjectAnimator.ofFloat(draggableView, "alpha", .6f, 0f).setDuration(1000);
        draggableAlphaAnimationStart = new AnimatorSet();
        draggableAlphaAnimationStart.play(alohaAnimationStart);
        draggableAlphaAnimationStart.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                draggableView.setVisibility(View.VISIBLE);
                // The saved position is restored only when both coordinates are non-zero; a saved
                // 0 on either axis keeps the layout position.
                if(helper.getDraggableViewRowX() != 0 &&
                        helper.getDraggableViewRowY() != 0){
                    draggableView.setY(helper.getDraggableViewRowY());
                    draggableView.setX(helper.getDraggableViewRowX());
                }
            }
        });
        draggableAlphaAnimationEnd = new AnimatorSet();
        draggableAlphaAnimationEnd.play(alohaAnimationEnd);
        // When the fade-out ends the card is set GONE, and the fade-in makes it VISIBLE again.
        draggableAlphaAnimationEnd.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                draggableView.setVisibility(View.GONE);
            }
        });
    }
    @Override
    public void ChannelHasFocus(ChannelModel channelModel, int p) {

    }

}
