/*
 * Builds a new theme folder named DIY_n under THEME_FILE_PATH from three independent parts and
 * then applies it. The icons (downLoadAllIconPack), wallpaper (moveWallpaperRes) and decorations
 * (moveDecorateRes) each finish, on their own thread, task or Picasso callback, by sending one
 * empty message to mHandler. The handler counts these in the static messageCount. After 3
 * messages, or 2 when DIYThemeView.useSelectdTheme is 2, it records the folder in preferences and
 * calls applyNewDIYTheme. That method sets the wallpaper, broadcasts the theme change and kills
 * the process. mTasksView must be a SaveAndUseDIYThemeAct.
 */
package com.nl.launcher.diytheme;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PointF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.os.Process;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.ProgressBar;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;
import com.nl.analytics.EventLogger;
import com.nl.launcher.diytheme.act.SaveAndUseDIYThemeAct;
import com.nl.launcher.diytheme.contract.TaskContract;
import com.nl.launcher.diytheme.model.DecorateBean;
import com.nl.launcher.diytheme.model.OnLoadDataListener;
import com.nl.launcher.diytheme.model.ThemeIconBeans;
import com.nl.launcher.diytheme.task.IconThemeWokerTask;
import com.nl.launcher.diytheme.ui.DIYThemeIconPreview;
import com.nl.launcher.diytheme.ui.DIYThemeView;
import com.nl.launcher.diytheme.util.DIYUtils;
import com.nl.launcher.setting.data.SettingData;
import com.welrovan.theme.store.model.WallpaperInfo;
import com.nl.launcher.util.FileUtil;
import com.welrovan.theme.store.util.WallpaperUtils2;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;

public final class SaveAndUseDIYPresenter {
   /**
    * Static, so the count is shared by every instance. It returns to 0 only when a threshold is
    * reached. Example: three parts send messages and the count goes 1, 2, 3, and apply runs at 3.
    */
   private static int messageCount = 0;
   /**
    * Preferences file "diy_theme" in private mode (0). Each saved theme is stored with its folder
    * name as both key and value.
    */
   public SharedPreferences sp;
   private Context context;
   private TaskContract.View mTasksView;
   /**
    * Chosen once in the constructor; every part writes into this same folder, so they must all run
    * on one presenter.
    */
   private String mDIYFileName;
   /**
    * Picasso target for the chosen wallpaper. On success it saves wallpaper.jpg on a background
    * thread and then counts one part as done. A failure counts too (applyNewDIYTheme then keeps
    * the current wallpaper).
    */
   private Target target = new Target() {
      public final void onBitmapFailed(Drawable errorDrawable) {
         // Without the picture the part still counts as done: the theme then keeps the current wallpaper.
         SaveAndUseDIYPresenter.this.mHandler.sendEmptyMessage(0);
      }

      @Override
      public void onPrepareLoad(Drawable placeHolderDrawable) {
      }

      // Picasso delivers this on the main thread, so the file write is moved to a new thread. The
      // message is sent only after saveImage returns, so the file exists before apply reads it.
      public final void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
         (new Thread(new Runnable() {
            public final void run() {
               DIYUtils.saveImage(bitmap, FileUtil.THEME_FILE_PATH + SaveAndUseDIYPresenter.this.mDIYFileName, "wallpaper.jpg");
               SaveAndUseDIYPresenter.this.mHandler.sendEmptyMessage(0);
            }
         })).start();
      }
   };
   // Each finished resource copy sends a message; the theme is applied once all expected parts are done
   private Handler mHandler = new Handler(new Handler.Callback() {
      public final boolean handleMessage(Message message) {
         SaveAndUseDIYPresenter.messageCount++;
         // Trace with useSelectdTheme 2: the first message gives count 1 and does nothing; the
         // second gives 2, applies, and resets to 0, so the count == 3 check below cannot also
         // fire.
         if(DIYThemeView.useSelectdTheme == 2 && SaveAndUseDIYPresenter.messageCount == 2) {
            // commit writes synchronously, so the entry is on disk before applyNewDIYTheme kills
            // the process. The lines after that call take effect only when it returns, which
            // happens when the preview drawable is null.
            SaveAndUseDIYPresenter.this.sp.edit().putString(SaveAndUseDIYPresenter.this.mDIYFileName, SaveAndUseDIYPresenter.this.mDIYFileName).commit();
            SaveAndUseDIYPresenter.this.applyNewDIYTheme();
            SaveAndUseDIYPresenter.dismissProgressBar(((SaveAndUseDIYThemeAct) SaveAndUseDIYPresenter.this.mTasksView).getProgressBar());
            SaveAndUseDIYPresenter.messageCount = 0;
         }

         if(SaveAndUseDIYPresenter.messageCount == 3) {
            SaveAndUseDIYPresenter.this.sp.edit().putString(SaveAndUseDIYPresenter.this.mDIYFileName, SaveAndUseDIYPresenter.this.mDIYFileName).commit();
            SaveAndUseDIYPresenter.this.applyNewDIYTheme();
            SaveAndUseDIYPresenter.dismissProgressBar(((SaveAndUseDIYThemeAct) SaveAndUseDIYPresenter.this.mTasksView).getProgressBar());
            SaveAndUseDIYPresenter.messageCount = 0;
         }

         // Returning false lets the Handler's own handleMessage also run; it does nothing here.
         return false;
      }
   });

   public SaveAndUseDIYPresenter(Context context, TaskContract.View mTasksView) {
      this.context = context;
      this.mTasksView = mTasksView;
      this.sp = context.getSharedPreferences("diy_theme", 0);
      // Picks the first free DIY_n folder name when the presenter is built; the folder itself is
      // created later by the part copies.
      this.mDIYFileName = getDIYThemeName();
   }

   /**
    * Provides the icon part. With a selected icon bean and a non-empty IconThemeWokerTask.path,
    * the worker task builds the icons and sends a message only on success. Otherwise a thread
    * copies the applied theme's folder or exports this build's default icons.
    */
   public final void downLoadAllIconPack(ThemeIconBeans themeIconBean) {
      OnLoadDataListener loadDataListener;
      if(themeIconBean != null && !TextUtils.equals(IconThemeWokerTask.path, "")) {
         loadDataListener = new OnLoadDataListener() {
            public final void loadDataSuccess(Object result) {
               SaveAndUseDIYPresenter.this.mHandler.sendEmptyMessage(0);
            }

            public final void loadDataFailed() {
            }
         };
         (new IconThemeWokerTask(themeIconBean, null, this.mDIYFileName, loadDataListener)).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
      } else {
         (new Thread(new Runnable() {
            public final void run() {
               // A non-empty theme file name means a theme folder is applied, and the whole folder
               // is copied as the base of the new theme.
               String themeFileName = SettingData.getThemeFileName(SaveAndUseDIYPresenter.this.context);
               Resources resources = SaveAndUseDIYPresenter.this.context.getResources();
               if(!TextUtils.equals("", themeFileName)) {
                  DIYUtils.copyFolder(FileUtil.THEME_FILE_PATH + themeFileName, FileUtil.THEME_FILE_PATH + SaveAndUseDIYPresenter.this.mDIYFileName);
                  SaveAndUseDIYPresenter.this.mHandler.sendEmptyMessage(0);
               } else {
                  // No theme applied: export the default icons of this launcher build
                  String packageName = "com.welrovan.nl";
                  int i;
                  if(TextUtils.equals(packageName, "com.welrovan.ol")) {
                     // Icon i is loaded by its default resource name and saved as
                     // themeIconName[i].png. themeIconName must be at least as long as the
                     // default-name array. The drawable must be a BitmapDrawable for the cast to
                     // succeed.
                     for(i = 0; i < DIYThemeIconPreview.ooDefaultIconName.length; ++i) {
                        Drawable iconDrawable = DIYUtils.getOtherThemeIcon(resources, "com.welrovan.ol", DIYThemeIconPreview.ooDefaultIconName[i], SaveAndUseDIYPresenter.this.context);
                        Bitmap bitmap = ((BitmapDrawable)iconDrawable).getBitmap();
                        String smallPath = FileUtil.THEME_FILE_PATH + SaveAndUseDIYPresenter.this.mDIYFileName;
                        String iconName = DIYThemeIconPreview.themeIconName[i];
                        DIYUtils.saveImage(bitmap, smallPath, iconName + ".png");
                     }

                     // One message for the whole icon part, however many icons were written.
                     SaveAndUseDIYPresenter.this.mHandler.sendEmptyMessage(0);
                     return;
                  }

                  if(TextUtils.equals(packageName, "com.welrovan.gsl")) {
                     for(i = 0; i < DIYThemeIconPreview.s8DefaultIconName.length; ++i) {
                        Drawable iconDrawable = DIYUtils.getOtherThemeIcon(resources, "com.welrovan.gsl", DIYThemeIconPreview.s8DefaultIconName[i], SaveAndUseDIYPresenter.this.context);
                        Bitmap bitmap = ((BitmapDrawable)iconDrawable).getBitmap();
                        String smallPath = FileUtil.THEME_FILE_PATH + SaveAndUseDIYPresenter.this.mDIYFileName;
                        String iconName = DIYThemeIconPreview.themeIconName[i];
                        DIYUtils.saveImage(bitmap, smallPath, iconName + ".png");
                     }

                     SaveAndUseDIYPresenter.this.mHandler.sendEmptyMessage(0);
                     return;
                  }

                  if(TextUtils.equals(packageName, "com.welrovan.ios.iphone")) {
                     for(i = 0; i < DIYThemeIconPreview.iiDefaultIconName.length; ++i) {
                        Drawable iconDrawable = DIYUtils.getOtherThemeIcon(resources, "com.welrovan.ios.iphone", DIYThemeIconPreview.iiDefaultIconName[i], SaveAndUseDIYPresenter.this.context);
                        Bitmap bitmap = ((BitmapDrawable)iconDrawable).getBitmap();
                        String smallPath = FileUtil.THEME_FILE_PATH + SaveAndUseDIYPresenter.this.mDIYFileName;
                        String iconName = DIYThemeIconPreview.themeIconName[i];
                        DIYUtils.saveImage(bitmap, smallPath, iconName + ".png");
                     }

                     SaveAndUseDIYPresenter.this.mHandler.sendEmptyMessage(0);
                     return;
                  }

                  if(TextUtils.equals(packageName, "com.welrovan.nl")) {
                     for(i = 0; i < DIYThemeIconPreview.kkOrnnDefaultIconName.length; ++i) {
                        Drawable iconDrawable = DIYUtils.getOtherThemeIcon(resources, "com.welrovan.nl", DIYThemeIconPreview.kkOrnnDefaultIconName[i], SaveAndUseDIYPresenter.this.context);
                        Bitmap bitmap = ((BitmapDrawable)iconDrawable).getBitmap();
                        String smallPath = FileUtil.THEME_FILE_PATH + SaveAndUseDIYPresenter.this.mDIYFileName;
                        String iconName = DIYThemeIconPreview.themeIconName[i];
                        DIYUtils.saveImage(bitmap, smallPath, iconName + ".png");
                     }

                     SaveAndUseDIYPresenter.this.mHandler.sendEmptyMessage(0);
                     return;
                  }

                  if(TextUtils.equals(packageName, "com.welrovan.kingking")) {
                     for(i = 0; i < DIYThemeIconPreview.kkOrnnDefaultIconName.length; ++i) {
                        Drawable iconDrawable = DIYUtils.getOtherThemeIcon(resources, "com.welrovan.kingking", DIYThemeIconPreview.kkOrnnDefaultIconName[i], SaveAndUseDIYPresenter.this.context);
                        Bitmap bitmap = ((BitmapDrawable)iconDrawable).getBitmap();
                        String smallPath = FileUtil.THEME_FILE_PATH + SaveAndUseDIYPresenter.this.mDIYFileName;
                        String iconName = DIYThemeIconPreview.themeIconName[i];
                        DIYUtils.saveImage(bitmap, smallPath, iconName + ".png");
                     }

                     SaveAndUseDIYPresenter.this.mHandler.sendEmptyMessage(0);
                     return;
                  }

                  DIYUtils.copyFolder(FileUtil.THEME_FILE_PATH + themeFileName, FileUtil.THEME_FILE_PATH + SaveAndUseDIYPresenter.this.mDIYFileName);
                  SaveAndUseDIYPresenter.this.mHandler.sendEmptyMessage(0);
               }

            }
         })).start();
      }

   }

   /**
    * Does nothing if the preview image has no drawable. Otherwise it saves preview.jpg into the
    * theme folder and crops the saved wallpaper.jpg to the maximum crop size for the screen, or
    * the current wallpaper if that file cannot be decoded. It sets that as the system wallpaper,
    * broadcasts the apply action with the folder name, and stores the theme name and DIY package
    * in settings.
    */
   public final void applyNewDIYTheme() {
      BitmapDrawable previewDrawable = (BitmapDrawable)((SaveAndUseDIYThemeAct)this.mTasksView).getPreView().getDrawable();
      if(previewDrawable != null) {
         Bitmap preview = previewDrawable.getBitmap();
         DIYUtils.saveImage(preview, FileUtil.THEME_FILE_PATH + this.mDIYFileName, "preview.jpg");
         this.context.getResources();
         // "window" is the WINDOW_SERVICE name, needed to measure the display for the crop size.
         PointF wallpaperSize = WallpaperUtils2.getMaxCropSize((WindowManager)this.context.getSystemService("window"));
         Bitmap wallpaper = BitmapFactory.decodeFile(FileUtil.THEME_FILE_PATH + this.mDIYFileName + "/wallpaper.jpg");
         // wallpaper.jpg is missing when the Picasso load failed, and that part was still counted
         // as done.
         if(wallpaper == null) {
            wallpaper = DIYUtils.getCurrentWallpaper(this.context);
         }

         Bitmap croppedWallpaper = WallpaperUtils2.cropBitmap(wallpaper, wallpaperSize, null);
         DIYUtils.realSetWallpaper(this.context, croppedWallpaper, wallpaperSize);
         Intent intent = new Intent("com.welrovan.nl.ACTION_APPLY_THEME");
         intent.putExtra("EXTRA_THEME_NAME", this.mDIYFileName);
         this.context.sendBroadcast(intent);
         SettingData.setThemeFileName(this.context, this.mDIYFileName);
         SettingData.setThemePackageName(this.context, "com.nl.launcher.androidDIY");
         // The event is logged before the process is killed, because nothing after killProcess
         // runs.
         EventLogger.onKillProcess(this.context);
         Process.killProcess(Process.myPid());
      }

   }

   /**
    * Provides the wallpaper part. A null bean saves the current system wallpaper; a bean with
    * localUri loads that URI; otherwise its url is loaded. The two Picasso paths end in target,
    * which sends the part's message.
    */
   public final void moveWallpaperRes(WallpaperInfo wallpaperDataBean) {
      Uri wallpaperUri;
      if(wallpaperDataBean == null) {
         Thread thread = new Thread(new Runnable() {
            public final void run() {
               Bitmap currentWallpaper = DIYUtils.getCurrentWallpaper(SaveAndUseDIYPresenter.this.context);
               DIYUtils.saveImage(currentWallpaper, FileUtil.THEME_FILE_PATH + SaveAndUseDIYPresenter.this.mDIYFileName, "wallpaper.jpg");
               SaveAndUseDIYPresenter.this.mHandler.sendEmptyMessage(0);
            }
         });
         thread.start();
      } else if(wallpaperDataBean.localUri != null) {
         wallpaperUri = Uri.parse(wallpaperDataBean.localUri);
         // target is held in a field because Picasso keeps only a weak reference to a Target; a
         // local one could be collected before the load ends.
         Picasso.with(this.context).load(wallpaperUri).into(this.target);
      } else {
         Picasso.with(this.context).load(wallpaperDataBean.url).into(this.target);
      }

   }

   /**
    * Provides the decoration part. It copies the top-level files of the hidden folder named "."
    * plus the bean name into the theme folder. The message is sent even when the bean is null or
    * the source folder is missing, so the part still counts as done.
    */
   public final void moveDecorateRes(final DecorateBean decorateBeans) {
      (new Thread(new Runnable() {
         public final void run() {
            if(decorateBeans != null) {
               String path = FileUtil.ROOT_PATH + "/.DIY_decorate_temple/." + decorateBeans.name;
               String smallPath = FileUtil.THEME_FILE_PATH + SaveAndUseDIYPresenter.this.mDIYFileName;
               File sourceDir = new File(path);
               File targetDir = new File(smallPath);
               // mkdir creates only the last directory level; THEME_FILE_PATH must already exist.
               if(!targetDir.exists()) {
                  targetDir.mkdir();
               }

               File[] files = sourceDir.listFiles();
               // listFiles returns null when the source folder is missing or not a directory, in
               // which case nothing is copied.
               if(files != null) {
                  for(int i = 0; i < files.length; ++i) {
                     SaveAndUseDIYPresenter.copyFile(files[i].getAbsolutePath(), targetDir.getPath() + "/" + files[i].getName());
                  }
               }
            }

            SaveAndUseDIYPresenter.this.mHandler.sendEmptyMessage(0);
         }
      })).start();
   }

   public static void showProgressBar(ProgressBar progressBar) {
      progressBar.setVisibility(View.VISIBLE);
   }

   public static void dismissProgressBar(ProgressBar progressBar) {
      // GONE also removes the bar from layout, unlike INVISIBLE.
      progressBar.setVisibility(View.GONE);
   }

   /**
    * Copies one file in 1444-byte chunks. A missing source does nothing, and any exception is
    * caught and printed, so callers never see a failure.
    */
   public static void copyFile(String oldPath, String newPath) {
      try {
         int byteSum = 0;
         File oldFile = new File(oldPath);
         if(oldFile.exists()) {
            InputStream inStream = new FileInputStream(oldPath);
            FileOutputStream outStream = new FileOutputStream(newPath);
            byte[] buffer = new byte[1444];

            while(true) {
               int byteRead = inStream.read(buffer);
               if(byteRead == -1) {
                  inStream.close();
                  break;
               }

               byteSum += byteRead;
               // byteSum is the running total copied and is only printed.
               System.out.println(byteSum);
               outStream.write(buffer, 0, byteRead);
            }
         }
      } catch (Exception exception) {
         System.out.println("复制单个文件操作出错");
         exception.printStackTrace();
      }
   }

   /**
    * Removes the temp dir that DIYThemePresenter.saveAll fills, if it exists.
    */
   public static void deleteFile() {
      String tempPath = FileUtil.DIY_THEME_TEMP_PATH;
      File file = new File(tempPath);
      if(file.exists()) {
         DIYUtils.delete(file);
      }
   }

   /**
    * Returns the first DIY_i, counting from 0 up to 99999, with no folder under THEME_FILE_PATH.
    * Example: if DIY_0 and DIY_1 exist, the result is DIY_2. It returns null only when all are
    * taken.
    */
   private static String getDIYThemeName() {
      for(int i = 0; i < 100000; ++i) {
         String themeName = "DIY_" + i;
         if(!(new File(FileUtil.THEME_FILE_PATH + themeName)).exists()) {
            return themeName;
         }
      }

      return null;
   }
}
