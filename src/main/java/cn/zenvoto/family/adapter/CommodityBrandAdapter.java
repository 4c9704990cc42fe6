/*
 * Lists brands by name in commodity_brand_item rows, writing each name into tv_content;
 * CommodityStringAdapter fills the same layout with plain strings.
 */
package cn.zenvoto.family.adapter;

import android.content.Context;

import cn.zenvoto.family.R;
import cn.zenvoto.family.model.Brand;

import java.util.List;

/**
 * 商品品牌
 */
public class CommodityBrandAdapter extends CommonAdapter<Brand> {

    public CommodityBrandAdapter(Context context, List<Brand> brands) {
        super(context, brands, R.layout.commodity_brand_item);
    }

    @Override
    public void convert(CommonViewHolder helper, int position, Brand item) {
        helper.setText(R.id.tv_content, item.getBrandName());
    }
}
