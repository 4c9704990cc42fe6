/*
 * Describes one episode and is parcelled as the id, the episode number and then four strings.
 * Identity is videoId alone, so two Video objects with different names but the same id are equal
 * and share a hash code. The image setter completes relative paths through AppUtils.getImageUrl,
 * and every other setter stores its value unchanged.
 */
package cn.zenvoto.family.model;

import android.os.Parcel;
import android.os.Parcelable;

import cn.zenvoto.family.utils.AppUtils;

/**
 * 动画的一集视频
 */
public class Video implements Parcelable {
    private long videoId;// 视频ID
    private int videoNumber;// 集数
    private String videoName;// 名称
    private String videoImage;// 图片地址
    private String videoResource;// 视频来源，youku 或其它（网页播放）
    private String videoUrl;// 优酷的视频id，或网页地址

    public Video() {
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
        this.videoImage = AppUtils.getImageUrl(videoImage);
    }

    public String getVideoResource() {
        return videoResource;
    }

    public void setVideoResource(String videoResource) {
        this.videoResource = videoResource;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    /**
     * Two videos are the same episode when their videoId matches.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        // getClass keeps subclasses from comparing equal to a plain Video.
        if (o == null || getClass() != o.getClass())
            return false;
        return videoId == ((Video) o).videoId;
    }

    @Override
    public int hashCode() {
        // Same folding as Long.hashCode: id 7 gives 7, and an id whose high and low 32-bit words
        // are equal gives 0.
        return (int) (videoId ^ (videoId >>> 32));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.videoId);
        dest.writeInt(this.videoNumber);
        dest.writeString(this.videoName);
        dest.writeString(this.videoImage);
        dest.writeString(this.videoResource);
        dest.writeString(this.videoUrl);
    }

    /**
     * Reads follow the write order exactly. videoImage is assigned directly here, keeping the
     * address that was completed when it was first set.
     */
    protected Video(Parcel in) {
        this.videoId = in.readLong();
        this.videoNumber = in.readInt();
        this.videoName = in.readString();
        this.videoImage = in.readString();
        this.videoResource = in.readString();
        this.videoUrl = in.readString();
    }

    public static final Parcelable.Creator<Video> CREATOR = new Parcelable.Creator<Video>() {
        @Override
        public Video createFromParcel(Parcel source) {
            return new Video(source);
        }

        @Override
        public Video[] newArray(int size) {
            return new Video[size];
        }
    };
}
