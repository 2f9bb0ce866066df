/*
 * Builds the feedback chat screen from the launch extras and the saved chat file, then keeps it
 * current while it is open. onCreate registers the update receiver before starting and binding the
 * service, so no broadcast from the service is missed. onDestroy undoes both. The messages list is
 * the one piece of shared state: the adapter reads it, and mergeReplies prepends to it on the main
 * thread, where the dynamically registered receiver runs.
 */
package com.example.feedback_client;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.IBinder;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.example.message.FeedbackMessage;
import com.example.search.net.AppUtils;
import com.example.util.FeedbackHelper;
import com.example.util.FileStorage;
import com.welrovan.nl.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The feedback chat: shows the messages of the product's chat file, starts GetFeedBackService to
 * fetch the developer's replies into that file, and binds it to poll for new ones, which arrive by
 * its broadcast and are merged into the chat. The newest reply time is kept in prefs "cache" under
 * "time", so the next fetch asks only for replies after it.
 */
public class MainActivity extends Activity {
	/** The product whose chat this is; GetFeedBackService reads it. */
	public static String productName;

	/**
	 * Backing list of the adapter. After setup, it changes only in mergeReplies, which then calls
	 * notifyDataSetChanged.
	 */
	private final List<FeedbackMessage> messages = new ArrayList<FeedbackMessage>();
	private MessageAdapter adapter;
	private SharedPreferences prefs;

	private final BroadcastReceiver updateReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String data = intent.getStringExtra("data");
			if (data != null) {
				mergeReplies(FeedbackHelper.fromJsonWithTimestamps(data));
			}
		}
	};

	/**
	 * The binder is never used; binding keeps the service bound for as long as the activity holds
	 * the connection.
	 */
	private final ServiceConnection connection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// productName is set before the service is started, so the static field is already in
		// place when the service reads it.
		productName = getIntent().getStringExtra("product_name");
		int statusBarColor = getIntent().getIntExtra("status_bar_color", 0);
		// A colour of 0 means no colour was passed, so the status bar keeps its theme colour.
		if (statusBarColor != 0) {
			AppUtils.setStatusBarColor(this, statusBarColor);
		}
		setContentView(R.layout.feedback_main);
		((TextView) findViewById(R.id.feedback_title)).setText(productName);
		prefs = getSharedPreferences("cache", Context.MODE_PRIVATE);

		String chatData = FileStorage.readFile(FileStorage.getFeedbackPath(productName), "CHATDATA.txt");
		// A missing or empty chat file leaves the list empty.
		if (chatData != null && !chatData.equals("")) {
			messages.addAll(FeedbackHelper.fromJson(chatData));
		}
		adapter = new MessageAdapter();
		((ListView) findViewById(R.id.feedback_messages)).setAdapter(adapter);

		registerReceiver(updateReceiver, new IntentFilter(GetFeedBackService.UPDATE_ACTION));
		Intent service = new Intent(this, GetFeedBackService.class);
		startService(service);
		bindService(service, connection, Context.BIND_AUTO_CREATE);
	}

	/**
	 * Puts the replies newer than the last one seen at the top of the chat, as the service puts
	 * them in the chat file, and remembers the newest reply time.
	 */
	void mergeReplies(List<FeedbackMessage> replies) {
		// last is the newest reply time already shown. It is 0 on the first run, so every reply
		// counts as new.
		long last = prefs.getLong("time", 0);
		long newest = last;
		List<FeedbackMessage> fresh = new ArrayList<FeedbackMessage>();
		for (FeedbackMessage reply : replies) {
			// Only replies strictly later than last are kept. For example, with last at 1000,
			// replies at 900, 1000 and 1500 keep only 1500, and newest becomes 1500.
			if (reply.timeMillis > last) {
				fresh.add(reply);
				newest = Math.max(newest, reply.timeMillis);
			}
		}
		if (!fresh.isEmpty()) {
			// The fresh replies go in front as one block, in the order they were received.
			messages.addAll(0, fresh);
			// The time is stored only when something new arrived, so an empty poll leaves it
			// unchanged.
			prefs.edit().putLong("time", newest).commit();
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	protected void onDestroy() {
		// These two calls pair with the registration and binding made in onCreate; leaving either
		// out leaks the receiver or the connection.
		unregisterReceiver(updateReceiver);
		unbindService(connection);
		super.onDestroy();
	}

	private final class MessageAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return messages.size();
		}

		@Override
		public FeedbackMessage getItem(int position) {
			return messages.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Recycled rows are reused as they are. Gravity, time and content are all overwritten
			// below, so no old content shows through.
			View view = convertView != null ? convertView
					: getLayoutInflater().inflate(R.layout.feedback_message, parent, false);
			FeedbackMessage message = getItem(position);
			// Source 0 is the user's own message, shown on the right; replies are on the left.
			((LinearLayout) view).setGravity(message.source == 0 ? Gravity.END : Gravity.START);
			((TextView) view.findViewById(R.id.feedback_message_time)).setText(message.time);
			((TextView) view.findViewById(R.id.feedback_message_content)).setText(message.content);
			return view;
		}
	}
}
