/*
 * Acts as the game's full-screen canvas. It keeps a fixed pool of 35 image entries, creates the
 * scene, menu and loading screen, and runs a background thread that repaints about every 100 ms.
 * Paint, key, command and system-hide events all go to whichever Component is in currentScreen, so
 * that screen must be set before those events arrive. The graphics field is non-null only during
 * paint. drawSprite returns at once outside paint, and the other drawing helpers are meant to be
 * called from a screen's paint.
 */
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.midlet.MIDlet;

// Extends GameCanvas. Holds pooled images, creates the game scene, main menu and
// loading screen, and drives the tick/render loop.

public final class GameScreen extends GameCanvas implements Runnable, CommandListener
{
    // -----------------------------------------------------------------------
    // Static game state
    // -----------------------------------------------------------------------

    public static int    stage         = 0;
    public static int    lives         = 5;
    public static boolean debugMode    = false;

    /**
     * These four flags, together with two flags on GameScene, decide in hideNotify whether a
     * system hide should pause the game; paused is set there when it does.
     */
    public static boolean paused       = false;
    public static boolean stageCleared = false;
    public static boolean gameOver     = false;
    public static boolean quitDialogOpen = false;

    // -----------------------------------------------------------------------
    // MIDlet reference
    // -----------------------------------------------------------------------

    public GameAppBase midlet;

    // -----------------------------------------------------------------------
    // Graphics context (set during paint)
    // -----------------------------------------------------------------------

    public Graphics graphics = null;

    // -----------------------------------------------------------------------
    // Image pool
    // -----------------------------------------------------------------------

    public short         poolNext   = 0;
    /**
     * poolNext counts entries loaded since the last resetPool and is the slot the next addEntry
     * fills; poolCursor is the 1-based position last returned by nextEntry, with 0 meaning none
     * yet.
     */
    public short         poolCursor = 0;
    /**
     * Sized at 35 by the constructor; entries are reused through clear and load rather than
     * replaced.
     */
    public ImageAsset[]  pool;

    // -----------------------------------------------------------------------
    // Screen system
    // -----------------------------------------------------------------------

    public Component currentScreen = null;

    // -----------------------------------------------------------------------
    // Thread
    // -----------------------------------------------------------------------

    public Thread gameThread = null;
    /**
     * startLoop and pauseLoop convert startTime and elapsedTime into each other, so time spent
     * while the loop is stopped is left out.
     */
    private long startTime;
    private long elapsedTime;
    /**
     * Set to the current time at the end of each tick; frameCount and frameTimeAccum are reset
     * together once a second of tick time has added up.
     */
    private long lastFrameTime   = -1L;
    private long frameTimeAccum  = 0L;
    private int  frameCount      = 0;

    // -----------------------------------------------------------------------
    // Screen dimensions
    // -----------------------------------------------------------------------

    public static int screenWidth;
    public static int screenHeight;

    // -----------------------------------------------------------------------
    // Sub-screens
    // -----------------------------------------------------------------------

    public GameScene  gameScene   = null;
    public MainMenu   mainMenu    = null;
    public LoadingScreen loadingScreen = null;

    // -----------------------------------------------------------------------
    // Misc
    // -----------------------------------------------------------------------

    private Random random = new Random(System.currentTimeMillis());

    // -----------------------------------------------------------------------
    // Fonts / misc
    // -----------------------------------------------------------------------

    public Font     font;
    /**
     * Checked once per tick; when set, the loop thread is released and the MIDlet is told it is
     * destroyed.
     */
    public boolean  quitRequested = false;

    // Random integer in [min, max].
    public final int randomInt(int min, int max)
    {
        // Worked example: randomInt(3, 5) takes the value modulo 3, giving 0 to 2, then adds 3 to
        // give 3 to 5; max must be at least min, or the modulus is zero or negative.
        int n = random.nextInt();
        // The sign is dropped because Java's % keeps the sign of the dividend.
        if (n < 0) n = -n;
        return n % (max + 1 - min) + min;
    }

    // -----------------------------------------------------------------------
    // Constructor
    // -----------------------------------------------------------------------

    public GameScreen(GameAppBase midlet)
    {
        // Passing false leaves standard key events on, so keyPressed and keyReleased below receive
        // them.
        super(false);
        setFullScreenMode(true);

        // Drops the image references held by MainScreen and asks for garbage collection before
        // this screen's own images are loaded.
        MainScreen.images = null;
        System.gc();

        this.midlet   = midlet;
        // The screen size is fixed here rather than read from the canvas; every clip, centring and
        // repaint below uses these values.
        screenWidth   = 240;
        screenHeight  = 320;
        font          = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);

        pool = new ImageAsset[35];
        // All 35 entries are created up front, so pool slots are never null.
        for (int i = 34; i >= 0; i--) pool[i] = new ImageAsset();

        gameScene   = new GameScene();
        mainMenu    = new MainMenu();
        loadingScreen = new LoadingScreen();
        // The loading screen is attached to this canvas and then started with the main menu passed
        // as its second argument.
        loadingScreen.attach(this);
        loadingScreen.start(null, mainMenu, false);
    }

    // -----------------------------------------------------------------------
    // Pool management
    // -----------------------------------------------------------------------

    public final void resetPool()
    {
        // Clears every entry and rewinds both counters, so the next addEntry fills slot 0 and the
        // next nextEntry returns slot 0.
        for (int i = pool.length - 1; i >= 0; i--) pool[i].clear();
        poolNext = poolCursor = 0;
    }

    /**
     * Loads the path into the next free slot and returns that slot; after resetPool, three calls
     * fill slots 0, 1 and 2 and leave poolNext at 3. Callers must not add more than 35 entries
     * between resets.
     */
    public final ImageAsset addEntry(String path)
    {
        pool[poolNext].load(path);
        poolNext++;
        return pool[poolNext - 1];
    }

    public final ImageAsset nextEntry()
    {
        // Cycles the cursor from 1 up to poolNext and back to 1, so it returns the loaded entries
        // in order.
        if (++poolCursor > poolNext) poolCursor = 1;
        // With poolNext 3, successive calls return slots 0, 1, 2, 0 and so on; with poolNext 0,
        // the cursor becomes 1 and slot 0 is returned.
        return pool[poolCursor - 1];
    }

    /**
     * Returns null instead of throwing for indexes outside 0 to 34; it does not check whether the
     * slot has been loaded.
     */
    public final ImageAsset getEntry(int i)
    {
        if (i >= 0 && i < 35) return pool[i];
        return null;
    }

    // -----------------------------------------------------------------------
    // Lifecycle callbacks
    // -----------------------------------------------------------------------

    public final void showNotify() {}

    public final void hideNotify()
    {
        // Pauses on a system hide only during active play, not while an intro, dialog, pause, result
        // or quit prompt is open. currentScreen must not be null.
        if (currentScreen.equals(gameScene)
                && !GameScene.introPlaying
                && !paused
                && !GameScene.inDialog
                && !stageCleared
                && !gameOver
                && !quitDialogOpen)
        {
            // Because paused is checked above and set here, PauseHandler.pause runs only once per
            // pause, not on every hide.
            paused = true;
            PauseHandler.pause();
        }
    }

    // -----------------------------------------------------------------------
    // Rendering / tick
    // -----------------------------------------------------------------------

    public final void paint(Graphics g)
    {
        // The Graphics object is only valid during this call. It is published in the field for the
        // current screen's paint and the helpers, then cleared so that calls outside paint see
        // null.
        graphics = g;
        graphics.setFont(font);
        currentScreen.paint();
        graphics = null;
    }

    /**
     * Turns the stored start time into elapsed time and starts a new loop thread; run keeps
     * looping only while gameThread is its own thread, so a later start takes over from an earlier
     * one.
     */
    public final void startLoop()
    {
        elapsedTime = System.currentTimeMillis() - startTime;
        gameThread  = new Thread(this);
        gameThread.start();
    }

    /**
     * Rebuilds startTime from the elapsed time and clears gameThread, so the running loop exits
     * its while condition after the current tick.
     */
    private void pauseLoop()
    {
        startTime  = System.currentTimeMillis() - elapsedTime;
        gameThread = null;
    }

    private void tick()
    {
        // Does no work, not even a repaint, until a screen has been set.
        if (currentScreen == null) return;

        repaint(0, 0, screenWidth, screenHeight);
        // serviceRepaints blocks until paint has run, so each frame is finished before the quit
        // check and the timing below.
        serviceRepaints();

        if (quitRequested) {
            pauseLoop();
            midlet.notifyDestroyed();
        }

        frameCount++;
        frameTimeAccum += System.currentTimeMillis() - lastFrameTime;
        // frameCount is zeroed whenever the summed frame intervals reach one second; at run's 100
        // ms pace that is about every ten ticks.
        if (frameTimeAccum >= 1000L) { frameCount = 0; frameTimeAccum = 0L; }
        lastFrameTime = System.currentTimeMillis();
    }

    // -----------------------------------------------------------------------
    // Drawing helpers
    // -----------------------------------------------------------------------

    // Draw sub-region of an ImageAsset.
    // If clip==true, set clip to (w,h) at (x,y) while drawing with src offset (srcX,srcY).
    // Otherwise draw the region mirrored using drawRegion.
    public final void drawSprite(int x, int y, int w, int h,
                                  int srcX, int srcY, ImageAsset entry, boolean clip)
    {
        // Skips an unloaded entry, and any call made outside paint, without drawing.
        if (entry.image == null || graphics == null) return;
        if (clip) {
            // The clip crops the image to a w by h window; the image is shifted so that (srcX,
            // srcY) falls at (x, y). The full-screen clip is then restored.
            graphics.setClip(x, y, w, h);
            graphics.drawImage(entry.image, x - srcX, y - srcY, Graphics.LEFT | Graphics.TOP);
            graphics.setClip(0, 0, screenWidth, screenHeight);
        } else {
            // This branch ignores clipping and always mirrors, drawing the w by h region taken at
            // (srcX, srcY) with its top-left at (x, y).
            graphics.drawRegion(entry.image, srcX, srcY, w, h,
                Sprite.TRANS_MIRROR, x, y, Graphics.LEFT | Graphics.TOP);
        }
    }

    // -----------------------------------------------------------------------
    // Input
    // -----------------------------------------------------------------------

    public final void commandAction(Command cmd, Displayable d)
    {
        // Maps soft-key commands onto the key codes the screens expect: an OK command becomes 7
        // and every other command becomes 6.
        if (cmd.getCommandType() == Command.OK)
            currentScreen.keyPressed(7);
        else
            currentScreen.keyPressed(6);
    }

    public final void keyPressed(int key)
    {
        // Key codes are made non-negative before being passed on, so a negative code and its
        // positive value reach the screen as the same key.
        key = Math.abs(key);
        currentScreen.keyPressed(key);
    }

    public final void keyReleased(int key)
    {
        key = Math.abs(key);
        currentScreen.keyReleased(key);
    }

    // -----------------------------------------------------------------------
    // Runnable
    // -----------------------------------------------------------------------

    public final void run()
    {
        // The loop runs while this thread is still gameThread, and pauseLoop or a new startLoop
        // ends it. Each pass aims at 100 ms: a tick taking 30 ms is followed by a 70 ms wait,
        // while a tick of 100 ms or more just yields.
        Thread myThread = Thread.currentThread();
        try {
            while (myThread == gameThread) {
                long ms = System.currentTimeMillis();
                tick();
                ms = System.currentTimeMillis() - ms;
                // wait needs this object's monitor, hence the synchronized block; an interrupt
                // ends the loop through the catch below.
                if (ms < 100L) synchronized (this) { wait(100L - ms); }
                else            Thread.yield();
            }
        } catch (InterruptedException ie) { }
    }

    // -----------------------------------------------------------------------
    // UI panels
    // -----------------------------------------------------------------------

    // Back-to-menu confirmation
    public final void drawConfirmDialog()
    {
        // Centres the prompt horizontally with its top at mid-height, then labels the left and
        // right soft keys in the bottom corners.
        graphics.setFont(font);
        String msg = "\u786e\u5b9a\u8fd4\u56de\u4e3b\u83dc\u5355\u4e48\uff1f";
        graphics.setColor(0xFF, 0xFF, 0xFF);
        graphics.drawString(msg,
            screenWidth / 2 - font.stringWidth(msg) / 2,
            screenHeight / 2,
            Graphics.LEFT | Graphics.TOP);
        graphics.drawString("\u786e\u5b9a", 1, screenHeight,
            Graphics.BOTTOM | Graphics.LEFT);
        graphics.drawString("\u53d6\u6d88", screenWidth, screenHeight,
            Graphics.BOTTOM | Graphics.RIGHT);
    }

    // In-game pause screen
    public final void drawPauseScreen()
    {
        // The second line is drawn 18 pixels lower and centred the same way as the first.
        String msg = "\u6682\u505c\u6e38\u620f";
        graphics.setColor(0xFF, 0xFF, 0xFF);
        graphics.drawString(msg,
            screenWidth / 2 - font.stringWidth(msg) / 2,
            screenHeight / 2,
            Graphics.LEFT | Graphics.TOP);
        String msg2 = "\u6309\u53f3\u8f6f\u952e\u8fd4\u56de\u6e38\u620f";
        graphics.drawString(msg2,
            screenWidth / 2 - font.stringWidth(msg2) / 2,
            screenHeight / 2 + 18,
            Graphics.LEFT | Graphics.TOP);
    }

    // Scrolling text list with 20-pixel lines
    public final void drawTextPage(String[] items, int scrollY)
    {
        // visible is the number of 20-pixel rows that fit; at height 320 it is 16. The loop draws
        // up to 17 rows from scrollY, and rows below the clip's lower edge are not shown.
        int visible  = screenHeight / 20;
        graphics.setColor(0);
        graphics.fillRect(0, 0, screenWidth, screenHeight);
        graphics.setColor(0xFF, 0xFF, 0xFF);
        // Clips to the band from y 10 to the height minus 10, so items do not draw over the top
        // edge or the back label at the bottom.
        graphics.setClip(0, 10, screenWidth, screenHeight - 20);
        if (scrollY < 0)           scrollY = 0;
        // A scroll past the end restarts the list from the top, while a scroll equal to the length
        // shows an empty list.
        if (scrollY > items.length) scrollY = 0;
        for (int i = scrollY; i < items.length && i - scrollY <= visible; i++) {
            graphics.drawString(items[i],
                screenWidth / 2 - font.stringWidth(items[i]) / 2,
                (i - scrollY) * 20 + 15,
                Graphics.LEFT | Graphics.TOP);
        }
        // Restores the full-screen clip before drawing the back label in the bottom-right corner.
        graphics.setClip(0, 0, screenWidth, screenHeight);
        graphics.drawString("\u8fd4\u56de", screenWidth - 2, screenHeight - 2,
            Graphics.BOTTOM | Graphics.RIGHT);
    }

    public final void drawBox(int x, int y, int w, int h)
    {
        // Fills the box in the frame colour, then fills a black rectangle inset 5 pixels on every
        // side, leaving a 5-pixel border; w and h must exceed 10 for any black to show.
        graphics.setColor(0, 0xFF, 0xC8);
        graphics.fillRect(x, y, w, h);
        graphics.setColor(0, 0, 0);
        graphics.fillRect(x + 5, y + 5, w - 10, h - 10);
    }

    // Fan of lines between two points in two alternating colours
    public final void drawRope(int x1, int y1, int x2, int y2, int step, int unused)
    {
        // Draws step squared lines, from points spread rightward from x1 on y1 to points spread
        // rightward from x2 on y2, with colours alternating like a checkerboard by row and column
        // parity. For step 2 that is four lines: (0,0) and (1,1) in the light colour, and (0,1)
        // and (1,0) in the dark one.
        for (int row = 0; row < step; row++) {
            for (int col = 0; col < step; col++) {
                if (col % 2 == row % 2) {
                    graphics.setColor(245, 208, 120);
                    graphics.drawLine(x1 + row, y1, x2 + col, y2);
                } else {
                    graphics.setColor(148, 56, 0);
                    graphics.drawLine(x1 + row, y1, x2 + col, y2);
                }
            }
        }
    }
}
