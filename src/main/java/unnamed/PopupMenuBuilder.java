/*
 * Builds AWT popup menus for a ChartMenuListener host. Each item carries an action command for a
 * listener, checkbox items report through ItemActionAdapter, and submenus are nested builders
 * added to this menu. setSize shows the menu at a point on the host's component, and build removes
 * the host's current popup from it.
 */
package unnamed;

import java.awt.CheckboxMenuItem;
import java.awt.MenuItem;
import java.awt.PopupMenu;
import java.awt.event.ActionListener;

public class PopupMenuBuilder implements MenuBuilder {
  private final ChartMenuListener host;
  public PopupMenu popupMenu;

  public PopupMenuBuilder(ChartMenuListener composite) {
    host = composite;
    popupMenu = new PopupMenu();
    // Only this constructor attaches the menu to the host's component; the header constructor
    // serves submenus, which addSubmenu adds to the parent menu instead.
    composite.getComponent().add(popupMenu);
    popupMenu.setFont(UiConstants.labelFont);
  }

  public
  PopupMenuBuilder(ChartMenuListener parent, String header) {
    host = parent;
    popupMenu = new PopupMenu(header);
    popupMenu.setFont(UiConstants.labelFont);
  }

  public final void
  addItem (String label, String code,
          boolean checked, ActionListener action) {
    CheckboxMenuItem tri =
      new CheckboxMenuItem (label, checked);
    tri.setActionCommand (code);
    tri.addItemListener (new ItemActionAdapter (code, action));
    popupMenu.add (tri);
  }

  public final void
  addItem (String caption, String command, ActionListener target) {
    MenuItem newItem = new MenuItem(caption);
    newItem.setActionCommand(command);
    newItem.addActionListener(target);
    popupMenu.add(newItem);
  }

  // Adds a separator.
  public final void
  clear() { popupMenu.addSeparator(); }

  public final MenuBuilder
  addSubmenu (String menuDescription) {
    PopupMenuBuilder child = new PopupMenuBuilder (host, menuDescription);
    popupMenu.add(child.popupMenu);
    return child;
  }

  // Removes the host's current popup menu from its component.
  public final void
  build() {
    try {
      // Any exception, such as a failed cast when the host's menu is not a PopupMenuBuilder, is
      // swallowed and nothing is removed.
      PopupMenuBuilder trash = ((PopupMenuBuilder) host.getPopupMenu());
      host.getComponent().remove(trash.popupMenu);
    } catch (Exception e) {
    }
  }

  public final int  
  getCount() { return popupMenu.getItemCount(); }

  // Shows the popup menu at the given position.
  public final void setSize (int x, int y) {
    popupMenu.show(host.getComponent(), x, y);
  }
}
