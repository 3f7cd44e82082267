/*
 * One-shot timer. After sleeping one second, it checks that it is still the panel's current
 * tooltip thread and that an item is hovered; if so, it makes that item the focused one and
 * repaints.
 */
package unnamed;

final class DelayedRepaintThread extends Thread
{
	private final ChartInteractionBase panel;

	DelayedRepaintThread(ChartInteractionBase panel)
	{
		this.panel = panel;
	}

	public final void run()
	{
		try {
			Thread.sleep(1000);
			if (panel.tooltipThread == this) {
				if (panel.hoveredItem != null) {
					panel.focusedItem = panel.hoveredItem;
					panel.canvas.repaint();
				}
			}
		} catch (Exception x) {
		}
	}
}
