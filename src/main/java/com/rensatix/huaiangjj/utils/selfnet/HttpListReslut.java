/*
 * Paged list response on top of HttpReslut; it adds total count and page count as strings plus two
 * lists, result and data, either of which may carry the items.
 */
package com.rensatix.huaiangjj.utils.selfnet;

import java.util.List;

public class HttpListReslut<T> extends HttpReslut {
    private String totalnum;
    private String totalpage;
    private List<T> result;
    private List<T> data;

    public String getTotalnum() {
        return totalnum;
    }

    public void setTotalnum(String totalnum) {
        this.totalnum = totalnum;
    }

    public String getTotalpage() {
        return totalpage;
    }

    public void setTotalpage(String totalpage) {
        this.totalpage = totalpage;
    }

    /**
     * Prefers result, falls back to data, and returns null when both are null; data has no getter
     * of its own, so reads go through here.
     */
    public List<T> getResult() {
        if (result != null) {
            return result;
        } else if (data != null)
            return data;
        else
            return result;
    }

    public void setResult(List<T> result) {
        this.result = result;
    }

    public void setData(List<T> data) {
        this.data = data;
    }
}
