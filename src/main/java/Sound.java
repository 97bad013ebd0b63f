import javax.microedition.media.Manager;
import javax.microedition.media.Player;

/**
 * The background tune, played through MMAPI. A phone or emulator without audio only loses the
 * sound: every failure here is ignored.
 */
public final class Sound {
    public static Player player;
    public static boolean enabled;

    public static void play(String path) {
        try {
            // A missing resource or a device without MIDI ends in the catch, leaving player null.
            player = Manager.createPlayer(Sound.class.getResourceAsStream(path), "audio/midi");
            player.realize();
            player.prefetch();
            player.start();
        } catch (Exception e) {
            player = null;
        }
    }

    /**
     * Sets the loop count of the tune; a player takes a new count only while it is stopped.
     */
    public static void setLoop(int count) {
        if (player == null) {
            return;
        }
        try {
            player.stop();
            player.setLoopCount(count);
            // start resumes from where stop left the tune, not from its beginning.
            player.start();
        } catch (Exception e) {
        }
    }

    public static void setEnabled(boolean flag) {
        enabled = flag;
    }
}
