/*
 * Screen for adding a navigation entry with a title, a URL and an optional icon, shown over the
 * blurred application background. A two-page ViewPager holds the AddFaviconsListLinearLayout and
 * AddHistoryListLinearLayout views, and two tab labels show which page is current. The icon is
 * picked from the gallery or the camera, then cropped by the system crop activity, shown, and
 * saved as a PNG whose name comes from the URL field. Saving looks up a parent id in WEB_TABLE,
 * skips a URL that already exists under that parent, inserts the row and sends message 0 to the
 * home page handler. The database handle is opened in onCreate, used by onClick and closed in
 * onDestroy.
 */
package com.garlelix.browser;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.garlelix.browser.adapters.MyDialogListAdapter;
import com.garlelix.browser.adapters.ViewAdapter_FAVHistory;
import com.garlelix.browser.httputil.MSQLiteOpenHelper;
import com.garlelix.browser.util.Constants;
import com.garlelix.browser.util.MLog;
import com.garlelix.browser.util.Util;
import com.garlelix.browser.view.AddFaviconsListLinearLayout;
import com.garlelix.browser.view.AddHistoryListLinearLayout;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class AddDaohangActivity extends MainActivity{
	ImageView title_back,et_url_icon;
	TextView title_msg,title_fvn,favhistor_fav,favhistor_histor;
	public ViewPager favhistor_vpage;
	/**
	 * Stops a second picker dialog from opening while one is showing. It is cleared when the
	 * dialog opens and set again by the dialog's dismiss listener, so any way the dialog closes
	 * makes the icon clickable again.
	 */
	private boolean dialogSwitch = true;
	private SharedPreferences share;
	AddDaohangActivity activity;
	SQLiteDatabase database;
	MSQLiteOpenHelper sqLiteOpenHelper;
	AddFaviconsListLinearLayout favView;
	AddHistoryListLinearLayout hisView;
	LinearLayout favhistor_histor_layout,favhistor_fav_layout,et_url_icon_layout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_adddaohang);
		activity = this;
		share = getSharedPreferences("Browser", Context.MODE_PRIVATE);
		// Runs before favhistor_fav and favhistor_histor are looked up. This works because the
		// page listener reads them only when a page changes, which happens after onCreate has
		// assigned them.
		initViewPager();
		title_msg = (TextView) findViewById(R.id.title_msg);
		title_msg.setText("增加导航");
		title_fvn = (TextView) findViewById(R.id.title_fvn);
		title_back = (ImageView) findViewById(R.id.title_back);
		et_url_icon = (ImageView) findViewById(R.id.et_url_icon);
		title_back = (ImageView) findViewById(R.id.title_back);
		et_url_title = (TextView) findViewById(R.id.et_url_title);
		et_url_url = (TextView) findViewById(R.id.et_url_url);
		favhistor_fav = (TextView) findViewById(R.id.favhistor_fav);
		favhistor_histor = (TextView) findViewById(R.id.favhistor_histor);
		favhistor_histor_layout  = (LinearLayout) findViewById(R.id.favhistor_histor_layout);
		et_url_icon_layout = (LinearLayout) findViewById(R.id.et_url_icon_layout);
		favhistor_fav_layout = (LinearLayout) findViewById(R.id.favhistor_fav_layout);
		title_fvn.setOnClickListener(this);
		title_back.setOnClickListener(this);
		favhistor_fav_layout.setOnClickListener(this);
		favhistor_histor_layout.setOnClickListener(this);
		et_url_icon_layout.setOnClickListener(this);
		findViewById(R.id.adddaohang_layout).setBackgroundDrawable(MainApplication.blurredBg);
		sqLiteOpenHelper = new MSQLiteOpenHelper(this);
		// On SQLiteOpenHelper, getReadableDatabase normally returns the same writable database as
		// getWritableDatabase, and the insert in onClick depends on that. The handle stays open
		// until onDestroy.
		database = sqLiteOpenHelper.getReadableDatabase();
	}
	public void initViewPager()
	{

		favhistor_vpage = (ViewPager) findViewById(R.id.favhistor_vpage);
		List<View> mListViews = new ArrayList<View>();
		favView = new AddFaviconsListLinearLayout(this);
		favView.setId(10000001);
		hisView = new AddHistoryListLinearLayout(this);
		hisView.setId(10000002);
		mListViews.add(favView);
		mListViews.add(hisView);
		//构造适配器
		ViewAdapter_FAVHistory mAdapter = new ViewAdapter_FAVHistory(mListViews);
		//设置适配器
		favhistor_vpage.setAdapter(mAdapter);
		// Page 0 is the favourites view and page 1 is the history view. The same index-to-label
		// mapping is used by the tab clicks in onClick.
		favhistor_vpage.setCurrentItem(0);
		favhistor_vpage.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			//此方法在ViewPager从一个页面滚动到另一个页面时调用,positionOffset表示两个页面偏移的百分比
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			//当新的页面被选中时调用,position表示哪个页面被选中
			@Override
			public void onPageSelected(int position) {
				// Only the label of the selected page stays visible. INVISIBLE, rather than GONE,
				// keeps both labels' layout space so the tab row does not shift.
				if (position == 0) {
					favhistor_fav.setVisibility(View.VISIBLE);
					favhistor_histor.setVisibility(View.INVISIBLE);
					favhistor_vpage.setCurrentItem(0);
				} else if (position == 1) {
					favhistor_fav.setVisibility(View.INVISIBLE);
					favhistor_histor.setVisibility(View.VISIBLE);
					favhistor_vpage.setCurrentItem(1);
				}
			}

			//必须要实现的方法
			//state有三个值：0,1,2.
			//0：什么都不做，页面稳稳地停在那里.
			//1:正在滑动页面，只要手指没有离开屏幕，就会一直是1.
			//2:已经离开屏幕
			@Override
			public void onPageScrollStateChanged(int state) {
			}

		});
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.et_url_icon_layout:
			if(dialogSwitch){
				dialogSwitch = false;
				AlertDialog.Builder alert = new AlertDialog.Builder(activity);
				View view = LayoutInflater.from(activity).inflate(R.layout.mydialog, null);
				((TextView)view.findViewById(R.id.share_text)).setText(getResources().getString(R.string.choosepic));
				ListView list = ((ListView) view.findViewById(R.id.share_list));
				list
				.setAdapter(new MyDialogListAdapter(activity,null,
					new String[]{getResources().getString(R.string.choosefromphotos), getResources().getString(R.string.photograph)}));
				alert.setCustomTitle(view);
				// show() returns the dialog, which the item click listener needs in order to
				// dismiss it.
				final AlertDialog ad = alert.show();
				ad.setOnDismissListener(new DialogInterface.OnDismissListener() {

					@Override
					public void onDismiss(DialogInterface dialog) {
						dialogSwitch = true;
					}
				});
				list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						switch (position) {
						case 0:
							// The picked image URI comes back to onActivityResult under
							// PHOTO_REQUEST_GALLERY.
							Intent intent1 = new Intent(Intent.ACTION_PICK, null);
							intent1.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
							startActivityForResult(intent1, PHOTO_REQUEST_GALLERY);
							break;
						case 1:
							// tempFile is kept in a field because the camera result carries no
							// data. onActivityResult finds the photo only through this file, which
							// is named by getPhotoFileName.
							tempFile = new File(Constants.FILEROOT, getPhotoFileName());
							// 从文件中创建uri
							Intent intent2 = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
							intent2.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(tempFile));
							startActivityForResult(intent2, PHOTO_REQUEST_TAKEPHOTO);
							break;
						default:
							break;
						}
						// Dismissing here also runs onDismiss, which sets dialogSwitch back to
						// true.
						ad.dismiss();
					}

				});
			}
			break;
		case R.id.favhistor_fav_layout:
			favhistor_fav.setVisibility(View.VISIBLE);
			favhistor_histor.setVisibility(View.INVISIBLE);
			favhistor_vpage.setCurrentItem(0);
			break;
		case R.id.favhistor_histor_layout:
			favhistor_fav.setVisibility(View.INVISIBLE);
			favhistor_histor.setVisibility(View.VISIBLE);
			favhistor_vpage.setCurrentItem(1);
			break;
		case R.id.title_back:
			finish();
			break;
		case R.id.title_fvn:
			// The title bar's right-hand button acts as the save action.
			edit_url = et_url_url.getText().toString();
			url_title = et_url_title.getText().toString();
			// If the URL or title is empty, nothing is written and the screen stays open with what
			// was typed. Otherwise the activity finishes.
			if("".equals(edit_url) || "".equals(url_title)){
				Toast.makeText(this, "请输入正确的网址和标题", 2000).show();
				break;
			}else{
				int parentid = 0;
				// parentid becomes the WEB_ID of a row whose WEB_URL is "3", and stays 0 if there
				// is none. Rows are read in descending _id order and each one overwrites parentid,
				// so the lowest _id wins. Rows with _id 5 (WEB_ID 12) and _id 2 (WEB_ID 7) give
				// parentid 7.
				Cursor cursor1 = database.query("WEB_TABLE", new String[]{"WEB_ID"}, "WEB_URL = ?",new String[]{"3"}, null, null, "_id desc");
				while(cursor1.moveToNext()){
					parentid = cursor1.getInt(cursor1.getColumnIndex("WEB_ID"));
				}
				cursor1.close();
				// A duplicate counts only within the same parent. The URL is a bound argument, and
				// parentid is an int joined into the clause.
				Cursor cursor = database.query("WEB_TABLE", new String[]{"WEB_URL"}, "WEB_URL = ?"+" AND WEB_PARENTID = "+parentid,new String[]{edit_url}, null, null, null);
				if(!cursor.moveToNext()){
					ContentValues values = new ContentValues();
					values.put("WEB_TITLE", url_title);
					values.put("WEB_URL", edit_url);
					values.put("WEB_PARENTID", parentid);
					values.put("WEB_LOGO", parentid);
					database.insert("WEB_TABLE", null, values);
					Toast.makeText(this, "添加成功", 2000).show();
					// Requires BrowserActivity.activity and its homepage handler to exist. Message
					// 0 is what this screen sends after an insert.
					BrowserActivity.activity.homepage.handler.sendEmptyMessage(0);
				}else{
					Toast.makeText(this, "已经存在相同的标签", 2000).show();
				}
				cursor.close();
			}
			// Runs after a successful insert and after a duplicate was found.
			finish();
			break;
		default:
			break;
		}
	}
	@Override
	protected void onDestroy() {
		database.close();
		super.onDestroy();
	}
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
	String edit_url,url_title;
	TextView et_url_title,et_url_url;
	/**
	 * The request codes only need to differ from one another. onActivityResult uses them to tell
	 * which step of the pick, crop and save chain returned.
	 */
	private static final int PHOTO_REQUEST_CUT = 4;// 结果
	private static final int PHOTO_REQUEST_GALLERY = 2;// 从相册中选择
	private static final int PHOTO_REQUEST_TAKEPHOTO = 3;// 从相机中选择
	private File tempFile;
	/**
	 * Suffix for saved icon files. saveMyBitmap puts it after the cleaned-up URL.
	 */
	public static final String PROFILE = "myprofile.png";
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		// The chain is gallery or camera, then startPhotoZoom, then the PHOTO_REQUEST_CUT result,
		// then setPicToView. Results for any other request code are ignored.
		switch (requestCode) {
		case PHOTO_REQUEST_GALLERY:
			if (data != null) {
				Uri uri = data.getData();
				// A null intent means the pick was cancelled, so nothing is cropped.
				startPhotoZoom(uri, Util.dip2px(activity, 50));
			}
			break;
		case PHOTO_REQUEST_TAKEPHOTO:
			MLog.d("--------"+Uri.fromFile(tempFile));
			// The camera returns no data. The image is read from tempFile, which was set before
			// the camera was launched; a cancelled camera wrote no file.
			if (resultCode == RESULT_OK) {
				startPhotoZoom(Uri.fromFile(tempFile), Util.dip2px(activity, 50));
			}
			break;
		case PHOTO_REQUEST_CUT:
			if (data != null) {
				MLog.d("PHOTO_REQUEST_CUT");
			}
			// Called even when data is null, because setPicToView returns early in that case.
			setPicToView(data);
			break;
		}
	}

	/**
	 * 使用系统当前日期加以调整作为照片的名称
	 * 
	 * @return
	 */
	@SuppressLint("SimpleDateFormat")
	private String getPhotoFileName() {
		Date date = new Date(System.currentTimeMillis());
		// The quoted 'IMG' is literal text, so names follow IMG_yyyyMMdd_HHmmss.jpg. Two captures
		// in the same second get the same name.
		SimpleDateFormat dateFormat = new SimpleDateFormat("'IMG'_yyyyMMdd_HHmmss");
		return dateFormat.format(date) + ".jpg";
	}

	/**
	 * 裁剪图片
	 * 
	 * @param uri
	 * @param size
	 *            裁剪输出的宽高
	 */

	private void startPhotoZoom(Uri uri, int size) {
		// With return-data true, the cropped Bitmap comes back in the result extras under "data",
		// which is what setPicToView reads. aspectX and aspectY of 1 force a square, and outputX
		// and outputY set its size in pixels.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		// crop为true是设置在开启的intent中设置显示的view可以剪裁
		intent.putExtra("crop", "true");

		// aspectX aspectY 是宽高的比例
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);

		// outputX outputY 是裁剪图片宽高
		intent.putExtra("outputX", size);
		intent.putExtra("outputY", size);
		intent.putExtra("return-data", true);
		startActivityForResult(intent, PHOTO_REQUEST_CUT);
	}

	/**
	 * 保存裁剪之后的图片数据
	 * 
	 * @param picdata
	 */
	@SuppressWarnings("deprecation")
	private void setPicToView(Intent picdata) {
		if (picdata == null) {
			return;
		}
		Bundle extras = picdata.getExtras();
		if (extras != null) {
			// The file name uses the URL field as it reads at crop time. If the URL is edited
			// after the icon is picked, the saved file keeps the old name.
			Bitmap photo = extras.getParcelable("data");
			et_url_icon.setBackgroundDrawable(new BitmapDrawable(getResources(),photo));
			saveMyBitmap(photo, PROFILE, et_url_url.getText().toString());
		}
	}
	/**
	 * 把图片保存到指定的地方
	 * 
	 * @param bitmap
	 * @param profileName
	 * @param acc
	 */
	public static void saveMyBitmap(Bitmap bitmap, String profileName, String acc) {
		// The file name is acc with every character but letters, digits, '.', '_' and '-' made
		// '_', then profileName, so the file stays in FILEROOT. For example, acc "http://a.b/"
		// gives FILEROOT + "http___a.b_myprofile.png".
		File f = new File(Constants.FILEROOT + acc.replaceAll("[^\\w.-]", "_") + profileName);
		// Any older file is deleted and a new one created, so the new PNG replaces it completely.
		// Failures are only printed, so the caller never learns whether the save worked.
		if (f.exists()) {
			f.delete();
		}
		try {
			if (!f.exists()) {
				f.createNewFile();
			}
			FileOutputStream fOut = new FileOutputStream(f);
			// PNG is lossless, so the quality value 100 has no effect on the output.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, fOut);
			fOut.flush();
			fOut.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
