/*
 * Serializable delivery address whose region is split into separate province, city and county
 * fields beside the street detail. Setters store values unchanged, with no validation of the phone
 * or any other field.
 */
package cn.zenvoto.family.model;

import java.io.Serializable;

/**
 * 功能简述：用户收货地址实体类
 */
public class UserReceiveAddress implements Serializable {
    /**
     * 地址ID
     */
    private long addressId;
    /**
     * 收货人
     */
    private String addressName;
    /**
     * 联系电话
     */
    private String addressPhone;
    /**
     * 省
     */
    private String addressProvince;
    /**
     * 市
     */
    private String addressCity;
    /**
     * 区/县
     */
    private String addressCounty;
    /**
     * 详细地址
     */
    private String addressDetail;
    /**
     * 是否默认地址 0:否 1:是
     */
    private String isDefault;

    public UserReceiveAddress() {
    }

    public long getAddressId() {
        return addressId;
    }

    /**
     * The id is a long that stays 0 on an instance built with the no-arg constructor until a
     * caller sets it.
     */
    public void setAddressId(long addressId) {
        this.addressId = addressId;
    }

    public String getAddressName() {
        return addressName;
    }

    public void setAddressName(String addressName) {
        this.addressName = addressName;
    }

    public String getAddressPhone() {
        return addressPhone;
    }

    public void setAddressPhone(String addressPhone) {
        // No format check is made; any text is kept.
        this.addressPhone = addressPhone;
    }

    public String getAddressProvince() {
        return addressProvince;
    }

    /**
     * Province, city and county are separate strings. A caller that shows one address line must
     * join them with the detail itself.
     */
    public void setAddressProvince(String addressProvince) {
        this.addressProvince = addressProvince;
    }

    public String getAddressCity() {
        return addressCity;
    }

    public void setAddressCity(String addressCity) {
        this.addressCity = addressCity;
    }

    public String getAddressCounty() {
        return addressCounty;
    }

    public void setAddressCounty(String addressCounty) {
        this.addressCounty = addressCounty;
    }

    public String getAddressDetail() {
        return addressDetail;
    }

    public void setAddressDetail(String addressDetail) {
        this.addressDetail = addressDetail;
    }

    public String getIsDefault() {
        return isDefault;
    }

    /**
     * Callers compare with the string "1", not a boolean or an int. Values other than the two
     * codes are kept as given.
     */
    public void setIsDefault(String isDefault) {
        this.isDefault = isDefault;
    }
}
