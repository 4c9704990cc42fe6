/*
 * Maps one saved search to the ORMLite table named by TABLE_NAME, recording the search text, when
 * the search was made and which user made it.
 */
package cn.zenvoto.family.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * 搜索历史纪录
 */
@DatabaseTable(tableName = SearchHistory.TABLE_NAME)
public class SearchHistory {
    public static final String TABLE_NAME = "tb_search_record";
    /**
     * The column constants feed the DatabaseField annotations and can be reused when building
     * queries, so a column rename stays in one place.
     */
    public static final String COLUMN_SEARCH_STR = "searchStr";
    public static final String COLUMN_SEARCH_TIME = "searchTime";
    public static final String COLUMN_USER_ID = "userId";

    /**
     * Id
     */
    @DatabaseField(generatedId = true)
    private long id;
    /**
     * 搜索文本段
     */
    @DatabaseField(columnName = COLUMN_SEARCH_STR)
    private String searchStr;
    /**
     * 搜索时间
     */
    @DatabaseField(columnName = COLUMN_SEARCH_TIME)
    private long searchTime;
    /**
     * 用户id
     */
    @DatabaseField(columnName = COLUMN_USER_ID)
    private long userId;

    public long getId() {
        return id;
    }

    /**
     * Because the id field is marked generatedId, ORMLite fills it in when the row is created.
     */
    public void setId(long id) {
        this.id = id;
    }

    public String getSearchStr() {
        return searchStr;
    }

    public void setSearchStr(String searchStr) {
        this.searchStr = searchStr;
    }

    public long getSearchTime() {
        return searchTime;
    }

    public void setSearchTime(long searchTime) {
        this.searchTime = searchTime;
    }

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }
}
