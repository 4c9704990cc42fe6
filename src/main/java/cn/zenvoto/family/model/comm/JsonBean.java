/*
 * Generic envelope for a response carrying one object of type T. It does no checking, so callers
 * must test code before trusting data, which stays null if it was never set.
 */
package cn.zenvoto.family.model.comm;

/**
 * 服务器返回的单个对象：code 200 为成功，msg 为说明，data 为数据
 */
public class JsonBean<T> {
    private int code;
    private String msg;
    private T data;

    public JsonBean() {
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }
}
