/*
 * Hosts a ProgressScreen on a canvas and drives it from a background loop that start or alloc
 * launches. The loop polls isFinished once a frame and repaints the progress until loading ends,
 * then calls onResume each frame. paint switches between the progress view and the full render on
 * the same loaded flag. stop, free and destroy end the loop by clearing the thread field, which
 * run compares with its own thread on each pass; destroy also blocks any later start.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

/**
 * Full-screen canvas that runs one ProgressScreen on its own thread: first the loading, one
 * isFinished step at a time with the progress drawn, then a tick about every 100 ms. The two soft
 * keys reach the screen as events 131072 (left) and 262144 (right).
 */
public final class GameView extends Canvas implements Runnable {
    /**
     * The view made by the latest create call; getInstance returns null before the first one.
     */
    private static GameView instance;

    /** The layout size handed in, not the real canvas size. */
    public int width;
    public int height;
    /**
     * Half the layout width, rounded down: a width of 241 gives 120.
     */
    public int centerX;
    public int centerY;

    private MIDlet midlet;
    private int leftSoftKey;
    private int rightSoftKey;
    /**
     * Must be set through setScreen before the view is shown or started, because the show, hide,
     * loop, paint and key handlers all call it unchecked.
     */
    private ProgressScreen screen;
    private Thread thread;
    /**
     * Written by the loop thread and read by paint; once true it is never set back, so loading
     * runs only once.
     */
    private boolean loaded;
    /**
     * Once set, start no longer creates a thread.
     */
    private boolean destroyed;

    /**
     * Private, so every view comes from create, which records it as the instance.
     */
    private GameView(MIDlet midlet, int width, int height, int leftSoftKey, int rightSoftKey) {
        setFullScreenMode(true);
        this.midlet = midlet;
        this.width = width;
        this.height = height;
        this.centerX = width / 2;
        this.centerY = height / 2;
        this.leftSoftKey = leftSoftKey;
        this.rightSoftKey = rightSoftKey;
    }

    public static GameView create(MIDlet midlet, int width, int height, int leftSoftKey, int rightSoftKey) {
        instance = new GameView(midlet, width, height, leftSoftKey, rightSoftKey);
        return instance;
    }

    public static GameView getInstance() {
        return instance;
    }

    public void setScreen(ProgressScreen screen) {
        this.screen = screen;
    }

    public void show() {
        Display.getDisplay(midlet).setCurrent(this);
    }

    protected void showNotify() {
        screen.onShow();
    }

    protected void hideNotify() {
        screen.onHide();
    }

    public void start() {
        // While a loop thread is recorded, a second call starts nothing.
        if (thread == null && !destroyed) {
            thread = new Thread(this);
            thread.start();
        }
    }

    public void stop() {
        // Clearing the field is the only stop signal: the loop notices at its next check, so it
        // finishes the frame and sleep already under way.
        thread = null;
    }

    public void alloc() {
        // Restarts the loop only while the canvas is on screen.
        if (isShown()) {
            start();
        }
    }

    public void free() {
        stop();
    }

    public void destroy() {
        destroyed = true;
        stop();
    }

    public void run() {
        Thread current = Thread.currentThread();
        // The loop also ends if a newer thread has replaced it, so an old loop never runs beside a
        // new one.
        while (current == thread) {
            long begin = System.currentTimeMillis();
            if (!loaded) {
                loaded = screen.isFinished();
                // the end of loading starts the screen's first animation
                if (loaded) {
                    screen.onPause();
                }
                repaint();
                // Waits for the paint, so each loading step's progress is drawn before the next
                // isFinished call.
                serviceRepaints();
            } else {
                screen.onResume();
            }
            // Keeps frames near 100 ms: a 30 ms step sleeps 70 ms, and a 120 ms step gives -20, so
            // the sleep drops to 1 ms.
            long rest = 100L - (System.currentTimeMillis() - begin);
            try {
                Thread.sleep(rest > 0L ? rest : 1L);
            } catch (InterruptedException e) {
                // The thread field stays set here, so start creates no new thread until stop
                // clears it.
                return;
            }
        }
    }

    protected void paint(Graphics g) {
        if (loaded) {
            screen.render(g);
        } else {
            screen.renderProgress(g, 0, screen.getProgress());
        }
    }

    protected void keyPressed(int keyCode) {
        // Other key codes are ignored here.
        if (keyCode == leftSoftKey) {
            screen.onEvent(131072);
        } else if (keyCode == rightSoftKey) {
            screen.onEvent(262144);
        }
    }
}
