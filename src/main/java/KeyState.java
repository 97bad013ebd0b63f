/**
 * Key flags shared by the stage: GameScene sets each one on key press and clears it on release,
 * and Player2 reads them every frame, clearing the one-shot keys after use.
 */
public final class KeyState {
    /**
     * Static fields, so every reader sees one shared set until GameScene or Player2 changes them.
     */
    public static boolean up;
    public static boolean down;
    public static boolean left;
    public static boolean right;
    public static boolean fire;
    public static boolean key1;
    public static boolean key3;
    public static boolean key7;
}
