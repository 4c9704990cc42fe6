package cn.zenvoto.family.activity.find;

import android.view.View;

import cn.zenvoto.family.R;
import cn.zenvoto.family.activity.base.BaseFragment;

/**
 * 发现标签页：活动中心、魔法绘本、我的积分入口
 */
public class FindFragment extends BaseFragment implements View.OnClickListener {

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_find;
    }

    @Override
    protected void findViews() {
        find(R.id.layout_activity_centre).setOnClickListener(this);
        find(R.id.layout_magic_book).setOnClickListener(this);
        find(R.id.layout_user_integral).setOnClickListener(this);
    }

    @Override
    protected void setViews() {
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_activity_centre:
                startActivity(AcCenterActivity.class);
                break;
            case R.id.layout_magic_book:
                startActivity(MagicBookActivity.class);
                break;
            case R.id.layout_user_integral:
                // 我的积分需要登录
                startActivity(UserIntegralActivity.class, true);
                break;
        }
    }
}
