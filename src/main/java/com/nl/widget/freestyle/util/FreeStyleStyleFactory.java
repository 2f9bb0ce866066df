package com.nl.widget.freestyle.util;

import android.content.Context;

/**
 * 使用工厂模式，选择出需要使用的模板
 */
public final class FreeStyleStyleFactory {
	
	/**
	 * 选择使用样式
	 * @param context
	 * @param type 0 = 使用形状  1= 使用卡片轮播
	 * @return 对应的样式，未知类型返回 null
	 */
	public static ShapeView.ShapeStyle create(Context context, int type){
		// Each call builds a new style. Callers must handle null for unknown types.
		switch (type) {
		case 0:
			return new FreeStyleShapeWidget(context);
		case 1:
			return new FreeStyleDynamicStyle(context);
		default:
			return null;
		}
	}
}
