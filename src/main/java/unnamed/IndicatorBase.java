/*
 * Base for drawable objects of kind 14 that are never clickable, resizable or visible; subclasses
 * supply only a name.
 */
package unnamed;

public abstract class IndicatorBase extends DrawableObject
{
  public IndicatorBase(DrawingRenderer context)
  {
    super(14, context);
  }

  public abstract String getName();

  public final boolean isClickable()
  {
    return false;
  }

  public final boolean isResizable()
  {
    return false;
  }

  public final boolean isVisible()
  {
    return false;
  }
}
