/*
 * One shared OrmLite helper for the "kankan.db" database, which holds the SearchHistory and
 * WatchRecord tables. getHelper creates it lazily with the application as its context. getDao is
 * synchronized and keeps one Dao per entity class in a map, so callers may fetch Daos as often as
 * they like.
 */
package cn.zenvoto.family.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import cn.zenvoto.family.application.KanKanApplication;
import cn.zenvoto.family.model.SearchHistory;
import cn.zenvoto.family.model.WatchRecord;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;
import java.util.HashMap;

/**
 * 应用公共数据库对应的Helper，不依赖登录用户（搜索历史、离线观看记录）
 */
public class DatabaseHelper extends OrmLiteSqliteOpenHelper {

    private static final String DATABASE_NAME = "kankan.db";
    private static final int TABLE_VERSION = 1;

    private static DatabaseHelper instance;

    private HashMap<Class, com.j256.ormlite.dao.Dao> daos = new HashMap<Class, com.j256.ormlite.dao.Dao>();

    /**
     * 获取表对应的Dao，每个实体类只创建一次
     */
    @SuppressWarnings("unchecked")
    @Override
    public synchronized <D extends com.j256.ormlite.dao.Dao<T, ?>, T> D getDao(Class<T> tableClazz) throws SQLException {
        // The first request for a class gets the Dao from OrmLite and stores it; later requests
        // return that same object.
        com.j256.ormlite.dao.Dao dao = daos.get(tableClazz);
        if (dao == null) {
            dao = super.getDao(tableClazz);
            daos.put(tableClazz, dao);
        }
        return (D) dao;
    }

    private DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, TABLE_VERSION);
    }

    public static synchronized DatabaseHelper getHelper() {
        if (instance == null) {
            // Uses KanKanApplication.getInstance, so this must not run before the application
            // object exists.
            instance = new DatabaseHelper(KanKanApplication.getInstance());
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
        try {
            // Runs only when the database file is first created. An SQLException is printed and
            // onCreate returns normally, and the second table is skipped if the first one fails.
            TableUtils.createTable(connectionSource, SearchHistory.class);
            TableUtils.createTable(connectionSource, WatchRecord.class);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * SQLiteOpenHelper calls this only when TABLE_VERSION is higher than the installed version. It
     * changes nothing, so any change to the tables needs code here together with the version bump.
     */
    @Override
    public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {
        // 只有第1版，暂无变更
    }
}
