/*
 * Runs the boost screen. A worker thread turns running packages into icons, and a UI-thread
 * handler shows them and starts a second thread that cleans those apps. Meanwhile a 40 ms tick
 * moves the circular gauge from 0 to 100. Once the clean thread sets ready, the tick spaces
 * icon-row removals evenly up to 90, and at 100 it swaps in CardFragment with the cleaned count.
 */
package com.calvetec.clean;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.calvetec.adapter.ThumbnailAdapter;
import com.calvetec.battery.R;
import com.calvetec.model.AppInfo2;
import com.calvetec.data.PreferenceHelper;
import com.calvetec.util.AppScanner;
import com.calvetec.view.CirCleProgressView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public final class BoostFragment extends Fragment
{
	// current hosted activity
	AppCompatActivity hostActivity;
	// handler
	BoostHandler handler;
	// fragment callback
	private HomeFragment.TitleListener titleListener;
	// view
	private CirCleProgressView progressView;
	private RecyclerView appGrid;
	private ThumbnailAdapter appAdapter;

	// caching for all boostable apps
	List<AppInfo2> apps = new ArrayList<AppInfo2>();
	// moving progress
	private int progress = 0, cleanedCount = 0, stage = 1, stepSize = 0, baseProgress = 0;
	// progress running flag and apps-cleaned flag
	private boolean scanning = false, ready = false;

	@Override
	public final View onCreateView(
			final LayoutInflater inflater,
			final ViewGroup container,
			final Bundle savedInstanceState)
	{
		// The host must be an AppCompatActivity for this cast and for the final fragment swap;
		// TitleListener is optional, and title updates are skipped when it is null.
		hostActivity = (AppCompatActivity) this.getActivity();
		if (hostActivity instanceof HomeFragment.TitleListener)
			titleListener = (HomeFragment.TitleListener) hostActivity;

		View layout = inflater.inflate(R.layout.i, container, false);

		progressView = (CirCleProgressView) layout.findViewById(R.id.z);

		appGrid = (RecyclerView) layout.findViewById(R.id.d);
		// Five columns match case 2 of BoostHandler, which removes five items at a time, so each
		// removal clears one grid row.
		appGrid.setLayoutManager(new GridLayoutManager(hostActivity, 5));
		appAdapter = new ThumbnailAdapter(hostActivity);
		appGrid.setAdapter(appAdapter);
		appGrid.setItemAnimator(new DefaultItemAnimator());

		// start animations
		progress = 0;
		// progressTick only advances and re-posts itself while scanning is true, so this must be
		// set before the first post, and onStop clearing it ends the loop.
		scanning = true;
		progressView.reset();
		// start animation
		progressView.postDelayed(progressTick, 40);

		// initial handler
		handler = new BoostHandler();

		// scanning thread
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				List<String> al = AppScanner.getRunningPackages(hostActivity);
				if (null != al && al.size() > 0)
				{
					PackageManager pm = hostActivity.getPackageManager();

					for (int i = 0; i < al.size(); i++)
					{
						try
						{
							// A package whose ApplicationInfo cannot be loaded is skipped
							// silently, so apps can hold fewer entries than the running list.
							ApplicationInfo applicationInfo = pm.getApplicationInfo(al.get(i), 0);
							AppInfo2 ai = new AppInfo2();
							ai.icon = applicationInfo.loadIcon(pm);
							ai.packageName = applicationInfo.packageName;
							apps.add(ai);
						}
						catch (Exception e)
						{
						}
					}

					// With nothing loaded, no message is sent: ready stays false and no icons are
					// removed, but the gauge still runs to 100 and opens CardFragment with a count
					// of 0.
					if (apps.size() > 0)
					{
						Message msg = handler.obtainMessage();
						// 1: apps are loaded
						msg.what = 1;
						handler.sendMessage(msg);
					}
				}
			}
		}).start();


		return layout;
	}

	@Override
	public final void onStop()
	{
		scanning = false;
		progress = 0;
		progressView.reset();
		super.onStop();
	}

	final class BoostHandler extends Handler
	{
		@Override
		public final void handleMessage(final Message msg)
		{
			switch (msg.what)
			{
				// apps are loaded
				case 1:
					// A clean runs only when the loaded count differs from the count saved after
					// the last clean and needsClean allows it. Otherwise ready stays false and the
					// gauge ends with a count of 0.
					if (apps.size() != PreferenceHelper.getInt(hostActivity, "clean_app_size", 0) && needsClean(hostActivity))
					{
						// The time is stored before cleaning starts, so another boost within the
						// same minute fails needsClean.
						recordCleanTime("clean_time");
						appAdapter.setItems(apps);

						appAdapter.notifyDataSetChanged();

						new Thread(new Runnable()
						{
							@Override
							public final void run()
							{
								AppScanner.cleanApps(hostActivity, apps);

								// ready is set before the recount, so icon removal can start while
								// the count is still pending. When the recount finds no running
								// apps, every app counts as cleaned.
								ready = true;

								List<String> cleanapps = AppScanner.getRunningPackages(hostActivity);
								if (null != cleanapps)
								{
									// Example: 12 icons shown and 4 packages still running gives 8
									// cleaned, and the saved 4 is what case 1 compares against
									// next time.
									int removed = Math.abs(apps.size() - cleanapps.size());
									cleanedCount = removed;

									PreferenceHelper.putInt(hostActivity, "clean_app_size", cleanapps.size());
								}
							}
						}).start();
					}
					else
					{
						Toast.makeText(hostActivity, hostActivity.getString(R.string.T), Toast.LENGTH_SHORT).show();
					}
					break;

				// remove the next row of app icons
				case 2:
					// Items are always taken from index 0, so the top row goes first, and a last
					// partial row is removed whole.
					if (apps.size() >= 5)
					{
						for (int i = 0; i < 5; i++)
						{
							apps.remove(0);
							appAdapter.notifyItemRemoved(0);
						}
					}
					else
					{

						int len = apps.size();
						for (int i = 0; i < len; i++)
						{
							apps.remove(0);
							appAdapter.notifyItemRemoved(0);
						}
					}
					appAdapter.notifyItemRangeChanged(0, apps.size());
					break;

				default:
					break;
			}

			super.handleMessage(msg);

		}
	}

	/**
	 * Each run adds 1 and re-posts itself 40 ms later, so a full pass takes about four seconds.
	 */
	Runnable progressTick = new Runnable()
	{
		@Override
		public final void run()
		{
			if (progress >= 0 && progress <= 100)
			{
				if (scanning)
				{
					progress++;
					progressView.setProgress(progress);
					progressView.postDelayed(progressTick, 40);


					// remove the icons row by row while the progress moves up to 90
					if (apps.size() > 0)
					{
						if (ready)
						{
							// stepSize is worked out once, on the first tick after ready. Example:
							// ready at progress 30 with 12 apps gives 3 rows and a stepSize of (90
							// - 30) / 3 = 20, so rows are removed at 50, 70 and 90.
							if (stepSize == 0)
							{
								int len = apps.size() / 5;
								if (apps.size() % 5 != 0)
									len += 1;

								baseProgress = progress;
								stepSize = (90 - progress) / len;
							}


							if (progress == baseProgress + (stage * stepSize))
							{
								Message msg = handler.obtainMessage();
								msg.what = 2;
								handler.sendMessage(msg);

								stage += 1;
							}
						}
					}


					// The tick was already re-posted above; resetting progress and clearing
					// scanning makes that last run do nothing.
					if (progress == 100)
					{
						progress = 0;
						scanning = false;

						// initial cardfragment and pass cleaned apps quantity
						final CardFragment cardFragment = new CardFragment();
						final Bundle bundle = new Bundle();
						bundle.putInt("Clean", cleanedCount);
						cardFragment.setArguments(bundle);

						FragmentTransaction transaction = hostActivity.getSupportFragmentManager().beginTransaction();
						transaction.setCustomAnimations(R.anim.a, R.anim.b);
						transaction.replace(R.id.X, cardFragment, "card_fragment")
								.addToBackStack(null).commitAllowingStateLoss();

						if (titleListener != null)
							titleListener.setTitle(hostActivity.getResources().getString(R.string.t));
					}
				}
			}
		}
	};


	// true unless the last clean happened on the same day within the same minute
	private static boolean needsClean(Context context)
	{
		boolean flag = true;
		String now = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis()));
		String last = PreferenceHelper.getString(context, "clean_time", "2017-01-01 00:00:00");
		try
		{
			// Date fields are compared one by one, and the first difference returns true. On the
			// same day, the method returns false only when hour and minute both match, ignoring
			// seconds. Example: last 14:22:05 and now 14:22:50 gives false, while now 14:23:00
			// gives true. A stored value that fails to parse yields false.
			String[] t1 = now.split(" ");
			String[] t2 = last.split(" ");
			String[] s1 = t1[0].split("-");
			String[] s2 = t2[0].split("-");

			for (int i = 0; i < s1.length; i++)
			{
				if (Integer.parseInt(s1[i]) != Integer.parseInt(s2[i]))
				{
					return flag;
				}
			}

			String[] h1 = t1[1].split(":");
			String[] h2 = t2[1].split(":");

			if (Integer.parseInt(h1[0]) == Integer.parseInt(h2[0])
					&& Math.abs(Integer.parseInt(h1[1]) - Integer.parseInt(h2[1])) <= 0)
			{
				flag = false;
			}
			return flag;
		} catch (Exception e)
		{
			flag = false;
		}
		return flag;
	}

	public final void recordCleanTime(String key)
	{
		// Writes the same yyyy-MM-dd HH:mm:ss pattern that needsClean splits and parses.
		String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis()));
		PreferenceHelper.putString(hostActivity, key, time);
	}
}
