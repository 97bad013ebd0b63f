import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

public class GameAppBase extends MIDlet {
  public static GameScreen gameScreen;
  public static Display display;
  private GameView logoScreen;
  public static MIDlet midlet;

  public GameAppBase() {
    midlet = this;
    // The two trailing arguments are passed through as given; the 240x320 size is the layout size
    // handed to the view.
    logoScreen = GameView.create(this, 240, 320, -6, -7);
    display = Display.getDisplay(this);
    Displayable current;
    // Builds the game only when nothing is shown yet; otherwise restores the current screen.
    if ((current = Display.getDisplay(this).getCurrent()) == null) {
      gameScreen = new GameScreen(this);
      logoScreen.setScreen(new MainScreen());
      logoScreen.show();
      return;
    }
    // Re-entry with a screen already showing keeps that screen and skips building a second
    // GameScreen.
    Display.getDisplay(this).setCurrent(current);
  }

  public void pauseApp() {
    // Releasing view resources on pause pairs with alloc in startApp, which also runs after each
    // resume.
    logoScreen.free();
  }

  /**
   * called in response to notification from the app runtime
   * environment that it can be started, and after each pause
   */
  public void startApp() throws MIDletStateChangeException {
    logoScreen.alloc();
  }

  /**
   * called in response to notification from the app runtime
   * environment that one or more of the unattended termination conditions
   * have become true; or when an attended termination is started by
   * the user
   * @param unconditional true if the receipt of this call will
   * cause the MIDlet to terminate
   */
  public void destroyApp(boolean unconditional) {
    logoScreen.destroy();
    // Clearing the static reference lets the game be collected before the runtime is told the
    // MIDlet is gone.
    gameScreen = null;
    notifyDestroyed();
  }
}
