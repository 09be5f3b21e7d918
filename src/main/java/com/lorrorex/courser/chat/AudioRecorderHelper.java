/*
 * Records AMR narrowband audio to a given file with one MediaRecorder. While recording, it posts
 * an AudioAmplitudeEvent about every 300 ms through the main handler. startRecording prepares and
 * starts the recorder, stores the start time and kicks off sampling. sampleAmplitude reschedules
 * itself as long as a recorder is held. stopRecording stops the recorder, cancels pending samples
 * and returns the duration. isIdle reports whether no recorder is held.
 */
package com.lorrorex.courser.chat;

import android.media.MediaRecorder;

import com.lorrorex.courser.CourserApplication;
import com.lorrorex.courser.util.LogUtils;

import de.greenrobot.event.EventBus;

import org.apache.http.util.TextUtils;

public class AudioRecorderHelper {
    private static AudioRecorderHelper instance = new AudioRecorderHelper();    // 单例
    private long startTime, stopTime;       // 开始和结束时间
    private MediaRecorder mediaRecorder;    // 录音对象
    private Runnable amplitudeRunnable = new Runnable() {   // 采样runnable
        @Override
        public void run() {
            sampleAmplitude();
        }
    };
    /**
     * Raw amplitude is divided by this before the log. For example, 6000 becomes 10 and gives 20
     * dB. The largest raw value, 32767, becomes 54 and gives 34 dB, just under MAX_DECIBEL.
     */
    private static final int AMPLITUDE_SCALE = 600;         // 音量缩放除数
    private static final int POLL_INTERVAL_MS = 300;        // 采样间隔

    private AudioRecorderHelper() {
    }

    public static AudioRecorderHelper getInstance() {
        return instance;
    }

    private String outputPath;

    /**
     * 采样音量，并定时再次采样
     */
    private void sampleAmplitude() {
        if (mediaRecorder != null) {
            int maxAmplitude = mediaRecorder.getMaxAmplitude() / AMPLITUDE_SCALE;
            int decibel = 0;    // 音量分贝
            // Scaled values of 0 or 1 stay at 0 dB, which avoids taking the log of zero and
            // getting a negative result.
            if (maxAmplitude > 1) {
                decibel = (int) (20 * Math.log10(maxAmplitude));    // 分贝计算方式
            }
            LogUtils.debug("AudioRecorderHelper", "get max amplitue db=" + decibel);
            EventBus.getDefault().post(new AudioAmplitudeEvent(decibel));
            // Self-rescheduling loop; it ends when a run finds mediaRecorder null or when
            // stopRecording removes the callback.
            CourserApplication.getMainHandler().postDelayed(amplitudeRunnable, POLL_INTERVAL_MS);
        }
    }

    /**
     * 开始录音
     *
     * @param filePaht
     * @throws Exception
     */
    public void startRecording(String filePaht) throws Exception {
        // A null or empty path throws before any recorder is created.
        if (TextUtils.isEmpty(filePaht)) {
            throw new Exception("path is null");
        }
        LogUtils.debug("AudioRecorderHelper", "filePaht=" + filePaht);
        mediaRecorder = new MediaRecorder();
        mediaRecorder.setAudioSource(MediaRecorder.AudioSource.DEFAULT);
        mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
        mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
        mediaRecorder.setOutputFile(filePaht);
        try {
            mediaRecorder.prepare();
            mediaRecorder.start();
        } catch (Exception e) {
            mediaRecorder.release();
            mediaRecorder = null;
            throw e;
        }
        outputPath = filePaht;
        startTime = System.currentTimeMillis();
        // Setting stopTime to startTime makes their difference 0 while recording is in progress.
        stopTime = startTime;
        // The first sample runs at once on the calling thread, and later ones run on the main
        // handler.
        sampleAmplitude();
    }

    /**
     * 停止录音
     *
     * @return
     */
    public long stopRecording() {
        LogUtils.debug("AudioRecorderHelper", "stop ");
        if (mediaRecorder != null) {
            try {
                mediaRecorder.stop();
                mediaRecorder.release();
                mediaRecorder = null;
                stopTime = System.currentTimeMillis();
                CourserApplication.getMainHandler().removeCallbacks(amplitudeRunnable);
                // Duration in milliseconds between start and a successful stop.
                return stopTime - startTime;
            } catch (Exception e) {
                if (LogUtils.debugEnabled) {
                    e.printStackTrace();
                }
                mediaRecorder.release();
                mediaRecorder = null;
            }
        }
        // Callbacks are also removed on the failure and idle paths so no sampling stays scheduled.
        CourserApplication.getMainHandler().removeCallbacks(amplitudeRunnable);
        return 0;
    }

    /**
     * 当前状态是否为空闲
     *
     * @return
     */
    public boolean isIdle() {
        return mediaRecorder == null;
    }

    /**
     * 获取录音文件保存路径
     *
     * @return
     */
    public String getOutputPath() {
        return outputPath;
    }

    /**
     * 录音时长
     *
     * @return
     */
    public long getElapsedTime() {
        // Measured from startTime even after stopping, so this keeps growing.
        return System.currentTimeMillis() - startTime;
    }

    /**
     * 开始录音时间
     *
     * @return
     */
    public long getStartTime() {
        return startTime;
    }

    /**
     * 结束录音时间
     *
     * @return
     */
    public long getStopTime() {
        return stopTime;
    }
}
