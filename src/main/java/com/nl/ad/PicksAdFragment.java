/*
 * Shows a list of app picks under an inflated header; each row is either an ad card or a plain
 * offer row. onCreateView starts an ad load with this fragment as listener and, unless isUseBatSDK
 * is true, fills pickItems with offers parsed from the stored JSON and drops installed apps.
 * onAdLoadFinish puts BatNativeAd items at the front with the offers right after them, and
 * onAdError swaps in freshly parsed offers. pickItems is the one list PicksAdapter reads, so each
 * callback edits it and then notifies the adapter. Clicks on plain rows open a URL chosen by item
 * type.
 */
package com.nl.ad;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.obrivio.AdError;
import com.obrivio.BatNativeAd;
import com.obrivio.IAdListener;
import com.galtanix.ads.AdStatsStore;
import com.galtanix.model.AdOfferLoader;
import com.galtanix.model.AppPickItem;
import com.galtanix.model.MobiOfferService;
import com.galtanix.util.OfferRouter;
import com.welrovan.nl.R;
import com.squareup.picasso.Picasso;
import com.lib.ch.ChargingVersionService;
import com.nl.analytics.EventLogger;
import com.nl.launcher.AppInfo;
import com.nl.launcher.Launcher;
import com.nl.launcher.LauncherAppState;
import com.nl.launcher.LauncherModel;
import com.nl.launcher.util.FileUtil;
import com.nl.launcher.util.OsUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public final class PicksAdFragment extends Fragment implements IAdListener, com.facebook.ads.m.a {
    private BroadcastReceiver receiver;
    private Context context;

    private String appKey;
    private ListView listView;
    private PicksAdapter adapter;
    private ArrayList<AppPickItem> pickItems;
    private LayoutInflater inflater;
    private ArrayList<AppPickItem> pendingItems = new ArrayList();
    private ArrayList<AppPickItem> kkItems = new ArrayList();
    /**
     * These are the bat ad items currently inside pickItems, kept so the next onAdLoadFinish can
     * take them out before inserting new ones.
     */
    private ArrayList<AppPickItem> batItems = new ArrayList();
    private boolean mainProcess;
    /**
     * These offers are currently inside pickItems; the callbacks remove this exact list before
     * parsing again.
     */
    private ArrayList<AppPickItem> appRecommendItems;
    private LinearLayout headerView;
    private boolean userVisible;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getActivity().getApplicationContext();
        inflater = LayoutInflater.from(context);
        appKey = AdConfig.getAppKey(context);

        // Android names an app's default process after its package, so equality marks the main
        // process.
        String processName = OsUtil.getProcessName(getActivity(), android.os.Process.myPid());
        if (getActivity().getPackageName().equals(processName)) {
            mainProcess = true;
        } else {
            mainProcess = false;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup mainView = (ViewGroup) inflater.inflate(R.layout.activity_picks_showall, container, false);

        listView = (ListView) mainView.findViewById(R.id.picks_list);
        headerView = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.app_pick_headview, null);
        adapter = new PicksAdapter(context);
        pickItems = new ArrayList();

        // Results arrive through onAdLoadFinish and onAdError, which edit the pickItems list
        // created just above.
        AdOfferLoader.loadAds(context, AdOfferLoader.placementId, this);

        // When this is true, the list starts empty and only the ad callbacks fill it.
        if (!ChargingVersionService.isUseBatSDK(context)) {
            try {
                // A JSONException is swallowed and leaves appRecommendItems as it was, so with no
                // earlier value no offers are added.
                appRecommendItems = AdAppRecommendActivity.parseOffers(MobiOfferService.getOfferJson(context));
            } catch (JSONException e) {
            }

            if (appRecommendItems != null) {
                pickItems.addAll(0, appRecommendItems);
            }

            try {
                removeInstalledApps(context, pickItems);
            } catch (Exception e) {
                EventLogger.reportError(context, e);
            }

            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }

        // The header is added before setAdapter, which ListView requires before API 19.
        listView.addHeaderView(headerView);
        listView.setAdapter(adapter);

        return mainView;
    }

    @Override
    public void onDestroy() {
        // Unregister errors, such as a receiver that is not registered, are ignored so
        // super.onDestroy still runs.
        if (receiver != null) {
            try {
                getActivity().unregisterReceiver(receiver);
            } catch (Exception e) {
            }
        }
        super.onDestroy();
    }

    public void setUserVisible(boolean userVisible) {
        this.userVisible = userVisible;
    }

    /**
     * The adapter reads the fragment's pickItems directly, so counts and items follow whatever the
     * ad callbacks last wrote.
     */
    public final class PicksAdapter extends BaseAdapter {
        private AppPickItem currentItem;

        public PicksAdapter(Context context) {
            super();
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return pickItems.size();
        }

        @Override
        public Object getItem(int i) {
            return pickItems.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        public View getView(final int i, View view, final ViewGroup viewGroup) {
            // currentItem is overwritten on every call; the click handler reads the item from the
            // row's ViewHolder tag instead.
            currentItem = pickItems.get(i);
            ViewHolder holder;
            // Rows are recycled through the ViewHolder kept as the view's tag, so both branches
            // below set the visibility of the ad card and the plain row.
            if (view == null) {
                view = inflater.inflate(R.layout.pick_listview_row, viewGroup, false);
                holder = new ViewHolder();
                holder.adView = (FacebookAdRecommendView) view.findViewById(R.id.fb_recommend_parent);
                holder.itemView = view.findViewById(R.id.pick_item);
                holder.iconView = (ImageView) view.findViewById(R.id.iconId);
                holder.titleView = (TextView) view.findViewById(R.id.titleId);
                holder.summaryView = (TextView) view.findViewById(R.id.summaryId);
                holder.divider = view.findViewById(R.id.line);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }

            // holder.item is what the row click handler reads, so it is refreshed on every bind,
            // recycled rows included.
            holder.item = currentItem;
            if (holder.item.type == 3) {
                holder.adView.setVisibility(View.VISIBLE);
                holder.itemView.setVisibility(View.GONE);

                com.facebook.ads.j fbAd = currentItem.fbAd;

                if (fbAd != null) {
                    // On each bind w() runs, then a(view, inlayViews) with the whole row, then
                    // a(...) with a click forwarder. bindFacebookAd then calls a(this, clickViews)
                    // again with the card's child views.
                    fbAd.w();
                    List<View> inlayViews = new ArrayList<>();
                    inlayViews.add(view);
                    fbAd.a(view, inlayViews);

                    fbAd.a(new AdClickForwarder(new AdClickForwarder.ClickListener() {
                        @Override
                        public void onAdLoaded() {
                            // Logs the pick-item event with source fb whenever the forwarder
                            // invokes onAdLoaded.
                            EventLogger.logEvent(context, "game_click_game_pick_item_para", "fb");
                        }
                    }));

                    holder.adView.bindFacebookAd(fbAd);
                    // Ad rows use the small action button, no side margins and no divider.
                    holder.adView.showSecondaryAction();
                    holder.adView.setContainerMargins(0, 0);
                    holder.divider.setVisibility(View.GONE);
                }
            } else {
                if (holder.iconView != null) {
                    // A local icon file wins over iconUrl; with neither, no image request is made
                    // for this row.
                    if (FileUtil.isExistsFile(currentItem.iconPath) && !TextUtils.isEmpty(currentItem.iconPath)) {
                        Picasso.with(context).load(new File(currentItem.iconPath)).placeholder(R.mipmap.ic_launcher_application).into(holder.iconView);
                    } else if (!TextUtils.isEmpty(currentItem.iconUrl)) {
                        Picasso.with(context).load(currentItem.iconUrl).placeholder(R.mipmap.ic_launcher_application).into(holder.iconView);
                    }
                }
                holder.titleView.setText(currentItem.title);
                holder.summaryView.setText(currentItem.summary);

                holder.adView.setVisibility(View.GONE);
                holder.itemView.setVisibility(View.VISIBLE);
                holder.divider.setVisibility(View.VISIBLE);

                // Rows with a batViewId go to the loaded BatNativeAd instead of the click handler
                // below; until batAd is set, every plain row uses the handler.
                if (batAd != null && currentItem.batViewId != null) {
                    batAd.registerView(view, currentItem.batViewId);
                } else {
                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // The item comes from the clicked view's tag, so it is the one bound
                            // at click time, not when the listener was created.
                            AppPickItem item = ((ViewHolder) view.getTag()).item;
                            //统计点击次数
                            AdStatsStore.getInstance(context).recordStats(item.packageName, 0);
                            String url = item.url;

                            // Type 0 opens item.url directly. Types 6 and 8 build a URL and route
                            // it through OfferRouter when the activity is attached. Type 7 builds
                            // a URL, opens it and reports the click. Other types open nothing.
                            switch (item.type) {
                                case 0: //kk ad
                                    MobiOfferService.openDirectUrl(context, url);
                                    break;
                                case 6:
                                    String u1 = MobiOfferService.buildMarketUrl(getActivity(), item.url, "ypidxnp");
                                    if (getActivity() != null) {
                                        OfferRouter.openOffer(getActivity(), u1, "" + item.id, item.extra, MobiOfferService.getClickParam(getActivity()), item.packageName, "apppick");
                                    }
                                    break;
                                case 7:
                                    String u2 = MobiOfferService.buildDirectUrl(getActivity(), item.url, "mpidxnp");
                                    MobiOfferService.openDirectUrl(context, u2);
                                    MobiOfferService.reportClick(context, "" + item.id, "apppick", item.packageName, item.extra, "manual_direct_url");
                                    break;
                                case 8:
                                    String u3 = MobiOfferService.buildPidUrl(getActivity(), item.url, "pidxnp");
                                    if (getActivity() != null) {
                                        OfferRouter.openOffer(getActivity(), u3, "" + item.id, item.extra, MobiOfferService.getClickParam(getActivity()), item.packageName, "apppick");
                                    }
                                    break;
                                default:
                                    break;
                            }
                            //记录点击
                            if (item.type == 0) {
                                EventLogger.logEvent(context, "click_app_picks_kk");
                            } else if (item.type == 1) {
                                EventLogger.logEvent(context, "click_app_picks_bat_ad");
                            }
                        }
                    });
                }

            }
            return view;
        }

        final class ViewHolder {
            FacebookAdRecommendView adView;
            View itemView;
            ImageView iconView;
            TextView titleView;
            TextView summaryView;
            View divider;

            AppPickItem item;
        }
    }

    @Override
    public void onAdClicked() {

    }

    @Override
    public void onAdClosed() {

    }

    @Override
    public void onAdError(AdError adError) {
        // This acts only when isOtherAllowKKAd is true; otherwise the list is left as it is.
        if (ChargingVersionService.isOtherAllowKKAd(context)) {
            if (appRecommendItems != null) {
                // The old offers are removed first; if parsing then throws, appRecommendItems
                // still refers to that old list, and it is put back at the front.
                pickItems.removeAll(appRecommendItems);
            }

            try {
                appRecommendItems = AdAppRecommendActivity.parseOffers(MobiOfferService.getOfferJson(context));
            } catch (JSONException e) {
            }

            if (appRecommendItems != null) {
                pickItems.addAll(0, appRecommendItems);
            }

            try {
                removeInstalledApps(context, pickItems);
            } catch (Exception e) {
                EventLogger.reportError(context, e);
            }

            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onAdLoadFinish(Object ad) {
        // Only BatNativeAd results change the list; any other object is ignored.
        if (ad instanceof BatNativeAd) {
            batAd = (BatNativeAd) ad;

            // Old bat items are removed before conversion so repeated loads don't stack them.
            pickItems.removeAll(batItems);
            batItems = AdOfferLoader.toAppPickItems(batAd, batItems);
            pickItems.addAll(0, batItems);

            if (appRecommendItems != null) {
                // Offers are always taken out here but only put back when isOtherAllowKKAd is
                // true.
                pickItems.removeAll(appRecommendItems);
            }

            if (ChargingVersionService.isOtherAllowKKAd(context)) {
                try {
                    appRecommendItems = AdAppRecommendActivity.parseOffers(MobiOfferService.getOfferJson(context));
                } catch (JSONException e) {
                }

                if (appRecommendItems != null) {
                    // Inserting at batItems.size() keeps the offers right after the bat items: 3
                    // bat items and 5 offers put bat ads at positions 0-2 and offers at 3-7,
                    // before any other items.
                    pickItems.addAll(batItems.size(), appRecommendItems);
                }
            }

            try {
                removeInstalledApps(context, pickItems);
            } catch (Exception e) {
                EventLogger.reportError(context, e);
            }

            // The refresh waits until setAdapter has run and is posted 300ms later through the
            // list view.
            if (adapter != null && listView.getAdapter() != null) {
                listView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        adapter.notifyDataSetChanged();
                    }
                }, 300);
            }
        }
    }

    @Override
    public void onAdShowed() {

    }

    /**
     * Errors from com.facebook.ads.m.a are ignored; only the IAdListener AdError triggers the
     * offer reload.
     */
    @Override
    public void onAdError(com.facebook.ads.c adError) {

    }

    @Override
    public void onAdsLoaded() {
    }

    /**
     * Being static, any caller can use it; it edits the given list in place and returns early when
     * there is no PackageManager.
     */
    public static void removeInstalledApps(Context context, List<AppPickItem> pickItems) {
        PackageManager pm = context.getPackageManager();
        if(pm == null) {
            return;
        }

        StringBuffer packageNameBuilder = new StringBuffer();
        // Inside a Launcher, the names come from the launcher model's app list; elsewhere, from
        // activities answering MAIN with category LAUNCHER.
        if (context instanceof Launcher) {
            LauncherAppState app = LauncherAppState.getInstance();
            LauncherModel model = app.getModel();
            if (model != null && model.mBgAllAppsList != null) {
                ArrayList<AppInfo> apps = model.mBgAllAppsList.data;
                if (apps != null) {
                    for (int i = 0; i < apps.size(); i++) {
                        AppInfo app1 = apps.get(i);
                        if (app1.componentName != null && app1.componentName.getPackageName() != null) {
                            packageNameBuilder.append(app1.componentName.getPackageName()).append(";");
                        }
                    }
                }
            }
        } else {
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            List<ResolveInfo> launchableComponents = pm.queryIntentActivities(intent, 0);
            for (ResolveInfo resolveInfo : launchableComponents) {
                if (resolveInfo.activityInfo != null
                        && resolveInfo.activityInfo.packageName != null) {
                    packageNameBuilder.append(resolveInfo.activityInfo.packageName).append(";");
                }
            }
        }

        // Packages are joined with ';' and matched as whole ';'-delimited names.
        String oldLauncherPackageNames = new String(packageNameBuilder);
        // For example, names a.b and c.d give ";a.b;c.d;": an item c.d matches ";c.d;" and is
        // removed, while an item c would need ";c;" and stays. Walking from the end keeps the
        // positions still to visit unchanged when the element at i is removed.
        for (int i = pickItems.size() - 1; i >= 0; i--) {
            AppPickItem item = pickItems.get(i);
            if ((";" + oldLauncherPackageNames).contains(";" + item.packageName + ";")) {
                pickItems.remove(item);
            }
        }
    }

    /**
     * This stays null until onAdLoadFinish receives a BatNativeAd; getView checks it before
     * registering rows.
     */
    private BatNativeAd batAd;
}
