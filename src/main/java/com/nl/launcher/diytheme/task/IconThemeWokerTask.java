/*
 * Downloads an icon pack zip, either the full pack or only its preview, into the theme folder and
 * unpacks it into a per-theme subfolder. It then updates the preview view and the listener on the
 * UI thread. Whether a preview is passed decides which URL is fetched. The given folder name
 * decides the extraction target and whether three base images are kept. The two static config
 * paths are the endpoints DIYThemeBiz requests the icon pack and decoration lists from.
 */
package com.nl.launcher.diytheme.task;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.nl.launcher.diytheme.model.OnLoadDataListener;
import com.nl.launcher.diytheme.model.ThemeIconBeans;
import com.nl.launcher.diytheme.ui.DIYThemeIconPreview;
import com.nl.launcher.diytheme.ui.DIYThemeView;
import com.nl.launcher.util.FileUtil;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;

/**
 * 文件名: com.nl.launcher.diytheme.task.IconThemeWokerTask class
 * 
 * 
 */
public final class IconThemeWokerTask extends AsyncTask<Void, Void, Long> {

	private URL mUrl;
	private File mFile, mOutFile;
	private ThemeIconBeans bean;
	private FileOutputStream mOutputStream;
	private DIYThemeIconPreview mPreview;
	private OnLoadDataListener mLoadistener;
	private String mDiyFileName;// diytheme的文件夹的名字
	public static String path = "http://config.example/diy_theme_icons_pack_cloud_cfg.txt";
	public static String decoratePath = "http://config.example/diy_theme_base_up_mask_cloud_conf.txt";

	public IconThemeWokerTask(ThemeIconBeans bean, DIYThemeIconPreview preview, String fileName,
			OnLoadDataListener listener) {
		mPreview = preview;
		this.bean = bean;
		mLoadistener = listener;
		mDiyFileName = fileName;
		File file = new File(FileUtil.THEME_FILE_PATH);
		if (!file.exists()) {
			file.mkdirs();
		}
		try {
			// A null preview means the full pack is wanted, so the all-icons URL is used;
			// otherwise only the preview zip is fetched.
			if (preview == null) {
				mUrl = new URL(bean.apk_url);
			} else {
				mUrl = new URL(bean.icon_preview_url);
			}
			// The zip is named after the last segment of the URL path, so "/packs/blue.zip" gives
			// "blue.zip".
			File f = new File(mUrl.getFile());
			String fileName2 = f.getName();// 文件名
			mFile = new File(file.getAbsolutePath(), fileName2);
			// With a folder name the pack extracts into that folder; without one it goes to the
			// theme name plus "_preview", e.g. "Blue_preview".
			if (fileName != null) {
				mOutFile = new File(file.getAbsolutePath() + "/" + fileName);
			} else {
				mOutFile = new File(file.getAbsolutePath() + "/" + bean.theme_name_cn + "_preview");
				// A preview name that resolves outside the theme folder clears mFile, which skips
				// creating the folder and stops the download.
				if (!isInside(file, mOutFile)) {
					mFile = null;
				}
			}
			// The extraction folder is created here, so unzip does not create it.
			if (mFile != null && !mOutFile.exists()) {
				mOutFile.mkdirs();
			}
		} catch (MalformedURLException e) {
			// A malformed URL leaves mUrl null, and downLoad returns 0.
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
			mFile = null;
		}
	}

	private static boolean isInside(File dir, File f) throws IOException {
		return f.getCanonicalPath().startsWith(dir.getCanonicalPath() + File.separator);
	}

	@Override
	protected void onPostExecute(Long result) {
		super.onPostExecute(result);
		// The bitmap is looked up by theme name, and the downloaded byte count is ignored.
		if (mPreview != null) {
			mPreview.LoadBitmap(bean.theme_name_cn);
		}
		if (mLoadistener != null) {
			mLoadistener.loadDataSuccess(null);
		}
	}

	@Override
	protected Long doInBackground(Void... params) {
		return downLoad();
	}

	/**
	 * Returns the number of bytes downloaded, not extracted. It is 0 when no URL was built or the
	 * connection failed before copying.
	 */
	private Long downLoad() {
		long ret = 0;
		if (mUrl == null) {
			return ret;
		}
		try {
			URLConnection conn = mUrl.openConnection();
			if (conn != null && mFile != null) {
				mOutputStream = new FileOutputStream(mFile);
				ret = copy(conn.getInputStream(), mOutputStream);
				mOutputStream.close();
				unzip();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return ret;
	}

	/**
	 * Copies in 8192-byte blocks, closes both streams, logs errors and returns the bytes copied so
	 * far.
	 */
	private static int copy(InputStream input, OutputStream output) {
		byte[] buf = new byte[8192];
		int bytesRead = 0, totalRead = 0;
		BufferedInputStream bufferedInput = new BufferedInputStream(input, buf.length);
		BufferedOutputStream bufferedOutput = new BufferedOutputStream(output, buf.length);
		try {
			while ((bytesRead = bufferedInput.read(buf, 0, buf.length)) != -1) {
				bufferedOutput.write(buf, 0, bytesRead);
				totalRead += bytesRead;
			}
			bufferedOutput.flush();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				bufferedOutput.close();
				bufferedInput.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return totalRead;
	}

	/**
	 * 解压文件
	 */
	private long unzip() {
		long totalNum = 0;
		ZipFile file = null;
		try {
			file = new ZipFile(mFile);
			Enumeration<?> entries = file.entries();
			while (entries.hasMoreElements()) {
				ZipEntry entry = (ZipEntry) entries.nextElement();
				File f = new File(mOutFile, entry.getName());
				// skip entries that would land outside the output folder
				if (!f.getCanonicalPath().startsWith(mOutFile.getCanonicalPath() + File.separator)) {
					continue;
				}
				// When extracting into a named DIY folder while useSelectdTheme is -1, the three
				// base images already in that folder are kept. Names are matched exactly, so only
				// top-level entries are skipped, and "res/theme_up_icon.png" is still extracted.
				if (mDiyFileName != null && DIYThemeView.useSelectdTheme == -1) {
					if (TextUtils.equals(entry.getName(), "theme_up_icon.png")
							|| TextUtils.equals(entry.getName(), "theme_mask_icon.png")
							|| TextUtils.equals(entry.getName(), "theme_back_icon.png")) {// 如果擞的东西不换的话 不解压背景 图标 遮罩
						continue;
					}
				}
				if (entry.isDirectory()) {
					if (!f.exists()) {
						f.mkdirs();
					}
				} else {
					FileOutputStream fos = new FileOutputStream(f);
					totalNum += copy(file.getInputStream(entry), fos);
					fos.close();
				}
			}
		} catch (ZipException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (file != null) {
				try {
					file.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		// The extracted total is not used by downLoad.
		return totalNum;

	}

}
