/*
 * Keeps a single ORMLite helper bound to the current user's own database file, and creates the
 * WatchRecord table when that file is new. getHelper reads the current user from the application
 * on every call. After a user switch, a helper held by a caller has already been closed. Dao
 * objects are cached per entity class for the life of each helper.
 */
package cn.zenvoto.family.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import cn.zenvoto.family.application.KanKanApplication;
import cn.zenvoto.family.model.User;
import cn.zenvoto.family.model.WatchRecord;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;
import java.util.HashMap;

/**
 * 用户私有数据库对应的Helper，每个用户都拥有独立的数据库
 */
public class UserDatabaseHelper extends OrmLiteSqliteOpenHelper {

	/**
	 * One helper at a time, for the user current at the last getHelper call; a helper left from
	 * another user is closed and replaced.
	 */
	private static UserDatabaseHelper instance;

	private HashMap<Class, com.j256.ormlite.dao.Dao> daos = new HashMap<Class, com.j256.ormlite.dao.Dao>();
	private static final int TABLE_VERSION = 1;
	
	/**
	 * 获取表对应的Dao Map
	 * 
	 * @param tableClazz
	 *            表对应的实体类型
	 * @return 对应的Dao
	 */
	@SuppressWarnings("unchecked")
	@Override
	public synchronized <D extends com.j256.ormlite.dao.Dao<T, ?>, T> D getDao(Class<T> tableClazz) throws SQLException {
		com.j256.ormlite.dao.Dao dao = null;
		// A new helper starts with an empty cache, so Daos are never shared between two users'
		// databases.
		if (daos.containsKey(tableClazz)) {
			dao = daos.get(tableClazz);
		} else {
			dao = super.getDao(tableClazz);
			daos.put(tableClazz, dao);
		}
		return (D) dao;
	}

	/**
	 * The userId parameter receives the full file name built in getHelper, and that becomes the
	 * database name.
	 */
	private UserDatabaseHelper(Context context, String userId) {
		super(context, userId, null, TABLE_VERSION);
	}

	public static synchronized UserDatabaseHelper getHelper() {
		User user = KanKanApplication.getInstance().getCurrentUser();
		String name = "kankan_" + user.getUserId() + ".db";
		// For example, if the helper is open on kankan_42.db and the current user is now 7, the
		// name kankan_7.db differs, so the old helper is closed and a new one is created.
		if (instance != null && !name.equals(instance.getDatabaseName())) {
			instance.close();
			instance = null;
		}
		if (instance == null) {
			synchronized (UserDatabaseHelper.class) {
				if (instance == null) {
					instance = new UserDatabaseHelper(KanKanApplication.getInstance(), name);
				}
			}
		}
		return instance;
	}

	@Override
	public void onCreate(SQLiteDatabase databasem, ConnectionSource connectionSource) {
		try {
			TableUtils.createTable(connectionSource, WatchRecord.class);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {
		// TODO 数据库变更
	}

}
