/*
 * Wraps one SQLite file, bdoo.db, which a private SQLiteOpenHelper opens in writable mode.
 * executeAdd2 is the only method that opens and closes the database itself. Every other method
 * uses the current handle, so call open() first and close() afterwards, or sqlite is null and the
 * call throws.
 */
package com.ht.shortbarge.common.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.List;
import java.util.Map;

public class DBHelper {
	
	private SQLiteDatabase sqlite = null;
	private static String databaseName="bdoo.db";
	private DatabaseHelper db = null;
	private Context context;
	
	
	public DBHelper(Context context) {
		this.context = context;
	}
	
	public SQLiteDatabase getSqlite() {
		return sqlite;
	}
	/**
	 * Does nothing without a context and reuses the handle while it is open, so repeated calls
	 * cost nothing.
	 */
	public void open(){
		if(context!=null){
			if(sqlite==null || !sqlite.isOpen()){
				db = new DatabaseHelper(context);
				sqlite = db.getWritableDatabase();
			}
		}
	}
	public void close(){
		if(sqlite != null && sqlite.isOpen()){
			sqlite.close();
			sqlite=null;
		}
	}
	
	/**
	 * Each value is bound as its toString() text, so an Integer 5 goes in as the string 5. Returns
	 * the new row id, or -1 if the insert fails. The database is closed at the end, which also
	 * closes a handle the caller had opened.
	 */
	public long executeAdd2(Map<String,Object> data, String tabName, String idColumnName) {
		open();
		long result = -1;
		ContentValues values = new ContentValues();
		for(String key : data.keySet()){
			values.put(key, data.get(key)==null?null:data.get(key).toString());
		}
		result = sqlite.insert(tabName, idColumnName, values);
		close();
		return result;
	}
	
	
	public long executeAdd(Map<String,String> data, String tabName, String idColumnName) {
		long result = -1;
		ContentValues values = new ContentValues();
		for(String key : data.keySet()){
			values.put(key, data.get(key)==null?null:data.get(key).toString());
		}
		result = sqlite.insert(tabName, idColumnName, values);
		return result;
	}
	
	public void executeAdd(String sql, String[] params){
		if (params==null) {
			sqlite.execSQL(sql);
		}else{
			sqlite.execSQL(sql, params);
		}
	}
	
	public void executeAddAll(String tabName, List<Map<String,Object>> datas) {
		String sql = "insert into "+tabName+" union all select v1,v2";
	}
	
	/**
	 * The row is matched by data's own value for idColumnName, so that key must be present, and
	 * the id column is also written back among the values. Returns the number of rows changed.
	 */
	public long executeUpdate(Map<String,String> data, String tabName, String idColumnName){
		ContentValues values = new ContentValues();
		for(String key : data.keySet()){
			values.put(key, data.get(key));
		}
		return sqlite.update(tabName, values, idColumnName+"=?", new String[]{String.valueOf(data.get(idColumnName))});
	}
	
	public void executeUpdate(String sql, String[] params){
		if (params==null) {
			sqlite.execSQL(sql);
		}else{
			sqlite.execSQL(sql, params);
		}
	}
	
	public Cursor queryList(String sql, String[] params) {
		return sqlite.rawQuery(sql, params);
	}
	
	/**
	 * Returns true when the query yields at least one row, and closes the cursor on both paths.
	 */
	public boolean isExist(String sql, String[] params) {
		Cursor cur = queryList(sql, params);
		if (!cur.moveToFirst()) {
			cur.close();
			return false;
		} else {
			cur.close();
			return true;
		}
	}

	public void executeDelete(String sql, String[] params) {
		sqlite.execSQL(sql, params);
	}
	public void executeDelete(String sql) {
		sqlite.execSQL(sql);
	}
	
	private static class DatabaseHelper extends SQLiteOpenHelper {

		DatabaseHelper(Context context) {
			// Version 3, with empty onCreate and onUpgrade: a new file gets no tables, and a
			// version change alters nothing.
			super(context, databaseName, null, 3);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}
	}
}
