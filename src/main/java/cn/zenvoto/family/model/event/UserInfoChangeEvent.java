/*
 * Carries several independent change flags in one event object. All flags start false, and a
 * sender sets only those that apply, so one event can report both a family switch and a
 * favourite-type change at once. Subscribers test each flag they care about rather than relying on
 * the event type.
 */
package cn.zenvoto.family.model.event;

/**
 * EventBus 事件：用户或家人信息有变化，各标志说明变化的内容
 */
public class UserInfoChangeEvent {
    private boolean userFamilySwitch;// 切换了当前家人
    private boolean userFamilyUpdate;// 家人信息有修改
    private boolean currentUserFamilyUpdate;// 当前家人的信息有修改
    private boolean currentUserFamilyFavoTypeUpdate;// 当前家人喜欢的动画分类有修改
    private boolean userLogout;// 用户退出登录

    /**
     * A freshly built event reports no change until a setter turns a flag on.
     */
    public UserInfoChangeEvent() {
    }

    public boolean isUserFamilySwitch() {
        return userFamilySwitch;
    }

    public void setUserFamilySwitch(boolean userFamilySwitch) {
        this.userFamilySwitch = userFamilySwitch;
    }

    public boolean isUserFamilyUpdate() {
        return userFamilyUpdate;
    }

    public void setUserFamilyUpdate(boolean userFamilyUpdate) {
        this.userFamilyUpdate = userFamilyUpdate;
    }

    public boolean isCurrentUserFamilyUpdate() {
        return currentUserFamilyUpdate;
    }

    public void setCurrentUserFamilyUpdate(boolean currentUserFamilyUpdate) {
        this.currentUserFamilyUpdate = currentUserFamilyUpdate;
    }

    public boolean isCurrentUserFamilyFavoTypeUpdate() {
        return currentUserFamilyFavoTypeUpdate;
    }

    public void setCurrentUserFamilyFavoTypeUpdate(boolean currentUserFamilyFavoTypeUpdate) {
        this.currentUserFamilyFavoTypeUpdate = currentUserFamilyFavoTypeUpdate;
    }

    public boolean isUserLogout() {
        return userLogout;
    }

    public void setUserLogout(boolean userLogout) {
        this.userLogout = userLogout;
    }
}
