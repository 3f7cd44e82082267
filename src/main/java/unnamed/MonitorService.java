/*
 * Runs one background thread that collects duration samples through addSample. Once a minute it
 * logs their count, mean, minimum and maximum and starts a fresh window. getInstance creates and
 * starts the thread on first use. shutdown stops it by clearing running and interrupting its
 * sleep, after which the run loop logs any samples left.
 */
package unnamed;

// Logs collected sample statistics once a minute.
public class MonitorService extends ManagedThread {
   /**
    * Created and started on demand by getInstance() and set back to null by shutdown().
    */
   public static ManagedThread instance = null;
   /**
    * Guarded by its own monitor, which addSample, logStats and run all take.
    */
   public SampleStats stats = new SampleStats();
   
   private MonitorService() {
      super("MonitorService");
   }

   public final synchronized void addSample(double duration) {
      synchronized(stats) {
         stats.add(duration);
      }
   }
   
   public static final synchronized ManagedThread getInstance() {
      if(instance == null) {
         instance = new MonitorService();
         instance.start();
      }
      return instance;
   }
   
   private final void logStats() {
      String str = null;

      synchronized(stats) {
         // Skipping an empty window avoids dividing by zero; samples 2, 4 and 6 log a count of 3,
         // mean 4, minimum 2 and maximum 6.
         if (stats.count > 0)
         {
            str = new StringBuffer("MonitorService: ").append(DateUtils.formatVolume(stats.count)) 
               .append(" ") 
               .append(DateUtils.formatDouble(stats.total / stats.count)) .append(" ") 
               .append(DateUtils.formatDouble(stats.min)) .append(" ") 
               .append(DateUtils.formatDouble(stats.max)) .toString();
         }
      }
      if (str!=null) 
      {
         Logger.debugPrint(str);
         Logger.logEvent(str);
      }
   }
   
   public final void run() {
      Logger.logEvent("MonitorService started");

      int offset = 1;
      boolean runLastOnce = true;

      synchronized(stats) {
         stats.reset();
      }
      while(running) {
         try {
            // Fixing the deadline before logging keeps each cycle near 60 seconds even when
            // logging is slow.
            long targetTime = System.currentTimeMillis() + 60000L; 
            
            try {  
               synchronized(stats) {
                  logStats();
                  stats.reset();
               }
            }
            catch(Exception e) {
               Logger.debugPrint("MS.01: " + Logger.throwableToString(e));
            }

            int multiplier = 0;

            Thread.sleep(targetTime - System.currentTimeMillis());
         }
         catch(InterruptedException e) {
            break;
         }
      }
      // Logs any samples added after the last reset, once the loop has ended.
      logStats();

      Logger.logEvent("MonitorService finished");
   }
   
   public final synchronized void shutdown() {
      if(instance != null) {
         instance.running = false;
         try {
            // The interrupt ends the sleep at once, so the thread sees running as false.
            instance.interrupt();
         } catch(Exception e) {}
      }
      instance = null;
   }
}
