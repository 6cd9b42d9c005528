/*
 * Base activity that removes the title bar and reports each resume and pause, named by the
 * concrete class, to the push and analytics SDKs.
 */
package com.garlelix.browser;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import cn.jpush.android.api.JPushInterface;

import com.umeng.analytics.MobclickAgent;

public class MainActivity extends Activity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before content is set, so subclasses call super.onCreate before setContentView.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
	}

	/**
	 * Empty so subclasses can register themselves as click listener and override it.
	 */
	@Override
	public void onClick(View v) {
		
	}
	
	@Override 
	protected void onResume() { 
		JPushInterface.onResume(this);
		MobclickAgent.onPageStart(this.getClass().getName());
		MobclickAgent.onResume(this);
		super.onResume(); 
	} 
	
	@Override 
	protected void onPause() { 
		JPushInterface.onPause(this);
		MobclickAgent.onPageEnd(this.getClass().getName());
		MobclickAgent.onPause(this);
		super.onPause(); 
	} 
}
