/*
 * Holds one activity entry (ID, title, image, time, content and link) and can pass between Android
 * components as a Parcelable. setAcImage passes the value through AppUtils.getImageUrl, while the
 * full constructor and the Parcel constructor store the image as given. Only values set through
 * the setter are converted.
 */
package cn.zenvoto.family.model;

import android.os.Parcel;
import android.os.Parcelable;

import cn.zenvoto.family.utils.AppUtils;

/**
 * 活动信息
 */
public class ActivityInfo implements Parcelable {
    private long acId;
    private String acTitle;
    private String acImage;
    private String acTime;
    private String acContent;
    private String acUrl;

    public ActivityInfo() {
    }

    public ActivityInfo(long acId, String acTitle, String acImage, String acTime, String acContent, String acUrl) {
        this.acId = acId;
        this.acTitle = acTitle;
        this.acImage = acImage;
        this.acTime = acTime;
        this.acContent = acContent;
        this.acUrl = acUrl;
    }

    public long getAcId() {
        return acId;
    }

    public void setAcId(long acId) {
        this.acId = acId;
    }

    public String getAcTitle() {
        return acTitle;
    }

    public void setAcTitle(String acTitle) {
        this.acTitle = acTitle;
    }

    public String getAcImage() {
        return acImage;
    }

    public void setAcImage(String acImage) {
        // A value later written to a Parcel is read back exactly as stored, so an image set here
        // is not converted a second time on the receiving side.
        this.acImage = AppUtils.getImageUrl(acImage);
    }

    public String getAcTime() {
        return acTime;
    }

    public void setAcTime(String acTime) {
        this.acTime = acTime;
    }

    public String getAcContent() {
        return acContent;
    }

    public void setAcContent(String acContent) {
        this.acContent = acContent;
    }

    public String getAcUrl() {
        return acUrl;
    }

    public void setAcUrl(String acUrl) {
        this.acUrl = acUrl;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Fields are written in a fixed order that the Parcel constructor below must read back
        // exactly; a new field must be added at the same position in both.
        dest.writeLong(this.acId);
        dest.writeString(this.acTitle);
        dest.writeString(this.acImage);
        dest.writeString(this.acTime);
        dest.writeString(this.acContent);
        dest.writeString(this.acUrl);
    }

    protected ActivityInfo(Parcel in) {
        this.acId = in.readLong();
        this.acTitle = in.readString();
        this.acImage = in.readString();
        this.acTime = in.readString();
        this.acContent = in.readString();
        this.acUrl = in.readString();
    }

    public static final Parcelable.Creator<ActivityInfo> CREATOR = new Parcelable.Creator<ActivityInfo>() {
        public ActivityInfo createFromParcel(Parcel source) {
            return new ActivityInfo(source);
        }

        // Used by Parcel to build typed arrays; the slots start out null.
        public ActivityInfo[] newArray(int size) {
            return new ActivityInfo[size];
        }
    };
}
