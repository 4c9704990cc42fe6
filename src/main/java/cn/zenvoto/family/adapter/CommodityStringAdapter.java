/*
 * Shows each string unchanged in tv_content of a commodity_brand_item row, the layout
 * CommodityBrandAdapter fills with brand names.
 */
package cn.zenvoto.family.adapter;

import android.content.Context;

import cn.zenvoto.family.R;

import java.util.List;

/**
 * 商品字符串
 */
public class CommodityStringAdapter extends CommonAdapter<String> {

    public CommodityStringAdapter(Context context, List<String> strings) {
        super(context, strings, R.layout.commodity_brand_item);
    }

    @Override
    public void convert(CommonViewHolder helper, int position, String item) {
        helper.setText(R.id.tv_content, item);
    }
}
