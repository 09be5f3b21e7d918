package com.lorrorex.courser.util;

import android.media.MediaPlayer;

/**
 * Plays one recorded voice file at a time and reports its end or failure to one listener.
 */
public class AudioPlayer {

    public interface AudioPlayerListener {
        void onCompletion();

        /**
         * errorCode is MediaPlayer's "what" code, or -1 when the file could not be opened.
         */
        void onError(int errorCode);
    }

    private static final AudioPlayer instance = new AudioPlayer();

    private MediaPlayer player;
    private AudioPlayerListener listener;

    private AudioPlayer() {
    }

    public static AudioPlayer getInstance() {
        return instance;
    }

    public void setListener(AudioPlayerListener listener) {
        this.listener = listener;
    }

    /**
     * Stops whatever is playing and plays the file from its start.
     */
    public void play(String path) {
        release();
        player = new MediaPlayer();
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                release();
                if (listener != null) {
                    listener.onCompletion();
                }
            }
        });
        player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                release();
                if (listener != null) {
                    listener.onError(what);
                }
                return true;
            }
        });
        try {
            player.setDataSource(path);
            player.prepare();
            player.start();
        } catch (Exception e) {
            release();
            if (listener != null) {
                listener.onError(-1);
            }
        }
    }

    public boolean isPlaying() {
        return player != null && player.isPlaying();
    }

    public void pause() {
        if (isPlaying()) {
            player.pause();
        }
    }

    /**
     * In milliseconds; 0 when nothing is loaded.
     */
    public long getCurrentPosition() {
        return player == null ? 0 : player.getCurrentPosition();
    }

    private void release() {
        if (player != null) {
            player.release();
            player = null;
        }
    }
}
