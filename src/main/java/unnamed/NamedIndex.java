/*
 * Pairs a name with an integer index in two public fields.
 */
package unnamed;

public class NamedIndex {
   public String name;
   public int    index;
   
   public NamedIndex(String name, int index) {
      this.name  = name;
      this.index = index;
   }
}
