/*
 * Turns the camera flash into a torch and back, keeping the opened Camera in a field between
 * calls. toggle flips the state. Turning on opens the camera if needed, sets torch mode and starts
 * a preview on a dummy texture; turning off stops and releases it. Any failure releases the camera
 * and, from API 23 on, may show a dialog asking for camera permission. applyState only updates the
 * icon and calls the base class, so all hardware work happens in toggle, and unbind releases a
 * camera left open.
 */
package com.nl.switchwidget.toggles;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.PermissionChecker;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.welrovan.nl.R;
import com.nl.launcher.dialog.MaterialDialog;
import com.nl.switchwidget.SwitchBase;

public final class FlashlightSwitch extends SwitchBase {

	private final int STATE_ON = 1;// 照明灯开
	private final int STATE_OFF = 0;// 照明灯关
	/**
	 * Non-null only while the torch is on; this field holds the open camera until stopPreview and
	 * release.
	 */
	private Camera camera;// 摄像
	private int[] icons = { R.drawable.switch_flash_light_state_off,
			R.drawable.switch_flash_light_state_on };
	private ImageView icon;
	private Activity activity;

	public FlashlightSwitch(final Activity ctx) {
		super(ctx);
		this.activity = ctx;
		title = ctx.getResources().getString(R.string.switch_flashlightswitch);
	}

	@SuppressWarnings("deprecation")
	@Override
	public final void toggle() {
		// queryState is not overridden here, so the value comes from the base class.
		int state = queryState() == STATE_ON ? STATE_ON : STATE_OFF;
		PackageManager pm = getContext().getPackageManager();
		// Without a flash the camera is not touched, but applyState still runs with the unchanged
		// state.
		if (pm.hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH)) {
			try {
				if (state == STATE_ON) {
					camera.stopPreview();
					camera.release();
					camera = null;
					state = STATE_OFF;
				} else {
					if (camera == null) {
						camera = Camera.open();
					}
					Camera.Parameters parameters = camera.getParameters();
					parameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
					camera.setParameters(parameters);
					// startPreview needs a preview target; a SurfaceTexture provides one without
					// any visible view.
					camera.setPreviewTexture(new SurfaceTexture(0));
					camera.startPreview();
					state = STATE_ON;
				}
			} catch (Exception e) {
				// Camera.open can throw before camera is set, so release runs only when a camera
				// was actually opened. When camera is null, state keeps its earlier value.
				if (camera != null) {
					camera.stopPreview();
					camera.release();
					camera = null;
					state = STATE_OFF;
				}
				if (activity instanceof Activity) {
					requestCameraPermission(activity);
				} else {
					Toast.makeText(activity, R.string.unsupport,
							Toast.LENGTH_SHORT).show();
				}
			}
		}
		// Runs in every case so the icon shows the result; for example, a failed open from off
		// leaves state 0.
		applyState(state);
	}

	@Override
	public final void bindView(ImageView toggleImageView) {
		icon = toggleImageView;
		int state = queryState();
		icon.setImageResource(icons[state]);
	}

	@Override
	public final void unbind() {
		// Release the camera if it is still held
		if (camera != null) {
			camera.stopPreview();
			camera.release();
			camera = null;
		}
	}

	@Override
	public final void applyState(int state) {
		onStateChanged(state == STATE_ON ? STATE_OFF : STATE_ON, state); // 先回调一步，快速更新
		super.applyState(state);
	}

	@Override
	public final void onStateChanged(int orig, int current) {
		icon.setImageResource(icons[current]);
		super.onStateChanged(orig, current);
	}

	@Override
	public final String getTitle() {
		return title;
	}

	private static final String[] CAMERA_PERMISSIONS = { Manifest.permission.CAMERA};

	/**
	 * Does nothing below API 23 or when the permission is already granted.
	 */
	public static void requestCameraPermission(Activity activity) {
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
			int res = PermissionChecker.checkSelfPermission(activity, Manifest.permission.CAMERA);
			if (res != PackageManager.PERMISSION_GRANTED) {
				final MaterialDialog dialog2 = new MaterialDialog(activity);
				dialog2.setMessage(R.string.camera_permission_request)
						.setPositiveButton(R.string.allow, new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								// On exactly API 23 the runtime prompt is used. On later versions
								// the app details settings screen is opened instead.
								if(Build.VERSION.SDK_INT == Build.VERSION_CODES.M) {
									// request directly
									ActivityCompat.requestPermissions(activity, CAMERA_PERMISSIONS,
											101);
								}else{
									String pkg = activity.getPackageName();
									Intent appDetailViewIntent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", pkg, null));
									appDetailViewIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
									activity.startActivity(appDetailViewIntent);
								}
								dialog2.dismiss();
							}
						}).setNegativeButton(R.string.deny, null).show();
			}
		}
	}

}
