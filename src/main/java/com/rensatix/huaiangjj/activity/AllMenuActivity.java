/*
 * Shows a grid of app entries taken from the menu group titled "首页" and opens the chosen entry as
 * an H5 page. initView wires the title bar and the grid. It then fills recommendMenus from the
 * menu list cached in AppUserInfo, or calls pullMenuList when that cache is empty. A successful
 * fetch stores the whole menu list back in AppUserInfo, so later openings reuse it.
 */
package com.rensatix.huaiangjj.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.alibaba.fastjson.JSONObject;
import com.rensatix.huaiangjj.AppUserInfo;
import com.rensatix.huaiangjj.BaseActivity;
import com.rensatix.huaiangjj.CommonBean;
import com.rensatix.huaiangjj.MpaasHttpClientUtils;
import com.rensatix.huaiangjj.R;
import com.rensatix.huaiangjj.adapter.GridViewAdapter;
import com.rensatix.huaiangjj.dao.MenuListBean;
import com.rensatix.huaiangjj.dao.tuijianmenu.RecommendMenu;
import com.rensatix.huaiangjj.databinding.ActivityAllMenuBinding;
import com.rensatix.huaiangjj.h5utils.OfflineUtils;
import com.rensatix.huaiangjj.utils.ToastUtils;
import com.rensatix.huaiangjj.utils.request.Ggqrqm01NewmpaasgatewayPostReq;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

public class AllMenuActivity extends BaseActivity<ActivityAllMenuBinding> {

    private GridViewAdapter gridAdapter;
    /**
     * The list handed to the adapter; it is always cleared and refilled in place, followed by
     * notifyDataSetChanged.
     */
    private List<RecommendMenu> recommendMenus = new ArrayList<>();
    @Override
    protected int getContentView() {
        return R.layout.activity_all_menu;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        mRootView.titleBar.setNormalTitle(0);
        mRootView.titleBar.setBg(R.color.white);
        mRootView.titleBar.getNormalBack().setOnClickListener(new View.OnClickListener() {
            // 1秒内的重复点击不处理
            private long lastClickTime = 0L;

            // Clicks within 1000 ms of the last accepted one are dropped. If a click is accepted
            // at 5000 ms, one at 5600 ms is ignored and one at 6100 ms finishes the activity. The
            // first click always passes because lastClickTime starts at 0.
            @Override
            public void onClick(View view) {
                long now = Calendar.getInstance().getTimeInMillis();
                if (now - lastClickTime > 1000L) {
                    lastClickTime = now;
                    finish();
                }
            }
        });
        mRootView.titleBar.setnormalHomeVis(View.INVISIBLE);
        mRootView.titleBar.getnormalTitleText().setText("全部应用");
        gridAdapter = new GridViewAdapter(recommendMenus,this,R.layout.view_menu);
        mRootView.page.setAdapter(gridAdapter);
        mRootView.page.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // ableUse "1" opens the link, through goToH5Login when isLogin is "1" and goToH5
                // when it is "0". ableUse "0" only shows a toast. Any other combination, such as a
                // null flag, does nothing.
                if("1".equals(recommendMenus.get(position).getAbleUse()) && "1".equals(recommendMenus.get(position).getIsLogin())){
                    OfflineUtils.goToH5Login(recommendMenus.get(position).getMenuLink());
                }else if("1".equals(recommendMenus.get(position).getAbleUse()) && "0".equals(recommendMenus.get(position).getIsLogin())){
                    OfflineUtils.goToH5(recommendMenus.get(position).getMenuLink());
                }else if("0".equals(recommendMenus.get(position).getAbleUse())){
                    ToastUtils.showShort(getString(R.string.no_user));
                }
            }
        });
        // An empty cache triggers a fetch. Otherwise every group titled "首页" is appended, so two
        // such groups would both appear.
        if(AppUserInfo.getInstance().getAllMenuBeans().size()==0) {
            pullMenuList();
        }else{
            recommendMenus.clear();
            for(int i =0 ;i<AppUserInfo.getInstance().getAllMenuBeans().size();i++){
                if("首页".equals(AppUserInfo.getInstance().getAllMenuBeans().get(i).getMenuTitle())){
                    recommendMenus.addAll(AppUserInfo.getInstance().getAllMenuBeans().get(i).getMenuList());
                }
            }
            gridAdapter.notifyDataSetChanged();
        }
    }
    /**
     * Requests the menu list through the Ggqrqm01NewmpaasgatewayPostReq request type, with an
     * empty JSON object as business data and menuUseFlag "0" in the extra map.
     */
    private void pullMenuList(){
        JSONObject jsonParams = new JSONObject();
        HashMap<String,String> map = new HashMap<>();
        map.put("menuUseFlag","0");
        CommonBean commonBean = new CommonBean("ggqrqm01NewmpaasgatewayPost","",jsonParams.toString(),map);
        new MpaasHttpClientUtils().getInstance(MpaasHttpClientUtils.RPC_POST, commonBean, new Ggqrqm01NewmpaasgatewayPostReq(), new MenuListBean(), new MpaasHttpClientUtils.MpaasHttpCallBack<MenuListBean>() {
            @Override
            public void successCb(MenuListBean httpReslut) {
                // Runs on the main thread, so the grid can be refreshed directly; the cache is
                // stored before the list is filtered.
                AppUserInfo.getInstance().setAllMenuBeans(httpReslut.getResult().getAllmenu());
                recommendMenus.clear();
                for(MenuListBean.Allmenu allmenu : httpReslut.getResult().getAllmenu()){
                    if("首页".equals(allmenu.getMenuTitle())){
                        recommendMenus.addAll(allmenu.getMenuList());
                    }
                }
                gridAdapter.notifyDataSetChanged();
            }
            // A failed fetch leaves the grid empty and the cache unfilled, so the next opening
            // fetches again.
            @Override
            public void failCb(MenuListBean httpReslut) {

            }
        });
    }
}
