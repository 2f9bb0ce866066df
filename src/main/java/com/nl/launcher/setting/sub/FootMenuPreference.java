/*
 * Preference row whose layout carries two ripple buttons: one opens an animated rating dialog, and
 * the other hands the hosting activity to Global.shareNLLauncher. onBindView wires both listeners
 * each time the row is bound, and each acts only after its ripple animation completes. The dialog
 * offers an email feedback action and a market-link rating action; both close the dialog before
 * launching anything.
 */
package com.nl.launcher.setting.sub;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.welrovan.nl.R;
import com.nl.launcher.Global;
import com.nl.launcher.dialog.MaterialDialog;
import com.nl.ripple.layout.RippleView;

public class FootMenuPreference extends Preference {

	public FootMenuPreference(Context context) {
		super(context);
	}

	public FootMenuPreference(Context context, AttributeSet attrs) {
		super(context, attrs);		
	}

	public FootMenuPreference(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);	
	}

	// Shows the animated rate dialog with its feedback and rate buttons
	private void showRateDialog(final Context context) {
		// The context must be an Activity, since it is cast to get a layout inflater; any other
		// context fails with a ClassCastException.
		View view = ((Activity) context).getLayoutInflater().inflate(R.layout.rate_dialog_layout, null);
		final LinearLayout starLayout = (LinearLayout) view.findViewById(R.id.rate_star_layout);
		final ImageView star = (ImageView) view.findViewById(R.id.rate_star);
		final ImageView hand = (ImageView) view.findViewById(R.id.rate_hand);
		// The child count is read once, and every child of the star layout gets the shrinking
		// animation.
		final int starCount = starLayout.getChildCount();
		final Animation smallAnimation = AnimationUtils.loadAnimation(context, R.anim.rate_down_change_small);
		final Animation bigAnimation = AnimationUtils.loadAnimation(context, R.anim.rate_down_change_big);
		// Fill-after keeps the hand and star at their final animated size instead of snapping back
		// when the animation ends.
		bigAnimation.setFillEnabled(true);
		bigAnimation.setFillAfter(true);
		final Animation bigNoDelayAnimation = AnimationUtils.loadAnimation(context, R.anim.rate_down_change_big_nodelay);
		bigNoDelayAnimation.setFillEnabled(true);
		bigNoDelayAnimation.setFillAfter(true);
		final Handler handler = new Handler();
		// Posted once when the dialog opens, this shrinks every child of the star layout and grows
		// the hand and the separate star view.
		final Runnable starAnimation = new Runnable() {
			@Override
			public void run() {
				for (int i = 0; i < starCount; i++) {
					starLayout.getChildAt(i).startAnimation(smallAnimation);
				}
				hand.startAnimation(bigAnimation);
				star.startAnimation(bigNoDelayAnimation);
			}
		};
		final MaterialDialog dialog = new MaterialDialog(context);
		dialog.setView(view);
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialogInterface) {
				// Removes the runnable if it is still queued, so no animation starts on the views
				// of a dismissed dialog.
				handler.removeCallbacks(starAnimation);
			}
		});
		View feedback = view.findViewById(R.id.feecback);
		if (feedback != null) {
			feedback.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
					try {
						// A bare mailto: URI opens an email composer with no recipient; when no
						// app handles it, the tap only closes the dialog.
						context.startActivity(new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:")));
					} catch (ActivityNotFoundException e) {
						// no email app is available
					}
				}
			});
		}
		View rate = view.findViewById(R.id.rate);
		if (rate != null) {
			rate.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
					String packageName = context.getPackageName();
					try {
						context.startActivity(new Intent("android.intent.action.VIEW",
						                                 Uri.parse("market://details?id=" + packageName)));
					} catch (ActivityNotFoundException e) {
						// no app handles market links
					}
				}
			});
		}
		// Posting defers the animation to a later pass of the main loop, so it starts after show()
		// has run.
		handler.post(starAnimation);
		dialog.show();
	}
	
	@Override
    protected void onBindView(View view) {
        super.onBindView(view);

        // Listeners are set again on every bind, and a NullPointerException anywhere stops the
        // remaining wiring.
        try{
    		//RateLayout
        	RippleView rateLayout = (RippleView)view.findViewById(R.id.rate_layout);
        	if (rateLayout != null) {
        		rateLayout.setOnRippleCompleteListener(new RippleView.RippleListener() {
    				@Override
    				public void onComplete(RippleView rippleView) {
    	                Context context = getContext();
    	                // getContext gives the preference's context, which showRateDialog requires
    	                // to be an Activity.
    	                if (context != null) {
    	                    showRateDialog(context);
    	                }
    				}
    			});
        	}

        	//Share Layout
        	RippleView shareLayout = (RippleView)view.findViewById(R.id.share_layout);
        	if (shareLayout != null) {
        	    shareLayout.setOnRippleCompleteListener(new RippleView.RippleListener() {

    				@Override
    				public void onComplete(RippleView rippleView) {

    					Context context = getContext();
    					if (context != null) {
    						// The context is cast to Activity here as well, so the share action
    						// also needs an activity context.
    						Global.shareNLLauncher((Activity)context);
    					}
    				}
    			});
        	}
        }catch(NullPointerException e){
        	// views missing from the layout are ignored
        }
    }
}
