/*
 * Shows an app-update prompt and starts the download when the user confirms. Callers must call
 * init before the dialog is shown, because onCreate builds the texts from the version, content and
 * froced values stored there, and context is only set there. Pressing OK sends the current url to
 * UpdateService. A Handler on the creating thread turns messages from download code into
 * progress-bar updates and toasts. downLoadApk fetches the file on a worker thread and then opens
 * the installer.
 */
package com.garlelix.browser.view;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import com.garlelix.browser.R;
import com.garlelix.browser.service.ApkDownloader;
import com.garlelix.browser.service.UpdateService;
import com.garlelix.browser.util.MLog;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdataDialog extends Dialog implements
		View.OnClickListener {
	// 弹出进度框
	public static final int ProgressDialog = 1024;
	/**
	 * Message codes for handler: ProgressDialog carries the maximum in arg2, and
	 * ProgressDialogLong carries the current progress in arg2.
	 */
	public static final int ProgressDialogLong = 1025;
	public final static int DONE = 3838;
	public final static int DOWN_ERROR = 404;
	
	/**
	 * Intent extra key under which onClick passes the download URL to UpdateService.
	 */
	public final static String PUTURL = "url";
	private TextView bt_cancel, warnTxt, warncontent,
			ok;

	private Context context;
	private ProgressDialog pd;
	private String url;
	private String version;
	private String content;
	private String froced;
	private JSONObject jsonObject;

	public static final int g_download_url = 21;

	/**
	 * For g_download_url, the handler reads responseBody as JSON. When result is "0", the url from
	 * the nested data object replaces the stored url. Any other result shows msg as a toast. A
	 * JSON error is only printed, and the stored url is left unchanged.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			try {
				switch (msg.what) {
				case g_download_url:
					String responseBody = msg.getData().getString(
							"responseBody");
					if (responseBody != null) {
						jsonObject = new JSONObject(responseBody);
						String data = jsonObject.getString("data");
						String message = jsonObject.getString("msg");
						String result = jsonObject.getString("result");

						if ("0".equals(result)) {
							jsonObject = new JSONObject(data);
							url = jsonObject.getString("url");
                          
						} else {
							Toast.makeText(context, message, Toast.LENGTH_LONG)
									.show();
						}
					}
					break;
				case DONE:
					Toast.makeText(context, "下载成功", Toast.LENGTH_LONG).show();
					pd.dismiss();
					break;
				case DOWN_ERROR:
					pd.dismiss();
					Toast.makeText(context, "下载失败", Toast.LENGTH_LONG).show();
					break;
				case ProgressDialog:
					pd.setMax(msg.arg2);
					break;
				case ProgressDialogLong:
					pd.setProgress(msg.arg2);
					break;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	};

	Handler myHandler;

	/**
	 * The myHandler argument is only stored. This class posts to its own handler field.
	 */
	public UpdataDialog(Context context, Handler myHandler) {
		super(context);
		this.myHandler = myHandler;
	}

	public void init(Context context, String version, String content,
			String url, String froced) {
		this.content = content;
		this.context = context;
		this.version = version;
		this.url = url;
		this.froced = froced;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.view_wanshanziliao_dialog);
		bt_cancel = (TextView) findViewById(R.id.bt_cancel);
		warncontent = (TextView) findViewById(R.id.warncontent);
		warncontent.setVisibility(View.VISIBLE);
		warnTxt = (TextView) findViewById(R.id.warnTxt);
		ok = (TextView) findViewById(R.id.dialogOK);
		
		ok.setOnClickListener(this);
		bt_cancel.setOnClickListener(this);

		// When froced is "3", the title becomes a fixed notice and cancel is hidden. When froced
		// is "1", only cancel is hidden, so the user can only confirm. Any other value, including
		// null, keeps cancel visible.
		if ("3".equals(froced)) {
			version = "已加入下载列表";
			bt_cancel.setVisibility(View.GONE);
		} else if ("1".equals(froced)) {
			bt_cancel.setVisibility(View.GONE);
		} else {
			bt_cancel.setVisibility(View.VISIBLE);
		}
		// The prefixes are added only outside the "3" case. The two setText calls after this block
		// then set the final texts in every case.
		if (!"3".equals(froced)) {
			version = " 版本升级:新版本 " + version;
			content = "版本简介： " + content;

			warnTxt.setText(version);
			warncontent.setText(content);

		}
		warnTxt.setText(version);
		warncontent.setText(content);

	}

	private void openBrowser(String uriStr) {
		Uri uri = Uri.parse(uriStr);

		Intent it = new Intent(Intent.ACTION_VIEW, uri);

		context.startActivity(it);
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {

		case R.id.bt_cancel:
			 this.dismiss(); 
			break;
		case R.id.dialogOK:
			  // With a null url, no service is started, but the dialog still closes.
			  if(url !=null){
				  MLog.d("url+-----------" + url);
				  Intent intent =new Intent(context, UpdateService.class);
				  intent.putExtra(PUTURL, url);
				  context.startService(intent);
			  }
			    
				 this.dismiss();

				break;
		default:
			break;
		}
	}


	/**
	 * ApkDownloader receives handler so it can post progress messages. Any exception, from the
	 * download or the sleep, posts DOWN_ERROR instead. A null file ends the thread without
	 * installing.
	 */
	protected void downLoadApk(final String path) {
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {

				try {
					File file = ApkDownloader.getFileFromServer(
							path, handler);
					Thread.sleep(3000);
					if (file != null) {
						installApk(file);
					}
				} catch (Exception e) {
					// 下载失败
					Message msg = new Message();
					msg.what = DOWN_ERROR;
					handler.sendMessage(msg);
					e.printStackTrace();
				}
			}

		});
		thread.start();
	}

	protected void installApk(final File file) {

		// Starts the package installer with a file Uri and the APK MIME type. It calls
		// startActivity on the context from init.
		Thread thread = new Thread(new Runnable() {

			@Override
			public void run() {
				Intent intent = new Intent();

				intent.setAction(Intent.ACTION_VIEW);

				intent.setDataAndType(Uri.fromFile(file),
						"application/vnd.android.package-archive");
				context.startActivity(intent);
			}
		});
		thread.start();
	}
}
