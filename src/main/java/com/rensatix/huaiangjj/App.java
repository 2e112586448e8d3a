/*
 * Application subclass that starts the app process. attachBaseContext installs MultiDex and gives
 * QuinoxlessFramework a callback. onCreate then calls init, sets refresh-layout defaults, starts
 * the crash handler, publishes the singleton and opens the spn_gjj preferences. Inside the
 * callback, the mPaaS logger is started, the H5 container gets its JSAPI plugins and providers,
 * and a background thread loads the offline H5 package. Other code uses the static getInstance,
 * the zjhm and name preference accessors, and cleanLoginState, which resets the shared
 * AppUserInfo.
 */
package com.rensatix.huaiangjj;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.NonNull;
import android.support.multidex.MultiDex;

import com.alipay.android.phone.blox.jsapi.H5XnnGraphPlugin;
import com.alipay.mobile.framework.quinoxless.IInitCallback;
import com.alipay.mobile.framework.quinoxless.QuinoxlessFramework;
import com.alipay.mobile.nebula.provider.H5NebulaFileProvider;
import com.alipay.mobile.nebula.util.H5Utils;
import com.mpaas.mas.adapter.api.MPLogger;
import com.mpaas.nebula.adapter.api.H5ExtConfigProvider;
import com.mpaas.nebula.adapter.api.MPNebula;
import com.mpaas.nebula.adapter.api.MPNebulaOfflineInfo;
import com.mpaas.nebula.adapter.api.MPaaSNebula;
import com.scwang.smart.refresh.footer.ClassicsFooter;
import com.scwang.smart.refresh.header.MaterialHeader;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshFooter;
import com.scwang.smart.refresh.layout.api.RefreshHeader;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.DefaultRefreshFooterCreator;
import com.scwang.smart.refresh.layout.listener.DefaultRefreshHeaderCreator;
import com.scwang.smart.refresh.layout.listener.DefaultRefreshInitializer;
import com.rensatix.huaiangjj.dao.LoginBean;
import com.rensatix.huaiangjj.h5utils.OfflineUtils;
import com.rensatix.huaiangjj.hsjsapi.MyJSApiPlugin;
import com.rensatix.huaiangjj.utils.CrashHandler;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class App extends Application {
    /**
     * Set in onCreate, so getInstance returns null before that.
     */
    private static App _instance;

    /**
     * Each URL below is built from baseUrl when the instance is created, so changing baseUrl
     * afterwards does not change them. For example, loginUrl is baseUrl followed by
     * /v3.0/app/user/login.
     */
    private String baseUrl = "https://www-nmc.wx.service.example/nmc";
    private String loginUrl = baseUrl + "/v3.0/app/user/login";
    private String sendUrl = baseUrl + "/v3.0/msg/send";
    private String stopUrl = baseUrl + "/v3.0/app/chat/stop";
    private String sendScoreUrl = baseUrl + "/v3.0/app/chat/evaluate/score";

    private String uploadFileUrl = baseUrl + "/v3.0/msg/upload";

    private String historyUrl = baseUrl + "/v3.0/msg/history";
    private String hisPic = baseUrl;

    /**
     * Both are null until onCreate, so the zjhm and name accessors must not run before it. One
     * editor is reused for every write.
     */
    public SharedPreferences spn_gjj;
    public SharedPreferences.Editor editor_gjj;
    public static final String SPN_GJJ = "spn_gjj";

    public static boolean isEncrypt = true;
    // 上下文
    private Context mContext;

    @Override
    public void onCreate() {
        super.onCreate();
        // mContext is read later by the offline-package thread started from the framework
        // callback, so this assignment must have happened by then.
        mContext = this;
        // 初始化静默自启的 QuinoxlessFramework
        QuinoxlessFramework.init();
        initSmart();
        //捕获全局异常
        CrashHandler.getInstance().init(this);
        _instance = this;
        // Mode 0 is Context.MODE_PRIVATE, so only this app reads the file.
        spn_gjj = getSharedPreferences(SPN_GJJ, 0);
        editor_gjj = spn_gjj.edit();

        closeAndroidPDialog();
    }

    /**
     * 解决部分机型上的调用系统隐藏API的弹窗提示框
     */
    private void closeAndroidPDialog() {
        // Loads the hidden PackageParser$Package class and makes its String constructor
        // accessible. Any failure, such as the class not existing on this Android version, is only
        // printed.
        try {
            Class clazz = Class.forName("android.content.pm.PackageParser$Package");
            Constructor<?> declaredConstructor = clazz.getDeclaredConstructor(new Class[]{String.class});
            declaredConstructor.setAccessible(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Gets the current ActivityThread through its static currentActivityThread method and sets
        // its mHiddenApiWarningShown field to true, so the warning counts as already shown. Each
        // block catches its own exceptions, so a failure in the first does not skip the second.
        try {
            Class cls = Class.forName("android.app.ActivityThread");
            Method declaredMethod = cls.getDeclaredMethod("currentActivityThread", new Class[0]);
            declaredMethod.setAccessible(true);
            Object activityThread = declaredMethod.invoke(null);
            Field mHiddenApiWarningShown = cls.getDeclaredField("mHiddenApiWarningShown");
            mHiddenApiWarningShown.setAccessible(true);
            mHiddenApiWarningShown.setBoolean(activityThread, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // MultiDex.install comes first so that classes in secondary dex files can be loaded by the
        // framework setup that follows.
        MultiDex.install(this);
        // 初始化静默自启的 QuinoxlessFramework
        QuinoxlessFramework.setup(this, new IInitCallback() {
            // Everything that uses mPaaS services (logging, JSAPI plugin registration, providers
            // and the offline package) lives in this callback, which setup receives before
            // onCreate calls init.
            @Override
            public void onPostInit() {
                //启用 mPaaS 日志库
                // 日志采集：使用 mPaaS 日志元素日志服务前，需在初始化成功的回调中加入如下接口上报用户标识。
                MPLogger.reportUserLogin(MPLogger.getUserId());
                //立即发送日志上传任务
                MPLogger.uploadAll();
                // 开启页面自动采集
                MPLogger.enableAutoLog();
                //注册自定义JSAPI插件
                MPNebula.registerH5Plugin(MyJSApiPlugin.class.getName(),
                        "android-phone-mobilesdk-framework",
                        "page",
                        new String[]{
                                "needlogin",
                                "writedata",
                                "readdata",
                                "face",//人脸识别
                                "sfrz",//身份认证
                                "zcwritedata",
                                "zcreaddata",
                                "aesencrypt",
                                "saveimage",//保存图片
                                "pullsecretkey",
                                "pullgrzh",
                                "pullgrzh",
                                "map",
                                "ocr",
                                "refdifface",
                                "changeLoginPhone",
                                "downloadFile",
                                "shareDetailsNews",
                                "h5PageShouldLoadUrl"
                        });
                // Registers the xNN graph JSAPI plugin with the same bundle and page scope as the
                // custom plugin, for the three listed events.
                MPNebula.registerH5Plugin(H5XnnGraphPlugin.class.getName(),
                        "android-phone-mobilesdk-framework",
                        "page",
                        new String[]{
                                "xNNGraphInit",
                                "xNNGraphSetOptions",
                                "xNNGraphUninit"
                        });
                //设置文件Provider
                H5Utils.setProvider(H5NebulaFileProvider.class.getName(), new H5NebulaFileProviderImpl());
                MPNebula.setCustomViewProvider(new H5ViewProviderImpl());
                // The config provider and the offline package load run on a new thread, so the
                // callback returns without waiting for the package to be read.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        H5Utils.setProvider(H5ExtConfigProvider.class.getName(), new H5ExtConfigProvider() {
                            @Override
                            public String getConfig(String key) {
                                // Only this key gets an answer, matched case-insensitively; every
                                // other key gets null.
                                if ("h5_shouldverifyapp".equalsIgnoreCase(key)) {
                                    return "NO";
                                }
                                return null;
                            }
                        });
                        // The package is described by h5_json.json and named by app id 00051700
                        // and version 1.0.5.7. updateApp receives the same id, so both must change
                        // together when the package changes.
                        MPaaSNebula.getInstance().loadOffLineNebula(mContext, "h5_json.json", new MPNebulaOfflineInfo("00051700_1.0.5.7.amr", "00051700", "1.0.5.7"));
                        OfflineUtils.updateApp("00051700");
                    }
                }).start();
            }
        });
    }


    /**
     * 进入系统清除用户登陆缓存数据
     */
    public static void cleanLoginState() {
        // Installs a fresh LoginBean whose data and business parts are empty objects rather than
        // null, so code reading getData().getBusiness() after logout gets an empty bean.
        LoginBean loginBean = new LoginBean();
        LoginBean.DataBean data = new LoginBean.DataBean();
        data.setBusiness(new LoginBean.DataBean.BusinessBean());
        loginBean.setData(data);
        AppUserInfo.getInstance().setAppUserBean(loginBean);

        // Cleared strings become empty strings, not null, and the menu root becomes null. Menu
        // lists, OCR fields, card type, grzhztDesc and the bridge contexts are left as they are.
        AppUserInfo.getInstance().setLoginJson("");
        AppUserInfo.getInstance().setGrzh("");
        AppUserInfo.getInstance().setGrzhMoney("");
        AppUserInfo.getInstance().setDwhth("");
        AppUserInfo.getInstance().setDwhthMoney("");
        AppUserInfo.getInstance().setHomeDwhthMoney("");
        AppUserInfo.getInstance().setHomeDwhth("");
        AppUserInfo.getInstance().setDwhthState("");
        AppUserInfo.getInstance().setMenuRootBean(null);
    }

    /***
     * 初始化SmartRefreshLayout
     *
     */
    private void initSmart() {
        //设置全局的初始化器
        SmartRefreshLayout.setDefaultRefreshInitializer(new DefaultRefreshInitializer() {
            @Override
            public void initialize(@NonNull Context context, @NonNull RefreshLayout layout) {

                // Load-more is off by default. The content-not-full flag below only matters on a
                // layout that turns load-more back on.
                layout.setEnableAutoLoadMore(false);
                layout.setEnableLoadMore(false);

                // Over-scroll drag and bounce are both off, so the content cannot be pulled past
                // its ends.
                layout.setEnableOverScrollDrag(false);
                layout.setEnableOverScrollBounce(false);

                layout.setEnableLoadMoreWhenContentNotFull(true);//是否在列表不满一页时候开启上拉加载功能
                layout.setEnableScrollContentWhenRefreshed(true);//是否在刷新完成时滚动列表显示新的内容


                //全局设置（优先级最低）
                layout.setPrimaryColorsId(R.color.colorPrimary, android.R.color.white);//全局设置主题颜色
                layout.setFooterMaxDragRate(4);//最大显示下拉高度/Footer标准高度
                layout.setFooterHeight(45);

            }
        });
        //全局设置刷新头
        SmartRefreshLayout.setDefaultRefreshHeaderCreator(new DefaultRefreshHeaderCreator() {
            @NonNull
            @Override
            public RefreshHeader createRefreshHeader(@NonNull Context context, @NonNull RefreshLayout layout) {
                // Set on every layout that gets this default header, so the content does not move
                // down while the Material header is pulled.
                layout.setEnableHeaderTranslationContent(false);
                return new MaterialHeader(context);

            }
        });
        //全局设置刷新脚
        SmartRefreshLayout.setDefaultRefreshFooterCreator(new DefaultRefreshFooterCreator() {
            @NonNull
            @Override
            public RefreshFooter createRefreshFooter(@NonNull Context context, @NonNull RefreshLayout layout) {
                return new ClassicsFooter(context);
            }
        });
    }

    public static App getInstance() {
        return _instance;
    }

    /**
     * Returns an empty string when no zjhm has been saved.
     */
    public String getZjhm() {
        return spn_gjj.getString("zjhm", "");
    }

    public void setZjhm(String zjhm) {
        // commit writes synchronously on the calling thread before returning.
        editor_gjj.putString("zjhm", zjhm);
        editor_gjj.commit();
    }

    public String getName() {
        return spn_gjj.getString("name", "");
    }

    public void setName(String name) {
        editor_gjj.putString("name", name);
        editor_gjj.commit();
    }


}
