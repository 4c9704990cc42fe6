/*
 * Lists commodity types by name: each CommodityType's type name goes into tv_content of a
 * commodity_type_item row, and no other view is bound.
 */
package cn.zenvoto.family.adapter;

import android.content.Context;

import cn.zenvoto.family.R;
import cn.zenvoto.family.model.CommodityType;

import java.util.List;

/**
 * 商品类型
 */
public class CommodityTypeAdapter extends CommonAdapter<CommodityType> {

    public CommodityTypeAdapter(Context context, List<CommodityType> types) {
        super(context, types, R.layout.commodity_type_item);
    }

    @Override
    public void convert(CommonViewHolder helper, int position, CommodityType item) {
        helper.setText(R.id.tv_content, item.getTypeName());
    }
}
