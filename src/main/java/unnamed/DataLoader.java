/*
 * Runs one data fetch as a background task: prepare, open the connection, wait for the first
 * bytes, then hand the stream to a subclass's doLoad. state advances from 0 to 3 (1 connected, 2
 * data available, 3 finished), and await lets callers check progress without blocking. report
 * keeps the latest exception and, for reports that do not continue, clears
 * SocketChecker.connected. setResult and setListener supply the backoff config and the data
 * source, and start fills in defaults for whichever is still null before run uses them.
 */
package unnamed;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.FileNotFoundException;

public abstract class DataLoader implements BackgroundTask {

    protected Backoff config=null;
    protected Marker source=null;
    protected DataSource connection=null;
    protected ChartListener sink=null;
    protected Thread worker=null;

    protected int state=0;
    protected Throwable error=null;

    protected DataInputStream input=null;

    protected String symbol;
    protected String host;
    protected String label;

    protected long startTime=0;
    protected long connectTime=0;
    protected long waitTime=0;
    protected long loadTime=0;

    protected abstract boolean doLoad();

    protected final void report(String issue,String message) {

      report(issue,message,null,false);
    }

    protected final void report(String issue,String message,Exception e) {

      report(issue,message,e,false);
    }

    protected final void reportStatus(String message) {
        report(message,message,null,true);
    }

    protected final void reportWarning(String issue,String message) {

        report(issue,message,null,true);
    }

    public final Backoff getResult() {
        return config;
    }

    public final Throwable getError() {
        return error;
    }

    /**
     * error is overwritten on every call, by null for status and warning reports, so getError
     * shows only the latest report's exception.
     */
    protected void report(String issue,String message,Exception e,boolean continuing) {

      if (!continuing) {

         SocketChecker.connected=false;
      }

      error=e;
    }

    public final boolean isIdle() {
        return worker==null;
    }

    /**
     * Does not block: it is true once state has reached status, so await(2) holds after bytes were
     * seen or after run has ended.
     */
    public final boolean await(int status) {

        return state>=status;
    }

    protected abstract boolean onFinished();

    protected abstract boolean prepare();

    /**
     * An early return from any phase still runs the finally block, which closes the connection and
     * sets state to 3. It skips the timing update, onFinished and the input close below, so
     * onFinished runs only after a successful doLoad or after a general exception.
     */
    public final void run() {

      boolean success=false;

      try {

        startTime=System.currentTimeMillis();

        try {

          if (!prepare()) {
             return;
          }

          connectTime=System.currentTimeMillis();

          try {

            connection.fetch(GlobalContext.mainHost,symbol,host,config.getCurrentValue());
            input=new DataInputStream(new BufferedInputStream(connection.openStream()));
          }
          catch (FileNotFoundException x) { report("BRL.not found ","4#There was an error retreiving the data for your symbol.",x); return; }
          catch (Exception x)             { report("BRL.connect: "+config,"1#There was an error retreiving the data for your symbol.",x); return; }

          connectTime=System.currentTimeMillis()-connectTime;
          state=1;
          waitTime=System.currentTimeMillis();

          // Polls available() in a tight loop and re-reads the timeout from config on each pass;
          // with a value of 5000, a server that sends nothing for 5 seconds ends the run with a
          // busy report.
          try { for (;;) {

                    if (input.available()>0) {
                       break;
                    }
                    int timeOut=config.getCurrentValue();

                    if (System.currentTimeMillis()-waitTime>timeOut) {

                       report("BRL.server/busy","2#There was an error retreiving the data for your symbol."); return;
                    }
                 }
          }
          catch (Exception ex) { report("BRL.server/work","3#There was an error retreiving the data for your symbol.",ex); return; }

          // Each phase time first holds a start stamp and is then replaced by the elapsed
          // milliseconds.
          waitTime=System.currentTimeMillis()-waitTime;
          state=2;
          loadTime=System.currentTimeMillis();

          try { success=doLoad(); }
          catch (Exception ex) { report("BRL.server/load","3#There was an error retreiving the data for your symbol.",ex); return; }

          loadTime=System.currentTimeMillis()-loadTime;
          state=3;

          if (!success) {
             return;
          }
        }
        // a general failure is reported and the load is still finished below
        catch(Exception ex) { report("BRL.general",null,ex); }
      }
      finally {

        try { if (connection!=null) {

                   connection.close();
              }
        }
        catch (Exception ex)  {}

        // State 3 is also set on failure, so await(3) becomes true for an aborted run too.
        state=3;
      }

      startTime=System.currentTimeMillis()-startTime;

      onFinished();

      // If a general exception came before the stream was opened, input is still null; the
      // exception this raises is caught and reported here.
      try { input.close(); }
      catch (Exception ex) { report("BRL.close",null,ex); }
    }

    public final void setResult(Backoff cfg) {
        config=cfg;
    }

    public final void setListener(DataSource obj) {
        connection=obj;
    }

    /**
     * Only supplies defaults and starts no thread; run needs both connection and config set.
     */
    public void start() {
        if (connection==null) {
            connection=new UrlDataSource();
        }
        if (config==null) {
            config=Backoff.DEFAULT;
        }
    }

    /**
     * Clears worker, so isIdle reports true afterwards.
     */
    public void setMessage(String aMsg) {
        worker=null;
    }
}
