/*
 * Records one points change for a user and family member: when it happened, a flag and a remark,
 * the task that caused it, whether points went up or down, and the amounts before, traded and
 * after. Accessors set and read each field as given. writeToParcel and the Parcel constructor
 * carry the record between Android components through CREATOR, using one shared order.
 */
package cn.zenvoto.family.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 功能简述：积分实体信息
 */
public class UserIntegralContact implements Parcelable {
    /**
     * Compare these against scoreContactType with equals; "0" adds points and "1" takes them away.
     */
    public static final String SCORE_CONTACT_TYPE_ADD = "0";//加积分
    public static final String SCORE_CONTACT_TYPE_REDUCE = "1";//减积分

    /**
     * id
     */
    private long id;
    /**
     * 创建时间
     */
    private long createTime;
    /**
     * 标志位
     */
    private String flag;
    /**
     * 备注信息
     */
    private String remark;
    /**
     * 用户id
     */
    private long userId;
    /**
     * 家人 id
     */
    private long familyId;
    /**
     * 当前积分金额
     */
    private int scoreFinalAmount;
    /**
     * 积分任务ID
     */
    private int scoreTaskId;
    /**
     * 初始积分金额
     */
    private int scoreInitialAmount;
    /**
     * 积分变动类型   0增加 1减少
     */
    private String scoreContactType;
    /**
     * 积分操作金额
     */
    private int scoreTradeAmount;

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public long getFamilyId() {
        return familyId;
    }

    public void setFamilyId(long familyId) {
        this.familyId = familyId;
    }

    public String getFlag() {
        return flag;
    }

    public void setFlag(String flag) {
        this.flag = flag;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getScoreContactType() {
        return scoreContactType;
    }

    public void setScoreContactType(String scoreContactType) {
        this.scoreContactType = scoreContactType;
    }

    /**
     * The initial, trade and final amounts are each stored independently, and none is derived from
     * the others here. A record showing 100 plus 20 giving 120 simply holds the three numbers as
     * they were sent.
     */
    public int getScoreFinalAmount() {
        return scoreFinalAmount;
    }

    public void setScoreFinalAmount(int scoreFinalAmount) {
        this.scoreFinalAmount = scoreFinalAmount;
    }

    public int getScoreInitialAmount() {
        return scoreInitialAmount;
    }

    public void setScoreInitialAmount(int scoreInitialAmount) {
        this.scoreInitialAmount = scoreInitialAmount;
    }

    public int getScoreTaskId() {
        return scoreTaskId;
    }

    public void setScoreTaskId(int scoreTaskId) {
        this.scoreTaskId = scoreTaskId;
    }

    public int getScoreTradeAmount() {
        return scoreTradeAmount;
    }

    public void setScoreTradeAmount(int scoreTradeAmount) {
        this.scoreTradeAmount = scoreTradeAmount;
    }

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }


    /**
     * No file descriptors are written, so the content flags are 0.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Longs, strings and ints are interleaved in this order, and the constructor must repeat
        // exactly the same sequence. Reading scoreTaskId before scoreFinalAmount, for example,
        // would silently swap those two values, because both are ints.
        dest.writeLong(this.id);
        dest.writeLong(this.createTime);
        dest.writeString(this.flag);
        dest.writeString(this.remark);
        dest.writeLong(this.userId);
        dest.writeLong(this.familyId);
        dest.writeInt(this.scoreFinalAmount);
        dest.writeInt(this.scoreTaskId);
        dest.writeInt(this.scoreInitialAmount);
        dest.writeString(this.scoreContactType);
        dest.writeInt(this.scoreTradeAmount);
    }

    public UserIntegralContact() {
    }

    /**
     * Mirrors the write order one for one. readString gives back null when the flag, remark or
     * type was written as null.
     */
    protected UserIntegralContact(Parcel in) {
        this.id = in.readLong();
        this.createTime = in.readLong();
        this.flag = in.readString();
        this.remark = in.readString();
        this.userId = in.readLong();
        this.familyId = in.readLong();
        this.scoreFinalAmount = in.readInt();
        this.scoreTaskId = in.readInt();
        this.scoreInitialAmount = in.readInt();
        this.scoreContactType = in.readString();
        this.scoreTradeAmount = in.readInt();
    }

    /**
     * Android calls this creator to rebuild a points record from a parcel and to size arrays of
     * them.
     */
    public static final Parcelable.Creator<UserIntegralContact> CREATOR = new Parcelable.Creator<UserIntegralContact>() {
        @Override
        public UserIntegralContact createFromParcel(Parcel source) {
            return new UserIntegralContact(source);
        }

        @Override
        public UserIntegralContact[] newArray(int size) {
            return new UserIntegralContact[size];
        }
    };

}
