/*
 * Holds process-wide state in static fields (the instance itself, preferences, background
 * drawables and colours) set up when the process starts. onCreate opens the Browser preferences,
 * writes fullsc_mode 1 on every launch, starts the push and analytics SDKs and checks external
 * storage. Other code can reset the settings and rebuild both backgrounds, or wipe the web view
 * databases and cache folders.
 */
package com.garlelix.browser;

import android.app.Application;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import cn.jpush.android.api.JPushInterface;

import com.garlelix.browser.bean.WebInfo;
import com.garlelix.browser.util.MLog;
import com.garlelix.browser.util.PicDecodeFile;
import com.garlelix.browser.util.Util;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;

public class MainApplication extends Application {
	
	/**
	 * Null until onCreate runs, so getAppContext returns null before then.
	 */
	static MainApplication meself;
	public static SharedPreferences preferences;
	public static Drawable bg;
	public static Drawable blurredBg;
	public static int text_color = R.color.black;
	public static int layout_color = R.color.white;
	
	ArrayList<WebInfo> webInfoList = new ArrayList<WebInfo>();

	public static final String APP_CACAHE_DIRNAME = "/webcache";
	
	@Override
	public void onCreate() {
		super.onCreate();
		meself = this;
		preferences = getSharedPreferences("Browser", MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();//获取编辑器  
        editor.putInt("fullsc_mode", 1);
        editor.commit();
        
        MLog.setDebug(true);
        
        JPushInterface.setDebugMode(false);
        JPushInterface.init(this);
        
        MobclickAgent.setDebugMode(false);
        MobclickAgent.openActivityDurationTrack(false);  
        MobclickAgent.updateOnlineConfig(this);  
        
        // 判断SD卡是否存在
		Util.ExistSDCard(this);
	}

	public static MainApplication getAppContext() {
		return meself;
	}
	
	public ArrayList<WebInfo> getWebInfoList() {
		return webInfoList;
	}

	/**
	 * Stores the reference itself, so later changes to the passed list show through
	 * getWebInfoList.
	 */
	public void setWebInfoList(ArrayList<WebInfo> arrayList) {
		this.webInfoList = arrayList;
	}
	
	/**
	 * Writes default search, text, picture and skin settings and rebuilds bg and blurredBg from
	 * the decoded background images; the preference edits are saved together at commit.
	 */
	public void restoreDefule() {
		SharedPreferences.Editor editor = preferences.edit();//获取编辑器
		/*搜索模式*/
        editor.putInt("search_mode", 0);
        
        /*正文显示模式*/
        editor.putInt("text_mode", 1);
        
        /*图片显示模式*/
        editor.putInt("pic_mode", 100);
        
        /*换肤模式*/
        editor.putInt("skin_mode", 1);
        editor.putString("skin_name", "skin_default.jpg");
    	Bitmap bmp = PicDecodeFile.getPreferencesBg();
    	bg = new BitmapDrawable(getResources(), bmp);
    	Bitmap bmpBlurred = PicDecodeFile.getPreferencesBgBlurred();
    	blurredBg = new BitmapDrawable(getResources(), bmpBlurred);
        
        editor.commit();
	}
    
    /**
     * 清理缓存
     */
    public void clearWebViewCache() {
        try {
            deleteDatabase("webview.db");
            deleteDatabase("webviewCache.db");
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The app cache sits under the files folder and the web view cache under the cache folder;
        // each is removed only if present.
        File appCacheDir = new File(getFilesDir().getAbsolutePath() + APP_CACAHE_DIRNAME);
        File webviewCacheDir = new File(getCacheDir().getAbsolutePath() + "/webviewCache");
        if (webviewCacheDir.exists()) {
            deleteFile(webviewCacheDir);
        }
        if (appCacheDir.exists()) {
            deleteFile(appCacheDir);
        }
    }

    /**
     * 递归删除 文件/文件夹
     */
    public void deleteFile(File file) {
        // Deletes depth first, a folder's children before the folder itself, since File.delete
        // does not remove a non-empty folder.
        if (file.exists()) {
            if (file.isFile()) {
                file.delete();
            } else if (file.isDirectory()) {
                File files[] = file.listFiles();
                for (int i = 0; i < files.length; i++) {
                    deleteFile(files[i]);
                }
            }
            file.delete();
        }
    }
}
