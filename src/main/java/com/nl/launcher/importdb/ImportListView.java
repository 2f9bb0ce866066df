/*
 * Lists the launchers that can be imported from, each with its installed icon and label. Tapping a
 * row forwards the click and asks for confirmation. On confirmation an ImportTask runs doImport
 * off the main thread behind a progress dialog. After success the task sets a preference flag and
 * exits the process.
 */
package com.nl.launcher.importdb;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.welrovan.nl.R;
import com.nl.launcher.dialog.MaterialDialog;

import java.util.List;

public final class ImportListView extends ListView {
    private Context mContext;
    private LayoutInflater mInflater;
    private List<ImportDesktopDb> mList;

    /**
     * The list is read by index in both the adapter and the click handler, so row positions map
     * one-to-one onto its entries. The caller's listener runs before the warning dialog.
     */
    public ImportListView(Context con, List<ImportDesktopDb> list,
                          final AdapterView.OnItemClickListener listener) {
        super(con);
        mContext = con;
        mList = list;
        mInflater = (LayoutInflater) mContext.getSystemService("layout_inflater");

        ListAdapter adapter = new ImportAdapter();
        setAdapter(adapter);

        setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public final void onItemClick(AdapterView<?> adapterView, View view,
                                          int i, long l) {
                // The caller's listener is notified first; the confirmation dialog then decides
                // whether anything is imported.
                listener.onItemClick(adapterView, view, i, l);
                ImportDesktopDb importDesktopDb = (ImportDesktopDb) mList
                        .get(i);
                ImportListView.this.showWarmmingDialog(importDesktopDb);
            }
        });
    }

    /**
     * Nothing is imported unless the positive button is pressed. The negative button has no
     * listener, so it only closes the dialog.
     */
    protected final void showWarmmingDialog(final ImportDesktopDb item) {
        final MaterialDialog dialog = new MaterialDialog(mContext);
        dialog.setTitle(R.string.notice)
                .setMessage(R.string.import_desktop_warning_msg)
                .setPositiveButton(R.string.yes, new View.OnClickListener() {
                    public final void onClick(View v) {
                        new ImportTask(item).execute();
                        dialog.dismiss();
                    }
                }).setNegativeButton(R.string.no, null).show();
    }

    private final class ImportAdapter extends BaseAdapter {
        private ImportAdapter() {
        }

        public final int getCount() {
            return mList.size();
        }

        public final Object getItem(int position) {
            return mList.get(position);
        }

        public final long getItemId(int position) {
            return position;
        }

        public final View getView(int position, View convertView,
                                  ViewGroup parent) {
            // A recycled row is reused as a TextView, so R.layout.add_list_item must inflate to a
            // TextView root. Each bind looks up the icon again through the package manager.
            TextView textView = convertView == null ? (TextView) mInflater
                    .inflate(R.layout.add_list_item, null)
                    : (TextView) convertView;

            ImportDesktopDb importDesktopDb = (ImportDesktopDb) mList
                    .get(position);
            Drawable drawable = importDesktopDb.getAppIcon(mContext);
            textView.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null,
                    null);
            textView.setText(importDesktopDb.getAppName());
            return (View) textView;
        }
    }

    /**
     * Each task serves a single confirmed import. It maps the boolean from doImport to a result
     * code, 200 for success and -1 for failure, and uses that code to choose how the progress
     * dialog closes.
     */
    final class ImportTask extends AsyncTask<Object, Object, Integer> {
        ImportDesktopDb mItem;
        ProgressDialog mProgressDialog;

        public ImportTask(ImportDesktopDb item) {
            mItem = item;
            mProgressDialog = new ProgressDialog(mContext);
        }

        protected final void onPreExecute() {
            super.onPreExecute();
            mProgressDialog.setMessage(mContext.getString(R.string.processing));
            mProgressDialog.show();
        }

        protected final Integer doInBackground(Object... params) {
            // doImport receives mItem both as its receiver and as its argument, so the
            // AdwDesktopDb-specific rewriting in ImportManager applies only when this entry is
            // that class.
            return Integer
                    .valueOf(mItem.doImport(mContext, mItem) ? 200 : -1);
        }

        protected final void onPostExecute(Integer result) {
            super.onPostExecute(result);
            // The success text is shown only when the import succeeded.
            if (result != 200) {
                mProgressDialog.cancel();
                return;
            }
            mProgressDialog.setMessage(mContext.getString(R.string.import_success));
            if (result == 200) {
                // The flag is written with a synchronous commit, so it is on disk before the
                // process exits below.
                SharedPreferences pref = mContext.getSharedPreferences(
                        "com.nl.launcher.prefs", Context.MODE_PRIVATE);
                pref.edit()
                        .putBoolean("NEED_ADD_ALLAPPS_SHORTCUT",
                                true).commit();
            }
            // After a successful import the whole process is killed after one second, so the
            // launcher reloads from the rewritten database on its next start.
            new Handler().postDelayed(new Runnable() {
                public final void run() {
                    mProgressDialog.cancel();
                    System.exit(0);
                }
            }, 1000L);
        }
    }
}
