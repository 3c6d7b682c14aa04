/*
 * Binds the views of the LiveZalPlayer screen to its fields, sends clicks on some of those views
 * to its handler methods, and undoes both on unbind. The constructor finds each required view by
 * its R.id under a root view, casts it to the field's type and assigns it to the target. Views
 * that also have a handler get a DebouncingOnClickListener that calls one target method, and the
 * view is kept in a private field. unbind may run once after construction: it nulls every bound
 * field on the target, removes each stored listener and drops the stored views, and a second call
 * throws.
 */
package com.velvenor.app.ui.live;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.constraintlayout.motion.widget.MotionLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.google.android.exoplayer2.ui.PlayerView;
import com.velvenor.app.R;

import org.videolan.libvlc.util.VLCVideoLayout;

public class LiveZalPlayer_ViewBinding implements Unbinder {
  /**
   * The target is non-null from construction until unbind runs, and unbind uses null here to
   * detect a repeated call. Both constructors store it before any lookup, so it is already set if
   * a lookup throws partway through.
   */
  private LiveZalPlayer target;

  /**
   * This field and the fifteen like it below each hold a view that was given a click listener. For
   * several of them (newBarBtn and the four arrow buttons), this is the only reference the binding
   * keeps. unbind needs them to detach the listeners. Views that are only bound to fields are not
   * kept here.
   */
  private View view7f0a036e;

  private View view7f0a0199;

  private View view7f0a0393;

  private View view7f0a02a0;

  private View view7f0a0387;

  private View view7f0a01d6;

  private View view7f0a0070;

  private View view7f0a03cf;

  private View view7f0a0364;

  private View view7f0a0430;

  private View view7f0a0397;

  private View view7f0a02f7;

  private View view7f0a0467;

  private View view7f0a034b;

  private View view7f0a0086;

  private View view7f0a022a;

  /**
   * Uses the activity window's decor view as the root, so every lookup searches the whole window
   * hierarchy. The layout must already be installed in that window, or the first required lookup
   * fails.
   */
  public LiveZalPlayer_ViewBinding(LiveZalPlayer target) {
    this(target, target.getWindow().getDecorView());
  }

  /**
   * Takes any root view, so the same binding can run against a view other than the decor view.
   * Every lookup is required, and ButterKnife throws when an id is missing or the cast fails. If
   * that happens, fields assigned before the failing line stay set on the target.
   */
  public LiveZalPlayer_ViewBinding(final LiveZalPlayer target, View source) {
    this.target = target;

    View view;
    // The quoted description is used only to build the error message when the lookup fails. Keep
    // it in step with the field name so a failure points at the right field.
    target.playerView = Utils.findRequiredViewAsType(source, R.id.video_view, "field 'playerView'", PlayerView.class);
    target.zalPlayerLoadingView = Utils.findRequiredViewAsType(source, R.id.zalPlayerLoadingView, "field 'zalPlayerLoadingView'", FrameLayout.class);
    target.SpinKProgressBar = Utils.findRequiredViewAsType(source, R.id.zalPlayerProgressBar, "field 'SpinKProgressBar'", ProgressBar.class);
    target.motionSubMenu = Utils.findRequiredViewAsType(source, R.id.motionSubMenu, "field 'motionSubMenu'", MotionLayout.class);
    target.controlsLayout = Utils.findRequiredViewAsType(source, R.id.controlsLayout, "field 'controlsLayout'", LinearLayout.class);
    target.rv_channels = Utils.findRequiredViewAsType(source, R.id.rv_channelsSubMenu, "field 'rv_channels'", RecyclerView.class);
    target.catName = Utils.findRequiredViewAsType(source, R.id.catName, "field 'catName'", TextView.class);
    target.channelsNum = Utils.findRequiredViewAsType(source, R.id.channelsNum, "field 'channelsNum'", TextView.class);
    target.rv_categoryS = Utils.findRequiredViewAsType(source, R.id.rv_categorySubMenu, "field 'rv_categoryS'", RecyclerView.class);
    target.motionChannelInfo = Utils.findRequiredViewAsType(source, R.id.motionChannelInfo, "field 'motionChannelInfo'", MotionLayout.class);
    target.channel_info_logo = Utils.findRequiredViewAsType(source, R.id.channel_info_logo, "field 'channel_info_logo'", ImageView.class);
    target.tv_channel_name = Utils.findRequiredViewAsType(source, R.id.tv_channel_name, "field 'tv_channel_name'", TextView.class);
    target.guideIcon = Utils.findRequiredViewAsType(source, R.id.guideIcon, "field 'guideIcon'", ImageView.class);
    target.tv_channel_num = Utils.findRequiredViewAsType(source, R.id.tv_channel_num, "field 'tv_channel_num'", TextView.class);
    target.tv_group_name = Utils.findRequiredViewAsType(source, R.id.tv_group_name, "field 'tv_group_name'", TextView.class);
    target.epglayout = Utils.findRequiredViewAsType(source, R.id.epglayout, "field 'epglayout'", LinearLayout.class);
    target.epgLoading = Utils.findRequiredViewAsType(source, R.id.epgLoading, "field 'epgLoading'", ProgressBar.class);
    target.loginLoadingView = Utils.findRequiredViewAsType(source, R.id.loginLoadingView, "field 'loginLoadingView'", ProgressBar.class);
    target.info_now_title = Utils.findRequiredViewAsType(source, R.id.info_now_title, "field 'info_now_title'", TextView.class);
    target.epg_disc = Utils.findRequiredViewAsType(source, R.id.epg_disc, "field 'epg_disc'", TextView.class);
    target.epg_duration = Utils.findRequiredViewAsType(source, R.id.epg_duration, "field 'epg_duration'", TextView.class);
    target.epg_time_progress = Utils.findRequiredViewAsType(source, R.id.epg_time_progress, "field 'epg_time_progress'", ProgressBar.class);
    target.now_epg_from = Utils.findRequiredViewAsType(source, R.id.now_epg_from, "field 'now_epg_from'", TextView.class);
    target.now_epg_to = Utils.findRequiredViewAsType(source, R.id.now_epg_to, "field 'now_epg_to'", TextView.class);
    target.info_next_title = Utils.findRequiredViewAsType(source, R.id.info_next_title, "field 'info_next_title'", TextView.class);
    target.next_epg_from = Utils.findRequiredViewAsType(source, R.id.next_epg_from, "field 'next_epg_from'", TextView.class);
    target.next_epg_to = Utils.findRequiredViewAsType(source, R.id.next_epg_to, "field 'next_epg_to'", TextView.class);
    target.channelNumView = Utils.findRequiredViewAsType(source, R.id.channelNumView, "field 'channelNumView'", FrameLayout.class);
    target.tv_channel_number = Utils.findRequiredViewAsType(source, R.id.tv_channel_number, "field 'tv_channel_number'", TextView.class);
    target.rv_epg = Utils.findRequiredViewAsType(source, R.id.rv_epg, "field 'rv_epg'", RecyclerView.class);
    target.rv_days = Utils.findRequiredViewAsType(source, R.id.rv_days, "field 'rv_days'", RecyclerView.class);
    // playerActivity is bound as a CoordinatorLayout, so the view with this id in the layout must
    // be that type or a subclass, or the cast fails at bind time.
    target.playerActivity = Utils.findRequiredViewAsType(source, R.id.playerActivity, "field 'playerActivity'", CoordinatorLayout.class);
    target.loading = Utils.findRequiredViewAsType(source, R.id.loading, "field 'loading'", FrameLayout.class);
    target.currentChannelIcon = Utils.findRequiredViewAsType(source, R.id.currentChannelIcon, "field 'currentChannelIcon'", ImageView.class);
    target.currentChannelName = Utils.findRequiredViewAsType(source, R.id.currentChannelName, "field 'currentChannelName'", TextView.class);
    target.currentChannelCat = Utils.findRequiredViewAsType(source, R.id.currentChannelCat, "field 'currentChannelCat'", TextView.class);
    // The layout must contain both the ExoPlayer PlayerView bound above and this libVLC
    // VLCVideoLayout. Both are required, so removing either view from the layout breaks binding
    // even if the screen only plays through one of them.
    target.view_vlc_layout = Utils.findRequiredViewAsType(source, R.id.view_vlc_layout, "field 'view_vlc_layout'", VLCVideoLayout.class);
    target.currentEpgLayout = Utils.findRequiredViewAsType(source, R.id.currentEpgLayout, "field 'currentEpgLayout'", LinearLayout.class);
    target.currentEpgTitle = Utils.findRequiredViewAsType(source, R.id.currentEpgTitle, "field 'currentEpgTitle'", TextView.class);
    target.currentEpgTime = Utils.findRequiredViewAsType(source, R.id.currentEpgTime, "field 'currentEpgTime'", TextView.class);
    target.currentEpgTimeProgress = Utils.findRequiredViewAsType(source, R.id.currentEpgTimeProgress, "field 'currentEpgTimeProgress'", ProgressBar.class);
    target.remainingEpgTime = Utils.findRequiredViewAsType(source, R.id.remainingEpgTime, "field 'remainingEpgTime'", TextView.class);
    target.currentEPGDescription = Utils.findRequiredViewAsType(source, R.id.currentEPGDescription, "field 'currentEPGDescription'", TextView.class);
    target.menuIcon = Utils.findRequiredViewAsType(source, R.id.menuIcon, "field 'menuIcon'", ImageView.class);
    // For views with a handler, the view is fetched once without a type, then cast for the field
    // and reused for the listener. The description names both uses so a missing view reports both.
    // castView throws if the view is not an ImageView.
    view = Utils.findRequiredView(source, R.id.searchIcon, "field 'searchIcon' and method 'openSearch'");
    target.searchIcon = Utils.castView(view, R.id.searchIcon, "field 'searchIcon'", ImageView.class);
    // Keeps the view so unbind can remove this listener later; the target field is cleared
    // separately.
    view7f0a036e = view;
    // The debouncing listener makes ButterKnife drop a second click that arrives too soon after
    // the first, so a quick double tap does not call openSearch twice. The anonymous class
    // captures the final target, so the view holds the activity until the listener is cleared.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.openSearch();
      }
    });
    view = Utils.findRequiredView(source, R.id.favoriteIcon, "field 'favoriteIcon' and method 'openFavoriteCategory'");
    target.favoriteIcon = Utils.castView(view, R.id.favoriteIcon, "field 'favoriteIcon'", ImageView.class);
    view7f0a0199 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.openFavoriteCategory();
      }
    });
    // lockIcon is bound to a field only, with no click handler, like menuIcon above it.
    target.lockIcon = Utils.findRequiredViewAsType(source, R.id.lockIcon, "field 'lockIcon'", ImageView.class);
    // Both settingIcon here and settingsBtn further down call openSettings. Changing that handler
    // changes what both views do.
    view = Utils.findRequiredView(source, R.id.settingIcon, "field 'settingIcon' and method 'openSettings'");
    target.settingIcon = Utils.castView(view, R.id.settingIcon, "field 'settingIcon'", ImageView.class);
    view7f0a0393 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.openSettings();
      }
    });
    view = Utils.findRequiredView(source, R.id.moviesIcon, "field 'moviesIcon' and method 'openMoviesActivity'");
    target.moviesIcon = Utils.castView(view, R.id.moviesIcon, "field 'moviesIcon'", ImageView.class);
    view7f0a02a0 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.openMoviesActivity();
      }
    });
    view = Utils.findRequiredView(source, R.id.seriesIcon, "field 'seriesIcon' and method 'openSeriesActivity'");
    target.seriesIcon = Utils.castView(view, R.id.seriesIcon, "field 'seriesIcon'", ImageView.class);
    view7f0a0387 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.openSeriesActivity();
      }
    });
    view = Utils.findRequiredView(source, R.id.historyIcon, "field 'historyIcon' and method 'openHistoryCategory'");
    target.historyIcon = Utils.castView(view, R.id.historyIcon, "field 'historyIcon'", ImageView.class);
    view7f0a01d6 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.openHistoryCategory();
      }
    });
    view = Utils.findRequiredView(source, R.id.audioBtn, "field 'audioBtn' and method 'openAudio'");
    target.audioBtn = Utils.castView(view, R.id.audioBtn, "field 'audioBtn'", ImageView.class);
    view7f0a0070 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.openAudio();
      }
    });
    view = Utils.findRequiredView(source, R.id.subtitleBtn, "field 'subtitleBtn' and method 'openSubtitle'");
    target.subtitleBtn = Utils.castView(view, R.id.subtitleBtn, "field 'subtitleBtn'", ImageView.class);
    view7f0a03cf = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.openSubtitle();
      }
    });
    // The handler is named changeAspectRation on the target. The call here and the name in the
    // description must match that method exactly.
    view = Utils.findRequiredView(source, R.id.screenFitBtn, "field 'screenFitBtn' and method 'changeAspectRation'");
    target.screenFitBtn = Utils.castView(view, R.id.screenFitBtn, "field 'screenFitBtn'", ImageView.class);
    view7f0a0364 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.changeAspectRation();
      }
    });
    // screenFitTV gets a field but no listener, while screenFitBtn next to it is clickable.
    target.screenFitTV = Utils.findRequiredViewAsType(source, R.id.screenFitTV, "field 'screenFitTV'", TextView.class);
    view = Utils.findRequiredView(source, R.id.tvReplayBtn, "field 'tvReplayBtn' and method 'openTvReplayBtn'");
    target.tvReplayBtn = Utils.castView(view, R.id.tvReplayBtn, "field 'tvReplayBtn'", ImageView.class);
    view7f0a0430 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.openTvReplayBtn();
      }
    });
    // This is a second view routed to openSettings, with its own stored reference and its own
    // listener to detach.
    view = Utils.findRequiredView(source, R.id.settingsBtn, "field 'settingsBtn' and method 'openSettings'");
    target.settingsBtn = Utils.castView(view, R.id.settingsBtn, "field 'settingsBtn'", ImageView.class);
    view7f0a0397 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.openSettings();
      }
    });
    // draggableView is the last view with a field. The views after it are bound only for clicks
    // and never get a field on the target.
    target.draggableView = Utils.findRequiredViewAsType(source, R.id.draggableView, "field 'draggableView'", CardView.class);
    // The description names only the method because newBarBtn has no field on the target. If the
    // id is missing, the error reports the handler.
    view = Utils.findRequiredView(source, R.id.newBarBtn, "method 'openNewBar'");
    view7f0a02f7 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.openNewBar();
      }
    });
    // The four arrow buttons (up, right, bottom, left) each call their own handler on the target.
    // They are wired the same way as newBarBtn, with no field on the target.
    view = Utils.findRequiredView(source, R.id.upBtn, "method 'upBtnClicked'");
    view7f0a0467 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.upBtnClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.rightBtn, "method 'rightBtnClicked'");
    view7f0a034b = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.rightBtnClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.bottomBtn, "method 'bottomBtnClicked'");
    view7f0a0086 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.bottomBtnClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.leftBtn, "method 'leftBtnClicked'");
    view7f0a022a = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.leftBtnClicked();
      }
    });
  }

  @Override
  public void unbind() {
    // The target is read into a local and the field is nulled before any clearing. A second call
    // then sees null and throws IllegalStateException instead of clearing anything twice.
    LiveZalPlayer target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulls each field the constructor assigned, in the same order. The activity then holds no
    // view references after unbinding, and any code that touches these fields afterwards gets a
    // NullPointerException. Add a line here for any new bound field.
    target.playerView = null;
    target.zalPlayerLoadingView = null;
    target.SpinKProgressBar = null;
    target.motionSubMenu = null;
    target.controlsLayout = null;
    target.rv_channels = null;
    target.catName = null;
    target.channelsNum = null;
    target.rv_categoryS = null;
    target.motionChannelInfo = null;
    target.channel_info_logo = null;
    target.tv_channel_name = null;
    target.guideIcon = null;
    target.tv_channel_num = null;
    target.tv_group_name = null;
    target.epglayout = null;
    target.epgLoading = null;
    target.loginLoadingView = null;
    target.info_now_title = null;
    target.epg_disc = null;
    target.epg_duration = null;
    target.epg_time_progress = null;
    target.now_epg_from = null;
    target.now_epg_to = null;
    target.info_next_title = null;
    target.next_epg_from = null;
    target.next_epg_to = null;
    target.channelNumView = null;
    target.tv_channel_number = null;
    target.rv_epg = null;
    target.rv_days = null;
    target.playerActivity = null;
    target.loading = null;
    target.currentChannelIcon = null;
    target.currentChannelName = null;
    target.currentChannelCat = null;
    target.view_vlc_layout = null;
    target.currentEpgLayout = null;
    target.currentEpgTitle = null;
    target.currentEpgTime = null;
    target.currentEpgTimeProgress = null;
    target.remainingEpgTime = null;
    target.currentEPGDescription = null;
    target.menuIcon = null;
    target.searchIcon = null;
    target.favoriteIcon = null;
    target.lockIcon = null;
    target.settingIcon = null;
    target.moviesIcon = null;
    target.seriesIcon = null;
    target.historyIcon = null;
    target.audioBtn = null;
    target.subtitleBtn = null;
    target.screenFitBtn = null;
    target.screenFitTV = null;
    target.tvReplayBtn = null;
    target.settingsBtn = null;
    target.draggableView = null;

    // Removing each listener breaks the link from the view back to the activity that the anonymous
    // listener captured. Nulling the stored field then releases the view from this binding. Each
    // pair must cover one stored view from the constructor.
    view7f0a036e.setOnClickListener(null);
    view7f0a036e = null;
    view7f0a0199.setOnClickListener(null);
    view7f0a0199 = null;
    view7f0a0393.setOnClickListener(null);
    view7f0a0393 = null;
    view7f0a02a0.setOnClickListener(null);
    view7f0a02a0 = null;
    view7f0a0387.setOnClickListener(null);
    view7f0a0387 = null;
    view7f0a01d6.setOnClickListener(null);
    view7f0a01d6 = null;
    view7f0a0070.setOnClickListener(null);
    view7f0a0070 = null;
    view7f0a03cf.setOnClickListener(null);
    view7f0a03cf = null;
    view7f0a0364.setOnClickListener(null);
    view7f0a0364 = null;
    view7f0a0430.setOnClickListener(null);
    view7f0a0430 = null;
    view7f0a0397.setOnClickListener(null);
    view7f0a0397 = null;
    view7f0a02f7.setOnClickListener(null);
    view7f0a02f7 = null;
    view7f0a0467.setOnClickListener(null);
    view7f0a0467 = null;
    view7f0a034b.setOnClickListener(null);
    view7f0a034b = null;
    view7f0a0086.setOnClickListener(null);
    view7f0a0086 = null;
    // leftBtn is the last stored view. After this line the binding holds neither the target nor
    // any view, so it cannot be reused.
    view7f0a022a.setOnClickListener(null);
    view7f0a022a = null;
  }
}
