/*
 * Generic envelope for one page of a list response. The paging numbers and hasMoreData are stored
 * as received, and none is derived from another. A caller relying on hasMoreData gets whatever was
 * sent, even if it disagrees with page and totalPage.
 */
package cn.zenvoto.family.model.comm;

import java.util.List;

/**
 * 服务器返回的分页列表：code 200 为成功，dataList 为当前页数据，page 从 1 开始
 */
public class JsonListBean<T> {
    private int code;
    private String msg;
    private List<T> dataList;
    private int page;// 当前页
    private int totalPage;// 总页数
    private int totalCount;// 总条数
    private boolean hasMoreData;// 是否还有下一页

    public JsonListBean() {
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

    /**
     * Returns the list as stored; it is null when never set, not empty.
     */
    public List<T> getDataList() {
        return dataList;
    }

    public void setDataList(List<T> dataList) {
        this.dataList = dataList;
    }

    public int getPage() {
        return page;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public int getTotalPage() {
        return totalPage;
    }

    public void setTotalPage(int totalPage) {
        this.totalPage = totalPage;
    }

    public int getTotalCount() {
        return totalCount;
    }

    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }

    /**
     * For example, page 3 of totalPage 3 suggests false, but this value is not computed from them.
     */
    public boolean isHasMoreData() {
        return hasMoreData;
    }

    public void setHasMoreData(boolean hasMoreData) {
        this.hasMoreData = hasMoreData;
    }
}
