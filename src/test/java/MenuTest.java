/*
 * Walks the main menu with the arrow keys, opens two of its pages with FIRE and returns with the
 * right soft key, comparing pixel copies of the 240x320 frame to tell whether a key changed the
 * page.
 */
import static org.junit.Assert.*;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(MidletRunner.class)
public class MenuTest {

    private static int[] pixels(Play play) {
        int[] rgb = new int[240 * 320];
        play.image.getRGB(rgb, 0, 240, 0, 0, 240, 320);
        return rgb;
    }

    @Test
    public void menuCyclesOpensHelpAndAboutAndComesBack() {
        Play play = new Play().frames(2);
        MainMenu menu = play.screen.mainMenu;
        assertSame(menu, play.screen.currentScreen);
        // Six DOWN taps come back to 0, so the selection wraps.
        for (int i = 0; i < 6; i++) {
            play.tap(Play.DOWN);
        }
        assertEquals(0, MainMenu.selectedIndex);
        // LEFT and RIGHT move like UP and DOWN: UP then LEFT goes 0, 5, 4, and two RIGHT taps wrap
        // 4, 5, 0.
        play.tap(Play.UP).tap(Play.LEFT);
        assertEquals(4, MainMenu.selectedIndex);
        play.tap(Play.RIGHT).tap(Play.RIGHT);
        assertEquals(0, MainMenu.selectedIndex);

        // Entry 2 opens the help page.
        play.tap(Play.DOWN).tap(Play.DOWN).tap(Play.FIRE);
        assertFalse(menu.inMenu);
        int[] help = pixels(play);
        play.tap(Play.DOWN);
        assertFalse("the help text scrolls", Arrays.equals(help, pixels(play)));
        play.tap(Play.SOFT_RIGHT);
        assertTrue(menu.inMenu);
        assertEquals(0, MainMenu.selectedIndex);

        // Three UP taps from 0 go 5, 4, 3.
        play.tap(Play.UP).tap(Play.UP).tap(Play.UP).tap(Play.FIRE);
        int[] about = pixels(play);
        play.tap(Play.DOWN);
        assertTrue("the about page stays put", Arrays.equals(about, pixels(play)));
        play.tap(Play.SOFT_RIGHT);
        assertTrue(menu.inMenu);
    }
}
