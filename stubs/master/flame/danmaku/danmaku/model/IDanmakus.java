// Stand-in for DanmakuFlameMaster (danmaku, i.e. scrolling comments, over a video): a plain view that keeps the items added to it.
package master.flame.danmaku.danmaku.model;

import java.util.Collection;

public interface IDanmakus {
    boolean addItem(BaseDanmaku item);

    Collection<BaseDanmaku> getCollection();
}
