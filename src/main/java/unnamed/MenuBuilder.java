package unnamed;

import java.awt.event.ActionListener;

/**
 * An interface containing methods for building a menu.
 * 
 */
public abstract interface MenuBuilder {

  /**
   * Adds an item with a checked state to the menu.
   */
  public abstract void addItem(String caption, String name, boolean checked,
      ActionListener xcl);

  /**
   * Adds a clickable item to the menu.
   */
  public abstract void addItem(String caption, String name, ActionListener xcl);

  /**
   * Removes all menu items.
   */
  public abstract void clear();

  /**
   * Adds a submenu to the menu.
   */
  public abstract MenuBuilder addSubmenu(String caption);

  /**
   * Builds the menu.
   */
  public abstract void build();

  /**
   * Returns the number of items in the menu.
   */
  public abstract int getCount();

  /**
   * Sets the size of the menu.
   */
  public abstract void setSize(int x, int y);
}
