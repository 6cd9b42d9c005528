/*
 * Holds one web entry: numeric ids, type, level and flags, text fields (title, URL, logo, state,
 * info, note) and a creation time. It also carries UI state (hidden, checked, back/forward flags,
 * an image id, a child list) and live references (Bitmap, ImageView, WebView, container View) that
 * adapters attach. Every member is a plain field with a getter and setter; nothing validates or
 * links the fields. The adapters read title, URL, logo, ImageView and WebView.
 */
package com.garlelix.browser.bean;

import android.graphics.Bitmap;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;

import java.io.Serializable;
import java.util.ArrayList;

public class WebInfo implements Serializable{ 
	/**
	 * A fixed version id; streams written under a different value fail to deserialize.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Stored separately from imageView; setting one does not update the other.
	 */
	private Bitmap bitmap;
	
	Integer WEB_ID;

	Integer WEB_PARENTID;

	Integer WEB_TYPE;

	String WEB_TITLE;

	String WEB_URL;

	String WEB_LOGO;

	String WEB_STATE;

	String WEB_INFO;

	String WEB_NOTE;

	Integer WEB_LEVEL;

	Integer WEB_FLAG;

	Long WEB_CREATTIME;

	Integer WEB_LOCALTYPE;

	boolean isHide;
	
	/**
	 * A list of the same type, so an entry can hold nested entries.
	 */
	ArrayList<WebInfo> arrayList;
	
	boolean isCheck;

	
	int imageID;
	
	ImageView imageView;
	
	WebView webView;
	
	/**
	 * Exposed through getView/setView rather than accessors named after the field.
	 */
	View frameLayout;

	
	
	/**
	 * The tab list reads this WebView's title when no stored title is set.
	 */
	public WebView getWebView() {
		return webView;
	}

	public void setWebView(WebView webView) {
		this.webView = webView;
	}

	public View getView() {
		return frameLayout;
	}

	public void setView(View frameLayout) {
		this.frameLayout = frameLayout;
	}

	/**
	 * Like all the boolean flags, this defaults to false.
	 */
	public boolean isHide() {
		return isHide;
	}

	public void setHide(boolean isHide) {
		this.isHide = isHide;
	}

	public ArrayList<WebInfo> getArrayList() {
		return arrayList;
	}

	public void setArrayList(ArrayList<WebInfo> arrayList) {
		this.arrayList = arrayList;
	}

	public int getImageID() {
		return imageID;
	}

	public void setImageID(int imageID) {
		this.imageID = imageID;
	}

	/**
	 * Set by ViewPageAdapter_Leftpage.instantiateItem and read back in destroyItem, so it holds
	 * the page's current view.
	 */
	public ImageView getImageView() {
		return imageView;
	}

	public void setImageView(ImageView imageView) {
		this.imageView = imageView;
	}

	/**
	 * A null title makes the tab list fall back to the WebView's title.
	 */
	public String getWeb_title() {
		return WEB_TITLE;
	}

	public void setWeb_title(String Web_title) {
		this.WEB_TITLE = Web_title;
	}

	public String getWeb_url() {
		return WEB_URL;
	}

	public Bitmap getBitmap() {
		return  bitmap;
	}
	
	public void setBitmap(Bitmap bm) {
		this.bitmap=bm;
	}
	
	public void setWeb_url(String Web_url) {
		this.WEB_URL = Web_url;
	}

	/**
	 * Passed to LoadManager.loadPicture as the image source when no local files are given.
	 */
	public String getWeb_logo() {
		return WEB_LOGO;
	}

	public void setWeb_logo(String Web_logo) {
		this.WEB_LOGO = Web_logo;
	}

	public String getWeb_state() {
		return WEB_STATE;
	}

	public void setWeb_state(String Web_state) {
		this.WEB_STATE = Web_state;
	}

	public String getWeb_info() {
		return WEB_INFO;
	}

	public void setWeb_info(String Web_info) {
		this.WEB_INFO = Web_info;
	}

	public String getWeb_note() {
		return WEB_NOTE;
	}

	public void setWeb_note(String Web_note) {
		this.WEB_NOTE = Web_note;
	}

	/**
	 * Integer wrappers may be null; unboxing a null into int throws NullPointerException.
	 */
	public Integer getWeb_type() {
		return WEB_TYPE;
	}

	public void setWeb_type(Integer Web_type) {
		this.WEB_TYPE = Web_type;
	}

	public Integer getWeb_parentid() {
		return WEB_PARENTID;
	}

	public void setWeb_parentid(Integer Web_parentid) {
		this.WEB_PARENTID = Web_parentid;
	}

	public Integer getWeb_level() {
		return WEB_LEVEL;
	}

	public void setWeb_level(Integer Web_level) {
		this.WEB_LEVEL = Web_level;
	}

	public Integer getWeb_flag() {
		return WEB_FLAG;
	}

	public void setWeb_flag(Integer Web_flag) {
		this.WEB_FLAG = Web_flag;
	}

	/**
	 * Accessor names mix WEB_ID-style and Web_type-style casing, so callers must use the exact
	 * spelling.
	 */
	public Integer getWEB_ID() {
		return WEB_ID;
	}

	public void setWEB_ID(Integer wEB_ID) {
		this.WEB_ID = wEB_ID;
	}

	public Long getWeb_creattime() {
		return WEB_CREATTIME;
	}

	public void setWeb_creattime(Long Web_creattime) {
		this.WEB_CREATTIME = Web_creattime;
	}

	public Integer getWEB_LOCALTYPE() {
		return WEB_LOCALTYPE;
	}

	public void setWEB_LOCALTYPE(Integer wEB_LOCALTYPE) {
		this.WEB_LOCALTYPE = wEB_LOCALTYPE;
	}

	public boolean isCheck() {
		return isCheck;
	}

	public void setCheck(boolean isCheck) {
		this.isCheck = isCheck;
	}
	
	/**
	 * Paired with isFarward below; the field declared after its accessors is still valid Java.
	 */
	boolean isGoback=false;

	public boolean isGoback() {
		return isGoback;
	}

	public void setGoback(boolean isGoback) {
		this.isGoback = isGoback;
	}

	public boolean isFarward() {
		return isFarward;
	}

	public void setFarward(boolean isFarward) {
		this.isFarward = isFarward;
	}
	boolean isFarward=false;

}
