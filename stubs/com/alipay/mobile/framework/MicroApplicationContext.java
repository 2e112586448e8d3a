package com.alipay.mobile.framework;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.alipay.android.phone.scancode.export.ScanActivity;
import com.alipay.android.phone.scancode.export.ScanService;
import com.alipay.mobile.common.fgbg.ProcessFgBgWatcher;
import com.alipay.mobile.framework.service.common.RpcService;
import com.alipay.mobile.framework.service.common.TaskScheduleService;

import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the mobile framework's application context: the application, the top activity
 * (tracked through activity lifecycle callbacks) and the services found by interface name: the
 * framework's own RPC, task and scan services, and what other stand-ins register.
 */
public class MicroApplicationContext {
    private final Application application;
    private final Map<String, Object> services = new ConcurrentHashMap<>();
    private WeakReference<Activity> topActivity = new WeakReference<>(null);
    private int startedActivities;

    MicroApplicationContext(Application application) {
        this.application = application;
        services.put(RpcService.class.getName(), new RpcService());
        services.put(TaskScheduleService.class.getName(), new TaskScheduleService());
        services.put(ScanService.class.getName(), new ScanActivity.Service());
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                topActivity = new WeakReference<>(activity);
            }

            @Override
            public void onActivityStarted(Activity activity) {
                if (startedActivities++ == 0) {
                    ProcessFgBgWatcher.getInstance().notifyMove(true, activity.getClass().getName());
                }
            }

            @Override
            public void onActivityResumed(Activity activity) {
                topActivity = new WeakReference<>(activity);
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
                if (startedActivities > 0 && --startedActivities == 0) {
                    ProcessFgBgWatcher.getInstance().notifyMove(false, activity.getClass().getName());
                }
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                if (topActivity.get() == activity) {
                    topActivity = new WeakReference<>(null);
                }
            }
        });
    }

    public Application getApplicationContext() {
        return application;
    }

    public WeakReference<Activity> getTopActivity() {
        return topActivity;
    }

    /** Registers the implementation that {@link #findServiceByInterface} hands out for the interface name. */
    public void registerService(String interfaceName, Object service) {
        services.put(interfaceName, service);
    }

    @SuppressWarnings("unchecked")
    public <T> T findServiceByInterface(String interfaceName) {
        return (T) services.get(interfaceName);
    }
}
