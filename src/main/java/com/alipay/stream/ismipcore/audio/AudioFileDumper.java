/*
 * Writes bytes to a file in external storage on a dedicated handler thread, so callers only post
 * work and never wait on disk I/O. The constructor replaces both target files and opens a buffered
 * stream on each. writeData queues each write followed by a flush, and release queues the close
 * behind pending writes before quitting the thread. If opening fails, no thread is created and
 * writeData and release return at once.
 */
package com.alipay.stream.ismipcore.audio;

import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import com.alipay.stream.ismipcore.log.Log2;

/**
 * dump 音频数据 到外部存储的文件中去
 */
public class AudioFileDumper {

    private static final String TAG = AudioFileDumper.class.getSimpleName();

    private static final String WITHOUT_NS_PATH = Environment.getExternalStorageDirectory().getAbsolutePath()
            + File.separator + "audiorecordWithoutNS.opus";
    private static final String WITH_NS_PATH = Environment.getExternalStorageDirectory().getAbsolutePath()
            + File.separator + "audiorecordWithNS.opus";

    private File withoutNsFile;
    private File withNsFile;

    private DataOutputStream withoutNsStream;
    private DataOutputStream withNsStream;

    private HandlerThread handlerThread;
    private Handler handler;


    public AudioFileDumper() {
        // Existing files are deleted and recreated empty whenever a dumper is built, so each new
        // dump replaces the previous one.
        withoutNsFile = new File(WITHOUT_NS_PATH);
        withNsFile = new File(WITH_NS_PATH);

        if (withoutNsFile.exists()) {
            withoutNsFile.delete();
        }
        if (withNsFile.exists()) {
            withNsFile.delete();
        }
        try {
            withoutNsFile.createNewFile();
            withNsFile.createNewFile();
            withoutNsStream = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(withoutNsFile)));
            withNsStream = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(withNsFile)));
        } catch (IOException e) {
            e.printStackTrace();
            // Closing withoutNsStream covers the case where it opened but withNsStream did not.
            // handler stays null, which turns writeData and release into no-ops.
            if (withoutNsStream != null) {
                try {
                    withoutNsStream.close();
                } catch (IOException ignored) {
                }
            }
            return;
        }

        handlerThread = new HandlerThread("audio_file_compare");
        handlerThread.start();
        handler = new Handler(handlerThread.getLooper());
    }

    public final void writeData(final byte[] data, final int length) {
        if (handler == null) {
            return;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    // Only the with-NS file receives data; the other file is created and closed
                    // but never written.
                    withNsStream.write(data, 0, length);
                    // Flushing after each write pushes each queued chunk through the buffer to the
                    // file before the next one.
                    withNsStream.flush();
                    Log2.debug(TAG, "writeData, length = " + length);
                } catch (IOException e) {
                    e.printStackTrace();
                    Log2.debug(TAG, "writeData, IOException, e " + e.toString());
                }
            }
        });
    }

    /**
     * Closes both files after the writes already posted, then ends the dumper's thread; later
     * writes are dropped.
     */
    public final void release() {
        if (handler == null) {
            return;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    withoutNsStream.close();
                    withNsStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        });
        handlerThread.quitSafely();
    }

}
