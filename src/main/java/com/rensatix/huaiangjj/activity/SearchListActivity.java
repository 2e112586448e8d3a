/*
 * Runs a search entry screen that keeps up to nine recent search terms in a three-column grid,
 * saved as JSON in shared preferences under this class's simple name. onResume reloads that list
 * each time the screen returns. A keyboard search, a tap on a history item and a tap on a
 * recommended item all go through pullHistory. pullHistory records a new term at the front, saves
 * the list and opens SearchReslutActivity with the term. The cancel text and delete icon use
 * throttled listeners that finish the screen or clear the saved history.
 */
package com.rensatix.huaiangjj.activity;

import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.rensatix.huaiangjj.BaseActivity;
import com.rensatix.huaiangjj.R;
import com.rensatix.huaiangjj.databinding.ActivitySearchListBinding;
import com.rensatix.huaiangjj.utils.GsonUtils;
import com.rensatix.huaiangjj.utils.SpUtils;
import com.rensatix.huaiangjj.utils.ToastUtils;
import com.rensatix.huaiangjj.view.recycler.MultiLayoutRecyclerAdapter;
import com.rensatix.huaiangjj.view.recycler.MultiLayoutViewHolder;

import java.util.ArrayList;
import java.util.List;

public class SearchListActivity extends BaseActivity<ActivitySearchListBinding> {
    /**
     * Package-private so ClearHistoryClickListener can clear it; historyAdapter is bound to this
     * exact object, so it is only changed in place and never reassigned.
     */
    List<String> historyList = new ArrayList<>();
    /**
     * Null until initAdapter runs, which is why other methods check it before refreshing.
     */
    MultiLayoutRecyclerAdapter<String> historyAdapter;
    private MultiLayoutRecyclerAdapter<String> remAdapter;
    /**
     * Backs the recommended grid; a tap on one of its items goes through pullHistory like a
     * history tap.
     */
    private List<String> remList = new ArrayList<>();
    private int page = 0;
    private String keyword = "";

    @Override
    protected void onResume() {
        super.onResume();
        // Clear and addAll keep the adapter's list object while replacing its contents with the
        // saved history.
        historyList.clear();
        List<String> list = GsonUtils.jsonToList(SpUtils.getSpString(SearchListActivity.class.getSimpleName()));
        historyList.addAll(list);
        // Hides the history grid whenever no terms are saved.
        if (historyList.size() == 0) {
            mRootView.historyList.setVisibility(View.GONE);
        } else {
            mRootView.historyList.setVisibility(View.VISIBLE);
        }
        if (historyAdapter != null) {
            historyAdapter.notifyDataSetChanged();
        }

    }

    @Override
    protected int getContentView() {
        return R.layout.activity_search_list;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        mRootView.titleBar.setSearchBarVisibility(View.VISIBLE)
                .setBg(R.color.white).setSearchBarEtBg(R.color.color_f4f5f7)
                .setnormalBackVis(View.GONE).getRight_one_iv().setVisibility(View.GONE);
        mRootView.titleBar.getRight_two_iv().setVisibility(View.GONE);
        mRootView.titleBar.getCancle_tv().setText("取消");
        mRootView.titleBar.getSearch_left_iv().setVisibility(View.GONE);
        mRootView.titleBar.getCancle_tv().setVisibility(View.VISIBLE);
        mRootView.titleBar.getCancle_tv().setTextColor(ContextCompat.getColor(this, R.color.color_666666));
        mRootView.titleBar.getCancle_tv().setOnClickListener(new CancelClickListener(this));
        mRootView.titleBar.getSearch_et().setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                switch (actionId) {
                    case EditorInfo.IME_ACTION_SEARCH:
                        // Trimmed field text takes priority over the keyword field. Example: "
                        // tea " is searched as "tea", and an empty field falls back to keyword.
                        // When both are empty, a toast asks for input and the action is still
                        // consumed.
                        if (TextUtils.isEmpty(mRootView.titleBar.getSearch_et().getText().toString().trim()) && TextUtils.isEmpty(keyword)) {
                            //请输入您要搜索的内容
                            ToastUtils.showShort("请输入您要搜索的内容");
                            return true;
                        }
                        if (!TextUtils.isEmpty(mRootView.titleBar.getSearch_et().getText().toString().trim())) {
                            pullHistory(mRootView.titleBar.getSearch_et().getText().toString().trim());
                            return true;
                        }
                        if (!TextUtils.isEmpty(keyword)) {
                            pullHistory(keyword);
                            return true;
                        }


                        return false;
                    // Actions other than search are not handled here and return false.
                    default:
                        return false;
                }
            }
        });
        // Clearing runs through the throttled listener, which also saves the emptied list.
        mRootView.deleteIv.setOnClickListener(new ClearHistoryClickListener(this));
        initAdapter();
        pullView();
    }

    /**
     * A term already in the list leaves the list as it is (not moved, not saved) but still opens
     * the results. The keyword parameter hides the field of the same name.
     */
    private void pullHistory(String keyword) {
        if (!historyList.contains(keyword)) {
            // Example: with nine terms a to i, searching j drops i and inserts j, giving j, a…h,
            // so the list stays at nine.
            if (historyList.size() >= 9) {
                historyList.remove(historyList.size() - 1);
                historyList.add(0, keyword);
            } else {
                historyList.add(0, keyword);
            }
            SpUtils.putSpString(SearchListActivity.class.getSimpleName(), GsonUtils.listToJson(historyList));
            if (historyAdapter != null) {
                historyAdapter.notifyDataSetChanged();
            }
        }
        Bundle bundle = new Bundle();
        // The term goes under SearchListActivity's simple name, the same string used as the
        // preferences key.
        bundle.putString(SearchListActivity.class.getSimpleName(), keyword);
        goActivityBundle(this, SearchReslutActivity.class, bundle);
    }

    private void initAdapter() {
        historyAdapter = new MultiLayoutRecyclerAdapter<String>(R.layout.view_history, this, historyList) {

            @Override
            public void onBindBodyView(MultiLayoutViewHolder holder, String data, int position) {
                holder.setViewText(R.id.name_value, data);
            }
        };
        // Three columns, matching the recommended grid below.
        mRootView.historyList.setLayoutManager(new GridLayoutManager(this, 3));
        mRootView.historyList.setAdapter(historyAdapter);
        historyAdapter.setmAdapterItemClickListener(new MultiLayoutRecyclerAdapter.AdapterItemClickListener() {
            @Override
            public void adapterItemClick(Object data, int position) {
                // Looks up the term by position in historyList rather than using the data
                // argument.
                pullHistory(historyList.get(position));
            }
        });
        remAdapter = new MultiLayoutRecyclerAdapter<String>(R.layout.view_history, this, remList) {
            @Override
            public void onBindBodyView(MultiLayoutViewHolder holder, String data, int position) {
                holder.setViewText(R.id.name_value, data);
            }
        };
        mRootView.importList.setLayoutManager(new GridLayoutManager(this, 3));
        mRootView.importList.setAdapter(remAdapter);
        remAdapter.setmAdapterItemClickListener(new MultiLayoutRecyclerAdapter.AdapterItemClickListener() {
            @Override
            public void adapterItemClick(Object data, int position) {
                // Recommended terms are added to history the same way, through pullHistory.
                pullHistory(remList.get(position));
            }
        });

    }

    private void pullView() {

    }

}
