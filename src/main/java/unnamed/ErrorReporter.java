package unnamed;

/**
 * Builds error dumps from the logger's state. Loading this class also starts its two background
 * threads.
 */
public class ErrorReporter extends Thread{
  public static final RemoteLogger cleanupThread = new RemoteLogger();

  private static final StatLogger pollThread = new StatLogger();
  static {
    // The two threads are started only once, when this class is first initialised, for example by
    // the first buildErrorDump call.
    cleanupThread.start();
    pollThread.start();
  }

  private static final String
  describeContext (GlobalContext ctx) {
    String info = "<General version=1.9.9.4308";
    // System.getProperty can throw SecurityException. Each property group has its own try, so a
    // denied lookup drops only that field and the rest of the line is still built.
    try {
      String osInfo =
        System.getProperty ("os.name") + "|"
      + System.getProperty ("os.arch") + "|"
      + System.getProperty ("os.version");
      
      info += " os="+ osInfo;
    } catch (Exception ignore) {}
    try {
      String jvmInfo = 
        System.getProperty ("java.vendor") + "|"
      + System.getProperty ("java.version");

      info += " jvm="+ jvmInfo;
    } catch (Exception ignore) {}
    // The lines below are outside any try, so an exception here ends this frame's output in
    // buildErrorDump's per-frame catch.
    info += " id="+ GlobalContext.sessionId+"\r\n";

    info += " host="+ ctx.host +"/"+ ctx.port +"\r\n";
    info += " baseURL= "+ ctx.codeBase +"\r\n";
    info += " pageURL= "+ ctx.documentBase +">";
    return info;
  }

  private static final String
  describeUser (GlobalContext ctx) {
    String info = "<User ";
    info += "user="+ ctx.userName;
    info += " key="+ GlobalContext.authKey;
    info += (GlobalContext.authKey == "YOUR_INIT_KEY"? "/INITKEY": "");
    info += " IP="+ ctx.tcpip;
    info += " server="+ ctx.server;
    info += "\r\n";
    info += "    param.symbol="+ ctx.getParameter ("symbol")+">";
    return info;
  }

  /*****************************************************************************
   * Builds a dump of the current state for an error report.  Called by
   * Logger's recordError, reportFailure, logDetail and reportWarning.
   *
   * @param message         The error message (i.e "Unable to resume streaming")
   * @param exception       The exception, if any; its stack trace is printed
   *                        and included in the dump.
   * @param extended        String with anything else you want to include (i.e.
   *                        some statistics or current state variables etc.)
   * @param debugNotify     true to also include the charts' quote data and the
   *                        history and event logs, and to mail the dump to help.
   *****************************************************************************/
  public static final void
  buildErrorDump (String message, Exception exception, String extended,
                                               boolean debugNotify) {
    // The trace is printed before the lock is taken, so it reaches the console even while another
    // dump holds logLock.
    if (exception != null) exception.printStackTrace();
    
  // Only one dump is built at a time. Lock order is logLock first, then errorLog, historyLog or
  // eventLog; code taking these in the other order can deadlock with this method.
  synchronized (Logger.logLock) {
    String dump = "";
    try {
      dump = message + "\r\n";
      dump += " Errors=" + Logger.errorCount +" Warns="+ Logger.warnCount;
      GlobalContext session = GlobalContext.getInstance ();

      if (session != null) {
        dump += " Nsyms=";
        dump += session.symbolCount + "/" + session.symbolLimit;
        dump += " Contexts=" + GlobalContext.instances.size ();
        dump += "\r\n";
      }

      dump += "\r\n";
      if (extended != null) dump += extended + "\r\n";

      if (exception != null) {
        dump += Logger.throwableToString (exception);
        dump += "\r\n";
      }

      // Append the recent error descriptions.
      synchronized (Logger.errorLog) {
        // Entries come from appendLimited, so each already starts with its logPrefix time stamp.
        for (int prIdx = 0; prIdx < Logger.errorLog.size (); ++prIdx) {
          dump += DateUtils.pad (prIdx) + ": " 
                         + (String) Logger.errorLog.elementAt (prIdx) + "\r\n";
        }
      }
      

      dump += "\r\n";

      // Append descriptions of each context's child frames.
      for (int piewIdx = 0;
           piewIdx < GlobalContext.instances.size (); ++piewIdx) {
        GlobalContext s = (GlobalContext)
                  GlobalContext.instances.elementAt (piewIdx);
        // frIdx restarts at 0 for every context, so "Context n" numbers frames within one context,
        // not across contexts.
        for (int frIdx = 0; frIdx < s.childFrames.size (); ++frIdx) {
          // A child frame that is not a ChartStyleHandler raises ClassCastException. Its trace is
          // printed, that frame is skipped, and the loop goes on.
          try {
            ChartStyleHandler g = (ChartStyleHandler) s.childFrames.elementAt (frIdx);
            dump += "Context " + frIdx + ": " + "\r\n";
            dump += describeContext(s) + "\r\n" + "\r\n";
            dump += describeUser(s) + "\r\n" + "\r\n" + "\r\n";
            
            dump += "\r\n";
              
            // include the chart's quote data
            if (debugNotify) {
              // A failure here drops only the quote line; the frame's context and user text is
              // already in the dump.
              try {
                PriceSeries pad = g.chartModel.currentQuote;
                String quoteString = "quotedata<"+ pad +">";
                dump += quoteString + "\r\n";
              } catch (Exception dose) {
              }
            }
          } catch (Exception e) {
            e.printStackTrace();
          }
        }
      }

      // Append the recent history log.
    dump += "\r\n";
    if (debugNotify) {
      synchronized (Logger.historyLog) {
        for (int histIdx = 0; histIdx < Logger.historyLog.size (); ++histIdx) {
          dump += "History."+ DateUtils.pad (histIdx) + ": "
                           + (String) Logger.historyLog.elementAt (histIdx)
		           + "\r\n";
        }
      } // synchronized
    }
      
    // Append the recent past events log.
    dump += "\r\n";
    if (debugNotify) {
      synchronized (Logger.eventLog) {
        for (int histIdx = 0; histIdx < Logger.eventLog.size (); ++histIdx) {
          dump += "Event."+ DateUtils.pad (histIdx) + ": "
                           + (String) Logger.eventLog.elementAt (histIdx)
		           + "\r\n";
        }
      } // synchronized
    }
      
      dump += "\r\n";

    session = GlobalContext.getInstance ();
      
    if (session != null) {
      String from_address = (session.userName != null?
				session.userName: GlobalContext.sessionId) + "@vendor.example";
      String version = "1.9.9.4308";

      String subject = version + " "+ (message.length () > 50?
                                       message.substring (0, 50): message);
      // A full dump is mailed to help: RemoteLogger.deliver takes symbol as the sender, name as
      // the receiver, exchange as the subject and currency as the body.
      if (debugNotify) {
        SecurityInfo mail = new SecurityInfo ();
        mail.symbol = from_address;
        mail.name = "help@vendor.example";
        mail.exchange = subject;
        mail.currency = dump;
        cleanupThread.queue.addElement (mail);
      }
    }
    } catch (Exception e) {
      // Any exception outside the per-frame catch abandons the dump after printing its trace;
      // callers are not told.
      e.printStackTrace();
    }
  }
  }
}
