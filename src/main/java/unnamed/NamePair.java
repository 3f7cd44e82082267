/*
 * Plain holder of two public strings, first and second.
 */
package unnamed;

public class NamePair
{
  public String first;
  public String second;

  public NamePair(String first, String second)
  {
    this.first = first;
    this.second = second;
  }
}
