/*
 * Turns pointer and key input over a chart panel into a bar cursor, a drag range and clicks, and
 * paints an overlay from that state. Pointer moves go through moveCursor, which snaps cursorX and
 * cursorIndex to the bar under the pointer and hands that bar to the volume canvas through
 * showCandleInfo; arrow keys step the same cursor and scroll near the edges. Press, drag and
 * release share pressX, pressY, activePane, dragging, moved and dragX, and either feed
 * chartRenderer's tools or mark a range that is zoomed on release. paintCursor draws a range band
 * or the crosshair and tooltip, holding the chart lock that most handlers also take.
 */
package unnamed;

import java.awt.Color;
import java.awt.Event;
import java.awt.Rectangle;
import java.util.Date;
import java.util.Enumeration;
import java.util.Vector;

// Handler of chart panel actions
public class CrosshairHandler
{
	// chart panel
	private final ChartPanel chart;
	/**
	 * Time of the last counted release in milliseconds; 0 means the next release cannot complete a
	 * double click.
	 */
	private long lastClickTime;
	/**
	 * Double-click window in milliseconds, compared with the time since lastClickTime in
	 * handleMouseUp.
	 */
	private int doubleClickMillis;
	/**
	 * When true, handleMouseUp skips all click, drag and zoom handling and only clears this flag;
	 * beginDrag clears it on each press.
	 */
	private boolean suppressed;
	/**
	 * Set by handleDrag and cleared by beginDrag and on Escape; a release with it false is first
	 * handled as a click.
	 */
	private boolean dragging;
	/**
	 * Pane under the last press, found by beginDrag, or null when the press was outside every
	 * pane.
	 */
	private ChartPane activePane;
	/**
	 * True once the pointer has moved since the last counted release; a true value stops a release
	 * from counting as a double click.
	 */
	private boolean moved;
	/**
	 * True from beginDrag until handleMouseUp; handleDrag marks a bar range only while it holds.
	 */
	private boolean pressed;
	private boolean moving;
	/**
	 * Pointer position of the last press, -1 until beginDrag records one; handleDrag and
	 * handleMouseUp ignore events while either value is -1, and handleMouseDown also overwrites
	 * pressY with the pointer y that the crosshair and tooltips are drawn at.
	 */
	private int pressX;
	private int pressY;
	/**
	 * Point replayed through handleMouseDown when Escape cancels a selection.
	 */
	private int anchorX;
	private int anchorY;
	/**
	 * Pixel x of the cursor; drawTooltip and drawCandlePattern label a bar only when the bar's
	 * centre equals this value exactly.
	 */
	private int cursorX;
	private int hoverIndex;
	/**
	 * Pixel x of the far end of a drag range, -1 when no range is being marked.
	 */
	private int dragX;
	/**
	 * Index into the axis schedule of the bar under the cursor, -1 before the first move; arrow
	 * keys step it by one.
	 */
	private int cursorIndex;
	/**
	 * Bar last passed to showCandleInfo, null while the pointer is off every bar; a null value
	 * stops handleDrag from marking a range and stops a click release before the renderer and
	 * double-click steps.
	 */
	private Bar selectedCandle;
	/**
	 * Value under the last pointer y on the hovered pane, or on the price pane when no pane is
	 * hovered.
	 */
	private double price;
	/**
	 * Passed to the renderer whenever it draws its own tooltip or the selected item.
	 */
	protected Vector comments;

	public CrosshairHandler(final ChartPanel chart)
	{
		this.lastClickTime = 0L;
		this.doubleClickMillis = 900;
		this.suppressed = false;
		this.dragging = false;
		this.activePane = null;
		this.moved = false;
		this.pressed = false;
		this.moving = false;
		// -1 marks a position or index not yet recorded.
		this.pressX = -1;
		this.pressY = -1;
		this.anchorX = -1;
		this.anchorY = -1;
		this.cursorX = -1;
		this.hoverIndex = -1;
		this.dragX = -1;
		this.cursorIndex = -1;
		this.selectedCandle = null;
		this.price = 0.0D;
		this.comments = new Vector();
		this.chart = chart;
	}

	// labels the candle under the cursor with a recognised candlestick pattern
	public final boolean drawCandlePattern()
	{
		// Patterns are labelled only once the chart has data, for price style 4 (candles), and
		// only at the bar whose centre equals cursorX exactly.
		if ((chart.redrawPending) && (ChartPanel.getStudyMode(chart) == 4))
		{
			// Scans the visible bars for the one centred on cursorX; the method returns false when
			// none matches or no pattern fits.
			for (int counter = chart.currentQuote.getFirstIndex(); counter <= chart.currentQuote.getLastIndex(); ++counter)
			{
				Bar b0 = chart.currentQuote.barAt(counter);
				int x = chart.xAxis.intValueAt(b0.date) + chart.barHalfWidth;
				if (x != cursorX)
				{
					continue;
				}
				Bar b1 = null;
				Bar b2 = null;
				// Walks back from the bar before the matched one and keeps the nearest two
				// non-null bars, because a null from barAt leaves b1 or b2 empty for the next
				// step.
				for (int i = counter - 1; i >= 0; --i)
				{
					Bar b = chart.currentQuote.barAt(i);
					if (b1 == null)
					{
						b1 = b;
					}
					else if (b2 == null)
					{
						b2 = b;
						break;
					}
				}
				// A bar with fewer than two earlier bars gets no label, and the scan moves on.
				if ((b0 != null) && (b1 != null) && (b2 != null))
				{
					String info = null;

					// 1 marks a bar that closed below its open; a bar whose close equals its open
					// counts as rising.
					int d0 = (b0.close < b0.open) ? 1 : 0;
					int d1 = (b1.close < b1.open) ? 1 : 0;
					int d2 = (b2.close < b2.open) ? 1 : 0;

					// Top and bottom of each candle body, ignoring the wicks.
					double h1 = Math.max(b1.open, b1.close);
					double l1 = Math.min(b1.open, b1.close);
					double h0 = Math.max(b0.open, b0.close);
					double l0 = Math.min(b0.open, b0.close);

					// The tests run in this order and each match overwrites info, so the last
					// fitting test wins: with b2 and b1 rising, b1 open 10 and close 14, and b0
					// open 11 and close 13, Three White Soldiers fits, but b1's body contains
					// b0's, so Bearish Harami is shown.
					if ((b0.open == b0.low) && (b0.close == b0.high))
					{
						info = "White Marubozu";
					}

					if ((b0.open == b0.high) && (b0.close == b0.low))
					{
						info = "Black Marubozu";
					}

					if ((d1 != 0) && (d0 == 0) && (b0.open < b1.close) && (b0.close > b1.open))
					{
						info = "Bullish Engulfing";
					}

					if ((d1 == 0) && (d0 != 0) && (b0.open > b1.close) && (b0.close < b1.open))
					{
						info = "Bearish  Engulfing";
					}

					if ((d1 == 0) && (d0 == 0) && (d2 == 0))
					{
						info = "Three White Soldiers";
					}

					if ((d1 != 0) && (d0 != 0) && (d2 != 0))
					{
						info = "Three Black Crows";
					}

					// Fits whenever the earlier body strictly contains the current one, whatever
					// the colours.
					if ((h1 > h0) && (l1 < l0))
					{
						info = "Bearish Harami";
					}

					if (info == null)
					{
						continue;
					}

					// The label is drawn at the bar centre and at the last pointer y held in
					// pressY.
					ChartPanel.getFrontGraphics(chart).setFont(UiConstants.labelFont);

					chart.chartRenderer.drawTooltip(ChartPanel.getFrontGraphics(chart), info, x,
							pressY, null);

					return true;
				}
			}
		}

		return false;
	}

	public final void drawCrosshairLines()
	{
		try
		{
			// Crosshair lines are drawn only while the panel shows no error message.
			if (ChartPanel.getErrorMessage(chart) == null)
			{
				// getTimeRange selects the lines: 1 draws only the vertical line, 2 only the
				// horizontal one, 3 both, and any other value none.
				if ((ChartPanel.getTimeRange(chart) > 0) && (cursorX >= chart.xAxis.left)
						&& (cursorX <= chart.xAxis.right))
				{
					// XOR drawing lets the same lines be erased by drawing them again;
					// setPaintMode below restores normal drawing.
					ChartPanel.getFrontGraphics(chart).setColor(Color.blue);
					ChartPanel.getFrontGraphics(chart).setXORMode(Color.green);
					if ((ChartPanel.getTimeRange(chart) == 1) || (ChartPanel.getTimeRange(chart) == 3))
					{
						// The vertical line spans the price pane and then each extra pane in axes,
						// from top to labelHeight.
						ChartPanel.getFrontGraphics(chart).drawLine(cursorX, chart.priceAxis.top,
								cursorX, chart.priceAxis.labelHeight);
						for (int counter = 0; counter < chart.axes.size(); ++counter)
						{
							ChartPane p = (ChartPane) chart.axes.elementAt(counter);
							ChartPanel.getFrontGraphics(chart).drawLine(cursorX, p.top, cursorX,
									p.labelHeight);
						}
					}
					// The horizontal line needs a pane under the pointer (spareAxis, set on mouse
					// move) and is drawn at the last recorded pointer y.
					if (((ChartPanel.getTimeRange(chart) == 2) || (ChartPanel.getTimeRange(chart) == 3))
							&& (chart.spareAxis != null))
					{
						ChartPanel.getFrontGraphics(chart).drawLine(chart.xAxis.left, pressY,
								chart.xAxis.right, pressY);
					}

					ChartPanel.getFrontGraphics(chart).setPaintMode();
				}

			}

		}
		catch (Exception e)
		{
			// Failures here are logged by code only, without the exception.
			Logger.reportError("CC.DOM.27: ");
		}
	}

	public final void drawTooltip()
	{
		try
		{
			// Split labels come first, then a candle pattern, then the renderer's tooltip, and
			// each is tried only when nothing earlier was painted.
			boolean painted = false;

			if (chart.currentQuote != null)
			{
				// Split labels are skipped on a percent scale; every corporate action whose bar
				// centre equals cursorX gets its own label at the same spot.
				if (!chart.priceAxis.percentScale)
				{
					for (Enumeration e = chart.currentQuote.actionElements(); e.hasMoreElements();)
					{
						CorporateAction split = (CorporateAction) e.nextElement();
						if (split == null)
						{
							continue;
						}
						int x = chart.xAxis.intValueAt(new Date(split.date)) + chart.barHalfWidth;
						if (x != cursorX)
						{
							continue;
						}

						ChartPanel.getFrontGraphics(chart).setFont(UiConstants.labelFont);
						chart.chartRenderer.drawTooltip(ChartPanel.getFrontGraphics(chart),
								"Split: " + splitRatioText(split.split), x, pressY, null);
						painted = true;
					}

				}

				if (!painted)
				{
					painted = drawCandlePattern();
				}
			}

			// Reached even without quote data, as long as the renderer holds a tooltip with a
			// description.
			if (!painted && chart.chartRenderer.getTooltip() != null)
			{
				String text = chart.chartRenderer.getTooltip().getDescription();
				if (text != null)
				{
					ChartPanel.getFrontGraphics(chart).setFont(UiConstants.labelFont);
					chart.chartRenderer.drawTooltip(ChartPanel.getFrontGraphics(chart), text, comments);
				}
			}

		}
		catch (Exception e)
		{
			Logger.reportException("CC.DOM.28: ", e);
		}
	}

	public final void drawDragRange()
	{
		try
		{
			ChartPanel.getFrontGraphics(chart).setColor(Color.blue);
			ChartPanel.getFrontGraphics(chart).setXORMode(Color.green);
			// Fills from the smaller to the larger of cursorX and dragX, so the band looks the
			// same whichever way the pointer went; each fill starts one pixel below the pane top
			// and passes the pane's bottom minus one as the height.
			if (cursorX < dragX)
			{
				ChartPanel.getFrontGraphics(chart).fillRect(cursorX, chart.priceAxis.top + 1,
						dragX - cursorX, chart.priceAxis.bottom - 1);
			}
			else
			{
				ChartPanel.getFrontGraphics(chart).fillRect(dragX, chart.priceAxis.top + 1,
						cursorX - dragX, chart.priceAxis.bottom - 1);
			}
			// Repeats the band over every extra pane in axes.
			for (int counter = 0; counter < chart.axes.size(); ++counter)
			{
				ChartPane p = (ChartPane) chart.axes.elementAt(counter);
				if (cursorX < dragX)
				{
					ChartPanel.getFrontGraphics(chart).fillRect(cursorX, p.top + 1, dragX - cursorX, p.bottom
							- 1);
				}
				else
				{
					ChartPanel.getFrontGraphics(chart).fillRect(dragX, p.top + 1, cursorX - dragX, p.bottom
							- 1);
				}
			}

			ChartPanel.getFrontGraphics(chart).setPaintMode();
		}
		catch (Exception e)
		{
			Logger.reportException("CC.DOM.26: ", e);
		}
	}

	// turns a split ratio into text such as "2 for 1"
	private final String splitRatioText(final int ratio)
	{
		if (ratio == 1)
		{
			return "100 for 1";
		}

		// Multiples of 100 read as one for ratio/100: 200 gives "1 for 2", and 0 gives "1 for 0".
		if (ratio / 100 * 100 == ratio)
		{
			return new StringBuffer("1 for ").append(ratio / 100).toString();
		}

		// Otherwise tries counter1, then counter2, from 1 to 10 and takes the first pair where
		// 100*counter1/counter2 with integer division equals ratio: 50 gives "2 for 1", 66 gives
		// "3 for 2" since 200/3 truncates to 66, and 150 gives "2 for 3"; with no pair, as for 7,
		// the text is "100 for 7".
		String text = new StringBuffer("100 for ").append(ratio).toString();
		for (int counter1 = 1; counter1 <= 10; ++counter1)
		{
			for (int counter2 = 1; counter2 <= 10; ++counter2)
			{
				if ((100 * counter1) / counter2 != ratio)
				{
					continue;
				}

				return new StringBuffer(String.valueOf(counter2)).append(" for ").append(counter1).toString();
			}

		}

		return text;
	}

	public final boolean handleKeyPress(final Event event, final int key)
	{
		// Returns true for both arrows, even when the cursor cannot move, and for Escape during a
		// selection; any other key, or Escape otherwise, returns false.
		synchronized (ChartPanel.getLock(chart))
		{
			if (Logger.echoToConsole)
			{
				Logger.debugPrint(new StringBuffer("currentIndex=").append(cursorIndex).toString());
			}

			switch (key)
			{
			case Event.LEFT:
				// scroll half a screen when the cursor reaches the left edge
				if (cursorIndex <= chart.xAxis.firstIndex() + 1)
				{
					// For example, with first visible index 40 and 30 bars visible, goIndex is 25
					// and the axis scrolls back 15 bars; near the start goIndex clamps to 0, and a
					// zero amount leaves the view alone.
					int goIndex = chart.xAxis.firstIndex() - chart.xAxis.visibleCount() / 2;
					if (goIndex < 0)
					{
						goIndex = 0;
					}
					int amount = chart.xAxis.firstIndex() - goIndex;
					if (amount > 0)
					{
						chart.xAxis.scroll(-amount);
						// The chart range is reset to the axis's new dates so the data follows the
						// scroll.
						chart.setRange(chart.xAxis.startDate(), chart.xAxis.endDate());
						chart.repaint();
					}
				}
				// The cursor stops at index 0; the right arrow likewise stops at the last schedule
				// index.
				if (cursorIndex > 0)
				{
					moveCursorToIndex(cursorIndex - 1);
				}
				return true;

			case Event.RIGHT:
				// scroll half a screen when the cursor reaches the right edge
				if (cursorIndex >= chart.xAxis.lastIndex() - 1)
				{
					// Mirror of the left case, with goIndex clamped to the last schedule entry.
					int goIndex = chart.xAxis.lastIndex() + chart.xAxis.visibleCount() / 2;
					if (goIndex > chart.xAxis.schedule.size() - 1)
					{
						goIndex = chart.xAxis.schedule.size() - 1;
					}
					int amount = goIndex - chart.xAxis.lastIndex();
					if (amount > 0)
					{
						chart.xAxis.scroll(amount);
						chart.setRange(chart.xAxis.startDate(), chart.xAxis.endDate());
						chart.repaint();
					}
				}
				if (cursorIndex < chart.xAxis.schedule.size() - 1)
				{
					moveCursorToIndex(cursorIndex + 1);
				}
				return true;

			case Event.ESCAPE:
				if (chart.chartRenderer.isSelecting())
				{
					chart.chartRenderer.cancelInteraction();
					dragging = false;

					// Clears the note, then replays a pointer event with a null event at the
					// anchor point so the hovered pane and cursor are worked out again.
					DayInfoCanvas.setNote(ChartPanel.getVolumeCanvas(chart), (String) null);
					ChartPanel.getVolumeCanvas(chart).paintInfo();
					handleMouseDown(null, anchorX, anchorY);
					ChartPanel.recalcChart(chart);
					chart.repaint();
					return true;
				}
			}

			return false;
		}
	}

	public final boolean beginDrag(final Event event, final int mouseX, final int mouseY)
	{
		synchronized (ChartPanel.getLock(chart))
		{
			// Every press clears suppression and sets pressed, even when a selection in progress
			// makes it return without recording the press point.
			suppressed = false;
			pressed = true;

			if (chart.chartRenderer.isSelecting())
			{
				return true;
			}

			chart.requestFocus();

			dragging = false;
			pressX = mouseX;
			pressY = mouseY;

			// find the pane under the pointer
			activePane = null;
			// Pane bounds are strict here, and the loop over extra panes does not stop, so the
			// last pane containing pressY wins.
			if ((pressY > chart.priceAxis.top) && (pressY < chart.priceAxis.labelHeight))
			{
				activePane = chart.priceAxis;
			}
			else
			{
				for (int counter = 0; counter < chart.axes.size(); ++counter)
				{
					ChartPane p = (ChartPane) chart.axes.elementAt(counter);
					if ((pressY > p.top) && (pressY < p.labelHeight))
					{
						activePane = p;
					}
				}
			}

			if (activePane != null)
			{
				// The renderer gets the press only when it lands on a pane, through an adapter
				// that pairs the x axis with that pane.
				chart.chartRenderer.onMousePressed(event.modifiers,
						new ChartAdapter(chart.xAxis, activePane), mouseX, mouseY);
			}
			return true;
		}
	}

	public final boolean handleDrag(final Event event, final int mouseX, final int mouseY)
	{
		// Checked before the lock is taken: drags before any recorded press are refused.
		if ((pressX == -1) || (pressY == -1))
		{
			return false;
		}

		synchronized (ChartPanel.getLock(chart))
		{
			dragging = true;
			// Only a change of x from the press counts as movement here.
			moved = (mouseX != pressX);

			// Before the chart is ready the drag is accepted but ignored.
			if (!chart.redrawPending)
			{
				return true;
			}

			// A shift-drag with trendlines shown on a pressed pane, or any drag during a
			// selection, goes to the renderer; the adapter is null when no pane was pressed.
			if ((((chart.chartRenderer.isTrendlinesVisible()) && ((event.modifiers & Event.SHIFT_MASK) != 0) && (pressX >= 0) && (activePane != null))) || (chart.chartRenderer.isSelecting()))
			{
				ChartAdapter hit = null;
				if (activePane != null)
				{
					hit = new ChartAdapter(chart.xAxis, activePane);
				}
				chart.chartRenderer.onMouseDragged(event.modifiers, hit, mouseX, mouseY);
			}
			else if ((pressed) && ((event.modifiers & Event.META_MASK) == 0)
					&& (selectedCandle != null))
			{
				// Otherwise a held button without the meta modifier, started on a bar, marks a
				// range from cursorX to dragX; dragX is clamped one pixel inside the left edge,
				// and past the plot's right edge it snaps to the last visible bar's x plus one bar
				// width.
				dragX = mouseX;
				if (dragX < chart.xAxis.left)
				{
					dragX = (chart.xAxis.left + 1);
				}
				int redrawIndex;
				if (dragX >= chart.xAxis.left + chart.plotWidth())
				{
					redrawIndex = chart.xAxis.lastIndex();
					Date date = chart.xAxis.schedule.dates[redrawIndex];
					dragX = (chart.xAxis.intValueAt(date) + chart.barWidth);
				}
				else
				{
					redrawIndex = chart.xAxis.indexContaining(dragX);
				}
				// The bar at the far end is shown as the compare day, using a placeholder with
				// zero prices when the schedule date has no quote.
				if (redrawIndex >= 0)
				{
					Date date = chart.xAxis.schedule.dates[redrawIndex];
					Bar bar = chart.currentQuote.findBarExact(date);
					if (bar == null)
					{
						bar = new Bar(date, 0.0D, 0.0D, 0.0D, 0.0D, 0L, 0L);
					}
					DayInfoCanvas.setCompareDay(ChartPanel.getVolumeCanvas(chart), bar);
					ChartPanel.getVolumeCanvas(chart).paintInfo();
				}

				ChartPanel.recalcChart(chart);
				chart.repaint();
			}
			return true;
		}

	}

	public final boolean handleMouseDown(final Event event, final int mouseX, final int mouseY)
	{
		// Records the pane under the pointer as chart.spareAxis, which later drives
		// showCandleInfo's value text and the horizontal crosshair line.
		synchronized (ChartPanel.getLock(chart))
		{
			boolean clickedLink = false;
			if (ChartPanel.getSettings(chart).applet.getAppletContext() != null)
			{
				if (((ChartPanel.getLeftButtonBounds(chart) != null) && (ChartPanel.getLeftButtonBounds(chart).inside(
						mouseX, mouseY)))
						|| ((ChartPanel.getButtonBounds(chart) != null) && (ChartPanel.getButtonBounds(chart).inside(
								mouseX, mouseY))))
				{
					clickedLink = true;
				}

				for (int counter = 0; counter < ChartPanel.getAnnotationLabels(chart).size(); ++counter)
				{
					if (((Rectangle) ChartPanel.getAnnotationLabels(chart).elementAt(counter)).inside(mouseX,
							mouseY))
					{
						clickedLink = true;
					}
				}
			}
			ChartPane axis = null;
			// Unlike beginDrag, bounds here are inclusive and the first matching extra pane wins;
			// outside the x axis no pane is chosen, so spareAxis becomes null.
			if ((mouseX >= chart.xAxis.left) && (mouseX <= chart.xAxis.right))
			{
				if ((mouseY >= chart.priceAxis.top) && (mouseY <= chart.priceAxis.labelHeight))
				{
					axis = chart.priceAxis;
				}
				else
				{
					for (int counter = 0; counter < chart.axes.size(); ++counter)
					{
						ChartPane p = (ChartPane) chart.axes.elementAt(counter);
						if ((mouseY >= p.top) && (mouseY <= p.labelHeight))
						{
							axis = p;
							break;
						}
					}
				}
			}
			chart.spareAxis = axis;
			if (axis != null)
			{
				chart.chartRenderer.onMouseMoved(event.modifiers, new ChartAdapter(
						chart.xAxis, axis), mouseX, mouseY, axis.items);
			}
			// Set on every move, so the next release counts as a double click only if no move came
			// between the two clicks.
			moved = true;
			moveCursor(mouseX, mouseY);

			// During a selection the pointer is also fed to handleDrag so the renderer can follow
			// it; otherwise pressY tracks the pointer y.
			if (chart.chartRenderer.isSelecting())
			{
				handleDrag(event, mouseX, mouseY);
			}
			else
			{
				pressY = mouseY;
			}
		}
		return true;
	}

	public final boolean handleMouseUp(final Event event, final int mouseX, final int mouseY)
	{
		// While the renderer is drawing, a release either starts drawing the selected item at the
		// pointer or opens the tools menu there, before and regardless of any recorded press.
		if (chart.chartRenderer.isDrawing())
		{
			if ((chart.chartRenderer.isTrendlinesVisible())
					&& (chart.chartRenderer.getSelected() != null))
			{
				chart.chartRenderer.startDrawing(mouseX, mouseY);
			}
			else
			{
				ChartPanel.getToolbar(chart).showToolsMenuAt(mouseX, mouseY);
			}
			return true;
		}

		if ((pressX == -1) || (pressY == -1))
		{
			return false;
		}

		synchronized (ChartPanel.getLock(chart))
		{
			// Cleared first so no later drag marks a range until the next press.
			pressed = false;
			if (!suppressed)
			{
				if (!dragging)
				{
					// A release without dragging is a click: the two buttons and then the
					// annotation labels are checked in that order, and a hit opens its document
					// and ends the handling.
					try
					{
						if (((ChartPanel.getLeftButtonBounds(chart) != null) && (ChartPanel.getLeftButtonBounds(chart).inside(
								mouseX, mouseY))))
						{
							ChartUtils.showDocument(ChartPanel.getSettings(chart),
									"http://www.chartvendor.example/");
							return true;
						}
						if (((ChartPanel.getButtonBounds(chart) != null) && (ChartPanel.getButtonBounds(chart).inside(
								mouseX, mouseY))))
						{
							ChartUtils.showDocument(ChartPanel.getSettings(chart),
									ChartPanel.getSettings(chart).getString("agreement.script"));
							return true;
						}
						// Labels and their targets are matched by position in two parallel
						// vectors.
						for (int counter = 0; counter < ChartPanel.getAnnotationLabels(chart).size(); ++counter)
						{
							Rectangle r = (Rectangle) ChartPanel.getAnnotationLabels(chart).elementAt(counter);
							String href = (String) ChartPanel.getAnnotationKeys(chart).elementAt(counter);
							if ((r != null) && (r.inside(mouseX, mouseY)))
							{
								ChartUtils.showDocument(ChartPanel.getSettings(chart), href);
								return true;
							}
						}

						// A click off every bar stops here; a click on a bar passes the release to
						// the renderer when a pane was pressed, then goes on to the double-click
						// test.
						if (selectedCandle == null)
						{
							return true;
						}
						if ((pressX >= 0) && (activePane != null))
						{
							chart.chartRenderer.endAction(event.modifiers, new ChartAdapter(
									chart.xAxis, activePane), mouseX, mouseY);
						}
					}
					catch (Exception ex)
					{
						Logger.reportException("CC.DOM.handleMouseUp: ", ex);
						return true;
					}
				}

				// a second click in place within the double-click time resets the view
				if (System.currentTimeMillis() - lastClickTime < doubleClickMillis)
				{
					if (!moved)
					{
						// Clearing the time keeps a third quick click from counting as another
						// double click.
						lastClickTime = 0L;
						DayInfoCanvas.setNote(ChartPanel.getVolumeCanvas(chart), (String) null);
						ChartPanel.getVolumeCanvas(chart).paintInfo();
						chart.refreshView();
						return true;
					}

				}
				// Any other release starts a new double-click window and forgets earlier movement.
				lastClickTime = System.currentTimeMillis();
				moved = false;
				// A click on a pane without a drag is passed to the renderer as a drag to the
				// release point and ends here, so no zoom runs.
				if ((!dragging) && (!chart.chartRenderer.isSelecting()) && (activePane != null))
				{
					chart.chartRenderer.onMouseDragged(event.modifiers, new ChartAdapter(
							chart.xAxis, activePane), mouseX, mouseY);
					return true;
				}

				if (chart.chartRenderer.isSelecting())
				{
					chart.chartRenderer.endAction(event.modifiers, new ChartAdapter(
							chart.xAxis, activePane), mouseX, mouseY);
				}
				else
				{
					chart.chartRenderer.setMode(chart.chartRenderer.getMode());

					// zoom to the dragged range if it spans more than four bars
					int startIndex = chart.xAxis.indexContaining(cursorX);
					int endIndex = chart.xAxis.indexContaining(dragX);
					// For example, the cursor on index 10 and dragX on index 3 swap to 3..10, a
					// span of 7, so the chart is set to those dates; a span of 4 or less, or a
					// negative index at either end, leaves the range unchanged.
					if (startIndex > endIndex)
					{
						int swap = startIndex;
						startIndex = endIndex;
						endIndex = swap;
					}
					if ((startIndex >= 0) && (endIndex >= 0)
							&& (Math.abs(startIndex - endIndex) > 4))
					{
						Date startDate = chart.xAxis.schedule.dates[startIndex];
						Date endDate = chart.xAxis.schedule.dates[endIndex];
						// The earlier date is passed first even if the schedule dates run
						// backwards.
						if (startDate.after(endDate))
						{
							chart.setRange(endDate, startDate);
						}
						else
						{
							chart.setRange(startDate, endDate);
						}
					}
					// The range is cleared and the compare day dropped, then moveCursor refreshes
					// the cursor info at the release point.
					dragX = -1;
					DayInfoCanvas.setCompareDay(ChartPanel.getVolumeCanvas(chart), (Bar) null);
					ChartPanel.getVolumeCanvas(chart).paintInfo();
					moveCursor(mouseX, mouseY);
				}
				dragX = -1;
				return true;
			}
			// A suppressed release does nothing but clear the flag.
			suppressed = false;

			return true;
		}
	}

	public final boolean handleMouseExit(final Event event, final int mouseX, final int mouseY)
	{
		return true;
	}

	public final boolean handleMove(final Event event, final int mouseX, final int mouseY)
	{
		synchronized (ChartPanel.getLock(chart))
		{
			// cursorX takes the raw pointer x first; moveCursor snaps it to a bar centre only when
			// the bar under the pointer changes, and sets it again when the pointer is off every
			// bar.
			moving = true;
			cursorX = mouseX;
			moveCursor(mouseX, mouseY);
		}
		return true;
	}

	public final void moveCursor(int mouseX, int mouseY)
	{
		if (!chart.redrawPending)
		{
			return;
		}
		try
		{
			hoverIndex = -1;
			int redrawIndex = chart.xAxis.indexContaining(mouseX);
			// Off every bar, the cursor follows the pointer, clamped to the right edge, and
			// showCandleInfo with a null bar clears the selection.
			if (redrawIndex == -1)
			{
				if (mouseX >= chart.xAxis.right)
				{
					mouseX = chart.xAxis.right;
				}

				cursorX = (mouseX);
				showCandleInfo(null, null, -1, mouseY);
				chart.repaint();
				return;
			}
			if (redrawIndex != cursorIndex)
			{
				cursorX = (chart.xAxis.intPositionOf(redrawIndex) + chart.barHalfWidth);
				cursorIndex = redrawIndex;
				chart.repaint();
			}
			if (redrawIndex >= 0)
			{
				// Guards against an index past the end of the schedule or a schedule slot holding
				// no date.
				if ((chart.xAxis.schedule == null) || (redrawIndex >= chart.xAxis.schedule.size()))
				{
					return;
				}
				Date date = chart.xAxis.schedule.dates[redrawIndex];
				if (date == null)
				{
					return;
				}
				// Schedule dates with no quote get a placeholder bar with zero prices, so the
				// canvas still shows the date.
				Bar bar = chart.currentQuote.findBarExact(date);
				if (bar == null)
				{
					bar = new Bar(date, 0.0D, 0.0D, 0.0D, 0.0D, 0L, 0L);
				}

				showCandleInfo(bar, date, chart.currentQuote.indexForDate(date),
						mouseY);
				chart.repaint();
			}

		}
		catch (Exception e)
		{
			// The schedule's text is logged with the failure.
			Logger.reportFailure(new StringBuffer("CC.DOM.31: ").append(
					chart.xAxis.schedule).toString(), e);
		}
	}

	/**
	 * Keyboard counterpart of moveCursor; it does no bounds checks of its own, so callers keep
	 * barIndex within the schedule, and it also recalculates the chart.
	 */
	private final void moveCursorToIndex(final int barIndex)
	{
		if (barIndex != cursorIndex)
		{
			cursorX = (chart.xAxis.intPositionOf(barIndex) + chart.barHalfWidth);
			cursorIndex = barIndex;
			ChartPanel.recalcChart(chart);
			chart.repaint();
		}
		if (barIndex >= 0)
		{
			Date date = chart.xAxis.schedule.dates[barIndex];
			Bar bar = chart.currentQuote.findBarExact(date);
			if (bar == null)
			{
				bar = new Bar(date, 0.0D, 0.0D, 0.0D, 0.0D, 0L, 0L);
			}

			showCandleInfo(bar, date, chart.currentQuote.indexForDate(date),
					Integer.MIN_VALUE);
		}
	}

	public final void showCandleInfo(Bar selected, final Date date, final int position, final int mouseY)
	{
		// Stores the bar, which may be null, and the value under mouseY, then shows the date,
		// quote index and value text on the volume canvas.
		selectedCandle = selected;
		price = (chart.spareAxis != null ? chart.spareAxis.pixelToValue(mouseY)
				: chart.priceAxis.pixelToValue(mouseY));

		String text = null;
		// Text stays null when the pointer is over no pane; the volume pane gets volume formatting
		// only when it has no series with a chart, because that test comes first.
		if ((chart.spareAxis != null) && (chart.spareAxis.dataSeries != null)
				&& (chart.spareAxis.dataSeries.chart != null))
		{
			text = chart.spareAxis.formatValue(chart.spareAxis.pixelToValue(mouseY));
		}
		else if (chart.spareAxis == chart.volumeAxis)
		{
			text = DateUtils.formatVolume((long) chart.spareAxis.pixelToValue(mouseY));
		}
		else if (chart.spareAxis != null)
		{
			text = chart.spareAxis.formatValue(chart.spareAxis.pixelToValue(mouseY));
		}

		ChartPanel.getVolumeCanvas(chart).setSelection(date, position, text);
		ChartPanel.getVolumeCanvas(chart).paintInfo();
	}

	public final void paintCursor()
	{
		synchronized (ChartPanel.getLock(chart))
		{
			// During a selection only the renderer's preview is drawn.
			if (chart.chartRenderer.isSelecting())
			{
				chart.chartRenderer.drawPreview(ChartPanel.getFrontGraphics(chart));
			}
			else
			{
				if ((chart.chartRenderer.getTooltip() != null)
						|| (chart.chartRenderer.getHovered() != null))
				{
					chart.chartRenderer.drawSelected(ChartPanel.getFrontGraphics(chart),
							comments);
				}

				try
				{
					// The band replaces the crosshair and tooltip only while both dragX and
					// cursorX lie on the x axis.
					if ((dragX >= chart.xAxis.left) && (dragX <= chart.xAxis.right)
							&& (cursorX >= chart.xAxis.left) && (cursorX <= chart.xAxis.right))
					{
						drawDragRange();
					}
					else
					{
						drawCrosshairLines();
						drawTooltip();
					}
				}
				catch (Exception e)
				{
					Logger.reportException("CC.DOM.29: ", e);
				}
			}
		}
	}
}
