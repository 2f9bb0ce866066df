/*
 * Shows each hot word as a rounded, randomly coloured tag that scales in when bound and reports
 * taps by position. Each holder picks one of ten colour pairs when it is created. It uses the
 * opaque shade normally and the translucent one when pressed or selected. Because the colour is
 * chosen at creation, a recycled holder keeps it for whatever word it shows next. The corner
 * radius depends on the screen's diagonal size, computed once in the constructor, which needs the
 * context to be an Activity.
 */
package com.example.search.adapter;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.StateListDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.example.search.R;
import com.example.search.model.HotWordInfo;

import java.util.List;
import java.util.Random;

/**
 * 提供热词适配器，每个ViewHolder是显示一个热词
 */

public final class HotWordAdapter extends RecyclerView.Adapter {
	private List<HotWordInfo> hotWords;//存放RecyclerView各个项的数据源
	private Random random = new Random();
	/**
	 * Hold only the animators from the most recent bind; each bind replaces them.
	 */
	private ObjectAnimator scaleXAnimator;
	private ObjectAnimator scaleYAnimator;
	OnWordClickListener listener;
	private Activity activity;
	float[] cornerRadii = null;
	private String[][] colorPalette = {//Button背景模板
			{"#ff9575cd", "#bb9575cd"},
			{"#ff7986cb", "#bb7986cb"},
			{"#ff7082de", "#bb7082de"},
			{"#ff039be5", "#bb039be5"},
			{"#ff64b5f6", "#bb64b5f6"},
			{"#ff4fc3f7", "#bb4fc3f7"},
			{"#ff1e88e5", "#bb1e88e5"},
			{"#ff26c6da", "#bb26c6da"},
			{"#ff64b5f6", "#bb64b5f6"},
			{"#ff4dd0e1", "#bb4dd0e1"}};

	/**
	 * 内部接口，点击热词事件监听
	 */
	public interface OnWordClickListener{
		void onWordClick(int pos);
	}

	public HotWordAdapter(Context context, List<HotWordInfo> hotWords) {
		// The cast fails for a context that is not an Activity; initCornerRadii needs its window
		// manager.
		this.activity = (Activity) context;
		this.hotWords = hotWords;
		// Eight values, an x and a y radius for each of the four corners, filled before any holder
		// uses them.
		cornerRadii=new float[8];
		initCornerRadii();
	}

	/**
	 * 内部类，定义ViewHolder，每个ViewHolder显示一个热词
	 */
	final class HotWordHolder extends RecyclerView.ViewHolder {
		TextView wordView;
		public HotWordHolder (View view) {
			super(view);
			wordView = (TextView) view.findViewById(R.id.N);
			// A value from 0 to 9 picks one row of colorPalette; that row supplies both state
			// colours, so the pressed and normal shades share a hue.
			int randomValue = random.nextInt(10);
			//不设置内部矩形（都用null），绘制实心圆角矩形
			RoundRectShape cornerShape = new RoundRectShape(cornerRadii, null, null);
			//创建Drawable，使DrawableShape设置的圆角效果显现
			ShapeDrawable cornerDrawable = new ShapeDrawable(cornerShape);
			cornerDrawable.getPaint().setColor(Color.parseColor(colorPalette[randomValue][1]));
			cornerDrawable.getPaint().setAntiAlias(true);//抗锯齿
			ShapeDrawable cornerDrawable2 = new ShapeDrawable(cornerShape);
			cornerDrawable2.getPaint().setColor(Color.parseColor(colorPalette[randomValue][0]));
			cornerDrawable2.getPaint().setAntiAlias(true);//抗锯齿
			//StateListDrawable用来设置在不同状态显示的Drawable
			StateListDrawable drawable = new StateListDrawable();
			// StateListDrawable uses the first state set that matches, so the empty catch-all is
			// added after these; added first, it would show the normal colour even when pressed.
			drawable.addState(new int[]{ //点击状态
					android.R.attr.state_pressed,
					android.R.attr.state_window_focused}, cornerDrawable);
			drawable.addState(new int[]{ //选择状态
					android.R.attr.state_selected,
					android.R.attr.state_window_focused}, cornerDrawable);
			//添加正常状态
			drawable.addState(new int[]{}, cornerDrawable2);
			wordView.setBackgroundDrawable(drawable);
		}
	}

	/**
	 * 加载ViewHolder后处理数据源，设置当前view的数据。
	 */
	@Override public void onBindViewHolder(RecyclerView.ViewHolder viewHolder,
	                                       final int position) {
		HotWordHolder wordHolder = (HotWordHolder) viewHolder;
		wordHolder.wordView.setText(hotWords.get(position).getTitle());
		//动画效果
		scaleXAnimator = ObjectAnimator.ofFloat(wordHolder.wordView, "scaleX", 0 ,1 ,1);
		// Both axes scale from 0 to full size, and later rows take longer: position 0 runs 350 ms
		// and position 5 runs 5*80+350 = 750 ms.
		scaleYAnimator = ObjectAnimator.ofFloat(wordHolder.wordView, "scaleY", 0 ,1 ,1);
		AnimatorSet animatorSet = new AnimatorSet();
		animatorSet.play(scaleXAnimator).with(scaleYAnimator);
		animatorSet.setDuration(position * 80 + 350);
		animatorSet.start();
		// The click handler is set only when a listener was registered before this bind.
		// getPosition is read at click time, so the reported index reflects moves made since
		// binding.
		if (listener != null) {
			wordHolder.itemView.setOnClickListener(new View.OnClickListener(){
				@Override public void onClick(View v) {
					int pos = wordHolder.getPosition();
					listener.onWordClick(pos);
				}
			}
			);
		}
	}

	/**
	 * 创建ViewHolder，加载热词布局
	 */
	@Override public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View v = LayoutInflater.from(activity).inflate(R.layout.d, parent, false);
		return new HotWordHolder(v);
	}

	@Override public int getItemCount() {
		return hotWords.size();
	}

	public void setOnWordClickListener(OnWordClickListener listener){
		this.listener=listener;
	}

	private void initCornerRadii() {
		Display display = activity.getWindowManager().getDefaultDisplay();
		DisplayMetrics displayMetrics = new DisplayMetrics();
		display.getMetrics(displayMetrics);
		int dpi = displayMetrics.densityDpi;
		int screenWidth = display.getWidth();
		int screenHeight = display.getHeight();
		// Example: 1080 by 1920 pixels at 480 dpi gives a diagonal of about 2203 pixels, or about
		// 4.6 inches, so the radii are 80; screens below 4.1 inches get 30.
		int dengX = screenWidth * screenWidth + screenHeight * screenHeight;
		float screenSize = (float) Math.sqrt(dengX) / dpi;//计算屏幕的英寸
		if (screenSize < 4.1F) {
			for (int i = 0; i < 8; i++) {
				cornerRadii[i] = 30;}}
		else {for (int i = 0; i < 8; i++) {
			cornerRadii[i] = 80;}}
	}
}
