/*
 * Sets up the shared screen chrome for subclass activities. onCreate inflates the layout the
 * subclass names through getLayoutId and tints the status bar. When the layout contains a toolbar,
 * it becomes the action bar, with an up arrow that acts like the back button. A nested broadcast
 * receiver turns connectivity-change broadcasts into the protected connected flag that subclasses
 * can read.
 */
package com.example.search;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.example.search.net.AppUtils;

public abstract class BaseActivity extends AppCompatActivity{
	private Toolbar toolbar;//标题栏

	@Override protected void onCreate (Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Called before a subclass's own onCreate code runs past super.onCreate, so the id it
		// returns must not depend on fields that code sets.
		setContentView(getLayoutId());

		// 状态栏色值
		AppUtils.setStatusBarColor(this,
				ContextCompat.getColor(this, R.color.b)
		);

		// 工具栏
		toolbar = (Toolbar) findViewById(R.id.O);
		// Layouts without a view of this id skip the action bar setup entirely.
		if (toolbar != null) {
			setSupportActionBar(toolbar);
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			getSupportActionBar().show();
		}

	}

	@Override public boolean onOptionsItemSelected(final MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			onBackPressed();
		}
		return super.onOptionsItemSelected(item);
	}

	protected boolean connected;//是否连接网络
	private NetworkReceiver networkReceiver = null;

	/**
	 * 内部类，广播接收网络状态的变化
	 */
	private final class NetworkReceiver extends BroadcastReceiver
	{
		BaseActivity activity;
		/**
		 * 处理网络状态变化的广播
		 */
		@Override
		public final void onReceive (final Context context, final Intent intent)
		{
			if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION))
			{
				ConnectivityManager manager =
						(ConnectivityManager) context.getSystemService(CONNECTIVITY_SERVICE);
				NetworkInfo mobNetInfo = manager.getNetworkInfo(
						ConnectivityManager.TYPE_MOBILE
				);
				NetworkInfo wifiNetInfo = manager.getNetworkInfo(
						ConnectivityManager.TYPE_WIFI
				);
				NetworkInfo activeInfo = manager.getActiveNetworkInfo();
				// Offline when the system reports no active network, or when neither the mobile
				// nor the wifi connection is up, even if an active network of some other type
				// exists.
				if (activeInfo == null || !(mobNetInfo.isConnected() || wifiNetInfo.isConnected())) {
					activity.connected = false;

				} else {
					activity.connected = true;
				}
			}
		}
	}

	/**
	 * 取得主布局所需要的layout id
	 */
	protected abstract int getLayoutId ();
}
