/*
 * Pairs a header's inflated View with the layout id it came from; the adapter finds headers by
 * that id and uses the id directly as their view type.
 */
package com.rensatix.huaiangjj.view.recycler;

import android.view.View;

public class HeaderRes {
    private View mView;
    private int mLayoutRes;

    public HeaderRes(View mView, int mLayoutRes) {
        this.mView = mView;
        this.mLayoutRes = mLayoutRes;
    }

    public View getmView() {
        return mView;
    }

    public void setmView(View mView) {
        this.mView = mView;
    }

    public int getmLayoutRes() {
        return mLayoutRes;
    }

    public void setmLayoutRes(int mLayoutRes) {
        this.mLayoutRes = mLayoutRes;
    }
}
