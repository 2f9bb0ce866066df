/*
 * Loads an icon pack's description from a theme package and answers icon lookups against it:
 * drawable names per component, calendar icon prefixes, background, overlay and mask images, and a
 * scale factor. setThemePackage must run first; it picks the package whose resources are read and
 * the XML filter name, then fills the shared maps and lists through parseFromXML, falling back to
 * the DOM parse of appfilter.xml if that throws. The constructor's flag fixes the direction of
 * mDrawableMap: component to drawable when applying a theme, drawable to component otherwise, and
 * in that second mode the "drawable" XML list is tried first. The static bitmap helpers then build
 * one icon from a background, the masked and scaled icon, and an overlay.
 */
package com.nl.launcher.theme;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.nl.launcher.IconCache;
import com.nl.launcher.LauncherApplication;
import com.nl.launcher.setting.data.SettingData;
import com.nl.launcher.util.AppUtil;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Random;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public final class ThemeUtil {
    /**
     * Direction depends on mApplyTheme: in apply mode the key is a component string and the value
     * a drawable name; otherwise the key is the drawable name, so many drawables may point at one
     * component.
     */
    private HashMap<String, String> mDrawableMap;
    /**
     * Cache keyed by the first character of a package name, holding the background chosen at
     * random for that character, so all packages starting with the same letter share one
     * background.
     */
    private HashMap<String, Drawable> mIconBgOrder;
    /**
     * Same per-first-character cache as mIconBgOrder, but for overlay images; its choices are made
     * independently of the background ones.
     */
    private HashMap<String, Drawable> mIconUponOrder;
    /**
     * Component string to calendar drawable prefix; getCalendarDrawableName appends the current
     * day of the month to the prefix.
     */
    private HashMap<String, String> mCalendarMap;
    /**
     * Drawable names and "<>"-prefixed category titles from the theme's "drawable" XML, in parse
     * order; filled only when not applying a theme.
     */
    private ArrayList<String> mDrawableList;
    private ArrayList<Drawable> mIconBg;
    private ArrayList<Drawable> mUponImg;
    private Drawable mMaskImg;
    /**
     * Stays 1.0 unless the theme declares a scale tag whose first attribute parses as a float.
     */
    private float mScale = 1.0f;
    /**
     * Context whose resources and assets are read; for the built-in styles it is this app's own
     * package context.
     */
    private Context mSkinContext;
    private Context mContext;
    /**
     * Package in which every resource name is resolved: this app's package for built-in styles and
     * for unknown uninstalled packages, otherwise the theme package itself.
     */
    private String mPackageName;
    /**
     * Last package passed to setThemePackage; a repeated call with the same value returns early.
     */
    private String mCurrentPkg;
    private DocumentBuilder mDocBuilder;
    private boolean mApplyTheme;
    private Random mRandom;
    static int count = 0;

    /**
     * Creates the DOM builder used only by parseFromDom; the apply flag is fixed for the life of
     * the instance.
     */
    public ThemeUtil(boolean apply) {
        try {
            mDocBuilder = DocumentBuilderFactory.newInstance()
                    .newDocumentBuilder();
        } catch (ParserConfigurationException e1) {
        }
        mApplyTheme = apply;
    }

    public final void setThemePackage(Context context, String pkg)
            throws PackageManager.NameNotFoundException, IOException,
            SAXException {
        // Set before the early return, so a repeat call with the same package still updates the
        // context that subDefaultDockTheme reads settings from.
        mContext = context;
        if (TextUtils.equals(mCurrentPkg, pkg)) {
            return;
        }
        mCurrentPkg = pkg;
        String filterName = "appfilter";
        // An uninstalled package that is not one of the built-in names falls back to this app's
        // resources with "appfilter_android_l"; an installed third-party pack reaches the last
        // branch. "native" is excluded here but matched by no later branch, so it also reaches the
        // last branch with itself as mPackageName.
        if (!AppUtil.isInstalledPackage(mContext, mCurrentPkg)
                && !pkg.equals("native")
                && !pkg.equals("com.nl.launcher.androidL")
                && !pkg.equals("com.nl.launcher.s8")
                && !pkg.equals("com.nl.launcher.s8.unity")
                && !pkg.equals("com.nl.launcher.androidO")
                && !pkg.equals("com.nl.launcher.androidO_round")
                && !pkg.equals("com.nl.launcher.teardrop")
                && !pkg.equals("com.nl.launcher.square")
                && !pkg.equals("com.nl.launcher.colortheme")
                && !pkg.equals("com.nl.launcher.androidO_native")
                && !pkg.equals("com.nl.launcher.ios")) {
            mPackageName = context.getPackageName();
            filterName = "appfilter_android_l";
        } else if (pkg.equalsIgnoreCase("com.nl.launcher.androidL")) {
            mPackageName = context.getPackageName();
            filterName = "appfilter_android_n";
        } else if (pkg.equalsIgnoreCase("com.nl.launcher.androidO_round")) {
            mPackageName = context.getPackageName();
            filterName = "appfilter_android_o_round";
        } else if (pkg.equalsIgnoreCase("com.nl.launcher.teardrop")) {
            mPackageName = context.getPackageName();
            filterName = "appfilter_android_teardrop";
        } else if (pkg.equalsIgnoreCase("com.nl.launcher.square")) {
            mPackageName = context.getPackageName();
            filterName = "appfilter_android_square";
        } else if (pkg.equalsIgnoreCase("com.nl.launcher.androidO") || pkg.equalsIgnoreCase("com.nl.launcher.androidO_native")) {
            // Both androidO variants read this app's own plain "appfilter" resource.
            mPackageName = context.getPackageName();
            filterName = "appfilter";
        } else if (pkg.equalsIgnoreCase("com.nl.launcher.colortheme")) {
            // Returns before anything is loaded: mCurrentPkg already names colortheme while
            // mSkinContext, the maps and the image lists keep whatever the previous theme left.
            return;
        } else if (pkg.equalsIgnoreCase("com.nl.launcher.s8") || pkg.equalsIgnoreCase("com.nl.launcher.s8.unity")) {
            mPackageName = context.getPackageName();
            filterName = "appfilter_android_s8";
        } else if (pkg.equals("com.nl.launcher.ios")) {
            mPackageName = context.getPackageName();
            filterName = "appfilter_android_ios";
        } else {
            // An installed third-party pack supplies its own resources and keeps the default
            // "appfilter" name.
            mPackageName = pkg;
        }
        // Throws NameNotFoundException to the caller when the package cannot be found.
        mSkinContext = context.createPackageContext(mPackageName, Context.CONTEXT_IGNORE_SECURITY);
        if (mSkinContext == null) {
            mSkinContext = context;
        }
        // Listing mode reads the "drawable" XML first and only falls back to the appfilter when
        // that yielded no entries.
        if (!mApplyTheme) {
            if (mDrawableList == null) {
                mDrawableList = new ArrayList<String>();
            } else {
                mDrawableList.clear();
            }
            try {
                // Any failure here, such as the resource not existing, is swallowed so the list
                // stays empty and the appfilter path runs instead.
                parseFromXMLForDrawableList();
            } catch (Exception e) {
            }
            if (mDrawableList == null || mDrawableList.size() == 0) {
                initByAppfilter(filterName);
            }
        } else {
            initByAppfilter(filterName);
        }
    }

    /**
     * 解析appfilter.xml
     */
    private void initByAppfilter(String filterName)
            throws PackageManager.NameNotFoundException, IOException,
            SAXException {
        // Existing maps are cleared rather than replaced, so a map already returned by
        // getDrawableHashMap sees the new theme's entries.
        boolean isParsed = false;
        if (mDrawableMap == null) {
            mDrawableMap = new HashMap<String, String>(20);
        } else {
            mDrawableMap.clear();
        }
        if (mCalendarMap == null) {
            mCalendarMap = new HashMap<String, String>(20);
        } else {
            mCalendarMap.clear();
        }
        // parseFromXML catches its own parser and IO errors, so the DOM fallback runs only when
        // something else escapes, such as getXml failing on an unresolved resource id.
        try {
            parseFromXML(filterName);
            isParsed = true;
        } catch (Exception e) {
            isParsed = false;
        }
        if (!isParsed) {
            parseFromDom();
        }
    }

    /**
     * Makes sure the four default dock apps read from settings have an entry. In apply mode a
     * missing component takes the first of the l_theme_, n_theme_, theme_ names already present
     * among the map's values, else the bare name; e.g. if some app maps to "n_theme_sms" but the
     * default messaging component has no entry, that component gets "n_theme_sms".
     */
    public final void subDefaultDockTheme() {
        ComponentName iphone = null;
        ComponentName icontact = null;
        ComponentName imessage = null;
        ComponentName ibrowser = null;
        if (mDrawableMap != null) {
            try {
                // Settings are stored as "package;class"; all four are split before any put, so a
                // value without the ';' throws into the empty catch and leaves the map unchanged.
                String[] phone = SettingData.getNotificationDockDefaultPhoneCom(mContext).split(";");
                iphone = new ComponentName(phone[0], phone[1]);
                String[] contact = SettingData.getNotificationDockDefaultContactCom(mContext).split(";");
                icontact = new ComponentName(contact[0], contact[1]);
                String[] message = SettingData.getNotificationDockDefaultMessageCom(mContext).split(";");
                imessage = new ComponentName(message[0], message[1]);
                String[] browser = SettingData.getNotificationDockDefaultBrowserCom(mContext).split(";");
                ibrowser = new ComponentName(browser[0], browser[1]);
                if (mApplyTheme) {
                    if (!mDrawableMap.containsKey(iphone.toString())) {
                        // containsValue scans every entry, so each of these checks is linear in
                        // the size of the map.
                        if (mDrawableMap.containsValue("l_theme_phone")) {
                            mDrawableMap.put(iphone.toString(), "l_theme_phone");
                        } else if (mDrawableMap.containsValue("n_theme_phone")) {
                            mDrawableMap.put(iphone.toString(), "n_theme_phone");
                        } else if (mDrawableMap.containsValue("theme_phone")) {
                            mDrawableMap.put(iphone.toString(), "theme_phone");
                        } else {
                            mDrawableMap.put(iphone.toString(), "phone");
                        }
                    }
                    if (!mDrawableMap.containsKey(icontact.toString())) {
                        if (mDrawableMap.containsValue("l_theme_contacts")) {
                            mDrawableMap.put(icontact.toString(),
                                    "l_theme_contacts");
                        } else if (mDrawableMap.containsValue("n_theme_contacts")) {
                            mDrawableMap.put(icontact.toString(),
                                    "n_theme_contacts");
                        } else if (mDrawableMap.containsValue("theme_contacts")) {
                            mDrawableMap.put(icontact.toString(),
                                    "theme_contacts");
                        } else {
                            mDrawableMap.put(icontact.toString(), "contacts");
                        }
                    }
                    // A messaging component containing com.google.android.talk is left without an
                    // added entry, as is the Chrome Main browser component below.
                    if (!mDrawableMap.containsKey(imessage.toString())
                            && (!imessage.toString().contains("com.google.android.talk"))) {
                        if (mDrawableMap.containsValue("l_theme_sms")) {
                            mDrawableMap.put(imessage.toString(), "l_theme_sms");
                        } else if (mDrawableMap.containsValue("n_theme_sms")) {
                            mDrawableMap.put(imessage.toString(), "n_theme_sms");
                        } else if (mDrawableMap.containsValue("theme_sms")) {
                            mDrawableMap.put(imessage.toString(), "theme_sms");
                        } else {
                            mDrawableMap.put(imessage.toString(), "sms");
                        }
                    }
                    mDrawableMap.get(ibrowser.toString());
                    if (!mDrawableMap.containsKey(ibrowser.toString())
                            && (!ibrowser.toString().contains("com.google.android.apps.chrome.Main"))) {
                        if (mDrawableMap.containsValue("l_theme_browser")) {
                            mDrawableMap.put(ibrowser.toString(),
                                    "l_theme_browser");
                        } else if (mDrawableMap.containsValue("n_theme_browser")) {
                            mDrawableMap.put(ibrowser.toString(),
                                    "n_theme_browser");
                        } else if (mDrawableMap.containsValue("theme_browser")) {
                            mDrawableMap.put(ibrowser.toString(),
                                    "theme_browser");
                        } else {
                            mDrawableMap.put(ibrowser.toString(), "browser");
                        }
                    }
                } else {
                    // In listing mode keys are drawable names, so these four names are pointed at
                    // the current default components, replacing any entries the pack gave them.
                    mDrawableMap.put("l_theme_phone", iphone.toString());
                    mDrawableMap.put("l_theme_contacts", icontact.toString());
                    mDrawableMap.put("l_theme_sms", imessage.toString());
                    mDrawableMap.put("l_theme_browser", ibrowser.toString());
                }
            } catch (Exception e) {
            }
        }

    }

    /**
     * Reads appfilter.xml from the skin context's assets, or a raw resource, with DOM and fills
     * the same fields as parseFromXML; the file name is fixed whatever filterName was chosen.
     */
    private void parseFromDom() throws PackageManager.NameNotFoundException,
            IOException, SAXException {
        InputStream inputStream;
        inputStream = getIconFileStream(mSkinContext, "appfilter.xml");
        Document document = mDocBuilder.parse(inputStream);
        Element root = document.getDocumentElement();
        // 获取所有的主题icon信息，放到mDrawableMap中
        NodeList items = root.getElementsByTagName("item");
        for (int i = 0; i < items.getLength(); i++) {
            Element element = (Element) items.item(i);
            String componentName = element.getAttribute("component");
            String draw = element.getAttribute("drawable");
            // Repeated keys keep the value of the last item read.
            if (mApplyTheme) {
                mDrawableMap.put(componentName, draw);
            } else {
                mDrawableMap.put(draw, componentName);
            }
        }
        NodeList calendars = root.getElementsByTagName("calendar");
        int calendar = calendars.getLength();
        // Only the first calendar element is read.
        if (calendar > 0) {
			/*现在只支持日历图标，图标命名规则，日期数字，从1开始，1,2,3...30...*/
            Element element = (Element) calendars.item(0);
            String componentName = element.getAttribute("component");
            String prefixName = element.getAttribute("prefix");
            mCalendarMap.put(componentName, prefixName);
            // In apply mode the loop keeps overwriting one key, so the component ends up mapped to
            // prefix plus 31; in listing mode it adds 31 keys. E.g. prefix "cal_" gives "cal_31"
            // for the component, or keys "cal_1" to "cal_31" all pointing at it.
            for (int j = 1; j <= 31; j++) {
                if (mApplyTheme) {
                    mDrawableMap.put(componentName, prefixName + j);
                } else {
                    mDrawableMap.put(prefixName + j, componentName);
                }
            }
        }
        NodeList bgArray = root.getElementsByTagName("iconback");
        // getElementsByTagName never returns null, so an absent iconback, iconupon or iconmask
        // tag is detected by an empty list and the tags after it are still read.
        if (bgArray.getLength() > 0) {
            // The background list is filled only once per ThemeUtil instance; IconCache makes a
            // new instance when the theme changes. The same holds for mUponImg and mMaskImg.
            if (mIconBg == null) {
                mIconBg = new ArrayList<Drawable>(4);
                PackageManager pm = mSkinContext.getPackageManager();
                Resources resource = null;
                try {
                    // Drawable ids are resolved against the theme package's own Resources obtained
                    // through the package manager.
                    resource = pm.getResourcesForApplication(mPackageName);
                } catch (PackageManager.NameNotFoundException e) {
                    resource = null;
                }
                Element element = (Element) bgArray.item(0);
                NamedNodeMap namedNodeMap = element.getAttributes();
                // Every attribute of the first iconback tag counts as one drawable name regardless
                // of the attribute's name, e.g. img1="bg_a" img2="bg_b" yields two backgrounds.
                for (int i = 0; i < namedNodeMap.getLength(); i++) {
                    String attrName = namedNodeMap.item(i).getNodeName();
                    String drawableName = element.getAttribute(attrName);
                    int id = resource.getIdentifier(drawableName, "drawable",
                            mPackageName);
                    // A name that does not resolve gives id 0, getDrawableFromId returns null, and
                    // the entry is dropped.
                    Drawable drawable = getDrawableFromId(resource, id);
                    if (drawable != null) {
                        mIconBg.add(drawable);
                    }
                }
            }
        }
        NodeList uponArray = root.getElementsByTagName("iconupon");
        if (uponArray.getLength() > 0) {
            if (mUponImg == null) {
                mUponImg = new ArrayList<Drawable>(4);
                PackageManager pm = mSkinContext.getPackageManager();
                Resources resource = null;
                try {
                    resource = pm.getResourcesForApplication(mPackageName);
                } catch (PackageManager.NameNotFoundException e) {
                    resource = null;
                }
                Element element = (Element) uponArray.item(0);
                NamedNodeMap namedNodeMap = element.getAttributes();
                for (int i = 0; i < namedNodeMap.getLength(); i++) {
                    String attrName = namedNodeMap.item(i).getNodeName();
                    String drawableName = element.getAttribute(attrName);
                    int id = resource.getIdentifier(drawableName, "drawable",
                            mPackageName);
                    Drawable drawable = getDrawableFromId(resource, id);
                    if (drawable != null) {
                        mUponImg.add(drawable);
                    }
                }
            }
        }
        NodeList maskArray = root.getElementsByTagName("iconmask");
        if (maskArray.getLength() > 0) {
            if (mMaskImg == null) {
                PackageManager pm = mSkinContext.getPackageManager();
                Resources resource = null;
                try {
                    resource = pm.getResourcesForApplication(mPackageName);
                } catch (PackageManager.NameNotFoundException e) {
                    resource = null;
                }
                Element element = (Element) maskArray.item(0);
                NamedNodeMap namedNodeMap = element.getAttributes();
                // Only the first attribute of the mask tag is used.
                String attrName = namedNodeMap.item(0).getNodeName();
                String drawableName = element.getAttribute(attrName);
                int id = resource.getIdentifier(drawableName, "drawable",
                        mPackageName);
                mMaskImg = getDrawableFromId(resource, id);
            }
        }
        // With no scale tag, item(0) is null and the resulting exception is swallowed, leaving
        // mScale unchanged.
        NodeList scaleArray = root.getElementsByTagName("scale");
        if (scaleArray != null) {
            try {
                Element element = (Element) scaleArray.item(0);
                NamedNodeMap namedNodeMap = element.getAttributes();
                String attrName = namedNodeMap.item(0).getNodeName();
                String s = element.getAttribute(attrName);
                mScale = Float.parseFloat(s);
            } catch (Exception e) {
            }
        }
    }

    /**
     * Reads the XML resource named "drawable" from the theme package; e.g. a category titled
     * "System" followed by two items gives "<>System" and then the two drawable names.
     */
    private void parseFromXMLForDrawableList() {
        Resources res = mSkinContext.getResources();
        int drawable = res.getIdentifier("drawable", "xml", mPackageName);
        XmlResourceParser xml = mSkinContext.getResources().getXml(drawable);
        try {
            // Advances past START_DOCUMENT so the loop starts on the first real event.
            xml.next();
            int eventType = xml.getEventType();
            // A tag that fails is skipped: the inner catch moves the parser on; if next() itself
            // throws there, the parse ends.
            while (eventType != XmlPullParser.END_DOCUMENT) {
                try {
                    String tagName = xml.getName();
                    if (eventType == XmlPullParser.START_TAG) {
                        if (tagName == null) {
                            eventType = xml.next();
                            continue;
                        }
                        if (tagName.equals("item")) {
                            String drawableStr = xml.getAttributeValue(null,
                                    "drawable");
                            // An item without a drawable attribute adds null to the list.
                            mDrawableList.add(drawableStr);
                        } else if (tagName.equals("category")) {
                            String title = xml.getAttributeValue(null, "title");
                            mDrawableList.add("<>" + title);
                        }
                    }
                    eventType = xml.next();
                } catch (Exception e) {
                    eventType = xml.next();
                }
            }
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void parseFromXML(String filterName) {
        Resources res = mSkinContext.getResources();
        // getIdentifier returns 0 for an unknown filter name; getXml then throws, and that escapes
        // to initByAppfilter, which falls back to the DOM parse.
        int drawable = res.getIdentifier(filterName, "xml", mPackageName);
        XmlResourceParser xml = mSkinContext.getResources().getXml(drawable);
        try {
            xml.next();
            int eventType = xml.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                try {
                    String tagName = xml.getName();
                    if (eventType == XmlPullParser.START_TAG) {
                        if (tagName == null) {
                            eventType = xml.next();
                            continue;
                        }
                        if (tagName.equals("item")) {
                            String componentName = xml.getAttributeValue(null,
                                    "component");
                            String drawableStr = xml.getAttributeValue(null,
                                    "drawable");
                            // Same direction rule as in parseFromDom, with the last duplicate
                            // winning.
                            if (mApplyTheme) {
                                mDrawableMap.put(componentName, drawableStr);
                            } else {
                                mDrawableMap.put(drawableStr, componentName);
                            }
                        } else if (tagName.equals("iconback")) {
                            // Every attribute value of the tag is taken as a drawable name, in
                            // attribute index order; the list is built only if it does not exist
                            // yet.
                            if (mIconBg == null) {
                                int attr = xml.getAttributeCount();
                                mIconBg = new ArrayList<Drawable>(attr);
                                for (int i = 0; i < attr; i++) {
                                    String drawableName = xml
                                            .getAttributeValue(i);
                                    int value = res.getIdentifier(drawableName,
                                            "drawable", mPackageName);
                                    Drawable d = getDrawableFromId(res, value);
                                    if (d != null) {
                                        mIconBg.add(d);
                                    }
                                }
                            }
                        } else if (tagName.equals("iconupon")) {
                            if (mUponImg == null) {
                                int attr = xml.getAttributeCount();
                                mUponImg = new ArrayList<Drawable>(attr);
                                for (int i = 0; i < attr; i++) {
                                    String drawableName = xml
                                            .getAttributeValue(i);
                                    int value = res.getIdentifier(drawableName,
                                            "drawable", mPackageName);
                                    Drawable d = getDrawableFromId(res, value);
                                    if (d != null) {
                                        mUponImg.add(d);
                                    }
                                }
                            }
                        } else if (tagName.equals("iconmask")) {
                            if (mMaskImg == null) {
                                // Only the first attribute names the mask drawable.
                                String drawableName = xml.getAttributeValue(0);
                                int value = res.getIdentifier(drawableName,
                                        "drawable", mPackageName);
                                mMaskImg = getDrawableFromId(res, value);
                            }
                        } else if (tagName.equals("scale")) {
                            // E.g. a scale tag whose first attribute is "0.8" sets mScale to 0.8;
                            // an unparseable value keeps the previous scale.
                            String s = xml.getAttributeValue(0);
                            try {
                                mScale = Float.parseFloat(s);
                            } catch (Exception e) {
                            }
                        } else if (tagName.equals("calendar")) {
							/*现在只支持日历图标，图标命名规则，日期数字，从1开始，1,2,3...30...*/
                            String componentName = xml.getAttributeValue(null,
                                    "component");
                            String prefixName = xml.getAttributeValue(null,
                                    "prefix");
                            mCalendarMap.put(componentName, prefixName);
                            // Same trace as the DOM parser: apply mode ends on prefix plus 31,
                            // listing mode adds prefix1 through prefix31.
                            for (int j = 1; j <= 31; j++) {
                                if (mApplyTheme) {
                                    mDrawableMap.put(componentName,
                                            prefixName + j);
                                } else {
                                    mDrawableMap.put(prefixName + j,
                                            componentName);
                                }
                            }
                        }
                    }
                    eventType = xml.next();
                } catch (Exception e) {
                    eventType = xml.next();
                }
            }
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 图片处理，合并图片，生成新icon
     *
     * @param bmp
     *            原icon
     * @param maskId
     *            基本的shape
     * @returns 新icon
     */
    public static Bitmap maskBitmap(Bitmap bmp, Bitmap maskId) {
        // Draws bmp at its own size into a new bitmap and cuts the mask out of it; bmp is recycled
        // when a usable mask exists, and returned as is when the mask is null or recycled.
        int width = bmp.getWidth();
        int height = bmp.getHeight();
        Rect rect = new Rect(0, 0, width, height);
        return mergeMask(bmp, maskId, rect);
    }

    /**
     * Bitmap merge/
     *
     * @param b
     *            background Bitmap
     * @param s
     *            icon
     * @param u
     *            upon
     * @param mask
     *            mask
     * @param scale
     *            icon scale
     */
    public static Bitmap mergeBitmap(Bitmap b, Bitmap s, Bitmap u, Bitmap mask,
                                     float scale) {
        Bitmap bitmap = null;
        // With no background the overlay is returned unchanged, possibly null, and s is not
        // recycled on this path.
        if (b == null || b.isRecycled()) {
            return u;
        }
        if (s == null || s.isRecycled()) {
            return null;
        }
        if (u != null && u.isRecycled()) {
            return null;
        }
        // The result takes the icon's size; background and overlay are stretched to fill it, while
        // the icon is scaled about the centre.
        int width = s.getWidth();
        int height = s.getHeight();
        bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.setDrawFilter(new PaintFlagsDrawFilter(0,
                Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
        Paint paint = new Paint();
        int bgWidth = b.getWidth();
        int bgHeight = b.getHeight();
        // E.g. a 192x192 icon with scale 0.75 gives 144x144 and dRect (24, 24, 168, 168).
        int realWidth = (int) (s.getWidth() * scale);
        int realHeight = (int) (s.getHeight() * scale);
        Rect bRect = new Rect(0, 0, bgWidth, bgHeight);
        Rect bgSrc = new Rect(0, 0, width, height);
        Rect src = new Rect(0, 0, s.getWidth(), s.getHeight());
        Rect dRect = new Rect((width - realWidth) / 2,
                (height - realHeight) / 2, (width + realWidth) / 2,
                (height + realHeight) / 2);

        // 画背景
        canvas.drawBitmap(b, bRect, bgSrc, paint);
        // 画icon,假如mask存在，就将mask合进icon里来
        Bitmap merged = mergeMask(s, mask, dRect);
        // With a mask, merged already holds the scaled icon at dRect inside a full-size bitmap, so
        // it is drawn over the whole area; without one, merged is s and is scaled into dRect here.
        canvas.drawBitmap(merged, src, merged == s ? dRect : bgSrc, paint);
        // 画Upon
        if (u != null) {
            bgWidth = u.getWidth();
            bgHeight = u.getHeight();
            bRect = new Rect(0, 0, bgWidth, bgHeight);
            canvas.drawBitmap(u, bRect, bgSrc, paint);
        }
        // s is recycled once drawn, so callers must not use that bitmap afterwards; the check
        // covers the masked path, where mergeMask already recycled it.
        if (!s.isRecycled()) {
            s.recycle();
        }
        return bitmap;
    }

    /**
     * Draws bitmap into rect on a new transparent bitmap of the same size, then draws the mask
     * stretched over the whole area with DST_OUT, which clears pixels where the mask is opaque and
     * keeps them where it is transparent.
     */
    private static Bitmap mergeMask(Bitmap bitmap, Bitmap mask, Rect rect) {
        Bitmap bitmap2 = null;
        if (bitmap == null) {
            return null;
        }
        if (mask == null || mask.isRecycled()) {
            return bitmap;
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        bitmap2 = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas2 = new Canvas(bitmap2);
        canvas2.setDrawFilter(new PaintFlagsDrawFilter(0,
                Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
        Paint paint = new Paint();
        int maskWidth = mask.getWidth();
        int maskHeight = mask.getHeight();
        canvas2.drawBitmap(bitmap, new Rect(0, 0, width, height), rect, paint);
        Rect mRect = new Rect(0, 0, maskWidth, maskHeight);
        bitmap2.setHasAlpha(true);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
        canvas2.drawBitmap(mask, mRect, new Rect(0, 0, width, height), paint);
        // The input is recycled only when a masked copy replaces it; the null-mask path returns
        // the input untouched.
        if (!bitmap.isRecycled()) {
            bitmap.recycle();
        }
        return bitmap2;
    }

    /**
     * Picks a background by the package name's first character, with 'a' for null or empty names;
     * e.g. with three backgrounds, "com.foo" and "com.bar" share key "c" and so the same random
     * pick. The returned Drawable instance is shared by every caller with that key.
     */
    public final Drawable getIconBackgroundDrawable(String packageName) {
        char c = 'a';
        if (!TextUtils.isEmpty(packageName)) {
            c = packageName.charAt(0);
        }
        if (mIconBgOrder == null) {
            mIconBgOrder = new HashMap<String, Drawable>();
        }
        Drawable d = mIconBgOrder.get(String.valueOf(c));
        if (d == null) {
            if (mIconBg == null) {
                return null;
            }

            int maxWidth = mIconBg.size();
            if (maxWidth == 0) {
                return null;
            } else if (maxWidth == 1) {
                return mIconBg.get(0);
            }
            if (mRandom == null) {
                mRandom = new Random();
            }
            int randomDrawable = mRandom.nextInt(maxWidth);
            d = mIconBg.get(randomDrawable);
            mIconBgOrder.put(String.valueOf(c), d);
        }
        return d;
    }

    /**
     * Same first-character scheme as getIconBackgroundDrawable, with its own cache, so a letter's
     * overlay is chosen independently of its background.
     */
    public final Drawable getUponDrawable(String packageName) {
        char c = 'a';
        if (!TextUtils.isEmpty(packageName)) {
            c = packageName.charAt(0);
        }
        if (mIconUponOrder == null) {
            mIconUponOrder = new HashMap<String, Drawable>();
        }
        Drawable d = mIconUponOrder.get(String.valueOf(c));
        if (d == null) {
            if (mUponImg == null) {
                return null;
            }
            int maxWidth = mUponImg.size();
            if (maxWidth == 0) {
                return null;
            } else if (maxWidth == 1) {
                return mUponImg.get(0);
            }
            if (mRandom == null) {
                mRandom = new Random();
            }
            int randomDrawable = mRandom.nextInt(maxWidth);
            d = mUponImg.get(randomDrawable);
            mIconUponOrder.put(String.valueOf(c), d);
        }
        return d;
    }

    public final boolean supportIconMask() {
        if (mMaskImg != null) {
            return true;
        }
        return false;
    }

    public final Drawable getMaskDrawable() {
        return mMaskImg;
    }

    /**
     * E.g. prefix "cal_" on the 7th of the month gives "cal_7", with no leading zero; the name is
     * returned only if it resolves to a drawable in the theme package.
     */
    public final String getCalendarDrawableName(String componentName) {
        if (mCalendarMap != null) {
            String prefixName = mCalendarMap.get(componentName);
            if (prefixName != null) {
                String calendarDrawble = prefixName + getTodayDate();
                int rid = mSkinContext.getResources().getIdentifier(
                        calendarDrawble, "drawable", mPackageName);
                if (rid > 0) {
                    return calendarDrawble;
                }
            }
        }
        return null;
    }

    private static String getTodayDate() {
        String date = "31";
        try {
            // Calendar.DATE is the day of the month, 1 to 31; "31" is kept only if this throws.
            date = String.valueOf(Calendar.getInstance().get(Calendar.DATE));
        } catch (Exception e) {
        }
        return date;
    }

    public final float getScale() {
        return mScale;
    }

    /**
     * A missing resource, including id 0, gives null instead of an exception.
     */
    private static Drawable getDrawableFromId(Resources r, int id) {
        Drawable d = null;
        try {
            d = r.getDrawable(id);
        } catch (Resources.NotFoundException e1) {
            d = null;
        }
        return d;
    }

    public final String getThemePackageName() {
        return mPackageName;
    }

    /**
     * 获取该包名应该显示的图标名称
     *
     * @param pkg
     *            验证包名
     * @return 对应的名称，没有时返回null
     */
    public final String getDrawableName(String pkg) {
        // The argument is a component string in apply mode and a drawable name in listing mode; a
        // key mapped to null also yields null.
        if (mDrawableMap == null) {
            return null;
        }
        if (mDrawableMap.containsKey(pkg)) {
            return mDrawableMap.get(pkg);
        }
        return null;
    }

    /**
     * Returns the live map rather than a copy; a later theme change clears and refills this same
     * object.
     */
    public final HashMap<String, String> getDrawableHashMap() {
        return mDrawableMap;
    }

    public final ArrayList<String> getDrawableList() {
        return mDrawableList;
    }

    /**
     * Assets are tried first; an IOException, such as the file being absent, returns null at once,
     * while the raw resource lookup runs only for other exceptions.
     */
    private InputStream getIconFileStream(Context context, String filename) {
        InputStream inputStream = null;
        try {
            inputStream = context.getAssets().open(filename);
        } catch (IOException e) {
        } catch (Exception e) {
            try {
                int id = context.getResources().getIdentifier(filename, "raw",
                        mPackageName);
                inputStream = context.getResources().openRawResource(id);
            } catch (Exception e1) {
            }
        }
        return inputStream;
    }

    /**
     * Looks up the pack's entry for the ":LAUNCHER_ACTION_APP_DRAWER" key; if that name is not a
     * drawable in the theme package, the "allapps" image is loaded through IconCache from the
     * theme file named in settings.
     */
    public final Drawable getThemeAllAppsIcon() {
        if (mDrawableMap != null) {
            if (mDrawableMap.get(":LAUNCHER_ACTION_APP_DRAWER") != null) {
                Resources res = mSkinContext.getResources();
                int drawable = res.getIdentifier(mDrawableMap.get(":LAUNCHER_ACTION_APP_DRAWER"), "drawable", mPackageName);
                if (drawable > 0) {
                    return getDrawableFromId(res, drawable);
                }
                return IconCache.getIconFromSdCard("allapps", SettingData.getThemeFileName(LauncherApplication.getContext()));
            }
        }
        return null;
    }

    /**
     * Keys are compared against ComponentName.toString(), the "ComponentInfo{package/class}" form,
     * so a calendar entry matches only when its component attribute is written that way.
     */
    public final boolean isCalendarComponentName(
            ComponentName componentName) {
        if ((mCalendarMap != null)
                && (mCalendarMap.get(componentName.toString()) != null)) {
            return true;
        }
        return false;
    }
}
