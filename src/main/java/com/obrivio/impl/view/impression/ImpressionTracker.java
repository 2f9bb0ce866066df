/*
 * Watches a set of views and, after each scheduled check, passes the visible ones with their
 * records to an ImpressionListener. track registers a view, hooks pre-draw and global-layout
 * listeners onto the root view's ViewTreeObserver, and schedules a visibility check 250 ms later
 * on the tracker's Handler. VisibilityChecker splits the tracked views into visible and hidden
 * maps and clears the scheduled flag so the next request can post again. Every 50 track calls,
 * views not re-tracked within the last 50 calls are dropped, and reset removes everything and
 * detaches from the observer.
 */
package com.obrivio.impl.view.impression;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.ViewTreeObserver;

import com.obrivio.Ad;
import com.obrivio.impl.Constants;
import com.obrivio.util.ViewUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/** Tracks a set of views and reports the visible ones to a listener.
 * */
public final class ImpressionTracker {
    public static Map<Integer, Integer> idMap;

    static {
        String impressionTracker = Constants.IMPRESSION_TRACKER;
        idMap = new HashMap<>();
    }

    public interface ImpressionListener {
        public void onVisibilityChanged(Map<View, ViewRecord> visibleViews);
    }

    public boolean stopped;
    public long counter = 0L; //track调用计数
    public Map<View, ViewRecord> trackedViews = new HashMap<>(6); //当前跟踪的views
    public ImpressionListener listener; //监听器
    /**
     * Runs checkTask; reset removes its pending posts.
     */
    private final Handler handler;
    private final VisibilityChecker checkTask;

    private final ArrayList<View> expiredViews;   //待移除的过期views
    /**
     * Held weakly so the tracker does not keep a gone window's observer alive; replaced once it is
     * cleared or no longer alive.
     */
    private WeakReference<ViewTreeObserver> observerRef;
    private ViewTreeObserver.OnPreDrawListener preDrawListener; //绘图监听器，当view绘图的时候会被调用
    private ViewTreeObserver.OnGlobalLayoutListener layoutListener; //布局监听器
    /**
     * True while a check is posted, so repeated scheduleCheck calls queue only one run.
     */
    private boolean scheduled;

    private ImpressionTracker(Context context, Handler handler) {
        this.handler = handler;
        checkTask = new VisibilityChecker();
        expiredViews = new ArrayList<View>(50);
        preDrawListener = new ImpressionPreDrawListener(this);
        layoutListener = new ImpressionLayoutListener(this);

        //创建一个弱引用
        this.observerRef = new WeakReference<ViewTreeObserver>(null);
        // With no view yet, an observer is found here only when the context is an Activity.
        attachObserver(context, null);
    }

    public ImpressionTracker(Context context) {
        this(context, new Handler());
    }

    public void attachObserver(Context context, View trackedView) {
        //获得实际的观察者
        ViewTreeObserver weak = this.observerRef.get();
        // A new observer is looked up only when none is held or the held one has died, so the same
        // listeners are not added twice to a live observer.
        if ((weak == null) || !weak.isAlive()) {
            //从Activity中查找content view
            View root = null;
            if (context instanceof Activity) {
                root = ((Activity) context).getWindow().getDecorView().findViewById(android.R.id.content);
            }

            View tracked = null;
            //跟踪的view所在的root view
            if (trackedView != null) {
                View rootView = trackedView.getRootView();
                if (rootView != null) {
                    tracked = rootView.findViewById(android.R.id.content);
                    //doc view没找到，就使用顶层view
                    if (tracked == null) {
                        tracked = rootView;
                    }
                }
            }

            //优先使用上下文找到的docview

            if (root == null) {
                // The Activity's content view wins; the tracked view's root is used only when no
                // Activity view was found.
                root = tracked;
            }
            if (root != null) {
                ViewTreeObserver observer = root.getViewTreeObserver();
                // A dead observer gets no listeners and is not stored, so the next track call
                // tries again.
                if (observer.isAlive()) {
                    this.observerRef = new WeakReference<>(observer);
                    observer.addOnPreDrawListener(this.preDrawListener);
                    observer.addOnGlobalLayoutListener(this.layoutListener);
                }
            }
        }
    }

    public void track(View view) {
        // Re-attaching first lets tracking move to a new window's observer after the earlier one
        // has died.
        attachObserver(view.getContext(), view);

        ViewRecord record = this.trackedViews.get(view);
        // Only a newly added view schedules a check; tracking a known view again just refreshes
        // its lastSeen.
        if (record == null) {
            record = new ViewRecord();
            this.trackedViews.put(view, record);
            scheduleCheck();
        }

        // lastSeen takes the counter before it is incremented, so the first tracked view gets 0.
        record.lastSeen = this.counter;
        this.counter += 1L;

        // At the 50th call the counter becomes 50 and removeStale(0) drops nothing, since no
        // lastSeen is below 0; at the 100th call, views with lastSeen below 50 are removed.
        if ((this.counter % 50L == 0L)) {
            removeStale(this.counter - 50L);
        }
    }

    //移除跟踪列表中之前的view，只保留最新的
    public void removeStale(long earlierCounter) {
        // Keys are collected first and removed afterwards, because removing from trackedViews
        // while iterating its entry set would throw ConcurrentModificationException.
        try {
            for (Map.Entry<View, ViewRecord> entry : this.trackedViews.entrySet()) {
                if (entry.getValue().lastSeen < earlierCounter) {
                    this.expiredViews.add(entry.getKey());
                }
            }

            for (View expiredView : this.expiredViews) {
                if (trackedViews != null) {
                    this.trackedViews.remove(expiredView);
                }
            }

            this.expiredViews.clear();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Clears tracked views and pending checks, detaches both listeners from a live observer and
     * drops the listener; a later track call can attach again because the cleared reference reads
     * as null.
     */
    public void reset() {
        try {
            this.trackedViews.clear();
            this.handler.removeMessages(0);
            this.scheduled = false;
            this.stopped=true;
            ViewTreeObserver observer = observerRef.get();
            if ((observer != null) && (observer.isAlive())) {
                observer.removeOnPreDrawListener(this.preDrawListener);
            }

            if ((observer != null) && (observer.isAlive())) {
                observer.removeGlobalOnLayoutListener(this.layoutListener);
            }
            observerRef.clear();
            listener = null;
            checkTask.hidden.clear();
            checkTask.hidden.clear();
            // Removing the posted checkTask cancels a pending check; scheduled is already false,
            // so a later track call can post a new one.
            this.handler.removeCallbacks(checkTask);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void scheduleCheck() {
        if (!this.scheduled) {
            this.scheduled = true;
            //延迟250ms检查可见性
            this.handler.postDelayed(this.checkTask, 250L);
        }
    }

    /**
     * Each run rebuilds the visible and hidden maps from trackedViews and hands the visible map to
     * the owner's listener.
     */
    final class VisibilityChecker implements Runnable {
        private ImpressionTracker owner = ImpressionTracker.this;

        public final Map<View, ViewRecord> hidden = new HashMap<>();

        private Map<View, ViewRecord> visible = new HashMap<>();

        @Override
        public final void run() {
            // Cleared first so that a track call made during this run, including from the
            // listener, can schedule a fresh check.
            owner.scheduled = false;
            // Both maps are reused across runs, so the listener gets the same visible map instance
            // each time, refilled on the next run.
            this.visible.clear();
            this.hidden.clear();
            for (Map.Entry<View, ViewRecord> item : owner.trackedViews.entrySet()) {
                View view = item.getKey();
                if ((ViewUtils.isVisible(view)) ) {
                    this.visible.put(view, item.getValue());
                } else {
                    this.hidden.put(view, item.getValue());
                }
            }

            if (owner.listener != null) {
                owner.listener.onVisibilityChanged(this.visible);
            }
        }
    }

    /**
     * Per-view state; lastSeen holds the track counter value from the view's most recent track
     * call and is what removeStale compares.
     */
    public final class ViewRecord {
        public Ad ad;
        public long lastSeen;
    }
}
