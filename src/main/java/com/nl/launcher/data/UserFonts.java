/*
 * Finds TrueType fonts bundled in installed packages' "fonts" assets and in launcher_n/fonts
 * folders on mounted storage, caches them in UserFontsTable, and turns a saved font choice into a
 * Typeface. ScanAvailablePkg posts a job to a background looper; WorkerHandler runs search, then
 * searchFolder, then rewrites the table, reporting to the caller's Handler through one shared
 * WorkerArgs object (arg1 1 = current item, 2 = count, 3 = done). StopScaning clears continueScan,
 * which the scan loops check between items. The static query methods read the table back grouped
 * by app name, and the typeface methods parse a preference string of semicolon-separated fields.
 */
package com.nl.launcher.data;

import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.nl.launcher.setting.data.SettingData;
import com.nl.launcher.util.IOUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class UserFonts {
    /**
     * Reset at the start of each scan; search adds one per package with fonts while searchFolder
     * adds one per file, both into the same running total.
     */
    private int searchCount;

    /**
     * Not synchronized; destroy() sets the instance back to null so the next call builds a new
     * one.
     */
    public static UserFonts GetInstance(){
        if (mUserFonts == null) {
            mUserFonts = new UserFonts();
        }
        return mUserFonts;
    }

    UserFonts() {
        continueScan = true;
        fontvaluelist = new ArrayList<ContentValues>();
        fontSDcardList = new ArrayList<ContentValues>();
        searchCount = 0;
    }

    /**
     * The worker looper is created once per instance and reused, so repeated calls queue their
     * jobs on the same thread and they run one after another. continueScan is reset here so a scan
     * stopped earlier can be started again; the caller's handler receives every progress and
     * finish message.
     */
    public final void ScanAvailablePkg(Context context, Handler handler){
        synchronized (UserFonts.class) {
            if(sLooper == null){
                HandlerThread workerThread = new HandlerThread("fonthandler");
                workerThread.start();
                sLooper = workerThread.getLooper();
            }
        }
        continueScan = true;

        WorkerHandler handler1 = new WorkerHandler(sLooper);
        Message msg = handler1.obtainMessage(0);
        WorkerArgs args = new WorkerArgs();
        args.context = context;
        args.handler = handler;
        msg.obj = args;
        handler1.sendMessage(msg);
    }

    public final void StopScaning(){
        continueScan = false;
    }

    /**
     * Lists distinct app names in the table, each with a package name from one of its rows. Row 0
     * is always {"system", null}, so two stored apps give an array of length 3 and an empty table
     * gives length 1. The only null return is when the database cannot be opened.
     */
    public static String[][] GetAvailablePkg(final Context context){
        FontDBHelper fontDBHelper = new FontDBHelper(context);
        SQLiteDatabase db;
        try{
            db = fontDBHelper.getWritableDatabase();
        } catch (SQLiteException se) {
            fontDBHelper.close();
            return null;
        }
        String table_name = "UserFontsTable";
        String[] columns = new String[] { "appName", "pkgName" };
        String selection = null;
        String[] selectionArgs = null;
        String groupBy = "appName";
        Cursor cursor = db.query(table_name, columns, selection, selectionArgs,
                groupBy, null, null);
        int count = 0;
        int appNameColumnIndex = 0;
        int pkgColumnIndex = 0;
        String[][] mAppNamePkgName = null;

        if (null != cursor && cursor.getCount() > 0 && cursor.moveToFirst()){
            count = cursor.getCount();
            appNameColumnIndex = cursor.getColumnIndex("appName");
            pkgColumnIndex = cursor.getColumnIndex("pkgName");
            // One extra row so index 0 stays free for the system entry set below.
            mAppNamePkgName = new String[count + 1][2];

            // Row 0 is reserved for "system"
            int i = 1;
            do {
                mAppNamePkgName[i][0] = cursor.getString(appNameColumnIndex);
                mAppNamePkgName[i][1] = cursor.getString(pkgColumnIndex);
                i++;
            } while (cursor.moveToNext());
        }
        if(cursor != null)
            cursor.close();
        fontDBHelper.close();
        if(mAppNamePkgName == null){
            mAppNamePkgName = new String[1][2];
        }
        mAppNamePkgName[0][0] = "system";

        return mAppNamePkgName;
    }

    /**
     * For "system" returns the four built-in family names with null paths, which
     * getTypefaceFromSelect resolves through Typeface.create; otherwise returns the name/path
     * pairs stored under AppName, or null when there are none or the database cannot be opened. A
     * null AppName throws.
     */
    public static String[][] GetFontsOfPkg(final Context context, final String AppName){
        FontDBHelper fontDBHelper = null;
        SQLiteDatabase db = null;
        String[][] name_path = null;
        if(AppName.equals("system")){
            name_path = new String[4][2];
            name_path[0][0] = "DEFAULT";
            name_path[1][0] = "MONOSPACE";
            name_path[2][0] = "SERIF";
            name_path[3][0] = "SANS_SERIF";
        }else{
            fontDBHelper = new FontDBHelper(context);
            try{
                db = fontDBHelper.getWritableDatabase();
            } catch (SQLiteException se) {
                fontDBHelper.close();
                return null;
            }
            String table_name = "UserFontsTable";
            String[] columns = new String[] { "FontName", "path" };
            String selection = "appName=?";
            String[] selectionArgs = new String[] {AppName};
            String groupBy = null;
            Cursor cursor = db.query(table_name, columns, selection, selectionArgs, groupBy, null, null);
            int count = 0;
            int fontNameColumnIndex = 0;
            int fontPathColumnIndex = 0;

            if (null != cursor && cursor.getCount() > 0 && cursor.moveToFirst()){
                count = cursor.getCount();
                fontNameColumnIndex = cursor.getColumnIndex("FontName");
                fontPathColumnIndex = cursor.getColumnIndex("path");
                name_path = new String[count][2];

                int i = 0;
                do {
                    name_path[i][0] = cursor.getString(fontNameColumnIndex);
                    name_path[i][1] = cursor.getString(fontPathColumnIndex);
                    i++;
                } while (cursor.moveToNext());
            }
            if(cursor != null)
                cursor.close();
            fontDBHelper.close();
        }
        return name_path;

    }

    /**
     * Maps a style name to the Typeface style ints (NORMAL 0, BOLD 1, ITALIC 2, BOLD_ITALIC 3);
     * any other name, such as "Light", gives 0. A null name throws.
     */
    public static int getFontStyleInte(String fontStyle) {
        return fontStyle.equals("BOLD") ? 1
                : (fontStyle.equals("ITALIC") ? 2
                : (fontStyle.equals("BOLD_ITALIC") ? 3 : 0));
    }

    /**
     * Scans each folder for .ttf files and builds rows tagged with appName and an empty pkgName.
     * Returns null as soon as continueScan is false; handleMessage checks for null before
     * inserting.
     */
    public final ArrayList<ContentValues> searchFolder(final WorkerArgs args,final ArrayList<String> fontFileDirList,final String appName){
        ArrayList<ContentValues> fontlist = new ArrayList<ContentValues>();

        for(int j = 0;j < fontFileDirList.size();j++){ 
            if (!continueScan) {
                return null;
            }  
            // Progress type 1 puts the folder being scanned in args.PkgName. args is the same
            // object in every message, so a receiver that reads it late sees the newest values.
            Message msg = args.handler.obtainMessage(0);
            args.PkgName = fontFileDirList.get(j);
            msg.obj = args;
            msg.arg1 = 1;
            msg.sendToTarget();

            String fontlistofAPP[] = GetFontFileListInSdcard(fontFileDirList.get(j));

            if(fontlistofAPP != null){
                for(int i = 0; i < fontlistofAPP.length; i++){
                    // The file-name filter allows exactly one dot, so this cuts off the extension:
                    // "Roboto.ttf" gives "Roboto". The path is folder plus file name, e.g.
                    // "/mnt/sdcard//launcher_n/fonts/Roboto.ttf".
                    String fontname = fontlistofAPP[i].substring(0, fontlistofAPP[i].indexOf("."));
                    String fontpath = fontFileDirList.get(j) + fontlistofAPP[i];
                    ContentValues cValues = new ContentValues();
                    cValues.put("pkgName", "");
                    cValues.put("appName", appName);
                    cValues.put("FontName", fontname);
                    cValues.put("path", fontpath);
                    fontlist.add(cValues);
                    // Counted per file here, unlike search, which counts per package.
                    searchCount ++;
                    Message msg2 = args.handler.obtainMessage(0);
                    args.PkgCount = searchCount;
                    msg2.obj = args;
                    msg2.arg1 = 2;
                    msg2.sendToTarget();
                }
            }
        }
        return fontlist;
    }

    /**
     * Collects fonts from every installed package's "fonts" asset folder into fontvaluelist,
     * skipping the listed packages. fontvaluelist is cleared first, so a stopped scan leaves it
     * partial; it then returns false and handleMessage skips writing those rows.
     */
    private boolean search(final Context context, final WorkerArgs args){
        PackageManager pm = context.getPackageManager();
        List<PackageInfo> pinfo = pm.getInstalledPackages(PackageManager.GET_PERMISSIONS);
        fontvaluelist.clear();
        ArrayList<String> ignoreList = new ArrayList<String>();
        ignoreList.add("com.lenovomobile.deskclock");
        ignoreList.add("com.android.systemui");
        ignoreList.add("com.monotype.android.font.shaonv");

        for (final PackageInfo info : pinfo) {
            if (info == null) {
                continue;
            }  
            if (!continueScan) {
                return false;
            }  
            Message msg = args.handler.obtainMessage(0);
            args.PkgName = info.packageName;
            msg.obj = args;
            msg.arg1 = 1;
            msg.sendToTarget();

            if(!ignoreList.contains(info.packageName)){
                try {
                    // Any exception from loading resources or listing assets is caught below and
                    // the package is skipped, so one failing package does not end the scan.
                    Resources resourcesForApplication = pm.getResourcesForApplication(info.packageName);
                    AssetManager assets = resourcesForApplication.getAssets();
                    String as[] = assets.list("fonts");

                    if(as != null){ 
                        boolean findFont = false;
                        for (int i = 0; i < as.length; i++)
                        {
                            // indexOf > 0 needs lower-case ".ttf" after at least one character;
                            // the name is cut at its first ".ttf" and the path is relative to the
                            // package assets, e.g. "fonts/Serif.ttf", which getTypefaceFromSelect
                            // opens with createFromAsset.
                            if(as[i].indexOf(".ttf") > 0){
                                String pkgName = info.packageName;
                                String appName = info.applicationInfo.loadLabel(pm).toString();
                                String fontName = as[i].substring(0, as[i].indexOf(".ttf"));
                                String fontF = "fonts/" + as[i];
                                ContentValues cValues = new ContentValues();
                                cValues.put("pkgName", pkgName);
                                cValues.put("appName", appName);
                                cValues.put("FontName", fontName);
                                cValues.put("path", fontF);
                                fontvaluelist.add(cValues);
                                findFont = true;
                            }
                        }
                        // One count and one progress message per package that had any font, not
                        // per file.
                        if(findFont){
                            searchCount ++;

                            Message msg2 = args.handler.obtainMessage(0);
                            args.PkgCount = searchCount;
                            msg2.obj = args;
                            msg2.arg1 = 2;
                            msg2.sendToTarget();
                        }
                    }

                } catch (Exception e) {
                }

            }
        }
        return true;
    }

    /**
     * Returns the names in the folder that match the pattern, or null when the folder cannot be
     * listed. The pattern wants a single dot and no whitespace before a ttf extension in any
     * letter case: "Arial.TTF" passes, "my font.ttf" and "a.b.ttf" do not.
     */
    private static String[] GetFontFileListInSdcard(String fontFilePath){
        String[] fontlistInSdcard;
        File file  = new File(fontFilePath);
        if(file.list() == null){
            fontlistInSdcard = null;
        }else{
            String[] fontList = file.list();

            if(fontList == null){
                fontlistInSdcard = null;
            }else{
                ArrayList<String> fontFileList = new ArrayList<String>();
                int l = fontList.length;
                for(int j=0 ; j<l ; j++){
                    if(fontList[j].matches("[^\\.\\s]+\\.[t|T][t|T][f|F]")){
                        fontFileList.add(fontList[j]);
                    }
                }
                fontlistInSdcard = new String[fontFileList.size()];
                for(int k=0 ; k<fontFileList.size() ; k++){
                    fontlistInSdcard[k] = fontFileList.get(k);
                }
            }
        }
        return fontlistInSdcard;
    }

    /**
     * Builds the folder list afresh on each call, one entry per mount point from getExterPath,
     * creating each folder if missing. A path is added even if creation fails; its listing is then
     * null and searchFolder skips it. No mount points gives an empty list.
     */
    public static ArrayList<String> GetFontFileDir(){
        mFontFileDirList = new ArrayList<String>();
        String[] exterPathList;
        String exterPathString = getExterPath();
        if(!exterPathString.isEmpty()){  
            // The split drops the trailing empty field, so "/mnt/sdcard;/storage/usb;" yields two
            // entries.
            exterPathList = exterPathString.split(";");
            if(exterPathList.length != 0){
                for(int i = 0; i < exterPathList.length; i++){
                    // "/mnt/sdcard" becomes "/mnt/sdcard//launcher_n/fonts/"; the trailing slash
                    // lets searchFolder append file names directly.
                    String path = exterPathList[i] + "//launcher_n/fonts/";
                    File file = new File(path);
                    try {
                        if (!file.exists()) {
                            file.mkdirs();
                        }
                    } catch (SecurityException e) {
                        StringBuilder namebuilder = new StringBuilder();
                        namebuilder.append("SecurityException: ").append(e);
                    }
                    mFontFileDirList.add(path);
                }
            }
        }
        return mFontFileDirList;
    }

    /**
     * Replaces all rows of one app name with fontList: rows are deleted first, so existing rows
     * for AppName are lost even when fontList is empty. If both delete attempts fail it returns
     * without inserting.
     */
    public static void InsertFontfolderFontToDataBase(Context context, String AppName, ArrayList<ContentValues> fontList){

        FontDBHelper fontDBHelper = new FontDBHelper(context);

        SQLiteDatabase db;

        try {
            db = fontDBHelper.getWritableDatabase();
        } catch (SQLiteException se) {
            fontDBHelper.close();
            return;
        }
        try{
            db.delete("UserFontsTable", "appName = ?", new String[]{AppName});
        }catch(Exception e){  
            // Retry once after a short pause
            try {
                Thread.sleep(500L);
                db.delete("UserFontsTable", "appName = ?", new String[]{AppName});
            } catch (Exception exception) {
                return;
            }
        }

        int fontlistSize = fontList.size();

        for(int i = 0; i < fontlistSize; i++)
            db.insert("UserFontsTable", null, fontList.get(i));

        fontDBHelper.close();

    }  
    /**
     * Each message runs one whole scan on the worker looper.
     */
    protected final class WorkerHandler extends Handler{
        public WorkerHandler(Looper looper) {
            super(looper);
        }
        public final void handleMessage(Message msg){
            WorkerArgs args = (WorkerArgs)msg.obj;
            Context context = args.context;
            // Reset per job so the counts in progress messages start from zero.
            searchCount = 0;
            boolean searchState = search(context, args);
            // fontSDcardList is reassigned from searchFolder, so it is null if the scan was
            // stopped during the folder pass.
            if(continueScan){
                if(fontSDcardList == null){
                    fontSDcardList = new ArrayList<ContentValues>();
                }else{
                    fontSDcardList.clear();
                }
                fontSDcardList = searchFolder(args, GetFontFileDir(), "sdcard");
            }
            // Order matters: package rows are written after wiping the whole table, and sdcard
            // rows after deleting only appName "sdcard"; in the reverse order the full wipe would
            // erase the folder fonts.
            if(continueScan){
                if(searchState){
                    FontDBHelper fontDBHelper = new FontDBHelper(context);
                    SQLiteDatabase db = null;
                    try {
                        db = fontDBHelper.getWritableDatabase();
                    } catch (SQLiteException se) {
                        // On failure db stays null and the package rows are not written, while the
                        // folder rows below still attempt their own open.
                        fontDBHelper.close();
                    }
                    if(db != null){
                        db.delete("UserFontsTable", null, null);
                        int fontlistSize = fontvaluelist.size();
                        for(int i = 0; i < fontlistSize; i++)
                            db.insert("UserFontsTable", null, fontvaluelist.get(i));
                        fontDBHelper.close();
                    }
                }
                if(fontSDcardList != null){
                    InsertFontfolderFontToDataBase(context, "sdcard", fontSDcardList);
                    StringBuilder namebuilder = new StringBuilder();
                    namebuilder.append("save_finish: ").append(searchCount);
                }
            }
            // The finish message (arg1 3) is sent whether or not the scan was stopped; isSave
            // tells the receiver whether the table was written.
            Message msg2 = args.handler.obtainMessage(0);
            args.isSave = continueScan;
            msg2.obj = args;
            msg2.arg1 = 3;
            msg2.sendToTarget();
        }
    }
    /**
     * Quits the worker looper and clears the singleton, so the next GetInstance and
     * ScanAvailablePkg create a new instance and thread.
     */
    public static void destroy(){
        if(mUserFonts != null){
            if (mUserFonts.sLooper != null) {
                mUserFonts.sLooper.quit();
                mUserFonts.sLooper = null;
            }
            mUserFonts = null;
        }
    }
    /**
     * selTypefaceFlag picks the source: "system" uses a built-in family name, "sdcard" a file
     * path, and any other value is taken as a package name whose assets hold path. Returns null
     * when loading fails.
     */
    public static Typeface getTypefaceFromSelect(final Context context,String fontName, String fontStyle,String selTypefaceFlag,String packageName,String path,PackageManager pm){
        Typeface typeface = null;
        if(selTypefaceFlag.equals("system")){
            // Light, Condensed and Thin are not Typeface styles, so they become family names and
            // getFontStyleInte gives 0 for them: SANS_SERIF with Light becomes
            // create("sans-serif-light", 0).
            if(fontName.equals("SANS_SERIF")){
                if (fontStyle.equals("Light")) {
                    fontName = "sans-serif-light";
                } else if(fontStyle.equals("Condensed")){
                    fontName = "sans-serif-condensed";
                }else if(fontStyle.equals("Thin")){
                    fontName = "sans-serif-thin";
                }
            }
            typeface = Typeface.create(fontName, getFontStyleInte(fontStyle));
        }
        else if(selTypefaceFlag.equals("sdcard")) {
            try {
                File file = new File(path);
                typeface = Typeface.createFromFile(file);
            } catch (Exception exception2) {
            }
        }else{
            try {
                Resources pkgResources = pm.getResourcesForApplication(packageName);
                AssetManager mngr = pkgResources.getAssets();
                typeface = Typeface.createFromAsset(mngr, path);
            } catch (Exception exception1) {
                // Fallback when the package's resources cannot be loaded through the package
                // manager: the assets are opened through a package context instead.
                try {
                    Context pkgContext = context.createPackageContext(packageName, 0x00000003);
                    AssetManager mngr = pkgContext.getAssets();
                    typeface = Typeface.createFromAsset(mngr, path);
                } catch (Exception exception2) {
                }
            }
        }
        return typeface;
    }

    /**
     * The setting splits into name, style, source flag, package and path. An empty setting, fewer
     * than five fields, or DEFAULT with NORMAL give null. Example:
     * "SANS_SERIF;Thin;system;null;null;" splits into five fields and yields the thin sans-serif
     * family.
     */
    public static Typeface getTypefaceFromPref(final Context context) {
        String themeSelFont_str = SettingData.getThemeSelectFont(context);
        Typeface typeface = null;
        String[] string = null;
        if(themeSelFont_str != null && !themeSelFont_str.isEmpty()){
            string = themeSelFont_str.split(";");
            if(string.length >= 5){
                if(!string[0].equals("DEFAULT") || !string[1].equals("NORMAL"))
                    typeface = getTypefaceFromSelect(context, string[0], string[1], string[2], string[3], string[4],context.getPackageManager());
            }
        }

        return typeface;
    }

    /**
     * Converts the numeric font setting into the string form read by getTypefaceFromPref, then
     * sets it to "0" so the conversion runs once. Values 1 to 3 pick a sans-serif variant; any
     * other nonzero value writes the default string.
     */
    public static void setTypefaceFromSelectFromAllIconFontString(final Context context){
        int tmp = SettingData.getThemeAllIconFont(context);
        if(tmp != 0){
            String font = "DEFAULT;NORMAL;system;null;null;";
            switch(tmp){
                case 0:
                    font = "DEFAULT;NORMAL;system;null;null;";
                    break;
                case 1:
                    font = "SANS_SERIF;Light;system;null;null;";
                    break;
                case 2:
                    font = "SANS_SERIF;Condensed;system;null;null;";
                    break;
                case 3:
                    font = "SANS_SERIF;Thin;system;null;null;";
                    break;
                default:
                    break;
            }
            SettingData.setThemeSelectFont(context, font);
            SettingData.setThemeAllIconFont(context, "0");
        }
    }

    /**
     * Returns the style int from the second field only for non-system sources; system entries give
     * 0, as getTypefaceFromSelect already passes their style to Typeface.create.
     */
    public static int getTypefaceStyleFromPref(final Context context){
        String themeSelFont_str = SettingData.getThemeSelectFont(context);
        int style = 0;
        String[] string = null;
        if(themeSelFont_str != null && !themeSelFont_str.isEmpty()){
            string =  themeSelFont_str.split(";");
            if(string.length >= 5){
                if(!string[2].equals("system")){
                    style = getFontStyleInte(string[1]);
                }
            }
        }

        return style;
    }

    /**
     * Runs the mount command, skips lines containing "secure" or "asec", and keeps the second
     * space-separated column of lines mentioning "fat" or "fuse". Each kept path ends with ";":
     * "/dev/block/vold/179:1 /mnt/sdcard vfat rw" adds "/mnt/sdcard;". Returns "" if nothing
     * matches or the command fails.
     */
    private static String getExterPath(){

        InputStream is = null;
        InputStreamReader isr = null;
        BufferedReader br = null;
        String exterPath = "";
        try {
            Runtime runtime = Runtime.getRuntime();
            is = runtime.exec("mount").getInputStream();
            isr = new InputStreamReader(is);
            br = new BufferedReader(isr);
            String line;
            while ((line = br.readLine()) != null) {
                if (line.contains("secure")) continue;
                if (line.contains("asec")) continue;

                if (line.contains("fat")) {
                    String columns[] = line.split(" ");
                    if (columns != null && ((columns.length > 1))) {
                        exterPath += columns[1] + ";";
                    }
                }
                else if (line.contains("fuse")) {
                    String columns[] = line.split(" ");
                    if (columns != null && ((columns.length > 1))) {
                        exterPath += columns[1] + ";";
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        finally{
            IOUtil.close(is);
            IOUtil.close(isr);
        }
        return exterPath;
    }
    
    /**
     * One instance per scan, reused by every progress and finish message; the worker overwrites
     * PkgName, PkgCount and isSave as it goes.
     */
    public final static class WorkerArgs{
        public Context context;
        public Handler handler;
        public boolean isSave;
        public int PkgCount;
        public String PkgName;
    }
	
    /**
     * Rebuilt by each GetFontFileDir call.
     */
    private static ArrayList<String> mFontFileDirList = null;
    private static UserFonts mUserFonts = null;
    /**
     * Set by ScanAvailablePkg and StopScaning on the caller's side and read by the worker between
     * items.
     */
    boolean continueScan;    
    ArrayList<ContentValues> fontSDcardList;
    ArrayList<ContentValues> fontvaluelist;
    /**
     * Worker looper, created on the first scan and quit by destroy().
     */
    private Looper sLooper = null;

}
