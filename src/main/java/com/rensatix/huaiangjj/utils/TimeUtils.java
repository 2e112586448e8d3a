/*
 * Small stateless helpers: each call builds its own formatter or reads resources afresh, and the
 * class holds no static fields.
 */
package com.rensatix.huaiangjj.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 时间、资源名、资产文件、电话等小工具
 */
public class TimeUtils {

    /**
     * 当前时间 yyyy-MM-dd HH:mm:ss
     */
    public static String getNowYMDHMSTime() {
        // Creating a new SimpleDateFormat on each call avoids sharing that non-thread-safe class
        // between callers.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date());
    }

    /**
     * 按名字找 mipmap 或 drawable 资源，找不到返回 0
     */
    public static int imgNameByResId(Context context, String name) {
        if (name == null || name.isEmpty()) {
            return 0;
        }
        int id = context.getResources().getIdentifier(name, "mipmap", context.getPackageName());
        // getIdentifier returns 0 when nothing matches, so mipmap takes priority over drawable,
        // and a result of 0 means neither type has the name.
        return id != 0 ? id : context.getResources().getIdentifier(name, "drawable", context.getPackageName());
    }

    /**
     * 手机号中间四位打星：138****5678
     */
    public static String phoneAddStart(String phone) {
        if (phone == null || phone.length() < 11) {
            return phone == null ? "" : phone;
        }
        // Any input of 11 or more characters keeps its first 3 and last 4 characters with exactly
        // four stars between them. A 12-character input therefore loses five middle characters to
        // those four stars.
        return phone.substring(0, 3) + "****" + phone.substring(phone.length() - 4);
    }

    /**
     * 按 pattern 解析日期，返回 MM-dd；解析不了原样返回
     */
    public static String formatTimeMD(String date, String pattern) {
        try {
            Date d = new SimpleDateFormat(pattern, Locale.CHINA).parse(date);
            return new SimpleDateFormat("MM-dd", Locale.CHINA).format(d);
        } catch (ParseException | RuntimeException e) {
            return date;
        }
    }

    /**
     * 读取 assets 下的文件，失败返回空串
     */
    public static String getJsonFile(String fileName, Context context) {
        try (InputStream in = context.getAssets().open(fileName)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            // read returns -1 at end of stream, which ends the loop. The whole file is held in
            // memory and decoded as UTF-8.
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        } catch (IOException e) {
            return "";
        }
    }

    /**
     * 拨打电话
     */
    public static void call(Context context, String phone) {
        Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phone));
        // NEW_TASK lets a non-activity context, such as the application, start the call activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
