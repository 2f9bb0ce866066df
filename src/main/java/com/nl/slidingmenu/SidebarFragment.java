/*
 * Hosts the sidebar container view as a fragment inside an activity. On create it updates the
 * floating sidebar from its setting. It then builds the view with the night-mode flag and reads
 * the background style into sidebarSide. It records landscape once the activity exists and
 * unregisters the view's receiver on destroy.
 */
package com.nl.slidingmenu;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.welrovan.sidebar.SidebarContainerView;
import com.welrovan.sidebar.SiderBarConfigActivity;
import com.nl.launcher.LauncherSetting;
import com.nl.launcher.setting.data.SettingData;

public final class SidebarFragment extends Fragment {
  SidebarContainerView sidebarView;
  /**
   * 3 holds only until onCreateView replaces it with the stored background style.
   */
  int sidebarSide = 3;
  private Context context;
  private boolean landscape = false;

  @Override
  public final void onCreate(Bundle bundle) {
    super.onCreate(bundle);
    context = super.getActivity();
    // The app's start runs the floating sidebar too while its setting is on.
    LauncherSetting.updateSideBarEverywhere(context);
  }

  @Override
  public final View onCreateView(LayoutInflater inflater,
      ViewGroup group, Bundle bundle) {
    SidebarContainerView.defaultLoadNews = false;
    boolean nightModeEnable = SettingData.getNightModeEnable(context);
    sidebarView = new SidebarContainerView(context, nightModeEnable);
    sidebarSide = SiderBarConfigActivity.getBackgroundStyle(context);
    return sidebarView.getContainerView();
  }

  @Override
  public final void onActivityCreated(Bundle bundle) {
    super.onActivityCreated(bundle);
    // 2 is Configuration.ORIENTATION_LANDSCAPE.
    landscape = (context.getResources().getConfiguration().orientation == 2);
  }

  @Override
  public final void onSaveInstanceState(Bundle bundle) {
    super.onSaveInstanceState(bundle);
  }

  @Override
  public final void onDestroy() {
    super.onDestroy();
    // sidebarView is set only in onCreateView, so a fragment destroyed before building its view
    // skips unregistering.
    if (sidebarView != null)
      sidebarView.unregisterReceiver(context);
  }
}
