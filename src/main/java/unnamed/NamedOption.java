/*
 * Public record of an option's name, label, order, size and enabled flag.
 */
package unnamed;

public class NamedOption {
   public String  name;
   public String  label;
   public int     order;
   public int     size;
   public boolean enabled;
   
   public NamedOption(String name, String label, int order, int size, boolean enabled) {
      this.name    = name;
      this.label   = label;
      this.order   = order;
      this.size    = size;
      this.enabled = enabled;
   }
   
   public NamedOption(String name, String label, int size, boolean enabled) {
      // Leaves order at -1 when the caller gives none.
      this(name, label, -1, size, enabled);
   }
}
