/*
 * Creates the app's SQLite schema: four tables for chat messages, chat contacts, saved addresses
 * and past orders, each keyed by an autoincrement id. SQLiteOpenHelper calls onCreate once when
 * the database file is first made and onUpgrade when a caller passes a version above the stored
 * one. ActivityMsgRecord opens it with version 1.
 */
package com.evdevik.android.taxi.passenger.im;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.evdevik.android.taxi.passenger.util.Constant;

/**
 * 本地数据库（Constant.DB_NAME）：聊天消息、聊天联系人、常用地址、历史订单。
 * MyApp reads address and history_order by column position, so the column order here is fixed.
 */
public class DatabaseHelper extends SQLiteOpenHelper implements Constant {

	public DatabaseHelper(Context context, String name, int version) {
		super(context, name, null, version);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Message rows are told apart by my_user_id, user_type and user_id, the three columns
		// ActivityMsgRecord filters on; time is stored as an integer and every other field as
		// text.
		db.execSQL("CREATE TABLE " + TABLE_NAME + " ("
				+ TABLE_COL.ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ TABLE_COL.SOURCE_TYPE + " TEXT, "
				+ TABLE_COL.MY_USER_ID + " TEXT, "
				+ TABLE_COL.USER_TYPE + " TEXT, "
				+ TABLE_COL.USER_ID + " TEXT, "
				+ TABLE_COL.MSG_TYPE + " TEXT, "
				+ TABLE_COL.MSG_CONTENT + " TEXT, "
				+ TABLE_COL.UNREAD + " TEXT, "
				+ TABLE_COL.TIME + " INTEGER)");
		db.execSQL("CREATE TABLE " + TABLE_USER_NAME + " ("
				+ TABLE_USER_COL.ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ TABLE_USER_COL.NICKNAME + " TEXT, "
				+ TABLE_USER_COL.USER_PHONE_NUM + " TEXT, "
				+ TABLE_USER_COL.USER_ID + " INTEGER, "
				+ TABLE_USER_COL.USER_GENDER + " TEXT, "
				+ TABLE_USER_COL.USER_TYPE + " TEXT, "
				+ TABLE_USER_COL.USER_IMAGE_TYPE + " TEXT)");
		db.execSQL("CREATE TABLE " + TABLE_ADDRESS + " ("
				+ TABLE_ADDRESS_COL.ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ TABLE_ADDRESS_COL.ADDRESSNAME + " TEXT, "
				+ TABLE_ADDRESS_COL.LATI + " TEXT, "
				+ TABLE_ADDRESS_COL.LONGT + " TEXT, "
				+ TABLE_ADDRESS_COL.type + " TEXT)");
		db.execSQL("CREATE TABLE " + TABLE_HISTORY_ORDER + " ("
				+ TABLE_HISTORY_ORDER_COL.ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ TABLE_HISTORY_ORDER_COL.CREATE_TIME + " TEXT, "
				+ TABLE_HISTORY_ORDER_COL.FROM_ADDRESS + " TEXT, "
				+ TABLE_HISTORY_ORDER_COL.TO_ADDRESS + " TEXT, "
				+ TABLE_HISTORY_ORDER_COL.CAR_CODE + " TEXT, "
				+ TABLE_HISTORY_ORDER_COL.DRIVER_TEL + " TEXT)");
	}

	/**
	 * 版本变化时按当前结构重建（目前只有版本1）
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Every table is dropped before onCreate, so a version change clears all stored messages,
		// contacts, addresses and orders instead of migrating them.
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_USER_NAME);
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_ADDRESS);
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_HISTORY_ORDER);
		onCreate(db);
	}
}
