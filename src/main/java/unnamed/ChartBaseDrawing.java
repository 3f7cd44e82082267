/*
 * Abstract base drawing that forwards its type, id, flag and renderer to DrawableObject.
 */
package unnamed;

public abstract class ChartBaseDrawing extends DrawableObject
{

	public ChartBaseDrawing(int type, int drawingId, boolean flag, DrawingRenderer renderer)
	{
		super(type, drawingId, flag, renderer);
	}
}
