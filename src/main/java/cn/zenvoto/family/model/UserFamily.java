/*
 * Describes one family member: name, icon, sex, birthday and phone, plus the age and time limits
 * set for them. A familyId equal to PARENT_FAMILY_ID stands for the parent. Accessors read and
 * write the fields directly. writeToParcel and the Parcel constructor carry the whole record
 * between Android components through CREATOR, and both rely on one fixed field order.
 */
package cn.zenvoto.family.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 功能简述：用户家人相关接口实体类
 */
public class UserFamily implements Parcelable {

    /**
     * This matches the familyId code 0 used for the parent's own entry, so compare familyId
     * against this constant rather than a literal.
     */
    public static final int PARENT_FAMILY_ID = 0;
    /**
     * familyId（家人id） 0：家长自己
     */
    private long familyId;
    /**
     * 家人昵称
     */
    private String familyName;
    /**
     * 家人头像
     */
    private String familyIcon;
    /**
     * 家人性别：0-男 1-女
     */
    private String familySex;
    /**
     * 生日
     */
    private long familyBirthday;
    /**
     * 手机号
     */
    private long userPhone;
    /**
     * 控制年龄
     */
    private String controlAge;
    /**
     * 控制时间；
     * 示例：8:00-12:00 09:00-13:00&15:30-18:00
     */
    private String controlTime;
    /**
     * 控制类型
     * 0-防沉迷 1-播放时段
     */
    private String controlTimeType;
    /**
     * 时间段内容
     */
    private String controlTimeContent;

    public long getFamilyId() {
        return familyId;
    }

    public void setFamilyId(long familyId) {
        this.familyId = familyId;
    }

    public String getFamilyName() {
        return familyName;
    }

    public void setFamilyName(String familyName) {
        this.familyName = familyName;
    }

    public String getFamilyIcon() {
        return familyIcon;
    }

    public void setFamilyIcon(String familyIcon) {
        this.familyIcon = familyIcon;
    }

    public String getFamilySex() {
        return familySex;
    }

    /**
     * Sex is a string code, "0" for male and "1" for female, and is compared with equals.
     */
    public void setFamilySex(String familySex) {
        this.familySex = familySex;
    }

    public long getFamilyBirthday() {
        return familyBirthday;
    }

    public void setFamilyBirthday(long familyBirthday) {
        this.familyBirthday = familyBirthday;
    }

    public long getUserPhone() {
        return userPhone;
    }

    public void setUserPhone(long userPhone) {
        this.userPhone = userPhone;
    }

    public String getControlAge() {
        return controlAge;
    }

    public void setControlAge(String controlAge) {
        this.controlAge = controlAge;
    }

    public String getControlTime() {
        return controlTime;
    }

    /**
     * The value is stored as raw text, and nothing in this class parses or checks the time ranges.
     */
    public void setControlTime(String controlTime) {
        this.controlTime = controlTime;
    }

    public String getControlTimeType() {
        return controlTimeType;
    }

    public void setControlTimeType(String controlTimeType) {
        this.controlTimeType = controlTimeType;
    }

    public String getControlTimeContent() {
        return controlTimeContent;
    }

    public void setControlTimeContent(String controlTimeContent) {
        this.controlTimeContent = controlTimeContent;
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order is the parcel layout: three longs and seven strings in this sequence,
        // mirrored exactly by the constructor below. A new field must go in the same spot on both
        // sides.
        dest.writeLong(this.familyId);
        dest.writeString(this.familyName);
        dest.writeString(this.familyIcon);
        dest.writeString(this.familySex);
        dest.writeLong(this.familyBirthday);
        dest.writeLong(this.userPhone);
        dest.writeString(this.controlAge);
        dest.writeString(this.controlTime);
        dest.writeString(this.controlTimeType);
        dest.writeString(this.controlTimeContent);
    }

    public UserFamily() {
    }

    /**
     * Reads in the same order as writeToParcel. A mismatch would shift every later value; for
     * example, reading the birthday before the sex would treat string data as a long.
     */
    protected UserFamily(Parcel in) {
        this.familyId = in.readLong();
        this.familyName = in.readString();
        this.familyIcon = in.readString();
        this.familySex = in.readString();
        this.familyBirthday = in.readLong();
        this.userPhone = in.readLong();
        this.controlAge = in.readString();
        this.controlTime = in.readString();
        this.controlTimeType = in.readString();
        this.controlTimeContent = in.readString();
    }

    /**
     * Android calls this creator to rebuild a family member from a parcel and to size arrays of
     * them.
     */
    public static final Parcelable.Creator<UserFamily> CREATOR = new Parcelable.Creator<UserFamily>() {
        @Override
        public UserFamily createFromParcel(Parcel source) {
            return new UserFamily(source);
        }

        @Override
        public UserFamily[] newArray(int size) {
            return new UserFamily[size];
        }
    };
}
