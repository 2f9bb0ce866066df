/*
 * Shows a sidebar panel as a window of its own, added through the WindowManager, slides it in or
 * out, and reports each change to the controller. show builds the views on first use and resets
 * them. It then adds the container window with the configured dim amount and either animates or
 * calls onShown at once. onShown focuses the container, sets shown and notifies the handle. hide
 * clears shown at once and zeroes the dim, then onHidden removes the window and notifies the
 * handle. setListener must be called before the panel is touched or shown, since every hide
 * request and notification goes through listener.
 */
package com.nl.sidebar.ui;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.welrovan.nl.R;
import com.nl.analytics.EventLogger;
import com.nl.launcher.setting.data.SettingData;
import com.nl.sidebar.KeyEventHelper;
import com.nl.sidebar.SampleListView;
import com.nl.sidebar.SidebarConfig;
import com.nl.sidebar.SidebarController;

public final class SidebarOverlay {
  private Context context;
  private LayoutInflater inflater;
  private WindowManager windowManager;
  private Handler handler = new Handler();

  private View contentView;
  private SidebarController listener;
  private FrameLayout container;

  private TranslateAnimation slideAnimation;
  private AnimationSet animationSet;

  private SidebarConfig settings;
  private boolean restorePending;
  private boolean shown;
  private SampleListView sampleList;

  public SidebarOverlay(Context context) {
    // The panel is built from a service: the screens its views start open in a task of their own.
    this.context = new ContextWrapper(context) {
      @Override
      public void startActivity(Intent intent) {
        super.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
      }
    };
    windowManager = (WindowManager) this.context
        .getSystemService(Context.WINDOW_SERVICE);
    settings = SidebarConfig.getInstance(this.context);
    // The inflater is cloned into the wrapper, so views inflated from it carry the wrapper context
    // and any screen they start gets the new-task flag.
    inflater = ((LayoutInflater) this.context
        .getSystemService(Context.LAYOUT_INFLATER_SERVICE)).cloneInContext(this.context);

  }

  public final void setListener(SidebarController listener) {
    this.listener = listener;
  }

  /**
   * Runs only when container is still null, so the views and their listeners are built once and
   * reused for every later show.
   */
  private synchronized void buildView() {
    contentView = this.inflater.inflate(R.layout.new_view, null, false);
    int backgroundColor = SettingData.getSideBarBackgroundColor(context);
    contentView.setBackgroundColor(backgroundColor);
    sampleList = (SampleListView) contentView
        .findViewById(R.id.new_samplelistfragment);
    contentView.setOnTouchListener(new View.OnTouchListener() {

      @Override
      public boolean onTouch(View v, MotionEvent event) {
        return false;
      }
    });
    container = new FrameLayout(context);
    container.addView(contentView);
    // Touching outside the panel while it is shown hides the sidebar
    container.setOnTouchListener(new View.OnTouchListener() {
      
      @Override
      public boolean onTouch(View view, MotionEvent event) {
        // Only a press while shown counts: during the slide-in shown is still false, and hide
        // clears it before sliding out, so touches in those windows pass through unhandled.
        if ((event.getAction() == MotionEvent.ACTION_DOWN) && shown) {
          listener.sendHideBroadcast();
          return true;
        }
        return false;
      }
    });
    container.setOnKeyListener(new View.OnKeyListener() {
      
      @Override
      public boolean onKey(View v, int keyCode, KeyEvent event) {
        // The back key only reaches the container after onShown has given it focus; a repeat count
        // of 0 means a held key sends just one hide request.
        if ((keyCode == KeyEvent.KEYCODE_BACK)
            && (event.getAction() == KeyEvent.ACTION_DOWN)
            && (event.getRepeatCount() == 0) && shown) {
          listener.sendHideBroadcast();
          return true;
        }
        return false;
      }
    });
  }

  /**
   * Runs before every show, so the list is back at full size, full scale and visible each time the
   * panel opens.
   */
  private synchronized void resetView() {
    sampleList.setLayoutParams(new LinearLayout.LayoutParams(
        LinearLayout.LayoutParams.MATCH_PARENT,
        LinearLayout.LayoutParams.MATCH_PARENT));
    sampleList.setScaleX(1.0F);
    sampleList.setVisibility(View.VISIBLE);
    contentView.setScaleX(1.0F);
    restorePending = false;
  }

  public final synchronized void show() {
    // shown turns true only in onShown, after any slide-in finishes.
    if (shown)
      return;
    if (container == null)
      buildView();
    resetView();
    new StringBuilder("show ").append(System.currentTimeMillis());
    try {
    	// If adding fails, for example because the container is still attached, it is removed and
    	// added once more; a second failure is not caught.
    	windowManager.addView(container,
    			this.createLayoutParams(settings.scale));
    } catch (Exception e) {
    	windowManager.removeView(container);
    	windowManager.addView(container, this
    			.createLayoutParams(settings.scale));
	}
    
    // With animation on, onShown runs from the animation's end callback instead of here.
    if (settings.animate)
      animateSlide(true);
    else
      onShown();
    EventLogger.logEvent(context, "Sidebar_everywhere", "open");
  }

  private synchronized void onShown() {
    new StringBuilder("showDone ").append(System.currentTimeMillis());
    // Focus is needed for the container's key listener to see the back key.
    container.setFocusableInTouchMode(true);
    container.requestFocus();
    container.postDelayed(new Runnable() {
      @Override
      public void run() {
      }
    }, 500L);
    shown = true;
    listener.getHandle().notifyShown();
  }

  private synchronized void onHidden() {
    new StringBuilder("hideDone ").append(System.currentTimeMillis());
    try {
      // A failed removal, such as for a window that is no longer attached, is ignored so the
      // handle is still notified.
      windowManager.removeView(container);
    } catch (Exception localException) {
    }
    this.listener.getHandle().notifyHidden();
    if (restorePending && !settings.valid)
      KeyEventHelper.pingHandler(handler);
  }

  
  public final synchronized void hide() {
    if (!shown)
      return;
    // Cleared before the slide-out, so a second hide returns early and touches or back presses
    // during the slide are ignored.
    shown = false;
    try {
      // The dim drops to 0 at once, so the screen behind brightens while the panel slides away;
      // without initialized there is no dim flag to update.
      if (settings.initialized)
        windowManager.updateViewLayout(
            container,
            createLayoutParams(0.0F));
    } catch (Exception localException) {
    }
    if (settings.animate)
      animateSlide(false);
    else
      onHidden();
    EventLogger.logEvent(context, "Sidebar_everywhere", "close");
  }
  
  /**
   * The width comes from settings and the height fills the screen. Dimming applies only when
   * settings.initialized. Mode 0 pins the panel to the right edge.
   */
  private WindowManager.LayoutParams createLayoutParams(float dimAmount) {
    // TYPE_PHONE puts the panel in a system window above app windows, and TRANSLUCENT lets a
    // see-through background colour show.
    WindowManager.LayoutParams localLayoutParams = new WindowManager.LayoutParams(
        settings.getUsableWidth(context), WindowManager.LayoutParams.MATCH_PARENT,
        WindowManager.LayoutParams.TYPE_PHONE,
        (settings.initialized) ? WindowManager.LayoutParams.FLAG_DIM_BEHIND
            : 0, PixelFormat.TRANSLUCENT);
    if (settings.initialized)
      localLayoutParams.dimAmount = dimAmount;
    localLayoutParams.gravity = ((settings.sidebarMode == 0) ? Gravity.RIGHT : Gravity.LEFT)
        | Gravity.TOP;
    return localLayoutParams;
  }

  public final boolean isShown() {
    return this.shown;
  }

  /**
   * Reapplies width, side and dim to a shown panel, for example after settings change; nothing
   * happens while hidden, and errors are swallowed.
   */
  public final void updateLayout() {
    try {
      if (this.shown)
        windowManager.updateViewLayout(container,
            createLayoutParams(settings.scale));
      return;
    } catch (Exception localException) {
    }
  }

  /**
   * The X offset equals the panel width, so the panel starts or ends just off its own edge: with
   * width 300 and mode 0, showing slides from 300 to 0 and hiding from 0 to 300; other modes use
   * -300.
   */
  private void animateSlide(boolean isShown) {
    int width = this.settings.getUsableWidth(this.context);
    this.animationSet = new AnimationSet(true);
    if (isShown) {
      if (this.settings.sidebarMode == 0) {
        this.slideAnimation = new TranslateAnimation(width, 0.0F, 0.0F, 0.0F);
      } else {
        this.slideAnimation = new TranslateAnimation(-width, 0.0F, 0.0F, 0.0F);
      }
      this.slideAnimation.setDuration(200L);
    } else {
      if (this.settings.sidebarMode == 0) {
        this.slideAnimation = new TranslateAnimation(0.0F, width, 0.0F, 0.0F);
      } else {
        this.slideAnimation = new TranslateAnimation(0.0F, -width, 0.0F, 0.0F);
      }
      this.slideAnimation.setDuration(200L);
    }
    // The content stays at the end offset once the 200 ms slide ends, so after sliding out it
    // doesn't snap back into view before the window is removed.
    this.animationSet.setFillAfter(true);
    this.slideAnimation
        .setAnimationListener(new Animation.AnimationListener() {
          @Override
          public void onAnimationStart(Animation animation) {
          }

          @Override
          public void onAnimationEnd(Animation animation) {
            if (!isShown) {
              // onHidden is posted so the window is removed after this callback returns, not while
              // the animation is still being dispatched.
              container.post(new Runnable() {
                @Override
                public void run() {
                  onHidden();
                }
              });
              return;
            }
            onShown();
          }

          @Override
          public void onAnimationRepeat(Animation animation) {
          }
        });
    this.animationSet.addAnimation(this.slideAnimation);
    this.contentView.startAnimation(this.animationSet);
  }
}
