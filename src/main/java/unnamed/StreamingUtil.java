package unnamed;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.Socket;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

/** Performs various utilities for streaming client software.
  * Provides a standard logging facility and convenience methods.
  */
public class StreamingUtil {
   static {
      // Runs once, when the class is first loaded, so the banner appears once per class loader
      // however many clients are created.
      StreamingUtil.log("Streaming", "----------------------------------------");
      StreamingUtil.log("Streaming", "Loading Streaming Library: " + StreamingUtil.getVersion());
      StreamingUtil.log("Streaming", "----------------------------------------");
   }

   /** Returns streaming library version */
   public static final String getVersion() {
      return "v3.1.1008";
   }

   /** Emits a log message.
     * @param key Signature of source of this entry.
     * @param info Message to log.
     */
   public static final void log(final String key, final String info) {
      // Built on every call because a SimpleDateFormat keeps internal state while formatting and
      // must not be shared between threads calling log.
      DateFormat format = new SimpleDateFormat("yyyy.MM.dd HH:mm:ss");

      // output info to stdout
      System.out.println(key + " <" + format.format(new java.util.Date()) + ">: " + info);
   }

   /**
     * Reads a line of at most 8192 characters from a buffered reader.
     * @return Trimmed line, or null if no line end was found within the limit.
     */
   public static final String readLine(final BufferedReader buf) throws IOException {
      StringBuffer b = new StringBuffer(128);
      int c;
      int maxLen = 8192;
      // Reads one character at a time so nothing past the line end is consumed. End of stream
      // returns the text so far, possibly empty. 8192 characters without a newline return null,
      // with those characters already consumed. trim also strips the '\r' of a CRLF ending.
      for (int i = 0; i < maxLen; i++) {
         c = buf.read();
         if (c == '\n' || c == -1) {
            String s = b.toString();
            return s.trim();
         }
         b.append((char) c);
      }
      return null;
   }

   /** Queries a server one time. */
   public static final String queryServer(final String request, final String host, int port) {
      Socket sock = null;
      BufferedReader reader = null;
      BufferedWriter writer = null;
      String response = null;

      // One exchange: discard the greeting line, send one request line, read one response line.
      // Any failure leaves response null, so null means no answer.
      try {
         sock = new Socket(host, port);

         reader = new BufferedReader(new InputStreamReader(sock.getInputStream()));
         writer = new BufferedWriter(new OutputStreamWriter(sock.getOutputStream()));

         // skip the server greeting
         StreamingUtil.readLine(reader);

         StreamingUtil.writeLine(writer, request);
         response = StreamingUtil.readLine(reader);
      } catch(Exception e) {
      } finally {
         // send end-of-session marker
         try {
            // Each cleanup step has its own try, so a failed close, or a field still null because
            // the socket never opened, does not skip the steps after it.
            StreamingUtil.writeLine(writer, ".");
         } catch(Exception e) {
         }

         // clean up reader
         try {
            reader.close();
         } catch(Exception e) {
         }

         // clean up writer
         try {
            writer.close();
         } catch(Exception e) {
         }

         // clean up socket
         try {
            sock.close();
         } catch(Exception e) {
         }
      }

      return response;
   }

   public static final void writeLine(final BufferedWriter buf, final String s) throws IOException {
      // The newline is added here and the writer flushed so the peer gets each line at once, not
      // when the buffer fills.
      char[] c = s.toCharArray();
      buf.write(c, 0, c.length);
      buf.write('\n');
      buf.flush();
   }
}
