import java.io.File;

import org.junit.After;
import org.junit.Assert;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runner.notification.RunNotifier;
import org.junit.runners.BlockJUnit4ClassRunner;
import org.microemu.MIDletBridge;
import org.microemu.MIDletContext;
import org.microemu.app.Headless;
import org.microemu.app.classloader.MIDletClassLoader;

/**
 * Runs a test class the way the game runs: starts the MIDlet GameAppBase in MicroEmulator's
 * headless mode, then loads the test class through the emulator's MIDlet class loader, so the
 * test reaches the same game classes (and resources) as the running MIDlet. Each test class gets
 * a fresh emulator, MIDlet and class loader.
 */
public class MidletRunner extends BlockJUnit4ClassRunner {
    /**
     * Static hand-off: loadInEmulator runs inside the super(...) call, before any field can be
     * set, so it parks the started context here and the constructor copies it.
     */
    private static MIDletContext started;
    private final MIDletContext context;

    public MidletRunner(Class<?> testClass) throws Exception {
        super(loadInEmulator(testClass));
        context = started;
    }

    /** The tests call the game as the emulator's own threads do: inside the MIDlet's context. */
    public void run(RunNotifier notifier) {
        MIDletBridge.setThreadMIDletContext(context);
        super.run(notifier);
    }

    private static Class<?> loadInEmulator(Class<?> testClass) throws Exception {
        // Both the main and the test classes go on the MIDlet's class path, so the game and the
        // tests resolve through the MIDlet's loader.
        String classes = new File("target/classes").getAbsolutePath() + File.pathSeparator
                + new File("target/test-classes").getAbsolutePath();
        Headless.main(new String[] {"--resizableDevice", "240", "320", "--appclasspath", classes, "GameAppBase"});
        started = MIDletBridge.getMIDletContext();
        // The cast holds only while Headless loads the MIDlet through a MIDletClassLoader.
        MIDletClassLoader loader = (MIDletClassLoader) started.getMIDlet().getClass().getClassLoader();
        // the loader would copy these into the MIDlet; JUnit's types and the emulator's bridge
        // must stay the runner's own
        Class<?>[] shared = {Test.class, RunWith.class, Before.class, After.class, Assert.class, MIDletBridge.class};
        for (int i = 0; i < shared.length; i++) {
            loader.disableClassPreporcessing(shared[i]);
        }
        // This Class differs from testClass: it comes from the MIDlet's loader and so sees the
        // MIDlet's copies of the game classes.
        return loader.loadClass(testClass.getName());
    }
}
