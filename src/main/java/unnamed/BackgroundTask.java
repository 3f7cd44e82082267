/*
 * A Runnable job that is started, awaited with a timeout and queried for its Backoff result or its
 * error.
 */
package unnamed;

public interface BackgroundTask extends Runnable {

  public Backoff getResult();
  public Throwable getError();
  public boolean await(int timeout);
  public void setResult(Backoff result);
  public void setListener(DataSource listener);
  public void start();
  public void setMessage(String s);
}
