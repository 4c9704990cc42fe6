/*
 * Parcelable ad record with an image, a link, a title, and a start and end time in milliseconds.
 * The image address is stored in the form AppUtils.getImageUrl returns, both through setAdImage
 * and through the three-argument constructor. The Parcel constructor reads the fields back in the
 * order writeToParcel writes them.
 */
package cn.zenvoto.family.model;

import android.os.Parcel;
import android.os.Parcelable;

import cn.zenvoto.family.utils.AppUtils;

/**
 * 广告实体类（启动页、首页轮播）
 */
public class Advertisement implements Parcelable {
    private String adImage;// 广告图片
    private String adUrl;// 点击跳转地址
    private String adTitle;// 广告标题
    private long startTime;// 开始时间（毫秒）
    private long endTime;// 结束时间（毫秒）

    public Advertisement() {
    }

    public Advertisement(String adImage, String adUrl, String adTitle) {
        // Goes through the setter so the image is converted the same way as when set directly,
        // while the url and title are stored as given.
        setAdImage(adImage);
        this.adUrl = adUrl;
        this.adTitle = adTitle;
    }

    public String getAdImage() {
        return adImage;
    }

    public void setAdImage(String adImage) {
        // Every assignment passes the value through getImageUrl, including a value that came from
        // it before.
        this.adImage = AppUtils.getImageUrl(adImage);
    }

    public String getAdUrl() {
        return adUrl;
    }

    public void setAdUrl(String adUrl) {
        this.adUrl = adUrl;
    }

    public String getAdTitle() {
        return adTitle;
    }

    public void setAdTitle(String adTitle) {
        this.adTitle = adTitle;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.adImage);
        dest.writeString(this.adUrl);
        dest.writeString(this.adTitle);
        dest.writeLong(this.startTime);
        dest.writeLong(this.endTime);
    }

    /**
     * Assigns the fields directly without calling setAdImage, so an address converted before
     * parcelling does not go through getImageUrl again. The read order must stay identical to
     * writeToParcel.
     */
    protected Advertisement(Parcel in) {
        this.adImage = in.readString();
        this.adUrl = in.readString();
        this.adTitle = in.readString();
        this.startTime = in.readLong();
        this.endTime = in.readLong();
    }

    public static final Parcelable.Creator<Advertisement> CREATOR = new Parcelable.Creator<Advertisement>() {
        @Override
        public Advertisement createFromParcel(Parcel source) {
            return new Advertisement(source);
        }

        @Override
        public Advertisement[] newArray(int size) {
            return new Advertisement[size];
        }
    };
}
