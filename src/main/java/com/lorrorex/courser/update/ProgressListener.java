package com.lorrorex.courser.update;

/**
 * interface for custom progress listener
 */
public interface ProgressListener {

    /**
     * To update the progress with a percent
     */
    void onProgress(long total,long current,int percent);

    /**
     * To inform the downloader status changed
     */
    void onStatusChanged(int status);

    /**
     * To inform the download process has done with the file download id
     */
    void onFinished(int downloadId, boolean success);

}
