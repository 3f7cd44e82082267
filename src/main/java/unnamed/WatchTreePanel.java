package unnamed;

import java.awt.AWTEventMulticaster;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.MenuItem;
import java.awt.Panel;
import java.awt.PopupMenu;
import java.awt.Rectangle;
import java.awt.Scrollbar;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.util.Hashtable;
import java.util.Observable;
import java.util.Observer;
import java.util.Vector;

/**
 * Tree view drawn row by row into an offscreen image, one row per 16 pixels. Rows are shown when
 * their ancestors' handles are pending; pending rows draw a minus box and unpending ones a plus.
 */
public final class WatchTreePanel extends Panel implements Observer, MouseListener,
        MouseMotionListener, KeyListener, AdjustmentListener, ActionListener {
    private final String addTagCommand = "AddTag";
    private final String delTagCommand = "DelTag";
    private final String addSymCommand = "AddSym";
    private final String copySymCommand = "CopySym";
    private final String moveSymCommand = "MoveSym";
    private final String delSymCommand = "DelSym";
    private final String quoteCommand = "Quote";
    private final String newsCommand = "News";
    private final String notesCommand = "Notes";

    private NodeTreeModel watchListStore;
    private GlobalContext session;
    private OutlineNode selected;
    private Vector pendingRows;

    /**
     * Holds a handle for every node in the store, filled by syncRows. rows holds only the handles
     * currently shown, in display order.
     */
    private Hashtable rowsByNode = new Hashtable();
    private Vector rows = new Vector();
    private int rowCount = 0;
    private PopupMenu symbolMenu;
    private PopupMenu taggedMenu;
    private PopupMenu addMenu;
    private ActionListener actionListener = null;
    /**
     * Set while refresh runs so that a paint arriving in the middle returns at once instead of
     * starting another refresh.
     */
    private boolean repainting = false;
    private Scrollbar scrollBar;
    /**
     * Guards bufferImage and bufferGraphics between rendering, painting and release.
     */
    private Object bufferLock;
    private Image bufferImage;
    private Graphics bufferGraphics;
    private FontMetrics bufferFontMetrics;
    private Font rowFont;
    private int bufferHeight = 300;
    private int bufferWidth = 300;
    private int scrollOffset = 0;
    private int scrollBarWidth = 0;
    private long lastClickTime = 0l;
    /**
     * A negative hoverX means no drag box is on screen; drawDragBox only erases an old box when
     * hoverX is above zero.
     */
    private int hoverX = -1;
    private int hoverY = -1;

    private Color selectedBackground = Colors.navyColor;
    private Color selectedForeground = Colors.whiteColor;

    // -- Construction & initialization ----------------------------------------

    public WatchTreePanel(NodeTreeModel store, GlobalContext c) {
        watchListStore = store;
        session = c;

        setLayout(new BorderLayout());
        scrollBar = new Scrollbar(Scrollbar.VERTICAL);
        scrollBar.addAdjustmentListener(this);
        add("East", scrollBar);

        addMouseListener(this);
        addMouseMotionListener(this);
        addKeyListener(this);

        symbolMenu = new PopupMenu();
        addMenuItem(symbolMenu, "Copy to Watch List...", copySymCommand);
        addMenuItem(symbolMenu, "Move to Watch List...", moveSymCommand);
        symbolMenu.addSeparator();
        addMenuItem(symbolMenu, "Delete", delSymCommand);
        addMenuItem(symbolMenu, "Tag", addTagCommand);
        if (c.showResearchMenus) {
            addMenuItem(symbolMenu, "View Notes", notesCommand);
            symbolMenu.addSeparator();
            addMenuItem(symbolMenu, "Detailed Quote", quoteCommand);
            addMenuItem(symbolMenu, "Stock News", newsCommand);
        }
        add(symbolMenu);

        taggedMenu = new PopupMenu();
        addMenuItem(taggedMenu, "Copy to Watch List...", copySymCommand);
        addMenuItem(taggedMenu, "Move to Watch List...", moveSymCommand);
        taggedMenu.addSeparator();
        addMenuItem(taggedMenu, "Delete", delSymCommand);
        addMenuItem(taggedMenu, "Remove Tag", delTagCommand);
        if (c.showResearchMenus) {
            addMenuItem(taggedMenu, "View Notes", notesCommand);
            taggedMenu.addSeparator();
            addMenuItem(taggedMenu, "Detailed Quote", quoteCommand);
            addMenuItem(taggedMenu, "Stock News", newsCommand);
        }
        add(taggedMenu);

        addMenu = new PopupMenu();
        addMenuItem(addMenu, "Copy to Watch List...", addSymCommand);
        if (c.showResearchMenus) {
            addMenuItem(addMenu, "View Notes", notesCommand);
            addMenu.addSeparator();
            addMenuItem(addMenu, "Detailed Quote", quoteCommand);
            addMenuItem(addMenu, "Stock News", newsCommand);
        }
        add(addMenu);

        bufferLock = new Object();
        setBackground(Color.white);
        setForeground(Color.black);
    }

    public final void actionPerformed(ActionEvent event) {
        String theAction = event.getActionCommand();

        if (theAction.equals(addTagCommand))
            setTagged(true);
        if (theAction.equals(delTagCommand))
            setTagged(false);
        if (theAction.equals(delSymCommand))
            deleteSelected();

        if (theAction.equals(copySymCommand)) {
            if (getSelectedIndex() == -1)
                return;

            // Copy and move need the selected node to sit under a list whose description parses to
            // an id.
            session.copySymbolToWatchList(ChartUtils.findFrame(this), selected.description, selected.name);
        }

        if (theAction.equals(moveSymCommand)) {
            if (getSelectedIndex() == -1)
                return;

            // The node is removed here only when the copy reports success, so a cancelled copy
            // leaves it in place.
            if (session.copySymbolToWatchList(ChartUtils.findFrame(this), selected.description, selected.name))
                deleteSelected();
        }

        if (theAction.equals(addSymCommand))
            session.copySymbolToWatchList(ChartUtils.findFrame(this), selected.description, selected.description);

        if (theAction.equals(newsCommand)) {
            String symbol = selected.description;
            Logger.debugPrint("News " + symbol);
            ChartUtils.showDocument(session,
                    "http://www.charting.example/quotes/stocknews.jsp?&symbol=" + symbol);
        }

        if (theAction.equals(quoteCommand)) {
            String symbol = selected.description;
            Logger.debugPrint("Quote " + symbol);
            ChartUtils.showDocument(session,
                    "http://www.charting.example/quotes/detailed_quotes.jsp?&symbol=" + symbol);
        }

        if (theAction.equals(notesCommand)) {
            String symbol = selected.description;
            Logger.debugPrint("Notes " + symbol);
            ChartUtils.showDocument(session,
                    "http://www.charting.example/manage/tradingjournal.jsp?&symbol=" + symbol);
        }
    }

    public final synchronized void addActionListener(ActionListener l) {
        // Listeners are chained, and fireActionEvent sends each of them one event.
        actionListener = AWTEventMulticaster.add(actionListener, l);
    }

    // -- Scrolling and painting ----------------------------------------------

    public final void adjustmentValueChanged(AdjustmentEvent event) {
        if (((Component) event.getSource()) == scrollBar) {
            // Re-render only when the value really moved, since repeated adjustment events with
            // the same value are possible.
            if (scrollOffset != scrollBar.getValue()) {
                scrollOffset = scrollBar.getValue();
                refresh();
            }
        }
    }

    public final void setSelected(OutlineNode newSelection) {
        if (newSelection == selected)
            return;

        OutlineNode oldSelection = selected;

        selected = newSelection;

        // Row y is (index - scrollOffset) * 16; index 7 with offset 3 paints at y 64. Both rows
        // are repainted so the old highlight is cleared and the new one filled.
        paintRow(oldSelection, (indexOfRow(oldSelection) - scrollOffset) * 16, true);
        paintRow(newSelection, (indexOfRow(newSelection) - scrollOffset) * 16, true);

        final int i = indexOfRow(selected);

        // Selection above the top row: scroll so it becomes the top row.
        if (i < scrollOffset) {
            scrollOffset = i;
            scrollBar.setValue(scrollOffset);
            refresh();
        } else if (i >= scrollOffset + ((bufferHeight - 8) / 16)) {
            scrollOffset = i;
            scrollBar.setValue(scrollOffset);
            refresh();
        } else {
            // Still in view: the two rows are already redrawn in the buffer, so copying it to
            // screen is enough.
            repaint();
        }
    }

    /**
     * Marks currentDepth's row and its first child's row as pending, so collectVisible walks into
     * them. This only happens when currentDepth is within two levels below collapseScope. It
     * refreshes only if the row was not already pending, and returns whether the node was near.
     */
    private final boolean collapseNear(OutlineNode collapseScope, OutlineNode currentDepth) {
        // Make sure we have something to collapse
        if (collapseScope == null)
            return false;

        // See if currentDepth is within two levels below collapseScope
        final boolean nearby = isNear(collapseScope, currentDepth);

        if (nearby) {
            if (!NodeHandle.isPending(rowFor(currentDepth))) {
                rowFor(currentDepth).markPending();

                // Same for the first child
                if ((currentDepth.firstChild != null)
                        && !NodeHandle.isPending(rowFor(currentDepth.firstChild))) {
                    rowFor(currentDepth.firstChild).markPending();
                }

                // Reorganize grid for new structure
                refresh();
            }
        }

        return nearby;
    }

    private final boolean isNear(OutlineNode collapseScope, OutlineNode currentDepth) {
        // True for the scope itself, its child or its grandchild. currentDepth must not be null.
        return currentDepth == collapseScope
                || currentDepth.parent == collapseScope
                || currentDepth.parent != null && currentDepth.parent.parent == collapseScope;
    }

    private final void addMenuItem(PopupMenu m, String label, String action) {
        MenuItem mi = new MenuItem(label);
        mi.setActionCommand(action);
        // Every item reports back to actionPerformed, which tells items apart by command, so menus
        // may reuse labels.
        mi.addActionListener(this);
        m.add(mi);
    }

    /**
     * Returns the id of the watch list holding the selected node, or -1.
     */
    public final int getSelectedIndex() {
        if (selected == null || selected.parent == null)
            return -1;

        return DateUtils.parseInt(selected.parent.description, -1);
    }

    private final void deleteSelected() {
        final int listId = getSelectedIndex();
        if (listId == -1)
            return;

        // -- COPY THE SYMBOL REFERENCE -------------------------------------------
        // This guy--the symbol reference--will be the one we delete
        String targetSymbol = selected.description;

        {
            // -- ADVANCE SELECTION ---------------------------------------------------
            // Prefer the previous sibling, otherwise the next one
            OutlineNode newSelection = selected.findPrevious(selected.parent.firstChild);
            // A first child falls back to its next sibling. An only child keeps the selection.
            if (newSelection == null)
                newSelection = selected.nextSibling;
            // The new selection is a sibling, so selected.parent below still names the same list.
            if (newSelection != null)
                reselect(newSelection, selected.parent);
        }

        {
            // -- DELETE --------------------------------------------------------------
            watchListStore.relocateNode(selected.parent, targetSymbol);

            // The local store is changed before the config request goes out.
            UserConfigRequests.updateWatchlistSymbols(session, listId, targetSymbol, false);
        }
    }

    public final void release() {
        synchronized (bufferLock) {
            clearBuffer();
        }
    }

    /**
     * Clears off the (offscreen) rendering buffer.
     */
    public final void clearBuffer() {
        // Zero dimensions never match the panel size, so the next paint or renderRows builds a new
        // buffer.
        synchronized (bufferLock) {
            // Throw out graphics (may have references to heavyweight objects)
            if (bufferGraphics != null) {
                bufferGraphics.dispose();
                bufferGraphics = null;
            }

            // Throw out image (may have references to heavyweight objects)
            if (bufferImage != null) {
                bufferImage.flush();
                bufferImage = null;
            }

            // Reset dimensions
            bufferWidth = bufferHeight = 0;
        }
    }

    /**
     * Drawn straight on screen in XOR mode. Drawing the same rectangle twice erases it, so the old
     * box at hoverX/hoverY is drawn again to remove it before the new one. Passing -1, -1 only
     * erases. The box is the selected name's text width and height plus 4 pixels.
     */
    private final void drawDragBox(int x2, int y2) {
        Graphics g = null;
        try {
            g = getGraphics();
            g.setXORMode(getBackground());
            final int w2 = g.getFontMetrics().stringWidth(selected.name) + 4;
            final int h2 = g.getFontMetrics().getHeight() + 4;
            if (hoverX > 0)
                g.drawRect(hoverX, hoverY, w2, h2);
            hoverX = x2;
            hoverY = y2;
            if (x2 > 0)
                g.drawRect(x2, y2, w2, h2);
        } finally {
            if (g != null)
                g.dispose();
        }
    }

    /**
     * Draws a dotted horizontal line into the offscreen buffer.
     */
    private final void drawDottedHLine(final int y, final int x, final int stopX) {
        // Plots every second pixel. Nothing is drawn when stopX is not above x.
        for (int sx = x; sx < stopX; sx += 2) {
            bufferGraphics.drawLine(sx, y, sx, y);
        }
    }

    /**
     * Paints a single line of text at the given node and y-offset.
     * <br>
     * Graphics context <code>bufferGraphics</code> must be set to the (offscreen)
     * text buffer, otherwise window (displayed) will simply be written over.
     *
     * @param node Node to extract text from.
     * @param y    Relative offset from top of panel.
     * @param hl   True if line is to be highlighted
     */
    private final void paintRow(OutlineNode node, int y, boolean hl) {
        // If rendering buffer is inaccessible, there's nothing we can do
        if (bufferGraphics == null)
            return;

        // For depth index 2 with an icon and no description, x = 16*3 + 16 - 4 = 60. Without an
        // icon it is 48. With a description it is 60 - 10 = 50.
        NodeHandle h = rowFor(node);

        // Nodes without an icon move left; nodes with a description are indented less per level
        final int x = 16 * (NodeHandle.getIndex(h) + 1) + 16 - 4
                - (node.getIcon(NodeHandle.isPending(h)) == null ? 12 : 0) - (node.description != null ? NodeHandle.getIndex(h) * 5 : 0);

        // In order to write tagged/active symbols in the row font,
        // the font has to be changed
        Font oldFont = (node.visible || node.active) && rowFont != null ? bufferGraphics.getFont() : null;
        FontMetrics oldFontMetrics = bufferFontMetrics;
        if (oldFont != null) {
            bufferGraphics.setFont(rowFont);
            // Metrics are swapped too, so the highlight width below is measured in the row font.
            bufferFontMetrics = bufferGraphics.getFontMetrics();
        }

        // -- DRAW SELECTION --------------------------------------------------------
        // If selected, draw filled box.  Otherwise, ensure that no existing selection
        // exists.  (Note that we use the width of the text to fill
        // the background only the needed amount.)

        if (hl) {
            // With hl set on a row that is no longer selected, the box is filled with the
            // background to erase its old highlight. Without hl, the text is drawn over whatever
            // is already there.
            Color c = selected == node ? selectedBackground : getBackground();
            bufferGraphics.setColor(c);
            // Fill covers the text width plus 4 pixels, 15 high, starting 1 pixel below the row
            // top.
            bufferGraphics.fillRect(x - 1, y + 1, bufferFontMetrics.stringWidth(node.name) + 4, 15);
        }

        // -- DRAW TEXT -------------------------------------------------------------
        // Selected text is drawn in the selection foreground color.
        Color c = selected == node ? selectedForeground : getForeground();
        bufferGraphics.setColor(c);

        // Under a locked list, with the option on, the row shows its description instead of its
        // name.
        if (node.parent != null && node.parent.locked && session.getBooleanProperty("watchListsBySymbol", false)) {
            // Baseline at y + 12 keeps the text inside its 16-pixel row.
            bufferGraphics.drawString(node.description, x, y + 16 - 4);
        } else {
            bufferGraphics.drawString(node.name, x, y + 16 - 4);
        }

        if (oldFont != null) {
            bufferGraphics.setFont(oldFont);
            bufferFontMetrics = oldFontMetrics;
        }
    }

    /**
     * Draws all data (background, lines and text) to the offscreen buffer.
     */
    public final void renderRows() {
        final Dimension d = size();

        // Any exception ends this pass with the buffer drawn only as far as it got.
        try {
            // If the layout has changed, we need to recreate the buffer.
            if ((d.width != bufferWidth) || (d.height != bufferHeight)
                    || bufferGraphics == null) {
                // Clean up old buffer
                clearBuffer();

                // If we are displaying (at least some region), create the
                // buffer and set the new width/height
                if (d.width > 0 && d.height > 0) {
                    // Synchronize on buffer-modifying widgets
                    synchronized (bufferLock) {
                        // createImage gives null while the panel is not displayable. The zero
                        // dimensions left by clearBuffer make the next call try again.
                        bufferImage = createImage(d.width, d.height);
                        if (bufferImage == null)
                            return;

                        bufferGraphics = bufferImage.getGraphics();

                        if (bufferGraphics == null)
                            return;

                        if (rowFont != null) {
                            bufferGraphics.setFont(getFont());
                            bufferFontMetrics = bufferGraphics.getFontMetrics();
                        }

                        // Save new dimensions and font metrics
                        bufferGraphics.setFont(getFont());
                        bufferFontMetrics = bufferGraphics.getFontMetrics();
                        bufferWidth = d.width;
                        bufferHeight = d.height;
                    }
                }
                // Otherwise, we're empty/inaccessible.  Bail out.
                else {
                    return;
                }
            }

            // -- BEGIN RENDERING -------------------------------------------------------
            // Erase contents
            bufferGraphics.setColor(getBackground());
            bufferGraphics.fillRect(0, 0, bufferWidth, bufferHeight);

            // Limit drawing to the rows that fit
            final int topRow = scrollOffset;
            // One row past the full rows covers a partly visible last row, capped at rowCount.
            // Height 300, offset 5 and 40 rows give rows 5 through 23.
            final int bottomRow = Math.min(topRow + (bufferHeight / 16) + 1, rowCount);

            // Draw nodes, setting indentation scheme
            if (rows != null && rows.size() > 0) {
                NodeHandle h = null;
                // Tracks the least indented row drawn, used for the ancestor lines below.
                NodeHandle topHandle = (NodeHandle) rows.elementAt(topRow);

                for (int i = topRow; i < bottomRow; ++i) {
                    h = (NodeHandle) rows.elementAt(i);
                    OutlineNode node = NodeHandle.nodeOf(h);

                    // Indent children by depth
                    final int x = 16 * (NodeHandle.getIndex(rowFor(node)) + 1) - NodeHandle.getIndex(h) * 5;
                    final int y = (i - topRow) * 16;

                    bufferGraphics.setColor(getForeground());

                    // -- BLOCK GRAPHICS ------------------------------------------------------

                    // Draw edge line for leaf:  line is drawn until last node
                    // closes block
                    if (node.nextSibling != null) {
                        // Span in rows from this row down to its next sibling. A sibling not in
                        // rows gives -1 from indexOfRow, so the span is negative and no line is
                        // drawn.
                        int deepestIndex = Math.min(indexOfRow(node.nextSibling) - i, bottomRow);
                        drawDottedVLine(x - 8, y + 8, y + 8 + (deepestIndex * 16));
                    }
                    // If the previous sibling is scrolled off the top, draw the
                    // line down from the top edge
                    for (int j = 0; j < i; ++j) {
                        OutlineNode n = NodeHandle.nodeOf((NodeHandle) rows.elementAt(j));

                        if ((n.nextSibling == node) && (j < topRow)) {
                            drawDottedVLine(x - 8, 0, y + 8);
                        }
                    }

                    // Child edge line below an expanded node
                    if (NodeHandle.isPending(h)) {
                        // Short stub from this row's bottom into the first child row.
                        drawDottedVLine(x + 8 - 5, y + 16 - 2, y + 16 + 8);
                    }

                    // Draw the tee for this node -- use dashed line so much cleaner
                    bufferGraphics.setColor(getForeground());
                    drawDottedHLine(y + 8, x - 8, x + 8 - 12);

                    // -- PLUS/MINUS BOX ------------------------------------------------------
                    // If node has children, draw box with plus or minus in it
                    // depending on expansion state
                    if (node.hasChildren()) {
                        // Box with background fill and foreground border
                        bufferGraphics.setColor(getBackground());
                        // Box sits at 16 * depth + 4 and is 8 by 8. mousePressed hit-tests the
                        // same rectangle, so both must change together.
                        bufferGraphics.fillRect(16 * NodeHandle.getIndex(h) + 4, y + 4, 8, 8);
                        bufferGraphics.setColor(getForeground());
                        bufferGraphics.drawRect(16 * NodeHandle.getIndex(h) + 4, y + 4, 8, 8);

                        // Draw minus sign
                        bufferGraphics.drawLine(16 * NodeHandle.getIndex(h) + 4 + 2, y + 8,
                                16 * NodeHandle.getIndex(h) + 4 + 8 - 2, y + 8);

                        // Draw additional line to convert minus to plus
                        if (!NodeHandle.isPending(rowFor(node))) {
                            // The vertical bar turns the minus into a plus, so only pending rows
                            // keep the minus.
                            bufferGraphics.drawLine(16 * NodeHandle.getIndex(h) + 8, y + 4 + 2,
                                    16 * NodeHandle.getIndex(h) + 8, y + 4 + 8 - 2);
                        }
                    }

                    // -- DRAW ICON -----------------------------------------------------------
                    // If node has icon, draw it (see paintRow()).  Overwrites anything drawn but comes out fine.
                    Image img;
                    if ((img = NodeHandle.nodeOf(h).getIcon(NodeHandle.isPending(h))) != null) {
                        bufferGraphics.drawImage(img, x + 3, y, this);
                    }

                    // -- DRAW NODE -----------------------------------------------------------
                    // Paint row for node in currently active colors
                    if (NodeHandle.nodeOf(h).name != null) {
                        // The selected row is painted with hl so its highlight is filled after the
                        // tree lines.
                        final boolean hl = node == selected ? true : false;
                        paintRow(node, y, hl);
                    }

                    // Note furthest back indent
                    if (NodeHandle.getIndex(h) < NodeHandle.getIndex(topHandle)) {
                        topHandle = h;
                    }
                }

                // -- DRAW VANISHING HBARS ------------------------------------------------
                // For every ancestor of the least indented row that has a following
                // sibling, draw the vertical line over the full height (ugly hack!)
                for (h = topHandle; h != null && (h = rowFor(NodeHandle.nodeOf(h).parent)) != null; ) {
                    if (NodeHandle.nodeOf(h).nextSibling != null) {
                        drawDottedVLine(16 * (NodeHandle.getIndex(h) + 1) - 8, 0, bufferHeight);
                    }
                }
            }

            // -- FINISHING TOUCHES -----------------------------------------------------
            // Draw border
            bufferGraphics.setColor(getForeground());
            // scrollBarWidth is 1 when no scroll bar shows, keeping the right edge inside the
            // panel.
            bufferGraphics.drawRect(0, 0, bufferWidth - scrollBarWidth, bufferHeight - 1);
        } catch (Exception bloopThis) {
        }
    }

    /**
     * Draws a dotted vertical line into the offscreen buffer.
     */
    private final void drawDottedVLine(final int x, final int y, final int stopY) {
        for (int sy = y; sy < stopY; sy += 2) {
            bufferGraphics.drawLine(x, sy, x, sy);
        }
    }

    private final void setMenuItemEnabled(PopupMenu m, String action, boolean enable) {
        // Changes only the first item with the command. A command the menu lacks changes nothing.
        for (int i = 0; i < m.getItemCount(); ++i) {
            MenuItem mi = m.getItem(i);
            if (mi.getActionCommand().equals(action)) {
                mi.setEnabled(enable);
                break;
            }
        }
    }

    protected final void finalize() throws Throwable {
        release();
    }

    public final void fireActionEvent() {
        // The event has a null command, so listeners can only tell it apart by its source.
        actionListener.actionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, null));
    }

    /**
     * Retrieves the index of the row at the given point.
     *
     * @param x - x position in layout coordinates.
     * @param y - y position in layout coordinates.
     * @return index of row or <code>-1</code> if there is no row (panel doesn't
     *         necessarily fill its dimensions).  <code>y / 16</code> works since each
     *         'row' occupies 16 pixels.
     *         <p/>
     *         The range check is synchronized on the model so that concurrent
     *         updates don't lead to index errors.
     */
    private final int rowIndexAt(int x, int y) {
        int i = 0;

        try {
            // y 50 with offset 3 gives row 6. An index outside the shown rows triggers a refresh
            // and returns -1.
            i = y / 16 + scrollOffset;
            // Same lock as rebuildVisible, so rowCount is not read halfway through a rebuild.
            synchronized (watchListStore) {
                if (i < 0 || i > rowCount - 1) {
                    refresh();
                    return -1;
                }

                return i;
            }
        } catch (Exception bug) {
            Logger.reportException(
                    "TV.01 index=" + i + "/" + rows.size() + " " + rowCount, bug);
        } catch (Throwable bug) {
            Logger.debugPrint(
                    "TV.02 index=" + i + "/" + rows.size() + " " + rowCount);
            bug.printStackTrace();
        }

        return -1;
    }

    /**
     * Retrieves the node selected in the tree.
     *
     * @return Selected node, or <code>null</code> if no node has been
     *         highlighted (also possible for trees with no nodes).
     */
    public final OutlineNode getSelected() {
        return selected;
    }

    /**
     * Returns the next sibling when <code>forward</code>, otherwise the previous sibling.
     */
    public final OutlineNode getAdjacent(OutlineNode node, boolean forward) {
        if (forward) {
            return node.nextSibling;
        } else {
            OutlineNode n;
            // Top-level nodes have no parent, so their sibling chain starts at the root. The walk
            // returns null for a first sibling or a node not in the chain.
            n = node.parent == null ? watchListStore.getRoot() : node.parent.firstChild;
            while (n != null) {
                if (n.nextSibling == node)
                    return n;
                n = n.nextSibling;
            }
        }

        return null;
    }

    /**
     * Gets the row for a node.
     *
     * @return Associated row or <code>null</code> if the node is not mapped.
     */
    private final NodeHandle rowFor(OutlineNode node) {
        // Null is answered without a lookup, since Hashtable.get throws on a null key.
        return node != null ? (NodeHandle) rowsByNode.get(node) : null;
    }

    /**
     * Determines the index of the given node.
     */
    private final int indexOfRow(OutlineNode node) {
        // Linear scan of the shown rows. Returns -1 for a node that is not shown.
        for (int i = 0; i < rows.size(); i++) {
            if (NodeHandle.nodeOf((NodeHandle) rows.elementAt(i)) == node) {
                return i;
            }
        }

        return -1;
    }

    public final void keyPressed(KeyEvent s) {
        indexOfRow(selected);
        NodeHandle h = rowFor(selected);

        switch (s.getKeyCode()) {
            case KeyEvent.VK_LEFT:
                if (NodeHandle.isPending(h)) {
                    h.tick();
                    refresh();
                }
                break;

            case KeyEvent.VK_RIGHT:
                if (selected.hasChildren() && !NodeHandle.isPending(h)) {
                    h.tick();
                    refresh();
                }
                break;

            // Activates the selection and takes the focus back.
            case KeyEvent.VK_ENTER:
                fireActionEvent();
                requestFocus();
                break;
        }
    }

    public final void keyReleased(KeyEvent s) {

    }

    public final void keyTyped(KeyEvent s) {

    }

    public final void mouseClicked(MouseEvent event) {
        // Only right clicks open a popup menu
        if (event.getModifiers() != InputEvent.BUTTON3_MASK)
            return;

        // Proper selection will have been made on a press event
        int x = event.getX();
        int y = event.getY();
        int index = rowIndexAt(x, y);

        if (index == -1)
            return;

        OutlineNode node = ((NodeHandle) rows.elementAt(index)).getNode();

        // Show the popup menu as appropriate
        if (node.selected) {
            // Nodes with the visible flag, which setTagged sets, get the menu with Remove Tag.
            if (node.visible) {
                // Activate/deactivate available menu options
                setMenuItemEnabled(taggedMenu, copySymCommand, session.watchLists.size() > 1);
                setMenuItemEnabled(taggedMenu, moveSymCommand, session.watchLists.size() > 1);
                taggedMenu.show(this, x, y);
            } else {
                // Activate/deactivate available menu options
                setMenuItemEnabled(symbolMenu, copySymCommand, session.watchLists.size() > 1);
                setMenuItemEnabled(symbolMenu, moveSymCommand, session.watchLists.size() > 1);
                symbolMenu.show(this, x, y);
            }
        }
        else if (node.checked) {
            // Under a locked list the other lists must hold at least two; otherwise one list is
            // enough.
            if (node.parent.locked)
                setMenuItemEnabled(addMenu, addSymCommand, session.watchLists.size() > 1);
            else
                setMenuItemEnabled(addMenu, addSymCommand, session.watchLists.size() > 0);
            addMenu.show(this, x, y);
        }
    }

    public final void mouseDragged(MouseEvent s) {
        final int x = s.getX();
        final int y = s.getY();

        if (selected == null)
            return;

        // Nodes without a description are expanded instead of dragged.
        if (selected.description == null) {
            rowFor(selected).markPending();
            refresh();
            return;
        }

        drawDragBox(x, y);
    }

    public final void mouseEntered(MouseEvent s) {
    }

    public final void mouseExited(MouseEvent s) {
    }

    public final void mouseMoved(MouseEvent s) {
    }

    public final void mousePressed(MouseEvent event) {
        int x = event.getX();
        int y = event.getY();

        int i;
        NodeHandle h;
        synchronized (watchListStore) {
            i = rowIndexAt(x, y);

            if (i == -1)
                return;

            h = (NodeHandle) rows.elementAt(i);
        }

        if (h == null) {
            return;
        }

        // Save last selection so a second click on it can activate
        final OutlineNode oldSelection = selected;

        OutlineNode node = NodeHandle.nodeOf(h);

        final int rowTop = (i - scrollOffset) * 16;

        try {
            setSelected(node);
        } catch (Exception bug) {
            Logger.reportException("TV.03", bug);
        }

        // -- PLUS/MINUS BOX HIT DETECT ---------------------------------------------
        // Grab the bounding box for the plus/minus box

        Rectangle pmBox = null;
        try {
            int childIndex = NodeHandle.getIndex(h);
            // Same box as drawn in renderRows: x 16 * depth + 4, y row top + 4, 8 by 8.
            pmBox = new Rectangle(16 * childIndex + 4, rowTop + 4, 8, 8);
        } catch (Exception bug) {
            Logger.reportException("TV.04", bug);
        }

        // -- EXPANSION/COLLAPSE & ACTIVATION HIT DETECT ----------------------------
        try {
            // Right clicks neither expand nor activate
            if (event.getModifiers() != InputEvent.BUTTON3_MASK) {
                // Expand or collapse if box is clicked
                if (pmBox.inside(x, y)) {
                    h.tick();

                    refresh();

                    return;
                }

                // -- ACTIVATION --------------------------------------------------------
                long time = event.getWhen();

                // A second click on the same node within 333 ms activates it
                if ((node == oldSelection) && (time - lastClickTime < 333l)) {
                    h.tick();
                    refresh();

                    // Do not attempt to activate levels that don't activate
                    if (node.description != null)
                        fireActionEvent();

                    return;
                }

                lastClickTime = time;
            }
        } catch (Exception bug) {
            Logger.reportException(
                    "TV.05 " + NodeHandle.describe(h) + " " + OutlineNode.describe(node), bug);
        }

        try {
            refresh();
        } catch (Exception bug) {
            Logger.reportException("TV.06", bug);
        }
    }

    public final void mouseReleased(MouseEvent s) {
        int x = s.getX();
        s.getY();

        // Erases the last drag box without drawing a new one.
        drawDragBox(-1, -1);

        repaint();

        // User dragged out of the panel horizontally
        if (x > size().width || x < 0) {
            fireActionEvent();
        }
    }

    /**
     * Navigates from <code>branchNode</code> to <code>toNode</code>, opening
     * folders and updating the selection state/visual representation.
     *
     * @param branchNode Node at level of child beginning to change.
     * @param toNode     Node to navigate to.
     * @param forward    True if we should walk forward through the levels, false for backward
     * @param onlyLeaves True if we should only stop at visible leaves
     * @return True if we were successful, false if couldn't navigate.
     */
    public final boolean navigateTo(OutlineNode branchNode,
                                    OutlineNode toNode, boolean forward, boolean onlyLeaves) {
        // -- CALCULATE SUBNODE INTERSECT --------------------------------------
        // Determine what direct subnode (leaf or branch) we need to dig into.
        // If branchNode == toNode, then this is the last iteration.

        OutlineNode leaf = null;

        // If nodes differ, walk to highest level
        if (branchNode != toNode) {
            // Get level before branching node on leaf's branch
            leaf = toNode;
            // Climbs from toNode to its ancestor that is a direct child of branchNode.
            while ((leaf != null) && (leaf.parent != branchNode)) {
                leaf = leaf.parent;
            }

            // If the leaf search has run up off the tree, we aren't
            // below the branch.  Intersect fails
            if (leaf == null) {
                return false;
            }
        }

        // -- NODE IS BRANCH, RECURSE FOR DIRECT DESCENDENT --------------------

        if ((leaf != null) && (leaf.firstChild != null)) {
            if (navigateTo(leaf, toNode, forward, onlyLeaves)) {
                return true;
            }

            // Recurse through all other children
            OutlineNode n = getAdjacent(leaf, forward);
            while (n != null) {
                if (navigateTo(n, n, forward, onlyLeaves)) {
                    return true;
                }

                n = getAdjacent(n, forward);
            }

            return false;
        }

        // -- NODE IS LEAF ------------------------------------------------------
        // Attempt to find the next suitable leaf

        OutlineNode deepStart;
        // Reaching here with toNode different from branchNode means toNode is a childless direct
        // child of branchNode, so the search goes on from its neighbour.
        if (toNode != branchNode) {
            deepStart = getAdjacent(toNode, forward);
        } else {
            // Start at the first child when moving forward
            if (forward) {
                deepStart = branchNode.firstChild;
            } else // Move to end of children
            {
                deepStart = branchNode.firstChild;
                while ((deepStart != null) && (deepStart.nextSibling != null)) {
                    deepStart = deepStart.nextSibling;
                }
            }
        }

        // Traverse all siblings to the right/left and see if we have anything that works
        for (; deepStart != null; deepStart = getAdjacent(deepStart, forward)) {
            if (deepStart.firstChild != null) {
                if (navigateTo(deepStart, deepStart, forward, onlyLeaves)) {
                    return true;
                }
            } else if (!onlyLeaves || deepStart.visible) {
                break;
            }
        }

        // If we found a leaf, update its branch and select it
        if (deepStart != null) {
            if (branchNode.parent != null) {
                // The branch and its parent are marked pending first, so the leaf is in rows when
                // setSelected looks up its index.
                collapseNear(branchNode.parent, branchNode.parent);
            }
            collapseNear(branchNode, branchNode);

            setSelected(deepStart);
            requestFocus();
            return true;
        }

        return false;
    }

    public final void paint(Graphics g) {
        if (repainting)
            return;

        // Check dimensions -- rebuild view if a resize has happened
        boolean needRefresh = false;
        Dimension d = size();
        // A size change since the last render rebuilds the buffer before it is drawn.
        if (d.width != bufferWidth || d.height != bufferHeight) {
            needRefresh = true;
        }

        if (needRefresh) {
            refresh();
        }

        synchronized (bufferLock) {
            if (bufferImage != null) {
                g.drawImage(bufferImage, 0, 0, this);
            }
        }
    }

    public final void refresh() {
        // The store is locked before the buffer, in the order its own change notices take them,
        // so a paint and a loading thread never wait on each other.
        synchronized (watchListStore) {
        synchronized (bufferLock) {
            try {
                // Blocks paint from re-entering while layout and show calls run.
                repainting = true;

                // Rebuild visibility from updated set of nodes
                rebuildVisible();

                // Determine whether we need a scrollbar, set accordingly
                if (rowCount > bufferHeight / 16) {
                    scrollOffset = Math.min(scrollOffset, rowCount - bufferHeight / 16);
                    // Values are value, visible rows, minimum and maximum. A 300-pixel buffer with
                    // 40 rows gives (offset, 18, 0, 40).
                    scrollBar.setValues(scrollOffset, bufferHeight / 16, 0, rowCount);
                    scrollBar.setPageIncrement(1);
                    scrollBarWidth = scrollBar.preferredSize().width;
                    scrollBar.show();
                } else {
                    scrollBar.hide();
                    scrollBarWidth = 1;
                    // Everything fits, so the view returns to the first row.
                    scrollOffset = 0;
                }

                layout();

                renderRows();

                repaint();
            } catch (Exception bug) {
            } finally {
                repainting = false;
            }
        }
        }
    }

    public final void reselect(OutlineNode node, OutlineNode container) {
        if ((node != null) && (container != null)) {
            setSelected(node);
        }
    }

    /**
     * Sets the font to be used to display row text.
     */
    public final void setRowFont(Font f) {
        rowFont = f;
    }

    public final void setTagged(boolean b) {
        final int listId = getSelectedIndex();
        if (listId == -1)
            return;

        UserConfigRequests.updateWatchlistTags(session, listId, selected.description, b);

        // Set the tag on the local node as well
        selected.visible = b;

        // Flush model with new visibility settings
        watchListStore.notifyChange(false);
        refresh();
    }

    private final void syncRows() {
        // Mark and sweep: every known handle is armed, handles still in the tree are disarmed, and
        // those left armed are dropped.
        synchronized (watchListStore) {
            if (pendingRows == null) {
                pendingRows = new Vector(watchListStore.size());
            }

            // An empty store drops every handle, so rowFor then returns null for all nodes.
            if (watchListStore.size() <= 0) {
                pendingRows.removeAllElements();
                rowsByNode.clear();
                return;
            }

            // Arm all currently bound handles
            for (int i = 0; i < pendingRows.size(); i++) {
                NodeHandle.setArmed((NodeHandle) pendingRows.elementAt(i), true);
            }

            // Fix all rows
            addRowsFor(watchListStore.getRoot());

            // Delete any rows still armed
            for (int i = 0; i < pendingRows.size(); ++i) {
                NodeHandle h = (NodeHandle) pendingRows.elementAt(i);
                if (NodeHandle.isArmed(h)) {
                    pendingRows.removeElementAt(i);
                    // Step back so the element shifted into slot i is not skipped.
                    --i;
                    rowsByNode.remove(NodeHandle.nodeOf(h));
                }
            }
        }
    }

    private final void addRowsFor(OutlineNode root) {
        if (root == null) {
            return;
        }

        // Map row if none mapped for this node, else disarm
        // so that no cull occurs
        NodeHandle h = rowFor(root);
        if (h == null) {
            // A node seen for the first time gets a handle at depth 0. collectVisible sets the
            // real depth.
            h = new NodeHandle(root, 0);
            pendingRows.addElement(h);
            rowsByNode.put(root, h);
        } else {
            NodeHandle.setArmed(h, false);
        }

        // Add children if they exist
        if (root.firstChild != null) {
            addRowsFor(root.firstChild);
        }

        // Add siblings if they exist
        if (root.nextSibling != null) {
            addRowsFor(root.nextSibling);
        }
    }

    /**
     * Recalculates the visible rows based on our current expansion structure.
     */
    private final void rebuildVisible() {
        synchronized (watchListStore) {
            // A new Vector replaces the old one rather than clearing it.
            rows = new Vector();
            rowCount = 0;

            // Make sure we have nodes to show
            if (watchListStore.size() >= 1) {
                // Populate the rows directly by walking down the tree, adding
                // rows as we encounter them
                collectVisible(watchListStore.getRoot(), 0, true);
                rowCount = rows.size();
            }
        }
    }

    private final void collectVisible(OutlineNode scopeNode, int depth, boolean closedFirst) {
        // Return if null encountered or node has no row
        if (scopeNode == null)
            return;

        // Add children of nodes which are expanded
        OutlineNode child = scopeNode.firstChild;
        NodeHandle h = rowFor(scopeNode);
        // A node without a handle ends the walk for its subtree and its later siblings.
        if (h == null)
            return;
        NodeHandle.setIndex(h, depth);
        if (rows.indexOf(h) == -1)
            rows.addElement(h);
        // Callers pass closedFirst true, so children are walked only under pending handles.
        if ((!closedFirst && scopeNode.firstChild != null) || NodeHandle.isPending(h)) {
            collectVisible(child, depth + 1, closedFirst);
        }

        // Remaining node points to siblings and so forth
        if (scopeNode.nextSibling != null) {
            collectVisible(scopeNode.nextSibling, depth, closedFirst);
        }
    }

    /**
     * Paints without clearing the background first.
     */
    public final void update(Graphics g) {
        // The buffer covers the whole panel, so clearing first would only cause flicker.
        paint(g);
    }

    public final void update(Observable o, Object arg) {
        synchronized (watchListStore) {
            syncRows();

            // Ensure that our selection is still valid:
            // the node may have been deleted -- rowFor returns null in that case

            if (rowFor(selected) == null) {
                selected = null;
            }

            // Fall back to the root node
            if (selected == null) {
                selected = watchListStore.getRoot();
            }
        }

        refresh();
    }

}
