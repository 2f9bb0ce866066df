/*
 * Hosts the DIY theme editor and acts as the view for DIYThemePresenter. Each tab button asks the
 * presenter for one list. The presenter hands it back through setWallpaperData, setThemeIconData
 * or setDecorateData, which pass it to DIYThemeView with the matching type. startload and loadDone
 * turn the Save button off and on around preview downloads. Save passes the view to the
 * presenter's saveAll, and a locally picked wallpaper comes back through onActivityResult.
 */
package com.nl.launcher.diytheme.act;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.nl.launcher.diytheme.DIYThemePresenter;
import com.nl.launcher.diytheme.ui.DIYThemeView;
import com.nl.launcher.diytheme.view.IDIYThemeView;
import com.squareup.picasso.Picasso;
import com.welrovan.nl.R;
import com.welrovan.theme.store.model.WallpaperInfo;

import java.util.List;

/**
 * The DIY theme editor: three tabs (wallpapers, icon packs, decorations) over one grid, the preview
 * above it, and Save, which makes a theme of the three choices and applies it.
 */
public class DIYThemeActivity extends Activity implements IDIYThemeView, DIYThemeView.CheckResLoadState {

    /** The request for a picture of the device's own as the wallpaper ("Local"). */
    static final int REQUEST_LOCAL_WALLPAPER = 5;

    private DIYThemePresenter mPresenter;
    private DIYThemeView mView;
    private Button mSave;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.diy_theme_activity);
        mView = (DIYThemeView) findViewById(R.id.diy_theme_view);
        mSave = (Button) findViewById(R.id.diy_save);
        mPresenter = new DIYThemePresenter(this, this);

        findViewById(R.id.diy_tab_wallpaper).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the decoration tab calls collocterViewVisiably with true. The other two
                // tabs and the first screen pass false.
                mView.collocterViewVisiably(false);
                mPresenter.setAndShowWallpaper();
            }
        });
        findViewById(R.id.diy_tab_icons).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mView.collocterViewVisiably(false);
                mPresenter.setAndShowThemeIcon();
            }
        });
        findViewById(R.id.diy_tab_decoration).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mView.collocterViewVisiably(true);
                mPresenter.setAndShowDecorate();
            }
        });
        mSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPresenter.saveAll(mView, DIYThemeActivity.this);
            }
        });

        // The editor opens on the wallpaper tab, just as if that tab had been tapped.
        mView.collocterViewVisiably(false);
        mPresenter.setAndShowWallpaper();
    }

    public DIYThemeView getView() {
        return mView;
    }

    @Override
    public void setWallpaperData(List<WallpaperInfo> wallpapers) {
        mView.setData(wallpapers, DIYThemeView.WALLPAPER);
    }

    @Override
    public void setThemeIconData(List iconPacks) {
        mView.setData(iconPacks, DIYThemeView.THEMEICON);
    }

    @Override
    public void setDecorateData(List decorations) {
        mView.setData(decorations, DIYThemeView.DECORATE);
    }

    /** A download for the preview is in: the theme can be saved. */
    @Override
    public void loadDone() {
        mSave.setEnabled(true);
    }

    /** A download for the preview started: no saving until it is in. */
    @Override
    public void startload() {
        mSave.setEnabled(false);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful pick for REQUEST_LOCAL_WALLPAPER that carries a URI is taken. A cancel
        // or an empty result leaves the current wallpaper as it was.
        if (requestCode == REQUEST_LOCAL_WALLPAPER && resultCode == RESULT_OK && data != null && data.getData() != null) {
            WallpaperInfo local = new WallpaperInfo();
            local.localUri = data.getData().toString();
            // Picasso loads the picture into the wallpaper view in the background, while the tag
            // on the next line is set at once.
            Picasso.with(this).load(data.getData()).into(mView.getWallpaperView());
            // The tag carries the choice as a WallpaperInfo that holds only localUri.
            mView.getWallpaperView().setTag(local);
        }
    }
}
