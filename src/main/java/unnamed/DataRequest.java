/*
 * Runs one data request in the background. map gives it an id, picks a loader task by request name
 * and a transport by connection state, and starts a RequestWatcher on the pair. The static
 * requestData helpers build the request, poll awaitDone for up to 30 seconds, and then return what
 * the ResponseCollector gathered, or null on timeout or error.
 */
package unnamed;

import java.util.Vector;

public class DataRequest implements Mapper, RequestHandle {

   /**
    * Guards nextId, so concurrent map calls on different instances still get distinct ids.
    */
   private static Object lock = new Object();
   private static int nextId = 1;
   
   private int            requestId = 0;
   private RequestWatcher worker;
   private BackgroundTask handler;
   private Backoff        config;
   private boolean        done = false;
   
   public DataRequest() {
      this(Backoff.DEFAULT);
   }

   public DataRequest(Backoff config) {
      this.config = config;
   }
   
   public static final BackgroundTask createHandler(String id, Marker req) {
       // "quotedata" and "preloaddata" get a QuoteLoader; "streamdata" gets a ContentLoader with
       // true only while SocketChecker.connected holds; every other name gets a ContentLoader with
       // false.
       return (id.equals("quotedata") || id.equals("preloaddata"))
         ? (BackgroundTask)new QuoteLoader(req)
         : (id.equals("streamdata") && SocketChecker.connected)
            ? (BackgroundTask)new ContentLoader(req, true)
            : (BackgroundTask)new ContentLoader(req, false);
   }

   public static final DataSource createProcessor(String id) {
      // Without a socket connection, every name except "status" uses UrlDataSource; "status", or
      // any name while connected, uses SocketTransport.
      return (!SocketChecker.connected && !id.equals("status"))
         ? (DataSource)new UrlDataSource()
         : (DataSource)new SocketTransport();
   }

   public final Throwable getError() {
      // handler is set by map, so calling this before map throws NullPointerException.
      return handler.getError();
   }

   // ------------------------------------------------------------------ //
   // requestData(id)
   // ------------------------------------------------------------------ //
   public static final Vector requestData(String id) {
      return requestDataWithArg(id, (String)null);
   }
   
   // ------------------------------------------------------------------ //
   // requestDataWithArg(id,arg)
   // ------------------------------------------------------------------ //
   public static final Vector requestDataWithArg(String id, String arg) {
      ResponseCollector sink = new ResponseCollector();
      
      // With an argument, the payload is the pair {id, arg}; without one, it is the id string
      // alone.
      Object val = (arg != null)
         ? (Object)new String[] { id, arg }
         : (Object)id;
      
      RequestHandle handle = new DataRequest().map(new Marker(0, "default", val, null, sink));
      
      try {
         // On timeout the watcher is cancelled and null is returned, so callers must tell null
         // apart from an empty result.
         if(!handle.awaitDone(30000)) {
            handle.cancel();
            Logger.warn("Request timeout: " + id);
            return null;
         }
      } catch(Exception ex) {
         Logger.reportException("DP.002: " + id, ex);
         return null;
      }
      return sink.getCollected();
   }
   
   // ------------------------------------------------------------------ //
   public final RequestHandle map(Marker req) {
          
      synchronized(lock) {
         requestId = nextId++;
      }
      req.lowValue = this;
      handler = createHandler(req.name, req);
      handler.setListener(createProcessor(req.name));
      handler.setResult(config);
      worker = new RequestWatcher(handler, this);
      worker.startWatching();
      return this;
   }

   public final boolean isDone() {return done;}
   
   public final void setDone(boolean done) {this.done = done;}
   
   public final void cancel() {
      if(worker != null) worker.cancel();
      worker = null;
   }
   
   /**
    * Checks every 10 ms and returns true as soon as done is set, or false once timeout ms have
    * passed; with a timeout of 0 it returns the current state at once.
    */
   public final boolean awaitDone(long timeout) throws InterruptedException {
      long start = System.currentTimeMillis();
      while(!done) {
         if(System.currentTimeMillis() - start < timeout) {
            Thread.sleep(10);
         }
         else {
            break;
         }
      }
      return done;
   }
}
