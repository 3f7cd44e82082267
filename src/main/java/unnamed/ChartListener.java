/*
 * Callback pair reporting a Marker either with its result or with an exception.
 */
package unnamed;

public abstract interface ChartListener
{
  public abstract void onError(Marker marker, Exception exception);

  public abstract void onResult(Marker marker);
}
