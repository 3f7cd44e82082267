/*
 * Paints a one-line readout of the selected bar onto the owning chart panel's front graphics, and
 * draws per-band value labels at the right edge of the volume and study bands. The readout shows
 * the bar's date, open, high, low, close, range and optional tag and info text. Callers record the
 * selection with setSelection, and optionally a note or a comparison bar through the static
 * setters, then call paintInfo to redraw. A note replaces the whole readout, and a comparison bar
 * switches it to a date-to-date label. drawLabelPair lays the pairs out left to right by advancing
 * the shared textX cursor.
 */
package unnamed;

import java.awt.Canvas;
import java.awt.Rectangle;
import java.util.Date;

public class DayInfoCanvas extends Canvas {
	/**
	 * Panel that supplies the graphics, axes, fonts, metrics and quote data painted here.
	 */
	private final ChartPanel owner;
	private String note;
	private Date markDate;
	private int index;
	private Bar compareDay;
	private String tag;
	public String info;
	/**
	 * Horizontal pen position for the next label pair; paintInfo resets it to 2 and drawLabelPair
	 * advances it.
	 */
	private int textX;
	
	public DayInfoCanvas(final ChartPanel owner) {
		super();
		this.owner = owner;
	}
	
	public static final void setNote(DayInfoCanvas canvas, String note) {
		canvas.note = note;
	}
	
	public static final void setCompareDay(DayInfoCanvas canvas, Bar compareDay) {
		canvas.compareDay = compareDay;
	}
	
	/**
	 * Draws the label in bold, then the value in the label font, on a baseline 3 pixels above the
	 * price band's drawRight. Each string advances textX by its width plus a 3 or 5 pixel gap: a
	 * 12-pixel label at textX 2 puts the value at 17. If either string is null, the pair is
	 * skipped and textX does not move.
	 */
	private final void drawLabelPair(String label, String value) {
		if (label == null || value == null) {
			return;
		}
		final int y = owner.priceAxis.drawRight - 3;
		final Rectangle oldClip = ChartPanel.getFrontGraphics(owner).getClipBounds();
		try {
			// Clips to the price band across the x-axis width so an overlong readout is cut at the
			// band edge; abs accepts drawLeft and drawRight in either order.
			ChartPanel.getFrontGraphics(owner).setClip(owner.xAxis.left, owner.priceAxis.drawLeft, owner.xAxis.width, Math.abs(owner.priceAxis.drawRight - owner.priceAxis.drawLeft));
			ChartPanel.getFrontGraphics(owner).setColor(Colors.infoStatusColor);
			ChartPanel.getFrontGraphics(owner).setFont(UiConstants.boldDialogFont);
			ChartPanel.getFrontGraphics(owner).drawString(label, textX, y);
			textX += ChartPanel.getBoldMetrics(owner).stringWidth(label) + 3;
			ChartPanel.getFrontGraphics(owner).setFont(UiConstants.labelFont);
			ChartPanel.getFrontGraphics(owner).drawString(value, textX, y);
			textX += ChartPanel.getLabelMetrics(owner).stringWidth(value) + 5;
		} catch (Exception e) {
		}
		// Restores the caller's clip even when drawing threw, so later painting on the shared
		// graphics is not clipped.
		ChartPanel.getFrontGraphics(owner).setClip(oldClip);
	}
	
	public final void paintInfo() {
		// Paints only while the controller stored under "adapter" in the settings reports running
		// and front graphics exist.
		if (((ChartController)ChartPanel.getSettings(owner).lookup("adapter")).running && ChartPanel.getFrontGraphics(owner) != null) {
			if (ChartPanel.getFrontGraphics(owner) == null) {
				return;
			}
			
			// Clear the region
			ChartPanel.getFrontGraphics(owner).setColor(Colors.chartViewColor);
			ChartPanel.getFrontGraphics(owner).setFont(UiConstants.labelFont);
			// Erases the readout strip inside a one-pixel border before anything is redrawn.
			ChartPanel.getFrontGraphics(owner).fillRect(owner.xAxis.left + 1, owner.priceAxis.drawLeft + 1, owner.xAxis.width - 2, owner.priceAxis.drawWidth - 2);
			textX = 2;
			
			// Check for a note first, and only draw it if there is one
			if (note != null) {
				// The empty label draws nothing but still moves textX right by 3 before the note.
				drawLabelPair("", note);
			} else {
				if (owner.showVolume) {
					ChartPanel.getFrontGraphics(owner).setColor(Colors.chartViewColor);
					// Blanks the volume label area using the width stored by the previous paint.
					ChartPanel.getFrontGraphics(owner).fillRect(owner.xAxis.right - owner.volumeAxis.width - 1, owner.volumeAxis.drawLeft + 1, owner.volumeAxis.width, owner.volumeAxis.drawWidth - 2);
				}
				if (owner.showStudies && ChartPanel.getSettings(owner).studies != null) {
					for (int i = 0; i < ChartPanel.getActiveStudies(owner).size(); i++) {
						Criterion crit = (Criterion)ChartPanel.getActiveStudies(owner).elementAt(i);
						if (crit.shaded && crit.palette != null) {
							int x = owner.xAxis.right - crit.palette.width - 10;
							int y = crit.palette.drawRight - 3;
							ChartPanel.getFrontGraphics(owner).setColor(Colors.chartViewColor);
							// Blanks the label area of each shaded study that has a palette, the
							// same way.
							ChartPanel.getFrontGraphics(owner).fillRect(owner.xAxis.right - crit.palette.width - 1, crit.palette.drawLeft + 1, crit.palette.width, crit.palette.drawWidth - 2);
						}
					}
				}
				// An index of -1 means no bar is selected, and only the mark date and tag are
				// shown.
				if (index != -1 && owner.currentQuote != null) {
					final Bar curBar = owner.currentQuote.barAt(index);
					final int year = curBar.date.getYear();
					final int month = curBar.date.getMonth();
					final int date = curBar.date.getDate();
					// Midnight of the bar's own day; subtracting it gives the time of day, so
					// intraday bars get a time appended while bars at midnight show the date
					// alone.
					final Date dayStart = new Date(year, month, date);
					long timeOfDay = curBar.date.getTime() - dayStart.getTime();
					if (compareDay == null) {
						String prefix = DateUtils.formatMonthDayYear(month, date, year);
						if (timeOfDay != 0L) {
							prefix = new StringBuffer(String.valueOf(prefix)).append(" ").append(DateUtils.formatTimeWithMillis(curBar.date, ":")).toString();
						}
						drawLabelPair("D:", prefix);
						drawLabelPair("O:", UiConstants.priceFormat.format(curBar.open));
						drawLabelPair("H:", UiConstants.priceFormat.format(curBar.high));
						drawLabelPair("L:", UiConstants.priceFormat.format(curBar.low));
						drawLabelPair("C:", UiConstants.priceFormat.format(curBar.close));
						drawLabelPair("R:", UiConstants.priceFormat.format(curBar.high - curBar.low));
						if (tag != null) {
							drawLabelPair("Y:", tag);
						}
						// A null info is skipped by drawLabelPair.
						drawLabelPair("Q:", info);
						String volLabel = DateUtils.formatVolume(curBar.volume);
						// For option symbols, open interest follows the volume in parentheses.
						if (DataEngine.isOptionSymbol(owner.currentQuote.getSymbol())) {
							volLabel += " (" + DateUtils.formatVolume(curBar.openInterest) + ")";
						}
						int x, y;
						if (owner.showVolume) {
							// Stores the label width plus 10 so the next paint blanks exactly this
							// area.
							owner.volumeAxis.width = ChartPanel.getLabelMetrics(owner).stringWidth(volLabel) + 10;
							x = owner.xAxis.right - owner.volumeAxis.width;
							y = owner.volumeAxis.drawRight - 3;
							ChartPanel.getFrontGraphics(owner).setColor(Colors.infoStatusColor);
							ChartPanel.getFrontGraphics(owner).drawString(volLabel, x, y);
						}
						if (owner.showStudies && ChartPanel.getSettings(owner).studies != null) {
							for (int i = 0; i < ChartPanel.getActiveStudies(owner).size(); i++) {
								Criterion crit = (Criterion)ChartPanel.getActiveStudies(owner).elementAt(i);
								if (crit.shaded) {
									try {
										ChartPanel.getFrontGraphics(owner).setColor(crit.colorAt(0));
										// Only studies whose instrument maxCount is even get a
										// value label, and none do in compare mode.
										if ((crit.instrument.maxCount & 1) == 0 && !owner.compareMode) {
											String valLabel = null;
											TimeSeriesData series = crit.chart;
											if (series != null) {
												int bar = series.indexForDate(curBar.date);
												if (bar != -1 && series.getCount() > 0) {
													double value = series.valueAt(bar, 0);
													valLabel = crit.palette.formatValue(value);
												}
											}
											// With minCount 7, the label becomes the base series
											// bar's prices truncated to ints, for example "O:12
											// H:15 L:10 C:14".
											if (crit.instrument.minCount == 7 && owner.currentQuote.baseSeries != null) {
												int bar = owner.currentQuote.baseSeries.indexForDate(curBar.date);
												if (bar != -1) {
													Bar percBar = owner.currentQuote.baseSeries.barAt(bar);
													if (percBar != null) {
														valLabel = "";
														valLabel = String.valueOf(valLabel) + "O:";
														valLabel = String.valueOf(valLabel) + String.valueOf((int)percBar.open);
														valLabel = String.valueOf(valLabel) + " H:";
														valLabel = String.valueOf(valLabel) + String.valueOf((int)percBar.high);
														valLabel = String.valueOf(valLabel) + " L:";
														valLabel = String.valueOf(valLabel) + String.valueOf((int)percBar.low);
														valLabel = String.valueOf(valLabel) + " C:";
														valLabel = new StringBuffer(String.valueOf(valLabel)).append(String.valueOf((int)percBar.close)).toString();
													}
												}
											}
											if (valLabel != null) {
												// Saves the width for the next paint's blanking,
												// then right-aligns the label within it.
												crit.palette.width = ChartPanel.getLabelMetrics(owner).stringWidth(valLabel) + 10;
												x = owner.xAxis.right - crit.palette.width;
												y = crit.palette.drawRight - 3;
												ChartPanel.getFrontGraphics(owner).setColor(Colors.infoStatusColor);
												ChartPanel.getFrontGraphics(owner).drawString(valLabel, x, y);
											}
										}
									} catch (Exception e) {
										// A failing study is logged with its position and skipped,
										// so the remaining studies still draw.
										Logger.reportException("CC.32: " + i + " " + crit, e);
									}
								}
							}
							return;
						}
					} else {
						String prefix = DateUtils.formatDate(curBar.date);
						if (timeOfDay != 0L) {
							prefix = new StringBuffer(String.valueOf(prefix)).append(" ").append(DateUtils.formatClock(curBar.date)).toString();
						}
						String compareLabel = DateUtils.formatDate(compareDay.date);
						// The comparison date gets a time only when the current bar's time of day
						// is nonzero.
						if (timeOfDay != 0L) {
							compareLabel = new StringBuffer(String.valueOf(compareLabel)).append(" ").append(DateUtils.formatClock(compareDay.date)).toString();
						}
						drawLabelPair("Date:", prefix);
						// With an empty value, only the word "to" appears between the two dates.
						drawLabelPair("to", "");
						drawLabelPair("Date:", compareLabel);
					}
				} else {
					if (owner.currentQuote != null) {
						if (markDate != null) {
							// Splits the mark date into its day and time so the time is appended
							// only when it is not midnight.
							final Date day = DateUtils.truncateToDay(markDate);
							long time = markDate.getTime() - day.getTime();
							String dateStr = DateUtils.formatDate(day);
							if (time != 0L) {
								dateStr = new StringBuffer(String.valueOf(dateStr)).append(" ").append(DateUtils.formatTimeWithMillis(markDate, ":")).toString();
							}
							drawLabelPair("D:", dateStr);
						}
						if (tag != null) {
							drawLabelPair("Y:", tag);
						}
					}
				}
			}
		}
	}
	
	/**
	 * Records the selected bar index, date and tag; they take effect on the next paintInfo.
	 */
	public final void setSelection(Date day, int index, String tag) {
		this.index = index;
		this.markDate = day;
		this.tag = tag;
	}
}
