/*
 * A TextField that keeps its owning StyleDialog and a character limit, and attaches a
 * CharLimitListener built on itself.
 */
package unnamed;

import java.awt.TextField;

public class InputField extends TextField
{
  private final StyleDialog owner;
  public int maxChars;

  public InputField(StyleDialog owner, int columns, int maxChars)
  {
    super(columns);
    this.owner = owner;
    this.maxChars = maxChars;
    addKeyListener(new CharLimitListener(this));
  }

  public static final StyleDialog getOwner(InputField field)
  {
    return field.owner;
  }
}
