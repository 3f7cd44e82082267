/*
 * Plain holder pairing a name and a count with an OutlineNode.
 */
package unnamed;

public class Item {
  public String name;
  public int count;
  public OutlineNode series;
}
