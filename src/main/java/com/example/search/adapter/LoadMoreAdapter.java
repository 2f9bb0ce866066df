/*
 * Wraps a NewsAdapter and appends one footer row that shows a loading indicator or end-of-list
 * text. Positions below the news count are passed to NewsAdapter, and the position equal to that
 * count is the footer, marked by view type 1111. The activity drives the footer through
 * showLoading, hideLoading, showEndText and hideEndText, and adds pages with appendNews. One
 * footer view is inflated in the constructor and reused, so every footer holder wraps that same
 * view.
 */
package com.example.search.adapter;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.example.search.R;
import com.example.search.model.NewsItem;

import java.util.ArrayList;
import java.util.List;

/**
 * 提供上拉加载的支持
 */

public final class LoadMoreAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
	private Bundle arguments;//请求的参数，即国家名
	private OnLoadMoreListener loadMoreListener;//上拉加载监听
	private boolean loadMoreEnabled = true;//是否启用上拉加载
	// 脚部视图持有者
	public final class FooterHolder extends RecyclerView.ViewHolder {

		public FooterHolder(View itemView) {
			super(itemView);
		}

	}
	// Adapter
	private NewsAdapter newsAdapter;
	// 脚部视图
	private View footerView;
	// 脚部提示信息
	private ProgressBar loadingProgress;
	private TextView loadingText, endText;
	private Context context;

	// 上拉加载接口
	public interface OnLoadMoreListener {
		void onLoadMore();
	}

	/**
	 * 适配器的构造
	 */
	public LoadMoreAdapter (Context context, Bundle arguments) {
		this.context = context;
		this.arguments = arguments;
		ArrayList<NewsItem> newses = new ArrayList<NewsItem>();
		// A null bundle gives NewsAdapter an empty country string.
		if (this.arguments != null) {
			newsAdapter = new NewsAdapter(
					this.context, newses, this.arguments.getString("country")
			);
		}
		else {
			newsAdapter = new NewsAdapter(this.context, newses, "");
		}
		// Inflated without a parent, so the layout params of the XML root are dropped; they are
		// set explicitly next.
		footerView = LayoutInflater.from(this.context).inflate(R.layout.i, null);
		// 这里的 FullWidth 是为了让 footer 填充满 RecyclerView
		footerView.setLayoutParams(
				new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT,
						LinearLayout.LayoutParams.WRAP_CONTENT
				)
		);
		loadingProgress = (ProgressBar) footerView.findViewById(R.id.u);
		loadingText = (TextView) footerView.findViewById(R.id.Z);
		endText = (TextView) footerView.findViewById(R.id.aa);
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		RecyclerView.ViewHolder itemHolder;
		// 1111 must differ from any type NewsAdapter returns, or news rows would be built as
		// footers.
		if (viewType == 1111) {
			itemHolder = new FooterHolder(footerView);
		}
		else {
			itemHolder = newsAdapter.createViewHolder(parent);
			RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) itemHolder.itemView.getLayoutParams();
			// Each news row gets a top margin of R.dimen.b, which spaces the rows apart.
			lp.topMargin = (int) parent.getContext().getResources().getDimension(R.dimen.b);
			itemHolder.itemView.setLayoutParams(lp);
		}
		return itemHolder;
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		// Positions 0 to count-1 are news rows; the footer position fails this test and only
		// reaches the branch below.
		if (position >= 0 && position < newsAdapter.getItemCount()) {
			newsAdapter.bindItem((NewsAdapter.NewsViewHolder) holder, position);
		}
		// 这里进行列表刚进入时的两种状态处理，初始时，这里是显示正在加载
		if (holder.getItemViewType() == 1111) {
			// The footer sits at position 0 only when there are no news items, for example before
			// the first page arrives, so both messages are hidden then.
			if (position == 0) {// 假如列表里面没有数据
				hideLoading();
				hideEndText();
			}
			else {
				showLoading();
				hideEndText();
			}
		}
	}

	@Override
	public int getItemCount() {
		// The count is always at least 1, so the footer exists even with no news.
		return newsAdapter.getItemCount() + 1;
	}

	/**
	 * 获取正确的ItemViewType
	 */
	@Override
	public int getItemViewType(int position) {
		if (position == newsAdapter.getItemCount()) {
			return 1111;
		}
		return newsAdapter.getItemViewType(position);
	}

	public void setLoadMoreListener(OnLoadMoreListener loadMoreListener) {
		this.loadMoreListener = loadMoreListener;
	}

	public OnLoadMoreListener getLoadMoreListener() {
		return loadMoreListener;
	}

	public void hideLoading () {
		loadingProgress.setVisibility(View.GONE);
		loadingText.setVisibility(View.GONE);
	}

	public void showEndText () {
		endText.setVisibility(View.VISIBLE);
	}

	public void hideEndText () {
		endText.setVisibility(View.GONE);
	}

	public void showLoading () {
		loadingProgress.setVisibility(View.VISIBLE);
		loadingText.setVisibility(View.VISIBLE);
	}

	/**
	 * 拼接数据
	 */
	public void appendNews (List<NewsItem> newses) {
		// Example: with 10 rows, appending 10 more reports positions 10 to 19 as inserted, and the
		// footer moves from position 10 to 20.
		int startPoint = newsAdapter.getItemCount();
		newsAdapter.addItems(newses);
		notifyItemRangeInserted(startPoint, newses.size());
	}
}
