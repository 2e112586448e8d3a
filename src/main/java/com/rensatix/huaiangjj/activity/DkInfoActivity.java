/*
 * Shows one loan account passed in through the Intent as a card, plus a four-column grid of
 * service menu entries taken from the loan group of the app-wide menu list. initView fills the
 * single-item list and wires the title bar, grid adapter and pull-to-refresh. onResume then either
 * just redraws the card (pullListData) or, once a menu entry has been tapped, refetches balance
 * and status from the gateway (pullLoanData) and rebinds it. It writes the new values both into
 * the local bean and into the cached account list in AppUserInfo. The menu comes from the
 * AppUserInfo cache when filled, otherwise from a gateway call that also fills that cache.
 */
package com.rensatix.huaiangjj.activity;

import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.mcxtzhang.commonadapter.viewgroup.VGUtil;
import com.mcxtzhang.commonadapter.viewgroup.adapter.cache.ViewHolder;
import com.mcxtzhang.commonadapter.viewgroup.adapter.single.SingleAdapter;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener;
import com.rensatix.huaiangjj.AppUserInfo;
import com.rensatix.huaiangjj.BaseActivity;
import com.rensatix.huaiangjj.CommonBean;
import com.rensatix.huaiangjj.MpaasHttpClientUtils;
import com.rensatix.huaiangjj.R;
import com.rensatix.huaiangjj.dao.LoanBean;
import com.rensatix.huaiangjj.dao.LoginBean;
import com.rensatix.huaiangjj.dao.MenuListBean;
import com.rensatix.huaiangjj.dao.tuijianmenu.RecommendMenu;
import com.rensatix.huaiangjj.databinding.ActivityDkInfoBinding;
import com.rensatix.huaiangjj.h5utils.OfflineUtils;
import com.rensatix.huaiangjj.utils.GlideUtils;
import com.rensatix.huaiangjj.utils.TimeUtils;
import com.rensatix.huaiangjj.utils.ToastUtils;
import com.rensatix.huaiangjj.utils.request.Ggqrqm01NewmpaasgatewayPostReq;
import com.rensatix.huaiangjj.utils.request.Lnjbxxcx01NewmpaasgatewayPostReq;
import com.rensatix.huaiangjj.view.recycler.MultiLayoutRecyclerAdapter;
import com.rensatix.huaiangjj.view.recycler.MultiLayoutViewHolder;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

public class DkInfoActivity extends BaseActivity<ActivityDkInfoBinding> {
    /**
     * Grid adapter whose items are the serviceList instance itself, so clearing and refilling that
     * list followed by notifyDataSetChanged is how the grid is updated.
     */
    private MultiLayoutRecyclerAdapter<RecommendMenu> serviceAdapter;

    private List<RecommendMenu> serviceList = new ArrayList<>();
    /**
     * Holds the account card data; only initView adds to it, exactly once, so it has one element
     * from then on.
     */
    private List<LoginBean.DataBean.BusinessBean.LnAccountListBean> list = new ArrayList<>();
    private String title;
    private String contractCode;
    /**
     * Index of this account in the cached AppUserInfo account list, used to write refreshed values
     * back to the matching entry.
     */
    private int position ;
    /**
     * Set by any tap on a service menu item and never cleared here, so every later onResume
     * refetches the loan instead of only redrawing.
     */
    private boolean enter;
    @Override
    protected int getContentView() {
        return R.layout.activity_dk_info;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        // The account bean is read from an extra keyed by this class's simple name, so callers
        // must put it under that same key.
        LoginBean.DataBean.BusinessBean.LnAccountListBean bean = (LoginBean.DataBean.BusinessBean.LnAccountListBean) getIntent().getSerializableExtra(DkInfoActivity.class.getSimpleName());
        list.add(bean);
        title = getIntent().getStringExtra("title");
        contractCode = getIntent().getStringExtra("contractCode");
        // Defaults to 0 when absent, which would write refreshed values into the first cached
        // account.
        position = getIntent().getIntExtra("position",0);

        TextView tv = mRootView.titleBar.setNormalTitle(View.VISIBLE).setnormalBackVis(View.VISIBLE)
                .setnormalHomeVis(View.INVISIBLE).setBg(R.color.white).getnormalTitleText();
        tv.setText("借款编号" + title);
        tv.setBackgroundColor(ContextCompat.getColor(this, R.color.white));
        tv.setTextColor(ContextCompat.getColor(this, R.color.color_333333));

        mRootView.titleBar.getNormalBack().setOnClickListener(new View.OnClickListener() {
            private long lastClickTime;

            @Override
            public void onClick(View v) {
                // ignore repeated clicks within one second
                long now = Calendar.getInstance().getTimeInMillis();
                // lastClickTime starts at 0, so the first click always passes; later ones within
                // 1000 ms of the last accepted click are dropped.
                if (now - lastClickTime > 1000L) {
                    lastClickTime = now;
                    finish();
                }
            }
        });

        serviceAdapter = new MultiLayoutRecyclerAdapter<RecommendMenu>(R.layout.view_small_menu, this, serviceList) {
            @Override
            public void onBindBodyView(MultiLayoutViewHolder holder, RecommendMenu o, int position) {
                holder.setViewText(R.id.text_title, o.getMenuName());
                // With no remote icon URL, the icon is a local drawable looked up from the name in
                // getMenuImgRes; otherwise the URL is built from the H5 image base plus the icon
                // path and loaded with icon_zwt as the placeholder.
                if (TextUtils.isEmpty(o.getMenuIcon())) {
                    ImageView view = (ImageView) holder.getView(R.id.image);
                    view.setImageResource(TimeUtils.imgNameByResId(DkInfoActivity.this, o.getMenuImgRes()));
                } else {
                    new GlideUtils().loadImageUrl(DkInfoActivity.this, OfflineUtils.H5UrlImg + o.getMenuIcon(), R.mipmap.icon_zwt, (ImageView) holder.getView(R.id.image), true);
                }
            }
        };
        serviceAdapter.setmAdapterItemClickListener(new MultiLayoutRecyclerAdapter.AdapterItemClickListener() {
            @Override
            public void adapterItemClick(Object o, int position) {
                // Set before routing, so even a disabled entry that only shows a toast switches
                // onResume to the network refresh.
                enter = true;
                // Routing by two "1"/"0" flags: usable and needs login opens the H5 link through
                // the login path, usable without login opens it directly, unusable shows a toast,
                // and any other flag values do nothing.
                if ("1".equals(serviceList.get(position).getAbleUse()) && "1".equals(serviceList.get(position).getIsLogin())) {
                    OfflineUtils.goToH5Login(serviceList.get(position).getMenuLink());
                } else if ("1".equals(serviceList.get(position).getAbleUse()) && "0".equals(serviceList.get(position).getIsLogin())) {
                    OfflineUtils.goToH5(serviceList.get(position).getMenuLink());
                } else if ("0".equals(serviceList.get(position).getAbleUse())) {
                    ToastUtils.showShort(getString(R.string.no_user));
                }

            }
        });

//        里面的recycler设置
        mRootView.serviceRecycler.setLayoutManager(new GridLayoutManager(this, 4));
        mRootView.serviceRecycler.setAdapter(serviceAdapter);

        // Draws the card right away from the Intent data, before any network result arrives.
        pullListData();
        refreshListener();
    }

    /*
   拉一条数据
    */
    private void pullLoanData() {
        // Without an authorization token the request is skipped entirely and the card keeps its
        // current values.
        if(TextUtils.isEmpty(AppUserInfo.getInstance().getAppUserBean().getAuthorization())){
            return;
        }
        JSONObject body = new JSONObject();
        body.put("contractCode", contractCode);
        body.put("borrowerCredNum", AppUserInfo.getInstance().getAppUserBean().getData().getBusiness().getCredNum());
        HashMap<String, String> head = new HashMap<>();
        // The operation name picks the gateway API; the empty header map means no extra headers
        // are sent.
        CommonBean commonBean = new CommonBean("lnjbxxcx01NewmpaasgatewayPost", "", body.toString(), head);
        new MpaasHttpClientUtils<>().getInstance(MpaasHttpClientUtils.RPC_POST, commonBean, new Lnjbxxcx01NewmpaasgatewayPostReq(), new LoanBean(),
                new MpaasHttpClientUtils.MpaasHttpCallBack<LoanBean>() {

                    @Override
                    public void successCb(LoanBean loanBean) {
                        if(list.size() == 1){
                            // For example, a returned balance is turned into its String form and
                            // stored on the local bean, which the rebound card below then
                            // displays.
                            list.get(0).setLnBal(String.valueOf(loanBean.getData().getBusiness().getLnBal()));
                            list.get(0).setExamineStatusDes(String.valueOf(loanBean.getData().getBusiness().getLnStatusDesc()));
                           // Mirrors the same two fields into the cached account list at the
                           // Intent-supplied index, so other screens reading AppUserInfo see the
                           // refreshed balance and status.
                           AppUserInfo.getInstance().getAppUserBean().getData().getBusiness().getLnAccountList().get(position)
                                   .setLnBal(String.valueOf(loanBean.getData().getBusiness().getLnBal()));
                            AppUserInfo.getInstance().getAppUserBean().getData().getBusiness().getLnAccountList().get(position)
                                    .setExamineStatusDes(String.valueOf(loanBean.getData().getBusiness().getLnStatusDesc()));

                            Log.d("=========tag=======",AppUserInfo.getInstance().getAppUserBean().getData().getBusiness()
                                    .getLnAccountList().get(position).getLnBal());
                            Log.d("=========tag=======",AppUserInfo.getInstance().getAppUserBean().getData().getBusiness()
                                    .getLnAccountList().get(position).getExamineStatusDes());
                            // Rebinds the whole card into xwxxRl from the updated list; the
                            // binding and click handling match pullListData.
                            new VGUtil.Builder().setParent(mRootView.xwxxRl)
                                    .setAdapter(new SingleAdapter<LoginBean.DataBean.BusinessBean.LnAccountListBean>(DkInfoActivity.this, list, R.layout.apply_dk) {

                                        @Override
                                        public void onBindViewHolder(ViewGroup parent, ViewHolder holder, LoginBean.DataBean.BusinessBean.LnAccountListBean account, int pos) {
                                            TextView jkbmTv = (TextView) holder.getView(R.id.jkbm_tv);
                                            jkbmTv.setText("借款编号:"+account.getContractCodeDes());
                                            holder.setText(R.id.dk_state, account.getExamineStatusDes());
                                            holder.setText(R.id.dkze_tv, account.getLnAmt());
                                            holder.setText(R.id.dkye_tv, account.getLnBal());
                                            holder.itemView.setOnClickListener(new View.OnClickListener() {
                                                private long lastClickTime;

                                                @Override
                                                public void onClick(View v) {
                                                    // ignore repeated clicks within one second
                                                    long now = Calendar.getInstance().getTimeInMillis();
                                                    if (now - lastClickTime > 1000L) {
                                                        lastClickTime = now;
                                                        OfflineUtils.goToH5Login("loanInfo");
                                                    }
                                                }
                                            });
                                        }
                                    }).build().bind();
                            // Ends any pull-to-refresh animation after a 2000 ms delay.
                            mRootView.smartRefresh.finishRefresh(2000);
                        }
                    }

                    @Override
                    public void failCb(LoanBean loanBean) {

                    }
                });
    }

    private void refreshListener() {
        // Only pull-down refresh is used, so the empty onLoadMore is never reached.
        mRootView.smartRefresh.setEnableLoadMore(false);
        mRootView.smartRefresh.setEnableRefresh(true);
        mRootView.smartRefresh.setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // A pull only redraws the card from the in-memory bean and reloads the menu; it
                // does not fetch new loan data from the gateway.
                pullListData();
                Log.d("=======TAG===========","refreshListener进入");
                pullMenuList();
            }

            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {

            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // A fresh balance is fetched only after a service entry was tapped; otherwise the card is
        // just redrawn from memory.
        if(enter){
            pullLoanData();
        }else {
            pullListData();
        }
        // Runs on every resume, so the grid reflects the current cached or fetched menu each time
        // the screen returns.
        pullMenuList();
    }

    private void pullListData() {
        // An empty list shows the no-data view, hides the card container and still finishes the
        // refresh so the spinner stops.
        if (list.size() == 0) {
            mRootView.noData.setVisibility(View.VISIBLE);
            mRootView.xwxxRl.setVisibility(View.GONE);
            mRootView.smartRefresh.finishRefresh(2000);
        } else {
            mRootView.xwxxRl.setVisibility(View.VISIBLE);
            mRootView.noData.setVisibility(View.GONE);
            // The service grid and its divider are only made visible when exactly one account is
            // shown; they are never hidden again here.
            if(list.size() == 1 ){
                mRootView.serviceRecycler.setVisibility(View.VISIBLE);
                mRootView.line1.setVisibility(View.VISIBLE);
            }

            new VGUtil.Builder().setParent(mRootView.xwxxRl)
                    .setAdapter(new SingleAdapter<LoginBean.DataBean.BusinessBean.LnAccountListBean>(this, list, R.layout.apply_dk) {

                        @Override
                        public void onBindViewHolder(ViewGroup parent, ViewHolder holder, LoginBean.DataBean.BusinessBean.LnAccountListBean account, int pos) {
                            TextView jkbmTv = (TextView) holder.getView(R.id.jkbm_tv);
                            jkbmTv.setText("借款编号:"+account.getContractCodeDes());
                            holder.setText(R.id.dk_state, account.getExamineStatusDes());
                            holder.setText(R.id.dkze_tv, account.getLnAmt());
                            holder.setText(R.id.dkye_tv, account.getLnBal());
                            // Each bind creates a new listener with its own lastClickTime, so
                            // rebinding resets the one-second window.
                            holder.itemView.setOnClickListener(new View.OnClickListener() {
                                private long lastClickTime;

                                @Override
                                public void onClick(View v) {
                                    // ignore repeated clicks within one second
                                    long now = Calendar.getInstance().getTimeInMillis();
                                    if (now - lastClickTime > 1000L) {
                                        lastClickTime = now;
                                        // Opens the "loanInfo" H5 route through the login path
                                        // rather than a URL taken from the account.
                                        OfflineUtils.goToH5Login("loanInfo");
                                    }
                                }
                            });
                        }
                    }).build().bind();
            mRootView.smartRefresh.finishRefresh(2000);
        }
    }

    private void pullMenuList() {
        // A non-empty cache is reused without a network call; the cache is filled by the success
        // path below.
        if(AppUserInfo.getInstance().getAllMenuBeans().size() != 0 ){
            // Clearing first keeps repeated resumes from appending the same menu entries twice.
            serviceList.clear();
            for(MenuListBean.Allmenu aa : AppUserInfo.getInstance().getAllMenuBeans()){
                // Keeps only groups titled "贷款" (loan); if several groups share that title their
                // entries are concatenated, and if none match the grid becomes empty.
                if("贷款".equals(aa.getMenuTitle())){
                    serviceList.addAll(aa.getMenuList());
                }
            }
            serviceAdapter.notifyDataSetChanged();
        }else {
            JSONObject body = new JSONObject();
            HashMap<String,String> head = new HashMap<>();
            // The only request parameter is this header flag with value "0"; the body is an empty
            // JSON object.
            head.put("menuUseFlag","0");
            CommonBean commonBean = new CommonBean("ggqrqm01NewmpaasgatewayPost","",body.toString(),head);
            new MpaasHttpClientUtils<>().getInstance(MpaasHttpClientUtils.RPC_POST, commonBean,new Ggqrqm01NewmpaasgatewayPostReq(),
                    new MenuListBean(), new MpaasHttpClientUtils.MpaasHttpCallBack<MenuListBean>() {

                        @Override
                        public void successCb(MenuListBean menuListBean) {

                            // Stores every group, not just the loan one, so the next pullMenuList
                            // takes the cache branch.
                            AppUserInfo.getInstance().setAllMenuBeans(menuListBean.getResult().getAllmenu());
                            serviceList.clear();
                            for (MenuListBean.Allmenu  aa: menuListBean.getResult().getAllmenu()
                                 ) {
                                if("贷款".equals(aa.getMenuTitle())){
                                    serviceList.addAll(aa.getMenuList());
                                }
                            }

                            serviceAdapter.notifyDataSetChanged();
                        }

                        @Override
                        public void failCb(MenuListBean menuListBean) {

                        }
                    });
        }
    }
}
