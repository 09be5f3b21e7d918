// Stand-in for DanmakuFlameMaster (danmaku, i.e. scrolling comments, over a video): a plain view that keeps the items added to it.
// The size of the area the items scroll over.
package master.flame.danmaku.danmaku.model;

public abstract class AbsDisplayer {
    private int width, height;

    public void setSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
