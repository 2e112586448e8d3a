/*
 * Splits a WAV file into header and samples. readBytes copies the 12-byte RIFF preamble and every
 * chunk up to and including the 8-byte header of the "data" chunk. The getters and validate then
 * parse that copy in memory. fmt walks the copied chunks to find the "fmt " body, and each getter
 * reads a little-endian field at a fixed offset from it. Call readBytes first; the other methods
 * take its result.
 */
package com.alipay.stream.ismipcore.audio;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * Reads the RIFF/WAVE header of a file: every byte before the samples of its "data" chunk.
 */
public final class WavHeader {

    private WavHeader() {
    }

    /**
     * Returns the header bytes, so a reader skips head.length bytes to reach the samples.
     */
    public static byte[] readBytes(String path) throws IOException {
        ByteArrayOutputStream head = new ByteArrayOutputStream();
        try (DataInputStream in = new DataInputStream(new FileInputStream(path))) {
            // The preamble is "RIFF", the file size and "WAVE"; it is copied unchecked here, and
            // validate checks it later.
            byte[] riff = new byte[12];
            in.readFully(riff);
            head.write(riff);
            byte[] chunk = new byte[8];
            while (true) {
                // A file without a "data" chunk ends here, because readFully throws EOFException
                // at end of file.
                in.readFully(chunk);
                head.write(chunk);
                // Returning right after the data chunk header means the samples start exactly at
                // the array's length.
                if (chunk[0] == 'd' && chunk[1] == 'a' && chunk[2] == 't' && chunk[3] == 'a') {
                    return head.toByteArray();
                }
                int size = readInt(chunk, 4);
                // A size of 2^31 or more reads as negative and could not size an array.
                if (size < 0) {
                    throw new IOException("bad chunk size");
                }
                // Chunk bodies are padded to an even length, so an odd size rounds up: 17 becomes
                // 18, while 18 stays 18.
                byte[] body = new byte[(size + 1) & ~1];
                in.readFully(body);
                head.write(body);
            }
        }
    }

    public static int getSampleRate(byte[] head) throws IOException {
        return readInt(head, fmt(head) + 4);
    }

    public static int getChannels(byte[] head) throws IOException {
        return readShort(head, fmt(head) + 2);
    }

    public static int getBitsPerSample(byte[] head) throws IOException {
        return readShort(head, fmt(head) + 14);
    }

    /**
     * Only uncompressed PCM (format tag 1) in a RIFF/WAVE container passes.
     */
    public static void validate(byte[] head) throws IOException {
        if (!"RIFF".equals(new String(head, 0, 4, "US-ASCII")) || !"WAVE".equals(new String(head, 8, 4, "US-ASCII"))) {
            throw new IOException("not a RIFF/WAVE file");
        }
        if (readShort(head, fmt(head)) != 1) {
            throw new IOException("not PCM");
        }
    }

    /**
     * Offset of the body of the "fmt " chunk.
     */
    private static int fmt(byte[] head) throws IOException {
        int pos = 12;
        while (pos + 8 <= head.length) {
            if (head[pos] == 'f' && head[pos + 1] == 'm' && head[pos + 2] == 't' && head[pos + 3] == ' ') {
                // 8 header bytes plus 16 body bytes must fit, because getBitsPerSample reads at
                // body offset 14, which ends at 16.
                if (pos + 24 > head.length) {
                    break;
                }
                return pos + 8;
            }
            // Skips the header and the padded body, the same rounding that readBytes applies.
            pos += 8 + ((readInt(head, pos + 4) + 1) & ~1);
        }
        throw new IOException("no fmt chunk");
    }

    private static int readInt(byte[] b, int at) {
        // Little-endian, as RIFF stores it; the bytes 0x44 0xAC 0x00 0x00 give 44100.
        return (b[at] & 0xff) | (b[at + 1] & 0xff) << 8 | (b[at + 2] & 0xff) << 16 | (b[at + 3] & 0xff) << 24;
    }

    private static int readShort(byte[] b, int at) {
        return (b[at] & 0xff) | (b[at + 1] & 0xff) << 8;
    }
}
