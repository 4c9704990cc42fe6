/*
 * Holds one magic picture book's id, name, cover image path, description and owning brand id. It
 * is Serializable, so it can be handed around as a single value.
 */
package cn.zenvoto.family.model;

import java.io.Serializable;

/**
 * 功能简述：魔法绘本的实体类
 */
public class MagicBook implements Serializable {
    private int mgbId;//魔法绘本Id
    private String mgbName;//绘本名称
    private String mgbImage;//封面图片的下载路径
    private String mgbDescription;//绘本的简单介绍
    private int brandId;//魔术绘本是属于哪个品牌的


    public MagicBook() {
    }

    /**
     * This form leaves mgbImage null and brandId 0, so callers that use it must set those fields
     * afterwards if they need them.
     */
    public MagicBook(int mgbId, String mgbName, String mgbDescription) {
        this.mgbId = mgbId;
        this.mgbName = mgbName;
        this.mgbDescription = mgbDescription;
    }

    /**
     * Fills every field, storing each argument as given without any checks.
     */
    public MagicBook(int mgbId, String mgbName, String mgbImage, String mgbDescription, int brandId) {
        this.mgbId = mgbId;
        this.mgbName = mgbName;
        this.mgbImage = mgbImage;
        this.mgbDescription = mgbDescription;
        this.brandId = brandId;
    }

    public int getMgbId() {
        return mgbId;
    }

    public void setMgbId(int mgbId) {
        this.mgbId = mgbId;
    }

    public String getMgbName() {
        return mgbName;
    }

    public void setMgbName(String mgbName) {
        this.mgbName = mgbName;
    }

    public String getMgbImage() {
        return mgbImage;
    }

    public void setMgbImage(String mgbImage) {
        this.mgbImage = mgbImage;
    }

    public String getMgbDescription() {
        return mgbDescription;
    }

    public void setMgbDescription(String mgbDescription) {
        this.mgbDescription = mgbDescription;
    }

    public int getBrandId() {
        return brandId;
    }

    public void setBrandId(int brandId) {
        this.brandId = brandId;
    }
}
