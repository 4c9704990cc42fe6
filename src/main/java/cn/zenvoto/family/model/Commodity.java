/*
 * Holds one product as mapped from JSON. It keeps string codes for return status, operation type
 * and removed status as constants next to the fields that carry them. Most accessors read or write
 * a field directly, but two setters reshape their input: the image setter hands it to
 * AppUtils.getImageUrl, and the description-URL setter completes relative paths through
 * getCompleteDescUrl. isFavorite turns the string flag into a boolean. The class is Serializable,
 * so a whole product or a list of them can travel as one serialized value.
 */
package cn.zenvoto.family.model;

import android.text.TextUtils;
import android.webkit.URLUtil;

import cn.zenvoto.family.utils.AppUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 功能简述：商品实体类
 */
public class Commodity implements Serializable {
    /**
     * 商品退货状态
     */
    public static final String RETURN_STATUS_PENDING_AUDIT = "0";//待审核
    /**
     * The return codes are strings, not ints, so they must be compared against returnStatus with
     * equals. They run from 0 to 3 in the order pending audit, audited, returning and finished.
     */
    public static final String RETURN_STATUS_THROUGH_AUDIT = "1";//已审核
    public static final String RETURN_STATUS_RETURNING = "2";//退货中
    public static final String RETURN_STATUS_RETURN_FINISH = "3";//退货完成
    /**
     * 经营方式   0：引流，1：自营
     */
    public static final String OPERATION_TYPE_DRAINAGE = "0";
    /**
     * These are one-character strings, so isOwn must be compared with equals rather than ==.
     */
    public static final String OPERATION_TYPE_SELF_SUPPORT = "1";

    /**
     * 商品状态
     */
    public static final String COMMODITY_STATUS_REMOVED = "1";  //下架

    // JSON映射
    /**
     * 动画识别id
     */
    private long animationId;
    /**
     * 商品品牌id
     */
    private long brandId;
    /**
     * 商家Id
     */
    private long busId;

    /**
     * 商品描述
     */
    private String commodityDescription;
    /**
     * 商品ID
     */
    private long commodityId;
    /**
     * 商品图片,Http访问图片的路径
     */
    private String commodityImage;
    /**
     * 商品图片列表
     */
    private List<CommodityImg> commodityImgList = new ArrayList<>();
    /**
     * 商品现金价格
     */
    private double commodityPrice;
    /**
     * 商品促销金额
     */
    private double commodityPromotionPrice;
    /**
     * 商品名称
     */
    private String commodityName;
    /**
     * 商品描述信息Url
     */
    private String commodityDescUrl;
    /**
     * 商品积分价格
     */
    private int commodityScorePrice;
    /**
     * 商品库存
     */
    private int commodityStock;
    /**
     * 商品类型
     */
    private int commodityType;
    /**
     * 商品URL地址
     */
    private String commodityUrl;
    /**
     * 0:普通 1:热销 2:推荐（全部商品中不区分类型）
     */
    private int hotSailType;
    /**
     * 订单号
     */
    private long orderNo;
    /**
     * 商品状态  1：下架；
     */
    private String status;
    /**
     * 经营方式   0：引流，1：自营
     */
    private String isOwn;
    /**
     * 商品收藏标志   0：未收藏，1：收藏
     */
    private String isFavorite;

    /**
     * 订单详情的商品如果为已退货的情况下，会有退货单Id和退货单的审核状态
     */
    private long returnId;
    /**
     * This only means something together with returnId. It stays null when no return was set, and
     * it is compared against the RETURN_STATUS_ constants with equals.
     */
    private String returnStatus;

    /**
     * 商品购买数量
     */
    private int commodityNumber;

    /**
     * 返回商品id与用户id对应的动画id
     */
    public long getAnimationId() {
        return animationId;
    }

    public void setAnimationId(long animationId) {
        this.animationId = animationId;
    }

    public long getBrandId() {
        return brandId;
    }

    public void setBrandId(long brandId) {
        this.brandId = brandId;
    }

    public long getBusId() {
        return busId;
    }

    public void setBusId(long busId) {
        this.busId = busId;
    }

    public String getCommodityDescription() {
        return commodityDescription;
    }

    public void setCommodityDescription(String commodityDescription) {
        this.commodityDescription = commodityDescription;
    }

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
        // The field stores whatever AppUtils.getImageUrl returns, not the raw argument, so
        // getCommodityImage may hand back a different string than was passed in. Passing a getter
        // result back in runs it through getImageUrl a second time.
        this.commodityImage = AppUtils.getImageUrl(commodityImage);
    }

    public List<CommodityImg> getCommodityImgList() {
        return commodityImgList;
    }

    /**
     * The list reference is replaced rather than copied, and a null argument replaces the empty
     * default list.
     */
    public void setCommodityImgList(List<CommodityImg> commodityImgList) {
        this.commodityImgList = commodityImgList;
    }

    public double getCommodityPrice() {
        return commodityPrice;
    }

    public void setCommodityPrice(double commodityPrice) {
        this.commodityPrice = commodityPrice;
    }

    public double getCommodityPromotionPrice() {
        return commodityPromotionPrice;
    }

    public void setCommodityPromotionPrice(double commodityPromotionPrice) {
        this.commodityPromotionPrice = commodityPromotionPrice;
    }

    public String getCommodityName() {
        return commodityName;
    }

    public String getCommodityDescUrl() {
        return commodityDescUrl;
    }

    public void setCommodityDescUrl(String commodityDescUrl) {
        // Relative paths are completed before they are stored, so "detail/7.html" is saved with
        // the service base path in front of it. Absolute http or https addresses are kept as
        // given, and so are null and empty input.
        this.commodityDescUrl = getCompleteDescUrl(commodityDescUrl);
    }

    public void setCommodityName(String commodityName) {
        this.commodityName = commodityName;
    }

    public int getCommodityScorePrice() {
        return commodityScorePrice;
    }

    public void setCommodityScorePrice(int commodityScorePrice) {
        this.commodityScorePrice = commodityScorePrice;
    }

    public int getCommodityStock() {
        return commodityStock;
    }

    public void setCommodityStock(int commodityStock) {
        this.commodityStock = commodityStock;
    }

    public int getCommodityType() {
        return commodityType;
    }

    public void setCommodityType(int commodityType) {
        this.commodityType = commodityType;
    }

    public String getCommodityUrl() {
        return commodityUrl;
    }

    public void setCommodityUrl(String commodityUrl) {
        this.commodityUrl = commodityUrl;
    }

    public int getHotSailType() {
        return hotSailType;
    }

    public void setHotSailType(int hotSailType) {
        this.hotSailType = hotSailType;
    }

    public long getOrderNo() {
        return orderNo;
    }

    public void setOrderNo(long orderNo) {
        this.orderNo = orderNo;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getIsOwn() {
        return isOwn;
    }

    public void setIsOwn(String isOwn) {
        this.isOwn = isOwn;
    }


    public String getReturnStatus() {
        return returnStatus;
    }

    public void setReturnStatus(String returnStatus) {
        this.returnStatus = returnStatus;
    }

    public int getCommodityNumber() {
        return commodityNumber;
    }

    public void setCommodityNumber(int commodityNumber) {
        this.commodityNumber = commodityNumber;
    }

    public long getReturnId() {
        return returnId;
    }

    public void setReturnId(long returnId) {
        this.returnId = returnId;
    }

    public String getIsFavorite() {
        return isFavorite;
    }

    public void setIsFavorite(String isFavorite) {
        this.isFavorite = isFavorite;
    }

    /**
     * Returns true only when the flag is exactly "1"; null, "0" or any other text gives false.
     * Calling equals on the literal keeps a null flag from throwing.
     */
    public boolean isFavorite() {
        return "1".equals(isFavorite);
    }

    /**
     * 拼凑描述地址：相对路径补全为服务地址下的完整路径
     */
    private static String getCompleteDescUrl(String DescUrl) {
        // Both checks must pass before the prefix is added. Null or empty input comes back
        // unchanged, and so does any address that URLUtil.isNetworkUrl accepts as http or https.
        // For example, "a/b.html" gains the base path, while a full https address is returned as
        // is.
        if (!TextUtils.isEmpty(DescUrl) && !URLUtil.isNetworkUrl(DescUrl)) {
            return "http://api.example/app-service/" + DescUrl;
        } else {
            return DescUrl;

        }
    }

    @Override
    public String toString() {
        // Lists every field except isFavorite, and prints the image list through its own toString.
        return "Commodity{" +
                "animationId=" + animationId +
                ", commodityId=" + commodityId +
                ", commodityName='" + commodityName + '\'' +
                ", commodityType=" + commodityType +
                ", commodityDescription='" + commodityDescription + '\'' +
                ", commodityImage='" + commodityImage + '\'' +
                ", commodityStock=" + commodityStock +
                ", commodityPrice=" + commodityPrice +
                ", commodityPromotionPrice=" + commodityPromotionPrice +
                ", commodityUrl='" + commodityUrl + '\'' +
                ", commodityDescUrl='" + commodityDescUrl + '\'' +
                ", commodityScorePrice=" + commodityScorePrice +
                ", brandId=" + brandId +
                ", busId=" + busId +
                ", hotSailType=" + hotSailType +
                ", orderNo=" + orderNo +
                ", status='" + status + '\'' +
                ", isOwn='" + isOwn + '\'' +
                ", commodityImgList=" + commodityImgList +
                ", commodityNumber=" + commodityNumber +
                ", returnId=" + returnId +
                ", returnStatus='" + returnStatus + '\'' +
                '}';
    }


}
