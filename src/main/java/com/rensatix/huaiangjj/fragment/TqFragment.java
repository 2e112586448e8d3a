/*
 * Drives the withdrawal tab, which has three parts: an entry to the user's withdrawal tasks, a
 * four-column grid of withdrawal service menus, and a list of the user's withdrawal approval
 * tasks. Menus come from the app-wide cache in AppUserInfo, or from a gateway request that fills
 * that cache. Tasks are fetched on every resume and pull-to-refresh, and are replaced by a login
 * prompt when no authorization token is held. The task list is shared with the callback and the
 * row adapters, which clear and refill it and rebind its rows.
 */
package com.rensatix.huaiangjj.fragment;

import android.graphics.Rect;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.mcxtzhang.commonadapter.viewgroup.VGUtil;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener;
import com.rensatix.huaiangjj.AppUserInfo;
import com.rensatix.huaiangjj.BaseFragment;
import com.rensatix.huaiangjj.CommonBean;
import com.rensatix.huaiangjj.MpaasHttpClientUtils;
import com.rensatix.huaiangjj.R;
import com.rensatix.huaiangjj.dao.H5Bean;
import com.rensatix.huaiangjj.dao.MenuListBean;
import com.rensatix.huaiangjj.dao.PlatTqBean;
import com.rensatix.huaiangjj.dao.TqInfoListBean;
import com.rensatix.huaiangjj.dao.tuijianmenu.RecommendMenu;
import com.rensatix.huaiangjj.databinding.FragmentTqBinding;
import com.rensatix.huaiangjj.h5utils.OfflineUtils;
import com.rensatix.huaiangjj.utils.GlideUtils;
import com.rensatix.huaiangjj.utils.GsonUtils;
import com.rensatix.huaiangjj.utils.SingleClick;
import com.rensatix.huaiangjj.utils.SingleClickAspect;
import com.rensatix.huaiangjj.utils.TimeUtils;
import com.rensatix.huaiangjj.utils.ToastUtils;
import com.rensatix.huaiangjj.utils.request.Ggqrqm01NewmpaasgatewayPostReq;
import com.rensatix.huaiangjj.utils.request.Ggwdyw01NewmpaasgatewayPostReq;
import com.rensatix.huaiangjj.view.recycler.MultiLayoutRecyclerAdapter;
import com.rensatix.huaiangjj.view.recycler.MultiLayoutViewHolder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class TqFragment extends BaseFragment<FragmentTqBinding> {

    /**
     * Package-visible so TqInfoCallBack can replace its contents; it backs whichever row adapter
     * was bound last.
     */
    List<TqInfoListBean.DataBean.PlatBean.ApprovalBean.TaskListBean> list = new ArrayList<>();
    private MultiLayoutRecyclerAdapter<RecommendMenu> serviceAdapter;
    /**
     * Backs serviceAdapter; it is refilled in place and never reassigned, so the adapter keeps
     * seeing the same list.
     */
    private List<RecommendMenu> serviceList = new ArrayList<>();

    @Override
    protected int getContentView() {
        return R.layout.fragment_tq;
    }

    @Override
    protected void initView() {
        TextView tvTitle = mRootView.titleBar
                .setNormalTitle(0)
                .setnormalBackVis(View.INVISIBLE)
                .setnormalHomeVis(View.INVISIBLE)
                .setBg(R.color.white)
                .getnormalTitleText();
        tvTitle.setText("提取");
        tvTitle.setBackgroundColor(ContextCompat.getColor(mContext, R.color.white));
        tvTitle.setTextColor(ContextCompat.getColor(mContext, R.color.color_333333));
        // Opens the H5 task list filtered by the keyword 提取.
        mRootView.tqJlLl.setOnClickListener(new View.OnClickListener() {
            @Override
            @SingleClick
            public void onClick(View v) {
                if (!SingleClickAspect.isSingleClick(v)) return;
                List<H5Bean> h5Beans = new ArrayList();
                h5Beans.add(new H5Bean("keyword", "提取"));
                OfflineUtils.goH5WithParam(true, "myTask", h5Beans);
            }
        });

        // Pull-to-refresh only; the task request always asks for the first page, so there is
        // nothing more to load.
        mRootView.smartRefresh.setEnableLoadMore(false);
        mRootView.smartRefresh.setEnableRefresh(true);
        mRootView.smartRefresh.setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {

            }

            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // Refresh reloads both the menus and the tasks. The spinner is closed by the task
                // path, through the callback or the logged-out placeholder, not by the menu path.
                pullMenuList();
                pullTqInfoList();
            }
        });
        // Order matters: pullListData creates serviceAdapter, and the network branch of
        // pullMenuList uses it without a null check. The task list itself is first loaded in
        // onResume.
        pullListData();
        pullMenuList();
    }

    // Not logged in: show a single placeholder row that leads to the login screen
    private void pullTqInfoShow() {
        // Shows the row container and hides the empty view, then binds a list of one empty bean so
        // exactly one prompt row is inflated.
        mRootView.xwxxRl.setVisibility(View.VISIBLE);
        mRootView.noData.setVisibility(View.GONE);
        list.clear();
        list.add(new TqInfoListBean.DataBean.PlatBean.ApprovalBean.TaskListBean());
        new VGUtil.Builder<TqInfoListBean.DataBean.PlatBean.ApprovalBean.TaskListBean>()
                .setParent(mRootView.xwxxRl)
                .setAdapter(new LoginPromptAdapter(this, mContext, list, R.layout.view_login))
                .build().bind();
        // Closes any running refresh after a 2000 ms delay, as the network callbacks do.
        mRootView.smartRefresh.finishRefresh(2000);
    }

    private void pullTqInfoList() {
        // An empty token means the user is not logged in, and no request is sent.
        String token = AppUserInfo.getInstance().getAppUserBean().getAuthorization();
        if (TextUtils.isEmpty(token)) {
            pullTqInfoShow();
            return;
        }
        JSONObject content = new JSONObject();
        HashMap<String, String> headParams = new HashMap<>();

        PlatTqBean platBean = new PlatTqBean();
        PlatTqBean.ApprovalBean approvalBean = new PlatTqBean.ApprovalBean();
        // Asks for the first page of 10 tasks from source channel 01; the paging values travel
        // inside the plat header as JSON.
        approvalBean.setCurrentPage(1);
        approvalBean.setPageSize(10);
        approvalBean.setSourceChannel("01");
        platBean.setApproval(approvalBean);
        headParams.put("plat", GsonUtils.objectToString(platBean));
        headParams.put("keyword", "提取");

        // The customer's credential number goes into the request envelope; the body is an empty
        // JSON object.
        CommonBean commonBean = new CommonBean("ggwdyw01NewmpaasgatewayPost", AppUserInfo.getInstance().getAppUserBean().getData().getBusiness().getCredNum(), content.toString(), headParams);
        new MpaasHttpClientUtils<TqInfoListBean>().getInstance(MpaasHttpClientUtils.RPC_POST, commonBean, new Ggwdyw01NewmpaasgatewayPostReq(), new TqInfoListBean(),
                new TqInfoCallBack(this));
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            String token = AppUserInfo.getInstance().getAppUserBean().getAuthorization();
            if (TextUtils.isEmpty(token)) {
                pullTqInfoShow();
            }
        }
    }

    private void pullMenuList() {
        // A non-empty menu cache is used without a request. Only groups titled 提取 contribute, and
        // if several match, their menus are concatenated.
        if (AppUserInfo.getInstance().getAllMenuBeans().size() != 0) {
            serviceList.clear();
            for (MenuListBean.Allmenu allmenu : AppUserInfo.getInstance().getAllMenuBeans()) {
                if ("提取".equals(allmenu.getMenuTitle())) {
                    serviceList.addAll(allmenu.getMenuList());
                }
            }
            if (serviceAdapter != null) {
                serviceAdapter.notifyDataSetChanged();
            } else {
                // Builds the grid adapter if it does not exist yet, and that adapter then shows
                // the refilled list.
                pullListData();
            }
        } else {
            JSONObject content = new JSONObject();
            HashMap<String, String> headParams = new HashMap<>();
            headParams.put("menuUseFlag", "0");
            CommonBean bean = new CommonBean("ggqrqm01NewmpaasgatewayPost", "", content.toString(), headParams);
            new MpaasHttpClientUtils<MenuListBean>().getInstance(MpaasHttpClientUtils.RPC_POST, bean, new Ggqrqm01NewmpaasgatewayPostReq(), new MenuListBean(), new MpaasHttpClientUtils.MpaasHttpCallBack<MenuListBean>() {
                @Override
                public void successCb(MenuListBean result) {
                    // Caches the full menu set so later calls take the cached branch.
                    AppUserInfo.getInstance().setAllMenuBeans(result.getResult().getAllmenu());
                    serviceList.clear();
                    for (MenuListBean.Allmenu allmenu : result.getResult().getAllmenu()) {
                        if ("提取".equals(allmenu.getMenuTitle())) {
                            serviceList.addAll(allmenu.getMenuList());
                        }
                    }
                    // serviceAdapter must exist here; initView ensures this by calling
                    // pullListData first.
                    serviceAdapter.notifyDataSetChanged();
                }

                @Override
                public void failCb(MenuListBean msg) {

                }
            });


        }
    }

    @Override
    public void onResume() {
        // Reloads tasks on every resume, including the first, so a login done elsewhere shows up
        // on return.
        super.onResume();
        pullTqInfoList();
    }

    private void pullListData() {
        // Each grid cell shows menuName as its text. When menuIcon is empty, the icon is a local
        // resource looked up by menuImgRes; otherwise it is loaded from the H5 image base URL plus
        // menuIcon, with icon_zwt as the placeholder.
        serviceAdapter = new MultiLayoutRecyclerAdapter<RecommendMenu>(R.layout.view_small_tq_menu, mContext, serviceList) {
            @Override
            public void onBindBodyView(MultiLayoutViewHolder holder, RecommendMenu recommendMenu, int position) {
                holder.setViewText(R.id.text_title, recommendMenu.getMenuName());
                if (TextUtils.isEmpty(recommendMenu.getMenuIcon())) {
                    int showImg = TimeUtils.imgNameByResId(TqFragment.this.mContext, recommendMenu.getMenuImgRes());
                    ((ImageView) holder.getView(R.id.image)).setImageResource(showImg);
                } else {
                    new GlideUtils().loadImageUrl(TqFragment.this.mContext, OfflineUtils.H5UrlImg + recommendMenu.getMenuIcon(), R.mipmap.icon_zwt, (ImageView) holder.getView(R.id.image), true);
                }
            }
        };
        serviceAdapter.setmAdapterItemClickListener(new MultiLayoutRecyclerAdapter.AdapterItemClickListener() {
            @Override
            public void adapterItemClick(Object item, int position) {
                // ableUse 1 with isLogin 1 opens the link through the login-gated H5 route;
                // ableUse 1 with isLogin 0 opens it directly; ableUse 0 shows the no_user message.
                // Any other combination does nothing. The position indexes serviceList directly.
                if ("1".equals(serviceList.get(position).getAbleUse()) && "1".equals(serviceList.get(position).getIsLogin())) {
                    OfflineUtils.goToH5Login(serviceList.get(position).getMenuLink());
                } else if ("1".equals(serviceList.get(position).getAbleUse()) && "0".equals(serviceList.get(position).getIsLogin())) {
                    OfflineUtils.goToH5(serviceList.get(position).getMenuLink());
                } else if ("0".equals(serviceList.get(position).getAbleUse())) {
                    ToastUtils.showShort(getString(R.string.no_user));
                }

            }
        });

        mRootView.serviceRecycler.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                // Adds 20 pixels above every grid cell.
                outRect.set(0, 20, 0, 0);
            }
        });
        mRootView.serviceRecycler.setLayoutManager(new GridLayoutManager(mContext, 4));
        mRootView.serviceRecycler.setAdapter(serviceAdapter);
    }
}
