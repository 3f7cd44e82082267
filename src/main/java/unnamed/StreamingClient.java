package unnamed;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.net.Socket;
import java.util.Vector;

/** Provides socket-based, streaming access to quotes. Only the first attempt, or any attempt after a
  * successful connection, may open a new connection.
  */
public class StreamingClient {
   /**
    * Static, so shared by every instance in the class loader. Until some instance connects, only
    * the very first may try.
    */
   private static boolean established = false;
   private static long attempts = 0;

   private String host = null;
   private Vector ports = null;

   private Object lock = new Object();
   private int port = 0;
   private Socket socket = null;
   private BufferedReader reader = null;
   private BufferedWriter writer = null;

   /**
    * Connects to the host, trying the given ports, and waits up to 5 seconds for success.
    */
   public StreamingClient(final String host, final Vector ports) throws StreamingException {
      this.host = host;
      this.ports = ports;
      // attempts++ == 0 holds only on the first call; once established is true the counter is
      // neither read nor raised. If the first attempt fails, every later one throws at once
      // without probing.
      if (established || attempts++ == 0) {
         ConnectionProbe probe = new ConnectionProbe(this);
         synchronized(this.lock) {
            // Started while holding the lock; wait() releases it. The probe's own synchronized
            // block waits for that release, so its notify cannot be missed.
            probe.start();
            try {
               // Waits up to 5000 ms, less if the probe finishes its port loop first. Either way
               // the result is read from isConnected().
               this.lock.wait(5 * 1000);
            } catch(Exception e) {
            }
         }

         if (probe.isConnected()) {
            established = true;

            StreamingUtil.log("Streaming", "Streaming connection established.");
         } else {
            // The probe may still be connecting; cancelling makes it close a late connection
            // instead of keeping it.
            probe.cancel();

            throw new StreamingException("Unable to establish a streaming connection.");
         }
      } else {
         throw new StreamingException("Unable to establish a streaming connection.");
      }
   }


   /**
    * These package-level static accessors let ConnectionProbe read and set the private fields.
    */
   static final Object getLock(final StreamingClient instance) {
      return instance.lock;
   }

   static final Vector getPorts(final StreamingClient instance) {
      return instance.ports;
   }

   static final void setWriter(final StreamingClient instance, final BufferedWriter value) {
      instance.writer = value;
   }

   static final int getPort(final StreamingClient instance) {
      return instance.port;
   }

   static final void setPort(final StreamingClient instance, final int value) {
      instance.port = value;
   }

   static final String getHost(final StreamingClient instance) {
      return instance.host;
   }

   static final Socket getSocket(final StreamingClient instance) {
      return instance.socket;
   }

   static final void setSocket(final StreamingClient instance, final Socket socket) {
      instance.socket = socket;
   }

   static final BufferedReader getReader(final StreamingClient instance) {
      return instance.reader;
   }

   static final void setReader(final StreamingClient instance, final BufferedReader value) {
      instance.reader = value;
   }

   static final BufferedWriter getWriter(final StreamingClient instance) {
      return instance.writer;
   }

   /** Returns the socket port for this quote streamer. */
   public final int getPort() {
      return this.port;
   }

   /** Returns the reader associated with this streaming client. */
   public final BufferedReader getReader() {
      return this.reader;
   }

   /** Returns the socket associated with the streaming client. */
   public final Socket getSocket() {
      return this.socket;
   }

   /** Returns the writer associated with this streaming client. */
   public final BufferedWriter getWriter() {
      return this.writer;
   }
}
