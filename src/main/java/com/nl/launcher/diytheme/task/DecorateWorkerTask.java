/*
 * Downloads a decoration zip, named after the bean, into a hidden working folder under the root
 * path and unpacks it into a dot-prefixed sibling folder. It then notifies the preview view and
 * the listener. The constructor prepares the URL and both file targets, and the background step
 * copies the response to the zip file and extracts it. onPostExecute runs on the UI thread
 * afterwards whether or not anything was downloaded.
 */
package com.nl.launcher.diytheme.task;

import android.os.AsyncTask;

import com.nl.launcher.diytheme.model.DecorateBean;
import com.nl.launcher.diytheme.model.OnLoadDataListener;
import com.nl.launcher.diytheme.ui.ShowDecoratePreview;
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
 * 文件名: com.nl.launcher.diytheme.task.DecorateWorkerTask class
 * 
 * 
 */
public final class DecorateWorkerTask extends AsyncTask<Void, Void, Void> {

	private URL mUrl;
	/**
	 * mFile is the downloaded zip and mOutFile the extraction folder; they are always set or
	 * cleared together, so download only needs to test mFile.
	 */
	private File mFile, mOutFile;
	private DecorateBean bean;
	private FileOutputStream mOutputStream;
	private ShowDecoratePreview mDecoratePreview;
	private OnLoadDataListener mLoadistener;

	public DecorateWorkerTask(DecorateBean bean, ShowDecoratePreview decoratePreview, OnLoadDataListener listener) {
		this.bean = bean;
		this.mDecoratePreview = decoratePreview;
		this.mLoadistener = listener;
		try {
			mUrl = new URL(bean.icon_decorate_url);
			File dir = new File(FileUtil.ROOT_PATH + "/.DIY_decorate_temple");
			if (!dir.exists()) {
				dir.mkdirs();
			}
			String fileName = bean.name;
			// For a bean named "flower", the zip is "flower" and the output folder is ".flower" in
			// the same directory.
			mFile = new File(FileUtil.ROOT_PATH + "/.DIY_decorate_temple/", fileName);
			mOutFile = new File(FileUtil.ROOT_PATH + "/.DIY_decorate_temple/." + fileName);
			// A name such as "../x" resolves outside the working folder, so both targets are
			// cleared and download skips the transfer.
			if (!isInside(dir, mFile) || !isInside(dir, mOutFile)) {
				mFile = null;
				mOutFile = null;
			}
		} catch (MalformedURLException e) {
			// A malformed URL leaves mUrl null, so download returns at once.
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
			mFile = null;
			mOutFile = null;
		}
	}

	/**
	 * Compares canonical paths, so ".." segments and symbolic links are resolved first; appending
	 * the separator keeps a sibling such as "dir2" from matching "dir".
	 */
	private static boolean isInside(File dir, File f) throws IOException {
		return f.getCanonicalPath().startsWith(dir.getCanonicalPath() + File.separator);
	}

	@Override
	protected void onPostExecute(Void result) {
		super.onPostExecute(result);
		if (mDecoratePreview != null) {
			mDecoratePreview.LoadBitmap(bean.name);
			mDecoratePreview.setTag(bean);
		}
		// Reports success with a null list even when the download or extraction failed, since
		// those errors are only logged.
		if (mLoadistener != null) {
			mLoadistener.loadDataSuccess(null);
		}
	}

	@Override
	protected Void doInBackground(Void... params) {
		return download();
	}

	private Void download() {
		if (mUrl == null) {
			return null;
		}
		try {
			URLConnection conn = mUrl.openConnection();
			if (conn != null && mFile != null) {
				// The whole response is written to disk first, and unzip then reads the finished
				// file.
				mOutputStream = new FileOutputStream(mFile);
				copy(conn.getInputStream(), mOutputStream);
				mOutputStream.close();
				unzip();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}

	private long unzip() {
		long totalNum = 0;
		ZipFile file = null;
		try {
			file = new ZipFile(mFile);
			Enumeration<?> entries = file.entries();
			while (entries.hasMoreElements()) {
				ZipEntry entry = (ZipEntry) entries.nextElement();
				// The output folder is created on the first entry, so an archive with no entries
				// leaves it absent.
				if (!mOutFile.exists()) {
					mOutFile.mkdirs();
				}
				File f = new File(mOutFile, entry.getName());
				// skip entries that would land outside the output folder
				if (!f.getCanonicalPath().startsWith(mOutFile.getCanonicalPath() + File.separator)) {
					continue;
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
		return totalNum;

	}

	/**
	 * Returns the number of bytes copied as an int and closes both streams, which also closes the
	 * caller's file stream. A read or write error is logged and the count so far is returned.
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

}
