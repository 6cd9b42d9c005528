/*
 * Streams an update package from an address to a file in the app's folder, reporting progress
 * through a handler as it goes. It runs on the caller's thread and blocks until done, so
 * UpdateService calls it from a worker thread.
 */
package com.garlelix.browser.service;

import android.os.Handler;
import android.os.Message;

import com.garlelix.browser.util.Constants;
import com.garlelix.browser.view.UpdataDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads the update package.
 */
public class ApkDownloader {

	/**
	 * Downloads path into Constants.FILEROOT under the URL's last path segment and returns the
	 * file. The handler gets UpdataDialog.ProgressDialog with arg2 = the content length, then
	 * UpdataDialog.ProgressDialogLong with arg2 = the bytes read so far after each block. Throws
	 * when the download fails, an HTTP error code included (getInputStream throws then).
	 */
	public static File getFileFromServer(String path, Handler handler) throws Exception {
		URL url = new URL(path);
		HttpURLConnection conn = (HttpURLConnection) url.openConnection();
		Message max = handler.obtainMessage(UpdataDialog.ProgressDialog);
		// The content length is -1 when the server does not state it, and the first message
		// carries that as it is.
		max.arg2 = conn.getContentLength();
		handler.sendMessage(max);

		// The file takes the URL's last path segment: ".../files/app.apk" gives app.apk; an
		// existing file of that name is overwritten.
		String name = url.getPath().substring(url.getPath().lastIndexOf('/') + 1);
		File file = new File(Constants.FILEROOT, name);
		InputStream in = conn.getInputStream();
		FileOutputStream out = new FileOutputStream(file);
		// Reads 1 KB blocks and sends a progress message after each, so the count rises in steps
		// of at most 1024 bytes.
		byte[] buffer = new byte[1024];
		int total = 0;
		int len;
		while ((len = in.read(buffer)) != -1) {
			out.write(buffer, 0, len);
			total += len;
			Message progress = handler.obtainMessage(UpdataDialog.ProgressDialogLong);
			progress.arg2 = total;
			handler.sendMessage(progress);
		}
		out.close();
		in.close();
		return file;
	}
}
