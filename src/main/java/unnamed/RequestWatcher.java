/*
 * Watches a BackgroundTask on its own thread, waiting for it to report stages 1, 2 and 3 in order.
 * Each stage may take up to the session result's current value in milliseconds; a failed stage
 * ends the run, and the finally block tells the listener whether stage 3 was reached.
 */
package unnamed;

public class RequestWatcher implements Runnable
{
  private Thread thread;
  private volatile boolean cancelled;  
  private BackgroundTask session;
  private RequestHandle listener;
  private static int instanceCounter = 0;

  public RequestWatcher(BackgroundTask session, RequestHandle listener)
  {
    this.session = session;
    this.listener = listener;
  }
    
  /**
   * Polls every 10 ms; the limit is reread each pass, so a change to it applies to a wait in
   * progress. After a timeout a cancelled watcher returns quietly except at stage 3; otherwise the
   * message is set and the result value increased.
   */
  private final boolean waitForResult(int requestType, String errorMessage) throws InterruptedException
  {
    long start = System.currentTimeMillis();

    while(System.currentTimeMillis() - start <= this.session.getResult().getCurrentValue() && !this.session.await(requestType))
      Thread.sleep(10);

    if(!this.session.await(requestType))
    {
      if(this.cancelled && requestType != 3)
        return false;

      this.session.setMessage(errorMessage);
      this.session.getResult().increase();

      return false;
    }

    return true;
  }
  
  public final boolean isComplete()
  {
    return this.session.await(3);
  }
  
  public final void run()
  {
    try
    {
      // wait for the three stages of the request in order
      if(!waitForResult(1, "1#There was an error retreiving the data for your symbol."))
        return;
          
      if(!waitForResult(2, "2#There was an error retreiving the data for your symbol."))
        return;
        
      if(waitForResult(3, "3#There was an error retreiving the data for your symbol."))
      {
        // A request that finishes all three stages decreases the result value.
        this.session.getResult().decrease();
        return;
      }
    } 
    catch(InterruptedException e)
    {
      System.out.println("RqWatcher.InterruptedException");
    }
    finally
    {
      this.listener.setDone(isComplete());
    }
  }

  /**
   * The session starts before the watching thread, and each watcher gets a numbered thread name.
   */
  public final void startWatching()
  {
    session.start();

    instanceCounter++;

    this.thread = new Thread(this, "RequestWatcher-"+String.valueOf(instanceCounter));
    this.thread.start();
  }

  /**
   * Cancelling does not stop the thread or its polling; it clears the message and only suppresses
   * the error reporting of stages 1 and 2.
   */
  public final void cancel()
  {
    this.session.setMessage(null);

    this.cancelled = true;
    
    this.thread = null;
  }
}
