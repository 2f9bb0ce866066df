/*
 * Holds one ad card that stays hidden until bind receives a new ad object. bind fills the title
 * and body from the ad and loads its image with Picasso at the icon's current size. It then stamps
 * the badge drawable into the bottom-right corner of the loaded bitmap, plays a bounce scale on
 * the icon, and sets a click listener that lays a full-size FacebookAdRecommendView over parent
 * and registers it with the ad. The bounds Rect is shared between the size step in bind and the
 * overlay's touch listener, and canvas and badgeDrawable exist only when the holder was given a
 * non-null parent.
 */
package com.welrovan.sidebar.holder;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.BounceInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.picasso.Target;
import com.squareup.picasso.Picasso;
import com.galtanix.views.FacebookAdRecommendView;
import com.welrovan.sidebar.R;

public final class AdCardHolder extends RecyclerView.ViewHolder {
    private RelativeLayout root;
    private ImageView iconView;
    private TextView titleView, bodyView;
    /**
     * The last ad bound; bind compares against it by reference, so the same object is not bound
     * twice.
     */
    private com.facebook.ads.j nativeAd;
    private ViewGroup parent;
    private Canvas canvas;
    private BitmapDrawable badgeDrawable;
    /**
     * Reused scratch rect: bind copies the icon drawable's bounds into it, and the overlay's touch
     * listener overwrites it with the content layout's hit rect.
     */
    Rect bounds = new Rect();

    public AdCardHolder(View view,ViewGroup parent) {
        super(view);
        this.root = (RelativeLayout) view;
        this.root.setVisibility(View.GONE);
        this.parent = parent;
        this.iconView = (ImageView) this.root.findViewById(R.id.z);
        this.titleView = (TextView) this.root.findViewById(R.id.C);
        this.bodyView = (TextView) this.root.findViewById(R.id.B);
        // Without a parent, no badge or canvas is prepared, so the badge step in onBitmapLoaded
        // throws, the exception is swallowed, and the icon stays unchanged.
        if(this.parent != null){
            this.badgeDrawable = (BitmapDrawable) this.parent.getResources().getDrawable(R.drawable.m);
            // The bounds equal the bitmap's pixel size, so draw places the badge at the canvas
            // origin, which the later translate then moves.
            this.badgeDrawable.setBounds(0, 0, badgeDrawable.getBitmap().getWidth(), badgeDrawable.getBitmap().getHeight());
            this.canvas = new Canvas();
        }
    }

    public final void bind(final com.facebook.ads.j nativeAd) {
        // A null ad, or the ad already shown, returns early, so rebinding the same ad neither
        // reloads the image nor replays the animation.
        if(nativeAd == null || nativeAd == this.nativeAd) {
            return;
        }
        if(root.getVisibility() != View.VISIBLE) {
            root.setVisibility(View.VISIBLE);
        }

        titleView.setText(nativeAd.g());
        bodyView.setText(nativeAd.i());
        String imageUrl = nativeAd.e().a();
        final Drawable curBgDrawable = iconView.getDrawable();
        // With no current drawable, bounds keeps whatever rect it last held; a fresh holder's rect
        // is empty.
        if (curBgDrawable != null) {
            curBgDrawable.copyBounds(bounds);
        }
        int width = bounds.width();
        int height = bounds.height();
        // An empty or unset size falls back to dimension b for both sides; for example, a 0x0 rect
        // becomes a square of that size.
        if(width <= 0 || height <= 0) {
            width = root.getContext().getResources().getDimensionPixelOffset(R.dimen.b);
            height = root.getContext().getResources().getDimensionPixelOffset(R.dimen.b);
        }
        if(!TextUtils.isEmpty(imageUrl)) {
            Picasso.with(root.getContext()).load(imageUrl).resize(width,height).into(new Target() {
                @Override
                public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                    //draw ad tag on icon view.
                    try{
                        canvas.setBitmap(bitmap);
                        canvas.save();
                        // Places the badge flush with the bottom edge and 3 px in from the right:
                        // for a 96x96 bitmap and a 24x16 badge, the origin is (69, 80).
                        canvas.translate(bitmap.getWidth() - badgeDrawable.getBounds().width() - 3,
                                bitmap.getHeight() - badgeDrawable.getBounds().height());
                        badgeDrawable.draw(canvas);
                        canvas.restore();
                        // The bitmap is set on the icon only after the badge is drawn; an
                        // exception anywhere in the block keeps the previous icon.
                        iconView.setImageBitmap(bitmap);
                    }catch(Exception e){}
                }

                @Override
                public void onBitmapFailed(Drawable errorDrawable) {
                    //no-ops.
                }

                @Override
                public void onPrepareLoad(Drawable placeHolderDrawable) {
                }
            });
        }

        // Recorded after the image request starts, so the early-return check in later binds sees
        // this ad.
        this.nativeAd = nativeAd;

        View iconView = this.iconView;
        ObjectAnimator scaleX = ObjectAnimator.ofFloat(iconView, "scaleX", 1.0f,1.2f,1.0f);
        ObjectAnimator scaleY = ObjectAnimator.ofFloat(iconView, "scaleY", 1.0f,1.2f,1.0f);
        // The pivot sits at the centre of the measured size, so 72 px gives 36; before the icon is
        // measured, both values are 0 and the scale grows from the top-left corner.
        iconView.setPivotX(iconView.getMeasuredWidth() / 2);
        iconView.setPivotY(iconView.getMeasuredHeight() / 2);
        AnimatorSet animSet = new AnimatorSet();
        animSet.playTogether(scaleX, scaleY);
        animSet.setInterpolator(new BounceInterpolator());
        // Both axes go from 1.0 to 1.2 and back in 1400 ms under a bounce interpolator.
        animSet.setDuration(1400);
        animSet.start();

        root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //show ad.
                FacebookAdRecommendView adView = (FacebookAdRecommendView) LayoutInflater.from(root.getContext()).inflate(R.layout.f, parent, false);
                adView.bindFacebookAd(nativeAd, root.getContext());
                final LinearLayout layout = (LinearLayout) adView.findViewById(R.id.A);
                adView.setDisplayMode(1);
                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) adView.getLayoutParams();
                params.gravity = Gravity.CENTER;
                params.height = FrameLayout.LayoutParams.MATCH_PARENT;
                params.width = FrameLayout.LayoutParams.MATCH_PARENT;
                adView.setBackgroundColor(parent.getResources().getColor(R.color.e));
                parent.addView(adView, params);
                // Registered after the view has been added to parent and already holds the ad's
                // content.
                nativeAd.a(adView);

                //consume touches outside the ad content.
                adView.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        int x = (int) event.getX();
                        int y = (int) event.getY();
                        // getHitRect gives the layout's rect in adView coordinates, the same frame
                        // as event.getX and getY; a touch outside it returns true and is consumed,
                        // and one inside returns false.
                        layout.getHitRect(bounds);
                        return !bounds.contains(x, y);
                    }
                });
            }
        });
    }
}
