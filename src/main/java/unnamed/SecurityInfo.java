/*
 * Plain holder for one security's symbol, name, exchange and currency.
 */
package unnamed;

public class SecurityInfo {
   public String symbol;
   public String name;
   public String exchange;
   public String currency;
}
