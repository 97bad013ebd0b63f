/**
 * Called when the game is hidden during play: stops the tune that Sound started.
 */
public final class PauseHandler {
    public static void pause() {
        // Nothing to stop when Sound.play failed or never ran.
        if (Sound.player == null) {
            return;
        }
        try {
            Sound.player.stop();
        } catch (Exception e) {
        }
    }
}
