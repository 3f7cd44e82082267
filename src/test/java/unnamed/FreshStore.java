package unnamed;

import org.junit.runner.Description;
import org.junit.runner.notification.RunListener;

/**
 * Surefire listener: each test, and each rerun of a failed one, starts with nothing saved on the
 * data server stand-in, so a rerun does not meet what its own failed try saved.
 */
public class FreshStore extends RunListener {
    public void testStarted(Description test) throws Exception {
        if (ChartHarness.server != null) ChartHarness.store().clear();
    }
}
