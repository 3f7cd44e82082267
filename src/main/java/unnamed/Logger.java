package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.text.DecimalFormat;
import java.util.Date;
import java.util.Vector;

/*******************************************************************************
 * Handles notification of exceptions and errors, and tracks recent events
 * so they can be dumped when errors are reported.
 ******************************************************************************/
public class Logger extends Thread {
  // Console logging levels, tested as a bit mask by printIfLevel.
  public static int logLevel = 0;

  // Set to true to echo debugPrint output to the console.
  public static boolean echoToConsole = false;
  
  // Description of the current user.
  public static Object currentUser = "<unknown>";

  // Error & Warning counters.
  public static int errorCount = 0;
  public static int   warnCount = 0;

  // Lock held while an error dump is built.
  public static Object logLock = new Object();

  // Vector of recent error descriptions.
  public static Vector errorLog   = new Vector (500);

  // Vector of recent events.
  public static Vector eventLog   = new Vector (500);

  // Vector of recent history entries; addEvent appends to both this and
  // the event log.
  public static Vector historyLog = new Vector (500);

  private final static DecimalFormat timeFormat = new DecimalFormat("0000.###");

  /***************************************************************************
   * Append message to error or event log.  A full log keeps only its newer
   * half.
   *
   * @param current       The log to append to.
   * @param description   Human readable event description.
   * @return              The log holding the new entry.
   **************************************************************************/
  private final static Vector
  appendLimited (Vector current, String description) {
    // A full log is replaced, not trimmed in place. At 500 entries the new Vector holds a marker
    // plus entries 250 to 499 (251 entries), and the new entry makes 252. Callers must store the
    // returned Vector; a reference to the old one goes stale.
    if (current.size() >= 500) {
      Vector temp = new Vector(500);
      temp.addElement ("...events removed...");
      for (int descx = 250; descx < current.size(); descx++)
        temp.addElement (current.elementAt(descx));
      current = temp;
    }

    // Every entry starts with the logPrefix time stamp.
    current.addElement (logPrefix() + " " + description);
    return current;
  }

  /***************************************************************************
   * Write a message to the console if echoToConsole is set.
   *
   * @param description     Developer specified string describing the event.
   **************************************************************************/
  public final static void
  debugPrint (String description) {
    if (echoToConsole) {
      System.err.println (logPrefix() + description);
    }
  }

  /***************************************************************************
   * Write a message to the console if any bit of level is set in logLevel.
   *
   * @param description     Developer specified string describing the event.
   * @param level           Bit mask tested against logLevel.
   **************************************************************************/
  public final static void
  printIfLevel (String description, int level) {
    // logLevel is a bit mask. With logLevel 5, levels 1 and 4 print and level 2 does not. With
    // logLevel 0 nothing prints.
    if ((logLevel & level) != 0) {
      System.err.println (logPrefix() + description);
    }
  }

  /***************************************************************************
   * Report an error.  This is a shortcut that does
   * "Logger.recordError (description, null, null)".
   *
   * @param description     A simple description of the problem.
   **************************************************************************/
  public final static void
  reportError (String description) {
    recordError (description, null, null);
  }

  /***************************************************************************
   * Report an exception.  This is a shortcut that does
   * "Logger.recordError (description, e, null)".
   *
   * @param description     A simple description of the problem.
   * @param e               The exception.
   **************************************************************************/
  public final static void
  reportException (String description, Exception e) {
    recordError (description, e, null);
  }

  /***************************************************************************
   * Record an error in the error log and build a full error dump.
   *
   * @param description     A simple description of the problem.
   * @param e               The exception, if any.
   * @param moreInfo        Any further text to include in the dump.
   **************************************************************************/
  public final static void recordError (String description,
                Exception e, String moreInfo) {
    // Later calls to buildErrorDump will include this description.
    errorLog = appendLimited (errorLog, "* " + description);
    // The full dump (quote data, history and events) already lists this description. errorCount is
    // raised after the dump, so the dump shows the count before this error.
    ErrorReporter.buildErrorDump (description, e, moreInfo, true);
    ++errorCount;
  }

  /***************************************************************************
   * Record a failure in the event, history and error logs, echo it to the
   * console and build a short error dump.
   *
   * @param description     A simple description of the problem.
   * @param e               The exception, if any.
   **************************************************************************/
  public static final void
  reportFailure (String description, Exception e) {
    // A failure goes to the history and event logs, the console and the error log. A stack trace
    // is added to the logs as a separate entry.
    logEvent (description);
    debugPrint (description);
    errorLog = appendLimited (errorLog, description);
    if (e != null) {
      String tname = throwableToString (e);
      logEvent (tname);
      errorLog  = appendLimited (errorLog, tname);
    }

    // A short dump, without quote data, history or events.
    ErrorReporter.buildErrorDump (description, e, null, false);
    ++errorCount;
  }
  
  /**
   * Returns the printed stack trace as text, or null if capturing it fails.
   */
  public final static String throwableToString (Exception e) {
    try {
      ByteArrayOutputStream bos = new ByteArrayOutputStream ();
      e.printStackTrace (new PrintStream (bos));
      bos.close ();
      return bos.toString ();
    } catch (Exception ee) {
      System.out.println ("Error in throwableToString. "+
        Logger.throwableToString (ee));
    }
    return null;
  }
  
  /***************************************************************************
   * Compute the prefix for a log line: the current date and the time elapsed
   * since the session started.
   **************************************************************************/
  public final static String logPrefix() {
    GlobalContext refSession = GlobalContext.getInstance();
    long refTime = System.currentTimeMillis();
    // Elapsed time is 0 when there is no session. For 3723456 ms the prefix shows hours 1, minutes
    // 2, seconds 3 and millis 456.
    long startTime = refSession != null?
      (refTime - refSession.startTime) : 0;
    long startSecs = startTime / 1000;
    return "JavaChart " + DateUtils.formatDate (new Date(refTime))
      + " <" + DateUtils.pad (startSecs / 3600) + ":" +
      DateUtils.pad (startSecs / 60 % 60) + ":" +
      DateUtils.pad (startSecs % 60) + "." +
      DateUtils.padMillis (startTime % 1000)
      + "> ";
  }
  
  /***************************************************************************
   * Log a one-line description of a past occurrence to the history and
   * event logs.
   *
   * @param description     Developer specified string describing the event.
   **************************************************************************/
  public final static void
  logEvent (String description) {
    addEvent (description, false);
  }

  /***************************************************************************
   * Log a one-line description of a past occurrence to the history and
   * event logs, and optionally to the console.
   *
   * @param description     Developer specified string describing the event.
   * @param errorLog        true to also echo it via debugPrint.
   **************************************************************************/
  public final static void
  addEvent (String description, boolean errorLog) {
    // The same text goes into both logs, but each log is trimmed on its own, so their indexes can
    // differ.
    Logger.historyLog = appendLimited(historyLog, description);
    Logger.eventLog   = appendLimited(eventLog,   description);

    // This parameter hides the static errorLog field. It only controls the console echo and adds
    // nothing to the error log.
    if (errorLog) debugPrint (description);
  }

  public final static void
  printBanner () {
    System.out.println
     ("--------------------------------------------------------");
    
    System.out.println
      ("JavaCharts\u00ae 1.9.9.4338.");
    System.out.println("Copyright 1998-2004 Example Vendor, Inc. ");
    System.out.println("All Rights Reserved.");    
    System.out.println
     ("--------------------------------------------------------");
    
  }
  
  /***************************************************************************
   * Print a status line to stdout for console debugging.
   *
   * @param something
   **************************************************************************/
  public final static void
  printStatus (String something) {
    System.out.println ("JavaCharts <" + DateUtils.formatDate (new Date()) + ">: " +
                        something);
  }
  
  /***************************************************************************
   * Build a short error dump for the given description.
   *
   * @param description     Developer specified string describing the event.
   **************************************************************************/
  public final static void
  logDetail (String description) {
    // This builds a short dump only; it changes neither the counters nor any log.
    ErrorReporter.buildErrorDump (description, null, null, false);
  }
  
  // Append a line to the error log that is included in error dumps.
  public final static void
  recordErrorLine (String description)
  { errorLog = appendLimited (errorLog, description); }

  public final static void
  warn (String message)
    { reportWarning (message, null); }

  public final static void
  reportWarning (String message, Exception e) {
    // Warnings are not added to the error log. warnCount is raised after the dump, so the dump
    // shows the earlier count.
    ErrorReporter.buildErrorDump (message, e, null, false);
    ++warnCount;
  }
}
