/*
 * Base for a loader that runs one data request on its own thread. map takes the listener and
 * request from a Marker, gives the instance a process-wide id, starts a watched background task
 * unless direct mode is set, then starts a thread running the subclass's run. Callers poll isDone
 * or block in awaitDone; cancel sets stopped, interrupts the thread and cancels the watcher and
 * stopTarget.
 */
package unnamed;

public abstract class StreamSucker implements Mapper, RequestHandle, Runnable {

    /**
     * Guards threadCounter so each map call gets a distinct id, starting at 1.
     */
    protected static Object		lock	= new Object();

    protected static int		threadCounter = 1;

    protected int				id = 0;

    protected LoadRequest		request = null;

    protected ChartListener		listener = null;

    protected boolean			direct = false;

    protected Thread			thread = null;

    protected boolean			stopped = false;

    protected boolean			finished = false;

    protected RequestWatcher	reader = null;

    protected RequestHandle		stopTarget = null;

    public abstract Throwable getError ();

    public abstract void run ();


    public StreamSucker (boolean direct) {
        this.direct = direct;
    }


    public final RequestHandle map (Marker marker) {

        listener = (ChartListener) marker.owner;

        synchronized (lock) {
            id = threadCounter++;
        }

        request = (LoadRequest) marker.highValue;

        // In non-direct mode the background task is watched before the thread starts, and finished
        // is preset from the watcher's state.
        if (! direct) {

            BackgroundTask taskHandler = DataRequest.createHandler(marker.name, marker);

            taskHandler.setListener(DataRequest.createProcessor(marker.name));
            taskHandler.setResult(Backoff.DEFAULT);

            reader	= new RequestWatcher(taskHandler, this);

            reader.startWatching();
            setDone(reader.isComplete());
        }

        thread = new Thread(this, "StreamSucker-" + id);
        thread.start();

        return this;
    }


    public final boolean isDone () {
        return finished;
    }


    public final void setDone (boolean success) {
        finished = success;
    }


    /**
     * The watcher and stopTarget are cleared after cancelling, so a second call doesn't cancel
     * them again.
     */
    public void cancel () {

        stopped = true;

        if (thread != null) {
            try {
                thread.interrupt();
            } catch (Exception err) {
            }
        }

        if (reader != null) {
            reader.cancel();
		}

        reader		= null;

        if (stopTarget != null) {
            stopTarget.cancel();
        }

        stopTarget	= null;
    }


    /**
     * Polls every 10 ms until finished or the timeout passes; false means it timed out. A timeout
     * of zero or less returns the current state at once.
     */
    public final boolean awaitDone (long timeout) {

        long startTime = System.currentTimeMillis();

        while (! finished && (System.currentTimeMillis() - startTime < timeout)) {
            ChartUtils.sleep(10);
		}

        return finished;
    }
}
