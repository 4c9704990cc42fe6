/*
 * Reads and writes watch records through an ORMLite Dao taken from DatabaseHelper.getHelper. save
 * replaces the row with the same anId instead of adding another. SQL errors are printed and turned
 * into neutral results: 0 deleted rows, an empty list, or -1.
 */
package cn.zenvoto.family.db;

import cn.zenvoto.family.model.WatchRecord;

import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WatchRecordDao {

	private DatabaseHelper helper;
	private com.j256.ormlite.dao.Dao<WatchRecord, Long> dao;

	public WatchRecordDao() {
		try {
			helper = DatabaseHelper.getHelper();
			dao = helper.getDao(WatchRecord.class);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
	
	public int delete(WatchRecord wr){
		int ret = 0;
		try {
			ret = dao.delete(wr);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return ret;
	}

	public void save(WatchRecord watchRecord) {
		try {
			Map<String, Object> where = new HashMap<String, Object>();
			where.put("anId", watchRecord.getAnId());
			// When a record with this anId exists, its id is copied onto watchRecord so that
			// update overwrites that row.
			List<WatchRecord> recordList = dao.queryForFieldValues(where);
			if (recordList.size() < 1) {
				dao.create(watchRecord);
			} else {
				watchRecord.setId(recordList.get(0).getId());
				dao.update(watchRecord);
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	public List<WatchRecord> queryAll() {
		List<WatchRecord> list = null;
		try {
			QueryBuilder<WatchRecord, Long> qb = dao.queryBuilder();
			// Most recent playTime first.
			qb.orderBy("playTime", false);
			list = qb.query();
		} catch (SQLException e) {
			e.printStackTrace();
			list = new ArrayList<WatchRecord>();
		}
		return list;
	}
	
	/**
	 * Returns the videoNumber of the first record for anId, or -1 when there is none or the query
	 * fails.
	 */
	public int queryLastVideoNum(long anId){
		try {
			Map<String, Object> where = new HashMap<String, Object>();
			where.put("anId", anId);
			List<WatchRecord> recordList = dao.queryForFieldValues(where);
			if(recordList.size() > 0){
				return recordList.get(0).getVideoNumber();
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return -1;
	}

	/**
	 * 删除所有数据
	 */
	public void deleteAll() {
		try {
			// Removes every row but keeps the table.
			TableUtils.clearTable(dao.getConnectionSource(), WatchRecord.class);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
}
