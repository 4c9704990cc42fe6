/*
 * Adds the exchange quantity, the points spent, the exchanged Commodity and a list image to the
 * shared order fields. Parcelling writes the base fields first through super.writeToParcel and
 * then these four. The Parcel constructor calls super(in) before reading them in the same order,
 * and CREATOR rebuilds instances through that constructor.
 */
package cn.zenvoto.family.model;

import android.os.Parcel;
import android.os.Parcelable;

import cn.zenvoto.family.utils.AppUtils;

/**
 * 功能简述：积分兑换订单实体类
 */
public class CommodityOrderExchange extends CommodityOrderBase {
    /**
     * 兑换数量
     */
    private int number;
    /**
     * 消耗积分
     */
    private int scoreAmount;
    /**
     * 兑换的商品
     */
    private Commodity commodity;
    /**
     * 商品图片（列表显示用）
     */
    private String commodityImage;

    public int getNumber() {
        return number;
    }

    public void setNumber(int number) {
        this.number = number;
    }

    public int getScoreAmount() {
        return scoreAmount;
    }

    public void setScoreAmount(int scoreAmount) {
        this.scoreAmount = scoreAmount;
    }

    public Commodity getCommodity() {
        return commodity;
    }

    public void setCommodity(Commodity commodity) {
        this.commodity = commodity;
    }

    public String getCommodityImage() {
        return commodityImage;
    }

    public void setCommodityImage(String commodityImage) {
        // The path is completed here. The Parcel constructor assigns the field directly, which
        // keeps the address that was already completed.
        this.commodityImage = AppUtils.getImageUrl(commodityImage);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(this.number);
        dest.writeInt(this.scoreAmount);
        // Commodity is Serializable, not Parcelable.
        dest.writeSerializable(this.commodity);
        dest.writeString(this.commodityImage);
    }

    public CommodityOrderExchange() {
    }

    protected CommodityOrderExchange(Parcel in) {
        // Must come first, since the base fields sit ahead of these in the parcel.
        super(in);
        this.number = in.readInt();
        this.scoreAmount = in.readInt();
        // The cast holds because writeToParcel wrote a Commodity in this slot.
        this.commodity = (Commodity) in.readSerializable();
        this.commodityImage = in.readString();
    }

    /**
     * Required by Parcelable here, as the abstract base offers none.
     */
    public static final Parcelable.Creator<CommodityOrderExchange> CREATOR = new Parcelable.Creator<CommodityOrderExchange>() {
        @Override
        public CommodityOrderExchange createFromParcel(Parcel source) {
            return new CommodityOrderExchange(source);
        }

        @Override
        public CommodityOrderExchange[] newArray(int size) {
            return new CommodityOrderExchange[size];
        }
    };
}
