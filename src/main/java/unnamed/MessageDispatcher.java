/*
 * Thread that takes SecurityInfo entries from the front of a shared queue, about one every 50 ms,
 * and hands their fields to deliver, which has an empty body in this class. Each construction
 * raises the static activeCount, and the loop keeps running while that count is nonzero. An
 * exception during one delivery is logged and the loop goes on.
 */
package unnamed;

import java.util.Vector;

public class MessageDispatcher extends Thread 
{
  protected Vector queue;
  protected long   idleDeadline;
  protected int deliveredCount;
  protected int pendingCount;
  
  public static int activeCount;

  public MessageDispatcher()
  {
    queue = new Vector();
    idleDeadline = 0;
    deliveredCount = 0;
    pendingCount = 0;

    activeCount++;
  }

  protected void deliver(String symbol, String result, String securityType, String currency)
  {

  }

  public final void run()
  {
    while(true)
    {
      // with no active dispatchers, stop when the queue is empty or five seconds after draining began
      if(activeCount == 0)
      {
        synchronized(queue)
        {
          if(queue.size() == 0)
            break;
        }

        if(idleDeadline == 0)
          idleDeadline = System.currentTimeMillis() + 5000;
        else if(System.currentTimeMillis() > idleDeadline)
          break;
      }

      try
      {
        SecurityInfo info = null;

        synchronized(queue)
        {
          if(queue.size() > 0)
          {
            // pendingCount records the queue size including the entry being taken; deliveredCount
            // counts entries taken.
            pendingCount = queue.size();
            deliveredCount++;

            info = (SecurityInfo) queue.elementAt(0);
            queue.removeElementAt(0);
          }
        }

        if (info != null) 
        {
          if (Logger.echoToConsole)
            Logger.debugPrint(info.exchange + "|" + info.currency);

          // name is passed as result and exchange as securityType.
          deliver(info.symbol, info.name, info.exchange, info.currency);
        }

        ChartUtils.sleep(50);
      }
      catch(Exception e)
      {
        Logger.debugPrint("Error of delivering of message. " + Logger.throwableToString(e));
      }
    }

    // Entries still queued when the five-second limit ends the loop are discarded.
    queue.removeAllElements();
  }
}
