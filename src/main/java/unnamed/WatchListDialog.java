/*
 * A modal dialog listing the watch list names from the shared settings, preselecting the stored
 * index and, through getSelectedWatchList, mapping the chosen name back to its list and storing
 * its index.
 */
package unnamed;

import java.awt.Choice;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Label;
import java.util.Vector;

/**
 * A modal dialog for selecting which watch list to display.
 */
public class WatchListDialog extends OkCancelDialog {

  // layout
  private Label label;
  private Choice choice;

  private GlobalContext settings;

  public WatchListDialog(GlobalContext settings, Frame f, String title, String message) {
    super(f, (title != null ? title : "Select Watch List"), true);
    this.settings = settings;
    buildLayout(message);
  }

  private final void buildLayout(String message) {
    this.label = new Label(message != null ? message : "Select Watch List:");
    this.choice = new Choice();
    for (int i = 0; i < this.settings.watchLists.size(); i++) {
      Item w = (Item) this.settings.watchLists.elementAt(i);
      this.choice.addItem(w.name);
    }
    // An index beyond the list count falls back to the first entry, e.g. index 3 with two lists
    // becomes 0.
    if (this.settings.selectedWatchIndex >= this.choice.getItemCount()) {
      this.settings.selectedWatchIndex = 0;
    }

    this.choice.select(this.settings.selectedWatchIndex);

    super.centerPanel.setLayout(new GridLayout(2, 1));
    super.centerPanel.add(this.label);
    super.centerPanel.add(this.choice);
    pack();
  }

  /**
   * Returns the watch list object corresponding to the selected list.
   */
  public final Item getSelectedWatchList() {
    String selected = this.choice.getSelectedItem();
    Vector watchLists = this.settings.watchLists;
    for (int i = 0; i < watchLists.size(); i++) {
      Item w = (Item) watchLists.elementAt(i);
      // The first list with the chosen name wins; no match returns null and leaves the stored
      // index unchanged.
      if (w.name.equals(selected)) {
        this.settings.selectedWatchIndex = i;
        return w;
      }
    }
    return null;
  }

  /**
   * Shows the dialog with a fixed size at a fixed position.
   */
  public final synchronized void show() {
    // Repeat calls while visible skip the fixed resizing and placement.
    if (isVisible()) {
      return;
    }
    resize(300, 150);
    move(50, 50);
    super.show();
  }
}
