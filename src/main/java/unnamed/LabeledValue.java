/*
 * Plain holder of a label, an integer kind and a string value.
 */
package unnamed;

public class LabeledValue
{
  public String label;
  public int kind;
  public String value;

  public LabeledValue(String label, int kind, String value)
  {
    this.label = label;
    this.kind = kind;
    this.value = value;
  }
}
