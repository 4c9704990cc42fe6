/*
 * Serves as one shared gateway to the spm.db3 SQLite database that DBHelper creates, copying
 * between rows and plain objects by reflection. Each query, insert, modify, delete and count
 * method calls openDB first, so the helper and the writable database open on first use and are
 * reused until closeDB clears them. Fields are matched to columns by their exact declared names.
 * query, insert and modify handle String and double fields, while the Str variants also handle
 * int, and boolean stored as 1 or 0.
 */
package cn.zenvoto.family.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import cn.zenvoto.family.constant.DBConstants;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class Dao implements DBConstants {

	/**
	 * Process-wide singleton, and the Context passed to the first getInstance call is kept for all
	 * later calls.
	 */
	private static Dao dao = null;
	
	private Context context = null;
	
	private SQLiteDatabase sqd = null;
	
	private DBHelper dh = null;
	
	private Dao(Context context){
		this.context = context;
	}

	public static Dao getInstance(Context context){
		if(dao == null){
			dao = new Dao(context);
		}
		return dao;
	}
	
	public void openDB(){
		if(dh == null){
			// A file stored at a lower version is dropped and recreated by DBHelper.onUpgrade
			// during the getWritableDatabase call below.
			dh = new DBHelper(context, "spm.db3", null, 7);
		}
		if(sqd == null){
			sqd = dh.getWritableDatabase();
		}
	}
	
	public SQLiteDatabase getSqd() {
		return sqd;
	}

	/**
	 * Both references are set to null afterwards, so the next operation reopens the database
	 * through openDB.
	 */
	public void closeDB(){
		closeDBHelper();
		closeSQD();
	}
	
	public void closeDBHelper(){
		if(dh != null){
			dh.close();
			dh = null;
		}
	}
	
	public void closeSQD(){
		if(sqd != null){
			sqd.close();
			sqd = null;
		}
	}
	
	/**
	 * Creates one instance of clazz per row through its no-argument constructor and copies each
	 * String or double field from the column with the same name; fields of other types keep their
	 * defaults. When no rows match, the list is empty, never null. Rows read before an
	 * InstantiationException or IllegalAccessException are still returned.
	 */
	public <T> List<T> query(String SQL, Class<T> clazz, String[] selectionArgs){
		openDB();
		List<T> list = null;
		Cursor cursor = null;
		try {
			list = new ArrayList<T>();
			Log.i("info", "sql = " + SQL);
			cursor = sqd.rawQuery(SQL, selectionArgs);
			Log.i("info", "clazz = " + clazz.getName() + " , cursor.getCount() = " + cursor.getCount());
			while(cursor.moveToNext()){
				T t = clazz.newInstance();
				Field[] arrField = t.getClass().getDeclaredFields();
				for(Field field : arrField){
					String columnName = field.getName();
					if(field.getType().equals(String.class)){
						String value = null;
						try {
							// getColumnIndex gives -1 for a column the query does not return, and
							// reading index -1 throws, so the field is skipped and keeps its
							// default value.
							value = cursor.getString(cursor.getColumnIndex(columnName));
						} catch (Exception e) {
							continue;
						}
						setFieldValue(field, t, value);
					}else if(field.getType().equals(double.class)){
						double value = 0.0;
						try {
							value = cursor.getDouble((cursor.getColumnIndex(columnName)));
						} catch (Exception e) {
							continue;
						}
						setFieldValue(field, t, value);
					}
				}
				list.add(t);
			}
		} catch (InstantiationException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}finally{
			if(cursor != null){
				cursor.close();
			}
		}
		return list;
	}
	
	/**
	 * Maps rows the same way as query, and also fills int fields and boolean fields. Any nonzero
	 * integer gives true, so a column value of 2 sets the field to true, and 0 gives false.
	 */
	public <T> List<T> queryStr(String SQL, Class<T> clazz, String[] selectionArgs){
		openDB();
		List<T> list = null;
		Cursor cursor = null;
		try {
			list = new ArrayList<T>();
			Log.i("info", "sql = " + SQL);
			cursor = sqd.rawQuery(SQL, selectionArgs);
			Log.i("info", "clazz = " + clazz.getName() + " , cursor.getCount() = " + cursor.getCount());
			while(cursor.moveToNext()){
				T t = clazz.newInstance();
				Field[] arrField = t.getClass().getDeclaredFields();
				for(Field field : arrField){
					String columnName = field.getName();
					if(field.getType().equals(String.class)){
						String value = null;
						try {
							value = cursor.getString(cursor.getColumnIndex(columnName));
						} catch (Exception e) {
							continue;
						}
						setFieldValue(field, t, value);
					}else if(field.getType().equals(double.class)){
						double value = 0.0;
						try {
							value = cursor.getDouble((cursor.getColumnIndex(columnName)));
						} catch (Exception e) {
							continue;
						}
						setFieldValue(field, t, value);
					}else if(field.getType().equals(int.class)){
						int value = 0;
						try {
							value = cursor.getInt((cursor.getColumnIndex(columnName)));
						} catch (Exception e) {
							continue;
						}
						setFieldValue(field, t, value);
					}else if(field.getType().equals(boolean.class)){
						boolean value = false;
						try {
							value = cursor.getInt((cursor.getColumnIndex(columnName))) == 0 ? false : true;
						} catch (Exception e) {
							continue;
						}
						setFieldValue(field, t, value);
					}
				}
				list.add(t);
			}
		} catch (InstantiationException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}finally{
			if(cursor != null){
				cursor.close();
			}
		}
		return list;
	}
	
	/**
	 * Accessibility is switched back off in finally, even when the assignment fails. A failure is
	 * only printed, and the field keeps its old value.
	 */
	public void setFieldValue(Field field, Object object, Object objValue){
		try {
			field.setAccessible(true);
			field.set(object, objValue);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} finally {
			field.setAccessible(false);
		}
	}
	
	/**
	 * Builds the column set from String and double fields only. Null or empty strings are left
	 * out, so those columns take their table default. Returns true when SQLiteDatabase.insert
	 * gives a row id and false when it reports -1.
	 */
	public <T> boolean insert(String table, T t){
		boolean flag = false;
		openDB();
		ContentValues cv = new ContentValues();
		Field[] arrField = t.getClass().getDeclaredFields();
		for(Field field : arrField){
			String columnName = field.getName();
			if(field.getType().equals(String.class)){
				String objValue = (String) getFieldValue(t, field);
				if(objValue != null && !objValue.equals(""))
					cv.put(columnName, objValue);
			}else if(field.getType().equals(double.class)){
				Double objValue = (Double) getFieldValue(t, field);
				if(objValue != null)
					cv.put(columnName, objValue);
			}
		}
		long value = sqd.insert(table, null, cv);
		if(value != -1)
			flag = true;
		return flag;
	}
	
	/**
	 * Unlike insert, an empty string is written as it is, and only null strings are left out; a
	 * true boolean field is stored as 1.
	 */
	public <T> boolean insertStr(String table, T t){
		boolean flag = false;
		openDB();
		ContentValues cv = new ContentValues();
		Field[] arrField = t.getClass().getDeclaredFields();
		for(Field field : arrField){
			String columnName = field.getName();
			if(field.getType().equals(String.class)){
				String objValue = (String) getFieldValue(t, field);
				if(objValue != null)
					cv.put(columnName, objValue);
			}else if(field.getType().equals(double.class)){
				Double objValue = (Double) getFieldValue(t, field);
				if(objValue != null)
					cv.put(columnName, objValue);
			}else if(field.getType().equals(int.class)){
				Integer objValue = (Integer) getFieldValue(t, field);
				if(objValue != null)
					cv.put(columnName, objValue);
			}else if(field.getType().equals(boolean.class)){
				Boolean objValue = (Boolean) getFieldValue(t, field);
				if(objValue != null)
					cv.put(columnName, objValue ? 1 : 0);
			}
		}
		long value = sqd.insert(table, null, cv);
		if(value != -1)
			flag = true;
		return flag;
	}
	
	/**
	 * Starts a transaction on the database that is already open. This method does not call openDB,
	 * so openDB or another operation must have run first.
	 */
	public void hadnlerTransaction(){
		sqd.beginTransaction();
	}
	
	/**
	 * Marks the transaction successful before ending it, so every transaction closed this way
	 * commits the work done since hadnlerTransaction.
	 */
	public void closeTransaction(){
		sqd.setTransactionSuccessful();
		sqd.endTransaction();
	}
	
	/**
	 * Updates the rows matched by where, a raw SQL condition with no arguments, using the same
	 * column rules as insert. SQLiteDatabase.update returns the number of rows it changed.
	 */
	public <T> boolean modify(String table, T t, String where){
		boolean flag = false;
		openDB();
		ContentValues cv = new ContentValues();
		Field[] arrField = t.getClass().getDeclaredFields();
		for(Field field : arrField){
			String columnName = field.getName();
			if(field.getType().equals(String.class)){
				String objValue = (String) getFieldValue(t, field);
				if(objValue != null && !objValue.equals(""))
					cv.put(columnName, objValue);
			}else if(field.getType().equals(double.class)){
				Double objValue = (Double) getFieldValue(t, field);
				if(objValue != null)
					cv.put(columnName, objValue);
			}
		}
		long value = sqd.update(table, cv, where, null);
		if(value != -1)
			flag = true;
		return flag;
	}
	
	/**
	 * Uses the same column rules as insertStr, applied to the rows matched by where.
	 */
	public <T> boolean modifyStr(String table, T t, String where){
		boolean flag = false;
		openDB();
		ContentValues cv = new ContentValues();
		Field[] arrField = t.getClass().getDeclaredFields();
		for(Field field : arrField){
			String columnName = field.getName();
			if(field.getType().equals(String.class)){
				String objValue = (String) getFieldValue(t, field);
				if(objValue != null)
					cv.put(columnName, objValue);
			}else if(field.getType().equals(double.class)){
				Double objValue = (Double) getFieldValue(t, field);
				if(objValue != null)
					cv.put(columnName, objValue);
			}else if(field.getType().equals(int.class)){
				Integer objValue = (Integer) getFieldValue(t, field);
				if(objValue != null)
					cv.put(columnName, objValue);
			}else if(field.getType().equals(boolean.class)){
				Boolean objValue = (Boolean) getFieldValue(t, field);
				if(objValue != null)
					cv.put(columnName, objValue ? 1 : 0);
			}
		}
		long value = sqd.update(table, cv, where, null);
		if(value != -1)
			flag = true;
		return flag;
	}
	
	/**
	 * whereStr is appended word for word after "where", so it must be a complete SQL condition.
	 * For table tb_dept and whereStr "ID = 3", the statement is: delete from tb_dept where ID = 3.
	 */
	public void delete(String table, String whereStr){
		openDB();
		StringBuffer sb = new StringBuffer();
		sb.append("delete from ").append(table).append(" where ").append(whereStr);
		Log.i("info", "delete = " + sb.toString());
		sqd.execSQL(sb.toString());
	}
	
	private <T> Object getFieldValue(T t, Field field){
		Object objValue = null;
		try {
			field.setAccessible(true);
			objValue = field.get(t);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} finally {
			field.setAccessible(false);
		}
		return objValue;
	}
	
	/**
	 * 删除表中所有数据
	 * @param table 表名
	 * @return 是否成功
	 */
	public boolean deleteAllData(String table){
		openDB();
		// A null where clause removes every row, and the value returned is the number of rows
		// deleted.
		long ret = sqd.delete(table, null, null);
		return ret != -1;
	}
	
	/**
	 * 查询表格当前数据条数
	 * @return 数据条数
	 */
	public long getCount(String sql, String[] selectionArgs){
		openDB();
		long count = 0;
		Cursor c = sqd.rawQuery(sql, selectionArgs);
		// Only the first column of the first row is read, as a long, so sql should select a single
		// count, such as select count(*) from tb_dept. An empty result gives 0.
		if(c.moveToNext()){
			count = c.getLong(0);
		}
		c.close();
		return count;
	}
}
