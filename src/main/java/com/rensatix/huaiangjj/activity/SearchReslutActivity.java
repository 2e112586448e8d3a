/*
 * Shows search results for a keyword as two sections: a two-column grid of menu shortcuts and a
 * paged list of news rows. Both sections are filled from the same request. Searches are driven by
 * the refresh layout: its refresh and load-more callbacks call pullList, which sends the request
 * asynchronously and hands the reply to ResultCallback. ResultCallback then writes into this
 * activity's package-visible lists, adapter, page offset and views. Search history is read from
 * SharedPreferences on every resume and written back when a new term is searched, under the same
 * key the search list screen uses.
 */
package com.rensatix.huaiangjj.activity;

import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener;
import com.rensatix.huaiangjj.AppUserInfo;
import com.rensatix.huaiangjj.BaseActivity;
import com.rensatix.huaiangjj.CommonBean;
import com.rensatix.huaiangjj.MpaasHttpClientUtils;
import com.rensatix.huaiangjj.R;
import com.rensatix.huaiangjj.dao.HomeImageBean;
import com.rensatix.huaiangjj.databinding.ActivitySearchResultBinding;
import com.rensatix.huaiangjj.h5utils.OfflineUtils;
import com.rensatix.huaiangjj.utils.GlideUtils;
import com.rensatix.huaiangjj.utils.GsonUtils;
import com.rensatix.huaiangjj.utils.SpUtils;
import com.rensatix.huaiangjj.utils.ToastUtils;
import com.rensatix.huaiangjj.utils.request.Ggnrgl01NewmpaasgatewayPostReq;
import com.rensatix.huaiangjj.view.recycler.MultiLayoutRecyclerAdapter;
import com.rensatix.huaiangjj.view.recycler.MultiLayoutViewHolder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The adapter, page offset and both lists are package-visible because ResultCallback and the click
 * listeners change them directly.
 */
public class SearchReslutActivity extends BaseActivity<ActivitySearchResultBinding> {
    private String searchKey = "";
    private List<String> historyList = new ArrayList<>();
    /**
     * Grid adapter over menusBeans; ResultCallback fills that list and calls notifyDataSetChanged
     * on it.
     */
    MultiLayoutRecyclerAdapter<HomeImageBean.Menus> adapter;
    /**
     * Offset of the first requested row, sent as "first"; it moves in steps of 10, the page size.
     */
    int pageNum = 0;

    List<HomeImageBean.Menus> menusBeans = new ArrayList<>();
    List<HomeImageBean.Result> newsBeans = new ArrayList<>();

    @Override
    protected int getContentView() {
        return R.layout.activity_search_result;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The list is cleared first so that repeated resumes do not append the stored history
        // twice.
        historyList.clear();
        List list = GsonUtils.jsonToList(SpUtils.getSpString(SearchListActivity.class.getSimpleName()));
        historyList.addAll(list);
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        // The intent extra uses the same key, the search list screen's simple class name, that is
        // used for stored history.
        searchKey = getIntent().getStringExtra(SearchListActivity.class.getSimpleName());
        mRootView.titleBar.getSearch_et().setText(searchKey);
        mRootView.titleBar.setSearchBarVisibility(View.VISIBLE)
                .setBg(R.color.white)
                .setSearchBarEtBg(R.color.color_f4f5f7)
                .setnormalBackVis(View.GONE)
                .getRight_one_iv().setVisibility(View.GONE);
        mRootView.titleBar.getRight_two_iv().setVisibility(View.GONE);
        mRootView.titleBar.getCancle_tv().setText("取消");
        mRootView.titleBar.getSearch_left_iv().setVisibility(View.GONE);
        mRootView.titleBar.getCancle_tv().setVisibility(View.VISIBLE);
        mRootView.titleBar.getCancle_tv().setTextColor(ContextCompat.getColor(this, R.color.color_666666));
        mRootView.titleBar.getCancle_tv().setOnClickListener(new ResultCancelClickListener(this));
        mRootView.noHaveData.getRefresh_data().setOnClickListener(new RefreshClickListener(this));
        // Only the keyboard's search action is handled: blank or whitespace-only text shows a
        // toast, and any other text is saved to history before a new search starts.
        mRootView.titleBar.getSearch_et().setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
                switch (actionId) {
                    case EditorInfo.IME_ACTION_SEARCH:
                        if (TextUtils.isEmpty(mRootView.titleBar.getSearch_et().getText().toString().trim())) {
                            ToastUtils.showShort("请输入您要搜索的内容");
                            return true;
                        } else if (!TextUtils.isEmpty(mRootView.titleBar.getSearch_et().getText().toString().trim())) {
                            pullHistory(mRootView.titleBar.getSearch_et().getText().toString().trim());
                            // The refresh is started through the layout rather than by calling
                            // pullList, so the refresh header shows and onRefresh resets the
                            // offset to 0.
                            mRootView.smartRefresh.autoRefresh();
                            return true;
                        } else {
                            return false;
                        }
                    default:
                        break;
                }
                return false;
            }
        });

        // Each menu cell shows its name and an icon whose URL is the H5 image base prefix plus the
        // menu's icon path.
        adapter = new MultiLayoutRecyclerAdapter<HomeImageBean.Menus>(
                R.layout.item_search_item, this, menusBeans) {
            @Override
            public void onBindBodyView(MultiLayoutViewHolder holder, final HomeImageBean.Menus menus,
                                       int position) {
                holder.setViewText(R.id.menu_tv, menus.getMenuName());
                new GlideUtils().loadImageUrl(SearchReslutActivity.this,
                        OfflineUtils.H5UrlImg + menus.getMenuIcon(),
                        R.mipmap.img_empty,
                        (ImageView) holder.getView(R.id.menu_im), true);
            }
        };
        mRootView.searchGn.setLayoutManager(new GridLayoutManager(this, 2));
        mRootView.searchGn.setAdapter(adapter);
        adapter.setmAdapterItemClickListener(new MultiLayoutRecyclerAdapter.AdapterItemClickListener<HomeImageBean.Menus>() {
            @Override
            public void adapterItemClick(HomeImageBean.Menus menus, int pos) {
                // A menu whose ableUse is "0" only shows a toast. Otherwise isLogin "1" opens the
                // link through the login route, "0" opens it directly, and any other value does
                // nothing.
                if ("0".equals(menus.getAbleUse())) {
                    ToastUtils.showShort(getString(R.string.no_user));
                    return;
                }
                if ("1".equals(menus.getIsLogin())) {
                    OfflineUtils.goToH5Login(menus.getMenuLink());
                } else if ("0".equals(menus.getIsLogin())) {
                    OfflineUtils.goToH5(menus.getMenuLink());
                }
            }
        });
        // Load-more stays off until a response returns a full page of 10 rows.
        mRootView.smartRefresh.setEnableLoadMore(false);
        mRootView.smartRefresh.setEnableRefresh(true);
        // Starts the first search for the keyword from the intent; the listener registered below
        // turns this refresh into pullList(..., true).
        mRootView.smartRefresh.autoRefresh();
        mRootView.smartRefresh.setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                // Both callbacks read the current search box text, not searchKey, so text edited
                // but not yet submitted is used for the next page.
                pullList(mRootView.titleBar.getSearch_et().getText().toString().trim(), false);
            }

            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                pullList(mRootView.titleBar.getSearch_et().getText().toString().trim(), true);
            }
        });
    }


    /**
     * New terms go to the front of the history; a term already present is neither added nor moved.
     * The list is capped at 9: with 9 entries, adding "a" drops the last one and inserts "a" at
     * index 0. Storage is rewritten only when the list changes.
     */
    private void pullHistory(String text) {
        if (!historyList.contains(text)) {
            if (historyList.size() >= 9) {
                historyList.remove(historyList.size() - 1);
                historyList.add(0, text);
            } else {
                historyList.add(0, text);
            }
            SpUtils.putSpString(SearchListActivity.class.getSimpleName(),
                    GsonUtils.listToJson(historyList));
        }
    }


    /**
     * A refresh resets the offset to 0; each load-more adds 10, so the first two load-mores ask
     * for first=10 and then first=20.
     */
    private void pullList(String str, final boolean isRefresh) {
        if (isRefresh) {
            pageNum = 0;
        } else {
            pageNum = pageNum + 10;
        }
        JSONObject json = new JSONObject();
        final HashMap<String, String> rpcHeader = new HashMap<>();
        json.put("first", pageNum);
        // A count of 10 matches the size check in ResultCallback that turns load-more off when a
        // page comes back shorter.
        json.put("count", "10");
        json.put("siteIds", "1");
        json.put("title", str);
        json.put("format", "0");
        rpcHeader.put("eventCode", "110418");
        CommonBean bean = new CommonBean("ggnrgl01NewmpaasgatewayPost",
                AppUserInfo.getInstance().getAppUserBean().getData().getBusiness().getCredNum(),
                json.toString(),
                rpcHeader);
        // The call returns before the reply arrives; the ResultCallback carries isRefresh so the
        // reply is either applied as a replacement or appended.
        new MpaasHttpClientUtils<>().getInstance(
                MpaasHttpClientUtils.RPC_POST,
                bean,
                new Ggnrgl01NewmpaasgatewayPostReq(),
                new HomeImageBean(),
                new ResultCallback(this, isRefresh));
    }

}
