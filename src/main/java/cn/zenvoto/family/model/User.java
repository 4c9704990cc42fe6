/*
 * Serializable account data for the logged-in user; every setter stores its value unchanged, with
 * no checking or conversion. CommTools.getUserId reads the current User from the application and
 * returns this id as a String.
 */
package cn.zenvoto.family.model;

import java.io.Serializable;

/**
 * 功能简述：用户实体类
 */
public class User implements Serializable {
    /**
     * 用户ID
     */
    private long userId;
    /**
     * 手机号
     */
    private String userPhone;
    /**
     * 密码（已加密）
     */
    private String userPassword;
    /**
     * 昵称
     */
    private String userNickname;
    /**
     * 头像（相对路径，显示时由调用方拼接服务器地址）
     */
    private String userIcon;
    /**
     * 性别：0-男 1-女
     */
    private String userSex;
    /**
     * 未读消息数
     */
    private int newMsgCount;
    /**
     * 积分
     */
    private int userScore;

    public User() {
    }

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public String getUserPhone() {
        return userPhone;
    }

    public void setUserPhone(String userPhone) {
        this.userPhone = userPhone;
    }

    public String getUserPassword() {
        return userPassword;
    }

    public void setUserPassword(String userPassword) {
        // Holds whatever text the caller passes; nothing here encrypts it.
        this.userPassword = userPassword;
    }

    public String getUserNickname() {
        return userNickname;
    }

    public void setUserNickname(String userNickname) {
        this.userNickname = userNickname;
    }

    public String getUserIcon() {
        return userIcon;
    }

    public void setUserIcon(String userIcon) {
        // Unlike the image setters in other models, this does not call AppUtils.getImageUrl.
        this.userIcon = userIcon;
    }

    public String getUserSex() {
        return userSex;
    }

    public void setUserSex(String userSex) {
        // Stored as a String, so callers test "0" or "1" as text; any other value is kept as
        // given.
        this.userSex = userSex;
    }

    public int getNewMsgCount() {
        return newMsgCount;
    }

    public void setNewMsgCount(int newMsgCount) {
        // Defaults to 0 on a new User until set.
        this.newMsgCount = newMsgCount;
    }

    public int getUserScore() {
        return userScore;
    }

    public void setUserScore(int userScore) {
        // Also defaults to 0 until set; no range is enforced.
        this.userScore = userScore;
    }
}
