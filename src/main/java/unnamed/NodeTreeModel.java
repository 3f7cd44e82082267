/*
 * Builds a tree of OutlineNode objects, linked through firstChild and nextSibling, and tells
 * Observers when it changes. Every structural change ends in notifyChange(true). That call
 * rebuilds items as a flat depth-first list: each node, then its children, then its later
 * siblings. All lookups search items, so they see the tree only as it stood at the last rebuild.
 * While suspended, no rebuild or notification happens, and setSuspended(false) catches up with one
 * rebuild.
 */
package unnamed;

import java.util.Observable;
import java.util.Vector;

public final class NodeTreeModel extends Observable {

  private OutlineNode root = null;
  private Vector items = new Vector();
  private boolean suspended = false;

  public final synchronized void addNode(OutlineNode node) {
    insertNode(node, true);
  }

  public final synchronized void addChild(OutlineNode node, OutlineNode parent) {
    // The first child becomes the head of the chain. Later children go to the end of the chain
    // through linkNode.
    if (parent.firstChild == null) {
      parent.firstChild = node;
      node.parent = parent;
    } else {
      linkNode(node, parent.firstChild, true);
    }
    notifyChange(true);
  }

  public final synchronized void insertNode(OutlineNode node, boolean append) {
    if (root == null) {
      this.root = node;
    } else {
      // With append true, the node is added at the end of the top-level chain. With false, it goes
      // right after the root.
      linkNode(node, this.root, append);
    }
    notifyChange(true);
  }

  public final synchronized void insertChildSorted(OutlineNode node, OutlineNode root) {
    if (root.firstChild == null) {
      addChild(node, root);
    } else {
      node.parent = root;
      OutlineNode prev = findInsertionPoint(node, root.firstChild, false);
      if (prev == null) {
        OutlineNode cur = root.firstChild;
        root.firstChild = node;
        node.nextSibling = cur;
      } else {
        node.nextSibling = prev.nextSibling;
        prev.nextSibling = node;
      }
      notifyChange(true);
    }
  }

  /**
   * With append set, walks from last to the end of its sibling chain and links obj there.
   * Otherwise it inserts obj directly after last. Either way obj takes last's parent.
   */
  private final void linkNode(OutlineNode obj, OutlineNode last, boolean append) {
    if (append) {
      OutlineNode first = last;
      while (first.nextSibling != null) {
        first = first.nextSibling;
      }
      first.nextSibling = obj;
    } else {
      obj.nextSibling = last.nextSibling;
      last.nextSibling = obj;
    }
    obj.parent = last.parent;
  }

  /**
   * Places node among the top-level nodes in case-insensitive name order. If it sorts before the
   * root, or the root is invisible, node becomes the new root.
   */
  public final synchronized void insertSorted(OutlineNode node, boolean checkLocked) {
    if (root == null) {
      this.root = node;
    } else {
      OutlineNode prev = findInsertionPoint(node, this.root, true);
      if (prev == null) {
        node.nextSibling = root;
        root = node;
      } else {
        node.nextSibling = prev.nextSibling;
        prev.nextSibling = node;
      }
    }
    notifyChange(true);
  }

  /**
   * This does not call notifyChange, so observers are not told about the clear.
   */
  public final synchronized void clear() {
    root = null;
    items.removeAllElements();
  }

  /**
   * Returns the last node in the chain whose lowercased name sorts before obj's, or null when obj
   * belongs at the head. When b is true, the scan also stops at the first invisible node. For
   * example, with the chain "apple", "Cherry" and obj "banana", the result is "apple".
   */
  private final OutlineNode findInsertionPoint(OutlineNode obj, OutlineNode last, boolean b) {

    if (last == null || obj == null) {
      return null;
    }

    OutlineNode prev = null;
    OutlineNode aux = last;

    while (aux != null) {
      if (aux != null && aux.visible || !b) {
        if (aux.name.toLowerCase().compareTo(obj.name.toLowerCase()) < 0) {
          prev = aux;
          aux = aux.nextSibling;
          continue;
        } else {
          break;
        }
      } else {
        break;
      }
    }
    return prev;
  }

  public final synchronized void setSuspended(boolean b) {
    this.suspended = b;
    if (!suspended) {
      notifyChange(true);
    } 
  }

  /**
   * A null parent matches the first node in items with that name at any depth, in depth-first
   * order.
   */
  public final synchronized OutlineNode findByName(String s) {
    return findByNameAndParent(s, null);
  }

  public final synchronized OutlineNode findByNameAndParent(String s, OutlineNode parent) {
    if (s == null) {
      return null;
    }
    OutlineNode obj;
    for (int i = 0; i < items.size(); i++) {
      obj = (OutlineNode)items.elementAt(i);
      if (obj.name != null && obj.name.equals(s) && (parent == null || obj.parent == parent)) {
        return obj;
      }
    }
    return null;
  }

  public final synchronized OutlineNode findByDescription(String s, OutlineNode sibling) {
    if (s == null) {
      return null;
    }
    OutlineNode obj;
    for (int i = 0; i < items.size(); i++) {
      obj = (OutlineNode)items.elementAt(i);
      if (obj.description != null && obj.description.equals(s) && 
          (sibling == null || obj.parent == sibling)) {
        return obj;
      }
    }
    return null;
  }

  public final synchronized int size() {
    return items.size();
  }

  public final synchronized OutlineNode getRoot() {
    return root;
  }

  /**
   * Finds the node named newParentName and, under it, the child named objName, then unlinks that
   * child from its chain. The child is not added anywhere else.
   */
  public final synchronized void moveNode(String objName, String newParentName) {

    OutlineNode node = findByName(newParentName);
    OutlineNode foundNode = findByNameAndParent(objName, node);
    if (foundNode != null && node != null) {
      removeChild(foundNode, node);
    }
  }

  /**
   * Searches the top-level chain only, matching the predecessor by identity.
   */
  public final synchronized void removeNode(OutlineNode node) {

    if (root == null) {
      return;
    }

    if (root == node) {
      root = node.nextSibling;
    } else {
      OutlineNode prev = root;
      while (prev != null && prev.nextSibling != null) {
        if (prev.nextSibling != node) {
          prev = prev.nextSibling;
        } else {
          break;
        }
      }
      if (prev != null && prev.nextSibling == node) {
        prev.nextSibling = node.nextSibling;
      }
    }
    // Observers are notified and items is rebuilt even if node was not in the chain.
    notifyChange(true);
  }

  /**
   * Handles the head of the child chain directly. Otherwise it finds the predecessor by identity.
   */
  public final synchronized void removeChild(OutlineNode node, OutlineNode aux) {
    if (aux == null || aux.firstChild != node) {
      OutlineNode prev = aux.firstChild;
      while (prev != null && prev.nextSibling != null) {
        if (prev.nextSibling != node) {
          prev = prev.nextSibling;
        } else {
          break;
        }
      }
      if (prev != null && prev.nextSibling == node) {
        prev.nextSibling = node.nextSibling;
      }
    } else {
      aux.firstChild = node.nextSibling;
    }
    notifyChange(true);
  }

  /**
   * Looks up a child of aux by description and unlinks it. Any exception is logged with a "TV.02"
   * tag instead of being passed on.
   */
  public final void relocateNode(OutlineNode aux, String description) {
    try {
      OutlineNode node;
      if ((node = findByDescription(description, aux)) != null && aux != null) {
        removeChild(node, aux);
      }
    } catch (Exception e) {
      Logger.reportException("TV.02: " + aux.name + " " + description, e);
    }
  }

  /**
   * Recurses into the children before the next sibling, which gives the depth-first order of
   * items.
   */
  private final void collectItems(OutlineNode node) {
    items.addElement(node);
    if (node.firstChild != null) {
      collectItems(node.firstChild);
    }
    if (node.nextSibling != null) {
      collectItems(node.nextSibling);
    }
  }

  public final void notifyChange(boolean rebuild) {

    if (suspended) {
      return;
    }

    if (rebuild) {
      // A new Vector replaces the old list rather than emptying it.
      this.items = new Vector();
      if (root != null) {
        collectItems(root);
      }
    }
    setChanged();
    notifyObservers(null);
  }
}
