/*
 * Holds one product image address; setImgUrl passes the value through AppUtils.getImageUrl, so a
 * relative path is stored as a full address.
 */
package cn.zenvoto.family.model;

import cn.zenvoto.family.utils.AppUtils;

import java.io.Serializable;

/**
 * 功能简述：商品图片实体类
 */
public class CommodityImg implements Serializable {
    private String imgUrl;// 图片地址

    public CommodityImg() {
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = AppUtils.getImageUrl(imgUrl);
    }
}
