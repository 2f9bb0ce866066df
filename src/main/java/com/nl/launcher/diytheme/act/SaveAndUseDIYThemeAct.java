/*
 * Receives the DIY editor's three choices as Serializable intent extras and hands them to
 * SaveAndUseDIYPresenter. The presenter does the copying while this screen shows the progress bar
 * and the preview. The screen keeps no state beyond these two views, which it exposes through
 * getProgressBar and getPreView.
 */
package com.nl.launcher.diytheme.act;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.nl.launcher.diytheme.SaveAndUseDIYPresenter;
import com.nl.launcher.diytheme.contract.TaskContract;
import com.nl.launcher.diytheme.model.DecorateBean;
import com.nl.launcher.diytheme.model.ThemeIconBeans;
import com.welrovan.nl.R;
import com.welrovan.theme.store.model.WallpaperInfo;

/**
 * Shows the DIY theme's preview while its wallpaper, icons and decoration are copied into a theme
 * folder of its own; once they all are, the theme is applied (and the launcher starts again with it).
 */
public class SaveAndUseDIYThemeAct extends Activity implements TaskContract.View {

    private ProgressBar mProgressBar;
    private ImageView mPreview;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.diy_save_activity);
        mProgressBar = (ProgressBar) findViewById(R.id.diy_save_progress);
        mPreview = (ImageView) findViewById(R.id.diy_save_preview);

        WallpaperInfo wallpaper = (WallpaperInfo) getIntent().getSerializableExtra("diy_wallpaper");
        ThemeIconBeans icons = (ThemeIconBeans) getIntent().getSerializableExtra("diy_theme_icon");
        // A missing extra gives null, which is passed on to the presenter unchanged.
        DecorateBean decoration = (DecorateBean) getIntent().getSerializableExtra("diy_decorate");

        SaveAndUseDIYPresenter presenter = new SaveAndUseDIYPresenter(this, this);
        // The progress bar is shown before the three steps start. They start in this order:
        // wallpaper, icon pack, decoration.
        SaveAndUseDIYPresenter.showProgressBar(mProgressBar);
        presenter.moveWallpaperRes(wallpaper);
        presenter.downLoadAllIconPack(icons);
        presenter.moveDecorateRes(decoration);
    }

    public ProgressBar getProgressBar() {
        return mProgressBar;
    }

    /** The preview of the theme (its drawable is the picture saved as the theme's preview). */
    public ImageView getPreView() {
        return mPreview;
    }
}
