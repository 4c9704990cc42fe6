/*
 * Creates and versions the SQLite schema that holds the tb_dept table. SQLiteOpenHelper calls
 * onCreate for a new database file and onUpgrade when the requested version is higher than the
 * stored one, and both paths end in createTable.
 */
package cn.zenvoto.family.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import cn.zenvoto.family.constant.DBConstants;

public class DBHelper extends SQLiteOpenHelper implements DBConstants {

	private Context context;

	public DBHelper(Context context, String name, SQLiteDatabase.CursorFactory factory,
			int version) {
		super(context, name, factory, version);
		this.context = context;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		createTable(db);
		Log.i("info", "数据库创建成功");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		Log.i("info", "升级数据库");
		// An upgrade discards every row, because the table is dropped and rebuilt empty rather
		// than altered.
		dropTable(db);
		createTable(db);
	}

	/**
	 * 创建表
	 */
	private void createTable(SQLiteDatabase db) {
		db.execSQL("create table tb_dept(" + 
				"ID int primary key, " +
				"FID int, " + 
				"Name varchar(50)" + 
				");");
		initDataVersion(db);
	}

	/**
	 * 删除表
	 */
	private void dropTable(SQLiteDatabase db) {

		db.execSQL("DROP TABLE tb_dept;");
	}

	/**
	 * 初始化数据版本
	 */
	private void initDataVersion(SQLiteDatabase db) {

	}

}
