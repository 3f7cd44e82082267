/*
 * Panel that fills its background and draws a border rectangle with a title centred across its top
 * edge.
 */
package unnamed;

import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Panel;

// Panel with a border and a centred title
public class TitledBox extends Panel
{
	// title
	private String title;
	// margins
	private Insets margins;

	public TitledBox(final String string, final int spacing)
	{
		this.title = null;
		// Insets start at top 0, left 2, bottom 4 and right 2; spacing is added to the top, and
		// both inset methods return this same object.
		this.margins = new Insets(0, 2, 4, 2);

		this.title = string;
		margins.top += spacing;
	}

	public final Insets getInsets()
	{
		return margins;
	}

	public final Insets insets()
	{
		return margins;
	}

	public final void paint(final Graphics g)
	{
		super.paint(g);
		Dimension size = getSize();
		g.setColor(Colors.chartBackground);
		g.fillRect(0, 0, size.width, size.height);
		// With spacing 10, leftEdge is 0 and topEdge 5, the rectangle gets width minus 1 and
		// height minus 7 as its size, and the title baseline sits at 5 + 2 + 2 = 9.
		int leftEdge = margins.left / 2 - 1;
		int topEdge = margins.top / 2;
		int rightEdge = size.width - (leftEdge + margins.right / 2);
		int bottomEdge = size.height - (topEdge + margins.bottom / 2);
		g.setColor(Colors.chartBorderColor);
		g.drawRect(leftEdge, topEdge, rightEdge, bottomEdge);
		g.drawLine(leftEdge, 0, leftEdge, 10);
		g.drawLine(rightEdge, 0, rightEdge, 10);
		if (title != null)
		{
			FontMetrics fm = g.getFontMetrics();
			int x = (size.width - fm.stringWidth(title)) / 2;
			int y = topEdge + margins.bottom / 2 + 2;
			// A background strip behind the title hides the border line under the text.
			g.setColor(Colors.chartBackground);
			g.fillRect(x, 2, fm.stringWidth(title), fm.getHeight());
			g.setColor(Colors.chartBorderColor);
			g.drawString(title, x, y);
		}
	}
}
