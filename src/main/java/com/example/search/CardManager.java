/*
 * Lets the user reorder and switch off or on the cards passed in by the caller, then hands the new
 * arrangement back. The caller supplies a list of state strings under the extra "list". Each state
 * is an index into the five titles built in onCreate, optionally followed by "|GONE" when the card
 * is switched off. selectedTitles and cardStates are kept parallel: drag moves swap both, while
 * the swipe button rewrites only the state, and CardAdapter reads both lists directly. finish
 * saves the states to the "card" preferences and returns them as the activity result.
 */
package com.example.search;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.example.search.adapter.CardAdapter;
import com.example.search.adapter.CardAdapter.CardHolder;
import com.calvetec.util.SpaceItemDecoration;
import com.example.search.net.AppUtils;
import com.yanzhenjie.recyclerview.swipe.SwipeMenu;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuBridge;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuCreator;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuItem;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuItemClickListener;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuRecyclerView;
import com.yanzhenjie.recyclerview.swipe.touch.OnItemMoveListener;

import java.util.ArrayList;
import java.util.Collections;

public class CardManager extends AppCompatActivity {
	Context context = this;
	/**
	 * Each entry is a title index such as "3", or "3|GONE" for a card turned off; the adapter
	 * holds this same list, so edits here show on the next bind.
	 */
	ArrayList<String> cardStates;//footprint
	private ArrayList<String> titles = new ArrayList<String>();//所有可用的板块（包括未选中的）
	private ArrayList<String> selectedTitles = new ArrayList<String>();//按footprint顺序排列的板块标题
	SwipeMenuRecyclerView recyclerView;//使用侧滑按钮改变板块状态（选中或消除）
	Toolbar toolbar;
	//拖动监听
	private OnItemMoveListener dragListener = new OnItemMoveListener() {
		@Override public void onItemDismiss(RecyclerView.ViewHolder holder) {
		}
		@Override public boolean onItemMove(RecyclerView.ViewHolder from, RecyclerView.ViewHolder to) {
			// Swapping both lists at the same two positions keeps title i paired with state i;
			// swapping only one would show a title with another card's on or off state.
			int newPosition = from.getAdapterPosition(), originalPosition = to.getAdapterPosition();
			// Swaps the displayed titles and cardStates together.
			Collections.swap(selectedTitles, newPosition, originalPosition);// 交换List对应的项的位置
			Collections.swap(cardStates, newPosition, originalPosition);// 交换List对应的项的位置
			adapter.notifyItemMoved(newPosition, originalPosition);// 交换Adapter中对应项的位置
			return true;
		}
	};
	//侧滑按钮（水平布局）
	private SwipeMenuCreator  swipeMenuCreator = new SwipeMenuCreator () {
		@Override public void onCreateMenu(SwipeMenu leftMenu,
		                        SwipeMenu rightMenu, int viewType) {
			//在视图右侧添加按钮
			int width = getResources().getDimensionPixelSize(R.dimen.a);
			// One image button per row, of width R.dimen.a in pixels, filling the row height; the
			// same menu is built for every view type.
			SwipeMenuItem manageItem = new SwipeMenuItem(CardManager.this)
					.setBackground(R.drawable.a)
					.setImage(R.drawable.i)
					.setWidth(width)// 设置宽度，px。
					.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
			rightMenu.addMenuItem(manageItem);// 在Item右侧添加一个菜单。
		}
	};
	//板块状态监听
	private SwipeMenuItemClickListener swipeClickListener = new SwipeMenuItemClickListener () {
		@Override public void onItemClick(SwipeMenuBridge bridge) {
			int adapterPosition = bridge.getAdapterPosition();
			// 对Item侧面菜单的点击实现事件回调
			bridge.closeMenu();
			// The row shown for the adapter position; null when it is scrolled out of view.
			View itemView = recyclerView.getLayoutManager().findViewByPosition(adapterPosition);// 要被改变的Item
			// When the row is not laid out, the tap leaves its state unchanged.
			if (itemView != null) {//说明要被改变的Item在视图中存在
				CardHolder holder = (CardHolder) recyclerView.getChildViewHolder(itemView);
				// The length test works because indexes are one digit (0 to 4): "2" has length 1
				// and "2|GONE" has length 6. Re-enabling "2|GONE" splits on the escaped pipe and
				// keeps "2"; disabling "2" appends the suffix to give "2|GONE".
				if (cardStates.get(adapterPosition).length() > 1) {//表明该板块已被移除，要重新出现
					holder.titleView.setTextColor(Color.parseColor("#ff666666"));
					holder.iconView.setImageResource(R.drawable.b);
					cardStates.set(adapterPosition,
							cardStates.get(adapterPosition).split("\\|")[0]);//取出“|”前的版块标题序号
				}
				else {
					holder.titleView.setTextColor(Color.parseColor("#ffcccccc"));
					holder.iconView.setImageResource(R.drawable.c);
					cardStates.set(adapterPosition,//footprint标识该板块已被移除，以“|”分隔序号和标记
							cardStates.get(adapterPosition) + "|" + "GONE");
				}
			}
		}
	};

	CardAdapter adapter;
	@Override protected void onCreate (final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.b);
		//初始化板块标题
		if (titles.size() == 0) {
			titles.add(context.getResources().getString(R.string.i));
			titles.add(context.getResources().getString(R.string.e));
			titles.add(context.getResources().getString(R.string.m));
			titles.add(context.getResources().getString(R.string.f));
			titles.add(context.getResources().getString(R.string.b));
		}
		// Required extra: without a "list" ArrayList this is null and the loop below throws.
		cardStates = getIntent().getStringArrayListExtra("list");//接收传来的footprint
		//按footprint顺序取出各板块标题
		for (int i = 0; i < cardStates.size(); i++) {
			if (cardStates.get(i).length() > 1) {//如果footprint中含有作为分割标识符的“|”
				String[] s = cardStates.get(i).split("\\|");//分割出footprint中“|”前的版块序号
				// For "4|GONE", s[0] is "4", so the title at index 4 is added; cards that are
				// switched off are still listed, only greyed out by the adapter.
				selectedTitles.add(titles.get(Integer.parseInt(s[0])));//取出标题放入
			}
			else {
				selectedTitles.add(titles.get(Integer.parseInt(cardStates.get(i))));//取出标题放入
			}
		}
		// 状态栏色值
		AppUtils.setStatusBarColor(this,
				ContextCompat.getColor(this, R.color.b)
		);
		recyclerView = (SwipeMenuRecyclerView) findViewById(R.id.E);
		toolbar = (Toolbar) findViewById(R.id.O);
		setSupportActionBar(toolbar);
		getSupportActionBar().show();
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		recyclerView.setLayoutManager(new LinearLayoutManager(this));
		recyclerView.setItemAnimator(new DefaultItemAnimator());
		recyclerView.addItemDecoration(new SpaceItemDecoration(Color.parseColor("#e8e8e8")));//设置分割线
		recyclerView.setSwipeMenuCreator(swipeMenuCreator);//添加侧滑按钮
		recyclerView.setSwipeMenuItemClickListener(swipeClickListener);//添加侧滑菜单点击监听
		// A long press starts a drag, and each move is reported to dragListener.
		recyclerView.setLongPressDragEnabled(true);
		recyclerView.setOnItemMoveListener(dragListener);//添加拖动监听
		//选择的板块（选中和非选中）
		adapter = new CardAdapter(selectedTitles, cardStates);//使用板块标题和板块状态
		recyclerView.setAdapter(adapter);
	}

	@Override public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			this.onBackPressed();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Both the up arrow and the back key reach finish, so every exit saves and returns the current
	 * states.
	 */
	@Override public void finish(){
		Intent intent = new Intent();
		//记录初始化板块状态（是否设置消除）
		SharedPreferences sharedPreferences = getSharedPreferences("card",  Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = sharedPreferences.edit();
		//把板块标题的选中状态存入缓存
		for(int i=0;i<cardStates.size();i++){
			// Keys are 1-based: the state at position 0 is stored under "v1" and position 4 under
			// "v5", so the stored order is the on-screen order.
			edit.putString("v"+(i+1),cardStates.get(i));
		}
		// commit writes synchronously, so the values are saved before the activity closes.
		edit.commit();//保存数据信息
		intent.putStringArrayListExtra("list",cardStates);//选中板块的footprint
		this.setResult(RESULT_OK,intent);
		super.finish();
	}
}
