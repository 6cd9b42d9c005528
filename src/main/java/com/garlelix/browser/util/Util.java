/*
 * Small helpers for the app's files, databases, screen units, picked pictures and dates. Assets
 * and plain files are copied through one shared stream loop. FILEROOT under external storage holds
 * the site databases that readDb opens, and getPath turns a picked picture's URI into a file path.
 * IO failures in the copy helpers are printed and swallowed, so callers get no sign of them.
 */
package com.garlelix.browser.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import com.garlelix.browser.MainApplication;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.Collator;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;

public class Util {

	/**
	 * Sorts the names in Chinese collation order, in place, and returns the same array.
	 */
	public static String[] getSortOfChinese(String[] a) {
		// A Collator for Locale.CHINA orders Han characters by that locale's rules, not by UTF-16
		// code unit as a plain String sort would.
		Arrays.sort(a, Collator.getInstance(Locale.CHINA));
		return a;
	}

	/**
	 * Copies an asset (a path inside assets, e.g. "skin/skin_default.jpg") to the file dest.
	 * The folder of dest must exist. Errors are only printed.
	 */
	public static void copyAssetsToFiles(String asset, String dest) {
		try {
			copy(MainApplication.getAppContext().getAssets().open(asset), dest);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Copies the file from to the file to. The source is opened first, so a missing source
	 * leaves no file behind. Errors are only printed.
	 */
	public static void copyFile(String from, String to) {
		try {
			copy(new FileInputStream(from), to);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private static void copy(InputStream in, String dest) throws IOException {
		// dest is created, or truncated if it exists, before any byte is read, so an existing file
		// there is replaced.
		OutputStream out = new FileOutputStream(dest);
		byte[] buffer = new byte[8192];
		int len;
		// read returns -1 only at the end of the stream. A shorter read writes only the len bytes
		// it got.
		while ((len = in.read(buffer)) != -1) {
			out.write(buffer, 0, len);
		}
		out.flush();
		out.close();
		in.close();
	}

	/**
	 * Whether external storage is mounted. When it is, FILEROOT is made if missing.
	 */
	public static boolean ExistSDCard(Context context) {
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			// mkdirs also makes any missing parent folders. Its result is not checked, so true
			// means only that storage is mounted.
			new File(Constants.FILEROOT).mkdirs();
			return true;
		}
		return false;
	}

	/**
	 * Opens, read-write, the database file name kept under FILEROOT (a site package), or
	 * returns null when there is no such file.
	 */
	public static SQLiteDatabase readDb(String name) {
		File file = new File(Constants.FILEROOT + name);
		if (!file.exists()) {
			return null;
		}
		// Opened read-write, so callers can change the package in place.
		return SQLiteDatabase.openDatabase(file.getAbsolutePath(), null, SQLiteDatabase.OPEN_READWRITE);
	}

	/**
	 * dp to pixels for the screen's density, rounded.
	 */
	public static int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before the int cast rounds to the nearest value for positive input. For
		// example, 10 dp at density 2.625 gives 26.25 + 0.5 = 26.75, which casts to 26.
		return (int) (dpValue * scale + 0.5f);
	}

	/**
	 * The manifest's versionName, or "" if the package cannot be read.
	 */
	public static String getVersionName(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return "";
		}
	}

	/**
	 * The file path behind a picked picture's URI: the path itself for file: URIs, the
	 * MediaStore DATA column for content: URIs; null otherwise.
	 */
	public static String getPath(Context context, Uri uri) {
		if ("file".equalsIgnoreCase(uri.getScheme())) {
			return uri.getPath();
		}
		if ("content".equalsIgnoreCase(uri.getScheme())) {
			String[] projection = { MediaStore.Images.Media.DATA };
			Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null);
			// Only the first row is read, as the URI names a single picture.
			cursor.moveToFirst();
			String path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
			cursor.close();
			return path;
		}
		return null;
	}

	/**
	 * The date of a time in milliseconds as "yyyyMMdd", in the default time zone.
	 */
	public static String getDateToStringYYMMDD(long time) {
		// SimpleDateFormat instances are not thread-safe, so making one per call needs no locking.
		// For example, noon on the 5th of March in a year 2021 formats as "20210305".
		SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
		return format.format(new Date(time));
	}
}
