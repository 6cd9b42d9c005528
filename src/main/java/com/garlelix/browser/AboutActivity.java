/*
 * Shows a fixed web page in a WebView under a title bar with a back button. Links with the tel:
 * scheme go to the system through an ACTION_VIEW intent, and every other link loads inside the
 * view. The hardware back key walks back through the WebView history before it closes the
 * activity.
 */
package com.garlelix.browser;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

@SuppressLint("JavascriptInterface") public class AboutActivity extends Activity implements View.OnClickListener {
	private WebView myWebView;
	private String url = "http://app.example/m/contacts";
	ImageView title_back;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A window feature has to be requested before setContentView; Android throws if it is
		// requested after the content is set.
		this.requestWindowFeature(Window.FEATURE_PROGRESS);
		this.setContentView(R.layout.activity_about);
		
		TextView title_msg = (TextView) findViewById(R.id.title_msg);
		title_msg.setText("关于领跑");
		TextView title_fvn = (TextView) findViewById(R.id.title_fvn);
		title_fvn.setVisibility(View.GONE);
		myWebView = (WebView) findViewById(R.id.webview);
		title_back = (ImageView) findViewById(R.id.title_back);
		title_back.setVisibility(View.VISIBLE);
		title_back.setOnClickListener(this);
		myWebView.loadUrl(url);
		myWebView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Returning true for tel: links stops the WebView from trying to load them itself.
				// Returning false lets the WebView load any other URL in place.
				if (url.startsWith("tel:")) {
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
					startActivity(intent);
					return true;
				}
				return false;
			}

		});
		myWebView.getSettings().setJavaScriptEnabled(true);
	}

	// 设置回退  
	// 覆盖Activity类的onKeyDown(int keyCoder,KeyEvent event)方法  
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes the activity only when the WebView has no earlier page. Otherwise it goes
		// back one page and returns true so the key is consumed.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && myWebView.canGoBack()) {
			myWebView.goBack(); //goBack()表示返回WebView的上一页面  
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId())
		{
		case R.id.title_back:
			finish();
			break;

		default:
			break;
		}
	}

}
