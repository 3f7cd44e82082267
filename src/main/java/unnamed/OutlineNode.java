/*
 * A tree node with a name and description, an attached data object, links to its parent, next
 * sibling and first child, state flags, and a normal and a highlighted icon. It also provides
 * helpers that find a node's predecessor and format it as text.
 */
package unnamed;

import java.awt.Image;

public class OutlineNode {

  public String name = null;
  public String description = null;
  public Object data = null;
  public OutlineNode parent = null;
  public OutlineNode nextSibling = null;
  public OutlineNode firstChild = null;
  public boolean checked = false;
  public boolean enabled = false; 
  public boolean active = false;
  public boolean visible = false;
  public boolean locked = false;
  public boolean selected = false;
  private Image icon, highlightedIcon;

  public OutlineNode(String name, String description, Image icon, Image iconHighlighted) {
    this.name = name;
    this.description = description;
    this.icon = icon;
    this.highlightedIcon = iconHighlighted;
  }

  public OutlineNode(String name, String description) {
    this(name, description, null, null);
  }

  public OutlineNode(String name, String description, boolean enabled) {
    this(name, description, null, null);
    this.enabled = enabled;
  }

  public final boolean hasChildren() {
    return this.firstChild != null;
  }

  /**
   * Walks forward along the sibling chain from pv and returns the node whose nextSibling is this.
   * Returns null if pv is null, if this is pv itself, or if this is not later in the chain.
   */
  public final OutlineNode findPrevious(final OutlineNode pv) {

    if (pv != null) {
      OutlineNode it = pv;
      while (it != null) {
        if (it.nextSibling == this) {
          return it;
        }
        it = it.nextSibling;
      }
    } else {
      return null;
    }
    return null;
  }

  public final Image getIcon(boolean selected) {
    // Falls back to the normal icon when no highlighted icon is set.
    return selected && highlightedIcon != null ? highlightedIcon : icon;
  }

  public static final String describe(OutlineNode obj) {
    return describeWithPrefix(null, obj);
  }

  /**
   * With prefix "x", name "a" and description "b", the result is "<x:a.b>". A null node gives
   * "<x:null.null>".
   */
  public static final String describeWithPrefix(String s, OutlineNode obj) {
    if (obj == null) {
      return "<" + (s != null ? s + ":" : "") + "null.null>";
    }
    return "<" + (s != null ? s + ":" : "") + (obj != null ? obj.name : "null") + "." + 
        (obj != null && obj.description != null ? obj.description.toString() : "null") + ">";
  }
}
