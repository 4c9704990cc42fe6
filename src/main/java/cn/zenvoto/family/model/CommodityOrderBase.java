/*
 * Holds the order, contact, delivery and timing fields common to order types, and writes them to
 * an Android Parcel in one fixed sequence. Being abstract and without a CREATOR, it is never
 * parcelled on its own. A subclass such as CommodityOrderExchange supplies the CREATOR, writes
 * these fields through super.writeToParcel and then its own fields, and reads them back through
 * the protected Parcel constructor in the same order. Setters store values unchanged.
 */
package cn.zenvoto.family.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 功能简述：订单基本信息（购买订单与积分兑换订单共用）
 */
public abstract class CommodityOrderBase implements Parcelable {
    /**
     * 订单ID
     */
    private long orderId;
    /**
     * 订单号
     */
    private String orderNo;
    /**
     * 订单状态：0 待付款，1 已付款待发货，2 已发货，3 已收货
     */
    private String orderStatus;
    /**
     * 联系人
     */
    private String contacts;
    /**
     * 联系电话
     */
    private String phone;
    /**
     * 收货地址
     */
    private String address;
    /**
     * 备注
     */
    private String remark;
    /**
     * 快递公司
     */
    private String mailCompany;
    /**
     * 快递单号
     */
    private String mailCode;
    /**
     * 下单时间
     */
    private long createTime;
    /**
     * 发货时间
     */
    private long sendTime;
    /**
     * 收货时间
     */
    private long receiveTime;

    public long getOrderId() {
        return orderId;
    }

    public void setOrderId(long orderId) {
        this.orderId = orderId;
    }

    public String getOrderNo() {
        return orderNo;
    }

    public void setOrderNo(String orderNo) {
        this.orderNo = orderNo;
    }

    /**
     * Status is a String, so callers compare text codes such as "0" rather than numbers, and an
     * unknown code passes through unchecked.
     */
    public String getOrderStatus() {
        return orderStatus;
    }

    public void setOrderStatus(String orderStatus) {
        this.orderStatus = orderStatus;
    }

    public String getContacts() {
        return contacts;
    }

    public void setContacts(String contacts) {
        this.contacts = contacts;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getMailCompany() {
        return mailCompany;
    }

    public void setMailCompany(String mailCompany) {
        this.mailCompany = mailCompany;
    }

    public String getMailCode() {
        return mailCode;
    }

    public void setMailCode(String mailCode) {
        this.mailCode = mailCode;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public long getSendTime() {
        return sendTime;
    }

    public void setSendTime(long sendTime) {
        this.sendTime = sendTime;
    }

    public long getReceiveTime() {
        return receiveTime;
    }

    public void setReceiveTime(long receiveTime) {
        this.receiveTime = receiveTime;
    }

    @Override
    public int describeContents() {
        // Returns 0 because no field holds a file descriptor.
        return 0;
    }

    /**
     * Subclasses call this first and then write their own fields; their Parcel constructor calls
     * super(in) first in the same way.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order is the only layout of the parcel, since a Parcel carries no field names;
        // it must match the reads in the Parcel constructor one for one.
        dest.writeLong(this.orderId);
        // writeString accepts null and readString gives null back, so unset text fields survive
        // the round trip.
        dest.writeString(this.orderNo);
        dest.writeString(this.orderStatus);
        dest.writeString(this.contacts);
        dest.writeString(this.phone);
        dest.writeString(this.address);
        dest.writeString(this.remark);
        dest.writeString(this.mailCompany);
        dest.writeString(this.mailCode);
        // The three times are plain longs, so a time that was never set arrives as 0.
        dest.writeLong(this.createTime);
        dest.writeLong(this.sendTime);
        dest.writeLong(this.receiveTime);
    }

    public CommodityOrderBase() {
    }

    /**
     * Reads mirror writeToParcel. Swapping two reads, or reading a long where a String was
     * written, shifts every later value and also corrupts the subclass fields that follow.
     */
    protected CommodityOrderBase(Parcel in) {
        this.orderId = in.readLong();
        this.orderNo = in.readString();
        this.orderStatus = in.readString();
        this.contacts = in.readString();
        this.phone = in.readString();
        this.address = in.readString();
        this.remark = in.readString();
        this.mailCompany = in.readString();
        this.mailCode = in.readString();
        this.createTime = in.readLong();
        this.sendTime = in.readLong();
        this.receiveTime = in.readLong();
    }
}
