/*
 * Runs the launcher's search page. Typing filters the installed apps by label into a results grid,
 * and an empty query shows the home sections instead. The home sections are placed in the order
 * kept in the "card" prefs and are reordered when CardManager returns a new list. On creation, the
 * page copies the application's app lists, builds one adapter per section, restores the launch
 * history and then starts loading the news and the three server feeds. Each feed result is
 * delivered back on the UI thread before it touches an adapter. Every app launched from the page
 * passes through the startActivity override, which moves that app to the top of a saved history of
 * at most eight entries.
 */
package com.example.search;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.search.model.AppInfo2;
import com.example.search.adapter.HotWordAdapter;
import com.example.search.adapter.NewsAdapter;
import com.example.search.adapter.RecentSearchAdapter;
import com.example.search.adapter.SearchHistoryAdapter;
import com.example.search.adapter.SiteAdapter;
import com.example.search.model.DailySentence;
import com.example.search.model.HotWordInfo;
import com.example.search.model.NewsItem;
import com.example.search.model.SiteInfo;
import com.example.search.net.AppUtils;
import com.example.search.net.AsyncHttpRequest;
import com.example.search.net.DownloadCallback;
import com.example.search.net.ResponseParser;
import com.nl.launcher.util.ServerAddress;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The search page: a search box over the installed apps (tap a result to launch it) and, while the
 * box is empty, the home sections in the order and visibility CardManager saves (prefs "card",
 * v1..v5): recent apps, hot words, sites, news and the apps launched from here before.
 */
public class SearchActivity extends BaseActivity {
	static final String HOT_WORDS_URL = "http://203.0.113.10:8002/search/hotword.php";
	static final String SITES_URL = "http://203.0.113.10:8002/search/sites.php";
	static final String SENTENCE_URL = "http://203.0.113.10:8002/search/sentence.php";
	/**
	 * Request code that onActivityResult uses to recognise CardManager's answer.
	 */
	private static final int REQUEST_CARDS = 1;
	/**
	 * Cap on the launch history; an entry pushed past it drops the oldest, so nine launches of
	 * different apps keep the last eight.
	 */
	private static final int MAX_HISTORY = 8;

	/**
	 * Every installed app known at creation. Search, history restore and launch tracking all match
	 * against this list, so it must be filled before loadHistory runs.
	 */
	private final ArrayList<AppInfo2> allApps = new ArrayList<AppInfo2>();
	private final ArrayList<AppInfo2> recentApps = new ArrayList<AppInfo2>();
	/**
	 * Current matches shared with resultsAdapter; search clears and refills it in place so the
	 * adapter keeps the same list.
	 */
	private final ArrayList<AppInfo2> results = new ArrayList<AppInfo2>();
	/**
	 * Launch history, newest first, shared with historyAdapter and saved as comma-joined package
	 * names.
	 */
	private final ArrayList<AppInfo2> history = new ArrayList<AppInfo2>();
	private final List<HotWordInfo> hotWords = new ArrayList<HotWordInfo>();
	private final List<SiteInfo> sites = new ArrayList<SiteInfo>();
	private final List<NewsItem> news = new ArrayList<NewsItem>();
	/** Section views by section index 0..4, the index CardManager's titles use. */
	private final View[] sections = new View[5];
	/**
	 * One entry per section in display order: the section index, optionally followed by "|" and a
	 * hidden marker. CardManager receives this list and can replace it.
	 */
	private ArrayList<String> cardStates = new ArrayList<String>();
	/**
	 * Lower-case country code of the default locale, such as "us", sent with every feed request
	 * and handed to the news adapter and the more-news page.
	 */
	private String country;
	private RecyclerView resultsView;
	private View homeView;
	private TextView sentenceView;
	private RecentSearchAdapter resultsAdapter;
	private HotWordAdapter hotWordAdapter;
	private SiteAdapter siteAdapter;
	private NewsAdapter newsAdapter;
	private SearchHistoryAdapter historyAdapter;

	/**
	 * Opens the search page; showGuide marks the opening by the user guide, which shows the page
	 * without raising the keyboard.
	 */
	public static void start(Context context, boolean showGuide) {
		Intent intent = new Intent(context, SearchActivity.class);
		intent.putExtra("GUIDE_TO_SHOW_SEARCH", showGuide);
		// Starting an activity from a non-activity context such as a service requires
		// FLAG_ACTIVITY_NEW_TASK; an activity context launches in its own task without it.
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}

	@Override
	protected int getLayoutId() {
		return R.layout.search_activity;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// When the application does not provide apps, both lists stay empty, so search finds
		// nothing and the history cannot restore any entry.
		if (getApplication() instanceof AppProvider) {
			AppProvider provider = (AppProvider) getApplication();
			if (provider.getAllApps() != null) {
				allApps.addAll(provider.getAllApps());
			}
			if (provider.getRecentApps() != null) {
				recentApps.addAll(provider.getRecentApps());
			}
		}
		// Lower-casing with Locale.US keeps the code stable on devices whose locale has its own
		// case rules for letters such as i.
		country = Locale.getDefault().getCountry().toLowerCase(Locale.US);
		resultsView = (RecyclerView) findViewById(R.id.search_results);
		homeView = findViewById(R.id.search_home);
		sentenceView = (TextView) findViewById(R.id.search_sentence);

		resultsAdapter = new RecentSearchAdapter(this, results);
		resultsView.setLayoutManager(new GridLayoutManager(this, 4));
		resultsView.setAdapter(resultsAdapter);

		RecyclerView recentView = (RecyclerView) findViewById(R.id.search_recent_list);
		recentView.setLayoutManager(new GridLayoutManager(this, 4));
		recentView.setAdapter(new RecentSearchAdapter(this, recentApps));

		hotWordAdapter = new HotWordAdapter(this, hotWords);
		hotWordAdapter.setOnWordClickListener(new HotWordAdapter.OnWordClickListener() {
			@Override
			public void onWordClick(int pos) {
				AppUtils.openUrl(SearchActivity.this, hotWords.get(pos).getTitleLink());
			}
		});
		RecyclerView hotWordsView = (RecyclerView) findViewById(R.id.search_hot_words);
		hotWordsView.setLayoutManager(new GridLayoutManager(this, 3));
		hotWordsView.setAdapter(hotWordAdapter);

		siteAdapter = new SiteAdapter(this, sites);
		siteAdapter.setOnItemClickListener(new SiteAdapter.OnItemClickListener() {
			@Override
			public void onItemClick(int position) {
				AppUtils.openUrl(SearchActivity.this, sites.get(position).getUrl());
			}
		});
		RecyclerView sitesView = (RecyclerView) findViewById(R.id.search_sites);
		sitesView.setLayoutManager(new GridLayoutManager(this, 5));
		sitesView.setAdapter(siteAdapter);

		newsAdapter = new NewsAdapter(this, news, country);
		RecyclerView newsView = (RecyclerView) findViewById(R.id.search_news);
		newsView.setLayoutManager(new LinearLayoutManager(this));
		newsView.setAdapter(newsAdapter);
		findViewById(R.id.search_more_news).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Bundle bundle = new Bundle();
				bundle.putString("country", country);
				Intent intent = new Intent(SearchActivity.this, MoreNewsActivity.class);
				// The country is sent as a Bundle stored under the package name plus ".country",
				// so MoreNewsActivity has to read the same key.
				intent.putExtra(getPackageName() + ".country", bundle);
				startActivity(intent);
			}
		});

		// Must run after allApps is filled, because saved package names are resolved against it,
		// and before historyAdapter is built on the list it fills.
		loadHistory();
		historyAdapter = new SearchHistoryAdapter(history, this);
		RecyclerView historyView = (RecyclerView) findViewById(R.id.search_history);
		historyView.setLayoutManager(new LinearLayoutManager(this));
		historyView.setAdapter(historyAdapter);

		sections[0] = findViewById(R.id.search_recent_box);
		sections[1] = findViewById(R.id.search_hot_words_box);
		sections[2] = findViewById(R.id.search_sites_box);
		sections[3] = findViewById(R.id.search_news_box);
		sections[4] = findViewById(R.id.search_history_box);
		// When a key has never been saved, it defaults to its own index, so "v1".."v5" give
		// "0".."4": every section shows, in its natural order.
		SharedPreferences cards = getSharedPreferences("card", Context.MODE_PRIVATE);
		for (int i = 0; i < sections.length; i++) {
			cardStates.add(cards.getString("v" + (i + 1), String.valueOf(i)));
		}
		// The sections array must be filled before this call, since showSections looks up views by
		// the indexes stored in cardStates.
		showSections();
		findViewById(R.id.search_manage_cards).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(SearchActivity.this, CardManager.class);
				intent.putStringArrayListExtra("list", cardStates);
				// CardManager gets the current list and returns the edited one under the same
				// "list" key.
				startActivityForResult(intent, REQUEST_CARDS);
			}
		});

		EditText input = (EditText) findViewById(R.id.search_input);
		input.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Every edit, including clearing the box, runs a search, which also switches
				// between the results grid and the home sections.
				search(s.toString());
			}
		});
		// Opening from the guide leaves the keyboard down; any other opening focuses the box and
		// asks for the keyboard.
		if (!getIntent().getBooleanExtra("GUIDE_TO_SHOW_SEARCH", false)) {
			input.requestFocus();
			getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
		}

		loadData();
	}

	/**
	 * Shows the apps whose label holds the query, or the home sections when it is empty.
	 */
	void search(String query) {
		// Both sides are lower-cased with the default locale, so the match ignores case: "  Map "
		// becomes "map" and matches a label such as "Street Maps".
		String q = query.trim().toLowerCase(Locale.getDefault());
		results.clear();
		// A blank or all-space query adds nothing, leaving the results empty and showing the home
		// sections.
		if (q.length() > 0) {
			for (AppInfo2 app : allApps) {
				if (app.label != null && app.label.toLowerCase(Locale.getDefault()).contains(q)) {
					results.add(app);
				}
			}
		}
		resultsAdapter.notifyDataSetChanged();
		resultsView.setVisibility(q.length() > 0 ? View.VISIBLE : View.GONE);
		homeView.setVisibility(q.length() > 0 ? View.GONE : View.VISIBLE);
	}

	/**
	 * Lays the sections out in the saved order; an entry "index|GONE" is a hidden section.
	 */
	private void showSections() {
		LinearLayout container = (LinearLayout) findViewById(R.id.search_sections);
		// Every section is removed and added back, so the new order replaces the old one rather
		// than adding to it.
		container.removeAllViews();
		for (String state : cardStates) {
			// The index before "|" picks the view. For example, "3|GONE" selects sections[3], the
			// news box, and "2" selects the sites box.
			View section = sections[Integer.parseInt(state.split("\\|")[0])];
			// Any entry longer than the single index digit counts as hidden: "3|GONE" has length
			// 6, so it is GONE, while "2" is VISIBLE.
			section.setVisibility(state.length() > 1 ? View.GONE : View.VISIBLE);
			container.addView(section);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_CARDS && resultCode == RESULT_OK && data != null
				&& data.getStringArrayListExtra("list") != null) {
			// A cancelled result, or one without a list, leaves the current order untouched.
			cardStates = data.getStringArrayListExtra("list");
			showSections();
		}
	}

	/**
	 * News from the bundled News.txt; hot words, sites and the daily sentence from the server.
	 */
	private void loadData() {
		// Bundled news appears at once, without waiting for any network request.
		news.addAll(ResponseParser.parseNews(AppUtils.readAsset("News.txt"), country));
		newsAdapter.notifyDataSetChanged();
		// The same country bundle goes with all three requests, which run at the same time and can
		// finish in any order.
		Bundle params = new Bundle();
		params.putString("country", country);
		fetch(HOT_WORDS_URL, params, new DownloadCallback() {
			@Override
			public void onResult(String result) {
				if (result != null) {
					// Results are appended, and each request is made once per onCreate, so the
					// list fills a single time for each page instance.
					hotWords.addAll(ResponseParser.parseHotWords(result));
					hotWordAdapter.notifyDataSetChanged();
				}
			}
		});
		fetch(SITES_URL, params, new DownloadCallback() {
			@Override
			public void onResult(String result) {
				if (result != null) {
					sites.addAll(ResponseParser.parseSites(result));
					siteAdapter.notifyDataSetChanged();
				}
			}
		});
		fetch(SENTENCE_URL, params, new DownloadCallback() {
			@Override
			public void onResult(String result) {
				if (result != null) {
					DailySentence sentence = ResponseParser.parseDailySentence(result);
					// The sentence view appears only when the feed gives a non-empty sentence, so
					// an empty answer keeps it in its layout state.
					if (!TextUtils.isEmpty(sentence.getSentence())) {
						sentenceView.setText(sentence.getSentence() + "\n" + sentence.getDate());
						sentenceView.setVisibility(View.VISIBLE);
					}
				}
			}
		});
	}

	/** Asks the address for its body; the callback gets it, or null, on the UI thread. */
	private void fetch(String url, Bundle params, final DownloadCallback callback) {
		// DownloadCallback is called on a pool thread, so the wrapper hands the result to the UI
		// thread before the caller touches views or adapters.
		DownloadCallback onUiThread = new DownloadCallback() {
			@Override
			public void onResult(final String result) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						callback.onResult(result);
					}
				});
			}
		};
		try {
			AsyncHttpRequest.getWithParams(this, onUiThread, ServerAddress.resolve(url), params);
		} catch (Exception e) {
			// If the request cannot even start, the callback still gets null through the same
			// UI-thread path, and each caller then skips its update.
			onUiThread.onResult(null);
		}
	}

	/**
	 * Apps launched from this page (results, recent apps, history) go to the top of the history.
	 */
	@Override
	public void startActivity(Intent intent) {
		// Browser intents from openUrl also pass through here, but they carry no component, so
		// only explicit app launches change the history.
		for (AppInfo2 app : allApps) {
			if (app.intent != null && intent.getComponent() != null
					&& intent.getComponent().equals(app.intent.getComponent())) {
				// Removing before inserting at 0 moves an app that is already listed to the top
				// instead of listing it twice.
				history.remove(app);
				history.add(0, app);
				while (history.size() > MAX_HISTORY) {
					history.remove(history.size() - 1);
				}
				saveHistory();
				historyAdapter.notifyDataSetChanged();
				break;
			}
		}
		// The launch itself always goes ahead, whether or not the intent matched an app.
		super.startActivity(intent);
	}

	private void loadHistory() {
		String saved = getSharedPreferences("search", Context.MODE_PRIVATE).getString("history", "");
		// Names are restored in their saved order, and a name with no installed match is skipped.
		for (String packageName : saved.split(",")) {
			for (AppInfo2 app : allApps) {
				if (packageName.equals(app.packageName)) {
					history.add(app);
					break;
				}
			}
		}
	}

	private void saveHistory() {
		StringBuilder saved = new StringBuilder();
		for (AppInfo2 app : history) {
			// Produces names joined with commas, such as "a.b,c.d", the format that loadHistory
			// splits again.
			saved.append(saved.length() == 0 ? "" : ",").append(app.packageName);
		}
		getSharedPreferences("search", Context.MODE_PRIVATE).edit()
				.putString("history", saved.toString()).apply();
	}
}
