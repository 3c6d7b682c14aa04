/*
 * Looks up PlayerExo's views by id in a source view and stores each in the matching target field.
 * Four buttons are also wired to target methods through debouncing click listeners. The
 * one-argument constructor uses the activity window's decor view as source. unbind nulls every
 * field set here, detaches the four listeners and clears target, so a second call throws. Views
 * without a method, such as timerBtn and audioOffsetBtn, get no listener here.
 */
package com.velvenor.app.ui.player;

import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.motion.widget.MotionLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.velvenor.app.R;

/**
 * Binds the views of a PlayerExo to its @BindView fields and attaches its @OnClick handlers, as
 * ButterKnife's processor would generate it. ButterKnife.bind finds this class by its name.
 */
public class PlayerExo_ViewBinding implements Unbinder {
  /**
   * Non-null from construction until unbind. Its null value is what marks the binding as already
   * cleared.
   */
  private PlayerExo target;

  /**
   * Held apart from target.settingsBtn because unbind nulls that field before it removes this
   * view's listener.
   */
  private View viewSettingsBtn;

  private View viewSubtitleBtn;

  private View viewAudioBtn;

  private View viewScreenFitBtn;

  public PlayerExo_ViewBinding(PlayerExo target) {
    this(target, target.getWindow().getDecorView());
  }

  public PlayerExo_ViewBinding(final PlayerExo target, View source) {
    this.target = target;

    View view;
    // The lookup fails with an exception whose message carries the given field description when
    // the id is absent from source. A layout missing any of these views therefore fails at bind
    // time rather than on first use.
    target.exo_play = Utils.findRequiredViewAsType(source, R.id.exo_play, "field 'exo_play'", ImageButton.class);
    target.exo_pause = Utils.findRequiredViewAsType(source, R.id.exo_pause, "field 'exo_pause'", ImageButton.class);
    target.motionLayout = Utils.findRequiredViewAsType(source, R.id.motionLayout, "field 'motionLayout'", MotionLayout.class);
    target.topBtn = Utils.findRequiredViewAsType(source, R.id.topBtn, "field 'topBtn'", ImageButton.class);
    // A button with a click method is found once and then cast. The same view serves the field and
    // the listener, and the description names both for error messages.
    view = Utils.findRequiredView(source, R.id.settingsBtn, "field 'settingsBtn' and method 'openSettings'");
    target.settingsBtn = Utils.castView(view, R.id.settingsBtn, "field 'settingsBtn'", ImageButton.class);
    viewSettingsBtn = view;
    // DebouncingOnClickListener ignores clicks that arrive before the main thread re-enables
    // clicking after the previous one. A fast double press therefore calls openSettings once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.openSettings();
      }
    });
    view = Utils.findRequiredView(source, R.id.subtitleBtn, "field 'subtitleBtn' and method 'openSubtitleTracks'");
    target.subtitleBtn = Utils.castView(view, R.id.subtitleBtn, "field 'subtitleBtn'", ImageButton.class);
    viewSubtitleBtn = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.openSubtitleTracks();
      }
    });
    view = Utils.findRequiredView(source, R.id.audioBtn, "field 'audioBtn' and method 'openAudioTracks'");
    target.audioBtn = Utils.castView(view, R.id.audioBtn, "field 'audioBtn'", ImageButton.class);
    viewAudioBtn = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.openAudioTracks();
      }
    });
    target.timerBtn = Utils.findRequiredViewAsType(source, R.id.timerBtn, "field 'timerBtn'", ImageButton.class);
    target.audioOffsetBtn = Utils.findRequiredViewAsType(source, R.id.audioOffsetBtn, "field 'audioOffsetBtn'", ImageButton.class);
    // The listener calls changeAspectRation by that exact name, so renaming the method in
    // PlayerExo means changing this call too.
    view = Utils.findRequiredView(source, R.id.screenFitBtn, "field 'screenFitBtn' and method 'changeAspectRation'");
    target.screenFitBtn = Utils.castView(view, R.id.screenFitBtn, "field 'screenFitBtn'", ImageButton.class);
    viewScreenFitBtn = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.changeAspectRation();
      }
    });
    target.timerTV = Utils.findRequiredViewAsType(source, R.id.timerTV, "field 'timerTV'", TextView.class);
    target.audioTV = Utils.findRequiredViewAsType(source, R.id.audioTV, "field 'audioTV'", TextView.class);
    target.subtitleTV = Utils.findRequiredViewAsType(source, R.id.subtitleTV, "field 'subtitleTV'", TextView.class);
    target.audioOffsetTV = Utils.findRequiredViewAsType(source, R.id.audioOffsetTV, "field 'audioOffsetTV'", TextView.class);
    target.screenFitTV = Utils.findRequiredViewAsType(source, R.id.screenFitTV, "field 'screenFitTV'", TextView.class);
    target.controlsLayout2 = Utils.findRequiredViewAsType(source, R.id.controlsLayout2, "field 'controlsLayout2'", LinearLayout.class);
    target.toolsLayout2 = Utils.findRequiredViewAsType(source, R.id.toolsLayout2, "field 'toolsLayout2'", LinearLayout.class);
    target.bottomBtn = Utils.findRequiredViewAsType(source, R.id.bottomBtn, "field 'bottomBtn'", ImageButton.class);
    target.liveBtn = Utils.findRequiredViewAsType(source, R.id.liveBtn, "field 'liveBtn'", ImageButton.class);
  }

  @Override
  public void unbind() {
    PlayerExo target = this.target;
    // A second unbind finds target already null and throws instead of passing silently.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared first, so the binding keeps no reference to the activity once unbinding starts.
    this.target = null;

    target.exo_play = null;
    target.exo_pause = null;
    target.motionLayout = null;
    target.topBtn = null;
    target.settingsBtn = null;
    target.subtitleBtn = null;
    target.audioBtn = null;
    target.timerBtn = null;
    target.audioOffsetBtn = null;
    target.screenFitBtn = null;
    target.timerTV = null;
    target.audioTV = null;
    target.subtitleTV = null;
    target.audioOffsetTV = null;
    target.screenFitTV = null;
    target.controlsLayout2 = null;
    target.toolsLayout2 = null;
    target.bottomBtn = null;
    target.liveBtn = null;

    // Listeners are removed through the saved views, because the matching target fields were
    // nulled above.
    viewSettingsBtn.setOnClickListener(null);
    viewSettingsBtn = null;
    viewSubtitleBtn.setOnClickListener(null);
    viewSubtitleBtn = null;
    viewAudioBtn.setOnClickListener(null);
    viewAudioBtn = null;
    viewScreenFitBtn.setOnClickListener(null);
    viewScreenFitBtn = null;
  }
}
