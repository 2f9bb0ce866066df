/*
 * Edits and saves the swipe-up and swipe-down gesture actions for one launcher item.
 * showDockGesturesDialog reads the saved gesture string and splits it into five-field records:
 * item id, direction (3 for up, 4 for down), action index, app data and shortcut URI. It loads
 * this item's two records into the public fields and labels the two buttons from them. Each button
 * opens AppChooserActivity with its direction code; after setRestartDockUporDonw, reShow rebuilds
 * the dialog from the current fields instead of storage. Confirming rewrites the string, keeping
 * other items' records and appending fresh up and down records for this item.
 */
package com.nl.launcher;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;

import com.welrovan.nl.R;
import com.nl.launcher.dialog.MaterialDialog;
import com.nl.launcher.gesture.AppChooserActivity;
import com.nl.launcher.setting.data.SettingData;
import com.nl.launcher.util.GestureActionUtil;

import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;

public final class DockGesturesInfo {
	private LayoutInflater layoutInflater;
	private Launcher mLauncher;
	private ItemInfo mInfo;

	public DockGesturesInfo(Launcher launcher, ItemInfo info) {
		mLauncher = launcher;
		mInfo = info;
		layoutInflater = (LayoutInflater) mLauncher
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public Button dockSwipeUpSpinner;
	public Button dockSwipeDownSpinner;
	private ArrayAdapter<CharSequence> adapter;
	public static int guesturesDockUporDown = -1;
	/**
	 * Action indexes, app data and shortcut URIs for each direction are public so they can be set
	 * from outside before reShow; getUpOrDownText reads them for button labels and the confirm
	 * handler writes them out.
	 */
	public int upSpinnerSwitch = 0;
	public int downSpinnerSwitch = 0;
	public String upLauncherApp = null;
	public String downLauncherApp = null;
	public String upShortcutIntent = null;
	public String downShortcutIntent = null;
	MaterialDialog mAlertDialog;
	
	/**
	 * 代表是由于得到快捷方式，从而重新setDockIntent()的
	 */
	private boolean isRestartDockUporDonw = false;
	
	/**
	 * 当需要重启悬浮窗的时候，设置为true
	 */
	public void setRestartDockUporDonw(){
		// Makes the next showDockGesturesDialog skip reloading from storage, so values set on the
		// public fields since the last load are kept.
		isRestartDockUporDonw = true;
	}
	/**
	 * 显示向上和向下的app选择对话框
	 */
	public void showDockGesturesDialog() {
		ViewGroup mAlertViewLayout = (ViewGroup) layoutInflater.inflate(
				R.layout.dialog_guestures_dock, null);
		final MaterialDialog builder = new MaterialDialog(mLauncher);
		builder.setContentView(mAlertViewLayout);

		// The item's own title is used when it is non-empty; otherwise the default title depends
		// on whether the item is a folder.
		if (mInfo instanceof FolderInfo) {
			if(mInfo.title != null && !mInfo.title.equals("")) {
				builder.setTitle(mInfo.title);
			} else {
				builder.setTitle(R.string.folder_gestures);
			}
		} else {
			if(mInfo.title != null && !mInfo.title.equals("")) {

				builder.setTitle(mInfo.title);
			} else {
				builder.setTitle(R.string.dock_gestures);
			}
		}

		// spinner 保存的主要数据

		dockSwipeUpSpinner = (Button)mAlertViewLayout
				.findViewById(R.id.dockSwipeUpSpinner);

		dockSwipeDownSpinner = (Button)mAlertViewLayout
				.findViewById(R.id.dockSwipeDownSpinner);

		// The adapter only supplies labels by action index; it is never attached to a view, and
		// its creation is what enables setDockSwipeUpSpinner and setDockSwipeDownSpinner.
		adapter = ArrayAdapter.createFromResource(mLauncher,
				R.array.pref_guesture_action_entries,
				android.R.layout.simple_spinner_item);

		/**
		 * 解析后的字符串数组，每5项为一组
		 */
		String[] data = GestureActionUtil.initStringDataFirst(SettingData.getDockAppUpAndDown(mLauncher));


		//得到当前item的id
		String id = null;

		// Ids are compared as decimal strings against the first field of each record.
		id = "" + mInfo.id;

		//如果不需要重启绘制
		if(!isRestartDockUporDonw) {
			//重置内部对应的隐含数据值
			upSpinnerSwitch = 0;
			downSpinnerSwitch = 0;
			// "null_string" is written into the saved record as is. getUpOrDownText treats it like
			// any app value that splits into fewer than three fields and falls back to the adapter
			// label.
			upLauncherApp = "null_string";
			downLauncherApp = "null_string";
			// An unset gesture still gets a parsable intent URI pointing at the Launcher activity,
			// so the saved fifth field is never null.
			upShortcutIntent = new Intent(mLauncher, Launcher.class).toURI();
			downShortcutIntent = new Intent(mLauncher, Launcher.class).toURI();
			if (data != null && id != null) {
				setDockSwipeUpSpinner(0);
				setDockSwipeDownSpinner(0);
				// Records are read in groups of five; for example, with records for items 12 and
				// 20, only those whose first field is 12 load here, and a later record for the
				// same direction overwrites an earlier one.
				for (int i = 0; i < data.length; i += 5) {

					if (data[i].equals(id)) {
						int selidx = GestureActionUtil.switchGuestureStringToInt(data[i + 2]);
						// An action string that switchGuestureStringToInt cannot map gives -1 and
						// is shown as action 0.
						if (selidx == -1) {
							selidx = 0;
						}
						if (data[i + 1].equals("3")) {
							upSpinnerSwitch = selidx;
							upLauncherApp = data[i + 3];
							upShortcutIntent = data[i + 4];
							setDockSwipeUpSpinner(selidx);
						} else if (data[i + 1].equals("4")) {
							downSpinnerSwitch = selidx;
							downLauncherApp = data[i + 3];
							downShortcutIntent = data[i + 4];
							setDockSwipeDownSpinner(selidx);
						}
					}
				}
			} else {
				setDockSwipeUpSpinner(0);
				setDockSwipeDownSpinner(0);
			}
		}else{
			//需要重启绘制，还是按原数据绘制
			setDockSwipeUpSpinner(upSpinnerSwitch);
			setDockSwipeDownSpinner(downSpinnerSwitch);
		}
		// Cleared after each build so the next normal opening reads storage again.
		isRestartDockUporDonw = false;	//刷新后要设置为false

		//点击监听
		dockSwipeUpSpinner.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				AppChooserActivity.showAppChooserAcivity(mLauncher, 3);
			}
		});
		dockSwipeDownSpinner.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				AppChooserActivity.showAppChooserAcivity(mLauncher, 4);
			}
		});

		builder.setNegativeButton(R.string.cancel, new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				mLauncher.destoryIconDockGestures();
				//关闭对话框
				builder.dismiss();
			}
		});
		builder.setPositiveButton(R.string.confirm, new OnClickListener() {

			public void onClick(View arg0) {
				//查看先前的data数据，
				String[] dockGesturesAppData = data;
				//把先前存在的值，放入集合中
				if (dockGesturesAppData != null) {
					List<String> List = new ArrayList<String>();
					String id = null;

					id = "" + mInfo.id;
					//找出当前item在data中的上滑、下滑记录
					for (int i = 0; i < dockGesturesAppData.length; i += 5) {
						// Collects the start offsets of this item's records; with items 12, 12 and
						// 20 at offsets 0, 5 and 10, offsets 0 and 5 are collected and only the
						// record at 10 is copied below.
						if (dockGesturesAppData[i].equals(id)) {
							if (dockGesturesAppData[i + 1].equals("3")) {
								List.add(String.valueOf(i));
							} else if (dockGesturesAppData[i + 1]
									.equals("4")) {
								List.add(String.valueOf(i));
							}
						}
					}
					//删除当前item在data中的记录
					StringBuffer setdata = new StringBuffer();
					Launcher.isGuesturesDock = true;
					for (int i = 0; i < dockGesturesAppData.length; i += 5) {
						Boolean isRemove = false;
						for (int a = 0; a < List.size(); a++) {
							if (List.get(a).equals(String.valueOf(i))) {
								isRemove = true;
							}
						}
						//其他item的数据，直接加入后面就可以了
						if (!isRemove) {
							if (dockGesturesAppData.length >= 5) {
								if (dockGesturesAppData[i + 2].equals("0")) {

								} else {
								    Launcher.isGuesturesDock = true;
								}
								// Kept records are written back in the same
								// id::direction::action::app::uri:: form that was parsed, so this
								// item's new records can simply be appended after them.
								setdata.append(dockGesturesAppData[i]).append("::")
								.append(dockGesturesAppData[i + 1])
								.append("::")
								.append(dockGesturesAppData[i + 2])
								.append("::")
								.append(dockGesturesAppData[i + 3])
								.append("::")
								.append(dockGesturesAppData[i + 4])
								.append("::");
							}

						}
					}
					saveSetPrf(setdata);
				} else {
					//直接把对应的内部值，放入先前的data中，反正没有数据有没啥关系
					StringBuffer setdata = new StringBuffer();
					// With no saved data there is nothing to keep, so the string holds only this
					// item's two new records.
					saveSetPrf(setdata);
				}

				mLauncher.destoryIconDockGestures();
				//关闭对话框
				builder.dismiss();
			}

			/**
			 * 保存手势数据
			 * @param setdata
			 */
			private void saveSetPrf(StringBuffer setdata) {
				//手势系统是否开启
				if(upSpinnerSwitch == 0 && downSpinnerSwitch == 0){

				}else {
                    // Either direction having a non-zero action turns the dock gesture flag on;
                    // otherwise the flag keeps whatever value Launcher.isGuesturesDock already
                    // has.
                    Launcher.isGuesturesDock = true;
				}

				if (Launcher.isGuesturesDock) {
					SettingData.setDockIsGuesturesDock(mLauncher, true);
				} else {
					SettingData.setDockIsGuesturesDock(mLauncher, false);
				}

				//加入上滑手势数据
				String id = null;

				id = "" + mInfo.id;

				// The up record is always written, even for action 0, so a later load finds this
				// item's entry with its default app and URI.
				setdata.append(id).append("::").append("3").append("::")
						.append(upSpinnerSwitch).append("::")
						.append(upLauncherApp).append("::")
						.append(upShortcutIntent).append("::");

				//加入下滑手势数据
				if (id != null) {
					setdata.append(id).append("::").append("4").append("::")
							.append(downSpinnerSwitch).append("::")
							.append(downLauncherApp).append("::")
							.append(downShortcutIntent).append("::");
				}

				String intentData = setdata.toString();
				// The whole rebuilt string replaces the stored one, which is what removes this
				// item's old records.
				SettingData.setDockAppUpAndDown(mLauncher, intentData);
			}
		});

		mAlertDialog = builder;

		mAlertDialog.show();
	}

	/**
	 * @param upintent
	 *            需要设置的手势
	 */
	public void setDockSwipeUpSpinner(int upintent) {
		// Before the first showDockGesturesDialog the adapter is null, so this does nothing.
		if (adapter != null) {
			setDockSwipeUpSpinnerName(getUpOrDownText(upintent, true));
		}
	}

	public void setDockSwipeUpSpinnerName(CharSequence text){
		if (text != null) {
			dockSwipeUpSpinner.setText(text);
		} else {
			// A null label falls back to the label of action 0.
			setDockSwipeUpSpinner(0);
		}

	}

	/**
	 * @param downintent
	 *            需要设置的手势
	 */
	public void setDockSwipeDownSpinner(int downintent) {
		if (adapter != null) {
			setDockSwipeDownSpinnerName(getUpOrDownText(downintent, false));
		}
	}

	public void setDockSwipeDownSpinnerName(CharSequence text) {
		dockSwipeDownSpinner.setText(text);
	}

	/**
	 * Action 6 is labelled from the third field of the app data, action 7 from the
	 * shortcut_extra_name extra of the parsed shortcut URI, and any other action from the adapter
	 * entry with the same index.
	 */
	private CharSequence getUpOrDownText(int index, boolean isUp) {
		CharSequence sData = null;
		String lapp;
		String sInt;
		if (isUp) {
			lapp = upLauncherApp;
			sInt = upShortcutIntent;
		} else {
			lapp = downLauncherApp;
			sInt = downShortcutIntent;
		}

		//6：应用，从应用数据中取出名字
		if (index == 6) {
			String[] temp = GestureActionUtil.initStringData(lapp);
			// Values such as "null_string" that split into fewer than three fields use the adapter
			// label instead.
			if (temp != null && temp.length > 2) {
				// The length check guarantees the third field read at index 2.
				sData = temp[2];
			} else {
				sData = adapter.getItem(index);
			}
		} else if (index == 7) {
			String name = null;
			try {
				//从shortcut中取出名字
				name = Intent.parseUri(sInt, 0).getStringExtra("shortcut_extra_name");
				if (name != null) {
                sData = name;
            } else {
                sData = adapter.getItem(index);
            }
			} catch (URISyntaxException e) {
				// An unparsable URI falls back to the adapter label; if the index is past the
				// adapter's end, the label is null.
				try {
					sData = adapter.getItem(index);
				} catch (IndexOutOfBoundsException e1) {
					sData = name;
				}
			}
		} else {
			sData = adapter.getItem(index);
		}
		return sData;
	}

	/**
	 * 重新绘制
	 */
	public void reShow(){

		// A dismissed dialog is not reopened; the dialog is only rebuilt while it is still
		// showing.
		if(mAlertDialog != null) {
			if (mAlertDialog.isShowing()) {
				// 丢弃
				mAlertDialog.dismiss();
				mAlertDialog = null;
				// 重新绘制
				showDockGesturesDialog();
			}
		}
	}

	/**
	 * 通过info返回组件名
	 *
	 * @return
	 */
	public ComponentName getComponentName() {
		ComponentName cn = null;

		// Only shortcut items carry an intent, so any other item yields null.
		if (mInfo != null && mInfo instanceof ShortcutInfo) {
			//获得intent的组件名
			cn = ((ShortcutInfo) mInfo).intent.getComponent();
		}
		return cn;
	}
}
