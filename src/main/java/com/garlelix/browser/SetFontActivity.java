/*
 * Shows the font-size screen: a seek bar with three stops sets the text size of every open WebView
 * and saves the choice as text_mode in the "Browser" preferences. onCreate reads the saved mode,
 * applies it and positions the thumb. After that, each release of the seek bar snaps the thumb to
 * a stop through StopTrackingTouch2. setBroTextSize is the only method here that writes text_mode;
 * it also resizes the WebViews and moves the thumb, so the three stay in step.
 */
package com.garlelix.browser;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.webkit.WebSettings;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.garlelix.browser.bean.BeanVersion;
import com.garlelix.browser.bean.WebInfo;
import com.garlelix.browser.httputil.HttpClientUtil;
import com.garlelix.browser.httputil.MSQLiteOpenHelper;
import com.garlelix.browser.util.Util;
import com.garlelix.browser.view.UpdataDialog;

import java.util.ArrayList;

public class SetFontActivity extends MainActivity {

	RelativeLayout textsize;

	SeekBar seekBar;

	ArrayList<WebInfo> arrayList;

	SharedPreferences preferences;
	int text_mode;
	String skin_name;
	final int SKIN_REQUESTCODE = 1;
	public final static int SKIN_RESULTCODE = 2;
	private RelativeLayout parentview;

	/**
	 * Set in onCreate and cleared in onDestroy.
	 */
	public static SetFontActivity activity;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_font);
		activity = this;
		((TextView) findViewById(R.id.title_msg)).setText("设置字体大小");
		findViewById(R.id.title_fvn).setVisibility(View.GONE);
		findViewById(R.id.title_back).setOnClickListener(this);
		findViewById(R.id.tv_sure).setOnClickListener(this);

		seekBar = (SeekBar) findViewById(R.id.sensor_sensitivity);

		MSQLiteOpenHelper sqLiteOpenHelper = new MSQLiteOpenHelper(this);
		sqLiteOpenHelper.getReadableDatabase().close();

		textsize = (RelativeLayout) findViewById(R.id.textsize);
		arrayList = MainApplication.getAppContext().webInfoList;
		preferences = getSharedPreferences("Browser", MODE_PRIVATE);
		// Default 1 (normal) when nothing has been saved.
		text_mode = preferences.getInt("text_mode", 1);
		skin_name = preferences.getString("skin_name", "skin_default.jpg");

		parentview = (RelativeLayout) findViewById(R.id.parentview);
		parentview.setBackgroundDrawable(MainApplication.blurredBg);
		// seekBar is assigned before this call because setBroTextSize moves its thumb.
		setBroTextSize(text_mode);
		this.StopTrackingTouch(seekBar);

		for (int i = 0; i < arrayList1.size(); i++) {
			TextView textView = new TextView(this);
			textView.setId(100000 + i);
			textView.setPadding(10, 10, 10, 10);
			textView.setBackgroundResource(R.drawable.shape1);
			textView.setOnClickListener(this);
			textView.setText(arrayList1.get(i).getWeb_title());
		}

		// Only the release is handled, so dragging changes nothing until the thumb is let go.
		seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				StopTrackingTouch2(seekBar);
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

			}
		});

	}

	@Override
	protected void onDestroy() {
		// Cleared only if it still points here, so a newer instance's reference is not erased by
		// an older one being destroyed.
		if (activity == this) {
			activity = null;
		}
		super.onDestroy();
	}

	/*** 初始化 **/
	public void StopTrackingTouch(SeekBar mSeekBar) {
		if (text_mode == 0) {
			mSeekBar.setProgress(33);
			setBroTextSize(0);
		} else if (text_mode == 1) {
			mSeekBar.setProgress(50);
			setBroTextSize(1);
		} else if (text_mode == 2) {
			setBroTextSize(2);
			mSeekBar.setProgress(68);
		}
	}

	public void StopTrackingTouch2(SeekBar mSeekBar) {
		// The released thumb snaps to one of three stops. Below 33 becomes small at 33, 33 to 67
		// becomes normal at 50, and 68 to 100 becomes large at 68. For example, a release at 40
		// snaps to 50.
		int seekProgress = mSeekBar.getProgress();
		if (seekProgress < 33) {
			setBroTextSize(0);
			mSeekBar.setProgress(33);
		} else if (seekProgress >= 33 && seekProgress < 68) {
			mSeekBar.setProgress(50);
			setBroTextSize(1);
		} else if (seekProgress >= 68 && seekProgress <= 100) {
			mSeekBar.setProgress(68);
			setBroTextSize(2);
		}
	}

	/** 设置网页字号 **/
	private void setBroTextSize(int mode) {
		SharedPreferences.Editor editor = preferences.edit();
		editor.putInt("text_mode", mode);
		editor.commit();
		switch (mode) {
		case 0:
			setTextSize(WebSettings.TextSize.SMALLER);
			seekBar.setProgress(33);
			break;
		case 1:
			setTextSize(WebSettings.TextSize.NORMAL);
			seekBar.setProgress(50);
			break;
		case 2:
			setTextSize(WebSettings.TextSize.LARGER);
			seekBar.setProgress(68);
			break;
		default:
			break;
		}
		// Keeps the field equal to the committed value that StopTrackingTouch reads.
		text_mode = preferences.getInt("text_mode", 1);
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.tv_sure:
		case R.id.title_back:
			finish();
			break;
		case R.id.textsize:
			// In this screen the textsize row opens SetSearchActivity.
			intent = new Intent(SetFontActivity.this, SetSearchActivity.class);
			startActivityForResult(intent, SKIN_RESULTCODE);
			break;
		case R.id.se_layout:
			intent = new Intent(SetFontActivity.this, SetSearchActivity.class);
			startActivityForResult(intent, SKIN_RESULTCODE);
			break;
		case R.id.skin_layout:
			intent = new Intent(SetFontActivity.this, SkinActivity.class);
			startActivityForResult(intent, SKIN_REQUESTCODE);
			break;
		case R.id.clear_cache_layout:
			MainApplication.getAppContext().clearWebViewCache();
			Toast.makeText(SetFontActivity.this, "已清除", 2000).show();
			break;
		case R.id.about_layout:
			intent = new Intent(SetFontActivity.this, AboutActivity.class);
			startActivity(intent);
			break;
		case R.id.update_layout:
			HttpClientUtil.update_version(SetFontActivity.this, new Handler() {
				@Override
				public void handleMessage(Message msg) {
					super.handleMessage(msg);
					UpdataDialog dialog = new UpdataDialog(SetFontActivity.this, this);
					BeanVersion beanVer = (BeanVersion) msg.obj;
					dialog.init(SetFontActivity.this, beanVer.getNew_ver(), beanVer.getContent(), beanVer.getUrl(), beanVer.getForced());
					dialog.show();
				}
			}, Util.getVersionName(SetFontActivity.this), "android");
			break;
		default:
			break;
		}
	};

	ArrayList<WebInfo> arrayList1 = new ArrayList<WebInfo>();
	String search_url = "www.baidu.com";

	/**
	 * Same walk as in SetActivity: each non-null entry with a WebView gets the new size.
	 */
	private void setTextSize(WebSettings.TextSize v) {
		for (int i = 0; i < arrayList.size(); i++) {
			if (arrayList.get(i) != null && arrayList.get(i).getWebView() != null)
				arrayList.get(i).getWebView().getSettings().setTextSize(v);
		}

	}

}
