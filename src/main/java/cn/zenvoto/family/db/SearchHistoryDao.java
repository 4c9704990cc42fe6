/*
 * Stores search history entries through an ORMLite Dao taken from DatabaseHelper.getHelper.
 * addSearchHistory updates an existing row with the same user and search text instead of inserting
 * another. Both queries return the newest entries first and fall back to an empty list on SQL
 * errors.
 */
package cn.zenvoto.family.db;

import cn.zenvoto.family.model.SearchHistory;

import com.j256.ormlite.stmt.QueryBuilder;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SearchHistoryDao {

	private DatabaseHelper helper;
	private com.j256.ormlite.dao.Dao<SearchHistory, Long> dao;

	public SearchHistoryDao() {
		try {
			helper = DatabaseHelper.getHelper();
			dao = helper.getDao(SearchHistory.class);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	public void addSearchHistory(SearchHistory searchHistory) {
		try {
			Map<String, Object> where = new HashMap<String, Object>();
			where.put("userId", searchHistory.getUserId());
			where.put("searchStr", searchHistory.getSearchStr());
			// A matching row has the same userId and searchStr. When one exists, its id is copied
			// so that update rewrites that row, and searchTime is set to now so the entry moves to
			// the front of queryAll.
			List<SearchHistory> searchHistoryList = dao.queryForFieldValues(where);
			if (searchHistoryList.size() < 1) {
				dao.create(searchHistory);
			} else {
				searchHistory.setId(searchHistoryList.get(0).getId());
				searchHistory.setSearchTime(System.currentTimeMillis());
				dao.update(searchHistory);
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
	
	public List<SearchHistory> queryAll(){
		List<SearchHistory> list = null;
		try {
			QueryBuilder<SearchHistory, Long> qb = dao.queryBuilder();
			// 由大到小倒序排列
			qb.orderBy("searchTime", false);
			list = qb.query();
		} catch (SQLException e) {
			e.printStackTrace();
			list = new ArrayList<SearchHistory>();
		}
		return list;
	}
	
	public List<SearchHistory> queryTop(long topNum){
		List<SearchHistory> list = null;
		try {
			QueryBuilder<SearchHistory, Long> qb = dao.queryBuilder();
			qb.orderBy("searchTime", false);
			// For topNum 5, at most the five most recent entries come back.
			qb.limit(Long.valueOf(topNum));
			list = qb.query();
		} catch (SQLException e) {
			e.printStackTrace();
			list = new ArrayList<SearchHistory>();
		}
		return list;
	}
}
