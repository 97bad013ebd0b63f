/*
 * Opens the menu's visit, quit and more-games prompts and checks that the right soft key leads
 * back to the menu with input unlocked. Two left soft keys, one on the quit prompt and one on the
 * next prompt, end the MIDlet, which the emulator's bridge reflects.
 */
import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.microemu.MIDletBridge;

@RunWith(MidletRunner.class)
public class QuitTest {

    @Test
    public void quitAndVisitPromptsGoBackOrEndTheMidlet() {
        Play play = new Play().frames(2);
        MainMenu menu = play.screen.mainMenu;
        // UP from entry 0 wraps to 5, whose FIRE opens the visit prompt.
        play.tap(Play.UP).tap(Play.FIRE);
        assertTrue(menu.showVisitPrompt);
        play.tap(Play.DOWN);
        assertEquals("the prompt takes no menu keys", 5, MainMenu.selectedIndex);
        play.tap(Play.SOFT_RIGHT);
        assertTrue(menu.inMenu);
        assertFalse(menu.inputLocked);

        play.tap(Play.UP).tap(Play.UP).tap(Play.FIRE);
        assertTrue(menu.showQuitPrompt);
        play.tap(Play.SOFT_RIGHT);
        assertTrue(menu.inMenu);

        play.tap(Play.UP).tap(Play.UP).tap(Play.FIRE).tap(Play.SOFT_LEFT);
        assertTrue(menu.showMoreGamesPrompt);
        // The MIDlet is still current until the second left soft key.
        assertSame(GameAppBase.midlet, MIDletBridge.getCurrentMIDlet());
        play.tap(Play.SOFT_LEFT);
        assertNotSame("the MIDlet has ended", GameAppBase.midlet, MIDletBridge.getCurrentMIDlet());
    }
}
