/*
 * Shows a chosen subset of the launcher's apps as paged icons that open the app when tapped, with
 * a press animation. Each of the two init methods fills mShowApps from a copy of the model's app
 * list and sorts the result by name. One keeps apps whose package name is in the given list, the
 * other keeps apps whose component name is. In guest mode the component variant also leaves out
 * apps hidden for guests. syncPages builds mPages SimpleHideCellLayout pages, and syncPageItems
 * asks each page to fill itself. Touch handling plays press and release animations without
 * consuming the event, so clicks still reach onClick.
 */
package com.nl.launcher;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.welrovan.nl.R;
import com.nl.launcher.setting.data.SettingData;
import com.nl.launcher.util.AppUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 已隐藏应用的页面
 *
 */
class SimpleHideAppsView extends PagedView implements View.OnClickListener, View.OnTouchListener {
	/** 只显示列表中包含的app */
	ArrayList<AppInfo> mShowApps = new ArrayList<>();

	/** 页数 */
	int mPages;

    /**
     * Blocks a second press animation until 100 ms after the last release or cancel.
     */
    private boolean isEnableDown = true;
	public Context mContext;

	public SimpleHideAppsView (Context context, AttributeSet attrs, int defStyle) {
		super (context, attrs, 0);
        mContext = context;

		setAlwaysDrawnWithCacheEnabled(false);
	}

	public SimpleHideAppsView (Context context, AttributeSet attrs) {
		this (context, attrs, 0);
	}

	public SimpleHideAppsView(Context context) {
		this (context, null);
	}

	/**
	 * 根据package列表，从所有app中筛选出显示的app
	 *
	 * @param showAppsPackList
	 *            需要显示app的包名列表
	 */
	public final void initShowAppsFromPkgs(ArrayList<String> showAppsPackList) {
		// Matches by package name, so every app of a listed package is kept. clear() below empties
		// only this copy, not the model's list.
		List<AppInfo> allAppsList = (ArrayList<AppInfo>) LauncherAppState.getInstance().getModel().mBgAllAppsList.data.clone();

		if (mShowApps == null) {
			mShowApps = new ArrayList<AppInfo>();
		} else {
			mShowApps.clear();
		}

		for (int i = 0; i < allAppsList.size(); i++) {
			for (int j = 0; j < showAppsPackList.size(); j++) {
				if (allAppsList.get(i).componentName.getPackageName().equals(
						showAppsPackList.get(j))) {
					mShowApps.add(allAppsList.get(i));
					// Stops at the first match, so a package listed twice does not add the same
					// app twice.
					break;
				}
			}
		}

		allAppsList.clear();

        if (mShowApps.size() == 0 || mShowApps.isEmpty()) {
            return;
        }

        Collections.sort(mShowApps, LauncherModel.getAppNameComparator());
	}

	/**
	 * 根据componentname列表，从所有app中筛选出显示的app
	 *
	 * @param showAppsCompList
	 *            需要显示app的组件名列表
	 */
	public final void initShowAppsFromComs(ArrayList<ComponentName> showAppsCompList) {
		List<AppInfo> allAppsList = (ArrayList<AppInfo>) LauncherAppState.getInstance().getModel().mBgAllAppsList.data.clone();

		if (mShowApps == null) {
			mShowApps = new ArrayList<AppInfo>();
		} else {
			mShowApps.clear();
		}

        // Stays null outside guest mode, which turns off the exclusion check below.
        List<ComponentName> hiddenAppList = null;
        if (Launcher.isGuestMode) {
            String hiddenApps = SettingData.getCommonSetHiddenAppsForGuestMode(mContext);
            hiddenAppList = AppUtil.getComponentNameList(hiddenApps);
        }

        for (int i = 0; i < allAppsList.size(); i++) {
            // Matches by exact ComponentName, unlike initShowAppsFromPkgs. Each contains call
            // scans the whole list, so the cost grows with the product of both list sizes.
            if (showAppsCompList.contains(allAppsList.get(i).componentName)) {
                // 访客模式下排除为访客隐藏的应用
                if (hiddenAppList != null) {
                    if (!hiddenAppList.contains(allAppsList.get(i).componentName)) {
                        mShowApps.add(allAppsList.get(i));
                    }
                } else {
                    mShowApps.add(allAppsList.get(i));
                }
            }
        }

		allAppsList.clear();

        if (mShowApps.size() == 0 || mShowApps.isEmpty()) {
            return;
        }

		Collections.sort(mShowApps, LauncherModel.getAppNameComparator());
	}

	@Override
	public final void syncPages() {
        removeAllViews();

        PagedView.LayoutParams tLayoutParam = new PagedView.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        Context context = getContext();
        for (int i = 0; i < mPages; i++) {
			SimpleHideCellLayout tCellLayout = new SimpleHideCellLayout (context,
                    this);
            addView(tCellLayout, tLayoutParam);
        }

	}

	@Override
	public final void syncPageItems(int page, boolean immediate) {
		SimpleHideCellLayout tCellLayout = (SimpleHideCellLayout) getPageAt (page);
        tCellLayout.syncPageItems(page);
	}

	@Override
	public void onClick(View v) {
        // 获取应用信息，打开该应用
        Object tag = v.getTag();
		if (tag instanceof AppInfo) {
			ComponentName name = ((AppInfo) tag).componentName;
			// Hands the tapped app's package and class name to AppUtil to open it.
			AppUtil.openPackageAndClassname(getContext(), name.getPackageName(),
                    name.getClassName());
		}
	}

	@Override
	public boolean onTouch(View view, MotionEvent event) {
        // Views without an AppInfo tag get no animation.
        if (!(view.getTag() instanceof AppInfo)) {
            return false;
        }

        // The pressed animation runs once per press; DOWN events before the flag is reset are
        // ignored.
        if (event.getAction() == MotionEvent.ACTION_DOWN && isEnableDown) {
            Animation animDown = AnimationUtils.loadAnimation(getContext(), R.anim.menu_customize_icon_down);
            // setFillAfter keeps the icon in its end state after the animation finishes, so the
            // pressed look holds until the release animation replaces it.
            animDown.setFillAfter(true);
            view.startAnimation(animDown);
            isEnableDown = false;
        } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            Animation animUp = AnimationUtils.loadAnimation(getContext(), R.anim.menu_customize_icon_up);
            animUp.setFillAfter(true);
            // 延迟恢复按下动画的可用状态
            Runnable runUp = new Runnable()
            {
                @Override
                public void run()
                {
                    isEnableDown = true;
                }
            };
            view.startAnimation(animUp);
            try {
                Activity activity = (Activity) getContext();
                activity.getWindow().getDecorView().getHandler().removeCallbacks(runUp);
                // Resets the flag 100 ms after release through the decor view's handler.
                // Exceptions from the cast or the handler lookup are caught and ignored.
                activity.getWindow().getDecorView().getHandler().postDelayed(runUp, 100);
            } catch (Exception e) {

            }
        }
		// Always returns false, so the event is not consumed and onClick still fires.
		return false;
	}

	@Override
	public void onChildViewAdded (View parent, View child) {
		super.onChildViewAdded(child);
	}

	@Override
	public final void setPageIndicator(boolean isCustomAllAppsPage) {
		super.setPageIndicator (isCustomAllAppsPage);
		PageIndicator tPageIndicator = getPageIndicator ();

		// 选择应用时 Page指示器不出现数字
		if (null != tPageIndicator) {
			// Forces the plain indicator style after the superclass has set the indicator up.
			tPageIndicator.setmIndicatorType (PageIndicator.TYPE_NORMAL);
		}
	}
}
