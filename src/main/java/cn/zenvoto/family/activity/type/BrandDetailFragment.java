/*
 * Holds a brand description and shows it in a text view. setBrandDesc may arrive before or after
 * the view exists, and setViews applies whatever value is stored at that point.
 */
package cn.zenvoto.family.activity.type;

import android.widget.TextView;

import cn.zenvoto.family.R;
import cn.zenvoto.family.activity.base.BaseFragment;

public class BrandDetailFragment extends BaseFragment {
    private String brandDesc = "";
    private TextView tvBrandDesc;

    @Override
    protected void findViews() {
        tvBrandDesc = find(R.id.tv_brand_desc);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_brand_detail;
    }



    @Override
    protected void setViews() {
        tvBrandDesc.setText(brandDesc);
    }

    public String getBrandDesc() {
        return brandDesc;
    }

    public void setBrandDesc(String brandDesc) {
        this.brandDesc = brandDesc;
        // Before findViews has run, the text is only stored, and setViews shows it later.
        if( tvBrandDesc!= null){
            tvBrandDesc.setText(brandDesc);
        }
    }
}
