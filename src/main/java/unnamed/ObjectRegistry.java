/*
 * Pairs a public Hashtable with a public Vector, both created empty.
 */
package unnamed;

import java.util.Hashtable;
import java.util.Vector;

public class ObjectRegistry
{
  public Hashtable lookup = new Hashtable();
  public Vector entries = new Vector();
}
