/*
 * Fills the home views from preferences rather than reading the battery directly. The estimated
 * time is the level times a per-level rate, plus bonus minutes from cleans and advanced saving.
 * The receiver is registered in onResume and dropped in onStop, and while it is registered, each
 * app broadcast re-runs updateBattery. onResume also starts a thread that shrinks or clears those
 * bonuses once their stored timestamps age. Grid taps and the boost button swap screens into the
 * host container and report the title through TitleListener.
 */
package com.calvetec.clean;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nl.analytics.EventLogger;
import com.calvetec.adapter.IconAdapter;
import com.calvetec.battery.R;
import com.calvetec.data.LevelDrawable2;
import com.calvetec.data.PreferenceHelper;
import com.calvetec.util.AppScanner;

/**
 * Home screen with the battery gauge, estimated time left, a two-column grid of feature cards and
 * the boost button. It redraws whenever the app broadcasts
 * "com.calvetec.fragment.mObservedReceiver".
 */
public final class HomeFragment extends Fragment implements View.OnClickListener, IconAdapter.IconClickListener
{
	private BatteryReceiver batteryReceiver;
	private AppCompatActivity hostActivity;
	private TitleListener callback;

	private TextView levelText, temperatureText, hoursText, minutesText;
	// battery resource
	private ClipDrawable clipDrawable;
	private ImageView batteryImage, boostButton;
	// card list
	private RecyclerView cardList;
	// shifting view
	private ImageView shiftImage;
	/**
	 * rising, level and cycles drive only the shift sweep; updateBattery uses a local level of its
	 * own.
	 */
	private boolean rising;
	private int level = 0, cycles = 0;
	private LevelDrawable2 shiftDrawable;

	private IconAdapter cardAdapter;

	@Override
	public final View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState)
	{
		this.hostActivity = (AppCompatActivity) this.getActivity();

		if (hostActivity instanceof TitleListener) callback = (TitleListener) hostActivity;

		final View layout = inflater.inflate(R.layout.e, container, false);

		levelText = (TextView) layout.findViewById(R.id.O);
		temperatureText = (TextView) layout.findViewById(R.id.aD);
		hoursText = (TextView) layout.findViewById(R.id.Z);
		minutesText = (TextView) layout.findViewById(R.id.aj);
		batteryImage = (ImageView) layout.findViewById(R.id.n);
		boostButton = (ImageView) layout.findViewById(R.id.B);
		boostButton.setOnClickListener(this);

		shiftImage = (ImageView) layout.findViewById(R.id.aw);
		cardList = (RecyclerView) layout.findViewById(R.id.T);

		cardList.setNestedScrollingEnabled(false);
		cardList.setLayoutManager(new GridLayoutManager(hostActivity, 2));

		cardAdapter = new IconAdapter(hostActivity);
		cardAdapter.setListener(this);

		cardList.setAdapter(cardAdapter);

		batteryReceiver = new BatteryReceiver();

		// The sweep plays only when the launching intent carries this extra as true, and it starts
		// one second after the view is built.
		if (this.getActivity().getIntent() != null && this.getActivity().getIntent().getBooleanExtra("SHOULD_PLAY_SHIFTING_VIEW", false))
		{
			shiftImage.setVisibility(View.VISIBLE);
			Drawable draw = ContextCompat.getDrawable(hostActivity, R.drawable.d);
			shiftDrawable = new LevelDrawable2(draw);

			if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1)
				shiftImage.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

			shiftImage.setImageDrawable(shiftDrawable);
			shiftImage.postDelayed(shiftRunnable, 1000);
		}

		return layout;
	}

	/**
	 * Position 3 opens the mode screen, 2 the system battery-usage summary, 0 the cooler and 1 the
	 * deep saver. Each tap logs an analytics event, except when the usage summary fails to start.
	 */
	@Override
	public final void onItemClick(final int position)
	{
		// mode
		if (position == 3)
		{
			hostActivity.getSupportFragmentManager().beginTransaction()
					.replace(R.id.X, new ModeFragment())
					.addToBackStack(null).commitAllowingStateLoss();
			if (callback != null) callback.setTitle(hostActivity.getString(R.string.K));
			EventLogger.logEvent(hostActivity, "battery_home_mode");
		}
		// battery usage ranking
		else if (position == 2)
		{
			try
			{
				final Intent intent = new Intent(Intent.ACTION_POWER_USAGE_SUMMARY);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				this.startActivity(intent);
				EventLogger.logEvent(hostActivity, "battery_home_ranking");
			}
			catch (final Exception e)
			{
				e.printStackTrace();
			}
		}
		// cooler
		else if (position == 0)
		{
			showFragment(new CoolerFragment(), R.string.X);
			EventLogger.logEvent(hostActivity, "battery_home_cooler");
		}
		// deep saver
		else if (position == 1)
		{
			showFragment(new BatteryOptimizeFragment(), R.string.s);
			EventLogger.logEvent(hostActivity, "battery_home_deepsaver");
		}
	}

	/**
	 * Adds a back-stack entry so Back returns to this screen, and passes the title to the host
	 * when it implements TitleListener.
	 */
	private void showFragment(Fragment fragment, int titleId)
	{
		hostActivity.getSupportFragmentManager().beginTransaction()
				.replace(R.id.X, fragment)
				.addToBackStack(null).commitAllowingStateLoss();
		if (callback != null) callback.setTitle(hostActivity.getString(titleId));
	}

	@Override
	public final void onResume()
	{
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.calvetec.fragment.mObservedReceiver");
		// onStop drops the receiver, so a new one is needed after the fragment comes back
		if (batteryReceiver == null) batteryReceiver = new BatteryReceiver();
		hostActivity.registerReceiver(batteryReceiver, filter);

		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				try
				{
					// Bonus minutes shrink by one per extra running app once the clean_time check
					// passes, with a floor of 0. Example: a bonus of 30 with 4 apps saved after
					// the clean and 10 running now gives 30 - 6 = 24.
					int lifetime = PreferenceHelper.getInt(hostActivity, "add_clean_lifetime", 0);

					if (lifetime != 0)
					{
						int currentApps = AppScanner.getRunningPackages(hostActivity).size();
						int lastCleanApps = PreferenceHelper.getInt(hostActivity, "clean_app_size", 0);
						int cur = currentApps - lastCleanApps;
						boolean isCleaned = AppScanner.hasTimeElapsed(hostActivity, "clean_time", 2);

						if (cur > 0 && isCleaned)
						{
							int c = lifetime - cur;

							if (c >= 0)
								PreferenceHelper.putInt(hostActivity, "add_clean_lifetime", c);
							else
								PreferenceHelper.putInt(hostActivity, "add_clean_lifetime", 0);
						}
					}

					int add_advanced_time = PreferenceHelper.getInt(hostActivity, "add_advanced_time", 0);
					// The advanced-saving bonus is not shrunk but cleared at once when its own
					// check passes.
					if (add_advanced_time != 0 && AppScanner.hasTimeElapsed(hostActivity, "advanced_time", 3))
						PreferenceHelper.putInt(hostActivity, "add_advanced_time", 0);

				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
		}).start();

		// updateBattery does not wait for the thread above, so its adjustments show on a later
		// refresh.
		updateBattery(hostActivity);
		super.onResume();
	}

	private void updateBattery(final Context context)
	{
		int level = PreferenceHelper.getInt(context, "battery_level", 0);
		levelText.setText(level + "%");
		temperatureText.setText(PreferenceHelper.getInt(context, "battery_temperature", 0) + "\u2103");
		// Estimated minutes are the level times the per-level rate (default 9 at 10% or less, 15
		// above), plus both bonuses.
		long batteryValueOfHour = level <= 10 ? PreferenceHelper.getLong(hostActivity, "battery_lifetime", 9L) : PreferenceHelper.getLong(hostActivity, "battery_lifetime", 15L);
		int lifetime = PreferenceHelper.getInt(hostActivity, "add_clean_lifetime", 0) + PreferenceHelper.getInt(hostActivity, "add_advanced_time", 0);
		float t = (level * batteryValueOfHour + lifetime);
		int hours = (int) (t / 60);
		int minutes = (int) (t % 60);
		StringBuilder sb = new StringBuilder();
		// Each part is zero-padded to two digits: 425 minutes gives 7 and 5, shown as 07 and 05.
		if (hours < 10)
		{
			sb.append("0");
		}
		sb.append(String.valueOf(hours));
		hoursText.setText(sb.toString());
		sb.delete(0, sb.toString().length());
		if (minutes < 10)
		{
			sb.append("0");
		}
		sb.append(String.valueOf(minutes));
		minutesText.setText(sb.toString());

		Drawable db;

		// Three images are used: 5% or less, 6 to 19%, and 20% or more.
		if (level <= 5)
		{
			db = ContextCompat.getDrawable(hostActivity, R.drawable.c);
		}
		else if (level > 5 && level < 20)
		{
			db = ContextCompat.getDrawable(hostActivity, R.drawable.b);
		}
		else
		{
			db = ContextCompat.getDrawable(hostActivity, R.drawable.a);
		}

		ClipDrawable clipd = new ClipDrawable(db, Gravity.LEFT, ClipDrawable.HORIZONTAL);
		batteryImage.setImageDrawable(clipd);
		clipDrawable = (ClipDrawable) batteryImage.getDrawable();
		// ClipDrawable levels run from 0 to 10000, so level * 100 reveals that share of the image
		// from the left: 45% gives 4500.
		clipDrawable.setLevel(level * 100);
	}

	@Override
	public final void onStop()
	{
		// The null check keeps a second onStop from unregistering again, which would throw for a
		// receiver that is not registered.
		if (batteryReceiver != null)
		{
			hostActivity.unregisterReceiver(batteryReceiver);
			batteryReceiver = null;
		}
		super.onStop();
	}

	@Override
	public final void onClick(final View view)
	{
		// Only boostButton uses this listener, so any click opens the boost screen.
		showFragment(new BoostFragment(), R.string.f);
		EventLogger.logEvent(hostActivity, "battery_home_boost");
	}

	Runnable shiftRunnable = new Runnable()
	{
		@Override
		public final void run()
		{
			new StringBuilder().append(level);
			// Each run raises level by 100 and re-posts, so a sweep from 0 to 10000 takes 100
			// runs. At 10000, cycles goes up, rising turns false and level snaps back to 0. After
			// the second sweep, cycles is 2 and the next run returns without re-posting.
			if (cycles == 2)
			{
				return;
			}
			else
			{
				if (level <= 0)
				{
					rising = true;
				}
				if (level >= 10000)
				{
					cycles++;
					rising = false;
				}
				if (rising)
				{
					level += 100;
					shiftDrawable.setLevel(level);
					shiftImage.post(shiftRunnable);
				}
				else
				{
					level = 0;
					shiftDrawable.setLevel(level);
					shiftImage.post(shiftRunnable);
				}
			}
		}
	};

	/**
	 * Implemented by a host activity to show the current screen's title; fragments here check for
	 * it with instanceof and skip titles otherwise.
	 */
	public interface TitleListener
	{
		void setTitle(final String title);
	}

	final class BatteryReceiver extends BroadcastReceiver
	{
		@Override
		public final void onReceive(final Context context, final Intent intent)
		{
			// Only this app's own broadcast action triggers a redraw from the stored values.
			if (intent.getAction().equals("com.calvetec.fragment.mObservedReceiver"))
			{
				updateBattery(context);
			}
		}
	}
}
