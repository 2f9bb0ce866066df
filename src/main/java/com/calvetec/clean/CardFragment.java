/*
 * Shows the result card after a boost or cooler run, above a list of follow-up actions. From the
 * "Clean" count and the stored battery level, it derives the minutes gained. It adds those minutes
 * once to "add_clean_lifetime" and broadcasts, so HomeFragment redraws. With zero minutes, it
 * shows the estimated remaining time instead. Two list actions start other activities, and when
 * either returns, the host's back press runs on the next start.
 */
package com.calvetec.clean;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calvetec.adapter.CardAdapter;
import com.calvetec.activities.CleanJunkActivity;
import com.calvetec.battery.R;
import com.calvetec.data.PreferenceHelper;
import com.calvetec.util.AppScanner;

public final class CardFragment extends Fragment implements CardAdapter.CardClickListener
{
	private HomeFragment.TitleListener titleListener;

	private RecyclerView cleanList;
	private CardAdapter cleanAdapter;
	private AppCompatActivity hostActivity;
	private TextView messageText;
	/**
	 * Set in onActivityResult for request codes 1 and 2, and consumed and cleared in the next
	 * onStart.
	 */
	private boolean pendingBack = false;

	@Override
	public final View onCreateView(
			final LayoutInflater inflater,
			final ViewGroup container,
			final Bundle savedInstanceState)
	{
		this.hostActivity = (AppCompatActivity) this.getActivity();

		if (this.hostActivity instanceof HomeFragment.TitleListener)
			this.titleListener = (HomeFragment.TitleListener) this.hostActivity;

		final View layout = inflater.inflate(R.layout.g, container, false);

		Bundle bundle = getArguments();
		messageText = (TextView) layout.findViewById(R.id.J);
		if (bundle != null)
		{
			if (bundle.containsKey("Clean"))
			{
				int tempValue = bundle.getInt("Clean");
				int batteryLevel = PreferenceHelper.getInt(hostActivity, "battery_level", 0);
				int cleanMin;

				// Minutes gained by battery level: 0 to 1 gives 1; 2 to 5 gives the cleaned count
				// capped at 4; 6 to 10 gives the count; any other level scales the count by the
				// stored battery_lifetime.
				if (batteryLevel >= 0 && batteryLevel <= 1)
				{
					cleanMin = 1 * 1;
				}
				else if (batteryLevel <= 5 && batteryLevel > 1)
				{
					if (tempValue >= 4)
					{
						cleanMin = 4;
					}
					else
					{
						cleanMin = tempValue;
					}
				}
				else if (batteryLevel > 5 && batteryLevel <= 10)
				{
					cleanMin = tempValue;
				}
				else
				{
					long batteryLifetime = PreferenceHelper.getLong(hostActivity, "battery_lifetime", 15L);
					// Example: 8 cleaned with a battery_lifetime of 15 gives 8 * 15 / 4 = 30. When
					// battery_lifetime is below 4, the quotient is 0 and the raw count is used.
					if (batteryLifetime / 4 >= 1)
					{
						cleanMin = (int) (tempValue * batteryLifetime / 4);
					}
					else
					{
						cleanMin = tempValue;
					}
				}

				if (cleanMin != 0)
				{
					String text = hostActivity.getResources().getString(R.string.ae) + " "
							+ cleanMin + " "
							+ hostActivity.getResources().getString(R.string.H);
					messageText.setText(text);

					// The flag lives in the arguments bundle, which stays with the fragment, so
					// rebuilding the view shows the text again without adding the minutes a second
					// time.
					if (!bundle.getBoolean("clean_applied", false))
					{
						bundle.putBoolean("clean_applied", true);
						int lifetime = cleanMin + PreferenceHelper.getInt(hostActivity, "add_clean_lifetime", 0);
						AppScanner.recordTime(hostActivity, "clean_time");
						PreferenceHelper.putInt(hostActivity, "add_clean_lifetime", lifetime);

						Intent intent = new Intent();
						intent.setAction("com.calvetec.fragment.mObservedReceiver");
						// setPackage limits delivery to this app; HomeFragment's receiver listens
						// for this action and redraws its time estimate.
						intent.setPackage(hostActivity.getPackageName());
						hostActivity.sendBroadcast(intent);
					}
				}
				else
				{
					// Reached when no minutes were gained; the per-level minutes default to 9 at
					// 10% or less and 15 above. Example: level 50 at a rate of 15 with no bonus
					// gives 750 minutes, shown as 12 hours 30 minutes.
					long batteryValueOfHour = batteryLevel <= 10 ? PreferenceHelper.getLong(hostActivity, "battery_lifetime", 9L) : PreferenceHelper.getLong(hostActivity, "battery_lifetime", 15L);
					int lifetime = PreferenceHelper.getInt(hostActivity, "add_clean_lifetime", 0) + PreferenceHelper.getInt(hostActivity, "add_advanced_time", 0);
					float t = ((batteryLevel * batteryValueOfHour) + lifetime);
					int hours = (int) (t / 60);
					int minutes = (int) (t % 60);
					StringBuilder stringBuilder = new StringBuilder(hostActivity.getResources().getString(R.string.ak) + " ");
					stringBuilder.append(String.valueOf(hours) + " " + hostActivity.getResources().getString(R.string.D) + " ");
					stringBuilder.append(String.valueOf(minutes) + " " + hostActivity.getResources().getString(R.string.G));
					messageText.setText(stringBuilder.toString());
				}
			}
			else if (bundle.containsKey("cooler"))
			{
				messageText.setText(hostActivity.getResources().getString(R.string.ah));
			}
		}

		this.cleanList = (RecyclerView) layout.findViewById(R.id.s);
		this.cleanList.setLayoutManager(new LinearLayoutManager(hostActivity));
		this.cleanList.setNestedScrollingEnabled(false);
		this.cleanAdapter = new CardAdapter(hostActivity);
		this.cleanAdapter.setListener(this);
		this.cleanList.setItemAnimator(new DefaultItemAnimator());
		this.cleanList.setAdapter(cleanAdapter);

		return layout;
	}

	@Override
	public final void onItemClick(final int position)
	{
		// Position 0 opens the deep saver screen and position 3 the mode screen in the host
		// container; positions 1 and 2 start activities whose return triggers a back press.
		if (position == 0)
		{
			Fragment f = new BatteryOptimizeFragment();
			int titleId = R.string.s;

			hostActivity.getSupportFragmentManager().beginTransaction()
					.replace(R.id.X, f, "card_content")
					.addToBackStack(null).commitAllowingStateLoss();
			if (titleListener != null) titleListener.setTitle(hostActivity.getString(titleId));
		}
		else if (position == 1)
		{
			final Intent intent = new Intent(getActivity(), CleanJunkActivity.class);
			// request code 1: junk clean
			startActivityForResult(intent, 1);
		}
		else if (position == 2)
		{
			// The catch covers devices that have no activity for the power-usage action.
			try
			{
				final Intent intent = new Intent(Intent.ACTION_POWER_USAGE_SUMMARY);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				// request code 2: battery usage summary
				this.startActivityForResult(intent, 2);
			}
			catch (final Exception e)
			{
				e.printStackTrace();
			}
		}
		else if (position == 3)
		{
			hostActivity.getSupportFragmentManager().beginTransaction()
					.replace(R.id.X, new ModeFragment(), "card_content")
					.addToBackStack(null).commitAllowingStateLoss();
			if (titleListener != null) titleListener.setTitle(hostActivity.getString(R.string.K));
		}
	}

	@Override
	public final void onStart()
	{
		if (pendingBack)
		{
			this.hostActivity.onBackPressed();
			pendingBack = false;
		}
		super.onStart();
	}

	@Override
	public final void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		if (requestCode == 1
				|| requestCode == 2)
		{
			pendingBack = true;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}
