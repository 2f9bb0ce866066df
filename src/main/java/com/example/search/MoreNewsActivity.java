/*
 * Shows a country's news in a list that grows page by page as the user scrolls to the bottom. The
 * country comes from a bundle extra, and each page is parsed from the News.txt asset. loadPage
 * lowers maxPage to the real page count once it is known. The scroll listener, the load-more
 * callback and currentPage together decide whether to load the next page or show the end text.
 */
package com.example.search;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;

import com.example.search.adapter.LoadMoreAdapter;
import com.example.search.net.AppUtils;
import com.example.search.net.ResponseParser;

/**
 * 显示新闻列表，支持上拉加载新闻
 */

public class MoreNewsActivity extends BaseActivity {
	LoadMoreAdapter adapter;//支持上拉加载的适配器
	private RecyclerView recyclerView;
	private Bundle countryBundle;// 查询条件
	private Intent resultIntent = new Intent();
	int maxPage = 6;//新闻可分几页，在分页前没有准确的算出，所以默认设置为6
	int currentPage;//请求的当前页数
	boolean hasMore = true;//判断是否还有下一页
	private boolean loadEnabled = true;// 是否启用上拉加载

	protected void onCreate (final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		recyclerView = (RecyclerView) findViewById(R.id.H);
		recyclerView.setLayoutManager(new LinearLayoutManager(this));
		countryBundle = getIntent().getBundleExtra(getPackageName() + ".country");
		// 实例化适配器
		adapter = new LoadMoreAdapter(MoreNewsActivity.this, countryBundle);
		adapter.setLoadMoreListener(new LoadMoreAdapter.OnLoadMoreListener() {
			// 上拉加载
			@Override public void onLoadMore () {
				// Example: if News.txt has 3 pages for the country, maxPage is 3 after the first
				// load; once currentPage reaches 3, this branch shows the end text and nothing
				// more is loaded.
				if (currentPage >= maxPage) {//判断是否有下一页
					hasMore = false;
					adapter.showEndText();
					adapter.hideLoading();
				}
				else {//还有下一页
					hasMore = true;
					adapter.hideEndText();
					adapter.showLoading();
				}
				if (hasMore) {
					currentPage++;
					loadPage(currentPage);
				}
			}

		});
		recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
			@Override public void onScrollStateChanged (RecyclerView recyclerView, int newState) {
				super.onScrollStateChanged(recyclerView, newState);
				int lastPosition = ((LinearLayoutManager) recyclerView.getLayoutManager()).findLastCompletelyVisibleItemPosition();
				if (newState == RecyclerView.SCROLL_STATE_IDLE) {// 滚动停止时检查是否已到底部
					// The footer is the last adapter position, so this fires only when the footer
					// row is fully visible after scrolling stops.
					if (lastPosition + 1 == adapter.getItemCount()
							&& adapter.getLoadMoreListener() != null) {
						adapter.getLoadMoreListener().onLoadMore();
					}

				}
			}
		});
		recyclerView.setAdapter(adapter);
		// Pages are numbered from 1, and the first page loads immediately rather than waiting for
		// a scroll.
		currentPage=1;
		loadPage(currentPage);
	}
	final void loadPage(int page){
		// Without a non-empty country nothing is loaded, and the list holds only the footer.
		if (countryBundle != null && !TextUtils.isEmpty(
				countryBundle.getString("country"))) {
			String countrycode = countryBundle.getString("country");// 获取请求新闻的要求
			String response = AppUtils.readAsset("News.txt");// 读取数据(替代网络请求)
			int pageCount = ResponseParser.countPages(response, countrycode);//统计并计算新闻的页数
			// maxPage only ever goes down. The page==maxPage clamp maps a request for the old
			// maximum to the last real page: with pageCount 4, a request for page 6 loads page 4.
			if (pageCount < maxPage){//判断是否有下一页
				if (page==maxPage){
					page = pageCount;}
				maxPage = pageCount;}
			// An empty asset skips the append, so the adapter is not notified.
			if (!TextUtils.isEmpty(response)) {
				adapter.appendNews(
						ResponseParser.parseNewsPage(response, countrycode, page)
				);
			}
		}
	}
	@Override protected int getLayoutId () {
		return R.layout.a;
	}
}
