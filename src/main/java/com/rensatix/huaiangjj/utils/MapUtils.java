/*
 * Opens external map apps through URI intents and computes a converted coordinate pair. Every
 * launch starts from the framework's application context with FLAG_ACTIVITY_NEW_TASK,
 * isAppInstalled tests whether a package is present, and gcj02_To_Bd09 returns a shifted latitude
 * and longitude pair, latitude first.
 */
package com.rensatix.huaiangjj.utils;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.alipay.mobile.framework.LauncherApplicationAgent;

public class MapUtils {

    /**
     * 是否安装应用
     * @param uri
     * @return
     */
    public static boolean isAppInstalled(String uri) {
        // uri is used as a package name; a missing package prints the stack trace and gives false,
        // and any found package gives true.
        PackageInfo packageInfo = null;
        try {
            packageInfo = LauncherApplicationAgent.getInstance().getMicroApplicationContext().getApplicationContext().getPackageManager().getPackageInfo(uri, 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        if (packageInfo == null) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * 百度地图
     * @param lat
     * @param lng
     */
    public static void goToBMap(String lat,String lng){
        // lat and lng are joined into the marker location as lat,lng; no package is set, so any
        // app handling the baidumap scheme may open it.
        Intent i1 = new Intent(Intent.ACTION_VIEW,
                Uri.parse("baidumap://map/marker?location="+lat+","+lng+"&title=Marker&content=makeamarker&traffic=on&src=andr.baidu.openAPIdemo"));
        i1.addCategory(Intent.CATEGORY_DEFAULT);
        // Started from the application context, so it needs a new task.
        i1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        LauncherApplicationAgent.getInstance().getMicroApplicationContext().getApplicationContext().startActivity(i1);
    }

    /**
     * 高德地图
     * @param lat
     * @param lng
     */
    public static void goToGdMap(String lat, String lng) {
        Intent intent = new Intent("android.intent.action.VIEW",
                Uri.parse("androidamap://viewMap?sourceApplication=榆林公积金&poiname=&lat="+lat+"&lon="+lng+"&dev=" + 0));
        intent.addCategory("android.intent.category.DEFAULT");
        // setPackage limits the intent to that single package; if nothing there resolves it,
        // startActivity throws ActivityNotFoundException.
        intent.setPackage("com.autonavi.minimap");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        LauncherApplicationAgent.getInstance().getMicroApplicationContext().getApplicationContext().startActivity(intent);
    }

    public static double x_pi = 52.35987755982988;
    /**
     * 转换坐标
     * @param jdk
     * @param wdk
     * @return
     */
    public static double[] gcj02_To_Bd09(String jdk, String wdk) {
        double jdbd = 0.0;
        double wdbd = 0.0;
        try{
            // The first argument becomes wdbd and the second jdbd. A parse failure throws
            // IllegalArgumentException.
            wdbd=Double.parseDouble(jdk);
            jdbd=Double.parseDouble(wdk);
        }catch (Exception ww){
            throw new IllegalArgumentException("Invalid coordinate: " + jdk + "," + wdk, ww);
        }
        double z = Math.sqrt(jdbd * jdbd + wdbd * wdbd) + 0.00002 * Math.sin(wdbd * x_pi);
        double theta = Math.atan2(wdbd, jdbd) + 0.000003 * Math.cos(jdbd * x_pi);
        double bd_lon = z * Math.cos(theta) + 0.0065;
        double bd_lat = z * Math.sin(theta) + 0.006;

        return new double[] { bd_lat, bd_lon };
    }

    /**
     * 腾讯地图
     * @param lat 纬度
     * @param lng 经度
     */

    public static void openTencent(String lat, String lng){
        // Like goToBMap, no package is set, so any app handling the qqmap scheme may open it;
        // lat,lng go into the coord parameter.
        Intent intent = new Intent();
        // Key重要
        intent.setData(Uri.parse("qqmap://map/geocoder?coord="+ lat + "," + lng  + "&referer=YOUR_TENCENT_MAP_KEY"));
        intent.setAction(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        LauncherApplicationAgent.getInstance().getMicroApplicationContext().getApplicationContext().startActivity(intent);
    }

}
