/*
 * Shows the free space on the device's data partition as formatted text, with a ring whose sweep
 * is the used fraction, inside a sidebar container. Construction inflates the layout, finds the
 * child views and styles them according to the configured background mode. Both refresh and
 * updateStorageInfo query the filesystem through getAvailableBytes. That call also stores the
 * total and used block counts in fields that the sweep computation reads next, so it must run
 * first.
 */
package com.welrovan.sidebar.view;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.text.Html;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welrovan.sidebar.BaseContainer;
import com.welrovan.sidebar.R;
import com.welrovan.sidebar.SiderBarConfigActivity;
import com.welrovan.sidebar.utils.DisplayUtils;
import com.nl.cleanupwidget.MemorySizeFormatter;

public class StorageManageView extends BaseContainer {

    private StorageCustomImageView progressRing;
    private TextView storageText;
    public TextView subtitleText;
    private FrameLayout contentFrame;
    private LinearLayout topLayout;
    private LinearLayout innerLayout;
    private Context context;
    /**
     * Block counts are set only as a side effect of getAvailableBytes and stay zero until it has
     * run.
     */
    private long totalBlocks;
    private long usedBlocks;
    /**
     * Set once in initViews and read only by the style 1 branch, to choose a narrower inner
     * margin.
     */
    public boolean isSmallScreen;
    /**
     * Background style read at construction: values 1, 3 and 4 each select a look, and any other
     * value uses the default branch. The refresh paths check it again for the mode 4 text format.
     */
    public int styleMode;

    public StorageManageView(Context context) {
        super(context);
        initViews(context);
    }

    public StorageManageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    /**
     * Shared by both constructors. The findViewById lookups must follow inflation because they
     * search the hierarchy just attached to this view.
     */
    private void initViews(Context context) {
        this.context = context;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.A, this);

        progressRing = (StorageCustomImageView) findViewById(R.id.aC);
        storageText = (TextView) findViewById(R.id.i);
        subtitleText = (TextView) findViewById(R.id.aF);
        contentFrame = (FrameLayout) findViewById(R.id.aD);
        topLayout = (LinearLayout) findViewById(R.id.az);
        innerLayout = (LinearLayout) findViewById(R.id.j);

        // Screens with a diagonal of at most 4 inches count as small
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        // Pixel diagonal divided by dpi approximates inches. For example, 480x800 at 240 dpi gives
        // sqrt(870400) ≈ 933 px, and 933 / 240 ≈ 3.89, so the screen counts as small.
        float diagonal = (float) Math.sqrt(metrics.heightPixels * metrics.heightPixels + metrics.widthPixels * metrics.widthPixels);
        isSmallScreen = diagonal / metrics.densityDpi <= 4.0f;

        styleMode = SiderBarConfigActivity.getBackgroundStyle(context);
        if (styleMode == 1) {
            storageText.setTextColor(Color.WHITE);
            subtitleText.setTextColor(Color.WHITE);
            progressRing.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.V));
            // Padding and margins in this branch are raw pixels rather than dp, so their physical
            // size depends on screen density.
            contentFrame.setPadding(0, 20, 20, 20);
            
            MarginLayoutParams params = (MarginLayoutParams) innerLayout.getLayoutParams();
            if (isSmallScreen) {
                params.setMargins(5, 0, 0, 0);
            } else {
                params.setMargins(12, 0, 0, 0);
            }
        } else if (styleMode == 3) {
            storageText.setTextColor(context.getResources().getColor(R.color.s));
            subtitleText.setTextColor(context.getResources().getColor(R.color.s));
            progressRing.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.U));
            MarginLayoutParams params = (MarginLayoutParams) topLayout.getLayoutParams();
            params.setMargins(0, 20, 0, 0);
        } else if (styleMode == 4) {
            storageText.setTextColor(Color.WHITE);
            storageText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20f);
            
            subtitleText.setVisibility(View.VISIBLE);
            subtitleText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12f);
            subtitleText.setTextColor(context.getResources().getColor(R.color.r));
            
            progressRing.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.W));
            
            // Unlike the other branches, mode 4 converts every margin from dp to pixels and makes
            // the subtitle visible.
            DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
            MarginLayoutParams innerParams = (MarginLayoutParams) innerLayout.getLayoutParams();
            innerParams.leftMargin = DisplayUtils.dpToPx(14.0f, displayMetrics);
            
            MarginLayoutParams ringParams = (MarginLayoutParams) progressRing.getLayoutParams();
            ringParams.leftMargin = DisplayUtils.dpToPx(5.0f, displayMetrics);
            
            MarginLayoutParams layoutParams = (MarginLayoutParams) topLayout.getLayoutParams();
            layoutParams.setMargins(
                0, 
                DisplayUtils.dpToPx(21.0f, displayMetrics), 
                DisplayUtils.dpToPx(51.0f, displayMetrics), 
                DisplayUtils.dpToPx(24.0f, displayMetrics)
            );
        } else {
            // Any style other than 1, 3 or 4 lands here; it matches mode 3 except for the text
            // color resource.
            storageText.setTextColor(context.getResources().getColor(R.color.l));
            subtitleText.setTextColor(context.getResources().getColor(R.color.l));
            progressRing.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.U));
            MarginLayoutParams params = (MarginLayoutParams) topLayout.getLayoutParams();
            params.setMargins(0, 20, 0, 0);
        }
    }

    @Override
    public final void refresh() {
        super.refresh();
        
        // Measures the internal data partition, not external storage.
        String path = Environment.getDataDirectory().getAbsolutePath();
        long availableBytes = getAvailableBytes(path);
        String byteSize = MemorySizeFormatter.formatBytes(availableBytes);
        
        // Mode 4 formats the size into a single string. Other modes append a second string
        // resource after the formatted size, before HTML parsing.
        if (styleMode == 4) {
            storageText.setText(Html.fromHtml(String.format(
                context.getResources().getString(R.string.z), byteSize)));
        } else {
            storageText.setText(Html.fromHtml(String.format(
                context.getResources().getString(R.string.y), byteSize) + 
                getResources().getString(R.string.l)));
        }
        
        // The usedBlocks and totalBlocks values come from the getAvailableBytes call above. For
        // example, 300 of 1000 blocks used gives 0.3 × 360 = 108 degrees, and the int cast
        // truncates any fraction.
        int sweepAngle = (int) ((float) usedBlocks / totalBlocks * 360.0f);
        progressRing.setSweepAngle(sweepAngle);
    }

    @Override
    public final void onHide() {
        // Adds nothing to the base behavior.
        super.onHide();
    }

    /**
     * Returns free bytes as block size times available blocks, multiplied as long because
     * availableBlocks is long. It also overwrites totalBlocks and usedBlocks, so the text and the
     * ring reflect the same StatFs snapshot.
     */
    private long getAvailableBytes(String path) {
        StatFs stat = new StatFs(path);
        long availableBlocks = stat.getAvailableBlocks();
        
        // getBlockCountLong exists only from API 18; older releases use the int count widened to
        // long.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            totalBlocks = stat.getBlockCountLong();
        } else {
            totalBlocks = (long) stat.getBlockCount();
        }
        
        usedBlocks = totalBlocks - availableBlocks;
        return stat.getBlockSize() * availableBlocks;
    }

    /**
     * Performs the same query, text update and ring update as refresh, but without calling the
     * base class refresh.
     */
    public final void updateStorageInfo() {
        String path = Environment.getDataDirectory().getAbsolutePath();
        long availableBytes = getAvailableBytes(path);
        String byteSize = MemorySizeFormatter.formatBytes(availableBytes);
        
        if (styleMode == 4) {
            storageText.setText(Html.fromHtml(String.format(
                context.getResources().getString(R.string.z), byteSize)));
        } else {
            storageText.setText(Html.fromHtml(String.format(
                context.getResources().getString(R.string.y), byteSize) + 
                getResources().getString(R.string.l)));
        }
        
        int sweepAngle = (int) ((float) usedBlocks / totalBlocks * 360.0f);
        // The ring is updated after the text, from the counts stored by getAvailableBytes during
        // this call.
        progressRing.setSweepAngle(sweepAngle);
    }
}
