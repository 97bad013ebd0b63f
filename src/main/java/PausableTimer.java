// A countdown timer measured against the system clock.
// After restart() the remaining time holds at durationMs while running is set;
// pause() clears running, after which the remaining time counts down.

public final class PausableTimer
{
    public long    durationMs;
    private long   accumulatedMs;   // countdown base time, advanced by pause()
    private long   startedAt;       // wall time at last restart
    public boolean running;

    public PausableTimer(long duration)
    {
        durationMs = duration;
        restart();
    }

    public final void restart()
    {
        running       = true;
        startedAt     = System.currentTimeMillis();
        // The base is set to now, so the remaining time starts at durationMs.
        accumulatedMs = startedAt;
    }

    // Time remaining in ms; 0 when expired.
    public final long remaining()
    {
        long now = System.currentTimeMillis();
        // While running, the base plus elapsed time offsets now exactly, so the result stays at
        // durationMs. After pause it counts down from the frozen base.
        long result = accumulatedMs + durationMs - now
                      + (running ? (now - startedAt) : 0L);
        return result > 0L ? result : 0L;
    }

    public final void pause()
    {
        if (running) {
            running       = false;
            // Adds the time since restart to the base, so the countdown goes on as if from the
            // original start. A second pause does nothing.
            accumulatedMs += System.currentTimeMillis() - startedAt;
        }
    }
}
