/*
 * Declares one method that returns a PriceSeries2 for a string and a symbol.
 */
package unnamed;

public interface Lookup {
  public PriceSeries2
  lookup (String qs, String symbol);
}
