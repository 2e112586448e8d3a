/*
 * Writes raw audio data to a debug file, but only when the debug flag given to the constructor is
 * set. createDirAndFile makes the directory and an empty file and opens a buffered stream to it.
 * The writeData overloads append shorts, bytes or a ByteBuffer slice to that stream, close flushes
 * and closes it, and clear deletes the file.
 */
package com.alipay.xmedia.editor.utils;

import android.text.TextUtils;

import com.alipay.xmedia.common.biz.log.Logger;
import com.alipay.xmedia.common.biz.utils.AppUtils;
import com.alipay.xmedia.common.biz.utils.IOUtils;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * 对要写的pcm做调试用
 *
 */
public class DebugOutput {

    private static final String TAG = DebugOutput.class.getSimpleName();

    private File                   pcmFile;
    /**
     * This flag is fixed at construction. While it is false, every method except getOutputPath
     * does nothing.
     */
    private boolean                DEBUG  = false;

    private BufferedOutputStream pcmDos = null;

    public DebugOutput(boolean debug) {
        super();
        this.DEBUG = debug;
    }

    public void createDirAndFile(String fileName) {
        if (DEBUG) {
            // The file is placed in the app's external files directory named VideoEdit. A null or
            // empty name becomes "default".
            String dirPath = AppUtils.getApplicationContext().getExternalFilesDir("VideoEdit").getAbsolutePath();
            String pcmFileName = TextUtils.isEmpty(fileName) ? "default" : fileName;
            pcmFile = createDirectoryAndFile(dirPath, pcmFileName);
            if (pcmFile != null) {
                try {
                    // The stream opened here stays open until close() is called.
                    pcmDos = new BufferedOutputStream(new FileOutputStream(pcmFile));
                } catch (FileNotFoundException e) {
                    Logger.E(TAG, e, "create pcm file exp");
                }
            }
        }
    }

    public void clear() {
        if (DEBUG) {
            if (pcmFile != null && pcmFile.exists()) {
                // Deletes only the file on disk; the stream is not closed here.
                pcmFile.delete();
            }
        }
    }

    public void createDirAndFile(String dirPath, String fileName) {
        if (DEBUG) {
            pcmFile = createDirectoryAndFile(dirPath, fileName);
            if (pcmFile != null) {
                try {
                    pcmDos = new BufferedOutputStream(new FileOutputStream(pcmFile));
                } catch (FileNotFoundException e) {
                    Logger.E(TAG, e, "create pcm file exp");
                }
            }
        }
    }

    public String getOutputPath() {
        return pcmFile.getAbsolutePath();
    }

    /**
     * Creates the directory when needed, then deletes any file of that name and creates it again
     * empty, so each run starts from zero bytes. Any failure returns null, and in that case the
     * callers open no new stream.
     */
    private static File createDirectoryAndFile(String dir, String filename) {
        File destDir;
        File destFile = null;
        try {
            destDir = new File(dir);
            if (!destDir.exists()) {
                destDir.mkdirs();
            }
            destFile = new File(dir, filename);
            if (destFile.exists()) {
                destFile.delete();
            }
            destFile.createNewFile();
        } catch (Exception e) {
            Logger.D(TAG, "create error:" + e.getMessage());
            destFile = null;
        }

        Logger.D(TAG, ">>> path:" + destFile);

        return destFile;
    }

    public void close() {
        if (DEBUG && pcmDos != null) {
            try {
                // The buffer is flushed before closing. A failed flush is printed, and the stream
                // is still closed in finally.
                pcmDos.flush();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                IOUtils.closeQuietly(pcmDos);
            }
        }
    }

    /**
     * 写数据
     *
     */
    public void writeData(short[] data) {
        try {
            if (!DEBUG || pcmDos == null)
                return;
            pcmDos.write(toByteArray(data));
        } catch (IOException e) {
            Logger.D(TAG, "writePcmData exp:" + e.getMessage());
        }
    }

    public void writeData(byte[] data) {
        try {
            if (!DEBUG || pcmDos == null)
                return;
            pcmDos.write(data);
        } catch (IOException e) {
            Logger.D(TAG, "writePcmData exp:" + e.getMessage());
        }
    }

    public void writeData(ByteBuffer data, int size) {
        if (DEBUG) {
            try {
                // Reads exactly size bytes from the buffer's current position and moves the
                // position forward. If fewer bytes remain, the exception is caught and printed and
                // nothing is written.
                byte[] bytes = new byte[size];
                data.get(bytes);
                pcmDos.write(bytes);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Writes each short in little-endian order, low byte first, so the output is twice as long as
     * the input. Example: 0x1234 becomes the bytes 0x34, 0x12.
     */
    private byte[] toByteArray(short[] shorts) {
        int length = shorts.length;
        byte[] bytes = new byte[length << 1];
        for (int i = 0; i < length; i++) {
            bytes[(i << 1) + 1] = (byte) (shorts[i] >> 8);
            bytes[i << 1] = (byte) (shorts[i] >> 0);
        }

        return bytes;
    }

}
