/*
 * Puts the default address first. A default against a non-default gives -1, so it sorts earlier.
 * Equal flags give 0, and a stable sort such as Collections.sort then keeps their input order.
 */
package cn.zenvoto.family.comparator;

import cn.zenvoto.family.model.UserReceiveAddress;

import java.util.Comparator;

/**
 * 收货地址排序：默认地址（isDefault 为 "1"）排在最前，其余保持原顺序
 */
public class ReceiveAddressComparatpr implements Comparator<UserReceiveAddress> {

    @Override
    public int compare(UserReceiveAddress lhs, UserReceiveAddress rhs) {
        boolean l = "1".equals(lhs.getIsDefault());
        boolean r = "1".equals(rhs.getIsDefault());
        return l == r ? 0 : (l ? -1 : 1);
    }
}
