/*
 * Represents an order: it adds the product list, the paid amount and the payment time to
 * CommodityOrderBase. All of these, base fields included, are carried across an Android Parcel
 * through CREATOR.
 */
package cn.zenvoto.family.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * 功能简述：商品订单实体类
 */
public class CommodityOrder extends CommodityOrderBase {
    /**
     * 商品信息
     */
    private ArrayList<Commodity> detailList;
    /**
     * 支付金额
     */
    private double payAmount;
    /**
     * 支付时间
     */
    private long payTime;

    public ArrayList<Commodity> getDetailList() {
        return detailList;
    }

    public void setDetailList(ArrayList<Commodity> detailList) {
        this.detailList = detailList;
    }

    public double getPayAmount() {
        return payAmount;
    }

    public void setPayAmount(double payAmount) {
        this.payAmount = payAmount;
    }

    public long getPayTime() {
        return payTime;
    }

    public void setPayTime(long payTime) {
        this.payTime = payTime;
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Base fields go first here, and the constructor calls super(in) first, so the two sides
        // stay in step. The three fields below must be read back in exactly this order.
        super.writeToParcel(dest, flags);
        dest.writeDouble(this.payAmount);
        // Commodity is Serializable rather than Parcelable, so writeList stores each item as a
        // serialized value.
        dest.writeList(this.detailList);
        dest.writeLong(this.payTime);
    }

    public CommodityOrder() {
    }

    protected CommodityOrder(Parcel in) {
        super(in);
        this.payAmount = in.readDouble();
        // Passing Commodity's class loader lets the serialized items be resolved when they are
        // read back.
        this.detailList = in.readArrayList(Commodity.class.getClassLoader());
        this.payTime = in.readLong();
    }

    public static final Parcelable.Creator<CommodityOrder> CREATOR = new Parcelable.Creator<CommodityOrder>() {
        @Override
        public CommodityOrder createFromParcel(Parcel source) {
            return new CommodityOrder(source);
        }

        @Override
        public CommodityOrder[] newArray(int size) {
            return new CommodityOrder[size];
        }
    };
}
