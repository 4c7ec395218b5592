/*
 * Stores records in a SQLite file named step.db, with generic helpers to insert, query, update and
 * delete rows and to run raw SQL. The typed insert methods build ContentValues for a date row or
 * for one step or exercise record and pass them to the insert of the DB object given as an
 * argument. A cached db field is shared by getDb, onCreate, del, excuteSQL and close. The insert,
 * query and update methods get their own handle instead, and insert closes its handle after each
 * write.
 */
package com.kevin.health.pedometer;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DB extends SQLiteOpenHelper{

	   private static final String DB_NAME = "step.db";
	   /**
	    * Cached handle that getDb, onCreate, del and excuteSQL set and that close() closes; it
	    * stays null until one of them runs.
	    */
	   private SQLiteDatabase db;

	public SQLiteDatabase getDb() {
		db=getWritableDatabase();
		return db;
	}

	public DB(Context c ,String CREATE_TBL) {
	        // Version 2 goes to SQLiteOpenHelper, so a stored version-1 database is moved to 2
	        // through onUpgrade, which changes no schema.
	        super(c, DB_NAME, null, 2);
	    }
	
	   public DB(Context c) {
	        super(c, DB_NAME, null, 2);
	    }

	    @Override
	    public void onCreate(SQLiteDatabase db) {
	       // onCreate creates no tables and only keeps the new handle, so tables must be created
	       // later, for example through excuteSQL.
	       this.db  = db;
	    }

	    @Override
	    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	       
	    }

	    public void insert(String table, ContentValues values) {
	        SQLiteDatabase db = getWritableDatabase();
	        // Inserts with no null-column hack, so an empty ContentValues makes the insert fail
	        // instead of adding a row of nulls.
	        db.insert(table, null, values);
	        db.close();
	    }

	    public Cursor query(String table) {
	        SQLiteDatabase db = getWritableDatabase();
	        // Passing null for every clause selects all columns and all rows in unspecified order;
	        // the caller owns the returned Cursor and must close it.
	        Cursor c = db.query(table, null, null, null, null, null, null);
	     
	        return c;
	    }

	    public Cursor query(String table, String[] col) {
	        SQLiteDatabase db = getWritableDatabase();
	        // Same as the one-argument query, but it limits the result to the columns in col,
	        // while null still selects all of them.
	        Cursor c = db.query( table, col, null, null, null, null, null);
	        
	        return c;
	    }
	   
	    
	    public void del(String table, int id) {
	        // The delete methods reuse the cached db field and open a connection when it is null
	        // or was closed, as insert does.
	        if (db == null || !db.isOpen()) {
			db = getWritableDatabase(); 
		}
	        db.delete(table, "_id=?", new String[] {
	                String.valueOf(id)
	        });
	    }
	    
	    public void del(String table) {
	        if (db == null || !db.isOpen()) {
			db = getWritableDatabase();
		}
	        // A null where clause deletes every row of the table while keeping the table itself.
	        db.delete(table, null, null);
	    }
	    
	    public void close() {
	        // Closes only the cached handle; handles that query or update opened themselves are
	        // not tracked here.
	        if (db != null) {
	            db.close();
	        }
	    }

	    public void update(String table, ContentValues values, String whereClause, String[] whereArgs) {
	        SQLiteDatabase db = getWritableDatabase();
	        // The where arguments bind in order to the ? placeholders in whereClause, and a null
	        // clause updates every row.
	        db.update(table, values, whereClause, whereArgs);
	       
	    }
	    
		/**
		 * Runs one SQL statement that returns no rows; execSQL takes a single statement, not a
		 * script.
		 */
		public void excuteSQL(String sql) {
			db = getWritableDatabase();
			db.execSQL(sql);
		}
		 
		//检查数据库中是否有该表
		public static boolean tableExits(String tabName,SQLiteDatabase db){ 
		 boolean result = false; 
		  if(tabName == null){ 
		   return false; 
		  } 
		 Cursor cursor = null; 
		 // Counts tables of the given name in sqlite_master; if a table "date" exists, count is 1
		 // and the method returns true.
		 String sql = "select count(*) from sqlite_master where type='table' and name =?"; 
		  // The name is trimmed, so " date " matches the table "date".
		  cursor = db.rawQuery(sql, new String[] { tabName.trim() }); 
		 if(cursor.moveToNext()){ 
		  int count = cursor.getInt(0); 
		  if(count>0){ 
		   result = true; 
		  } 
		 } 
		 cursor.close(); 
		 return result; 
		} 
	    
		//插入日期到日期表
	    public void insertValueInTable__date(int year,int month,int day,DB db){

	    	ContentValues values = new ContentValues();
	    	values.put("year", year);
	    	values.put("month", month+1);//传入的月份从0开始，存储为1-12
	    	values.put("day", day);
	    	// Writes through the DB passed in rather than this one, and that insert opens and
	    	// closes its own handle.
	    	db.insert("date", values);
	    }
	
	public void insertStepValueInTable_kevinyearmonthday(long time,String step,DB db,String tablename){

		ContentValues values = new ContentValues();
    	values.put("time", time);
    	values.put("step", step);
    	db.insert(tablename, values);
    }
	
	public void insertRunningValueInTable_kevinyearmonthday(long time,long runtime,String runcount,String runspeed,DB db,String tablename){

		ContentValues values = new ContentValues();
    	values.put("time", time);
    	// Each exercise row also stores "0" as text in the step column, so a rows-per-table read
    	// always finds a step value.
    	values.put("step", String.valueOf(0));
    	values.put("runtime", runtime);
    	values.put("runcount", runcount);
    	values.put("runspeed", runspeed);
    	db.insert(tablename, values);
    }	
	public void insertPushUpValueInTable_kevinyearmonthday(long time,long pushuptime,String pushupcount,String pushupspeed,DB db,String tablename){

		ContentValues values = new ContentValues();
    	values.put("time", time);
    	values.put("step", String.valueOf(0));
    	values.put("pushuptime", pushuptime);
    	values.put("pushupcount", pushupcount);
    	values.put("pushupspeed", pushupspeed);
    	db.insert(tablename, values);
    }	
	
	public void insertSitUpValueInTable_kevinyearmonthday(long time,long situptime,String situpcount,String situpspeed,DB db,String tablename){

		ContentValues values = new ContentValues();
    	values.put("time", time);
    	values.put("step", String.valueOf(0));
    	values.put("situptime", situptime);
    	values.put("situpcount", situpcount);
    	values.put("situpspeed", situpspeed);
    	db.insert(tablename, values);
    }	
	
	public void insertPullUpValueInTable_kevinyearmonthday(long time,long pulluptime,String pullupcount,String pullupspeed,DB db,String tablename){

		ContentValues values = new ContentValues();
    	values.put("time", time);
    	values.put("step", String.valueOf(0));
    	values.put("pulluptime", pulluptime);
    	values.put("pullupcount", pullupcount);
    	values.put("pullupspeed", pullupspeed);
    	db.insert(tablename, values);
    }	

	public void insertSquatValueInTable_kevinyearmonthday(long time,long squattime,String squatcount,String squatspeed,DB db,String tablename){

		ContentValues values = new ContentValues();
    	values.put("time", time);
    	values.put("step", String.valueOf(0));
    	values.put("squattime", squattime);
    	values.put("squatcount", squatcount);
    	values.put("squatspeed", squatspeed);
    	db.insert(tablename, values);
    }	

	
	public void insertSkipValueInTable_kevinyearmonthday(long time,long skiptime,String skipcount,String skipspeed,DB db,String tablename){

		ContentValues values = new ContentValues();
    	values.put("time", time);
    	values.put("step", String.valueOf(0));
    	values.put("skiptime", skiptime);
    	values.put("skipcount", skipcount);
    	values.put("skipspeed", skipspeed);
    	db.insert(tablename, values);
    }	
}
