/*
 * Builds the home screen: a title bar with search and message entry, a balance header whose amount
 * can be masked, a recommended-menu grid, a scrolling notice strip and two short news lists.
 * initView wires the listeners and fills the grid from the bundled home_menu_list.json, then
 * starts pullImageList and pullVideoList. Their success callbacks replace the notices, the grid
 * (plus an appended "查看全部" entry) and the lists, and the image request's failure restores the
 * local menu and a welcome notice. setHeaderState runs on every resume and unhide using login and
 * account data held by AppUserInfo, and the eye icon's String tag decides whether amounts show or
 * read "***".
 */
package com.rensatix.huaiangjj.fragment;

import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.alibaba.fastjson.JSONObject;
import com.mcxtzhang.commonadapter.viewgroup.VGUtil;
import com.mcxtzhang.commonadapter.viewgroup.adapter.cache.ViewHolder;
import com.mcxtzhang.commonadapter.viewgroup.adapter.single.SingleAdapter;
import com.rensatix.huaiangjj.AppUserInfo;
import com.rensatix.huaiangjj.BaseFragment;
import com.rensatix.huaiangjj.CommonBean;
import com.rensatix.huaiangjj.LoginActivity;
import com.rensatix.huaiangjj.MpaasHttpClientUtils;
import com.rensatix.huaiangjj.R;
import com.rensatix.huaiangjj.activity.AllMenuActivity;
import com.rensatix.huaiangjj.activity.SearchListActivity;
import com.rensatix.huaiangjj.adapter.GridViewAdapter;
import com.rensatix.huaiangjj.dao.AdListBean;
import com.rensatix.huaiangjj.dao.H5Bean;
import com.rensatix.huaiangjj.dao.HomeBean;
import com.rensatix.huaiangjj.dao.HomeImageBean;
import com.rensatix.huaiangjj.dao.HomeMenuListBean;
import com.rensatix.huaiangjj.dao.LoginBean;
import com.rensatix.huaiangjj.dao.MenuListBean;
import com.rensatix.huaiangjj.dao.PersonInfoBean;
import com.rensatix.huaiangjj.dao.tuijianmenu.RecommendMenu;
import com.rensatix.huaiangjj.databinding.FragmentHomeBinding;
import com.rensatix.huaiangjj.h5utils.OfflineUtils;
import com.rensatix.huaiangjj.utils.GsonUtils;
import com.rensatix.huaiangjj.utils.SingleClickAspect;
import com.rensatix.huaiangjj.utils.TimeUtils;
import com.rensatix.huaiangjj.utils.ToastUtils;
import com.rensatix.huaiangjj.utils.request.Dpgrxxcx01NewmpaasgatewayPostReq;
import com.rensatix.huaiangjj.utils.request.Ggnrgl01NewmpaasgatewayPostReq;
import com.rensatix.huaiangjj.utils.share.ShareBean;
import com.rensatix.huaiangjj.utils.share.ShareDialog;
import com.rensatix.huaiangjj.utils.share.ShareUtils;
import com.rensatix.huaiangjj.view.RollTextEntity;
import com.rensatix.huaiangjj.view.RollTextView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

public class HomeFragment extends BaseFragment<FragmentHomeBinding> {

    /**
     * Entries shown by wxtsRt: either the single welcome line or one entry per help result. The
     * strip's click handler indexes this list by position, so it must stay in step with what was
     * last passed to putList.
     */
    private List<RollTextEntity> rollTextEntities = new ArrayList<>();
    /**
     * Backing list of gridAdapter, which is built over this same instance, so it is only cleared
     * and refilled in place, with notifyDataSetChanged after each refill. Item clicks treat the
     * last entry as the "查看全部" entry.
     */
    private List<RecommendMenu> recommendMenus = new ArrayList<>();
    private List<String> images = new ArrayList<>();
    private List<String> titles = new ArrayList<>();
    private List<String> idS = new ArrayList<>();
    /**
     * At most the first four results of the video request, rendered into spzlRl by
     * getVideoViewForData.
     */
    private List<HomeImageBean.Result> videoList = new ArrayList<>();
    /**
     * At most the first four results of the image request, rendered into zxdtRl by getViewForData.
     */
    private List<HomeImageBean.Result> centerList = new ArrayList<>();
    private GridViewAdapter gridAdapter;
    private ShareUtils shareUtils;
    private ShareDialog shareDialog;
    private List<ShareBean> list;

    @Override
    protected void initView() {
        mRootView.titleBar.setSearchBarVisibility(View.VISIBLE)
                .setSearchBarEtBg(R.color.white)
                .setBg(R.color.white);
        mRootView.titleBar.getRight_two_iv().setVisibility(View.GONE);
        mRootView.titleBar.setSearchBarEtBg(R.color.color_f5f5f5);
        mRootView.titleBar.getSearch_left_iv().setVisibility(View.GONE);
        // Typing is disabled in the search field, so the search view's click listener below is the
        // only way into search.
        mRootView.titleBar.getSearch_et().setEnabled(false);
        mRootView.titleBar.setSearchViewVis(View.VISIBLE);

        // Every click listener here is a DoubleClickListener, so repeated taps within a second on
        // the same view start at most one screen.
        mRootView.titleBar.getSearch_view().setOnClickListener(new DoubleClickListener() {
            @Override
            public void doubleClick(View v) {
                goActivityNoBundle(mContext, SearchListActivity.class);
            }
        });

        mRootView.titleBar.getRight_one_iv().setOnClickListener(new DoubleClickListener() {
            @Override
            public void doubleClick(View v) {
                OfflineUtils.goToH5("msgCenter");
            }
        });

        // The adapter is created over the still-empty list. Anything added later shows only after
        // notifyDataSetChanged.
        gridAdapter = new GridViewAdapter(recommendMenus, mContext, R.layout.view_menu);
        mRootView.menuRl.setAdapter(gridAdapter);
        mRootView.wxtsRt.getmAdvImageFront().setVisibility(View.GONE);
        recommendMenus.clear();
        // The bundled menu fills the grid right away. If the file reads as empty, the grid stays
        // empty until pullImageList succeeds.
        String json = TimeUtils.getJsonFile("home_menu_list.json",mContext);
        if (!TextUtils.isEmpty(json)) {
            HomeMenuListBean bean = GsonUtils.stringToObject(json,new HomeMenuListBean());
            recommendMenus.addAll(bean.getMenuList());
            gridAdapter.notifyDataSetChanged();
        }

        mRootView.headerLl.setOnClickListener(new DoubleClickListener() {
            @Override
            public void doubleClick(View v) {
                // Without an authorization token the header opens login. Otherwise the current
                // header title, as set by setHeaderState, picks the target: "账户" opens
                // accountOverview.
                if (TextUtils.isEmpty(AppUserInfo.getInstance().getAppUserBean().getAuthorization())) {
                    goActivityNoBundle(mContext, LoginActivity.class);
                } else {
                    if (mRootView.headerTitle.getText().toString().contains("账户")) {
                        OfflineUtils.goToH5("accountOverview");
                    } else if (mRootView.headerTitle.getText().toString().contains("贷款")) {

                    }
                }
            }
        });
        mRootView.menuRl.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The last position is taken to be the "查看全部" entry appended in pullImageList's
                // success path. With 7 server menus the list holds 8 entries, so position 7 opens
                // AllMenuActivity before any flags are read.
                if (position == recommendMenus.size() - 1) {

                    goActivityNoBundle(mContext, AllMenuActivity.class);
                    return;
                }
                // ableUse "1" with isLogin "1" goes through goToH5Login, ableUse "1" with isLogin
                // "0" through goToH5, and ableUse "0" only shows a toast. Any other combination
                // does nothing.
                if ("1".equals(recommendMenus.get(position).getAbleUse()) && "1".equals(recommendMenus.get(position).getIsLogin())) {

                    OfflineUtils.goToH5Login(recommendMenus.get(position).getMenuLink());
                } else if ("1".equals(recommendMenus.get(position).getAbleUse()) && "0".equals(recommendMenus.get(position).getIsLogin())) {

                    OfflineUtils.goToH5(recommendMenus.get(position).getMenuLink());
                } else if ("0".equals(recommendMenus.get(position).getAbleUse())) {
                    ToastUtils.showShort(getString(R.string.no_user));
                }
            }
        });

        mRootView.eyeIv.setOnClickListener(new DoubleClickListener() {
            @Override
            public void doubleClick(View v) {
                if (TextUtils.isEmpty(AppUserInfo.getInstance().getAppUserBean().getAuthorization())) {
                    goActivityNoBundle(mContext, LoginActivity.class);
                } else {
                    // The tag doubles as visibility state: "icon_bkj" means masked, "icon_kj"
                    // means shown. It must already hold one of these strings, since
                    // getTag().toString() is called on it directly.
                    if (mRootView.eyeIv.getTag().toString().equals("icon_bkj")) {
                        mRootView.eyeIv.setImageResource(R.mipmap.icon_kj);
                        mRootView.eyeIv.setTag("icon_kj");
                        // An account in Grzh takes precedence over Dwhth. In the Dwhth case only
                        // the amount is revealed and the status line is left as it was.
                        if (!TextUtils.isEmpty(AppUserInfo.getInstance().getGrzh())) {
                            mRootView.moneyTv.setText(AppUserInfo.getInstance().getGrzhMoney());
                            mRootView.accountTv.setText("缴存状态\n" + AppUserInfo.getInstance().getGrzhztDesc());
                        } else if (!TextUtils.isEmpty(AppUserInfo.getInstance().getDwhth())) {
                            mRootView.moneyTv.setText(AppUserInfo.getInstance().getDwhthMoney());
                        }
                    } else if (mRootView.eyeIv.getTag().toString().equals("icon_kj")) {
                        mRootView.eyeIv.setImageResource(R.mipmap.icon_bkj);
                        mRootView.eyeIv.setTag("icon_bkj");
                        // Masking also resets the status line, so both header figures are hidden
                        // together.
                        mRootView.moneyTv.setText("***");
                        mRootView.accountTv.setText("缴存状态\n--");
                    }
                }
            }
        });

        mRootView.rdzxLl.setOnClickListener(new DoubleClickListener() {
            @Override
            public void doubleClick(View v) {
                // Key/value pairs passed to the dynamicNews page. Channel "234" is the same
                // channel that pullImageList requests for the centre list.
                List<H5Bean> list = new ArrayList<>();
                list.add(new H5Bean("channelIds", "234"));
                list.add(new H5Bean("title", "中心动态"));

                OfflineUtils.goH5WithParamNoLogin(true,"dynamicNews",list);
            }
        });
        mRootView.spzlLl.setOnClickListener(new DoubleClickListener() {
            @Override
            public void doubleClick(View v) {
                List<H5Bean> list = new ArrayList<>();
                // Channel "251" matches the channel requested by pullVideoList for the video list.
                list.add(new H5Bean("channelIds", "251"));
                list.add(new H5Bean("title", "视频专栏"));

                OfflineUtils.goH5WithParamNoLogin(true,"dynamicNews",list);
            }
        });

        // Both requests start from initView only, so they run once per view creation, not on every
        // resume.
        pullImageList();
        pullVideoList();
    }

    /**
     * Hands the current entries to the strip and starts it rolling. It is called again after every
     * change to rollTextEntities, and each call sets the click listener anew.
     */
    private void setRollList() {
        mRootView.wxtsRt.putList(rollTextEntities);
        mRootView.wxtsRt.setrollBg(R.color.white);
        mRootView.wxtsRt.startRoll();

        mRootView.wxtsRt.setOnItemClickListener(new RollTextView.OnItemClickListener() {
            @Override
            public void itemClick(View view, int position) {
                // Logged-out taps are ignored. Otherwise the tapped entry's id opens
                // dynamicNewsDetail, and the welcome entry carries an empty id.
                if (TextUtils.isEmpty(AppUserInfo.getInstance().getAppUserBean().getAuthorization())) {
                    return;
                } else {
                    OfflineUtils.goAgreementHs(false, "dynamicNewsDetail", rollTextEntities.get(position).getId(),"titleID");
                }
            }
        });
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            setHeaderState();
            Log.d("=====home=====", "进入:onHiddenChanged");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        setHeaderState();
        Log.d("=====home=====", "进入：resume");
    }

    /**
     * Three outcomes: logged out shows placeholders, a Grzh account shows the personal balance,
     * and otherwise a Dwhth shows the loan balance and state. When logged in with neither, the
     * header keeps its previous text. In both logged-in branches the amount honours the eye tag.
     */
    private void setHeaderState() {
        if (TextUtils.isEmpty(AppUserInfo.getInstance().getAppUserBean().getAuthorization())) {
            mRootView.headerTitle.setText("账户余额（元）");
            mRootView.moneyTv.setText("---");
            mRootView.accountTv.setText("缴存状态\n--");
        } else {
            if (!TextUtils.isEmpty(AppUserInfo.getInstance().getGrzh())) { //个人账户总额
                mRootView.headerTitle.setText("账户余额（元）");
                if ("icon_bkj".equals(mRootView.eyeIv.getTag().toString()))
                    mRootView.moneyTv.setText("***");
                else
                    mRootView.moneyTv.setText(AppUserInfo.getInstance().getGrzhMoney());
                // pullPersonInfo needs this whole chain because its failure callback iterates
                // hpfAccountList. Its results go only into AppUserInfo, so the refreshed balance
                // and status appear on the next setHeaderState or eye toggle.
                if (AppUserInfo.getInstance().getAppUserBean().getData() != null &&
                        AppUserInfo.getInstance().getAppUserBean().getData().getBusiness() != null &&
                        AppUserInfo.getInstance().getAppUserBean().getData().getBusiness().getHpfAccountList() != null)
                    pullPersonInfo();

            } else {
                if (!TextUtils.isEmpty(AppUserInfo.getInstance().getDwhth())) { //贷款余额
                    mRootView.headerTitle.setText("贷款余额（元）");
                    if ("icon_bkj".equals(mRootView.eyeIv.getTag().toString()))
                        mRootView.moneyTv.setText("***");
                    else
                        mRootView.moneyTv.setText(AppUserInfo.getInstance().getHomeDwhthMoney());
                    mRootView.accountTv.setText("贷款状态\n" + AppUserInfo.getInstance().getDwhthState());
                }
            }
        }
    }

    private void pullPersonInfo() {
        // The request body carries the account number, credential number and type, and an empty
        // appAccnum, serialised with fastjson's toString.
        JSONObject map = new JSONObject();
        map.put("accnum", AppUserInfo.getInstance().getGrzh());
        map.put("credNum", AppUserInfo.getInstance().getAppUserBean().getData().getBusiness().getCredNum());
        map.put("credType", AppUserInfo.getInstance().getAppUserBean().getData().getBusiness().getCredType());
        map.put("appAccnum", "");

        HashMap<String, String> ruleMap = new HashMap<>();
        // The operation name selects the gateway call, the credential number is passed as the key,
        // and the rule map is left empty.
        CommonBean common = new CommonBean("dpgrxxcx01NewmpaasgatewayPost",
                AppUserInfo.getInstance().getAppUserBean().getData().getBusiness().getCredNum(),
                map.toString(), ruleMap);
        new MpaasHttpClientUtils<PersonInfoBean>()
                .getInstance(MpaasHttpClientUtils.RPC_POST, common, new Dpgrxxcx01NewmpaasgatewayPostReq(), new PersonInfoBean(),
                        new MpaasHttpClientUtils.MpaasHttpCallBack<PersonInfoBean>() {
                            @Override
                            public void successCb(PersonInfoBean bean) {
                                // The balance is stored as the String form of whatever
                                // getPersonAccountBal returns. No view is touched here.
                                AppUserInfo.getInstance().setGrzhMoney(String.valueOf(bean.getData().getBusiness().getPersonAccountBal()));
                                AppUserInfo.getInstance().setGrzhztDesc(bean.getData().getBusiness().getGrzhztDesc());
                            }

                            @Override
                            public void failCb(PersonInfoBean bean) {
                                // On failure the status description comes from the account list
                                // held in AppUserInfo. Every entry with isDefault "1" overwrites
                                // it, so the last such entry wins, and with none the stored value
                                // stays unchanged.
                                for (LoginBean.DataBean.BusinessBean.HpfAccountListBean bean1 : AppUserInfo.getInstance().getAppUserBean().getData().getBusiness().getHpfAccountList()) {
                                    if ("1".equals(bean1.getIsDefault())) {
                                        AppUserInfo.getInstance().setGrzhztDesc(bean1.getPersonAccountStatusDes());
                                    }
                                }
                            }
                        });
    }

    private void pullImageList() {
        // When logged out, the welcome line shows at once. The request below still runs, and its
        // help results may replace that line.
        if (TextUtils.isEmpty(AppUserInfo.getInstance().getAppUserBean().getAuthorization())) {
            rollTextEntities.clear();
            rollTextEntities.add(new RollTextEntity("欢迎使用淮安公积金app","",""));
            setRollList();
        }
        // The loading dialog opened here is dismissed in both callbacks.
        showLoadingBaseDialog();
        images.clear();
        titles.clear();
        idS.clear();
        recommendMenus.clear();
        JSONObject object = new JSONObject();
        object.put("channelIds", "234");
        object.put("first", "0");
        object.put("count", "10");
        object.put("format", "0");
        object.put("islist", "all");
        HashMap<String, String> ruleMap = new HashMap<>();
        ruleMap.put("eventCode", "110418");
        ruleMap.put("menuUseFlag", "0");
        ruleMap.put("buztype", "1001");
        // With no credential number the request goes out with an empty key rather than being
        // skipped.
        String authKey = "";
        if (!TextUtils.isEmpty((AppUserInfo.getInstance().getAppUserBean().getData().getBusiness().getCredNum())))
            authKey = AppUserInfo.getInstance().getAppUserBean().getData().getBusiness().getCredNum();
        CommonBean common = new CommonBean("ggnrgl01NewmpaasgatewayPost",
                authKey,
                object.toString(), ruleMap);
        new MpaasHttpClientUtils<HomeBean>()
                .getInstance(MpaasHttpClientUtils.RPC_POST, common, new Ggnrgl01NewmpaasgatewayPostReq(), new HomeBean(),
                        new MpaasHttpClientUtils.MpaasHttpCallBack<HomeBean>() {
                            @Override
                            public void successCb(HomeBean bean) {
                                dismissLoadingBaseDialog();
                                List<HomeImageBean.Result> list = bean.getResult();
                                List<AdListBean.Result> helpResult = bean.getHelpResult();
                                MenuListBean.Result menuResult = bean.getMenusResult();
                                // An empty help list leaves the strip showing whatever it had
                                // before, such as the welcome line.
                                if (helpResult.size() > 0) {
                                    rollTextEntities.clear();
                                    for (AdListBean.Result result : helpResult) {
                                        rollTextEntities.add(new RollTextEntity(result.getTitle(), result.getMsgid() + "",""));
                                    }
                                    setRollList();
                                }
                                // The grid and the menu list in AppUserInfo are replaced only when
                                // the server returns at least one recommended menu. Otherwise the
                                // bundled menu from initView stays.
                                if (menuResult.getRecommendMenu().size() != 0){
                                    recommendMenus.clear();
                                    // This replaces the shared menu list on every successful
                                    // load.
                                    AppUserInfo.getInstance().getMenuBeans().clear();
                                    AppUserInfo.getInstance().getMenuBeans().addAll(menuResult.getRecommendMenu());
                                    recommendMenus.addAll(menuResult.getRecommendMenu());
                                    // A local entry appended last, with menu code 0, the bundled
                                    // icon "icon_ckqb", no login and usable flags. The grid's
                                    // click handler recognises it by position before reading those
                                    // flags.
                                    RecommendMenu allMenu = new RecommendMenu();
                                    allMenu.setMenuCode(0);
                                    allMenu.setMenuName("查看全部");
                                    allMenu.setMenuImgRes("icon_ckqb");
                                    allMenu.setMenuIcon("");
                                    allMenu.setIsLogin("0");
                                    allMenu.setAbleUse("1");
                                    recommendMenus.add(allMenu);
                                    gridAdapter.notifyDataSetChanged();
                                }

                                centerList.clear();
                                // Keeps at most four items: 10 results give indices 0 to 3, while
                                // 3 results are all copied.
                                if (list.size() != 0 && list.size() > 4) {
                                    for (int j = 0; j < 4; j++) {
                                        centerList.add(list.get(j));
                                    }
                                } else {
                                    centerList.addAll(list);
                                }
                                // An empty result leaves the zxdtRl section unbound.
                                if (centerList.size() != 0)
                                    getViewForData();
                            }

                            @Override
                            public void failCb(HomeBean bean) {
                                dismissLoadingBaseDialog();
                                // Failure shows the welcome line whether or not the user is logged
                                // in. It then reloads the bundled menu in place of any server
                                // menu.
                                rollTextEntities.clear();
                                rollTextEntities.add(new RollTextEntity("欢迎使用淮安公积金app","",""));
                                setRollList();
                                recommendMenus.clear();
                                String json = TimeUtils.getJsonFile("home_menu_list.json",mContext);
                                if (!TextUtils.isEmpty(json)) {
                                    HomeMenuListBean homeMenuListBean = GsonUtils.stringToObject(json,new HomeMenuListBean());
                                    recommendMenus.addAll(homeMenuListBean.getMenuList());
                                    gridAdapter.notifyDataSetChanged();
                                }

                            }
                        });
    }

    /**
     * The same gateway call as pullImageList, but for channel "251", without buztype and without a
     * loading dialog. Only the result list is used.
     */
    private void pullVideoList() {
        JSONObject object = new JSONObject();
        object.put("channelIds", "251");
        object.put("first", "0");
        object.put("count", "10");
        object.put("format", "0");
        object.put("islist", "all");
        HashMap<String, String> ruleMap = new HashMap<>();
        ruleMap.put("eventCode", "110418");
        ruleMap.put("menuUseFlag", "0");
        String authKey = "";
        if (!TextUtils.isEmpty((AppUserInfo.getInstance().getAppUserBean().getData().getBusiness().getCredNum())))
            authKey = AppUserInfo.getInstance().getAppUserBean().getData().getBusiness().getCredNum();
        CommonBean common = new CommonBean("ggnrgl01NewmpaasgatewayPost",
                authKey,
                object.toString(), ruleMap);
        new MpaasHttpClientUtils<HomeBean>()
                .getInstance(MpaasHttpClientUtils.RPC_POST, common, new Ggnrgl01NewmpaasgatewayPostReq(), new HomeBean(),
                        new MpaasHttpClientUtils.MpaasHttpCallBack<HomeBean>() {
                            @Override
                            public void successCb(HomeBean bean) {
                                List<HomeImageBean.Result> list = bean.getResult();
                                videoList.clear();
                                // The same four-item cap as the centre list, for example 10
                                // results become the first 4.
                                if (list.size() != 0 && list.size() > 4) {
                                    for (int j = 0; j < 4; j++) {
                                        videoList.add(list.get(j));
                                    }
                                } else {
                                    videoList.addAll(list);
                                }
                                if (videoList.size() != 0)
                                    getVideoViewForData();
                            }

                            @Override
                            public void failCb(HomeBean bean) {
                            }
                        });
    }

    private void getVideoViewForData() {
        // VGUtil builds one item_home_list view per videoList entry and adds them under spzlRl.
        // The list is read when bind runs, so it must be filled first.
        new VGUtil.Builder()
                .setParent(mRootView.spzlRl)
                .setAdapter(new SingleAdapter<HomeImageBean.Result>(mContext, videoList, R.layout.item_home_list) {
                    @Override
                    public void onBindViewHolder(ViewGroup parent, ViewHolder holder, final HomeImageBean.Result bean, int position) {
                        holder.setText(R.id.home_title, bean.getTitle());
                        // Shows the first ten characters of releaseDate, which must be at least
                        // ten characters long or substring throws.
                        holder.setText(R.id.home_time, bean.getReleaseDate().substring(0, 10));
                        holder.itemView.setOnClickListener(new DoubleClickListener() {
                            @Override
                            public void doubleClick(View v) {
                                // Opens the news detail page with the item's id as a string under
                                // the titleID key, the same as a notice-strip tap.
                                OfflineUtils.goAgreementHs(false, "dynamicNewsDetail", String.valueOf(bean.getId()),"titleID");
                            }
                        });
                    }
                })
                .build().bind();
    }

    /**
     * Renders centerList into zxdtRl with the same row layout and click behaviour as the video
     * list.
     */
    private void getViewForData() {
        new VGUtil.Builder()
                .setParent(mRootView.zxdtRl)
                .setAdapter(new SingleAdapter<HomeImageBean.Result>(mContext, centerList, R.layout.item_home_list) {
                    @Override
                    public void onBindViewHolder(ViewGroup parent, ViewHolder holder, final HomeImageBean.Result bean, int position) {
                        holder.setText(R.id.home_title, bean.getTitle());
                        holder.setText(R.id.home_time, bean.getReleaseDate().substring(0, 10));
                        holder.itemView.setOnClickListener(new DoubleClickListener() {
                            @Override
                            public void doubleClick(View v) {
                                OfflineUtils.goAgreementHs(false, "dynamicNewsDetail", String.valueOf(bean.getId()),"titleID");
                            }
                        });
                    }
                })
                .build().bind();
    }

    @Override
    protected int getContentView() {
        return R.layout.fragment_home;
    }

    /**
     * Passes a click on only if the last accepted click on the same view was more than a second ago.
     */
    private abstract static class DoubleClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // A null view is dropped, since the timestamp is kept as a tag on the view itself.
            if (v == null) {
                return;
            }
            // The key under which the last accepted click time is stored on the view, taken from
            // SingleClickAspect's TIME_TAG. Each view therefore has its own timer.
            int timeTag = SingleClickAspect.ajc$inlineAccessFieldGet$com_rensatix_huaiangjj_utils_SingleClickAspect$com_rensatix_huaiangjj_utils_SingleClickAspect$TIME_TAG();
            Object tag = v.getTag(timeTag);
            // A view never clicked has no tag, so its last click counts as 0 and the first click
            // always passes.
            long lastClick = tag != null ? ((Long) tag).longValue() : 0L;
            long now = Calendar.getInstance().getTimeInMillis();
            // Example: a click accepted at 5000 ms blocks one at 5800 (difference 800). The tag is
            // not updated on a dropped click, so a click at 6001 still passes.
            if (now - lastClick > 1000L) {
                v.setTag(timeTag, Long.valueOf(now));
                doubleClick(v);
            }
        }

        /**
         * Subclasses put the real click action here. It runs only for clicks that pass the
         * one-second check.
         */
        public abstract void doubleClick(View v);
    }
}
