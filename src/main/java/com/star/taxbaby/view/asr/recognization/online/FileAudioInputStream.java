/*
 * Paces reads from a wrapped audio stream so bytes come out no faster than real-time 16 kHz,
 * 16-bit mono PCM multiplied by SPEED. The first bulk read starts the clock. Each later read
 * releases only the bytes due by now minus those already returned. Only the array form of read is
 * supported.
 */
package com.star.taxbaby.view.asr.recognization.online;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public class FileAudioInputStream extends InputStream {

    private InputStream in;

    //输入流编码为16bit  16000HZ的采样率,SPEED指定播放速度
    public static final float SPEED = 2.0f;


    // 第一次读取的时间
    private long firstRead = -1;

    // 已返回的数据总量
    private long returnCount;

    public FileAudioInputStream(String file) throws FileNotFoundException {
        this.in = new FileInputStream(file);
    }

    public FileAudioInputStream(InputStream in) {
        this.in = in;
    }

    @Override
    public int read() throws IOException {
        throw new UnsupportedOperationException();
    }

    @Override
    public int read(byte[] b, int off, int len) throws IOException {
        if (firstRead == -1) {
            firstRead = System.currentTimeMillis();
        }
        int sample = 16000;
        int channel =1;
        int bit = 16;
        // 理论上此刻应返回的数据量（每毫秒字节数 * SPEED）
        long shouldReturn = (long) ((System.currentTimeMillis() - firstRead) * (sample * bit * channel / 8 / 1000) * SPEED) - returnCount;
        long toRead = Math.min(shouldReturn, len);
        // When the reader is ahead of schedule, this returns 0 after a 1 ms nap instead of
        // blocking, so callers must keep looping on 0.
        if (toRead <= 0) {
            try {
                // 千分之一秒
                Thread.sleep(1);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            return 0;
        }
        int count =in.read(b, off, (int) toRead);
        // A -1 at end of stream is passed through without being added to returnCount.
        if (count >= 0) {
            returnCount += count;
        }
        return count;
    }

    @Override
    public void close() throws IOException {
        super.close();
        if (in != null) {
            in.close();
        }
    }


}
