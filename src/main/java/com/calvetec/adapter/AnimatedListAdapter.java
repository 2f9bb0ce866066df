/*
 * Binds a list of AppInfo2 entries to RecyclerView rows showing an icon and label, and on the
 * first bind of each position queues a slide-left animation for that row into one shared
 * AnimatorSet. Callers pass the data through setItems and a completion callback through
 * setListener, then call startAnimations to run all queued animators together. Each animator is
 * delayed by its row's position. When the set ends and a bound position qualifies, the
 * OnAnimationsDoneListener is called and then cleared, so later end events do not call it again.
 */
package com.calvetec.adapter;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewAnimator;

import com.calvetec.battery.R;
import com.calvetec.model.AppInfo2;

import java.util.ArrayList;
import java.util.List;

public final class AnimatedListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * setItems replaces this reference with the caller's list.
     */
    List<AppInfo2> items = new ArrayList<>();
    /**
     * Distance in pixels that each row slides left; the animator moves translationX from 0 to
     * -offset.
     */
    private int offset;
    private Context context;
    OnAnimationsDoneListener listener;
    /**
     * Positions that already have an animator queued, so rebinding a recycled row does not queue a
     * second one.
     */
    private List<Integer> animatedPositions = new ArrayList<>();
    /**
     * Shared by all rows; every queued animator and listener collects here until startAnimations
     * runs the set.
     */
    private AnimatorSet animatorSet = new AnimatorSet();
    private ItemMarker itemClickListener;

    public AnimatedListAdapter(Context context, int offset) {
        this.context = context;
        this.offset = offset;
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View itemView = LayoutInflater.from(context).inflate(R.layout.animated_app_item, viewGroup, false);
        return new AnimatedViewHolder(itemView);
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        final AnimatedViewHolder viewHolder = (AnimatedViewHolder) holder;
        viewHolder.icon.setBackgroundDrawable(items.get(position).icon);
        viewHolder.title.setText(items.get(position).label);

        if (!animatedPositions.contains(position)) {
            animatedPositions.add(position);

            // Moves the whole row view from its resting place to offset pixels left.
            ObjectAnimator animator = ObjectAnimator.ofFloat(viewHolder.itemView, ViewAnimator.TRANSLATION_X, 0, -offset);
            animator.setInterpolator(new AccelerateInterpolator());
            // Staggers rows by 50 ms per position, so position 0 starts at once and position 4
            // after 200 ms, each running 100 ms.
            animator.setStartDelay(position * 50);
            animator.setDuration(100);
            // play() adds the animator without ordering it against the others, so all rows share
            // the set's start time and differ only by their start delays.
            animatorSet.play(animator);
            // The listener goes on the set, not on this animator, so it gets the set's end or
            // cancel event; each newly bound position adds one more listener.
            animatorSet.addListener(new Animator.AnimatorListener() {
                @Override
                public final void onAnimationStart(Animator animation) {
                }

                @Override
                public final void onAnimationEnd(Animator animation) {
                    // Qualifies for positions 3 and up, or the last item of a shorter list; with
                    // two items only position 1 qualifies. Nulling the field stops the remaining
                    // set listeners from calling it again.
                    if ((position >= 3 || position == items.size() - 1) && listener != null) {
                        listener.onAnimationsDone();
                        listener = null;
                    }
                }

                @Override
                public final void onAnimationCancel(Animator animation) {
                    // On cancel, only the listener bound for the last item reports completion, and
                    // the callback is not cleared here.
                    if (position == items.size() - 1 && listener != null) {
                        listener.onAnimationsDone();
                    }
                }

                @Override
                public final void onAnimationRepeat(Animator animation) {

                }
            });
        }

        if (itemClickListener != null) {
            //添加点击
            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View v) {
                    viewHolder.getPosition();
                }
            });
        }
    }

    @Override
    public final int getItemCount() {
        return items.size();
    }

    public final void setListener(OnAnimationsDoneListener listener) {
        this.listener = listener;
    }

    public final void setItems(List<AppInfo2> items) {
        this.items = items;
    }

    /**
     * Starts only what binds have queued so far; rows bound after this call add animators to the
     * same set but are not started by this call.
     */
    public final void startAnimations() {
        if (animatorSet != null) {
            animatorSet.start();
        }
    }

    public interface OnAnimationsDoneListener {
        public void onAnimationsDone();
    }

    public interface ItemMarker {
    }

    /**
     * Caches the icon and label views, looked up once per inflated row.
     */
    final class AnimatedViewHolder extends RecyclerView.ViewHolder {
        ImageView icon;
        TextView title;

        public AnimatedViewHolder(View itemView) {
            super(itemView);
            icon = (ImageView) itemView.findViewById(R.id.animated_app_icon);
            title = (TextView) itemView.findViewById(R.id.animated_app_label);
        }
    }
}
