/*
 * Manages browser background skins. It shows a grid of thumbnails for TABLE_SKIN rows whose
 * checked value is 0, and applies a chosen or newly added image as the app background. Handler
 * message 1 loads the rows on a worker thread, and message 2 binds the result to the grid.
 * Applying a skin sets MainApplication.bg and MainApplication.blurredBg, keeps a blurred copy on
 * disk under BGBLURREDFILEDIR and in memory, and saves skin_name. It then sends message 0 to
 * BrowserActivity.activity's handler and a skin_mode bundle to SetActivity.activity's handler, so
 * both of those static instances must exist whenever a skin is applied. Adding an image takes two
 * steps: the content picker (request 5429), then ClipImageActivity (request 5430), whose result
 * carries the name and the bitmap bytes.
 */
package com.garlelix.browser;

import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garlelix.browser.adapters.GridAdapter_Skin;
import com.garlelix.browser.bean.WebInfo;
import com.garlelix.browser.httputil.MSQLiteOpenHelper;
import com.garlelix.browser.util.Constants;
import com.garlelix.browser.util.PicDecodeFile;
import com.garlelix.browser.util.Util;
import com.garlelix.browser.view.blur.Blur;
import com.garlelix.browser.view.blur.ImageUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class SkinActivity extends MainActivity implements
		AdapterView.OnItemClickListener, View.OnClickListener {

	private GridView skin_gridview;
	/**
	 * Shared field, assigned and closed on the worker thread during each load.
	 */
	private Cursor c;
	private SharedPreferences preferences;
	private GridAdapter_Skin adapter_Skin;
	private RelativeLayout main_title_layout, parentview;
	/**
	 * Skin name mapped to its full, unblurred drawable. blurredMap holds the blurred one, and
	 * initBg fills both so the next selection of that skin skips decoding.
	 */
	private Map<String, Drawable> map = new HashMap<String, Drawable>();
	/**
	 * Names known to be in TABLE_SKIN. onActivityResult uses it to decide between inserting a new
	 * skin and replacing an existing one's image.
	 */
	private Map<String, String> listmap = new HashMap<String, String>();
	private Map<String, Drawable> blurredMap = new HashMap<String, Drawable>();
	private int screenWidth;
	/**
	 * Name of the skin applied most recently through updateView. onDestroy leaves the callbacks on
	 * that skin's drawables in place.
	 */
	private String skin_state = "";
	private ArrayList<WebInfo> arrayList = new ArrayList<WebInfo>();
	/**
	 * Message 1 loads the skins into a new list on a worker thread. Message 2 carries that list,
	 * makes it arrayList and binds it to the grid on this handler's thread.
	 */
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				new Thread(new Runnable() {

					@Override
					public void run() {
						// A new list is built on each load, so message 1 can be sent again after a
						// skin is replaced; the grid keeps the old one until message 2.
						final ArrayList<WebInfo> list = new ArrayList<WebInfo>();
						MSQLiteOpenHelper mSQLiteOpenHelper = new MSQLiteOpenHelper(
								SkinActivity.this);
						MSQLiteOpenHelper.mSQLiteDatabase = mSQLiteOpenHelper
								.getReadableDatabase();
						try {
							c = mSQLiteOpenHelper.findAll(
									"TABLE_SKIN", new String[] {
											"name",
											"checked" });
							if (c != null) {
								while (c.moveToNext()) {
									int checked = c.getInt(c
											.getColumnIndex("checked"));
									// Only rows whose checked value is 0 become grid entries. Rows
									// with any other value are skipped but are not added to
									// listmap either.
									switch (checked) {
									case 0:
										String name = c
												.getString(c
														.getColumnIndex("name"));
										WebInfo webInfo = new WebInfo();
										// The thumbnail is decoded with false and given corner
										// radius 13. The same decoder is called with true for the
										// full background in initBg.
										webInfo.setBitmap(PicDecodeFile
												.toRoundCorner(
														PicDecodeFile
																.decodeFile(
																		new File(
																				Constants.BGFILEDIR
																						+ File.separator
																						+ name),
																		false),
														13));
										webInfo.setWeb_title(name);
                                        listmap.put(name,name);
                                        list.add(webInfo);
										break;
									}
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						} finally {
							if (c != null) {
								c.close();
							}
							MSQLiteOpenHelper.mSQLiteDatabase.close();
						}
						// Sent even if the query threw, so the grid is bound to whatever was built
						// before the failure, possibly an empty list.
						handler.obtainMessage(2, list).sendToTarget();
					}
				}).start();
				break;
			case 2:
				// A new adapter is built on each load, which also resets delete mode and the
				// adapter's selected name.
				arrayList = (ArrayList<WebInfo>) msg.obj;
				adapter_Skin = new GridAdapter_Skin(SkinActivity.this,
						arrayList, handler);
				skin_gridview.setAdapter(adapter_Skin);
				skin_gridview.setOnItemClickListener(SkinActivity.this);
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_skin);
		screenWidth = ImageUtils.getScreenWidth(this);
		parentview = (RelativeLayout) findViewById(R.id.parentview);
		((TextView) findViewById(R.id.title_msg)).setText("皮肤");
		findViewById(R.id.title_back).setOnClickListener(this);
		findViewById(R.id.tv_sure).setOnClickListener(this);
		TextView title_fvn = (TextView) findViewById(R.id.title_fvn);
		title_fvn.setText("相册");
		title_fvn.setVisibility(View.VISIBLE);
		title_fvn.setOnClickListener(this);
		preferences = getSharedPreferences("Browser", MODE_PRIVATE);
		parentview.setBackgroundDrawable(MainApplication.blurredBg);
		// This handler was created on the UI thread, so message 1 is handled only after onCreate
		// returns, by which time skin_gridview has been assigned.
		handler.sendEmptyMessage(1);
		skin_gridview = (GridView) findViewById(R.id.skin_gridview);
		skin_gridview.setSelector(new ColorDrawable(Color.TRANSPARENT));
		skin_gridview.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				adapter_Skin.setDelete(true);
				adapter_Skin.notifyDataSetChanged();
				return true;
			}
		});
	}

	/**
	 * Posting to a Handler on the current thread defers initBg until the current callback
	 * finishes. In onItemClick, this means skin_name is committed and the grid is marked before
	 * the background changes. Whether a blurred file exists decides if blurring is needed.
	 */
	private void updateView(final String skin_mode,final String path) {
		final File blurredImage = new File(Constants.BGBLURREDFILEDIR
				+ skin_mode);
		skin_state = skin_mode;
		if (!blurredImage.exists()) {
			Handler handler = new Handler();
			handler.post(new Runnable() {

				@Override
				public void run() {
					initBg(skin_mode, null,path);
				}
			});
		} else {

			Handler handler = new Handler();
			handler.post(new Runnable() {

				@Override
				public void run() {
					initBg(skin_mode, blurredImage,null);

				}
			});
		}
	}

	/**
	 * There are three cases. If both drawables are cached for this name, they are reused. If path
	 * is set (a newly added skin), the file at path is decoded and a thumbnail is added to the
	 * grid and marked. Otherwise the image is read from BGFILEDIR.
	 */
	private void initBg(String skin_mode, File blurredImage,String path) {
		if (blurredMap.containsKey(skin_mode)) {
			MainApplication.blurredBg = blurredMap.get(skin_mode);
			MainApplication.bg = map.get(skin_mode);
			parentview.setBackgroundDrawable(MainApplication.blurredBg);
		} else {
			File file=null;
			if(path==null){
				file = new File(Constants.BGFILEDIR + skin_mode);
			}
			else{
				file=new File(path);
				WebInfo webInfo = new WebInfo();
				webInfo.setBitmap(PicDecodeFile
						.toRoundCorner(
								PicDecodeFile
										.decodeFile(
												file,
												false),
								13));
				webInfo.setWeb_title(skin_mode);
				arrayList.add(webInfo);
				adapter_Skin.setName(skin_mode);
				adapter_Skin.notifyDataSetChanged();
			}
			Bitmap bitmap = PicDecodeFile.decodeFile(file, true);
			MainApplication.bg = new BitmapDrawable(getResources(), bitmap);
			Bitmap BluredImg=null;
			if(blurredImage==null){
			    BluredImg = Blur.fastblur(this, bitmap, 12);
				// cache the blurred image for the next time
				ImageUtils.storeImage(BluredImg, new File(Constants.BGBLURREDFILEDIR + skin_mode));
			}
			else{
				BluredImg = PicDecodeFile.decodeFile(blurredImage, false);
			}
			// The blurred image is scaled to the screen width while keeping its aspect ratio. For
			// example, a 720x1280 image on a 1080-wide screen becomes 1080 by 1280*1080/720, which
			// is 1920.
			BluredImg = Bitmap.createScaledBitmap(
					BluredImg,
					screenWidth,
					(int) ((float) BluredImg.getHeight() * screenWidth / BluredImg
							.getWidth()), false);
			MainApplication.blurredBg = new BitmapDrawable(getResources(),
					BluredImg);
			parentview.setBackgroundDrawable(MainApplication.blurredBg);
			blurredMap.put(skin_mode, MainApplication.blurredBg);
			map.put(skin_mode, MainApplication.bg);
		}
		// Reached in both the cached and the decoded case, so other screens are notified on every
		// application.
		BrowserActivity.activity.handler.sendEmptyMessage(0);
		Bundle bundle = new Bundle();
		bundle.putString("skin_mode", skin_mode);
		Message message = new Message();
		message.setData(bundle);
		SetActivity.activity.handler.sendMessage(message);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The trimmed title is used in all three places: the cache key, the saved skin_name and
		// the adapter's selected name.
		updateView(arrayList.get(position).getWeb_title().trim(),null);
		SharedPreferences.Editor editor = MainApplication.preferences.edit();
		editor.putString("skin_name", arrayList.get(position).getWeb_title()
				.trim());
		editor.commit();
		adapter_Skin.setName(arrayList.get(position).getWeb_title().trim());
		adapter_Skin.notifyDataSetChanged();
	}

	private void showFileChooser() {
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.addCategory(Intent.CATEGORY_OPENABLE);
		intent.setType("image/*");
		// 5429 is the request code that onActivityResult checks to recognise the picker's result.
		startActivityForResult(
				Intent.createChooser(intent, "选择图片"), 5429);
	}

	@Override
	protected void onDestroy() {
		if (arrayList != null && arrayList.size() > 0) {
			int len = arrayList.size();
			// Thumbnails are recycled. Cached drawables lose their callbacks unless they belong to
			// skin_state, whose drawables may still be held by MainApplication.
			for (int i = 0; i < len; i++) {
				Bitmap bitmap = arrayList.get(i).getBitmap();
				if (bitmap != null && !bitmap.isRecycled()) {
					bitmap.recycle();
				}
				String key = arrayList.get(i).getWeb_title();
				if (map.containsKey(key)) {
					if (!skin_state.equals(key)) {
						map.get(key).setCallback(null);
						blurredMap.get(key).setCallback(null);
					}
				}
			}

		}
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_back:
			finish();
			break;
		case R.id.title_fvn:
			// Delete mode is turned off before the picker opens. The grid may not be loaded yet.
			if (adapter_Skin != null && adapter_Skin.isDelete()) {
				adapter_Skin.setDelete(false);
				adapter_Skin.notifyDataSetChanged();
			}
			showFileChooser();
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Code 5429 is the picker result; any other code is treated as the crop result.
		if (resultCode == RESULT_OK) {
			if (requestCode == 5429) {
				Uri uri = data.getData();
				String path = Util.getPath(this, uri);
				// The file name is the last path segment. For example, "dir/a.jpg" gives "a.jpg",
				// which becomes the skin name and its cache file name.
				String name = path.split("/")[path.split("/").length - 1];
				if (name != null) {
					Intent intent = new Intent(this, ClipImageActivity.class);
					intent.putExtra(Constants.BGFILEDIR, path);
					intent.putExtra("name", name);
					startActivityForResult(intent, 5430);
				}
			} else {
				String name = data.getStringExtra("name");
                byte[] bitmapByte = data.getByteArrayExtra("bitmap");
                // For an unknown name, a row is inserted and the image is applied from BGFILEDIR
                // plus the name. For a known name, the image is replaced from the returned bytes,
                // and the grid is reloaded.
                if(!listmap.containsKey(name)){
                    MSQLiteOpenHelper mSQLiteOpenHelper = new MSQLiteOpenHelper(this);
                    MSQLiteOpenHelper.mSQLiteDatabase = mSQLiteOpenHelper.getReadableDatabase();
                    ContentValues values = new ContentValues();
                    values.put("name", name);
                    values.put("checked", 0);
                    listmap.put(name, name);
                    try {
                        mSQLiteOpenHelper.insert("TABLE_SKIN",
                                "name", values);
                        // Passing a path makes initBg add the thumbnail to the current grid, so no
                        // reload is needed for an insert.
                        updateView(name,Constants.BGFILEDIR.concat(name));
                        SharedPreferences.Editor editor = MainApplication.preferences.edit();
                        editor.putString("skin_name", name);
                        editor.commit();
                    } catch (Exception e) {
                        e.printStackTrace();
                        Toast.makeText(SkinActivity.this, "插入数据库发生错误！", Toast.LENGTH_SHORT).show();
                    }
                }
                else{
                Bitmap bitmap =BitmapFactory.decodeByteArray(
                        bitmapByte, 0, bitmapByte.length);
                    if (bitmap != null) {
                        map.put(name,new BitmapDrawable(getResources(), bitmap));
                    }
                    Bitmap BluredImg = Blur.fastblur(this, bitmap, 12);
                    File file=new File(Constants.BGBLURREDFILEDIR.concat(name));
                    // Any old blurred cache file for this name is deleted and recreated before the
                    // new blur is stored, so a later updateView reads the new image.
                    if(file.exists()){
                        file.delete();
                        file=new File(Constants.BGBLURREDFILEDIR.concat(name));
                        try {
                            file.createNewFile();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    ImageUtils.storeImage(BluredImg, file);
                    MainApplication.bg = new BitmapDrawable(getResources(), bitmap);
                    MainApplication.blurredBg = new BitmapDrawable(getResources(),
                                BluredImg);
                    parentview.setBackgroundDrawable(MainApplication.blurredBg);
                    blurredMap.put(name, MainApplication.blurredBg);
                    SharedPreferences.Editor Editor=MainApplication.preferences.edit();
                    Editor.putString("skin_name", name);
                    Editor.commit();
                    // Reloads the grid so the thumbnail for the replaced image is decoded again
                    // from disk.
                    this.handler.sendEmptyMessage(1);
                    BrowserActivity.activity.handler.sendEmptyMessage(0);
                    Bundle bundle = new Bundle();
                    bundle.putString("skin_mode", name);
                    Message message = new Message();
                    message.setData(bundle);
                    SetActivity.activity.handler.sendMessage(message);
                }
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// In delete mode, Back only leaves delete mode. Otherwise it closes the screen, loaded or
		// not. Other keys go on as usual.
		if (keyCode != KeyEvent.KEYCODE_BACK) {
			return super.onKeyDown(keyCode, event);
		}
		// Only a loaded grid can be in delete mode. With no adapter, Back always closes the
		// screen.
		if (keyCode == KeyEvent.KEYCODE_BACK && adapter_Skin != null && adapter_Skin.isDelete()) {
			adapter_Skin.setDelete(false);
			adapter_Skin.notifyDataSetChanged();
		} else {
			finish();
			return true;
		}
		return false;
	}
}
