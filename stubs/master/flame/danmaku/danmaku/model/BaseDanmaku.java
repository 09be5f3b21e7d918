// Stand-in for DanmakuFlameMaster (danmaku, i.e. scrolling comments, over a video): a plain view that keeps the items added to it.
// One item: its text (or lines), look and the time on the view's clock at which it appears.
package master.flame.danmaku.danmaku.model;

public abstract class BaseDanmaku {
    public static final int TYPE_SCROLL_RL = 1;

    public long time;
    public CharSequence text;
    public String[] lines;
    public int textColor;
    public int textShadowColor;
    public float textSize;
    public int padding;
    public byte priority;
    public boolean isLive;
}
