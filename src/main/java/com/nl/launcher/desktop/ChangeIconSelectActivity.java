/*
 * Lets the user pick one icon from an installed icon pack. onCreate loads the pack's Resources and
 * the drawable ids it lists, in order and without repeats, and IconAdapter shows them in a grid. A
 * tap turns the chosen drawable into a bitmap with Utilities.createIconBitmap, compresses it to
 * PNG and returns the bytes as the result. When the pack can't be read, mPackRes stays null and
 * the grid shows nothing.
 */
package com.nl.launcher.desktop;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.nl.launcher.Utilities;

import org.xmlpull.v1.XmlPullParser;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.LinkedHashSet;

/**
 * Shows the icons of an icon pack (extra "package_name", titled with "app_name") and gives back
 * the one tapped as PNG bytes in the extra "icon".
 */
public class ChangeIconSelectActivity extends Activity {
    private Resources mPackRes;
    /**
     * These are drawable ids inside the pack's Resources, not this app's. loadIconIds fills the
     * list once, and the grid indexes it by position.
     */
    private final ArrayList<Integer> mIconIds = new ArrayList<Integer>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String pkg = getIntent().getStringExtra("package_name");
        String title = getIntent().getStringExtra("app_name");
        if (title != null) {
            setTitle(title);
        }
        try {
            mPackRes = getPackageManager().getResourcesForApplication(pkg);
            loadIconIds(pkg);
        } catch (PackageManager.NameNotFoundException | RuntimeException e) {
            mPackRes = null;
        }
        GridView grid = new GridView(this);
        grid.setNumColumns(GridView.AUTO_FIT);
        grid.setColumnWidth(Utilities.pxFromDp(64, getResources().getDisplayMetrics()));
        grid.setAdapter(new IconAdapter());
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Drawable d = mPackRes.getDrawable(mIconIds.get(position));
                Bitmap icon = Utilities.createIconBitmap(d, ChangeIconSelectActivity.this);
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                // PNG is lossless and ignores the quality value, so 100 only satisfies the call.
                icon.compress(Bitmap.CompressFormat.PNG, 100, out);
                setResult(RESULT_OK, new Intent().putExtra("icon", out.toByteArray()));
                finish();
            }
        });
        setContentView(grid);
    }

    /** The pack lists its icons in res/xml/drawable.xml, or else in res/xml/appfilter.xml. */
    private void loadIconIds(String pkg) {
        // A LinkedHashSet keeps the order the list gives and drops repeats, as when many item
        // lines name the same drawable.
        LinkedHashSet<Integer> ids = new LinkedHashSet<Integer>();
        for (String xml : new String[] {"drawable", "appfilter"}) {
            int xmlId = mPackRes.getIdentifier(xml, "xml", pkg);
            if (xmlId == 0) {
                continue;
            }
            try {
                XmlResourceParser parser = mPackRes.getXml(xmlId);
                for (int type = parser.getEventType(); type != XmlPullParser.END_DOCUMENT;
                        type = parser.next()) {
                    if (type == XmlPullParser.START_TAG && "item".equals(parser.getName())) {
                        String name = parser.getAttributeValue(null, "drawable");
                        // A name with no matching drawable in the pack gives 0 and is skipped.
                        int id = name == null ? 0 : mPackRes.getIdentifier(name, "drawable", pkg);
                        if (id != 0) {
                            ids.add(id);
                        }
                    }
                }
                parser.close();
            } catch (Exception e) {
                // A broken list gives the icons read so far.
            }
            // The second list is read only when the first gave no icons. Ids from a list that
            // broke partway still count and stop the search.
            if (!ids.isEmpty()) {
                break;
            }
        }
        mIconIds.addAll(ids);
    }

    private final class IconAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return mPackRes == null ? 0 : mIconIds.size();
        }

        @Override
        public Object getItem(int position) {
            return mIconIds.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ImageView v = convertView instanceof ImageView ? (ImageView) convertView
                    : new ImageView(ChangeIconSelectActivity.this);
            // Cells are 56dp square inside the 64dp columns set in onCreate.
            int size = Utilities.pxFromDp(56, getResources().getDisplayMetrics());
            v.setLayoutParams(new GridView.LayoutParams(size, size));
            v.setImageDrawable(mPackRes.getDrawable(mIconIds.get(position)));
            return v;
        }
    }
}
