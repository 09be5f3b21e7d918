// Stand-in for ijkplayer's IjkLibLoader, which loads the native libraries; there are none here.
package tv.danmaku.ijk.media.player;

public interface IjkLibLoader {
}
