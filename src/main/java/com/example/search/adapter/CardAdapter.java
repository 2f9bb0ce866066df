/*
 * Binds each card title to a row and shades the row by the matching state string. A state with a
 * suffix gets light grey text and icon c; a plain state gets darker text and icon b. Both lists
 * are the caller's own objects, so they must stay the same length and in the same order. The row
 * count follows the titles list.
 */
package com.example.search.adapter;

import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.search.R;
import java.util.ArrayList;

/**
 * 提供选中板块Adapter
 */

public final class CardAdapter extends RecyclerView.Adapter {
	private ArrayList<String> titles = new ArrayList<String>();//存放RecyclerView各个项的数据源（板块标题）
	private ArrayList<String> states=new ArrayList<String>();//存放所有板块选中状态标志
	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return new CardHolder(onCreateContentView(parent));
	}
	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		CardHolder holder2=(CardHolder) holder;
		holder2.titleView.setText(titles.get(position));//设置相应的标题
		// A plain index such as "1" is one character long, while "1|GONE" is longer, so any state
		// longer than one character is shown as switched off.
		if (states.get(position).length()>1){//如果footprint中含有作为分割标识符的“|”
			holder2.titleView.setTextColor(Color.parseColor("#ffcccccc"));
			holder2.iconView.setImageResource(R.drawable.c);
		}else{
			holder2.titleView.setTextColor(Color.parseColor("#ff666666"));
			holder2.iconView.setImageResource(R.drawable.b);
		}
	}

	/**
	 * Both lists are kept by reference; callers that reorder or change them must notify the
	 * adapter themselves.
	 */
	public CardAdapter(ArrayList<String> titles,ArrayList<String> states) {
		this.titles = titles;
		this.states=states;
	}

	private View onCreateContentView(ViewGroup parent) {
		View v= LayoutInflater.from(parent.getContext())
				.inflate(R.layout.c, parent,false);
		return v;
	}

	@Override
	public int getItemCount() {
		return titles.size();
	}

	/**
	 * 静态内部类，定义ViewHolder，每个ViewHolder显示一个板块标题
	 */
	public static final class CardHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
		public TextView titleView;
		public ImageView iconView;
		public CardHolder(View view) {
			super(view);
			view.setOnClickListener(this);
			titleView = (TextView) view.findViewById(R.id.X);
			iconView = (ImageView) view.findViewById(R.id.J);

		}
		@Override
		public void onClick(View v) {

		}
	}
}
