/*
 * Static helpers for the Android host: permission checks, debug-build detection, network state,
 * app and device details, and manifest meta-data lookups. Most of them read the shared Context
 * from ContextUtility, so ContextUtility.setContext must run first; the network and version
 * helpers take a Context argument instead. getCurrentState reports network state as TYPE_NONE,
 * TYPE_MOBILE or TYPE_WIFI, and adapteNetwork renumbers it. isDebug caches its answer in a static
 * field after the first successful lookup.
 */
package com.alipay.mobile.artvc.utilities;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Process;

import com.alipay.mobile.artvc.log.Log;

public class AppCommonUtility {
    /**
     * Boxed so that null can mean "not yet computed"; once set, isDebug never reads the package
     * flags again.
     */
    private static Boolean isDebug;
    /**
     * Client type codes; getClientType always returns CLIENT_TYPE_ANDROID (2).
     */
    public static final int CLIENT_TYPE_IOS = 1;
    public static final int CLIENT_TYPE_ANDROID = 2;
    public static final int CLIENT_TYPE_WEB = 3;
    public static final int CLIENT_TYPE_DG = 5;
    public static final int CLIENT_TYPE_TG = 4;
    public static final int TYPE_NONE = -1;
    /**
     * These equal ConnectivityManager.TYPE_MOBILE (0) and TYPE_WIFI (1), which getCurrentState
     * relies on when it compares NetworkInfo.getType() with TYPE_WIFI.
     */
    public static final int TYPE_MOBILE = 0;
    public static final int TYPE_WIFI = 1;

    private static final String TAG = "AppCommonUtility";
    /**
     * Keys looked up in the application's manifest meta-data by getMetaDataFromManifest.
     */
    private static final String METADATA_APPID = "mobilegw.appid";
    private static final String METADATA_WORKSPACE_ID = "workspaceId";
    private static final String METADATA_SERVER_ADDR = "artvc_ws_addr";

    /**
     * Returns false when no context has been set or when the check throws. On API 23 and up it
     * checks the permission for this pid and uid; below that it asks PackageManager about the
     * package.
     */
    public static boolean hasPermission(String permission){
        boolean hasPermission = false;
        Context context = ContextUtility.getContext();
        if (null != context) {
            try {
                if (Build.VERSION.SDK_INT >= 23) {
                    Log.D(TAG, "> 23, hasPermission permission: " + permission +", enter");
                    int result = context.checkPermission(permission, Process.myPid(), Process.myUid());
                    Log.D(TAG, "> 23, hasPermission permission: " + permission + ", ret: " + result);
                    if (result == PackageManager.PERMISSION_GRANTED) {
                        hasPermission = true;
                    }
                } else {
                    PackageManager pm = context.getPackageManager();
                    if (pm.checkPermission(permission, context.getPackageName()) == PackageManager.PERMISSION_GRANTED) {
                        hasPermission = true;
                    }
                }
            } catch (Throwable e) {
                hasPermission = false;
                Log.E(TAG, e, "take it easy, os rejected this operation");
            }
        }

        return hasPermission;
    }

    /**
     * Throws AssertionError in every build, unlike the Java assert statement, which needs
     * assertions enabled.
     */
    public static void assertIsTrue(boolean condition) {
        if (!condition) {
            throw new AssertionError("Expected condition to be true");
        }
    }

    /**
     * Produces text such as @[name=main, id=1] for log lines.
     */
    public static String getThreadInfo() {
        StringBuilder sb = new StringBuilder();
        sb.append("@[name=").append(Thread.currentThread().getName());
        sb.append(", id=").append(Thread.currentThread().getId()).append("]");
        return sb.toString();
    }

    public static void logDeviceInfo(String tag) {
        Log.D(tag, "Android SDK: " + Build.VERSION.SDK_INT + ", "
                + "Release: " + Build.VERSION.RELEASE + ", "
                + "Brand: " + Build.BRAND + ", "
                + "Device: " + Build.DEVICE + ", "
                + "Id: " + Build.ID + ", "
                + "Hardware: " + Build.HARDWARE + ", "
                + "Manufacturer: " + Build.MANUFACTURER + ", "
                + "Model: " + Build.MODEL + ", "
                + "Product: " + Build.PRODUCT);
    }

    /**
     * Reads FLAG_DEBUGGABLE from the ApplicationInfo once. If the lookup fails, including with a
     * null context, it returns false without caching, so the next call tries again.
     */
    public static boolean isDebug() {
        try {
            if (isDebug == null) {
                Context context = ContextUtility.getContext();
                isDebug = ( 0 != ( context.getPackageManager().getApplicationInfo( context.getPackageName(), PackageManager.GET_META_DATA ).flags & ApplicationInfo.FLAG_DEBUGGABLE ) );
            }
            return isDebug;
        }catch(Exception e){
            return false;
        }
    }

    /**
     * @param context
     * @return -1: none
     * 1: wifi
     * 0: mobile
     */
    public static int getCurrentState(Context context){
        int status = TYPE_NONE;
        if(context==null){
            return status;
        }else{
            final ConnectivityManager connectivityManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
            final NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
            if(networkInfo != null && networkInfo.isAvailable()){
                if(TYPE_WIFI == networkInfo.getType()){
                    status = TYPE_WIFI;
                }else{
                    status = TYPE_MOBILE;
                }
            }
        }
        return status;
    }

    /**
     * Unlike getCurrentState, this looks at every network and returns true as soon as any one is
     * CONNECTED, whether or not it is the active one.
     */
    public static boolean isNetworkAvailable (Context context) {
        if(context != null) {
            final ConnectivityManager connectivityManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if(connectivityManager!=null){
                NetworkInfo networkinfos[] = connectivityManager.getAllNetworkInfo();
                if(null!=networkinfos) {
                    for (int i = 0; i < networkinfos.length; i++) {
                        if(networkinfos[i].getState() == NetworkInfo.State.CONNECTED){
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    /**
     * Returns null on any failure, including a null context or an unknown package.
     */
    public static String getAppVersion (Context context) {
        String ret = null;
        try {
            ret = context.getPackageManager().getPackageInfo(context.getPackageName(),0 ).versionName;
        } catch (Exception ex) {
            Log.E(TAG, "getAppVersion failed, " + ex.getMessage());
            ret = null;
        }

        return ret;
    }

    public static String getModel() {
        return Build.MODEL;
    }

    public static String getOSVersion() {
        return Build.VERSION.RELEASE;
    }

    /**
     * Always returns the empty string; the two log lines only record that.
     */
    public static String getAlipayUid(){
        String ret = "";
        Log.I(TAG, "getAlipayUid inalipay=false");
        Log.I(TAG, "AlipayUserInfo.getUserId() return=" + ret);

        return ret;
    }

    /**
     * Always returns null.
     */
    @Region("mpaas")
    public static String getMpaasVersion () {
        String ret = null;

        return ret;
    }
    public static String getWebrtcVersion () {
        String ret = null;
        ret = "m76";//this is webrtc version
        return ret;
    }

    @Region("mpaas")
    public static String getMpaasAppid () {
        return getMetaDataFromManifest(METADATA_APPID);
    }

    @Region("mpaas")
    public static String getSeverAddress () {
        return getMetaDataFromManifest(METADATA_SERVER_ADDR);
    }

    @Region("mpaas")
    public static String getMpaasWorksapceId () {
        return getMetaDataFromManifest(METADATA_WORKSPACE_ID);
    }

    /**
     * Returns the value only when it is a non-empty string. A missing key, an empty value or a
     * non-string value gives null. A missing context or a null meta-data Bundle lands in the catch
     * and also gives null.
     */
    private static String getMetaDataFromManifest(String key) {
        String result = null;
        try {
            Bundle metaData = ContextUtility.getContext().getPackageManager()
                    .getApplicationInfo(ContextUtility.getContext().getPackageName(), PackageManager.GET_META_DATA).metaData;
            String value = metaData.getString(key);
            if (value != null && value.length() > 0) {
                return value;
            }
        } catch (Exception e) {
            Log.E(TAG,"getMetaDataFromManifest exception, key = " + key + ", exception = " + e.getMessage());
            return null;
        }

        return result;
    }

    /**
     * Maps TYPE_NONE to 0, TYPE_WIFI to 1, TYPE_MOBILE to 2 and any other value to 3. For example,
     * getCurrentState's -1 becomes 0; the initial 1 is always overwritten.
     */
    public static int adapteNetwork(int network){
        int result = 1;
        if(network == AppCommonUtility.TYPE_NONE){
            result = 0;
        }else if(network == AppCommonUtility.TYPE_WIFI){
            result = 1;
        }else if(network == AppCommonUtility.TYPE_MOBILE){
            result = 2;
        }else{
            result = 3;
        }
        return result;
    }

    public static int getClientType () {
        return AppCommonUtility.CLIENT_TYPE_ANDROID;
    }
}
