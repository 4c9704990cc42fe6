/*
 * Maps one watch-history row to an ORMLite table. The table name and two column names are
 * constants, and the same constants feed the @DatabaseField annotations, so queries built from
 * them and the schema stay in step. Every other field uses its own field name as its column name,
 * and the id is generated by the database.
 */
package cn.zenvoto.family.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import cn.zenvoto.family.utils.AppUtils;

/**
 * 观看记录（未登录时存本地数据库，登录后由服务器返回）
 */
@DatabaseTable(tableName = WatchRecord.TABLE_NAME)
public class WatchRecord {
    /**
     * WatchRecordDao queries by the anId and playTime column names, so they must stay as they are.
     */
    public static final String TABLE_NAME = "tb_watch_record";
    /**
     * Changing this value renames the column, which then no longer matches a table already created
     * under the old name.
     */
    public static final String COLUMN_AN_ID = "anId";
    public static final String COLUMN_PLAY_TIME = "playTime";

    /**
     * Id
     */
    @DatabaseField(generatedId = true)
    private long id;
    /**
     * 动画ID
     */
    @DatabaseField(columnName = COLUMN_AN_ID)
    private long anId;
    /**
     * 动画名称
     */
    @DatabaseField
    private String anName;
    /**
     * 视频ID
     */
    @DatabaseField
    private long videoId;
    /**
     * 集数
     */
    @DatabaseField
    private int videoNumber;
    /**
     * 视频名称
     */
    @DatabaseField
    private String videoName;
    /**
     * 视频图片
     */
    @DatabaseField
    private String videoImage;
    /**
     * 观看时间
     */
    @DatabaseField(columnName = COLUMN_PLAY_TIME)
    private long playTime;

    /**
     * ORMLite needs a no-argument constructor to build objects from rows.
     */
    public WatchRecord() {
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        // With generatedId the database assigns the id when a row is created; a value set here
        // matters for updates and deletes.
        this.id = id;
    }

    public long getAnId() {
        return anId;
    }

    public void setAnId(long anId) {
        this.anId = anId;
    }

    public String getAnName() {
        return anName;
    }

    public void setAnName(String anName) {
        this.anName = anName;
    }

    public long getVideoId() {
        return videoId;
    }

    public void setVideoId(long videoId) {
        this.videoId = videoId;
    }

    public int getVideoNumber() {
        return videoNumber;
    }

    public void setVideoNumber(int videoNumber) {
        this.videoNumber = videoNumber;
    }

    public String getVideoName() {
        return videoName;
    }

    public void setVideoName(String videoName) {
        this.videoName = videoName;
    }

    public String getVideoImage() {
        return videoImage;
    }

    public void setVideoImage(String videoImage) {
        // Through this setter, the stored column holds the full address rather than a relative
        // path.
        this.videoImage = AppUtils.getImageUrl(videoImage);
    }

    public long getPlayTime() {
        return playTime;
    }

    public void setPlayTime(long playTime) {
        this.playTime = playTime;
    }
}
