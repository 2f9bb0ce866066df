/*
 * Shows a dialog that lists installed apps answering a set of fixed theme intent actions and
 * categories, and reports the tapped entry to a listener. The dialog lists nothing until enable()
 * has been called, because mode starts at 0. show() queries the PackageManager and wraps each
 * result in a ThemeItem (icon, label, package name). Results are merged into one list, dropping
 * repeated package names after the first query. ThemeAdapter renders that list, and the ListView
 * click handler dismisses the dialog before passing the item to OnThemeSelectedListener.
 */
package com.welrovan.theme;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public final class ThemePickerDialog {
    public static int flags = 196609;

    private Context context;
    private LayoutInflater inflater;

    public interface OnThemeSelectedListener {
        void onThemeSelected(Object item);
    }

    /**
     * Adapter over the same ArrayList that show() fills, so a list position is also an index into
     * that list.
     */
    private class ThemeAdapter extends ArrayAdapter<ThemeItem> {
        private int layoutRes;

        public ThemeAdapter(Context context, List<ThemeItem> themes) {
            super(context, R.layout.c, themes);
            layoutRes = R.layout.c;
        }

        /**
         * Reuses convertView when the ListView recycles a row and inflates a new row only when
         * there is none, then fills in the label and the icon.
         */
        public View getView(int position, View convertView, ViewGroup parent) {
            View v;
            if (convertView == null) {
                // Inflating with a null parent and attachToRoot false returns the row's root view
                // itself, which is what getView must return.
                v = inflater.inflate(layoutRes, null, false);
            } else {
                v = convertView;
            }
            ThemeItem info = getItem(position);
            ((TextView) v.findViewById(R.id.L))
                    .setText(info.getLabel());
            ImageView i = (ImageView) v.findViewById(R.id.q);
            // The image is cleared first so a recycled row never keeps the icon of the item it
            // showed before.
            i.setImageDrawable(null);

            // The icon is only shown when it is a BitmapDrawable whose bitmap is not recycled; a
            // null icon or another Drawable type throws inside the try, the exception is
            // discarded, and the row stays without an image.
            try {
                Bitmap b = ((BitmapDrawable) info.getIcon()).getBitmap();
                if (!b.isRecycled()) {
                    i.setImageDrawable(info.getIcon());
                } else {
                    // Drops the recycled icon so later calls hit a null icon, land in the catch
                    // and leave the row without an image.
                    info.clearIcon();
                }
            } catch (Exception nfe) {
            }

            return v;
        }
    }

    /**
     * mode 0 makes show() skip every package query; enable() must run first for the list to have
     * entries.
     */
    public ThemePickerDialog() {
        limit = Integer.MAX_VALUE;
        mode = 0;
    }

    /**
     * Holds one row: the icon and label loaded from a ResolveInfo, plus the package name used for
     * de-duplication.
     */
    public final class ThemeItem {
        private Drawable icon;
        private String label;
        private String packageName;

        public ThemeItem(Drawable icon, String label, String pkgName) {
            this.icon = icon;
            this.label = label;
            packageName = pkgName;
        }

        public Drawable getIcon() {
            return icon;
        }

        public void clearIcon() {
            icon = null;
        }

        public String getLabel() {
            return label;
        }

        public String getPackageName() {
            return packageName;
        }
    }

    private int mode = 0;
    private final int limit;

    /**
     * Switches show() to mode 1, which runs the first action query as well as the four later
     * queries.
     */
    public final void enable() {
        mode = 1;
    }

    /**
     * Must be called on the UI thread, since it builds and shows the dialog; it also stores the
     * context and inflater that ThemeAdapter uses.
     */
    public final void show(Context launcher,
            final OnThemeSelectedListener listener) {
        context = launcher;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final PackageManager pm = context.getPackageManager();
        final ArrayList<ThemeItem> items = new ArrayList<ThemeItem>(5);

        context.getResources();
        Intent i;
        List<ResolveInfo> ri;

        // Any nonzero mode runs the four later queries; only mode 1 also runs the first one.
        if (mode != 0) {
            // The first query's results are added without a duplicate check; they fill an empty
            // list, so later queries dedupe against them.
            if (mode == 1) {
                i = new Intent("com.gau.go.launcherex.theme");
                ri = pm.queryIntentActivities(i, 0);
                for (int idx = 0, len = ri.size(); idx < len; idx++) {
                    ResolveInfo info = ri.get(idx);
                    items.add(new ThemeItem(info.loadIcon(pm), info.loadLabel(pm)
                            .toString(), info.activityInfo.packageName));
                }
            }

            // Each later query keeps an entry only if no earlier entry has the same package name,
            // so an app that answers several queries shows up once, under the first query that
            // found it.
            i = new Intent("org.adw.launcher.THEMES");
            ri = pm.queryIntentActivities(i, 0);
            for (int idx = 0, len = ri.size(); idx < len; idx++) {
                ResolveInfo info = ri.get(idx);
                ThemeItem wi = new ThemeItem(info.loadIcon(pm), info.loadLabel(pm)
                        .toString(), info.activityInfo.packageName);
                if (!isDuplicate(items, wi)) {
                    items.add(wi);
                }
            }

            i = new Intent("com.oplus.launcher.themes");
            ri = pm.queryIntentActivities(i, 0);
            for (int idx = 0, len = ri.size(); idx < len; idx++) {
                ResolveInfo info = ri.get(idx);
                ThemeItem wi = new ThemeItem(info.loadIcon(pm), info.loadLabel(pm)
                        .toString(), info.activityInfo.packageName);
                if (!isDuplicate(items, wi)) {
                    items.add(wi);
                }
            }

            // These two queries match ACTION_MAIN activities that declare a given category, not
            // activities with a custom action.
            i = new Intent(Intent.ACTION_MAIN);
            i.addCategory("com.fede.launcher.THEME_ICONPACK");
            ri = pm.queryIntentActivities(i, 0);
            for (int idx = 0, len = ri.size(); idx < len; idx++) {
                ResolveInfo info = ri.get(idx);
                ThemeItem wi = new ThemeItem(info.loadIcon(pm), info.loadLabel(pm)
                        .toString(), info.activityInfo.packageName);
                if (!isDuplicate(items, wi)) {
                    items.add(wi);
                }
            }

            i = new Intent(Intent.ACTION_MAIN);
            i.addCategory("com.anddoes.launcher.THEME");
            ri = pm.queryIntentActivities(i, 0);
            for (int idx = 0, len = ri.size(); idx < len; idx++) {
                ResolveInfo info = ri.get(idx);
                ThemeItem wi = new ThemeItem(info.loadIcon(pm), info.loadLabel(pm)
                        .toString(), info.activityInfo.packageName);
                if (!isDuplicate(items, wi)) {
                    items.add(wi);
                }
            }
        }

        // The adapter is backed by items itself, so the click handler can index items with the
        // clicked position.
        final ThemeAdapter adapter = new ThemeAdapter(context, items);
        final AlertDialog.Builder builder = new AlertDialog.Builder(launcher,
                R.style.b);

        builder.setTitle(R.string.t);
        // No DialogInterface click listener is passed here; clicks are handled by the ListView
        // listener set below.
        builder.setAdapter(adapter, null);

        final AlertDialog dialog = builder.create();
        final ListView list = dialog.getListView();

        // getListView() is read after create(), and the click listener is attached only when the
        // dialog has a ListView.
        if (list != null) {
            list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                public void onItemClick(AdapterView<?> adapterView,
                        View view, int idx, long id) {
                    // Dismisses first, then passes the item at the clicked index to the caller.
                    dialog.dismiss();
                    listener.onThemeSelected(items.get(idx));
                }
            });
        }

        dialog.show();
    }

    /**
     * Linear scan by package name; TextUtils.equals treats two null names as equal and a null and
     * a non-null name as different.
     */
    private static boolean isDuplicate(ArrayList<ThemeItem> items,
            ThemeItem test) {
        for (ThemeItem item : items) {
            if (TextUtils.equals(item.packageName, test.packageName))
                return true;
        }
        return false;
    }
}
