package unnamed;

/**
 * A thread which recalculates and redraws a chart panel whenever it is flagged
 * for repaint.
 */
public class WorkerThread
        extends Thread {

  private final ChartPanel owner;

  public WorkerThread(ChartPanel owner) {
    this.owner = owner;
  }

  public final void run() {
    while (!ChartPanel.isStopped(owner)) {
      if (ChartPanel.isRepaintNeeded(owner)) {
        // If doRecalc or refreshChart throws, the error is reported and the repaint flag is cleared;
        // a pending recalculation stays flagged for the next repaint request.
        try {
          // recalculate if the data changed
          if (ChartPanel.isFullRedraw(owner)) {
            ChartPanel.recalcChart(owner);
            ChartPanel.setFullRedraw(owner, false);
          }

          // refresh rendering
          ChartPanel.setRepaintNeeded(owner, false);
          // The repaint flag is cleared before refreshing, so a request made during the refresh
          // triggers another pass.
          owner.refreshChart();
        } catch (Exception e) {
          e.printStackTrace();
          ChartPanel.setRepaintNeeded(owner, false);
        }
      } else {
        try {
          // Polls every 100 ms while idle; an interrupt does not end the loop, only isStopped
          // does.
          Thread.sleep(100);
        } catch (InterruptedException e) {
        }
      }
    }
  }
}
