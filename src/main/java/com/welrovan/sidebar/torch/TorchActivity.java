/*
 * Runs a torch in one of two modes: camera flash through TorchController, or a bright full-screen
 * background with system brightness forced up. Either mode can blink at a level from 0 to 9 chosen
 * on a slider. All torch state is held in static fields shared with one self-reposting Runnable on
 * a Handler, so a blinking flash can keep running after the activity is destroyed. onCreate
 * restores the saved flash state and wires the buttons. turnOn, turnOff and the mode icon move
 * between states, and onStop saves the flash state and puts back the user's brightness.
 */
package com.welrovan.sidebar.torch;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.PermissionChecker;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nl.analytics.EventLogger;
import com.galtanix.ads.FbInterstitialListener;
import com.galtanix.util.DialogBuilder;
import com.welrovan.sidebar.R;
import com.welrovan.sidebar.utils.DisplayUtils;

public class TorchActivity extends Activity {
  /**
   * Name of the preferences file that carries the flash on/off state and blink level from onStop
   * to the next onCreate.
   */
  public static String prefsName = "torch_config";
  static Handler handler;
  /**
   * flashMode and screenMode pick which source the buttons and the blink runnable act on; flashOn
   * and screenOn record whether that source is currently lit.
   */
  static boolean flashMode;
  static boolean screenMode;
  static boolean flashOn;
  static boolean screenOn;
  /**
   * Screen-blink phase: true right after the w background is set, false after u.
   */
  static boolean screenToggle;
  static View backgroundView;
  static TorchController controller;
  // blink delay in ms for each frequency level, for the flash and for the screen
  static int[] blinkDelays = new int[]{ 0, 1500, 1000, 800, 600, 400, 200, 100, 50, 20 };
  /**
   * Both tables are indexed by blinkFrequency, so the level must stay within 0..9. Entry 0 is
   * never used as a delay, because level 0 means a steady light. For example, level 3 toggles the
   * flash every 800 ms but the screen every 1100 ms.
   */
  static int[] screenDelays = new int[]{ 0, 1500, 1300, 1100, 900, 700, 500, 400, 300, 200 };
  /**
   * Each run toggles the active source once and reposts itself with the delay for the current
   * level, and this chain is what makes the blink. Runs do nothing while the active source's on
   * flag is false.
   */
  static Runnable blinkRunnable = new Runnable() {
    @Override public final void run() {
      if (flashMode && flashOn) {
        if (controller.isOn()) {
          controller.turnOff();
        } else {
          controller.turnOn();
        }
        if (blinkFrequency > 0) {
          // Removing before reposting keeps at most one pending copy of the runnable for the
          // flash.
          handler.removeCallbacks(blinkRunnable);
          handler.postDelayed(blinkRunnable, blinkDelays[blinkFrequency]);
        } else if (blinkFrequency == 0) {
          handler.removeCallbacks(blinkRunnable);
          if (!controller.isOn()) {
            controller.turnOn();
          }
        }
      } else if (screenMode & screenOn) {
        if (screenToggle) {
          backgroundView.setBackgroundResource(R.drawable.u);
          screenToggle = false;
        } else {
          backgroundView.setBackgroundResource(R.drawable.w);
          screenToggle = true;
        }
        if (blinkFrequency > 0) {
          handler.postDelayed(blinkRunnable, screenDelays[blinkFrequency]);
        } else if (blinkFrequency == 0) {
          handler.removeCallbacks(blinkRunnable);
          // The toggle above may have just shown u; at level 0 the w background is put back so the
          // screen rests on the bright image.
          if (!screenToggle) {
            backgroundView.setBackgroundResource(R.drawable.w);
          }
        }
      }
    }
  };
  /**
   * Current blink level; 0 means steady. It is static so a blinking flash keeps its level after
   * the activity is gone.
   */
  static int blinkFrequency = 0;
  private SharedPreferences prefs;
  ImageView onIcon;
  ImageView offIcon;
  ImageView modeIcon;
  View modeButton;
  View frequencySlider;
  TextView frequencyText;
  /**
   * The user's own brightness mode and percentage, captured by loadBrightnessSettings and written
   * back when leaving screen mode and in onStop.
   */
  boolean autoBrightness;
  int brightness;

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.b);
    prefs = getSharedPreferences(prefsName, 0);
    boolean isFlashlight = true;
    //check Camera permission
    if (Build.VERSION.SDK_INT >= 23) {
      // On API 23+, checkCameraPermission also shows a request dialog when the permission is
      // missing, so a first launch prompts the user and starts with the flash off.
      if (!checkCameraPermission()) {
        //no Camera permission yet
        isFlashlight = false;
      }
    }
    flashMode = true;
    flashOn = isFlashlight;
    screenMode = false;
    screenOn = false;
    handler = new Handler();
    controller = TorchController.getInstance();
    backgroundView = findViewById(R.id.ab);
    frequencySlider = findViewById(R.id.H);
    frequencyText = (TextView) findViewById(R.id.aQ);
    onIcon = (ImageView) findViewById(R.id.L);
    offIcon = (ImageView) findViewById(R.id.K);
    modeIcon = (ImageView) findViewById(R.id.J);
    if (flashMode & flashOn) {
      offIcon.setVisibility(View.INVISIBLE);
      onIcon.setVisibility(View.VISIBLE);
      // The flag saved in onStop decides the start-up path. If it is false, the flash is turned on
      // steady. If it is true, the saved level is restored and blinking restarts; a saved level of
      // 0 triggers no further call here.
      boolean isFlashlightOn = prefs.getBoolean("is_flashlight_on", false);
      if (!isFlashlightOn) {
        controller.turnOn();
        controller.prepare();
      } else {
        blinkFrequency = prefs.getInt("flashlight_blink_frequency", 0);
        if (blinkFrequency > 0) {
          frequencyText.setText(String.valueOf(blinkFrequency));
          ((HorizontalScrollView) frequencySlider).setFrequency(blinkFrequency);
          handler.removeCallbacks(blinkRunnable);
          handler.postDelayed(blinkRunnable, blinkDelays[blinkFrequency]);
        }
      }
    }
    modeButton = findViewById(R.id.aO);
    ((HorizontalScrollView) frequencySlider).setFrequencyListener(new HorizontalScrollView.FrequencyListener() {
      @Override public final void onFrequencyChanged(int frequency) {
        // Repeated reports of the same level are ignored. Otherwise each one would cause an extra
        // immediate toggle.
        if (blinkFrequency != frequency) {
          blinkFrequency = frequency;
          frequencyText.setText(Integer.toString(frequency));
          handler.removeCallbacks(blinkRunnable);
          // Posting with no delay makes the change take effect at once: one toggle now, then the
          // new level's delay, or a steady light at 0.
          handler.post(blinkRunnable);
        }
      }
    });
    modeButton.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        // The visible icon serves as the on/off state, so this button flips whichever one is
        // showing.
        if (offIcon.getVisibility() == View.VISIBLE) {
          turnOn();
        } else if (onIcon.getVisibility() == View.VISIBLE) {
          turnOff();
        }
      }
    });
    offIcon.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        turnOn();
      }
    });
    modeIcon.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        // Switching to screen mode writes system brightness, so on API 23+ it needs write-settings
        // access; without it, a dialog opens and the mode stays flash.
        if (flashMode) {
          boolean canWrite = true;
          if (Build.VERSION.SDK_INT >= 23) {
            if (!Settings.System.canWrite(TorchActivity.this)) {
              canWrite = false;
            }
          }
          if (!canWrite) {
            showWriteSettingsDialog();
          } else {
            flashMode = false;
            screenMode = true;
            modeIcon.setImageResource(R.drawable.v);
            // The user's brightness is captured before it is forced to 90 percent, so turnOff or a
            // switch back can restore it.
            loadBrightnessSettings();
            handler.removeCallbacks(blinkRunnable);
            // The screen lights at once only if the flash was lit; the current blink level carries
            // over, using the screen delays.
            if (flashOn) {
              screenOn = true;
              screenToggle = true;
              flashOn = false;
              onIcon.setImageResource(R.drawable.x);
              modeButton.setBackgroundResource(R.drawable.ab);
              backgroundView.setBackgroundResource(R.drawable.w);
              modeIcon.setImageResource(R.drawable.y);
              frequencySlider.setVisibility(View.INVISIBLE);
              frequencyText.setVisibility(View.INVISIBLE);
              controller.turnOff();
              applyScreenBrightness(false, 90);
              if (blinkFrequency > 0) {
                handler.postDelayed(blinkRunnable, screenDelays[blinkFrequency]);
              }
            }
          }
        } else {
          flashMode = true;
          screenMode = false;
          modeIcon.setImageResource(R.drawable.Z);
          // The user's brightness is restored and the flash lit only when the screen was lit;
          // otherwise just the mode flags and icon change.
          if (screenOn) {
            applyScreenBrightness(autoBrightness, brightness);
            screenOn = false;
            screenToggle = false;
            flashOn = true;
            onIcon.setImageResource(R.drawable.Y);
            modeButton.setBackgroundResource(R.drawable.aa);
            backgroundView.setBackgroundResource(R.drawable.X);
            frequencySlider.setVisibility(View.VISIBLE);
            frequencyText.setVisibility(View.VISIBLE);
            if (blinkFrequency == 0) {
              if (!controller.isOn()) {
                controller.turnOn();
              }
            } else if (blinkFrequency > 0) {
              handler.postDelayed(blinkRunnable, blinkDelays[blinkFrequency]);
            }
          }
        }
      }
    });
    loadBrightnessSettings();
  }

  /**
   * Lights the current mode's source after checking its permission. On failure it shows the off
   * icon and clears the on flags, so any pending blink run does nothing.
   */
  void turnOn() {
    boolean hasPermission = true;
    if (flashMode) {
      // The dialog for a missing camera permission is shown inside checkCameraPermission, so none
      // is needed here.
      if (!checkCameraPermission()) {
        hasPermission = false;
      }
      if (!hasPermission) {
        offIcon.setVisibility(View.VISIBLE);
        onIcon.setVisibility(View.INVISIBLE);
        screenOn = false;
        screenMode = false;
        flashOn = false;
        return;
      }
    } else {
      if (Build.VERSION.SDK_INT >= 23) {
        if (!Settings.System.canWrite(this)) {
          hasPermission = false;
        }
      }
      if (!hasPermission) {
        showWriteSettingsDialog();
        offIcon.setVisibility(View.VISIBLE);
        onIcon.setVisibility(View.INVISIBLE);
        screenOn = false;
        flashMode = false;
        flashOn = false;
        return;
      }
    }
    //enter this brightness mode
    offIcon.setVisibility(View.INVISIBLE);
    onIcon.setVisibility(View.VISIBLE);
    if (flashMode) {
      onIcon.setImageResource(R.drawable.Y);
      flashOn = true;
      // At level 0 the flash is lit steady; otherwise the blink chain starts after one delay
      // period.
      if (blinkFrequency == 0) {
        controller.turnOn();
      } else if (blinkFrequency > 0) {
        handler.removeCallbacks(blinkRunnable);
        handler.postDelayed(blinkRunnable, blinkDelays[blinkFrequency]);
      }
    } else {
      screenOn = true;
      screenToggle = true;
      backgroundView.setBackgroundResource(R.drawable.w);
      onIcon.setImageResource(R.drawable.x);
      frequencySlider.setVisibility(View.INVISIBLE);
      frequencyText.setVisibility(View.INVISIBLE);
      modeButton.setBackgroundResource(R.drawable.ab);
      modeIcon.setImageResource(R.drawable.y);
      // Screen mode forces manual brightness at 90 percent, which applyScreenBrightness turns into
      // 229.
      applyScreenBrightness(false, 90);
      if (blinkFrequency > 0) {
        handler.removeCallbacks(blinkRunnable);
        handler.postDelayed(blinkRunnable, screenDelays[blinkFrequency]);
      }
    }
    if (DisplayUtils.needsRefresh(this)) {
      DisplayUtils.refresh(this);
    }
  }

  void turnOff() {
    //enter this not-brightness mode
    frequencySlider.setVisibility(View.VISIBLE);
    frequencyText.setVisibility(View.VISIBLE);
    modeButton.setBackgroundResource(R.drawable.aa);
    offIcon.setVisibility(View.VISIBLE);
    onIcon.setVisibility(View.INVISIBLE);
    // Cancelling stops the self-reposting blink chain before the source is switched off.
    handler.removeCallbacks(blinkRunnable);
    // In screen mode, turning off restores the user's brightness; in flash mode, it turns off the
    // camera flash.
    if (screenMode) {
      screenOn = false;
      screenToggle = false;
      backgroundView.setBackgroundResource(R.drawable.X);
      modeIcon.setImageResource(R.drawable.v);
      applyScreenBrightness(autoBrightness, brightness);
    } else {
      flashOn = false;
      controller.turnOff();
    }
    if (DisplayUtils.needsRefresh(this)) {
      DisplayUtils.refresh(this);
    }
  }

  /**
   * Returns the current camera grant. When the permission is missing, it also shows a dialog whose
   * button requests it with code 1001. The request is not awaited, so this call returns false
   * whatever the user chooses later.
   */
  final boolean checkCameraPermission() {
    boolean isCameraPermissionGranted = true;
    if (PermissionChecker.checkSelfPermission(getApplicationContext(), Manifest.permission.CAMERA)
        != PackageManager.PERMISSION_GRANTED) {
      isCameraPermissionGranted = false;
      final DialogBuilder dialog = new DialogBuilder(this);
      dialog.setTitle(R.string.A).setMessage(R.string.s).setPositiveButton(R.string.p, new View.OnClickListener() {
        @Override public void onClick(View v) {
          ActivityCompat.requestPermissions(TorchActivity.this,
              new String[] { Manifest.permission.CAMERA }, 1001);
          dialog.dismiss();
        }
      }).show();
    }
    return isCameraPermissionGranted;
  }

  /**
   * Opens the system write-settings page for this package. Any exception from startActivity is
   * swallowed, so the dialog is still dismissed.
   */
  final void showWriteSettingsDialog() {
    final DialogBuilder dialog = new DialogBuilder(this);
    dialog.setTitle(R.string.B).setMessage(R.string.s).setPositiveButton(R.string.p, new View.OnClickListener() {
      @Override public void onClick(View v) {
        Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
        Uri data = Uri.parse("package:" + getPackageName());
        intent.setData(data);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
          startActivity(intent);
        } catch (Exception e) {
          // no handle
        }
        dialog.dismiss();
      }
    }).show();
  }

  final void loadBrightnessSettings() {
    // Both branches read the same percentage; only the auto flag differs.
    if (DisplayUtils.isAutoBrightness(this)) {
      autoBrightness = true;
      brightness = DisplayUtils.getBrightnessPercent(this);
    } else {
      autoBrightness = false;
      brightness = DisplayUtils.getBrightnessPercent(this);
    }
  }

  /**
   * Writes the brightness mode, then the value. On API 23+ each write happens only if
   * write-settings access is granted; below 23 both are written directly.
   */
  final void applyScreenBrightness(boolean isAuto, int brightnessPercentage) {
    if (Build.VERSION.SDK_INT >= 23) {
      if (Settings.System.canWrite(this)) {
        if (isAuto) {
          Settings.System.putInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE,
              Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC);
        } else {
          Settings.System.putInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE,
              Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
        }
      }
    } else {
      if (isAuto) {
        Settings.System.putInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE,
            Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC);
      } else {
        Settings.System.putInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE,
            Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
      }
    }
    // Converts a percentage to the 0..255 system range; for example, 90 becomes 0.9 × 255 = 229.5,
    // truncated to 229. The float cast stops integer division from making every value below 100
    // zero.
    int actualBrightness = (int) (((float) brightnessPercentage / 100) * 255);
    if (Build.VERSION.SDK_INT >= 23) {
      if (Settings.System.canWrite(this)) {
        Settings.System.putInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS,
            actualBrightness);
      }
    } else {
      Settings.System.putInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS,
          actualBrightness);
    }
  }

  @Override protected void onStop() {
    super.onStop();
    prefs.edit().putBoolean("is_flashlight_on", flashOn).commit();
    // The blink level is saved only while the flash is lit; otherwise 0 is stored, alongside a
    // false on-flag.
    prefs.edit().putInt("flashlight_blink_frequency", flashOn ? blinkFrequency : 0).commit();
    //restore the saved brightness settings
    if (Build.VERSION.SDK_INT >= 23) {
      if (Settings.System.canWrite(this)) {
        applyScreenBrightness(autoBrightness, brightness);
      }
    } else {
      applyScreenBrightness(autoBrightness, brightness);
    }
    Intent intent = new Intent();
    // Broadcasts action_update_tools_view so that components listening for this action can refresh
    // their view of the torch state.
    intent.setAction("action_update_tools_view");
    sendBroadcast(intent);
  }

  @Override protected void onDestroy() {
    super.onDestroy();
    // With the flash off, the controller is released and the shared state is cleared. With the
    // flash lit and steady, only the handler is dropped. A blinking flash keeps its handler and
    // controller, so the blink chain outlives the activity.
    if (!flashOn) {
      controller.release();
      handler.removeCallbacks(blinkRunnable);
      handler = null;
      controller = null;
      blinkFrequency = 0;
    } else {
      if (blinkFrequency == 0) {
        handler.removeCallbacks(blinkRunnable);
        handler = null;
      }
    }
    backgroundView = null;
    FbInterstitialListener.getInstance(getApplicationContext());
  }

  /**
   * Starts the torch screen from any context.
   */
  public static void start(Context context) {
    Intent intent = new Intent(context, TorchActivity.class);
    context.startActivity(intent);
  }

  @Override protected void onResume() {
    super.onResume();
    // EventLogger is given the matching resume and pause calls for this activity.
    EventLogger.onResume(this);
  }

  @Override protected void onPause() {
    super.onPause();
    EventLogger.onPause(this);
  }
}
