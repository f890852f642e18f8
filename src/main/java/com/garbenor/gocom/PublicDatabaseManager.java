/*
 * Lazily creates one shared manager for the GoCom SQLite database. When it is first built, it
 * registers the runners for the user-base-info read and save events. initial must run before
 * release, because release closes the helper that initial creates.
 */
package com.garbenor.gocom;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.garbenor.core.AndroidEventManager;
import com.garbenor.core.DatabaseManager;
import com.garbenor.im.db.ReadUserBaseInfoRunner;
import com.garbenor.im.db.SaveUserBaseInfoRunner;

public class PublicDatabaseManager extends DatabaseManager {

	private static class DBHelper extends SQLiteOpenHelper{

		private static final int DB_VERSION = 1;
		private static final String DB_NAME = "GoCom";
		
		public DBHelper(Context context) {
			super(context, DB_NAME, null, DB_VERSION);
		}

		/**
		 * Creates no tables, and onUpgrade is empty, so raising DB_VERSION changes no schema.
		 */
		@Override
		public void onCreate(SQLiteDatabase db) {
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			
		}
		
	}
	
	private static PublicDatabaseManager sInstance;
	
	public static PublicDatabaseManager getInstance(){
		if(sInstance == null){
			sInstance = new PublicDatabaseManager();
		}
		return sInstance;
	}

	@Override
	public String getDatabaseName() {
		return DBHelper.DB_NAME;
	}

	protected PublicDatabaseManager() {
		AndroidEventManager.getInstance().registerEventRunner(EventCode.DB_ReadUserBaseInfo, new ReadUserBaseInfoRunner());
		AndroidEventManager.getInstance().registerEventRunner(EventCode.DB_SaveUserBaseInfo, new SaveUserBaseInfoRunner());
	}
	
	@Override
	public void initial(Context context){
		// The application context keeps the helper from holding a shorter-lived context passed in
		// by the caller.
		mDBHelper = new DBHelper(context.getApplicationContext());
	}
	
	@Override
	public void release(){
		mDBHelper.close();
	}

}
