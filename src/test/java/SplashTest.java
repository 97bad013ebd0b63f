/*
 * Checks the splash sequence by sampling the centre pixel of an off-screen repaint. The first test
 * follows the running view from the music question, through key code -6, to the game screen and
 * its thread. The second declines music on a new splash with event 262144.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Image;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(MidletRunner.class)
public class SplashTest {
    private static final int MUSIC_QUESTION = 0x0A5028, LAST_ANIMATION = 0x5A1414;

    /**
     * Paints the view into a new 240x320 image and reads the pixel at (120,160), so each check
     * sees a complete repaint.
     */
    private static int shown(GameView view) {
        Image image = Image.createImage(240, 320);
        view.paint(image.getGraphics());
        return Play.rgb(image, 120, 160);
    }

    private static void waitFor(GameView view, int colour) throws InterruptedException {
        // Polls at most 50 times, 100 ms apart, which is about five seconds; comparing hex strings
        // makes a failure print readable colours.
        for (int i = 0; i < 50 && shown(view) != colour; i++) {
            Thread.sleep(100);
        }
        assertEquals(Integer.toHexString(colour), Integer.toHexString(shown(view)));
    }

    @Test
    public void splashAsksForMusicAndHandsTheDisplayToTheGame() throws Exception {
        GameView view = GameView.getInstance();
        assertSame(view, GameAppBase.display.getCurrent());
        assertNotNull(GameAppBase.gameScreen);
        waitFor(view, MUSIC_QUESTION);

        // Key code -6 answers yes: a player must now exist and sound be enabled.
        view.keyPressed(-6);
        assertNotNull(Sound.player);
        assertTrue(Sound.enabled);
        waitFor(view, LAST_ANIMATION);
        // The display switches to the game screen only after the animation, so this polls for up
        // to three seconds.
        for (int i = 0; i < 30 && GameAppBase.display.getCurrent() != GameAppBase.gameScreen; i++) {
            Thread.sleep(100);
        }
        assertSame(GameAppBase.gameScreen, GameAppBase.display.getCurrent());
        assertNotNull(GameAppBase.gameScreen.gameThread);
    }

    @Test
    public void rightSoftKeyAnswersTheMusicQuestionWithoutATune() {
        MainScreen splash = new MainScreen();
        assertTrue(splash.isFinished());
        splash.onSelect();
        // The player is kept from before the event so assertSame proves that no new tune was
        // created.
        javax.microedition.media.Player tune = Sound.player;
        splash.onEvent(262144);
        assertSame(tune, Sound.player);
        assertFalse(Sound.enabled);
        Image image = Image.createImage(240, 320);
        splash.render(image.getGraphics());
        assertEquals(LAST_ANIMATION, Play.rgb(image, 120, 160));
    }
}
