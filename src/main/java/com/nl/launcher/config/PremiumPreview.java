/*
 * Builds a four-page swipeable preview. The constructor inflates a layout holding a ViewPager, a
 * row for indicator dots and a text view, then fills a list with PreviewLayout pages numbered 0 to
 * 3. It adds one dot per page and hands the list to a PagerViewAdapter. A page-change listener
 * repaints the dots so only the selected page's dot uses the current drawable. mFeatureId sets
 * both the starting page and the first highlighted dot, so the two start in step.
 */
package com.nl.launcher.config;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welrovan.nl.R;

import java.util.ArrayList;

public class PremiumPreview extends LinearLayout {
    private LayoutInflater mInflater;
    private LinearLayout mIndicatorLayout;
    private ViewPager mViewPager;
    private Context mContext;
    private int mFeatureId = 0;
    private ArrayList<View> list;

    private TextView mFeatureText;


    public PremiumPreview(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        if (mInflater == null) {
            mInflater = (LayoutInflater) this.mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        // Passing this with attachToRoot true adds the inflated layout as a child of this
        // LinearLayout and returns this view, so the lookups below search inside it.
        View v = mInflater.inflate(R.layout.prime_preview, this, true);

        mViewPager = (ViewPager) v.findViewById(R.id.viewpage);
        mIndicatorLayout = (LinearLayout)v.findViewById(R.id.indicator_panel);
        mFeatureText = (TextView)v.findViewById(R.id.feature_introduce);


        if (list == null) {
            list = new ArrayList<View>();
        } else {
            list.clear();
        }

        // Each page's position in list equals the number passed to PreviewLayout, from 0 to 3.
        PreviewLayout previewLayout = new PreviewLayout(mContext, 0);
        list.add(previewLayout);
        PreviewLayout previewLayout1 = new PreviewLayout(mContext, 1);
        list.add(previewLayout1);
        PreviewLayout previewLayout2 = new PreviewLayout(mContext, 2);
        list.add(previewLayout2);
        PreviewLayout previewLayout3 = new PreviewLayout(mContext, 3);
        list.add(previewLayout3);

        // Must run after list is filled, because it makes one dot per list entry; four pages give
        // four dots.
        setupIndicator();

        PagerViewAdapter pagerViewAdapter = new PagerViewAdapter(list);
        mViewPager.setAdapter(pagerViewAdapter);
        // The starting page is 0; its dot is marked current by setupIndicator.
        mViewPager.setCurrentItem(mFeatureId);
        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int arg0) {

                // Relies on the indicator row holding only ImageViews in page order. For example,
                // selecting page 2 marks dot 2 current and resets dots 0, 1 and 3.
                for(int i = 0; i < mIndicatorLayout.getChildCount(); i++) {
                    ImageView view = (ImageView)mIndicatorLayout.getChildAt(i);
                    if(i == arg0) {
                        view.setImageResource(R.drawable.ic_pageindicator_userguide_current);
                    } else {
                        view.setImageResource(R.drawable.ic_pageindicator_userguide_default);
                    }
                }
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {

            }

            @Override
            public void onPageScrollStateChanged(int arg0) {

            }

        });

    }


    /**
     * Adds one ImageView dot per page with equal left and right margins; the dot at index
     * mFeatureId starts as current and the rest as default.
     */
    private void setupIndicator() {
        for(int i=0; i< list.size(); i++) {
            ImageView indicator = new ImageView(mContext);
            indicator.setImageResource(i == mFeatureId ? R.drawable.ic_pageindicator_userguide_current : R.drawable.ic_pageindicator_userguide_default);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            params.rightMargin = getResources().getDimensionPixelSize(R.dimen.apps_customize_page_indicator_margin);
            params.leftMargin = getResources().getDimensionPixelSize(R.dimen.apps_customize_page_indicator_margin);
            mIndicatorLayout.addView(indicator, params);
        }
    }

}
