/*
 * Opens the WEB_DB SQLite database at version 1 and offers table helpers on one static handle.
 * onCreate builds WEB_TABLE and URL_TABLE and records the file path. openDatabase must be called
 * before insert, delete, find, udpate or executeSql, since they all use mSQLiteDatabase, which
 * every instance shares. Selections are either built from column names with bound ? values or, in
 * the int variants, by appending the number. close releases the shared handle and the last cursor
 * kept by findAll or find.
 */
package com.garlelix.browser.httputil;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

public class MSQLiteOpenHelper extends SQLiteOpenHelper {

	/**
	 * 创建书签表，网址表
	 */

	public static final String CREATE_WEB_TABLE = "CREATE TABLE IF NOT EXISTS "
			+ "WEB_TABLE"
			+ " (" 
			+ "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
			+ "WEB_ID INTEGER," 
			+ "WEB_TITLE TEXT,"
			+ "WEB_URL TEXT,"
			+ "WEB_LOGO TEXT,"
			+ "WEB_TYPE INTEGER,"
			+ "WEB_LOCALTYPE INTEGER," 
			+ "WEB_PARENTID INTEGER,"
			+ "WEB_LEVEL INTEGER," 
			+ "WEB_FLAG INTEGER," 
			+ "WEB_CREATTIME LONG," 
			+ "WEB_STATE TEXT," 
			+ "WEB_INFO TEXT," 
			+ "WEB_NOTE TEXT" 
			+ ")";

	/**
	 * 创建url表
	 */
	public static final String CREATE_URL_TABLE = "CREATE TABLE IF NOT EXISTS URL_TABLE ("
			+ "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
			+ "URL_URL TEXT,"
			+ "URL_TITLE TEXT,"
			+ "URL_PARENTID INTEGER,"
			+ "URL_FLAG INTEGER,"
			+ "URL_CREATTIME LONG,"
			+ "URL_STATE TEXT"
			+ ")";

	/**
	 * 创建资讯信息表
	 */
	public static final String CREATE_MSG_TABLE = "CREATE TABLE IF NOT EXISTS MSG_TABLE ("
			+ "ID INTEGER PRIMARY KEY AUTOINCREMENT,"
			+ "MSG_CONTENT TEXT,"
			+ "MSG_TIME LONG" + ")";

	public static final String INSERT_DEFAULT_DATA = "INSERT INTO WEB_TABLE (WEB_TITLE,WEB_URL,WEB_TYPE) VALUES ('我的个人网页','http://profile.example/home',1)";
	public static final String INSERT_DEFAULT_DATA1 = "INSERT INTO WEB_TABLE (WEB_TITLE,WEB_URL,WEB_TYPE) VALUES ('百度','http://profile.example/home',2)";
	public static final String INSERT_DEFAULT_DATA2 = "INSERT INTO WEB_TABLE (WEB_TITLE,WEB_URL,WEB_TYPE) VALUES ('百度','http://profile.example/home',3)";

	/**
	 * 修改数据库的语句
	 */
	public static final String UPDATE_WEB_TABLE = "EROP TABLE IF EXISTS WEB_TABLE";
	/**
	 * 数据库名称
	 */
	public static final String DB_NAME = "WEB_DB";

	/**
	 * 书签表名
	 */
	public static final String TABLE_NAME = "WEB_TABLE";
	public static final String TABLE_SKIN = "TABLE_SKIN";

	/**
	 * url表名
	 */
	public static final String URL_NAME = "URL_TABLE";

	/**
	 * Static, so opening the handle through one instance makes it visible to all instances, and
	 * closing it through any instance closes it for all.
	 */
	public static SQLiteDatabase mSQLiteDatabase = null;
	/**
	 * Set only in onCreate, so it stays null in a process where the database file already existed.
	 */
	public static String TABLE_ADDR= null;
	/**
	 * Last cursor returned by findAll or find, kept so that close can release it; the cursor from
	 * findById is not kept, so the caller must close it.
	 */
	private Cursor cursor;



	public MSQLiteOpenHelper(Context context) {
		super(context, DB_NAME, null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		//数据库创建两张表
		TABLE_ADDR = db.getPath();
		db.execSQL(CREATE_WEB_TABLE);
		db.execSQL(CREATE_URL_TABLE);
	}

	// 打开数据库，如果不存在则新建
	public SQLiteDatabase openDatabase() {
		mSQLiteDatabase = getWritableDatabase();
		return mSQLiteDatabase;
	}

	/**
	 * 关闭数据库
	 */

	@Override
	public void close() {
		if (mSQLiteDatabase != null) {
			mSQLiteDatabase.close();
		}
		if (cursor != null) {
			cursor.close();
		}
	}

	/**
	 * 插入一条数据库记录
	 * 
	 * @param tableName
	 * @param noColumnsParam
	 * @param contentValues
	 * @return
	 * @throws Exception
	 */
	public long insert(String tableName, String noColumnsParam,
			ContentValues contentValues) throws Exception {
		long row = -1;
		try {
			// Returns the new row id, or -1 when SQLiteDatabase.insert fails without throwing.
			row = mSQLiteDatabase.insert(tableName, noColumnsParam,
					contentValues);
		} catch (Exception e) {
			throw e;
		}

		return row;
	}

	/**
	 * 插入多条数据库记录
	 * 
	 * @param tableName
	 * @param noColumnsParam
	 * @param arrayList
	 * @return
	 * @throws Exception
	 */
	public long insert(String tableName, String noColumnsParam,
			ArrayList<ContentValues> arrayList) throws Exception {
		// Returns the id of the last row inserted; an empty list leaves it at -1.
		long row = -1;
		try {
			int size = arrayList.size();
			for (int i = 0; i < size; i++) {
				ContentValues contentValues = arrayList.get(i);
				row = mSQLiteDatabase.insert(tableName, noColumnsParam,
						contentValues);
			}
		} catch (Exception e) {
			throw e;
		}
		// The shared handle is closed after the batch, so openDatabase must run again before any
		// further call.
		mSQLiteDatabase.close();
		return row;
	}

	/**
	 * 根据id删除记录
	 * 
	 * @param tableName
	 * @param columnParam
	 * @param value
	 * @return
	 * @throws Exception
	 */
	public long delete(String tableName, String columnParam, int value)
			throws Exception {
		long effectRow = 0;
		try {
			// The int is concatenated into the clause: ("WEB_TABLE", "WEB_ID", 7) deletes rows
			// where WEB_ID = 7. Returns the number of rows removed.
			effectRow = mSQLiteDatabase.delete(tableName, columnParam + " = "
					+ value, null);
		} catch (Exception e) {
			throw e;
		}
		return effectRow;
	}

	public long delete(String tableName, String columnParam, String value)
			throws Exception {
		long effectRow = 0;
		try {
			// Binds the value as an argument, so text needs no quoting.
			effectRow = mSQLiteDatabase.delete(tableName, columnParam
					+ " = ?", new String[] { value });
		} catch (Exception e) {
			throw e;
		}
		return effectRow;
	}

	/**
	 * 查找数据库某个表
	 * 
	 * @param tableName
	 * @param returnColumn
	 * @return
	 * @throws Exception
	 */
	public Cursor findAll(String tableName, String[] returnColumn)
			throws Exception {
		try {
			cursor = mSQLiteDatabase.query(tableName, returnColumn, null, null,
					null, null, null);
			System.out.println(cursor.getCount());
		} catch (Exception e) {
			throw e;
		}
		return cursor;
	}

	/**
	 * 根据ID查找数据库记录
	 * 
	 * @param tableName
	 * @param columnParam
	 * @param value
	 * @param returnColumn
	 * @return
	 * @throws Exception
	 */
	public Cursor findById(String tableName, String columnParam, int value,
			String[] returnColumn) throws Exception {
		Cursor cursor = null;
		try {
			cursor = mSQLiteDatabase.query(tableName, returnColumn, columnParam
					+ " = " + value, null, null, null, null);
		} catch (Exception e) {
			throw e;
		}
		return cursor;
	}
	
	/**
	 * 根据条件获取数据库中数据
	 * @param tableName
	 * @param selectColumns
	 * @param selectValues
	 * @param returnColumn
	 * @param orderBy
	 * @param limit
	 * @return
	 * @throws Exception
	 */
	public Cursor find(String tableName,String[] selectColumns,String[] selectValues,String[] returnColumn,String orderBy,String limit)throws Exception{
		try {
			StringBuffer sBuffer = new StringBuffer();
			int length = selectColumns.length;
			// Example: {"WEB_TYPE","WEB_PARENTID"} gives "WEB_TYPE = ? AND WEB_PARENTID = ?",
			// which is filled from selectValues in order, so both arrays must have the same
			// length.
			for(int i=0;i<length;i++){
				String column = selectColumns[i];
				sBuffer.append(column).append(" = ").append("?");
				if(i != selectColumns.length-1){
					sBuffer.append(" AND ");
				}
			}
			// The true argument makes the query DISTINCT.
			cursor = mSQLiteDatabase.query(true, tableName, returnColumn, sBuffer.toString(), selectValues, null, null, orderBy, limit);
		} catch (Exception e) {
			throw e;
		}
		return cursor;
	}

	public boolean udpate(String tableName, String[] columns,
			String[] values, ContentValues updateValues) throws Exception {
		boolean update = false;
		try {
			StringBuffer sBuffer = new StringBuffer();
			
			int length = columns.length;
			// Builds the same AND-joined selection as find; the result is true only when at least
			// one row changed.
			for (int i = 0; i < length; i++) {
				String string = columns[i];
				sBuffer.append(string).append(" = ").append("?");
				if (i != columns.length - 1) {
					sBuffer.append(" AND ");
				}
			}
			update = mSQLiteDatabase.update(tableName, updateValues, sBuffer.toString(), values) > 0;
		} catch (Exception e) {
			throw e;
		}
		return update;
	}

	public void executeSql(String sql) {
		mSQLiteDatabase.execSQL(sql);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Only a target version of 5 acts: UPDATE_WEB_TABLE runs, then onCreate runs its CREATE
		// TABLE IF NOT EXISTS statements; other upgrades change nothing.
		if (5 == newVersion) {
			db.execSQL(UPDATE_WEB_TABLE);
			onCreate(db);
		}
	}

}
