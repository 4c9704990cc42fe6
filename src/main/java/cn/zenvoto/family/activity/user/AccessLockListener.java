/*
 * Callbacks by which AccessLockDialog reports access granted, refused, or no gesture password set.
 */
package cn.zenvoto.family.activity.user;

public interface AccessLockListener {
    public void onAccessSuccess();
    public void onAccessFail();
    public void onAccessNotSet();
}
