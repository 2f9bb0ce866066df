/*
 * Shows cleanup candidates as an expandable list with one checkbox per group and per selectable
 * row, and keeps the static running total CleanFragment.selectedSize in step with every tick and
 * untick. Group maps hold their data under "group", and each group's child maps use one key by
 * position: "cache" for 0, "temp" for 1, "apk" for 2, "big" for 3 and "otherCache" above 3. The
 * checked array holds each group's box state and is shared by the group view, the child listeners
 * and updateGroupState. Every listener changes row flags and the total first, then calls
 * notifyDataSetChanged so both views are rebuilt from the new state. Ticking big files (group 3)
 * goes through com.calvetec.util.DialogUtil rather than being applied directly.
 */
package com.calvetec.cleanup;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.calvetec.battery.R;
import com.calvetec.clean.CleanFragment;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public final class CacheListAdapter extends BaseExpandableListAdapter {
	/**
	 * Group rows by position; getGroupView reads each entry's "group" value for name, size and
	 * (beyond position 3) icon.
	 */
	private List<Map<String, CleanFragment.GroupInfo>> groups = new ArrayList<Map<String, CleanFragment.GroupInfo>>();
	/**
	 * Child rows indexed by group position, then child position; each row map holds one CacheRow
	 * under the key that belongs to its group.
	 */
	private List<List<Map<String, CacheRow>>> children = new ArrayList<List<Map<String, CacheRow>>>();
	/**
	 * Background drawables for the first four groups, indexed by group position; groups past index
	 * 3 take their drawable from their own GroupInfo instead.
	 */
	private int[] groupIcons = { R.drawable.x, R.drawable.z, R.drawable.n,
			R.drawable.s };
	private Context context;
	private LayoutInflater childInflater;
	private LayoutInflater groupInflater;
	/**
	 * One group-checkbox state per group, sized from the children list at construction; a group
	 * counts as checked when all of its rows are checked.
	 */
	public boolean[] checked;
	private SizeFormatter cacheHelper;

	/**
	 * 构造函数
	 * 
	 * @param context
	 * @param groups
	 *            group数据
	 * @param children
	 *            每个group对应的child数据
	 */
	public CacheListAdapter(Context context,
			List<Map<String, CleanFragment.GroupInfo>> groups,
			List<List<Map<String, CacheRow>>> children) {
		this.context = context;
		this.groups = groups;
		this.children = children;

		childInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		groupInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The array length is fixed here and setChildren does not resize it, so later data must
		// not hold more groups than this, or checked[groupPosition] throws.
		checked = new boolean[children.size()];

		cacheHelper = SizeFormatter.getInstance();

	}

	/**
	 * Swaps only the row data; the group list and the checked flags stay as they were.
	 */
	public final void setChildren(List<List<Map<String, CacheRow>>> children) {
		this.children = children;
	}

	@Override
	public final int getGroupCount() {
		return groups.size();
	}

	@Override
	public final int getChildrenCount(int groupPosition) {

		return children.get(groupPosition).size();
	}

	@Override
	public final Object getGroup(int groupPosition) {

		return groups.get(groupPosition);
	}

	@Override
	public final int getGroupType(int groupPosition) {
		return super.getGroupType(groupPosition);
	}

	@Override
	public final Object getChild(int groupPosition, int childPosition) {

		return children.get(groupPosition).get(childPosition);
	}

	@Override
	public final long getGroupId(int groupPosition) {
		return groupPosition;
	}

	/**
	 * Every child shares id 0, which is consistent with hasStableIds returning false below.
	 */
	@Override
	public final long getChildId(int groupPosition, int childPosition) {
		return 0;
	}

	@Override
	public final boolean hasStableIds() {
		return false;
	}

	/**
	 * Builds or reuses a group header, fills in its icon, title, size and badge, and attaches the
	 * click handler that selects or clears all of the group's rows at once.
	 */
	@Override
	public final View getGroupView(final int groupPosition,
			boolean isExpanded, View convertView, ViewGroup parent) {
		ViewHolder holder = null;

		// Group headers are recycled: a new view is inflated only when none is passed in, and the
		// holder stored in its tag is reused afterwards.
		if (convertView == null) {
			convertView = groupInflater.inflate(R.layout.s, null);

			holder = new ViewHolder();
			holder.icon = (ImageView) convertView
					.findViewById(R.id.Y);
			holder.background = (ImageView) convertView
					.findViewById(R.id.ae);
			holder.title = (TextView) convertView
					.findViewById(R.id.aM);
			holder.checkBox = (CheckBox) convertView
					.findViewById(R.id.aa);
			holder.size = (TextView) convertView.findViewById(R.id.aN);
			holder.badge = (TextView) convertView.findViewById(R.id.ap);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		final Map<String, CleanFragment.GroupInfo> group = groups
				.get(groupPosition);

		if (group != null) {
			// Positions 0 to 3 use the fixed groupIcons table; any later group falls back to the
			// drawable carried in its GroupInfo.
			if (groupPosition <= 3) {
				holder.background.setBackgroundResource(groupIcons[groupPosition]);
			} else {
				holder.background.setBackgroundDrawable(group.get("group").icon);
			}
			holder.title.setText(group.get("group").name);
			// A zero total shows a fixed string resource instead of a formatted size.
			if (group.get("group").size == 0) {
				holder.size.setText(R.string.S);
			} else {
				holder.size
						.setText(SizeFormatter.format(group.get("group").size));
			}

			// Only the group at position 4 shows the badge; every other header hides it, which
			// also clears a badge left on a recycled view.
			if (groupPosition == 4) {
				if (holder.badge.getVisibility() == View.GONE) {
					holder.badge.setVisibility(View.VISIBLE);
				}
			} else {
				if (holder.badge.getVisibility() == View.VISIBLE) {
					holder.badge.setVisibility(View.GONE);
				}
			}

			// The box is set before a click listener is attached, and a click listener does not
			// fire on setChecked, so restoring the state here never changes the selected total.
			holder.checkBox.setChecked(checked[groupPosition]);
			holder.checkBox.setOnClickListener(new View.OnClickListener() {
				public final void onClick(View v) {
					CheckBox cb = (CheckBox) v;
					checked[groupPosition] = !checked[groupPosition];
					cb.setChecked(checked[groupPosition]);

					// The new group state decides the direction. For example, rows of 100 and 300
					// bytes with only the first ticked: ticking the group adds just the unticked
					// 300 and marks it, so the total goes from 100 to 400; unticking then
					// subtracts both, 400.
					if (checked[groupPosition]) {
						if (groupPosition == 0) {
							// Group 0 adds its group-level size in one step, because its rows have
							// no checkboxes of their own.
							CleanFragment.selectedSize += groups.get(0).get("group").size;
						} else if (groupPosition == 1) {
							for (int i = 0; i < children.get(groupPosition)
									.size(); i++) {
								if (!children.get(groupPosition).get(i)
										.get("temp").isChecked()) {
									CleanFragment.selectedSize += children
											.get(groupPosition).get(i)
											.get("temp").getSize();
									children.get(groupPosition).get(i)
											.get("temp").setChecked(true);
								}
							}
						} else if (groupPosition == 2) {
							for (int i = 0; i < children.get(groupPosition)
									.size(); i++) {
								if (!children.get(groupPosition).get(i)
										.get("apk").isChecked()) {
									children.get(groupPosition).get(i)
											.get("apk").setChecked(true);
									CleanFragment.selectedSize += children
											.get(groupPosition).get(i)
											.get("apk").getApkFile().getSize();
								}
							}
						} else if (groupPosition == 3) {
							// big files are only selected after confirmation
							checked[groupPosition] = !checked[groupPosition];
							// The flag and the box are flipped back straight away, so the group is
							// left as it was, and the choice is handed to
							// DialogUtil.confirmGroupSelection along with the adapter, the rows,
							// the box and the checked array.
							cb.setChecked(checked[groupPosition]);
							com.calvetec.util.DialogUtil
									.confirmGroupSelection(context,
											context.getResources().getString(
													R.string.k),
											CacheListAdapter.this,
											groupPosition, children, cb, checked);
						} else if (groupPosition > 3) {
							for (int i = 0; i < children.get(groupPosition)
									.size(); i++) {
								if (!children.get(groupPosition).get(i)
										.get("otherCache").isChecked()) {
									children.get(groupPosition).get(i)
											.get("otherCache").setChecked(true);
									CleanFragment.selectedSize += children
											.get(groupPosition).get(i)
											.get("otherCache").getCacheFile()
											.getSize();
								}
							}
						}
					} else {
						// Unticking mirrors the branches above, subtracting only rows still
						// ticked. Group 3 is cleared here directly with no dialog, using
						// CacheRow.getSize.
						if (groupPosition == 0) {
							CleanFragment.selectedSize -= groups.get(0).get("group").size;
						} else if (groupPosition == 1) {
							for (int i = 0; i < children.get(groupPosition)
									.size(); i++) {
								if (children.get(groupPosition).get(i)
										.get("temp").isChecked()) {
									CleanFragment.selectedSize -= children
											.get(groupPosition).get(i)
											.get("temp").getSize();
									children.get(groupPosition).get(i)
											.get("temp").setChecked(false);
								}
							}
						} else if (groupPosition == 2) {
							for (int i = 0; i < children.get(groupPosition)
									.size(); i++) {
								if (children.get(groupPosition).get(i)
										.get("apk").isChecked()) {
									children.get(groupPosition).get(i)
											.get("apk").setChecked(false);
									CleanFragment.selectedSize -= children
											.get(groupPosition).get(i)
											.get("apk").getApkFile().getSize();
								}
							}
						} else if (groupPosition == 3) {
							for (int i = 0; i < children.get(groupPosition)
									.size(); i++) {
								if (children.get(groupPosition).get(i)
										.get("big").isChecked()) {
									children.get(groupPosition).get(i)
											.get("big").setChecked(false);
									CleanFragment.selectedSize -= children
											.get(groupPosition).get(i)
											.get("big").getSize();
								}
							}
						} else if (groupPosition > 3) {
							for (int i = 0; i < children.get(groupPosition)
									.size(); i++) {
								if (children.get(groupPosition).get(i)
										.get("otherCache").isChecked()) {
									children.get(groupPosition).get(i)
											.get("otherCache").setChecked(false);
									CleanFragment.selectedSize -= children
											.get(groupPosition).get(i)
											.get("otherCache").getCacheFile()
											.getSize();
								}
							}
						}
						
					}
					// Refreshes the list so that child checkboxes show the row flags just changed.
					notifyDataSetChanged();
				}
			});
		}

		if (isExpanded) {
			holder.icon.setImageResource(R.drawable.v);
		} else {
			holder.icon.setImageResource(R.drawable.r);
		}
		
		return convertView;
	}

	/**
	 * Inflates a new child view on every call, with the layout picked by group position, and wires
	 * listeners that toggle the row, adjust the total and recompute the group's checked flag.
	 */
	@Override
	public final View getChildView(final int groupPosition,
			final int childPosition, boolean isLastChild, View convertView,
			ViewGroup parent) {
		
		ViewHolder holder = null;
		try {
			// Group 0 rows have no checkbox; tapping one opens the system app-details screen for
			// its package.
			if (groupPosition == 0) {
				convertView = childInflater.inflate(R.layout.x,
						null);

				holder = new ViewHolder();
				holder.icon = (ImageView) convertView.findViewById(R.id.e);
				holder.title = (TextView) convertView.findViewById(R.id.g);
				holder.size = (TextView) convertView.findViewById(R.id.h);
				convertView.setTag(holder);
				// Storing and reading the tag back gives the same holder object; child views are
				// never recycled, since a fresh view is inflated each time.
				holder = (ViewHolder) convertView.getTag();

				AppItem ai = children.get(groupPosition).get(childPosition)
						.get("cache").getAppItem();
				if (ai != null) {
					holder.icon.setImageDrawable(ai.icon);
					holder.title.setText(ai.label);
					holder.size.setText(ai.getSizeText());
				}

				convertView.setOnClickListener(new View.OnClickListener() {
					public final void onClick(View v) {
						Intent intent = new Intent();
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						String pkgName = children.get(groupPosition)
								.get(childPosition).get("cache").getAppItem().packageName;

						// API 9 and later take the public settings action with a package: URI.
						// Older releases start the settings app's InstalledAppDetails class by
						// name, passing the package under "pkg" on API 8 and under the long extra
						// name below that.
						if (Build.VERSION.SDK_INT >= 9) {
							intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
							intent.setData(Uri.parse("package:" + pkgName));
						} else {
							intent.setAction(Intent.ACTION_VIEW);
							intent.setClassName("com.android.settings",
									"com.android.settings.InstalledAppDetails");
							if (Build.VERSION.SDK_INT == 8) {
								intent.putExtra("pkg", pkgName);
							} else {
								intent.putExtra(
										"com.android.settings.ApplicationPkgName",
										pkgName);
							}
						}
						context.startActivity(intent);
					}
				});

			} else if (groupPosition == 1) {
				convertView = childInflater.inflate(R.layout.y,
						null);

				holder = new ViewHolder();
				holder.icon = (ImageView) convertView
						.findViewById(R.id.e);
				holder.title = (TextView) convertView
						.findViewById(R.id.g);
				holder.size = (TextView) convertView.findViewById(R.id.h);
				holder.checkBox = (CheckBox) convertView
						.findViewById(R.id.aa);
				convertView.setTag(holder);
				holder = (ViewHolder) convertView.getTag();

				final CacheRow row = children.get(groupPosition).get(
						childPosition).get("temp");

				if (children.get(groupPosition).get(childPosition).get("temp") != null) {
					
					holder.icon.setImageResource(R.drawable.y);
					holder.title.setText(row.getName());
					holder.size.setText(String.format(context.getResources()
							.getString(R.string.ai), row.getCount(),
							row.getSizeText()));

					// The state is restored before the change listener is attached, so setting it
					// does not fire the listener or change the total.
					holder.checkBox.setChecked(row.isChecked());
					holder.checkBox
							.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
								public final void onCheckedChanged(
										CompoundButton buttonView,
										boolean isChecked) {
									row.setChecked(isChecked);
									if(isChecked){
										CleanFragment.selectedSize += row
												.getSize();
									}else{
										CleanFragment.selectedSize -= row
												.getSize();
									}
									
									// The group box counts as ticked only if every row in the
									// group is ticked. An empty group loop leaves state true.
									boolean state = true;
									for (int i = 0; i < children.get(
											groupPosition).size(); i++) {
										if (!children.get(groupPosition)
												.get(i).get("temp").isChecked()) {
											state = false;
											break;
										}
									}

									checked[groupPosition] = state;
									notifyDataSetChanged();
								}
							});
				}
				// A tap anywhere on the row does the same work as the checkbox. Toggling from the
				// row's own flag, followed by a rebuild, keeps the two paths from adding the size
				// twice.
				convertView.setOnClickListener(new View.OnClickListener() {
					public final void onClick(View v) {
						row.setChecked(!row.isChecked());
						if(row.isChecked()){
							CleanFragment.selectedSize += row
									.getSize();
						}else{
							CleanFragment.selectedSize -= row
									.getSize();
						}
						boolean state = true;
						for (int i = 0; i < children.get(groupPosition)
								.size(); i++) {
							if (!children.get(groupPosition).get(i)
									.get("temp").isChecked()) {
								state = false;
								break;
							}
						}

						checked[groupPosition] = state;
						notifyDataSetChanged();
					}
				});
				
			} else if (groupPosition == 2 || groupPosition == 3) {
				convertView = childInflater.inflate(R.layout.y,
						null);

				holder = new ViewHolder();
				holder.icon = (ImageView) convertView
						.findViewById(R.id.e);
				holder.title = (TextView) convertView
						.findViewById(R.id.g);
				holder.size = (TextView) convertView.findViewById(R.id.h);
				holder.checkBox = (CheckBox) convertView
						.findViewById(R.id.aa);
				convertView.setTag(holder);
				holder = (ViewHolder) convertView.getTag();

				if (groupPosition == 2) {
					final CacheRow row = children.get(groupPosition).get(
							childPosition).get("apk");
					// APK rows show different detail wording for installed and not-installed
					// packages, and their size comes from the ApkFile rather than from the
					// CacheRow.
					ApkFile af = row.getApkFile();

					if (af != null) {
						holder.icon.setImageDrawable(af.getIcon());
						holder.title.setText(af.getLabel());
						if (af.isInstalled()) {
							holder.size.setText(String.format(context
									.getResources()
									.getString(R.string.E), af.getDetail()));
						} else {
							holder.size.setText(String.format(context
									.getResources().getString(
											R.string.au), af
									.getDetail()));
						}

						holder.checkBox.setChecked(row.isChecked());
						
						holder.checkBox
								.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
									public final void onCheckedChanged(
											CompoundButton buttonView,
											boolean isChecked) {
										row.setChecked(isChecked);
										if(isChecked){
											CleanFragment.selectedSize += row
													.getApkFile().getSize();
										}else{
											CleanFragment.selectedSize -= row
													.getApkFile().getSize();
										}
										boolean state = true;
										for (int i = 0; i < children.get(
												groupPosition).size(); i++) {
											if (!children.get(groupPosition)
													.get(i).get("apk").isChecked()) {
												state = false;
												break;
											}
										}

										checked[groupPosition] = state;
										notifyDataSetChanged();
									}
								});
					}
					convertView.setOnClickListener(new View.OnClickListener() {
						public final void onClick(View v) {
							row.setChecked(!row.isChecked());
							if(row.isChecked()){
								CleanFragment.selectedSize += row.getApkFile().getSize();
							}else{
								CleanFragment.selectedSize -= row.getApkFile().getSize();
							}
							
							boolean state = true;
							for (int i = 0; i < children.get(groupPosition)
									.size(); i++) {
								if (!children.get(groupPosition).get(i)
										.get("apk").isChecked()) {
									state = false;
									break;
								}
							}

							checked[groupPosition] = state;
							notifyDataSetChanged();
						}
					});
					
				} else if (groupPosition == 3) {
					final CacheRow row = children.get(groupPosition).get(
							childPosition).get("big");

					if (row != null) {
						holder.icon.setImageResource(R.drawable.y);
						holder.title.setText(row.getName());
						holder.size.setText(row.getSizeText());
						holder.checkBox.setChecked(row.isChecked());
						holder.checkBox
								.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
									public final void onCheckedChanged(
											CompoundButton buttonView,
											boolean isChecked) {
										// Ticking a big file does not change the row or the total
										// here; it asks DialogUtil.confirmItemSelection, passing
										// the row, the adapter and the rows. Unticking applies at
										// once and subtracts CacheRow.getSize.
										if (isChecked) {
											com.calvetec.util.DialogUtil
													.confirmItemSelection(context,
															context.getResources()
																	.getString(
																			R.string.j),
															row,
															CacheListAdapter.this,
															groupPosition,
															children);
										} else {
											row.setChecked(isChecked);
											CleanFragment.selectedSize -= row
													.getSize();
										}
										// The group flag is recomputed from the "big" rows right
										// after the listener, which may run before any
										// confirmation has changed the row.
										updateGroupState(groupPosition,
												children);
										notifyDataSetChanged();
									}
								});

						convertView.setOnClickListener(new View.OnClickListener() {
							public final void onClick(View v) {
								// The row tap follows the same rule: clearing is immediate and
								// setting goes through the confirmation call.
								if (row.isChecked()) {
									CleanFragment.selectedSize -= row.getSize();
									row.setChecked(!row.isChecked());
								} else {
									com.calvetec.util.DialogUtil
											.confirmItemSelection(context,
													context.getResources()
															.getString(
																	R.string.j),
													row,
													CacheListAdapter.this,
													groupPosition, children);
								}
								updateGroupState(groupPosition, children);
								notifyDataSetChanged();
							}
						});
					}
				}
			}else if (groupPosition > 3) {
				convertView = childInflater.inflate(R.layout.w,
						null);

				holder = new ViewHolder();
				holder.icon = (ImageView) convertView
						.findViewById(R.id.e);
				holder.title = (TextView) convertView
						.findViewById(R.id.g);
				holder.size = (TextView) convertView.findViewById(R.id.h);
				holder.checkBox = (CheckBox) convertView
						.findViewById(R.id.aa);
				convertView.setTag(holder);
				holder = (ViewHolder) convertView.getTag();

				final CacheRow row = children.get(groupPosition).get(
						childPosition).get("otherCache");
				// Rows in groups past 3 take their name and size from the CacheFile, and both the
				// added and subtracted amounts use otherCache.getSize.
				final CacheFile otherCache = row.getCacheFile();
				
				if(otherCache != null){
					holder.checkBox.setChecked(row.isChecked());
					holder.title.setText(otherCache.getName());
					String s = SizeFormatter.format(otherCache.getSize());
					holder.size.setText(s);
					holder.icon.setImageResource(R.drawable.o);
					// This box uses a click listener rather than a change listener, and toggles
					// from the row's flag instead of the box's state.
					holder.checkBox.setOnClickListener(new View.OnClickListener() {
						public final void onClick(View v) {
							row.setChecked(!row.isChecked());
							if(row.isChecked()){
								CleanFragment.selectedSize += otherCache.getSize();
							}else{
								CleanFragment.selectedSize -= otherCache.getSize();
							}
							boolean state = true;
							for (int i = 0; i < children.get(groupPosition)
									.size(); i++) {
								if (!children.get(groupPosition).get(i)
										.get("otherCache").isChecked()) {
									state = false;
									break;
								}
							}

							checked[groupPosition] = state;
							notifyDataSetChanged();
						}
					});
					
					convertView.setOnClickListener(new View.OnClickListener() {
						public final void onClick(View v) {
							row.setChecked(!row.isChecked());
							if(row.isChecked()){
								CleanFragment.selectedSize += otherCache.getSize();
							}else{
								CleanFragment.selectedSize -= otherCache.getSize();
							}
							boolean state = true;
							for (int i = 0; i < children.get(groupPosition)
									.size(); i++) {
								if (!children.get(groupPosition).get(i)
										.get("otherCache").isChecked()) {
									state = false;
									break;
								}
							}

							checked[groupPosition] = state;
							notifyDataSetChanged();
						}
					});
				}
			}
		} catch (IndexOutOfBoundsException e) {
		}

		// If a row index is out of range, the IndexOutOfBoundsException is swallowed and
		// convertView is returned as it stood at that moment.
		return convertView;
	}

	@Override
	public final boolean isChildSelectable(int groupPosition, int childPosition) {
		// Rows are never selectable through the list itself; taps are handled by the listeners set
		// on each view in getChildView.
		return false;
	}

	/**
	 * One holder type serves both headers and rows; child views leave background and badge unset,
	 * and group 0 rows also leave checkBox unset.
	 */
	final class ViewHolder {
		ImageView icon;
		ImageView background;
		TextView title;
		TextView size;
		CheckBox checkBox;
		TextView badge;
	}
	
	/**
	 * Sets the group's flag to true only when every row in the given list is ticked, reading the
	 * "big" key, so it fits group 3 rows; the caller passes the list to check, not this.children.
	 */
	public final void updateGroupState(int groupPosition,
			List<List<Map<String, CacheRow>>> children) {
		boolean state = true;
		for (int i = 0; i < children.get(groupPosition).size(); i++) {
			if (!children.get(groupPosition).get(i).get("big").isChecked()) {
				state = false;
				break;
			}
		}
		checked[groupPosition] = state;
	}
	
}
