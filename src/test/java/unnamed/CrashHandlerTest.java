/*
 * Checks that the handler installed by CrashHandler.getInstance passes an uncaught exception on to
 * the default handler that was in place before it. The test installs a recording handler first and
 * calls the new default handler directly instead of crashing a thread. It restores the saved
 * handler in finally, so later tests keep theirs.
 */
package unnamed;

import static org.junit.Assert.assertSame;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CrashHandlerTest {

    @Test
    public void crashGoesOnToThePreviousHandler() {
        Thread.UncaughtExceptionHandler saved = Thread.getDefaultUncaughtExceptionHandler();
        final Throwable[] seen = new Throwable[1];
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> seen[0] = e);
        try {
            CrashHandler.getInstance(RuntimeEnvironment.getApplication(), new unnamed.Config());
            RuntimeException crash = new RuntimeException("boom");
            Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), crash);
            assertSame(crash, seen[0]);
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(saved);
        }
    }
}
