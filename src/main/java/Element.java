import java.util.Vector;

/**
 * 游戏元素.
 * 包含类型、参数、进出回调列表和子碰撞层.
 *
 */
public final class Element {
    public final short kind;
    public final int index;
    public final int count;
    public long timestamp;
    public Object payload;

    private Vector enterHandlers;
    private Vector exitHandlers;
    private TileLayer[] children;

    /**
     * 创建元素.
     *
     * @param type 元素类型
     * @param p1 索引
     * @param p2 数量
     * @param p3 时间戳
     * @param p4 附加数据
     * @param p5 子碰撞层
     */
    public Element(short type, int p1, int p2, long p3, Object p4, TileLayer[] p5) {
        kind = type;
        index = p1;
        count = p2;
        timestamp = p3;
        payload = p4;
        children = p5;
        enterHandlers = new Vector();
        exitHandlers = new Vector();
    }

    public final TileLayer getChild() {
        // kind doubles as the index into children, so children must hold more than kind entries.
        return children[kind];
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
     * Handler order matters: the same regions added in another order are not equal.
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
        // Unlike equals, this skips children, and handler regions are compared in order.
        if(a.kind == b.kind && a.index == b.index && a.count == b.count && a.timestamp == b.timestamp && a.enterHandlers.size() == b.enterHandlers.size() && a.exitHandlers.size() == b.exitHandlers.size()) {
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

    private static boolean matches(Element a, Object b) {
        if(b instanceof Element) {
            Element other = (Element)b;
            // Children count must match too; payload is never compared.
            if(a.kind != other.kind || a.index != other.index || a.count != other.count || a.timestamp != other.timestamp || a.enterHandlers.size() != other.enterHandlers.size() || a.exitHandlers.size() != other.exitHandlers.size() || a.children.length != other.children.length) {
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
                        // Throws if a children slot is null.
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
