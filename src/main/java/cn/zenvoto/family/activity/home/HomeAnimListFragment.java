/*
 * Fragment that returns 0 as its layout id and leaves both view hooks empty.
 */
package cn.zenvoto.family.activity.home;

import cn.zenvoto.family.activity.base.BaseFragment;

public class HomeAnimListFragment extends BaseFragment {
    @Override
    protected int getLayoutId() {
        return 0;
    }

    @Override
    protected void findViews() {

    }

    @Override
    protected void setViews() {

    }
}
