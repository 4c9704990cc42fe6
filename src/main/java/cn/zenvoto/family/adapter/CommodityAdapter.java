/*
 * Binds commodities either to a single-column list row or to a card. The constructor flag chooses
 * the layout and image options, and whether the removed overlay is set. convert loads image and
 * name, then shows the points price only when it is positive and the RMB price only when it is
 * non-zero. With a promotion price, the RMB text is the red promotion price, a space, then the
 * original price in gray, struck through and at 12 dp. Otherwise it is the plain price.
 */
package cn.zenvoto.family.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StrikethroughSpan;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.zenvoto.family.R;
import cn.zenvoto.family.application.KanKanApplication;
import cn.zenvoto.family.constant.ImageLoderConstants;
import cn.zenvoto.family.constant.RoundedBitmapDisplayer;
import cn.zenvoto.family.model.Commodity;
import cn.zenvoto.family.utils.PixelUtils;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 商品
 */
public class CommodityAdapter extends CommonAdapter<Commodity> {
    private ImageLoader imageLoader = ImageLoader.getInstance();
    private DisplayImageOptions displayOptions;
    /**
     * Read in convert: only card rows set the removed overlay.
     */
    private boolean isListView;    //是否是list界面

    public CommodityAdapter(Context context, List<Commodity> commodities,boolean isListview) {
        // List rows use item_mall_single with rounded-corner options, and card rows use item_mall
        // with the card-view default options.
        super(context, commodities, isListview ? R.layout.item_mall_single : R.layout.item_mall);
        isListView = isListview;
        if (isListview) {
            displayOptions = ImageLoderConstants.DisplayOptions
                    .getDefaultDisplayOptionsBuilder().displayer(
                            new RoundedBitmapDisplayer(
                                    KanKanApplication.getInstance()
                                            .getResources()
                                            .getDimensionPixelSize(
                                                    R.dimen.card_corner_radius),
                                    true, false, true, false)).build();
        }else{
            displayOptions = ImageLoderConstants.DisplayOptions.getCardViewDefaultDisplayImageOptions();
        }
    }

    @Override
    public void convert(CommonViewHolder helper, int position, Commodity item) {
        imageLoader.displayImage(item.getCommodityImage(),
                (ImageView) helper.getView(R.id.iv_commodity), displayOptions);
        helper.setText(R.id.tv_title, item.getCommodityName());

        //积分价格
        int scorePrice = item.getCommodityScorePrice();
        // A points price of zero or less hides the whole points block.
        if (scorePrice > 0) {
            helper.setVisibility(R.id.layout_price_score, View.VISIBLE);
            helper.setText(R.id.tv_price, String.valueOf(scorePrice));
        } else {
            helper.setVisibility(R.id.layout_price_score, View.GONE);
        }

        //人民币价格
        if (0 == item.getCommodityPrice()) {
            helper.setVisibility(R.id.layout_price_rmb, View.GONE);
        } else {
            StringBuffer priceContent = new StringBuffer();
            if (item.getCommodityPromotionPrice() != 0) {
                TextView tvPrice = helper.getView(R.id.tv_price_rmb);
                // Cleared first because the parts below are appended, and append adds to whatever
                // text the view already holds.
                tvPrice.setText("");

                //促销价格
                String promotionPrice =
                        String.valueOf(item.getCommodityPromotionPrice());
                SpannableString promotionPriceSpanString =
                        new SpannableString(promotionPrice);
                ForegroundColorSpan promotionPriceColorSpan =
                        new ForegroundColorSpan(Color.RED);
                promotionPriceSpanString.setSpan(promotionPriceColorSpan, 0,
                        promotionPrice.length(),
                        Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                // Example: a promotion price of 80 and a price of 100 give "80 100", with 80 in
                // red and 100 gray, struck through and smaller.
                tvPrice.append(promotionPriceSpanString);
                tvPrice.append(" ");

                //原始价格
                String price =
                        String.valueOf(item.getCommodityPrice());
                SpannableString priceSpanString = new SpannableString(price);
                ForegroundColorSpan span =
                        new ForegroundColorSpan(Color.GRAY);
                priceSpanString.setSpan(span, 0, price.length(),
                        Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                StrikethroughSpan strikethroughSpan =
                        new StrikethroughSpan();
                priceSpanString.setSpan(strikethroughSpan, 0,
                        price.length(),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                AbsoluteSizeSpan sizeSpan =
                        new AbsoluteSizeSpan(PixelUtils.dp2px(12));
                priceSpanString.setSpan(sizeSpan, 0, price.length(),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                tvPrice.append(priceSpanString);
            } else {
                helper.setText(R.id.tv_price_rmb,
                        String.valueOf(item.getCommodityPrice()));
            }

            helper.setVisibility(R.id.layout_price_rmb, View.VISIBLE);
        }

        if (!isListView){
            // Calling equals on the constant means a null status simply hides the overlay.
            if (Commodity.COMMODITY_STATUS_REMOVED.equals(item.getStatus())) {
                helper.setVisibility(R.id.layout_commodity_removed, View.VISIBLE);
            } else {
                helper.setVisibility(R.id.layout_commodity_removed, View.GONE);
            }
        }

        ImageView ivMore = helper.getView(R.id.iv_more);
        // Tapping the more icon only logs. The listener is set on every bind and replaces the
        // earlier one.
        ivMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.i("info", "-----ivMore----");
            }
        });
    }
}
