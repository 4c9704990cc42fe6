/*
 * Callback contract through which HttpUtil reports a request's start, failure message or response
 * body.
 */
package cn.zenvoto.family.http;

public interface OnRequest {
    /**
     * 在开始
     */
    void onStart();

    /**
     * 请求失败，返回信息
     */
    void onFailure(String msg);

    /**
     * 请求成功，返回信息
     */
    void onSuccess(String data);
}
