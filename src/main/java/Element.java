/*
 * Element stores a fixed layer index and position, a mutable duration and payload, ordered lists
 * of enter and exit Rect regions, and an array of child TileLayers. getChild uses layerIndex to
 * choose one of those children. Two equality tests exist: equals also compares the children
 * arrays, while isSame does not. Neither test looks at payload.
 */
import java.util.Vector;

/**
 * 游戏元素.
 * 包含类型、参数、进出回调列表和子碰撞层.
 *
 */
public final class Element {
    public final short layerIndex;
    public final int x;
    public final int y;
    public long duration;
    public Object payload;

    /**
     * Regions keep the order they were added in, and both equality tests compare them position by
     * position, so the same regions added in a different order do not match.
     */
    private Vector enterHandlers;
    private Vector exitHandlers;
    private TileLayer[] children;

    /**
     * 创建元素.
     *
     * @param layerIndex 图层索引
     * @param x x偏移
     * @param y y偏移
     * @param duration 持续时间
     * @param payload 附加数据
     * @param children 子碰撞层
     */
    public Element(short layerIndex, int x, int y, long duration, Object payload, TileLayer[] children) {
        this.layerIndex = layerIndex;
        this.x = x;
        this.y = y;
        this.duration = duration;
        this.payload = payload;
        this.children = children;
        enterHandlers = new Vector();
        exitHandlers = new Vector();
    }

    public final TileLayer getChild() {
        // children must hold more than layerIndex entries.
        return children[layerIndex];
    }

    /**
     * 添加进入回调区域.
     *
     * @param region 回调区域
     */
    public final void addEnterHandler(Rect region) {
        enterHandlers.addElement(region);
    }

    /**
     * 添加退出回调区域.
     *
     * @param region 回调区域
     */
    public final void addExitHandler(Rect region) {
        exitHandlers.addElement(region);
    }

    /**
     * Goes through matches, so two elements with equal fields but different child layers are not
     * equal; payload is never compared.
     */
    public final boolean equals(Object obj) {
        return matches(this, obj);
    }

    /**
     * 判断两个 Element 是否相同(不比较 payload 和子碰撞层).
     *
     * @param a Element A
     * @param b Element B
     * @return 是否相同
     */
    public static boolean isSame(Element a, Element b) {
        // The handler list sizes are checked first, so the elementAt loops below cannot run past
        // the end of the other element's lists.
        if(a.layerIndex == b.layerIndex && a.x == b.x && a.y == b.y && a.duration == b.duration && a.enterHandlers.size() == b.enterHandlers.size() && a.exitHandlers.size() == b.exitHandlers.size()) {
            int size = a.enterHandlers.size();

            for(int x = 0; x < size; ++x) {
                if(!a.enterHandlers.elementAt(x).equals(b.enterHandlers.elementAt(x))) {
                    return false;
                }
            }

            size = a.exitHandlers.size();

            for(int x = 0; x < size; ++x) {
                if(!a.exitHandlers.elementAt(x).equals(b.exitHandlers.elementAt(x))) {
                    return false;
                }
            }

            return true;
        }

        return false;
    }

    /**
     * Checks run in this order: scalar fields and list sizes, then enter regions in the while
     * loop, then exit regions, then children pairwise with each child's equals. The earlier length
     * check keeps other.children in range; a null entry in a.children throws.
     */
    private static boolean matches(Element a, Object b) {
        if(b instanceof Element) {
            Element other = (Element)b;
            if(a.layerIndex != other.layerIndex || a.x != other.x || a.y != other.y || a.duration != other.duration || a.enterHandlers.size() != other.enterHandlers.size() || a.exitHandlers.size() != other.exitHandlers.size() || a.children.length != other.children.length) {
                return false;
            }

            int size = a.enterHandlers.size();
            int x = 0;

            while(true) {
                if(x >= size) {
                    size = a.exitHandlers.size();

                    for(x = 0; x < size; ++x) {
                        if(!a.exitHandlers.elementAt(x).equals(other.exitHandlers.elementAt(x))) {
                            return false;
                        }
                    }

                    for(x = 0; x < a.children.length; ++x) {
                        if(!a.children[x].equals(other.children[x])) {
                            return false;
                        }
                    }

                    return true;
                }

                if(!a.enterHandlers.elementAt(x).equals(other.enterHandlers.elementAt(x))) {
                    return false;
                }

                ++x;
            }
        }

        return false;
    }
}
