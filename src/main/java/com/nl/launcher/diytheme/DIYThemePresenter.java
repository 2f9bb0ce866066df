/*
 * Feeds the DIY theme editor screen with wallpaper, icon-pack and decoration data, then hands the
 * user's choices to the save screen. Wallpaper data comes straight from the online config when it
 * is loaded; otherwise a one-shot receiver waits for it while the config service starts. Icons and
 * decorations are loaded through DIYThemeBiz, and a 3-second timeout runnable is posted on the
 * progress bar for each. On failure or timeout, both fall back to parsing the cached online config
 * JSON. Every path casts diyThemeView to DIYThemeActivity, so the view must be that activity.
 */
package com.nl.launcher.diytheme;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.welrovan.theme.store.config.WpaperConfigService;
import com.nl.launcher.diytheme.act.DIYThemeActivity;
import com.nl.launcher.diytheme.act.SaveAndUseDIYThemeAct;
import com.nl.launcher.diytheme.model.DIYThemeBiz;
import com.nl.launcher.diytheme.model.DecorateBean;
import com.nl.launcher.diytheme.model.IDIYThemeBiz;
import com.nl.launcher.diytheme.model.OnLoadDataListener;
import com.nl.launcher.diytheme.model.ThemeIconBeans;
import com.nl.launcher.diytheme.ui.DIYThemeView;
import com.nl.launcher.diytheme.util.DIYUtils;
import com.nl.launcher.diytheme.view.IDIYThemeView;
import com.welrovan.theme.store.model.WallpaperInfo;
import com.nl.launcher.util.FileUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

public final class DIYThemePresenter {
   IDIYThemeBiz diyThemeBiz;
   IDIYThemeView diyThemeView;
   /**
    * Posted 3 s after setAndShowThemeIcon starts and also given to the biz call. It always hides
    * the progress bar, then fills the list from the cached icon-pack config only if nothing is
    * shown yet.
    */
   public Runnable loadTimeOut = new Runnable() {
      public final void run() {
         ((DIYThemeActivity)DIYThemePresenter.this.diyThemeView).getView().getProgressBar().setVisibility(View.INVISIBLE);
         // A visible recycler view means the load already delivered data, so the cached config
         // must not overwrite it.
         if(((DIYThemeActivity)DIYThemePresenter.this.diyThemeView).getView().getRecyclerView().getVisibility() != View.VISIBLE) {
            String content = DIYUtils.getOnLineIconPackConfig();
            if(content != null) {
               // A null or empty cached config leaves the list empty rather than parsing nothing.
               if(content.length() == 0) {
                  return;
               }

               List themeIconBean = DIYThemeBiz.parseIconPackJson(content);
               DIYThemePresenter.this.diyThemeView.setThemeIconData(themeIconBean);
            }

         }
      }
   };
   /**
    * Same timeout fallback as loadTimeOut, but for decorations, using the decorate config and
    * parser.
    */
   public Runnable loadDecorateTimeOut = new Runnable() {
      public final void run() {
         ((DIYThemeActivity)DIYThemePresenter.this.diyThemeView).getView().getProgressBar().setVisibility(View.INVISIBLE);
         if(((DIYThemeActivity)DIYThemePresenter.this.diyThemeView).getView().getRecyclerView().getVisibility() != View.VISIBLE) {
            String content = DIYUtils.getOnLineDecorateConfig();
            if(content != null) {
               if(content.length() == 0) {
                  return;
               }

               List list = DIYThemeBiz.parseDecorateJson(content);
               DIYThemePresenter.this.diyThemeView.setDecorateData(list);
            }

         }
      }
   };
   /**
    * At most one pending wallpaper receiver; null when none is waiting.
    */
   private BroadcastReceiver mReceiver;
   private android.content.Context context;

   public DIYThemePresenter(IDIYThemeView diyThemeView, android.content.Context context) {
      this.diyThemeBiz = new DIYThemeBiz(context);
      this.diyThemeView = diyThemeView;
      this.context = context;
   }

   public final void setAndShowWallpaper() {
      // Config already in memory: show wallpapers at once without waiting for a broadcast.
      if(WpaperConfigService.getConfig() != null) {
         this.diyThemeView.setWallpaperData(this.diyThemeBiz.getWallpaper());
      } else {
         // Wait for the online wallpaper config to be fetched, then show it
         if(this.mReceiver != null) {
            // Drops a receiver left by an earlier call so only one waits and it is not registered
            // twice.
            this.context.unregisterReceiver(this.mReceiver);
         }
         this.mReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
               // Unregisters before using the data so the wallpaper list is set once per
               // registration.
               DIYThemePresenter.this.context.unregisterReceiver(this);
               DIYThemePresenter.this.mReceiver = null;
               DIYThemePresenter.this.diyThemeView.setWallpaperData(DIYThemePresenter.this.diyThemeBiz.getWallpaper());
            }
         };
         // The receiver is kept in mReceiver and registered on the activity, which drops it when
         // destroyed. It unregisters itself on the first broadcast, or when this method registers
         // a new one.
         this.context.registerReceiver(this.mReceiver, new IntentFilter("_WALLPAPER_ONLINE_ACTION"));
         // The fetch starts only after the receiver is registered, so a broadcast sent when the
         // fetch ends is not missed.
         WpaperConfigService.start(this.context);
      }

   }

   public final void setAndShowThemeIcon() {
      ProgressBar progressBar = ((DIYThemeActivity)this.diyThemeView).getView().getProgressBar();
      progressBar.setVisibility(View.VISIBLE);
      // If the load has not filled the list in 3 s, loadTimeOut shows the cached config instead.
      progressBar.postDelayed(this.loadTimeOut, 3000L);
      OnLoadDataListener loadDataListener = new OnLoadDataListener() {
         public final void loadDataSuccess(Object result) {
            // Results that are not a List are ignored, leaving the timeout or previous data in
            // place.
            if(result instanceof List) {
               DIYThemePresenter.this.diyThemeView.setThemeIconData((List)result);
            }

         }

         // Failure uses the same cached-config fallback as loadTimeOut.
         public final void loadDataFailed() {
            String content = DIYUtils.getOnLineIconPackConfig();
            if(content != null) {
               if(content.length() == 0) {
                  return;
               }

               List themeIconBean = DIYThemeBiz.parseIconPackJson(content);
               DIYThemePresenter.this.diyThemeView.setThemeIconData(themeIconBean);
            }

         }
      };
      this.diyThemeBiz.getThemeIcon(loadDataListener, progressBar, this.loadTimeOut);
   }

   public final void setAndShowDecorate() {
      ProgressBar progressBar = ((DIYThemeActivity)this.diyThemeView).getView().getProgressBar();
      progressBar.setVisibility(View.VISIBLE);
      progressBar.postDelayed(this.loadDecorateTimeOut, 3000L);
      OnLoadDataListener loadDataListener = new OnLoadDataListener() {
         public final void loadDataSuccess(Object result) {
            // The result is passed to the view as a List without a type check.
            List data = (List)result;
            DIYThemePresenter.this.diyThemeView.setDecorateData(data);
         }

         public final void loadDataFailed() {
            String content = DIYUtils.getOnLineDecorateConfig();
            if(content != null) {
               if(content.length() == 0) {
                  return;
               }

               List list = DIYThemeBiz.parseDecorateJson(content);
               DIYThemePresenter.this.diyThemeView.setDecorateData(list);
            }

         }
      };
      this.diyThemeBiz.getDecorate(loadDataListener, progressBar, this.loadDecorateTimeOut);
   }

   /**
    * Gathers the edited theme. It clears the temp dir, lets the decoration and icon previews save
    * their images, writes the wallpaper into the temp dir, then opens SaveAndUseDIYThemeAct with
    * the three selected beans and closes the editor.
    */
   public final void saveAll(DIYThemeView view, Context context) {
      String tempPath = FileUtil.DIY_THEME_TEMP_PATH;
      DIYUtils.delete(new File(tempPath));
      view.getDecoratePreview().saveDispalyIcon();
      view.getThemeIconView().saveHotSeatIcon();
      ImageView wallpaperView = view.getWallpaperView();

      Bitmap wallpaper;
      try {
         // With no drawable set, getDrawable returns null and getBitmap throws; the catch then
         // uses the current system wallpaper.
         wallpaper = ((BitmapDrawable)wallpaperView.getDrawable()).getBitmap();
      } catch (NullPointerException e) {
         wallpaper = DIYUtils.getCurrentWallpaper(context);
      }

      String dirPath = FileUtil.DIY_THEME_TEMP_PATH;
      File dir = new File(dirPath);
      // The temp dir was deleted above and may not have been recreated, so it is made again before
      // writing.
      if(!dir.exists()) {
         dir.mkdir();
      }

      // Wallpaper is stored as 12.jpg at JPEG quality 100.
      File wallpaperFile = new File(dir, "12.jpg");
      FileOutputStream stream = null;

      try {
         stream = new FileOutputStream(wallpaperFile);
         wallpaper.compress(Bitmap.CompressFormat.JPEG, 100, stream);
      } catch (FileNotFoundException e) {
         e.printStackTrace();
      } catch (Exception e) {
         e.printStackTrace();
      } finally {
         // Flush and close run even if compress threw, as long as the stream was opened.
         if(stream != null) {
            try {
               stream.flush();
               stream.close();
            } catch (IOException e) {
               e.printStackTrace();
            }
         }

      }

      // Each preview view carries its selected bean as its tag; a view with no selection passes a
      // null extra.
      WallpaperInfo wallpaperBean = (WallpaperInfo)view.getWallpaperView().getTag();
      ThemeIconBeans themeIconBean = (ThemeIconBeans)view.getThemeIconView().getTag();
      DecorateBean decorateBean = (DecorateBean)view.getDecoratePreview().getTag();
      Intent intent = new Intent(context, SaveAndUseDIYThemeAct.class);
      intent.putExtra("diy_wallpaper", wallpaperBean);
      intent.putExtra("diy_theme_icon", themeIconBean);
      intent.putExtra("diy_decorate", decorateBean);
      context.startActivity(intent);
      ((DIYThemeActivity)this.diyThemeView).finish();
   }
}
