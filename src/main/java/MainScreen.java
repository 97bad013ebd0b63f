/*
 * Runs a three-state start sequence ahead of the game. isFinished loads the animation set and the
 * image pack, and render then shows one animation per state. Select or back leaves the first
 * state, the second waits for a music on or off event, and the third hands the display to the game
 * screen and starts its loop. Each resume updates the current animation and repaints at once.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MainScreen extends ProgressScreen {
    private Animation firstItem;
    private Animation secondItem;
    private Animation thirdItem;

    private GameView display = GameView.getInstance();
    /**
     * 0 first animation, 1 music choice, 2 third animation; no handler moves it backwards.
     */
    private int state = 0;
    /**
     * Static: one decoded image per pack entry, in entry order, handed to every animation draw.
     */
    public static Image[] images;

    public final int getProgress() {
        return 1;
    }
    
    public final boolean isFinished() {
        // Any failure, including running out of memory, runs the garbage collector and returns
        // false; fields assigned before the failure keep their values.
        try {
            AnimationSet set = AnimationSet.load("/xjoy.ant");
            this.firstItem = set.findSequence("星级");
            this.secondItem = set.findSequence("音乐");
            this.thirdItem = set.findSequence("老虎机");
            // Only the first and third animations get this screen as their listener.
            this.firstItem.listener = this;
            this.thirdItem.listener = this;

            ResourcePack pack = new ResourcePack("/xjoy.bin");
            images = new Image[pack.getEntryCount()];
            for (int i = 0; i < images.length; i++) {
                byte[] data = ResourcePack.readEntryFromPath("/xjoy.bin", i).data;
                images[i] = Image.createImage(data, 0, data.length);
            }

            return true;
        } catch (Throwable t) {
            System.gc();
            return false;
        }
    }

    public final void onPause() {
        this.firstItem.stop();
    }

    public final void render(Graphics graphics) {
        graphics.setColor(0);
        graphics.fillRect(0, 0, this.display.width, this.display.height);
        switch (this.state) {
            case 0:
                this.firstItem.draw(graphics, images, 0, 0, 0, 0, this.display.width, this.display.height, null);
                return;
            case 1:
                this.secondItem.draw(graphics, images, 0, 0, 0, 0, this.display.width, this.display.height, null);
                return;
            case 2:
                this.thirdItem.draw(graphics, images, 0, 0, 0, 0, this.display.width, this.display.height, null);
                return;
            default:
                return;
        }
    }
    
    public final void renderProgress(Graphics graphics, int completed, int total) {
        graphics.setColor(0);
        graphics.fillRect(0, 0, this.display.width, this.display.height);
    }

    public final void onResume() {
        switch (this.state) {
            case 0:
                this.firstItem.update();
                break;
            case 2:
                this.thirdItem.update();
                break;
            default:
                break;
        }
        // serviceRepaints waits for the queued paint, so render shows the animation just updated.
        this.display.repaint();
        this.display.serviceRepaints();
    }

    public final void onEvent(int type) {
        // only the music choice screen reacts to these events
        if (type == 0 || this.state != 1) {
            return;
        }
        switch (type) {
            // Both codes move from state 1 to state 2: this one starts the looped music, the other
            // disables sound.
            case 131072:
                Sound.play("/xjoy.mid");
                Sound.setLoop(1);
                Sound.setEnabled(true);
                this.state = 2;
                this.thirdItem.stop();
                return;
            case 262144:
                Sound.setEnabled(false);
                this.state = 2;
                this.thirdItem.stop();
                return;
            default:
                return;
        }
    }

    public final void onShow() {
        this.display.start();
    }

    public final void onHide() {
        this.display.stop();
    }

    public final void onSelect() {
        if (this.state == 2) {
            GameAppBase.display.setCurrent(GameAppBase.gameScreen);
            GameAppBase.gameScreen.startLoop();
            return;
        }
        // From state 0 or 1, select lands on the music choice; only state 2 starts the game.
        this.state = 1;
        this.secondItem.stop();
    }

    public final void onBack() {
        // Back skips the first animation and starts the game from state 2, but it does nothing
        // during the music choice.
        switch (this.state) {
            case 0:
                this.state = 1;
                return;
            case 2:
                GameAppBase.display.setCurrent(GameAppBase.gameScreen);
                GameAppBase.gameScreen.startLoop();
                return;
            default:
                return;
        }
    }
}
