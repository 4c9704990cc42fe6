/*
 * Holds one message's text, its creation time in milliseconds and an unread flag. It implements
 * neither Serializable nor Parcelable, so it can't be placed in an Intent extra as is.
 */
package cn.zenvoto.family.model;

/**
 * 功能简述：用户消息实体类
 */
public class UserMessage {
    private String msgContent;// 消息内容
    private long createTime;// 创建时间（毫秒）
    private boolean unRead;// 是否未读

    public UserMessage() {
    }

    public String getMsgContent() {
        return msgContent;
    }

    public void setMsgContent(String msgContent) {
        this.msgContent = msgContent;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public boolean isUnRead() {
        return unRead;
    }

    public void setUnRead(boolean unRead) {
        this.unRead = unRead;
    }
}
