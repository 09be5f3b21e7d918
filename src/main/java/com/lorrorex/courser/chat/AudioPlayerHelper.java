/*
 * Plays one local audio file at a time through a shared static MediaPlayer. It posts a
 * VoicePlayCompletedEvent with the current path when playback ends, fails or is finished early.
 * play stops any earlier playback first, so a new path replaces the old one. stopPlayback resets
 * the playing flag and path that isPlayingPath checks. The single instance is built in a static
 * block and reached through getInstance.
 */
package com.lorrorex.courser.chat;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;

import com.lorrorex.courser.CourserApplication;
import com.lorrorex.courser.bean.VoicePlayCompletedEvent;
import com.lorrorex.courser.guide.ApiConfig;

import de.greenrobot.event.EventBus;

import java.io.File;

public class AudioPlayerHelper {

    /**
     * Shared across all instances and replaced by each successful file check in play.
     */
    private static MediaPlayer player = null;
    private static AudioPlayerHelper instance;
    private boolean playing;
    private String currentPath;

    static {
        instance = new AudioPlayerHelper();
    }

    public AudioPlayerHelper() {
        playing = false;
        currentPath = "";
    }

    public static AudioPlayerHelper getInstance() {
        return instance;
    }

    private void notifyCompleted() {
        EventBus.getDefault().post(VoicePlayCompletedEvent.build(currentPath));
    }

    public void play(final String path) {
        final File file = new File(path);
        // A missing file does nothing: no event is posted and earlier playback keeps running.
        if (file.exists()) {
            // This must run before currentPath is set, because stopPlayback clears currentPath.
            stopPlayback();
            currentPath = path;
            final AudioManager audioManager = (AudioManager) CourserApplication
                    .getAppContext().getSystemService(Context.AUDIO_SERVICE);
            player = new MediaPlayer();
            audioManager.setMode(AudioManager.MODE_NORMAL);
            audioManager.setSpeakerphoneOn(true);
            player.setAudioStreamType(AudioManager.STREAM_RING);
            try {
                player.setDataSource(path);
                player.prepare();
                player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mediaPlayer) {
                        // The player is released and nulled first so the following stopPlayback
                        // skips it. The event is posted before stopPlayback clears the path it
                        // carries.
                        player.release();
                        player = null;
                        notifyCompleted();
                        stopPlayback();
                    }
                });
                playing = true;
                player.start();
            } catch (Exception e) {
                // The failure event is posted while currentPath still names the file, so listeners
                // for that path learn it will not play.
                player.release();
                player = null;
                playing = false;
                notifyCompleted();
                currentPath = "";
                if (ApiConfig.debugFlag) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Returns false when nothing is playing or path is null, and otherwise compares with equals.
     */
    public boolean isPlayingPath(Object path) {
        return playing && path != null && currentPath.equals(path);
    }

    /**
     * Posts the event with the current path before stopPlayback clears it.
     */
    public void finish() {
        notifyCompleted();
        stopPlayback();
    }

    public void stopPlayback() {
        if (player != null) {
            try {
                player.stop();
                player.release();
            } catch (IllegalStateException exp) {
                if (ApiConfig.debugFlag) {
                    exp.printStackTrace();
                }
            }
        }
        playing = false;
        currentPath = "";
    }

    public boolean isPlaying() {
        return playing;
    }
}
