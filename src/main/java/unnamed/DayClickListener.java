/*
 * Makes a click on an enabled day cell select that date. The owning panel's calendar jumps to the
 * cell's date, the bold font moves from the previous selected cell to this one, and the panel
 * refreshes.
 */
package unnamed;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

public final class DayClickListener extends MouseAdapter {

  private final DayLabel cell;

  public DayClickListener(DayLabel cell) {
    this.cell = cell;
  }

  public final void mouseClicked(MouseEvent event) {
    if (cell.isEnabled()) {
      DayLabel.getOwner(cell).calendar.setTime(DayLabel.getDate(cell));
      if (DayLabel.getOwner(cell).selectedCell != null)
        DayLabel.getOwner(cell).selectedCell.setFont(UiConstants.smallFont);
      cell.setFont(UiConstants.boldDialogFont);
      DayLabel.getOwner(cell).selectedCell = cell;
      DayLabel.getOwner(cell).refresh();
    }
  }

}
