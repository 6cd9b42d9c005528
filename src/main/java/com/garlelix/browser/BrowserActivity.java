/*
 * Runs the browser's one screen: a top bar that switches between the page title and an address
 * input, a middle area that holds either the three-page home pager or the current window's frame,
 * and a bottom bar of navigation buttons. Addresses from the input, history rows, the home pages,
 * other screens' results and the launch URI all go through loadUrl, which gives the current window
 * a WebView on first use and puts its frame on screen with showWeb. Only showWeb and showHome
 * change isHome, and Back, Forward, the favorite button and the thumbnails read it to decide
 * whether they act on the page or the home grid. Finished pages and bookmarks share WEB_TABLE,
 * told apart by WEB_LOCALTYPE 1 and 0.
 */
package com.garlelix.browser;

import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.garlelix.browser.adapters.ListAdapter_Searchlist;
import com.garlelix.browser.adapters.ViewAdapter_FAVHistory;
import com.garlelix.browser.bean.WebInfo;
import com.garlelix.browser.httputil.MSQLiteOpenHelper;
import com.garlelix.browser.util.Constants;
import com.garlelix.browser.util.PicDecodeFile;
import com.garlelix.browser.view.Homepage;
import com.garlelix.browser.view.Leftpage;
import com.garlelix.browser.view.Rightpage;
import com.garlelix.browser.view.blur.ImageUtils;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The browser screen. The middle area shows either the home pager (left page, home grid, right
 * page) or the current window's page. Windows live in the application's WebInfo list: a null entry
 * is a window still on the home page, any other entry holds the window's FrameLayout (getView) and
 * its WebView.
 */
public class BrowserActivity extends MainActivity {

	/**
	 * Set in onCreate, this is the running browser that the other screens call into.
	 */
	public static BrowserActivity activity;

	/**
	 * Request codes for the two screens opened for a result; onActivityResult tells their answers
	 * apart by these.
	 */
	final int WINDOWS_REQUESTCODE = 1;
	final int FAVHISTORY_REQUESTCODE = 2;
	/** AddNewWindow answers with this code and the chosen window in "choseweb". */
	static final int WINDOWS_RESULTCODE = 1;
	/** FAVHistoryActivity answers with this code and the chosen page in "url". */
	public static final int FAVHISTORY_RESULTCODE = 110;

	/**
	 * Root layout that carries the skin; the menu popup is also placed against it.
	 */
	LinearLayout all_layout;
	/**
	 * The normal bar shows the title and the focus bar shows the input; openUrlBar and closeUrlBar
	 * keep exactly one of them visible.
	 */
	LinearLayout top_tools_bar_normal;
	LinearLayout top_tools_bar_focus;
	TextView topbar_title;
	TextView topbar_favorite;
	EditText web_url_input;
	TextView web_url_goto;
	ListView url_history_listview;
	/**
	 * Always holds vPager, plus at most one window frame, because removeFrames runs before every
	 * frame is added.
	 */
	FrameLayout main_layout;
	ViewPager vPager;
	LinearLayout bottom_tools_bar;
	TextView tv_sure;

	public Homepage homepage;
	Leftpage leftpage;
	Rightpage rightpage;
	/**
	 * The order fixes the pager positions: 0 is the left page, 1 the home grid, 2 the right page.
	 * showHome depends on the home grid being position 1.
	 */
	List<View> mListViews;

	/**
	 * Kept so that a second press of the menu button closes the popup that is open instead of
	 * opening another.
	 */
	PopupWindow popupWindow;

	ArrayList<WebInfo> arrayList;//所有窗口，null为停在主页的窗口
	/**
	 * showWindow keeps this inside arrayList's bounds and falls back to 0.
	 */
	int index = 0;//当前窗口在arrayList中的位置
	boolean isHome = true;//主页是否显示在中间区域

	/** History entries listed under the address bar; the adapter adds the "清空" row. */
	ArrayList<WebInfo> hisList = new ArrayList<WebInfo>();
	ListAdapter_Searchlist adapter_Searchlist;

	/**
	 * The "Browser" preferences hold the pic_mode, text_mode, gesture_mode and search_url values
	 * read here.
	 */
	SharedPreferences preferences;
	MSQLiteOpenHelper sqLiteOpenHelper;
	/**
	 * Stays open for the activity's life; WEB_TABLE holds both history rows (type 1) and bookmarks
	 * (type 0).
	 */
	SQLiteDatabase database;

	/**
	 * Message 0 means the skin changed: the screen takes MainApplication.bg again.
	 */
	public Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				// The view keeps the drawable it was given, so a new skin shows only after this
				// message.
				all_layout.setBackgroundDrawable(MainApplication.bg);
				break;
			default:
				break;
			}
		};
	};

	/**
	 * Returns the instance that last ran onCreate, or null if none has run yet.
	 */
	public static BrowserActivity getMySelf() {
		return activity;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Set before the pages are built, since their clicks reach the browser through it.
		activity = this;
		setContentView(R.layout.activity_browser);
		preferences = getSharedPreferences("Browser", MODE_PRIVATE);
		sqLiteOpenHelper = new MSQLiteOpenHelper(this);
		database = sqLiteOpenHelper.getWritableDatabase();

		// The other screens show blurredBg, so both are loaded from the saved skin if nothing
		// has set them yet.
		if (MainApplication.bg == null) {
			MainApplication.bg = new BitmapDrawable(getResources(), PicDecodeFile.getPreferencesBg());
		}
		if (MainApplication.blurredBg == null) {
			MainApplication.blurredBg = new BitmapDrawable(getResources(), PicDecodeFile.getPreferencesBgBlurred());
		}

		all_layout = (LinearLayout) findViewById(R.id.all_layout);
		all_layout.setBackgroundDrawable(MainApplication.bg);
		top_tools_bar_normal = (LinearLayout) findViewById(R.id.top_tools_bar_normal);
		top_tools_bar_focus = (LinearLayout) findViewById(R.id.top_tools_bar_focus);
		topbar_title = (TextView) findViewById(R.id.topbar_title);
		topbar_favorite = (TextView) findViewById(R.id.topbar_favorite);
		web_url_input = (EditText) findViewById(R.id.web_url_input);
		web_url_goto = (TextView) findViewById(R.id.web_url_goto);
		url_history_listview = (ListView) findViewById(R.id.url_history_listview);
		main_layout = (FrameLayout) findViewById(R.id.main_layout);
		bottom_tools_bar = (LinearLayout) findViewById(R.id.bottom_tools_bar);
		tv_sure = (TextView) findViewById(R.id.tv_sure);

		// Every bar button goes through onClick, which picks the action by view id.
		topbar_title.setOnClickListener(this);
		topbar_favorite.setOnClickListener(this);
		web_url_goto.setOnClickListener(this);
		tv_sure.setOnClickListener(this);
		findViewById(R.id.bottombar_day_goback).setOnClickListener(this);
		findViewById(R.id.bottombar_day_goforward).setOnClickListener(this);
		findViewById(R.id.bottombar_day_menu).setOnClickListener(this);
		findViewById(R.id.bottombar_day_home).setOnClickListener(this);
		findViewById(R.id.bottombar_day_tabs).setOnClickListener(this);

		// The adapter works on hisList itself, so openUrlBar only has to refill the list and call
		// notifyDataSetChanged.
		adapter_Searchlist = new ListAdapter_Searchlist(this, null, hisList);
		url_history_listview.setAdapter(adapter_Searchlist);
		url_history_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The row past the last entry is "清空": it empties the history.
				if (position == hisList.size()) {
					// Only type 1 rows are deleted, so bookmarks stay.
					database.delete("WEB_TABLE", "WEB_LOCALTYPE = ?", new String[] { "1" });
					hisList.clear();
					adapter_Searchlist.notifyDataSetChanged();
				} else {
					String url = hisList.get(position).getWeb_url();
					// The bar is closed first so that the page area is what shows once loading
					// starts.
					closeUrlBar();
					loadUrl(url);
				}
			}
		});

		// Must run before showHome, which turns vPager.
		initViewPager();

		// Every window lives in the shared list; an empty list gets one window on the home page.
		arrayList = MainApplication.getAppContext().getWebInfoList();
		if (arrayList.size() == 0) {
			arrayList.add(null);
		}
		index = 0;
		// The screen starts on the home grid even when the first window already has a page;
		// Forward brings that page back.
		showHome();

		// A URI handed on by the splash is opened at once.
		Uri data = getIntent().getData();
		if (data != null) {
			// Runs after showHome, so the page replaces the home grid at once.
			loadUrl(data.toString());
		}
	}

	/**
	 * Left page, home grid and right page; showHome turns the pager to the home grid.
	 */
	private void initViewPager() {
		vPager = (ViewPager) findViewById(R.id.vPager);
		mListViews = new ArrayList<View>();
		leftpage = new Leftpage(this);
		homepage = new Homepage(this);
		rightpage = new Rightpage(this);
		mListViews.add(leftpage);
		mListViews.add(homepage);
		mListViews.add(rightpage);
		vPager.setAdapter(new ViewAdapter_FAVHistory(mListViews));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.topbar_title:
			openUrlBar();
			break;
		case R.id.web_url_goto:
			gotoInput();
			break;
		case R.id.topbar_favorite:
			addFavorite();
			break;
		case R.id.bottombar_day_goback:
			goBack();
			break;
		case R.id.bottombar_day_goforward:
			goForward();
			break;
		case R.id.bottombar_day_menu:
			showMenu();
			break;
		case R.id.bottombar_day_home:
			showHome();
			break;
		case R.id.bottombar_day_tabs:
			showWindows();
			break;
		case R.id.tv_sure:
			// Ends the home grid's delete mode.
			homepage.handler.sendEmptyMessage(0);
			bottom_tools_bar.setVisibility(View.VISIBLE);
			tv_sure.setVisibility(View.GONE);
			break;
		default:
			break;
		}
	}

	/**
	 * Shows the current window's page and loads url in it. A window still on the home page gets
	 * its WebView here.
	 */
	public void loadUrl(String url) {
		// The window at index is created lazily: a null entry gets its WebView here and keeps it
		// from then on.
		WebInfo info = arrayList.get(index);
		if (info == null) {
			info = newWebInfo();
			arrayList.set(index, info);
		}
		// pic_mode (100, 50 or 10) is the initial scale in percent.
		info.getWebView().setInitialScale(preferences.getInt("pic_mode", 100));
		// showWeb sets the title from the window's earlier page; the next lines replace it with
		// the new address.
		showWeb(info);
		info.getWebView().loadUrl(url);
		// The address stands in the title bar until the page's title arrives.
		topbar_title.setText(url);
	}

	/**
	 * A new window page: a WebView inside its own FrameLayout, set up from the saved modes.
	 */
	private WebInfo newWebInfo() {
		final WebView webView = new WebView(this);
		WebSettings settings = webView.getSettings();
		// Scripts run on every page opened in these windows.
		settings.setJavaScriptEnabled(true);
		// text_mode as SetFontActivity stores it: 0 smaller, 1 normal, 2 larger.
		switch (preferences.getInt("text_mode", 1)) {
		case 0:
			settings.setTextSize(WebSettings.TextSize.SMALLER);
			break;
		case 2:
			settings.setTextSize(WebSettings.TextSize.LARGER);
			break;
		default:
			settings.setTextSize(WebSettings.TextSize.NORMAL);
			break;
		}
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Links open in the same WebView.
				view.loadUrl(url);
				// Returning true means the WebView has handled the link itself, so no other app is
				// asked to open it.
				return true;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				// onPageFinished runs on the main thread, so pageFinished can change views and the
				// list directly.
				pageFinished(view, url);
			}
		});

		// While gesture_mode is 1, a horizontal fling goes back (to the right) or forward.
		final GestureDetector detector = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				// Either event can be null when the gesture began outside this view, so the fling
				// is ignored then.
				if (e1 == null || e2 == null || preferences.getInt("gesture_mode", 0) != 1) {
					return false;
				}
				float dx = e2.getX() - e1.getX();
				float dy = e2.getY() - e1.getY();
				// A fling must move more than 120 pixels across and at least twice as far across
				// as down: dx 150, dy 60 goes back, while dx -200, dy 120 fails (200 is less than
				// 240) and nothing happens.
				if (Math.abs(dx) > 120 && Math.abs(dx) > Math.abs(dy) * 2) {
					if (dx > 0) {
						goBack();
					} else {
						goForward();
					}
					return true;
				}
				return false;
			}
		});
		webView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				detector.onTouchEvent(event);
				// Returning false lets the WebView still get every touch, so scrolling and taps
				// work while gestures are watched.
				return false;
			}
		});

		// The frame wraps the WebView so the window has a view of its own that showWeb can put on
		// screen.
		FrameLayout frameLayout = new FrameLayout(this);
		frameLayout.addView(webView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		WebInfo info = new WebInfo();
		info.setView(frameLayout);
		info.setWebView(webView);
		return info;
	}

	/**
	 * Keeps the title on the window's WebInfo, shows it if that window is on screen, and writes
	 * the history row.
	 */
	private void pageFinished(WebView view, String url) {
		String title = view.getTitle();
		// A page with no title, or only spaces, is listed under its address.
		if (title == null || title.trim().length() == 0) {
			title = url;
		}
		// The owning window is found by comparing WebView identity, so a page that ends in a
		// window not on screen still updates that window's title and address.
		for (int i = 0; i < arrayList.size(); i++) {
			WebInfo info = arrayList.get(i);
			if (info != null && info.getWebView() == view) {
				info.setWeb_title(title);
				info.setWeb_url(url);
				// The title bar changes only when the page belongs to the window now showing, and
				// not while the home grid covers it.
				if (i == index && !isHome) {
					topbar_title.setText(title);
				}
			}
		}
		// Every finished load adds a row; the same address visited twice gives two rows.
		ContentValues values = new ContentValues();
		values.put("WEB_TITLE", title);
		values.put("WEB_URL", url);
		values.put("WEB_LOCALTYPE", 1);
		values.put("WEB_CREATTIME", System.currentTimeMillis());
		database.insert("WEB_TABLE", null, values);
	}

	/**
	 * Puts the window's frame into main_layout over the hidden home pager, with its WebView back
	 * inside (AddNewWindow takes the WebViews out of their frames).
	 */
	private void showWeb(WebInfo info) {
		View frameLayout = info.getView();
		WebView webView = info.getWebView();
		// A WebView taken out of its frame elsewhere is put back before the frame is shown.
		if (webView.getParent() != frameLayout) {
			if (webView.getParent() != null) {
				((ViewGroup) webView.getParent()).removeView(webView);
			}
			((FrameLayout) frameLayout).addView(webView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		}
		// Clears any other window's frame first, so main_layout never shows two pages.
		removeFrames();
		if (frameLayout.getParent() != null) {
			((ViewGroup) frameLayout.getParent()).removeView(frameLayout);
		}
		main_layout.addView(frameLayout, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		// The pager is hidden, not removed, so showHome only has to make it visible again.
		vPager.setVisibility(View.GONE);
		isHome = false;
		topbar_title.setText(info.getWeb_title() != null ? info.getWeb_title() : webView.getUrl());
	}

	/**
	 * Shows the home pager at the home grid. The current window keeps its page, which forward
	 * brings back.
	 */
	private void showHome() {
		// Only the frame leaves the screen; the WebInfo stays in arrayList with its page and
		// history.
		removeFrames();
		vPager.setVisibility(View.VISIBLE);
		vPager.setCurrentItem(1);
		isHome = true;
		topbar_title.setText("");
	}

	/** Takes every window frame out of main_layout, leaving the home pager. */
	private void removeFrames() {
		// Goes from the last child down so that removing a view does not shift the children still
		// to be checked.
		for (int i = main_layout.getChildCount() - 1; i >= 0; i--) {
			if (main_layout.getChildAt(i) != vPager) {
				main_layout.removeViewAt(i);
			}
		}
	}

	/** Shows the window at position i: its page, or the home page for a null entry. */
	private void showWindow(int i) {
		// Closing every window leaves an empty list, which gets one home window again.
		if (arrayList.size() == 0) {
			arrayList.add(null);
		}
		// An index out of range falls back to the first window: a choice of 3 after windows were
		// closed down to 2 shows window 0.
		if (i < 0 || i >= arrayList.size()) {
			i = 0;
		}
		index = i;
		WebInfo info = arrayList.get(index);
		if (info == null) {
			showHome();
		} else {
			showWeb(info);
		}
	}

	/** The current window's WebView, or null while it is still on the home page. */
	private WebView currentWebView() {
		WebInfo info = arrayList.get(index);
		return info != null ? info.getWebView() : null;
	}

	/**
	 * Back in the page; from the page's first entry the home page is shown. Returns false when
	 * the home page is already showing.
	 */
	private boolean goBack() {
		// false tells onKeyDown that nothing was done here, so Back goes on to the activity.
		if (isHome) {
			return false;
		}
		WebView webView = currentWebView();
		if (webView != null && webView.canGoBack()) {
			webView.goBack();
		} else {
			// With no earlier entry the window leaves its page for the home grid but keeps it, and
			// true is still returned.
			showHome();
		}
		return true;
	}

	/** Forward in the page; from the home page back to the window's page if it has one. */
	private void goForward() {
		WebView webView = currentWebView();
		// A window that never loaded a page has nothing to go forward to.
		if (webView == null) {
			return;
		}
		if (isHome) {
			// From the home grid Forward shows the window's page again without reloading it.
			showWeb(arrayList.get(index));
		} else if (webView.canGoForward()) {
			webView.goForward();
		}
	}

	/**
	 * Opens the address bar with the history entries, newest first.
	 */
	private void openUrlBar() {
		top_tools_bar_normal.setVisibility(View.GONE);
		top_tools_bar_focus.setVisibility(View.VISIBLE);
		WebView webView = currentWebView();
		// The input starts with the page address only while a page is on screen; on the home grid
		// it starts empty.
		web_url_input.setText(!isHome && webView != null && webView.getUrl() != null ? webView.getUrl() : "");
		web_url_input.requestFocus();
		web_url_input.selectAll();

		hisList.clear();
		// Only history rows are read, newest first by _id; repeated visits appear as repeated
		// entries.
		Cursor cursor = database.query("WEB_TABLE", new String[] { "WEB_TITLE", "WEB_URL" }, "WEB_LOCALTYPE = ?", new String[] { "1" }, null, null, "_id desc");
		while (cursor.moveToNext()) {
			String url = cursor.getString(cursor.getColumnIndex("WEB_URL"));
			WebInfo info = new WebInfo();
			info.setWeb_title(cursor.getString(cursor.getColumnIndex("WEB_TITLE")));
			info.setWeb_url(url);
			hisList.add(info);
		}
		cursor.close();
		adapter_Searchlist.notifyDataSetChanged();
		url_history_listview.setVisibility(View.VISIBLE);
	}

	private void closeUrlBar() {
		top_tools_bar_focus.setVisibility(View.GONE);
		top_tools_bar_normal.setVisibility(View.VISIBLE);
		// hisList is left as it is; the next openUrlBar refills it.
		url_history_listview.setVisibility(View.GONE);
	}

	/**
	 * Loads the input as an address when it looks like one, else searches it with the saved
	 * engine. Empty input only closes the bar.
	 */
	private void gotoInput() {
		// Spaces at the ends are removed, so an input of only spaces counts as empty.
		String text = web_url_input.getText().toString().trim();
		closeUrlBar();
		if (text.length() == 0) {
			return;
		}
		String url;
		if (isAddress(text)) {
			// "example.com/a" becomes "http://example.com/a"; a given scheme is kept.
			url = text.contains("://") ? text : "http://" + text;
		} else {
			// The search pattern holds %s where the query goes; every %s in it is replaced.
			String search_url = preferences.getString("search_url", "http://www.baidu.com/s?wd=%s");
			try {
				// The query is URL-encoded first, so "a b" becomes "a+b".
				url = search_url.replace("%s", URLEncoder.encode(text, "UTF-8"));
			} catch (UnsupportedEncodingException e) {
				// If UTF-8 were missing the raw text would be used instead.
				url = search_url.replace("%s", text);
			}
		}
		loadUrl(url);
	}

	/** An address has no spaces and a scheme or a dotted host, like "example.com/a". */
	private boolean isAddress(String text) {
		return !text.contains(" ") && (text.contains("://") || text.contains("."));
	}

	/**
	 * Adds the current page to the bookmarks (WEB_LOCALTYPE 0).
	 */
	private void addFavorite() {
		WebView webView = currentWebView();
		// Nothing is saved while the home grid shows or before the page has an address.
		if (isHome || webView == null || webView.getUrl() == null) {
			Toast.makeText(this, "当前没有网页", Toast.LENGTH_SHORT).show();
			return;
		}
		String url = webView.getUrl();
		// Title from the page itself: the window keeps the last finished page's, maybe another's.
		String title = webView.getTitle() != null ? webView.getTitle() : url;
		ContentValues values = new ContentValues();
		values.put("WEB_TITLE", title);
		values.put("WEB_URL", url);
		// Type 0 keeps bookmarks apart from history, so clearing history leaves them.
		values.put("WEB_LOCALTYPE", 0);
		values.put("WEB_CREATTIME", System.currentTimeMillis());
		database.insert("WEB_TABLE", null, values);
		Toast.makeText(this, "已加入书签", Toast.LENGTH_SHORT).show();
	}

	/**
	 * Saves the pictures AddNewWindow lists (the current window's, and the home page's for new
	 * windows), then opens it on the current window.
	 */
	private void showWindows() {
		// The home grid's picture is always written, under a fixed name, and is what AddNewWindow
		// shows for a new window.
		saveViewPicture(vPager, Constants.FILEROOT + "ranking.jpg");
		View current = isHome ? vPager : arrayList.get(index).getView();
		// The file name carries the window's position, so window 2 writes ranking2.jpg; on the
		// home grid the current window's file gets the home picture.
		saveViewPicture(current, Constants.FILEROOT + "ranking" + index + ".jpg");
		Intent intent = new Intent(this, AddNewWindow.class);
		// AddNewWindow receives the current position so it can mark that window.
		intent.putExtra("index", index);
		startActivityForResult(intent, WINDOWS_REQUESTCODE);
	}

	/**
	 * Draws the view into a bitmap and writes it as JPEG. A view never laid out (the home pager
	 * when a URI was opened at start) is laid out to main_layout's size first.
	 */
	private void saveViewPicture(View view, String path) {
		if (view.getWidth() <= 0 || view.getHeight() <= 0) {
			if (main_layout.getWidth() <= 0 || main_layout.getHeight() <= 0) {
				// If main_layout has no size yet either, there is nothing to size the view by and
				// no picture is written.
				return;
			}
			view.measure(View.MeasureSpec.makeMeasureSpec(main_layout.getWidth(), View.MeasureSpec.EXACTLY),
					View.MeasureSpec.makeMeasureSpec(main_layout.getHeight(), View.MeasureSpec.EXACTLY));
			view.layout(0, 0, main_layout.getWidth(), main_layout.getHeight());
		}
		// RGB_565 has no alpha, so the white fill below is what shows through transparent areas.
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.RGB_565);
		Canvas canvas = new Canvas(bitmap);
		// The pages are transparent over the skin, so they are drawn on white.
		canvas.drawColor(Color.WHITE);
		view.draw(canvas);
		ImageUtils.storeImage(bitmap, new File(path));
		// The pixels are released once written, since the bitmap is not used again.
		bitmap.recycle();
	}

	/**
	 * Menu popup: bookmarks/history and settings.
	 */
	private void showMenu() {
		// A press while the popup shows only closes it.
		if (popupWindow != null && popupWindow.isShowing()) {
			popupWindow.dismiss();
			return;
		}
		View view = LayoutInflater.from(this).inflate(R.layout.popup_menu, null);
		GridView gvmenu = (GridView) view.findViewById(R.id.gvmenu);
		ArrayList<Map<String, Object>> items = new ArrayList<Map<String, Object>>();
		Map<String, Object> item = new HashMap<String, Object>();
		item.put("image", android.R.drawable.ic_menu_agenda);
		item.put("text", "书签/历史");
		items.add(item);
		item = new HashMap<String, Object>();
		item.put("image", android.R.drawable.ic_menu_preferences);
		item.put("text", "设置");
		items.add(item);
		// The "image" and "text" keys fill item_image and item_text in each cell.
		gvmenu.setAdapter(new SimpleAdapter(this, items, R.layout.item_popumenu, new String[] { "image", "text" }, new int[] { R.id.item_image, R.id.item_text }));
		gvmenu.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The popup is closed before the next screen opens, so it is gone on return.
				popupWindow.dismiss();
				switch (position) {
				case 0:
					// Bookmarks/history are opened for a result, because a chosen entry comes back
					// as a URL; settings are not.
					startActivityForResult(new Intent(BrowserActivity.this, FAVHistoryActivity.class), FAVHISTORY_REQUESTCODE);
					break;
				case 1:
					startActivity(new Intent(BrowserActivity.this, SetActivity.class));
					break;
				default:
					break;
				}
			}
		});
		// The popup is focusable, so Back closes it before the activity sees the key.
		popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		// A background lets a touch outside the popup dismiss it.
		popupWindow.setBackgroundDrawable(new ColorDrawable(0x00000000));
		popupWindow.setOutsideTouchable(true);
		// Shown at the bottom, raised by the bottom bar's height so it sits just above the bar.
		popupWindow.showAtLocation(all_layout, Gravity.BOTTOM, 0, bottom_tools_bar.getHeight());
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case WINDOWS_REQUESTCODE:
			// A cancelled window list keeps the current window.
			int i = index;
			if (resultCode == WINDOWS_RESULTCODE && data != null) {
				i = data.getIntExtra("choseweb", 0);
			}
			// Runs even with no choice, so the screen is rebuilt after windows were closed and the
			// index is brought back into range.
			showWindow(i);
			break;
		case FAVHISTORY_REQUESTCODE:
			// Only an answer with a URL loads anything; a cancelled screen changes nothing.
			if (resultCode == FAVHISTORY_RESULTCODE && data != null && data.getStringExtra("url") != null) {
				loadUrl(data.getStringExtra("url"));
			}
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// On the home page Back leaves as usual.
			if (goBack()) {
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}
}
