/*
 * Base class for screens that report progress. Subclasses supply getProgress, isFinished and
 * render, while the event and lifecycle hooks do nothing by default. renderProgress draws a
 * centred percentage bar sized from GameView.getInstance().
 */
import javax.microedition.lcdui.Graphics;

public abstract class ProgressScreen {

    public void onEvent(int event) {
    }

    public void onShow() {
    }

    public void onHide() {
    }

    public void onPause() {
    }

    public void onResume() {
    }

    public abstract int getProgress();

    public abstract boolean isFinished();

    public abstract void render(Graphics g);

    public void renderProgress(Graphics g, int currentProgress, int maximumProgress) {
        drawProgressBar(g, currentProgress, maximumProgress, GameView.getInstance());
    }

    /**
     * The bar is three quarters of the screen width: width 240 gives 180, and progress 1 of 4
     * prints 25% and fills 178 * 1 / 4 = 44 pixels. maximumProgress must not be zero. The first
     * fillRect uses whatever colour g already has, and anchor 24 is Graphics.TOP | Graphics.RIGHT.
     */
    private static final void drawProgressBar(Graphics g, int currentProgress, int maximumProgress, GameView screenInfo) {
        int barWidth = screenInfo.width - (screenInfo.width >> 2);
        g.fillRect(0, 0, screenInfo.width, screenInfo.height);
        g.setColor(8421504);
        g.drawString(new StringBuffer(String.valueOf(100 * currentProgress / maximumProgress)).append("%").toString(), screenInfo.centerX + (barWidth >> 1), screenInfo.centerY + 3, 24);
        g.fillRect(screenInfo.centerX - (barWidth >> 1) + 2, screenInfo.centerY - 3, barWidth, 5);
        g.setColor(15658734);
        g.fillRect(screenInfo.centerX - (barWidth >> 1), screenInfo.centerY - 5, barWidth, 5);
        g.setColor(16744448);
        g.fillRect(screenInfo.centerX - ((barWidth >> 1) - 1), screenInfo.centerY - 4, (barWidth - 2) * currentProgress / maximumProgress, 3);
    }
}
