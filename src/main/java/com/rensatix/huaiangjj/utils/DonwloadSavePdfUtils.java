/*
 * Downloads a file from a URL on a background thread into a fixed folder under external storage
 * and reports the outcome as a short toast. donwloadPdg keeps the context and starts the thread,
 * download copies the bytes and sends message 0 on success or 1 on any exception, and the static
 * handler turns those codes into toasts. showMyToast is separate: it shows a given toast and
 * cancels it after a delay.
 */
package com.rensatix.huaiangjj.utils;

import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.Timer;
import java.util.TimerTask;

public class DonwloadSavePdfUtils {

    private static Context context;
    private final static String TAG = "DonwloadSavePdf";
    /**
     * Overwritten with the file name on every download; being static, one value is shared by all
     * downloads.
     */
    private static String fileTitle="";

    /**
     * Returns at once; each call starts its own thread running download, so the caller sees the
     * outcome only through the handler's toast.
     */
    public static void donwloadPdg(Context context
            , final String filePaths ,  final String fileName) {
        DonwloadSavePdfUtils.context = context;

        new Thread(new Runnable() {
            @Override
            public void run() {
                download(filePaths,fileName);
            }
        }).start();
    }
    
    /**
     * Blocks the calling thread until the copy ends; every exception, including the name check
     * below, is reported as message 1 instead of being thrown.
     */
    public static void download(String path,String fileName){
        try {
            DonwloadSavePdfUtils.fileTitle=fileName;
            URL url = new URL(path);
            //打开连接
            URLConnection conn = url.openConnection();
            //打开输入流
            InputStream is = conn.getInputStream();
            //获得长度
            int contentLength = conn.getContentLength();
            Log.e(TAG, "contentLength = " + contentLength);
            //在存储卡下创建下载文件夹
            String dirName = Environment.getExternalStorageDirectory() + "/淮安下载文件/";
            File file = new File(dirName);
            if (!file.exists()){
                file.mkdir();//新建文件夹
            }
            String fileNames = dirName+fileName;
            File file2 = new File(fileNames);
            // Rejects names that resolve outside the folder: a fileName of ../a.pdf gives a
            // canonical path one level above the folder, which lacks the folder prefix. The input
            // stream is closed here because the try-with-resources below has not yet taken it.
            if (!file2.getCanonicalPath().startsWith(file.getCanonicalPath() + File.separator)) {
                is.close();
                throw new IOException("Invalid file name: " + fileName);
            }
            if(file2.exists()){
                file2.delete();
            }
            // Each read fills up to 1024 bytes; only len bytes are written, since the last read is
            // usually shorter.
            byte[] buffer = new byte[1024];
            int len = 0;
            // Both streams are closed however the copy ends.
            try (InputStream in = is; OutputStream os = new FileOutputStream(fileNames)) {
                while ((len = in.read(buffer)) != -1){
                    os.write(buffer, 0, len);
                }
            }
            //显示一个保存文件成功的Toast
            Message msg = new Message();
            msg.what = 0;
            handler.sendMessage(msg);
        }catch (Exception e){
            //显示一个保存文件失败的Toast
            Message msg = new Message();
            msg.what = 1;
            handler.sendMessage(msg);
            e.printStackTrace();
        }
    }
    
    /**
     * The no-argument Handler binds to the Looper of the thread that initializes this class, so
     * the class must first be used from a thread that has one, such as the main thread; codes
     * other than 0 and 1 are ignored.
     */
    public static Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case 0:
                    ToastUtils.showShort("保存成功,请到文件夹中查找");
                    break;
                case 1:
                    ToastUtils.showShort("文件保存失败");
                    break;
            }
    
        }
    };
    
    
    /**
     * cnt is the delay in milliseconds before the Timer's thread cancels the toast; cancelling the
     * timer inside its own task lets that thread end.
     */
    public static void showMyToast(final Toast toast, final int cnt) {
        toast.show();
        final Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                toast.cancel();
                timer.cancel();
            }
        }, cnt );
    }
}
