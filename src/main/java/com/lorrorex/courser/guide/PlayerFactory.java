package com.lorrorex.courser.guide;

import tv.danmaku.ijk.media.player.IjkMediaPlayer;

/**
 * Creates the video players and sets their options. liveRectify keeps a live stream close to real
 * time: small buffers and late frames dropped, instead of smooth but delayed playback.
 */
public class PlayerFactory {

    public static IjkMediaPlayer create(boolean liveRectify) {
        IjkMediaPlayer player = new IjkMediaPlayer();
        configure(player, liveRectify);
        return player;
    }

    public static IjkMediaPlayer createPlayer(boolean liveRectify) {
        return create(liveRectify);
    }

    /**
     * Also applied to a player that is reused after reset, which clears its options.
     */
    public static void configure(IjkMediaPlayer player, boolean liveRectify) {
        player.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "mediacodec", 1L);
        player.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "start-on-prepared", 0L);
        if (liveRectify) {
            player.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "packet-buffering", 0L);
            player.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "framedrop", 1L);
        }
    }

    public static void applyOptions(IjkMediaPlayer player, boolean liveRectify) {
        configure(player, liveRectify);
    }
}
