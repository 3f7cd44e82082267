/*
 * Finds a usable streaming port by trying each port in the client's list in order. For each port
 * it opens a socket, reader and writer, stores them on the client, and accepts the port if the
 * first line read is the expected greeting. When a port fails, it logs the failure and closes that
 * connection before trying the next one. The StreamingClient constructor starts this thread while
 * holding the client's lock and waits on that lock, and run ends by notifying it.
 */
package unnamed;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.Socket;

/** Tries each port on the remote host until one answers with the expected
  * greeting. If none of the ports succeed, terminates.
  */
class ConnectionProbe extends Thread {
   private final StreamingClient client;
   /**
    * Volatile because both flags are shared with the constructing thread: connected is written
    * here and read there, and cancelled is written there and read here.
    */
   private volatile boolean connected;
   private volatile boolean cancelled;

   public ConnectionProbe(final StreamingClient client) {
      this.client = client;

      this.connected = false;
      this.cancelled = false;
   }

   public final void cancel() {
      this.cancelled = true;
   }

   /**
    * Each step has its own try, so a failed step, such as closing a writer that was never set,
    * does not skip the closes after it.
    */
   private final void disconnect() {
      // send end-of-session marker
      try {
         StreamingUtil.writeLine(StreamingClient.getWriter(this.client), ".");
      } catch(Exception e) {
      }

      // clean up reader
      try {
         StreamingClient.getReader(this.client).close();
      } catch(Exception e) {
      }

      // clean up writer
      try {
         StreamingClient.getWriter(this.client).close();
      } catch(Exception e) {
      }

      // clean up socket
      try {
         StreamingClient.getSocket(this.client).close();
      } catch(Exception e) {
      }
   }

   public final boolean isConnected() {
      return this.connected;
   }

   public final void run() {
      int i;
      // This block cannot enter until the constructor's wait releases the lock, so the notify at
      // the end cannot come before that wait starts.
      synchronized(StreamingClient.getLock(this.client)) {
         i = 0;
      }

      for (; i<StreamingClient.getPorts(this.client).size(); i++) {
         try {
            StreamingClient.setPort(this.client, Integer.parseInt((String) StreamingClient.getPorts(this.client).elementAt(i)));
            
            StreamingClient.setSocket(this.client, new Socket(StreamingClient.getHost(this.client), StreamingClient.getPort(this.client)));
            StreamingClient.setReader(this.client, new BufferedReader(new InputStreamReader(StreamingClient.getSocket(this.client).getInputStream())));
            StreamingClient.setWriter(this.client, new BufferedWriter(new OutputStreamWriter(StreamingClient.getSocket(this.client).getOutputStream())));

            String line = StreamingUtil.readLine(StreamingClient.getReader(this.client));
            // If no line end comes within the limit, readLine returns null, and the catch below
            // treats this port as not accessible.
            if (line.equals("Acme:Quotes")) {
               // After the constructor's wait has timed out and cancel() has been called, a late
               // success closes its connection and leaves connected false.
               if (this.cancelled) {
                  this.disconnect();
                  break;
               }

               this.connected = true;
               break;
            } else {
               StreamingUtil.log("Streaming", "Incorrect response from server: " + line + ". Streaming not available on port " + StreamingClient.getPort(this.client) + ".");
               this.disconnect();
            }
         } catch(Exception e) {
            StreamingUtil.log("Streaming", "Port " + StreamingClient.getPort(this.client) + " on host " + StreamingClient.getHost(this.client) + " is not accessible from this client. Possible firewall issue or intermittent network outage?");
            this.disconnect();
         }
      }

      synchronized(StreamingClient.getLock(this.client)) {
         StreamingClient.getLock(this.client).notify();
      }
   }
}
