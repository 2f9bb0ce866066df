/*
 * Shows confirm dialogs before big-file rows are ticked. On OK, it updates the rows, the shared
 * CleanFragment.selectedSize total and the list adapter. Both methods return at once; all changes
 * happen later, in the button callbacks on the main thread.
 */
package com.calvetec.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.CheckBox;

import com.calvetec.clean.CleanFragment;
import com.calvetec.cleanup.CacheListAdapter;
import com.calvetec.cleanup.CacheRow;

import java.util.List;
import java.util.Map;

/** Asks before big files are ticked for deletion. */
public final class DialogUtil {

    /** On OK ticks every big-file row of the group and adds the sizes not yet counted; on cancel unticks the box. */
    public static void confirmGroupSelection(Context context, String message, final CacheListAdapter adapter, final int group,
                                             final List<List<Map<String, CacheRow>>> children, final CheckBox checkBox,
                                             final boolean[] checked) {
        new AlertDialog.Builder(context).setMessage(message)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Walks every child map of the group and reads the row stored under the
                        // key "big". Rows that are already ticked are skipped so their sizes are
                        // not added twice. Example: rows of 10, 20 and 30 MB with the 20 MB one
                        // ticked add 40 MB.
                        for (Map<String, CacheRow> m : children.get(group)) {
                            CacheRow row = m.get("big");
                            if (!row.isChecked()) {
                                row.setChecked(true);
                                CleanFragment.selectedSize += row.getSize();
                            }
                        }
                        // The group flag, the box and the adapter are updated only after all rows
                        // are done, so the redraw sees the final state.
                        checked[group] = true;
                        checkBox.setChecked(true);
                        adapter.notifyDataSetChanged();
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Cancel only unticks the box; the rows, the group flags and the total
                        // keep their earlier values.
                        checkBox.setChecked(false);
                    }
                }).show();
    }

    /** On OK ticks the row and adds its size; on cancel the row stays unticked. */
    public static void confirmItemSelection(Context context, String message, final CacheRow row, final CacheListAdapter adapter,
                                            final int group, final List<List<Map<String, CacheRow>>> children) {
        new AlertDialog.Builder(context).setMessage(message)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // This check keeps a row that is already ticked from adding its size a
                        // second time.
                        if (!row.isChecked()) {
                            row.setChecked(true);
                            CleanFragment.selectedSize += row.getSize();
                        }
                        // The group state is recomputed from all of its rows, because ticking this
                        // one may complete the group.
                        adapter.updateGroupState(group, children);
                        adapter.notifyDataSetChanged();
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Nothing changes on cancel. The redraw lets the list show the row's
                        // unchanged state again.
                        adapter.notifyDataSetChanged();
                    }
                }).show();
    }
}
