package unnamed;

/**
 * Handle to one asynchronous request; completion is signalled through setDone.
 */
public interface RequestHandle {
   public Throwable getError();
   public boolean isDone();
   
   // polls until done or the timeout (ms) has passed; returns the done state
   public boolean awaitDone(long timeout) throws InterruptedException;
   
   public void cancel();
   
   public void setDone(boolean done);
}
