/*
 * Describes one animated series: ID, name, image, description, episode count, age and sex
 * targeting, brand, order, recommendation and favorite flags, last watched episode, user and
 * average grade, status, and its list of Video episodes. It is Parcelable, writing and reading the
 * fields in one fixed order with the video list last through Video.CREATOR. The image setter turns
 * relative paths into absolute URLs. equals and hashCode use the same fields, so instances can
 * serve in hash-based collections.
 */
package cn.zenvoto.family.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.webkit.URLUtil;

import java.util.ArrayList;

public class Animation implements Parcelable {
    /**
     * Value of anStatus for a removed series; since the status is a string, compare it with
     * equals.
     */
    public static final String ANIM_STATUS_REMOVED = "1";
    private long anId;//动画ID
    private String anName;//名称
    private String anImage;// 图片地址
    private String anDescription;//描述
    private int anTotal;//集数
    private int anAge;//适合年龄
    private String anSex;//性别
    private String brandId;//品牌ID
    private String orderNo;//序号
    private int isRecommend;//是否热门推荐
    private String isFavorite;//是否收藏，0:未收藏 1:已收藏
    private int lastVideoNumber;//最后收看动画的集数
    private int grade;//评分
    private float averageGrade;// 平均评分
    private String anStatus;//0 正常， 1 下架


    private ArrayList<Video> videoList;


    public int getAnAge() {
        return anAge;
    }

    public void setAnAge(int anAge) {
        this.anAge = anAge;
    }

    public String getAnDescription() {
        return anDescription;
    }

    public void setAnDescription(String anDescription) {
        this.anDescription = anDescription;
    }

    public long getAnId() {
        return anId;
    }

    public void setAnId(long anId) {
        this.anId = anId;
    }

    public String getAnImage() {
        return anImage;
    }

    public void setAnImage(String anImage) {
        if (URLUtil.isNetworkUrl(anImage)) {
            this.anImage = anImage;
        } else {
            this.anImage = "http://service.example/app-service/" + anImage;
        }
    }

    public String getAnName() {
        return anName;
    }

    public void setAnName(String anName) {
        this.anName = anName;
    }

    public String getAnSex() {
        return anSex;
    }

    public void setAnSex(String anSex) {
        this.anSex = anSex;
    }

    public int getAnTotal() {
        return anTotal;
    }

    public void setAnTotal(int anTotal) {
        this.anTotal = anTotal;
    }

    public String getBrandId() {
        return brandId;
    }

    public void setBrandId(String brandId) {
        this.brandId = brandId;
    }

    public String getIsFavorite() {
        return isFavorite;
    }

    public boolean isFavorite() {
        // Only the string 1 counts as favorite; null, 0 or any other value gives false.
        return "1".equals(isFavorite);
    }

    public void setIsFavorite(String isFavorite) {
        this.isFavorite = isFavorite;
    }

    public int getIsRecommend() {
        return isRecommend;
    }

    public void setIsRecommend(int isRecommend) {
        this.isRecommend = isRecommend;
    }

    public int getLastVideoNumber() {
        return lastVideoNumber;
    }

    public void setLastVideoNumber(int lastVideoNumber) {
        this.lastVideoNumber = lastVideoNumber;
    }

    /**
     * Writes the same field as setLastVideoNumber, so either property name fills lastVideoNumber.
     */
    public void setLastVideoNum(int lastVideoNum) {
        this.lastVideoNumber = lastVideoNum;
    }

    public String getOrderNo() {
        return orderNo;
    }

    public void setOrderNo(String orderNo) {
        this.orderNo = orderNo;
    }

    public ArrayList<Video> getVideoList() {
        // Returns the stored list itself, so changes made by the caller alter this object.
        return videoList;
    }

    public void setVideoList(ArrayList<Video> videoList) {
        this.videoList = videoList;
    }


    public int getGrade() {
        return grade;
    }

    public void setGrade(int grade) {
        this.grade = grade;
    }

    public float getAverageGrade() {
        return averageGrade;
    }

    public void setAverageGrade(float averageGrade) {
        this.averageGrade = averageGrade;
    }

    public String getAnStatus() {
        return anStatus;
    }


    public void setAnStatus(String anStatus) {
        this.anStatus = anStatus;
    }



    @Override
    public String toString() {
        return "Animation{" +
                "anAge=" + anAge +
                ", anId=" + anId +
                ", anName='" + anName + '\'' +
                ", anImage='" + anImage + '\'' +
                ", anDescription='" + anDescription + '\'' +
                ", anTotal=" + anTotal +
                ", anSex='" + anSex + '\'' +
                ", brandId='" + brandId + '\'' +
                ", orderNo='" + orderNo + '\'' +
                ", isRecommend=" + isRecommend +
                ", isFavorite='" + isFavorite + '\'' +
                ", lastVideoNumber=" + lastVideoNumber +
                ", grade=" + grade +
                ", videoList=" + videoList +
                '}';
    }

    @Override
    public boolean equals(Object o) {

        if (this == o)
            return true;
        if (o == null || getClass() != o.getClass())
            return false;

        Animation animation = (Animation) o;

        if (anId != animation.anId)
            return false;
        if (anTotal != animation.anTotal)
            return false;
        if (anAge != animation.anAge)
            return false;
        if (isRecommend != animation.isRecommend)
            return false;
        if (lastVideoNumber != animation.lastVideoNumber)
            return false;
        if (Float.compare(animation.grade, grade) != 0)
            return false;
        if (anName != null ? !anName.equals(animation.anName) : animation.anName != null)
            return false;
        if (anImage != null ? !anImage.equals(animation.anImage) : animation.anImage != null)
            return false;
        if (anDescription != null ? !anDescription.equals(animation.anDescription) : animation.anDescription != null)
            return false;
        if (anSex != null ? !anSex.equals(animation.anSex) : animation.anSex != null)
            return false;
        if (brandId != null ? !brandId.equals(animation.brandId) : animation.brandId != null)
            return false;
        if (orderNo != null ? !orderNo.equals(animation.orderNo) : animation.orderNo != null)
            return false;
        if (isFavorite != null ? !isFavorite.equals(animation.isFavorite) : animation.isFavorite != null)
            return false;
        // Double negation: true when both lists are null or the lists are equal.
        return !(videoList != null ? !videoList.equals(animation.videoList) : animation.videoList != null);

    }

    @Override
    public int hashCode() {
        // Folds the high 32 bits of the ID into the low ones: for anId 0x100000005 that is
        // 0x100000005 ^ 0x1 = 0x100000004, which casts to int 4. Each later field is mixed in as
        // result * 31 + field hash, over the same set of fields that equals compares.
        int result = (int) (anId ^ (anId >>> 32));
        result = 31 * result + (anName != null ? anName.hashCode() : 0);
        result = 31 * result + (anImage != null ? anImage.hashCode() : 0);
        result = 31 * result + (anDescription != null ? anDescription.hashCode() : 0);
        result = 31 * result + anTotal;
        result = 31 * result + anAge;
        result = 31 * result + (anSex != null ? anSex.hashCode() : 0);
        result = 31 * result + (brandId != null ? brandId.hashCode() : 0);
        result = 31 * result + (orderNo != null ? orderNo.hashCode() : 0);
        result = 31 * result + isRecommend;
        result = 31 * result + (isFavorite != null ? isFavorite.hashCode() : 0);
        result = 31 * result + lastVideoNumber;
        result = 31 * result + (grade != +0.0f ? Float.floatToIntBits(grade) : 0);
        result = 31 * result + (videoList != null ? videoList.hashCode() : 0);
        return result;
    }

    /**
     * Leaves every number at zero and every string and the list null.
     */
    public Animation() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order here must match the Parcel constructor below, field for field; averageGrade is
        // written as a float and the list goes last.
        dest.writeLong(this.anId);
        dest.writeString(this.anName);
        dest.writeString(this.anImage);
        dest.writeString(this.anDescription);
        dest.writeInt(this.anTotal);
        dest.writeInt(this.anAge);
        dest.writeString(this.anSex);
        dest.writeString(this.brandId);
        dest.writeString(this.orderNo);
        dest.writeInt(this.isRecommend);
        dest.writeString(this.isFavorite);
        dest.writeInt(this.lastVideoNumber);
        dest.writeInt(this.grade);
        dest.writeFloat(this.averageGrade);
        dest.writeString(this.anStatus);
        // writeTypedList flattens each Video with its own writeToParcel; a null list is read back
        // as null.
        dest.writeTypedList(videoList);
    }

    protected Animation(Parcel in) {
        this.anId = in.readLong();
        this.anName = in.readString();
        this.anImage = in.readString();
        this.anDescription = in.readString();
        this.anTotal = in.readInt();
        this.anAge = in.readInt();
        this.anSex = in.readString();
        this.brandId = in.readString();
        this.orderNo = in.readString();
        this.isRecommend = in.readInt();
        this.isFavorite = in.readString();
        this.lastVideoNumber = in.readInt();
        this.grade = in.readInt();
        this.averageGrade = in.readFloat();
        this.anStatus = in.readString();
        // Rebuilds the episodes through Video.CREATOR, giving a new ArrayList rather than the
        // sender's instance.
        this.videoList = in.createTypedArrayList(Video.CREATOR);
    }

    public static final Creator<Animation> CREATOR = new Creator<Animation>() {

        /**
         * 从序列化后的对象中创建原始对象
         */
        public Animation createFromParcel(Parcel source) {
            // Called by Parcel to rebuild an Animation from data written by writeToParcel.
            return new Animation(source);
        }

        public Animation[] newArray(int size) {
            // The returned array's slots are all null.
            return new Animation[size];
        }
    };

}
