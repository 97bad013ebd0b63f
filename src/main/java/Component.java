import java.util.Vector;

/**
 * 组件基类.
 * 持有所属屏幕、状态和监听列表.
 *
 */
public abstract class Component {
    /**
     * 更新组件.
     */
    public abstract void update();

    /**
     * 响应状态切换.
     *
     * @param i 新状态索引
     */
    public abstract void onStateChange(int i);

    /**
     * 响应模式切换.
     *
     * @param i 新模式索引
     */
    public abstract void onModeChange(int i);

    /**
     * 释放组件资源.
     */
    public abstract void release();

    /**
     * Subclasses receive their screen through attach, declared below.
     */
    public GameScreen parent;
    public int state;
    public Vector listeners;
    public static int defaultFlags;
    public static  int defaultMode;

    static {
        // Copied once when the class first loads, so later changes to the screen size are not seen
        // here.
        defaultFlags = GameScreen.screenWidth;
        defaultMode = GameScreen.screenHeight;
    }

    /// <summary>
    /// Attach the component to a screen
    /// </summary>
    /// <param name="parentScreen">The screen</param>
    public abstract void attach(GameScreen parentScreen);
}
