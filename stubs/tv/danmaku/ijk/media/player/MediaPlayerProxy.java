// Stand-in for ijkplayer's MediaPlayerProxy: a player that wraps another. The app only asks it for the wrapped
// player and never makes one, so the player calls are left to a subclass.
package tv.danmaku.ijk.media.player;

public abstract class MediaPlayerProxy implements IMediaPlayer {
    protected final IMediaPlayer mBackEndMediaPlayer;

    public MediaPlayerProxy(IMediaPlayer backEndMediaPlayer) {
        mBackEndMediaPlayer = backEndMediaPlayer;
    }

    public IMediaPlayer getInternalMediaPlayer() {
        return mBackEndMediaPlayer;
    }
}
