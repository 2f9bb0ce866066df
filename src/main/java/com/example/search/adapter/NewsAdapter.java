/*
 * Shows news items in a RecyclerView, one inflated row per item with title, source, a
 * relative-time label, an optional picture and a click that opens the item's URL.
 * onCreateViewHolder and onBindViewHolder only delegate to createViewHolder and bindItem, which do
 * the work. The time label compares the item's time string with the device clock, shifted by an
 * hour offset chosen from the region code. The adapter keeps the list it is given, so setItems and
 * addItems change what getItemCount and binding see, and the caller must then notify the
 * RecyclerView.
 */
package com.example.search.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.example.search.R;
import com.example.search.model.NewsItem;
import com.example.search.net.AppUtils;
import com.nl.launcher.util.ServerAddress;

import java.util.Calendar;
import java.util.List;

public final class NewsAdapter
extends RecyclerView.Adapter {
	private Context context;
	/**
	 * Scratch value overwritten on every bind; only the current bindItem call reads it.
	 */
	private String imageUrl;
	private List<NewsItem> items;
	/**
	 * Picks the hour offset in bindItem; it is compared with TextUtils.equals, so null matches no
	 * case and gives offset 0.
	 */
	private String region;

	/**
	 * The cast holds because onCreateViewHolder always returns a NewsViewHolder.
	 */
	public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		bindItem((NewsViewHolder) holder, position);
	}

	/**
	 * The int is not used; every row is inflated from the same layout.
	 */
	public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int position) {
		return createViewHolder(parent);
	}

	public NewsAdapter(Context context, List<NewsItem> items, String region) {
		this.context = context;
		this.items = items;
		this.region = region;
	}

	public final NewsViewHolder createViewHolder(ViewGroup parent) {
		return new NewsViewHolder(LayoutInflater.from(context).inflate(R.layout.e, parent, false));
	}

	/**
	 * Reads the item's date and hour, and the device's current date and hour, then sorts the hour
	 * difference into one of several string resources.
	 */
	public final void bindItem(NewsViewHolder holder, int position) {
		holder.titleView.setText(items.get(position).getTitle());
		holder.sourceView.setText(items.get(position).getSource());
		int offsetHours = 0;
		Calendar c = Calendar.getInstance();
		// The date as yyyyMMdd, so that an item of last month is an earlier day too.
		int day = c.get(Calendar.YEAR) * 10000 + (c.get(Calendar.MONTH) + 1) * 100 + c.get(Calendar.DAY_OF_MONTH);
		int hour = c.get(Calendar.HOUR_OF_DAY);
		c.get(Calendar.MINUTE);
		// Splits on dashes, colons and whitespace. Tokens 0 to 2 are joined as the date and token
		// 3 is the hour, so month and day must be two digits for the joined date to compare with
		// day. A time with fewer than four tokens, or non-digit tokens, throws when they are read
		// below.
		String[] timeTokens = items.get(position).getTime().split("-|:|\\s");

		// The offset is subtracted from the current hour in every comparison below; a region not
		// listed keeps 0.
		if (TextUtils.equals(region, "us")) {
			offsetHours = -6;
		} else if (TextUtils.equals(region, "gb")) {
			offsetHours = 0;
		} else if (TextUtils.equals(region, "it")) {
			offsetHours = 1;
		} else if (TextUtils.equals(region, "au")) {
			offsetHours = 10;
		} else if (TextUtils.equals(region, "de")) {
			offsetHours = 1;
		} else if (TextUtils.equals(region, "in")) {
			offsetHours = 5;
		} else if (TextUtils.equals(region, "cn")) {
			offsetHours = 8;
		}


		// An item from an earlier day counts as yesterday and gets 24 hours added.
		if (day > Integer.parseInt(timeTokens[0] + timeTokens[1] + timeTokens[2])) {
			// Example: current hour 2, item hour 23, offset 0 gives 2 - 0 + 24 - 23 = 3, which
			// fails >5, >4 and >3 and passes >2, so R.string.n.
			if (hour - offsetHours + 24 - Integer.parseInt(timeTokens[3]) > 5)
				holder.timeView.setText(context.getResources().getText(R.string.c));
			else if (hour - Integer.parseInt(timeTokens[3]) - offsetHours + 24 > 4)
				holder.timeView.setText(context.getResources().getText(R.string.d));
			else if (hour - Integer.parseInt(timeTokens[3]) - offsetHours + 24 > 3)
				holder.timeView.setText(context.getResources().getText(R.string.l));
			else if (hour - Integer.parseInt(timeTokens[3]) - offsetHours + 24 > 2)
				holder.timeView.setText(context.getResources().getText(R.string.n));
			else if (hour - Integer.parseInt(timeTokens[3]) - offsetHours + 24 > 1)
				holder.timeView.setText(context.getResources().getText(R.string.h));
			else
				holder.timeView.setText(context.getResources().getText(R.string.g));
		} else {
			// Also taken when the item's date is later than today. Example: current hour 14, item
			// hour 9, region us gives 14 - 9 - (-6) = 11, over 10, so R.string.j.
			if (hour - Integer.parseInt(timeTokens[3]) - offsetHours > 10)
				holder.timeView.setText(context.getResources().getText(R.string.j));
			else if (hour - Integer.parseInt(timeTokens[3]) - offsetHours > 8)
				holder.timeView.setText(context.getResources().getText(R.string.a));
			else if (hour - Integer.parseInt(timeTokens[3]) - offsetHours > 5)
				holder.timeView.setText(context.getResources().getText(R.string.c));
			else if (hour - Integer.parseInt(timeTokens[3]) - offsetHours > 4)
				holder.timeView.setText(context.getResources().getText(R.string.d));
			else if (hour - Integer.parseInt(timeTokens[3]) - offsetHours > 3)
				holder.timeView.setText(context.getResources().getText(R.string.l));
			else if (hour - Integer.parseInt(timeTokens[3]) - offsetHours > 2)
				holder.timeView.setText(context.getResources().getText(R.string.n));
			else if (hour - Integer.parseInt(timeTokens[3]) - offsetHours > 1)
				holder.timeView.setText(context.getResources().getText(R.string.h));
			else
				holder.timeView.setText(context.getResources().getText(R.string.k));
		}

		// A null image URL hides the view; an item with one shows it again on a recycled row.
		imageUrl = items.get(position).getImageUrl();
		if(imageUrl != null){
			holder.imageView.setVisibility(View.VISIBLE);
			// Loads through ServerAddress.resolve with the same drawable as placeholder and error
			// image; fit sizes the picture to the view.
			Picasso.with(context)
			.load(ServerAddress.resolve(items.get(position).getImageUrl()))
			.placeholder(R.drawable.d)
			.fit()
			.error(R.drawable.d)
			.into(holder.imageView);
		}else{
			holder.imageView.setVisibility(View.GONE);
		}

		// The bound index is captured, so a click opens the URL of whatever item sits at that
		// index in the list when the click happens.
		holder.itemView.setOnClickListener(new View.OnClickListener() {
			public final void onClick(View view) {
				String url = items.get(position).getUrl();

				// Open the URL
				AppUtils.openUrl(context, url);
				com.nl.analytics.EventLogger.logEvent(context, "search_homepage_news");
			}
		});
	}

	public final int getItemCount() {
		return items.size();
	}

	/**
	 * Clears the current list before replacing it, so a list the caller still holds from the
	 * constructor or an earlier call is emptied too.
	 */
	public final void setItems(List<NewsItem> newItems) {
		items.clear();
		items = newItems;
	}

	/**
	 * Appends into the held list, so that list must be modifiable; after setItems it is newItems
	 * itself.
	 */
	public final void addItems(List<NewsItem> moreItems) {
		items.addAll(moreItems);
	}

	/**
	 * Holds the four views of a row, looked up once when the row is inflated.
	 */
	final class NewsViewHolder extends RecyclerView.ViewHolder {
		private ImageView imageView;
		private TextView sourceView;
		private TextView titleView;
		private TextView timeView;

		public NewsViewHolder(View view) {
			super(view);
			titleView = ((TextView) view.findViewById(R.id.s));
			sourceView = ((TextView) view.findViewById(R.id.q));
			imageView = ((ImageView) view.findViewById(R.id.r));
			timeView = ((TextView) view.findViewById(R.id.p));
		}
	}
}
