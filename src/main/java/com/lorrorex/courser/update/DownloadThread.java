/*
 * Streams a URL into directory plus fileName over HttpURLConnection and reports progress to a
 * ProgressListener after each read. cancel sets a volatile flag that is checked before each read,
 * so the loop stops after the current chunk. success becomes true only when the stream ends
 * without cancellation. Both streams are closed in finally, and onFinished runs last with the
 * outcome. The listener must be set before the thread starts, because progress calls are made on
 * it directly.
 */
package com.lorrorex.courser.update;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownloadThread extends Thread{

    private String url;                         // url地址
    private String directory;                   // 存放自动更新文件的目录
    private int downloadId;                     // 下载文件的ID
    private String fileName;                    // 存放自动更新文件的名字
    private long fileSize;                      // 文件大小
    private ProgressListener listener;          // 下载进度监听器
    private final int timeoutMillis = 20000;    // 进行连接的超时设置
    /**
     * The flag is volatile so that a cancel call from another thread is seen by the read loop.
     */
    private volatile Boolean cancelled = false; // 下载进行状态
    private Boolean success = false;            // 下载状态
    private int downloadedBytes = 0;

    /**
     * 构造函数
     *
     * @param url       url地址
     * @param directory 存放自动更新文件的目录
     * @param fileName  存放自动更新文件的名字
     */
    public DownloadThread(String url, String directory, String fileName) {
        this.url = url;
        this.directory = directory;
        this.fileName = fileName;
    }

    /**
     * 取消下载
     */
    public void cancel() {
        cancelled = true;
    }

    /**
     * 设置下载进度监听器
     *
     * @param listener 监听器
     */
    public void setListener(ProgressListener listener) {
        this.listener = listener;
    }
    /**
     * 获取文件大小
     *
     * @return
     */
    public long getFileSize() {
        // Returns 0 before the connection is made and -1 when the server sends no content length.
        return this.fileSize;
    }

    public void run() {
        InputStream input = null;
        FileOutputStream fos = null;
        //目录不存在则创建
        File file = new File(this.directory);
        if (!file.exists()) {
            file.mkdirs();
        }

        try {
            URL url = new URL(this.url);

            // 打开HTTP链接
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setConnectTimeout(timeoutMillis);
            conn.setReadTimeout(timeoutMillis);
            conn.connect();
            fileSize = conn.getContentLength();
            input = conn.getInputStream();

            // The path is a plain concatenation, so directory must end with a separator:
            // "/sdcard/up/" and "a.apk" give "/sdcard/up/a.apk".
            fos = new FileOutputStream(this.directory + this.fileName);
            byte[] bytes = new byte[1204]; //新建一个字节数组，用来存储下载的字节数据
            int offset = 0;
            int percent = 0;
            int numread = 0;
            while (!cancelled) {
                numread = input.read(bytes);
                if (numread == -1) {
                    break;
                }
                offset += numread;
                downloadedBytes += numread;
                // With a known size, the percent is offset divided by size times 100, truncated,
                // so 512 of 2048 bytes gives 25; an unknown size reports 0 until the final call.
                percent = fileSize > 0 ? (int)((offset/Double.parseDouble(Long.toString(fileSize)))*100) : 0;
                this.listener.onProgress(fileSize, offset, percent);
                System.out.println(offset);
                fos.write(bytes, 0, numread);
            }
            // A final 100 is reported only when the loop ends without cancellation.
            if (!cancelled) {
                this.listener.onProgress(fileSize, offset, 100);
                success = true;
            }
        } catch (Exception e) {
            // Any failure, such as a bad URL or a read error, leaves success false and falls
            // through to cleanup and onFinished.
            success = false;
            e.printStackTrace();
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException er) {
                    er.printStackTrace();
                }
            }
            if (input != null) {
                try {
                    input.close();
                } catch (IOException er) {
                    er.printStackTrace();
                }
            }
        }
        // onFinished is reported after both streams are closed, whether the download succeeded,
        // failed or was cancelled.
        if (this.listener != null) {
            this.listener.onFinished(this.downloadId, success);
        }

    }
}
