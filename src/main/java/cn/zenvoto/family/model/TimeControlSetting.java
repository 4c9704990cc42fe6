/*
 * Carries one time-control entry mapped from JSON: a title, a start and an end time, and the total
 * length, all held as text.
 */
package cn.zenvoto.family.model;

/**
 * 功能简述：时间控制设置实体类
 */
public class TimeControlSetting {

    //Json映射
    /**
     * 时间控制的标题
     */
    private String controlTimeTitle;
    /**
     * 控制时间段的结束时间
     */
    private String controlTimeEnd;
    /**
     * 控制时间段的总长度
     */
    private String controlTimeLong = "0";
    /**
     * 控制时间段的开始时间
     */
    private String controlTimeStart;


    public String getControlTimeEnd() {
        return controlTimeEnd;
    }

    public void setControlTimeEnd(String controlTimeEnd) {
        this.controlTimeEnd = controlTimeEnd;
    }

    /**
     * The length defaults to "0" rather than null, so an object that was never given a length
     * reports zero. Like the times, it is a string and needs parsing before any arithmetic.
     */
    public String getControlTimeLong() {
        return controlTimeLong;
    }

    public void setControlTimeLong(String controlTimeLong) {
        this.controlTimeLong = controlTimeLong;
    }

    public String getControlTimeStart() {
        return controlTimeStart;
    }

    public void setControlTimeStart(String controlTimeStart) {
        this.controlTimeStart = controlTimeStart;
    }

    public String getControlTimeTitle() {
        return controlTimeTitle;
    }

    public void setControlTimeTitle(String controlTimeTitle) {
        this.controlTimeTitle = controlTimeTitle;
    }
}
