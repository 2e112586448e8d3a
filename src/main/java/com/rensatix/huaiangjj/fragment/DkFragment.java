/*
 * Drives the loan tab: a card area that shows a login prompt, a no-data view, or one card per loan
 * account taken from the cached user session, plus a four-column grid of menu shortcuts taken from
 * the menu group titled 贷款. pullListData is the central entry point, called from initView,
 * onResume and pull-to-refresh. It picks the state from the authorization token and the account
 * count, and with exactly one account may call pullLoanData to fetch fresh balance and status
 * before binding. The field list backs every card rendering and is cleared and refilled on each
 * pass, while serviceList backs the menu grid and is refilled by pullMenuList from cached menus or
 * a gateway request.
 */
package com.rensatix.huaiangjj.fragment;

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
import com.rensatix.huaiangjj.BaseFragment;
import com.rensatix.huaiangjj.CommonBean;
import com.rensatix.huaiangjj.LoginActivity;
import com.rensatix.huaiangjj.MpaasHttpClientUtils;
import com.rensatix.huaiangjj.R;
import com.rensatix.huaiangjj.activity.DkInfoActivity;
import com.rensatix.huaiangjj.dao.LoanBean;
import com.rensatix.huaiangjj.dao.LoginBean;
import com.rensatix.huaiangjj.dao.MenuListBean;
import com.rensatix.huaiangjj.dao.tuijianmenu.RecommendMenu;
import com.rensatix.huaiangjj.databinding.FragmentDkBinding;
import com.rensatix.huaiangjj.h5utils.OfflineUtils;
import com.rensatix.huaiangjj.utils.GlideUtils;
import com.rensatix.huaiangjj.utils.SingleClick;
import com.rensatix.huaiangjj.utils.SingleClickAspect;
import com.rensatix.huaiangjj.utils.TimeUtils;
import com.rensatix.huaiangjj.utils.ToastUtils;
import com.rensatix.huaiangjj.utils.request.Ggqrqm01NewmpaasgatewayPostReq;
import com.rensatix.huaiangjj.utils.request.Lnjbxxcx01NewmpaasgatewayPostReq;
import com.rensatix.huaiangjj.view.recycler.MultiLayoutRecyclerAdapter;
import com.rensatix.huaiangjj.view.recycler.MultiLayoutViewHolder;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DkFragment extends BaseFragment<FragmentDkBinding> {
    /**
     * Backing list of the menu grid. pullMenuList clears and refills it in place rather than
     * replacing it, then calls notifyDataSetChanged.
     */
    private List<RecommendMenu> serviceList = new ArrayList<>();
    private MultiLayoutRecyclerAdapter<RecommendMenu> serviceAdapter;
    /**
     * Contract code of the only loan account. pullListData sets it only when exactly one account
     * exists, and pullLoanData sends it as the query key.
     */
    private String contractCode;
    /**
     * Set to true on any menu grid tap and never cleared in this class. Once true, a later
     * pullListData with a single account queries the server instead of showing only cached values.
     */
    private boolean enter;
    /**
     * Read only by the debug logs in pullLoanData. It is not assigned in this class, so it keeps
     * Java's default of 0.
     */
    private int position;

    @Override
    protected int getContentView() {
        return R.layout.fragment_dk;
    }

    @Override
    protected void initView() {
        // Hides the back and home buttons with INVISIBLE, so they keep their space, and sets a
        // white background. It then takes the title TextView to set the label and colors.
        TextView titleBar = mRootView.titleBar.setNormalTitle(0).setnormalBackVis(View.INVISIBLE).setnormalHomeVis(View.INVISIBLE)
                .setBg(R.color.white).getnormalTitleText();
        titleBar.setText("贷款");

        titleBar.setBackgroundColor(ContextCompat.getColor(mContext, R.color.white));
        titleBar.setTextColor(ContextCompat.getColor(mContext, R.color.color_333333));
        /**
         * 底部链接
         */
        serviceAdapter = new MultiLayoutRecyclerAdapter<RecommendMenu>(R.layout.view_small_menu, mContext, serviceList) {
            @Override
            public void onBindBodyView(MultiLayoutViewHolder holder, RecommendMenu plateBean, int i) {
                holder.setViewText(R.id.text_title, plateBean.getMenuName());
                // With no menuIcon, the icon is a bundled drawable looked up by the name in
                // menuImgRes. Otherwise a remote image at OfflineUtils.H5UrlImg plus menuIcon is
                // loaded, with icon_zwt as the placeholder.
                if(TextUtils.isEmpty(plateBean.getMenuIcon())){
                    ((ImageView)holder.getView(R.id.image)).setImageResource(TimeUtils.imgNameByResId(mContext,plateBean.getMenuImgRes()));
                }else{
                    GlideUtils glideUtils=new GlideUtils();
                    glideUtils.loadImageUrl(mContext, OfflineUtils.H5UrlImg+plateBean.getMenuIcon(), R.mipmap.icon_zwt, ((ImageView)holder.getView(R.id.image)),true);
                }
            }
        };
        serviceAdapter.setmAdapterItemClickListener(new MultiLayoutRecyclerAdapter.AdapterItemClickListener() {
            @Override
            public void adapterItemClick(Object o, int i) {
                // Any tap sets enter, which switches later single-account refreshes to the server
                // query in pullLoanData.
                enter = true;
                // Dispatches on the item's string flags. ableUse "1" with isLogin "1" opens the
                // link through the login H5 path, and ableUse "1" with isLogin "0" opens it
                // directly. ableUse "0" shows the no_user toast, and any other combination does
                // nothing.
                if ("1".equals(serviceList.get(i).getAbleUse()) && "1".equals(serviceList.get(i).getIsLogin())) {
                    OfflineUtils.goToH5Login(serviceList.get(i).getMenuLink());
                } else if ("1".equals(serviceList.get(i).getAbleUse()) && "0".equals(serviceList.get(i).getIsLogin())) {
                    OfflineUtils.goToH5(serviceList.get(i).getMenuLink());
                } else if ("0".equals(serviceList.get(i).getAbleUse())) {
                    ToastUtils.showShort(getString(R.string.no_user));
                }
            }
        });
        // Four columns, so six menu items lay out as a row of four and a row of two.
        mRootView.serviceRecycler.setLayoutManager(new GridLayoutManager(mContext, 4));
        mRootView.serviceRecycler.setAdapter(serviceAdapter);

        // Initial load of the card area. pullMenuList runs last because its network callback calls
        // notifyDataSetChanged on serviceAdapter without a null check, so the adapter must already
        // be assigned.
        pullListData();
        refreshListener();
        pullMenuList();
    }

    private void refreshListener() {
        // Only pull-down refresh is enabled, so the empty onLoadMore below is never triggered.
        mRootView.smartRefresh.setEnableLoadMore(false);
        mRootView.smartRefresh.setEnableRefresh(true);
        mRootView.smartRefresh.setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {

            }

            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // A pull reloads both the cards and the menu grid. Only the card paths reached
                // from pullListData call finishRefresh; pullMenuList never does.
                pullListData();
                pullMenuList();
            }
        });
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Runs only when the tab becomes visible again. An empty authorization means no login, so
        // the login prompt card replaces any loan cards still shown.
        if(!hidden){
            Log.d("=====home=====","进入:onHiddenChanged");
            if(TextUtils.isEmpty(AppUserInfo.getInstance().getAppUserBean().getAuthorization())){
                pullDkInfoShow();
            }
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // Rebuilds the cards from the current session on every resume. With enter set and one
        // account, this also re-queries the server.
        pullListData();
        Log.d("=====home=====","进入：resume");
    }

    /**
     * Accounts currently drawn in xwxxRl. It is filled by pullDkInfoShow (one blank placeholder)
     * and by pullListData (the session's accounts). The click handlers in getViewForData read it
     * when clicked, not when bound, so they see its contents at that moment.
     */
    List<LoginBean.DataBean.BusinessBean.LnAccountListBean> list=new ArrayList<>();
    private void pullLoanData(){
        // The query body carries the single account's contract code and the borrower's credential
        // number from the session. contractCode must already have been set by pullListData.
        JSONObject jsBody = new JSONObject();
        jsBody.put("contractCode",contractCode);
        jsBody.put("borrowerCredNum", AppUserInfo.getInstance().getAppUserBean().getData().getBusiness().getCredNum());
        HashMap<String,String> head = new HashMap<String, String>();
        CommonBean commonBean=new CommonBean("lnjbxxcx01NewmpaasgatewayPost","", jsBody.toString(),head);

        MpaasHttpClientUtils mpaasHttpClientUtils = new MpaasHttpClientUtils();
        mpaasHttpClientUtils.getInstance(MpaasHttpClientUtils.RPC_POST,commonBean, new Lnjbxxcx01NewmpaasgatewayPostReq(),
                new LoanBean(), new MpaasHttpClientUtils.MpaasHttpCallBack<LoanBean>() {
                    @Override
                    public void successCb(LoanBean result) {
                        // Updates happen only while exactly one account is listed. The returned
                        // balance and status description are written to the displayed item and to
                        // the first session account, so later pullListData passes start from the
                        // fresh values.
                        if(list.size()==1){
                            list.get(0).setLnBal(String.valueOf(result.getData().getBusiness().getLnBal()));
                            list.get(0).setExamineStatusDes(String.valueOf(result.getData().getBusiness().getLnStatusDesc()));
                            AppUserInfo.getInstance().getAppUserBean().getData().getBusiness().getLnAccountList().get(0).setLnBal(String.valueOf(result.getData().getBusiness().getLnBal()));
                            AppUserInfo.getInstance().getAppUserBean().getData().getBusiness().getLnAccountList().get(0).setExamineStatusDes(String.valueOf(result.getData().getBusiness().getLnStatusDesc()));
                            Log.d("=========tag=======",AppUserInfo.getInstance().getAppUserBean().getData().getBusiness().getLnAccountList().get(position).getLnBal());
                            Log.d("=========tag=======",AppUserInfo.getInstance().getAppUserBean().getData().getBusiness().getLnAccountList().get(position).getExamineStatusDes());
                            // Rebinds the card with apply_dk so the new balance and status appear.
                            // Its click always opens the H5 loanInfo page, as the single-account
                            // branch of getViewForData does.
                            new VGUtil.Builder().setParent(mRootView.xwxxRl).setAdapter(new SingleAdapter<LoginBean.DataBean.BusinessBean.LnAccountListBean>(mContext, list, R.layout.apply_dk) {
                                @Override
                                public void onBindViewHolder(ViewGroup parent, ViewHolder holder, LoginBean.DataBean.BusinessBean.LnAccountListBean data, int position) {
                                    ((TextView)holder.getView(R.id.jkbm_tv)).setText("借款编号:"+data.getContractCodeDes());
                                    holder.setText(R.id.dk_state,data.getExamineStatusDes());
                                    holder.setText(R.id.dkze_tv,data.getLnAmt());
                                    holder.setText(R.id.dkye_tv,data.getLnBal());

                                    holder.itemView.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        @SingleClick
                                        public void onClick(View v) {
                                            if (!SingleClickAspect.isSingleClick(v)) return;
                                            OfflineUtils.goToH5Login("loanInfo");
                                        }
                                    });
                                }
                            }).build().bind();
                            // SmartRefreshLayout's finishRefresh(2000) ends the pull animation
                            // after a 2000 ms delay.
                            mRootView.smartRefresh.finishRefresh(2000);
                        }
                    }

                    @Override
                    public void failCb(LoanBean result) {
                        // On failure the cards are still drawn, from the cached session values.
                        getViewForData();
                    }
                });
    }
    /**
     * 获取最新的底部menu list
     */
    private void pullMenuList() {
        // Menus cached by an earlier request are reused. The network is hit only while the cache
        // is empty.
        if(AppUserInfo.getInstance().getAllMenuBeans().size()!=0){
            serviceList.clear();
            for (MenuListBean.Allmenu allmenu : AppUserInfo.getInstance().getAllMenuBeans()) {
                // Only groups whose title is exactly 贷款 contribute. Items from several such groups
                // are appended in order.
                if ("贷款".equals(allmenu.getMenuTitle())) {
                    serviceList.addAll(allmenu.getMenuList());
                }
            }
            if(serviceAdapter!=null){
                serviceAdapter.notifyDataSetChanged();
            }
            return;
        }
        /**
         * 查询菜单列表
         */
        JSONObject jsBody = new JSONObject();
        HashMap<String,String> head = new HashMap<>();
        // The request sends an empty JSON body and only the menuUseFlag header.
        head.put("menuUseFlag","0");

        CommonBean commonBean=new CommonBean("ggqrqm01NewmpaasgatewayPost","", jsBody.toString(),head);
        MpaasHttpClientUtils mpaasHttpClientUtils = new MpaasHttpClientUtils();
        mpaasHttpClientUtils.getInstance(MpaasHttpClientUtils.RPC_POST,commonBean, new Ggqrqm01NewmpaasgatewayPostReq(),
                new MenuListBean(), new MpaasHttpClientUtils.MpaasHttpCallBack<MenuListBean>() {
                    @Override
                    public void successCb(MenuListBean result) {
                        // Stores the full menu set in AppUserInfo, so the cached branch above
                        // serves later refreshes.
                        AppUserInfo.getInstance().setAllMenuBeans(result.getResult().getAllmenu());
                        serviceList.clear();
                        for (MenuListBean.Allmenu allmenu : result.getResult().getAllmenu()) {
                            if ("贷款".equals(allmenu.getMenuTitle())) {
                                serviceList.addAll(allmenu.getMenuList());
                            }
                        }
                        serviceAdapter.notifyDataSetChanged();
                    }
                    @Override
                    public void failCb(MenuListBean result) {

                    }
                });
    }
    /**
     * 未登录情况下的状态
     */
    private void pullDkInfoShow(){
        // Forces the card area visible even without accounts, because the login prompt is drawn
        // inside it.
        mRootView.havaDataLl.setVisibility(View.VISIBLE);
        mRootView.noData.setVisibility(View.GONE);
        list.clear();
        // One blank bean makes the adapter build exactly one view_login card. Its fields are never
        // read.
        list.add(new LoginBean.DataBean.BusinessBean.LnAccountListBean());
        new VGUtil.Builder().setParent(mRootView.xwxxRl).setAdapter(new SingleAdapter<LoginBean.DataBean.BusinessBean.LnAccountListBean>(mContext, list, R.layout.view_login) {
            @Override
            public void onBindViewHolder(ViewGroup parent, ViewHolder holder, LoginBean.DataBean.BusinessBean.LnAccountListBean data, int position) {
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @SingleClick
                    @Override
                    public void onClick(View v) {
                        if (!SingleClickAspect.isSingleClick(v)) return;
                        goActivityNoBundle(mContext, LoginActivity.class);
                    }
                });
            }
        }).build().bind();
        mRootView.smartRefresh.finishRefresh(2000);
    }
    private void pullListData(){
        // An empty authorization token means no logged-in session, so only the login prompt is
        // shown and nothing else runs.
        if(TextUtils.isEmpty(AppUserInfo.getInstance().getAppUserBean().getAuthorization())) {
            pullDkInfoShow();
            return;
        }
        list.clear();
        // Each level of the session data is null-checked. A missing level leaves list empty and
        // leads to the no-data view.
        if(AppUserInfo.getInstance().getAppUserBean().getData()!=null&&AppUserInfo.getInstance().getAppUserBean().getData().getBusiness()!=null&&AppUserInfo.getInstance().getAppUserBean().getData().getBusiness().getLnAccountList()!=null){
            for (LoginBean.DataBean.BusinessBean.LnAccountListBean lnAccountListBean : AppUserInfo.getInstance().getAppUserBean().getData().getBusiness().getLnAccountList()) {
                list.add(lnAccountListBean);
            }
        }
        // With zero accounts, the no-data view shows and the refresh ends here. With one account,
        // the menu grid and divider appear and contractCode is captured. With two or more, the
        // grid and divider are hidden and each card opens DkInfoActivity.
        if(list.size()==0){
            mRootView.noData.setVisibility(View.VISIBLE);
            mRootView.havaDataLl.setVisibility(View.GONE);
            mRootView.smartRefresh.finishRefresh(2000);
            return;
        }else {
            mRootView.havaDataLl.setVisibility(View.VISIBLE);
            mRootView.noData.setVisibility(View.GONE);
        }

        if(list.size()==1){
            mRootView.serviceRecycler.setVisibility(View.VISIBLE);
            mRootView.line1.setVisibility(View.VISIBLE);
            contractCode = list.get(0).getContractCode();
        }else {
            mRootView.serviceRecycler.setVisibility(View.GONE);
            mRootView.line1.setVisibility(View.GONE);
        }
        // The server is queried only after a menu tap (enter) and with exactly one account.
        // Otherwise the cached values are drawn as they are.
        if(enter && list.size()==1){
            pullLoanData();
        }else {
            getViewForData();
        }
    }

    private void getViewForData() {
        // Builds one apply_dk card per account in list, showing contract number, status, total
        // amount and balance.
        new VGUtil.Builder().setParent(mRootView.xwxxRl).setAdapter(new SingleAdapter<LoginBean.DataBean.BusinessBean.LnAccountListBean>(mContext, list, R.layout.apply_dk) {
            @Override
            public void onBindViewHolder(ViewGroup parent, ViewHolder holder, LoginBean.DataBean.BusinessBean.LnAccountListBean data, int i) {
                ((TextView)holder.getView(R.id.jkbm_tv)).setText("借款编号:"+ data.getContractCodeDes());
                holder.setText(R.id.dk_state,data.getExamineStatusDes());
                holder.setText(R.id.dkze_tv, data.getLnAmt());
                holder.setText(R.id.dkye_tv, data.getLnBal());
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    @SingleClick
                    public void onClick(View v) {
                        if (!SingleClickAspect.isSingleClick(v)) return;
                        // Records the tapped account's contract code and balance in AppUserInfo
                        // before either navigation path runs.
                        AppUserInfo.getInstance().setDwhth(list.get(i).getContractCode());
                        AppUserInfo.getInstance().setDwhthMoney(list.get(i).getLnBal());
                        // With several accounts, a tap opens DkInfoActivity with the bean, its
                        // display title, its index and its contract code. A single account goes
                        // straight to the H5 loanInfo page.
                        if (list.size()>1){
                            Bundle bundle = new Bundle();
                            bundle.putSerializable(DkInfoActivity.class.getSimpleName(), (Serializable) list.get(i));
                            bundle.putString("title", list.get(i).getContractCodeDes());
                            bundle.putInt("position",i);
                            bundle.putString("contractCode",list.get(i).getContractCode());
                            goActivityBundle(mContext, DkInfoActivity.class,bundle);
                        }else {
                            OfflineUtils.goToH5Login("loanInfo");
                        }
                    }
                });
            }
        }).build().bind();
        // Ends the pull animation for the cached path and for the pullLoanData failure path, after
        // a 2000 ms delay.
        mRootView.smartRefresh.finishRefresh(2000);
    }

}
