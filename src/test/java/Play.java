import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Drives a new GameScreen the way its game loop and the phone do: one paint a frame, keys through
 * the canvas's key handlers with the device's key codes. The MIDlet is paused first, as the
 * platform pauses it, so its splash stops and only the test drives the game.
 */
public class Play {
    /**
     * Negative values are the device key codes for the arrows, fire and soft keys. KEY_7 is the
     * character code of the 7 key.
     */
    public static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT_LEFT = -6, SOFT_RIGHT = -7;
    public static final int KEY_7 = '7';

    public final GameScreen screen;
    public final Image image = Image.createImage(240, 320);
    private final Graphics graphics = image.getGraphics();

    public Play() {
        GameAppBase midlet = (GameAppBase) GameAppBase.midlet;
        midlet.pauseApp();
        screen = new GameScreen(midlet);
    }

    public Play frames(int count) {
        for (int i = 0; i < count; i++) {
            screen.paint(graphics);
        }
        return this;
    }

    /** Holds a key down for the given number of frames. */
    public Play hold(int key, int count) {
        // Press, then count paints, then release. A count of 0 presses and releases with no frame
        // between.
        screen.keyPressed(key);
        frames(count);
        screen.keyReleased(key);
        return this;
    }

    public Play tap(int key) {
        return hold(key, 1);
    }

    /** From the menu: the entry at the given index, its images loaded, the intro played out and the ninja landed. */
    public Play startGame(int entry) {
        frames(1);
        for (int i = 0; i < entry; i++) {
            tap(DOWN);
        }
        tap(FIRE);
        // 26 frames of loading, 51 of intro and 10 for the landing. These must track the game's
        // own frame counts.
        frames(26 + 51 + 10);
        return this;
    }

    public GameScene scene() {
        return screen.gameScene;
    }

    public int pixel(int x, int y) {
        return rgb(image, x, y);
    }

    public static int rgb(Image image, int x, int y) {
        int[] rgb = new int[1];
        image.getRGB(rgb, 0, 1, x, y, 1, 1);
        // Alpha is masked off, so colours compare as 0xRRGGBB.
        return rgb[0] & 0xFFFFFF;
    }
}
