/*
 * Wraps an OutlineNode with an index, a pending flag and an armed flag. The pending flag can be
 * set only while the node has children. Static accessors let other code in the package read and
 * write these fields.
 */
package unnamed;

class NodeHandle {

  private OutlineNode node;
  private int index = -1;
  private boolean pending = false;
  private boolean armed = false;

  public NodeHandle(OutlineNode node, int index) {
    this.node = node;
    this.index = index;
  }

  public final void clearPending() {
    this.pending = false;
  }

  public final void markPending() {
    // pending is set only when the node has children. For a leaf, this call does nothing.
    if (node.hasChildren()) {
      this.pending = true;
    }
  }

  public final OutlineNode getNode() {
    return node;
  }

  public static final String describe(NodeHandle obj) {
    if (obj == null) {
      return "<null.null>";
    }
    // Gives "<name>" when the node is present, and otherwise "null/" followed by the handle's
    // toString.
    return "<" + (obj != null && obj.node != null ? obj.node.name : "null/" + obj) + ">";
  }

  /**
   * Flips pending on each call for a node with children. It only clears pending for a childless
   * node.
   */
  public final void tick() {
    if (pending) {
      clearPending();
    } else if (node.hasChildren()) {
      markPending();
    }
  }

  static final OutlineNode nodeOf(NodeHandle obj) {
    return obj.node;
  }
  static final boolean isArmed(NodeHandle obj) {
    return obj.armed;
  }
  static final void setArmed(NodeHandle obj, boolean b) {
    obj.armed = b;
  }
  static final int getIndex(NodeHandle obj) {
    return obj.index;
  }
  static final void setIndex(NodeHandle obj, int b) {
    obj.index = b;
  }
  static final boolean isPending(NodeHandle obj) {
    return obj.pending;
  }
}
