/*
 * Shows recommended commodities in a grid and opens a detail screen for the one tapped.
 * setCommodities replaces the contents of the list the adapter was built over, so new data appears
 * once the adapter is notified. Data that arrives before onCreate is kept and shown later.
 */
package cn.zenvoto.family.activity.type;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import cn.zenvoto.family.R;
import cn.zenvoto.family.activity.base.BaseFragment;
import cn.zenvoto.family.activity.mall.CommodityDetailActivity;
import cn.zenvoto.family.adapter.CommodityAdapter;
import cn.zenvoto.family.model.Commodity;

import java.util.ArrayList;
import java.util.List;

public class RelatedRecommendFragment extends BaseFragment implements AdapterView.OnItemClickListener {
    private GridView gvProduct;
    /**
     * Never reassigned, so the adapter, setCommodities and onItemClick always share this one list.
     */
    private ArrayList<Commodity> commodities = new ArrayList<>();
    private CommodityAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        adapter = new CommodityAdapter(context,commodities,false);
    }

    @Override
    protected void findViews() {
        gvProduct = find(R.id.gv_related_recommend);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_brand_related_recommend;
    }

    @Override
    protected void setViews() {
        gvProduct.setAdapter(adapter);
        gvProduct.setOnItemClickListener(this);
    }

    @Override
    protected void onFirstShow() {
        super.onFirstShow();
    }

    /**
     * The argument must not be null. When it arrives before onCreate, the adapter does not exist
     * yet, and the items wait in the list until the adapter is created over it.
     */
    public void setCommodities(List<Commodity> data){
        commodities.clear();
        commodities.addAll(data);

        if( adapter!= null){
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(activity, CommodityDetailActivity.class);
        intent.putExtra("commodity",commodities.get(position));
        activity.startActivity(intent);

    }
}
