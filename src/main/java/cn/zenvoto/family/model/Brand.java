/*
 * Parcelable brand record holding an id, a name, a logo, an image, a "0"/"1" recommendation flag
 * and a searchIndex. BrandCharacterComparable uses the first letter of searchIndex for A-Z
 * grouping. The logo and image setters store what AppUtils.getImageUrl returns, and the Parcel
 * constructor reads the fields back in the order they were written.
 */
package cn.zenvoto.family.model;

import android.os.Parcel;
import android.os.Parcelable;

import cn.zenvoto.family.utils.AppUtils;

/**
 * 品牌实体类
 */
public class Brand implements Parcelable {
    private long brandId;// 品牌ID
    private String brandName;// 品牌名称
    private String brandLogo;// 品牌Logo
    private String brandImage;// 品牌图片
    private String isRecommend;// 是否热门推荐 0:否 1:是
    /**
     * Only the first character matters for grouping: a letter in either case picks its section,
     * and anything else, including null, puts the brand under "#".
     */
    private String searchIndex;// 检索字母（拼音）

    public Brand() {
    }

    public long getBrandId() {
        return brandId;
    }

    public void setBrandId(long brandId) {
        this.brandId = brandId;
    }

    public String getBrandName() {
        return brandName;
    }

    public void setBrandName(String brandName) {
        this.brandName = brandName;
    }

    public String getBrandLogo() {
        return brandLogo;
    }

    public void setBrandLogo(String brandLogo) {
        // Unlike the name, both image fields are converted on assignment, and the getters return
        // the stored form.
        this.brandLogo = AppUtils.getImageUrl(brandLogo);
    }

    public String getBrandImage() {
        return brandImage;
    }

    public void setBrandImage(String brandImage) {
        this.brandImage = AppUtils.getImageUrl(brandImage);
    }

    public String getIsRecommend() {
        return isRecommend;
    }

    public void setIsRecommend(String isRecommend) {
        this.isRecommend = isRecommend;
    }

    public String getSearchIndex() {
        return searchIndex;
    }

    public void setSearchIndex(String searchIndex) {
        this.searchIndex = searchIndex;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order here is the read order in the Parcel constructor: id, name, logo, image,
        // flag, searchIndex.
        dest.writeLong(this.brandId);
        dest.writeString(this.brandName);
        dest.writeString(this.brandLogo);
        dest.writeString(this.brandImage);
        dest.writeString(this.isRecommend);
        dest.writeString(this.searchIndex);
    }

    /**
     * Assigns the fields directly instead of using the converting setters, so values converted
     * before parcelling are kept as they were.
     */
    protected Brand(Parcel in) {
        this.brandId = in.readLong();
        this.brandName = in.readString();
        this.brandLogo = in.readString();
        this.brandImage = in.readString();
        this.isRecommend = in.readString();
        this.searchIndex = in.readString();
    }

    public static final Parcelable.Creator<Brand> CREATOR = new Parcelable.Creator<Brand>() {
        @Override
        public Brand createFromParcel(Parcel source) {
            return new Brand(source);
        }

        @Override
        public Brand[] newArray(int size) {
            return new Brand[size];
        }
    };
}
