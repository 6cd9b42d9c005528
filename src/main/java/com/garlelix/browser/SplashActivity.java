/*
 * Shows a full-screen splash with the stored blurred background, prepares skin images, then opens
 * BrowserActivity after 1.5 seconds. On first launch a background thread copies every bundled skin
 * from assets/skin to Constants.BGFILEDIR, rebuilds TABLE_SKIN with one row per skin, and starts
 * one thread per skin to copy it. Worker threads report back to the main-thread handler: message 3
 * asks for a blurred copy of a copied skin, and message 4 applies MainApplication.blurredBg to the
 * layout. Later launches only make sure the selected skin has a blurred copy in
 * Constants.BGBLURREDFILEDIR.
 */
package com.garlelix.browser;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.garlelix.browser.httputil.HttpClientUtil;
import com.garlelix.browser.httputil.MSQLiteOpenHelper;
import com.garlelix.browser.util.Constants;
import com.garlelix.browser.util.PicDecodeFile;
import com.garlelix.browser.util.Util;
import com.garlelix.browser.util.ViewFactory;
import com.garlelix.browser.view.blur.Blur;
import com.garlelix.browser.view.blur.ImageUtils;

import java.io.File;
import java.io.IOException;

/**
 * 欢迎界面（闪屏）
 */
public class SplashActivity extends MainActivity {
	/**
	 * Loaded in onCreate before the first message is sent, because every handler case that needs
	 * it reads it.
	 */
	private SharedPreferences preferences;
	/**
	 * Only created and used during first-run setup (message 0).
	 */
	MSQLiteOpenHelper sqLiteOpenHelper;
	private RelativeLayout parentview;
	/**
	 * Created during construction on the main thread, so handleMessage runs there and can touch
	 * parentview; file and bitmap work is pushed onto new threads.
	 */
	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 0:
				new Thread(new Runnable() {
					@Override
					public void run() {
						// "frist" is cleared only once TABLE_SKIN is filled, so a setup that stops
						// before then runs again on the next launch.
						SharedPreferences.Editor editor = preferences.edit();
						editor.putString("skin_name", "skin_default.jpg");
						editor.commit();
						File sdcardDir_bg = new File(Constants.BGFILEDIR);
						if (!sdcardDir_bg.exists() || !sdcardDir_bg.isDirectory()) {
							sdcardDir_bg.mkdirs();
						}
						File sdcardDir_bgblurr = new File(Constants.BGBLURREDFILEDIR);
						if (!sdcardDir_bgblurr.exists() || !sdcardDir_bgblurr.isDirectory()) {
							sdcardDir_bgblurr.mkdirs();
						}
						try {
							// Lists the asset names, then orders them with Util.getSortOfChinese;
							// the table rows are inserted in that order.
							String[] skins = SplashActivity.this.getResources().getAssets().list("skin");
							skins = Util.getSortOfChinese(skins);
							// The default skin is copied synchronously so that the blur thread
							// below can decode it right away.
							Util.copyAssetsToFiles("skin" + File.separator + "skin_default.jpg", Constants.BGFILEDIR + "skin_default.jpg");
							final File skin = new File(Constants.BGBLURREDFILEDIR + "skin_default.jpg");
							if (!skin.exists()) {
								new Thread(new Runnable() {
									@Override
									public void run() {
										File file = new File((Constants.BGFILEDIR + "skin_default.jpg"));
										Bitmap image1 = PicDecodeFile.decodeFile(file, true);
										Bitmap newImg = Blur.fastblur(SplashActivity.this, image1, 12);
										MainApplication.blurredBg = new BitmapDrawable(SplashActivity.this.getResources(), newImg);
										ImageUtils.storeImage(newImg, skin);
										handler.sendEmptyMessage(4);
									}
								}).start();
							}
							sqLiteOpenHelper = new MSQLiteOpenHelper(SplashActivity.this);
							sqLiteOpenHelper.openDatabase();
							// Dropping the table first means each run rebuilds the rows from the
							// current asset list, and ids start again from 1.
							MSQLiteOpenHelper.mSQLiteDatabase.execSQL("DROP TABLE IF EXISTS TABLE_SKIN");
							MSQLiteOpenHelper.mSQLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS " + "TABLE_SKIN" + "(id INTEGER NOT NULL PRIMARY KEY  AUTOINCREMENT, name VARCHAR, checked INTEGER,createtime datetime default (datetime('now','localtime')));");
							for (int i = 0; i < skins.length; i++) {
								final String name = skins[i].trim();
								ContentValues contentValues = new ContentValues();
								contentValues.put("name", name);
								contentValues.put("checked", 0);
								MSQLiteOpenHelper.mSQLiteDatabase.insert("TABLE_SKIN", null, contentValues);
								// The default skin was already copied above, so only the other
								// skins get a copy thread.
								if (!name.equals("skin_default.jpg")) {
									new Thread(new Runnable() {
										@Override
										public void run() {
											Util.copyAssetsToFiles("skin" + File.separator + name, Constants.BGFILEDIR + name);
											// Message 3 carries the file name, so the main thread
											// can start blurring that skin once its copy exists.
											Message message = new Message();
											message.what = 3;
											Bundle bundle = new Bundle();
											bundle.putString("currentFileName", name);
											message.setData(bundle);
											handler.sendMessage(message);
										}
									}).start();
								}
							}
							// Closes the shared static database after all rows are inserted; the
							// copy threads do not use it.
							MSQLiteOpenHelper.mSQLiteDatabase.close();
							editor.putBoolean("frist", false);
							editor.commit();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}).start();
				break;
			case 1:
				// Uses the saved skin, or skin_default.jpg when none is saved, and blurs it only
				// if no cached blurred file exists. This path sets MainApplication.blurredBg but
				// sends no message 4, so the splash background is not updated here.
				final String skin = preferences.getString("skin_name", "skin_default.jpg");
				final File blurredImage = new File(Constants.BGBLURREDFILEDIR + skin);
				if (!blurredImage.exists()) {
					new Thread(new Runnable() {
						@Override
						public void run() {
							File file = new File((Constants.BGFILEDIR + skin));
							Bitmap image = PicDecodeFile.decodeFile(file, false);
							Bitmap newImg = Blur.fastblur(SplashActivity.this, image, 12);
							MainApplication.blurredBg = new BitmapDrawable(SplashActivity.this.getResources(), newImg);
							ImageUtils.storeImage(newImg, blurredImage);
						}
					}).start();
				}
				break;
			case 3:
				Bundle data = msg.getData();
				// Unlike case 1, this only writes the cached blurred file and leaves
				// MainApplication.blurredBg alone.
				final String name = data.getString("currentFileName", "skin_default.jpg");
				final File file = new File(Constants.BGBLURREDFILEDIR + name);
				if (!file.exists()) {
					new Thread(new Runnable() {
						@Override
						public void run() {
							File sourceFile = new File((Constants.BGFILEDIR + name));
							Bitmap image = PicDecodeFile.decodeFile(sourceFile, false);
							Bitmap newImg = Blur.fastblur(SplashActivity.this, image, 12);
							ImageUtils.storeImage(newImg, file);
						}
					}).start();
				}
				break;
			default:
				// Reached by message 4 from the first-run default-skin thread, once blurredBg has
				// been built.
				parentview.setBackgroundDrawable(MainApplication.blurredBg);
				break;
			}
		};
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_splash);
		parentview = (RelativeLayout) findViewById(R.id.parentview);
		// Shows the stored blurred background at once, before any skin work finishes.
		parentview.setBackgroundDrawable(new BitmapDrawable(this.getResources(), PicDecodeFile.getPreferencesBgBlurred()));
		preferences = getSharedPreferences("Browser", Context.MODE_PRIVATE);
		ViewFactory.configImageLoader(this);
		// "frist" defaults to true, so a fresh install takes the full setup path (0) and other
		// launches take path 1.
		if (preferences.getBoolean("frist", true)) {
			handler.sendEmptyMessage(0);
		} else {
			handler.sendEmptyMessage(1);
		}
		// The 1500 ms timer does not wait for the skin threads, which keep running after the
		// activity finishes.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				Intent mainIntent = new Intent(SplashActivity.this, BrowserActivity.class);
				// Passes on the URI the app was launched with, so a link opened into the app
				// reaches BrowserActivity.
				if (SplashActivity.this.getIntent().getData() != null) {
					mainIntent.setData(SplashActivity.this.getIntent().getData());
				}
				SplashActivity.this.startActivity(mainIntent);
				SplashActivity.this.finish();
			}
		}, 1500);

		// The callback ignores the message's content: any message it receives sets db_mode to 1 in
		// MainApplication.preferences.
		HttpClientUtil.get_site(this, new Handler() {
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				SharedPreferences.Editor editor = MainApplication.preferences.edit();
				editor.putInt("db_mode", 1);
				editor.commit();
			};
		}, "");
	}
}
