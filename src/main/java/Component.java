import java.util.Vector;

/**
 * 组件基类.
 * 持有所属屏幕、状态和图片路径列表.
 *
 */
public abstract class Component {
    /**
     * 离开组件时清空图片池.
     */
    public abstract void unload();

    /**
     * 响应按键按下.
     *
     * @param i 键码
     */
    public abstract void keyPressed(int i);

    /**
     * 响应按键松开.
     *
     * @param i 键码
     */
    public abstract void keyReleased(int i);

    /**
     * 绘制并推进一帧.
     */
    public abstract void paint();

    /**
     * Subclasses receive their screen through attach, declared below.
     */
    public GameScreen parent;
    public int state;
    public Vector imagePaths;
    public static int screenW;
    public static int screenH;

    static {
        // Copied once when the class first loads, so later changes to the screen size are not seen
        // here.
        screenW = GameScreen.screenWidth;
        screenH = GameScreen.screenHeight;
    }

    /// <summary>
    /// Attach the component to a screen
    /// </summary>
    /// <param name="parentScreen">The screen</param>
    public abstract void attach(GameScreen parentScreen);
}
