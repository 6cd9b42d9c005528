/*
 * Downloads an update package in the background and opens the system installer for it.
 * onStartCommand starts a worker thread per request; the thread calls ApkDownloader and posts one
 * final message to a main-thread handler, which installs or reports failure and stops the service
 * for that request.
 */
package com.garlelix.browser.service;

import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.widget.Toast;

import com.garlelix.browser.util.MLog;
import com.garlelix.browser.view.UpdataDialog;

import java.io.File;

/**
 * Downloads the update package named by the extra UpdataDialog.PUTURL ("url") on a background
 * thread, hands it to the package installer and stops. A failed download shows "下载失败".
 */
public class UpdateService extends Service {

	/**
	 * Runs on the main thread. DONE carries the downloaded file in obj, DOWN_ERROR nothing; arg1
	 * is the start id to stop. The progress messages of ApkDownloader are ignored.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case UpdataDialog.DONE:
				installApk((File) msg.obj);
				// stopSelf with this start id stops the service only if no later start has come in
				// since, so a second download in progress keeps running.
				stopSelf(msg.arg1);
				break;
			case UpdataDialog.DOWN_ERROR:
				Toast.makeText(UpdateService.this, "下载失败", Toast.LENGTH_LONG).show();
				stopSelf(msg.arg1);
				break;
			default:
				break;
			}
		}
	};

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, final int startId) {
		final String url = intent.getStringExtra(UpdataDialog.PUTURL);
		MLog.d("UpdateService url-----------" + url);
		new Thread(new Runnable() {
			@Override
			public void run() {
				// The message is made before the download, so the start id rides along on both
				// success and failure.
				Message msg = handler.obtainMessage();
				msg.arg1 = startId;
				try {
					msg.obj = ApkDownloader.getFileFromServer(url, handler);
					msg.what = UpdataDialog.DONE;
				} catch (Exception e) {
					e.printStackTrace();
					msg.what = UpdataDialog.DOWN_ERROR;
				}
				handler.sendMessage(msg);
			}
		}).start();
		// If the system kills the service, it is not restarted, and an unfinished download is
		// dropped.
		return START_NOT_STICKY;
	}

	private void installApk(File file) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// This MIME type makes the system offer the package installer for the file.
		intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
		// A service has no task of its own, so the installer needs NEW_TASK to start from here.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
	}
}
