/**
 * Gives AnimationSet.parse the object that replaces a stored reference string.
 */
public interface ResourceLoader {
    /**
     * Takes no arguments, so each loader must already know what it resolves.
     */
    Object resolve();
}
