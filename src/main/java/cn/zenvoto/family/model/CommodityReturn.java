/*
 * Describes one return request: its id and number, the order and product involved, the amount and
 * quantity returned, a status code, the contact details, and the shipping company and tracking
 * code. Plain accessors fill and read the fields. writeToParcel and the Parcel constructor move
 * the whole record between Android components through CREATOR. The two sides share one fixed field
 * order, and that order is the only thing linking writing to reading.
 */
package cn.zenvoto.family.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 功能简述：退货单基本信息实体类
 */
public class CommodityReturn implements Parcelable {
    /**
     * 退货单ID
     */
    private long returnId;
    /**
     * 退货单号
     */
    private String returnNo;
    /**
     * 订单号
     */
    private String orderNo;
    /**
     * 商品ID
     */
    private long commodityId;
    /**
     * 商品名称
     */
    private String commodityName;
    /**
     * 商品图片
     */
    private String commodityImage;
    /**
     * 商品价格
     */
    private String commodityPrice;
    /**
     * 退货数量
     */
    private int returnNumber;
    /**
     * 退货金额
     */
    private double returnAmount;
    /**
     * 退货单状态
     * 待审核 已审核 退货中 退货完成
     * 0         1       2          3
     */
    private String returnStatus;
    /**
     * 联系人
     */
    private String returnContacts;
    /**
     * 联系电话
     */
    private String returnPhone;
    /**
     * 联系地址
     */
    private String returnAddress;
    /**
     * 邮寄公司
     */
    private String mailCompany;
    /**
     * 邮寄单号
     */
    private String mailCode;

    public long getCommodityId() {
        return commodityId;
    }

    public void setCommodityId(long commodityId) {
        this.commodityId = commodityId;
    }

    public String getCommodityImage() {
        return commodityImage;
    }

    public void setCommodityImage(String commodityImage) {
        this.commodityImage = commodityImage;
    }

    public String getCommodityName() {
        return commodityName;
    }

    public void setCommodityName(String commodityName) {
        this.commodityName = commodityName;
    }

    /**
     * The price is kept as text while returnAmount is a double, so any arithmetic on the price
     * needs parsing first.
     */
    public String getCommodityPrice() {
        return commodityPrice;
    }

    public void setCommodityPrice(String commodityPrice) {
        this.commodityPrice = commodityPrice;
    }

    public String getMailCode() {
        return mailCode;
    }

    public void setMailCode(String mailCode) {
        this.mailCode = mailCode;
    }

    public String getMailCompany() {
        return mailCompany;
    }

    public void setMailCompany(String mailCompany) {
        this.mailCompany = mailCompany;
    }

    public String getOrderNo() {
        return orderNo;
    }

    public void setOrderNo(String orderNo) {
        this.orderNo = orderNo;
    }

    public String getReturnAddress() {
        return returnAddress;
    }

    public void setReturnAddress(String returnAddress) {
        this.returnAddress = returnAddress;
    }

    public double getReturnAmount() {
        return returnAmount;
    }

    public void setReturnAmount(double returnAmount) {
        this.returnAmount = returnAmount;
    }

    public String getReturnContacts() {
        return returnContacts;
    }

    public void setReturnContacts(String returnContacts) {
        this.returnContacts = returnContacts;
    }

    public long getReturnId() {
        return returnId;
    }

    public void setReturnId(long returnId) {
        this.returnId = returnId;
    }

    public String getReturnNo() {
        return returnNo;
    }

    public void setReturnNo(String returnNo) {
        this.returnNo = returnNo;
    }

    public int getReturnNumber() {
        return returnNumber;
    }

    public void setReturnNumber(int returnNumber) {
        this.returnNumber = returnNumber;
    }

    public String getReturnPhone() {
        return returnPhone;
    }

    public void setReturnPhone(String returnPhone) {
        this.returnPhone = returnPhone;
    }

    /**
     * The codes "0" to "3" are strings and must be compared with equals. Commodity's
     * RETURN_STATUS_ constants use the same values.
     */
    public String getReturnStatus() {
        return returnStatus;
    }

    public void setReturnStatus(String returnStatus) {
        this.returnStatus = returnStatus;
    }


    /**
     * No file descriptors are written, so the content flags are 0.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order of writes here is the wire format. Each read in the Parcel constructor must
        // use the same type in the same position, so a new field has to be added at the same place
        // on both sides. Otherwise every later value is read from the wrong offset.
        dest.writeLong(this.returnId);
        dest.writeString(this.returnNo);
        dest.writeString(this.orderNo);
        dest.writeLong(this.commodityId);
        dest.writeString(this.commodityName);
        dest.writeString(this.commodityImage);
        // This is written as a String to match the field's type. Changing the field to a number
        // would need writeDouble here and readDouble in the constructor, changed together.
        dest.writeString(this.commodityPrice);
        dest.writeInt(this.returnNumber);
        dest.writeDouble(this.returnAmount);
        dest.writeString(this.returnStatus);
        dest.writeString(this.returnContacts);
        dest.writeString(this.returnPhone);
        dest.writeString(this.returnAddress);
        dest.writeString(this.mailCompany);
        dest.writeString(this.mailCode);
    }

    public CommodityReturn() {
    }

    /**
     * Reads fields back in the same order they were written. readString returns null for a field
     * written as null, so nullable text survives the round trip.
     */
    protected CommodityReturn(Parcel in) {
        this.returnId = in.readLong();
        this.returnNo = in.readString();
        this.orderNo = in.readString();
        this.commodityId = in.readLong();
        this.commodityName = in.readString();
        this.commodityImage = in.readString();
        this.commodityPrice = in.readString();
        this.returnNumber = in.readInt();
        this.returnAmount = in.readDouble();
        this.returnStatus = in.readString();
        this.returnContacts = in.readString();
        this.returnPhone = in.readString();
        this.returnAddress = in.readString();
        this.mailCompany = in.readString();
        this.mailCode = in.readString();
    }

    /**
     * Android uses this creator to rebuild single records and to size arrays when a list of them
     * is unparceled.
     */
    public static final Parcelable.Creator<CommodityReturn> CREATOR = new Parcelable.Creator<CommodityReturn>() {
        @Override
        public CommodityReturn createFromParcel(Parcel source) {
            return new CommodityReturn(source);
        }

        @Override
        public CommodityReturn[] newArray(int size) {
            return new CommodityReturn[size];
        }
    };
}
