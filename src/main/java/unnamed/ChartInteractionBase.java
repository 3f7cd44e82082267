package unnamed;

import java.awt.Color;
import java.awt.Component;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Date;
import java.util.StringTokenizer;
import java.util.Vector;

/** Base class for mouse interaction on chart components.
    It handles mouse clicks, moves, drags, popup menus, tooltips
    and display of Drawable items added by the user.

    Subclasses supply the popup menu, repainting, prompting and
    visibility rules.
*/
public abstract class ChartInteractionBase implements ActionListener {

    // graphical elements list of types Drawable
    protected Vector items; 

    // deleted items vector for undoing deleted items
    protected Vector deleted; 

    protected boolean enabled;    // display items

    protected boolean itemMode;   // enables the item editing and drawing tool menus
    protected boolean showGuides; // show Drawables that are a subclass of TradeArrow

    protected boolean dirty;      // set when an interaction completes, cleared on mouse press
    protected boolean dragging;   // true if user is drawing trendline
    protected ChartAxis axis; // axis the drawing starts on

    protected int anchorX, anchorY;   /* screen coordinates where drawing begins
                               */

    protected int currentX, currentY; /* current screen coordinates while 
                               * user drags trendline
                               */

    protected int tipX, tipY;         // tooltip location

    protected Drawable hoveredItem;   // item under the mouse cursor
    protected MenuBuilder popupMenu;   // current popup menu

    protected Drawable selectedItem;  // item the popup menu acts on
    protected Drawable pendingItem;   // item removed for redrawing, restored if the redraw is cancelled

    // highlighted item
    protected Drawable focusedItem;

    // item being drawn by dragging
    protected NamedTool previewItem;

    // selection state of the preview item kept from the last release
    protected boolean lockedDate; 

    // true while a popup menu is open
    protected boolean drawing;

    /**
     * Mode 4 places text notes, and 0 is the value left after a reset interaction.
     */
    protected int mode;  // current type of trendline to draw

    protected int flags; // bit mask of current hidden pattern flags

    // current filter
    protected String filter;      

    // timer to display tooltip after the cursor hovers over a drawable for a
    // length of time
    protected Thread tooltipThread;    

    // palette of colors to draw drawables with
    protected Color palette[];

    // Drawable class registry
    private final DrawingFactory registry; 

    // current rendering surface, where Drawable objects get added to the Chart
    protected Component canvas;

    /** Constructs an interaction delegate customized to the given drawable factory 
        @param comp a Component to render Drawable items on
        @param pal a new color palette for colored Drawables
        @param src a new Drawable class registry factory for generating Drawables.
    */
    public ChartInteractionBase(Component comp, Color pal[], DrawingFactory src) { 
        items=new Vector(10,1); deleted=new Vector();
        enabled=true; itemMode=true; showGuides=false; dirty=dragging=false; mode=0;

        axis=null; flags=0; filter=null;
        hoveredItem=selectedItem=pendingItem=focusedItem=null; previewItem=null; lockedDate=false; tooltipThread=null;
        // -1 in the anchor coordinates means no drawing gesture is in progress.
        anchorX=anchorY=currentX=currentY=tipX=tipY=-1;
        popupMenu=null; drawing=false;
        canvas=comp; palette=pal; registry=src;
    }

    public void actionPerformed(ActionEvent evt) {
        // handleCommand must run before cancelInteraction, because cancelling clears selectedItem,
        // which most commands act on.
        handleCommand(evt.getActionCommand());
        cancelInteraction();
    }

    public final void addItem(Drawable dw) {
        items.addElement(dw); 
        // Re-adding the item that was taken out for redrawing ends the redraw: pendingItem is
        // cleared and onStateReset runs instead of a repaint.
        if (dw != pendingItem) repaintCanvas(); 
        else { pendingItem=null; onStateReset(); }
    }

    /** buildItemMenu adds the popup menu entries for the given chart item. */
    public void buildItemMenu(Drawable hovered)  {
        // PatternOverlay and TradeArrow items get no item entries.
        if (hovered instanceof PatternOverlay) return;
        if (hovered instanceof TradeArrow) return;
        if (hovered instanceof ChartPattern) {
            ChartPattern cp=(ChartPattern)hovered;
            popupMenu.addItem("Hide All "+cp.getPatternName()+" Patterns", "HIDE_ALL", this);
        } else if (hovered instanceof IndicatorBase) {
            // indicators get no item entries here
        } else {
            if (hovered.isVisible() && itemMode) {
                popupMenu.addItem("Next Color","NEXT_COLOR",this);
                popupMenu.addItem("Previous Color","PREV_COLOR",this);
                popupMenu.clear();
            }
            if (hovered instanceof TextNote && itemMode) {
                TextNote mi=((TextNote) hovered);
                popupMenu.addItem("Edit...","EDIT_ITEM",this);
                popupMenu.addItem(mi.isFlagged() ? "Hide Arrow" : "Show Arrow",mi.isFlagged() ? "HIDE_NOTE_ARROW" : "SHOW_NOTE_ARROW",this);
            }
            if (itemMode) {
                popupMenu.addItem("Delete This Item","DELETE_ITEM",this);
                popupMenu.addItem("Redraw This Item","REDO_ITEM",this);
                popupMenu.addItem("Draw Another","ANOTHER_ITEM",this);
            } else {
                // Outside itemMode only deletion is offered.
                popupMenu.addItem("Delete This Trendline","DELETE_ITEM",this);
            }
        }
    }

    public final void buildToolsMenu(boolean drawItem) {
        int prevItem=0;

        if (hasLastDrawItem()) {
            String txt=itemMode ? "Delete All Items" : "Delete All Trendlines";
            popupMenu.addItem(txt,"Delete All Items",this); prevItem=1;
        }
    
        if (hasDeleted()) { popupMenu.addItem("Undo Delete","Undo Delete",this); prevItem=1; }
        
        Vector v=DrawingFactory.getDrawingTypes();
        if (v.size()>0 && itemMode) {
            if (prevItem!=0) popupMenu.clear();
            MenuBuilder mn=drawItem ? popupMenu.addSubmenu("Drawing Tools") : popupMenu;
            if (!drawItem) popupMenu.clear();
            int categ=-1;
            for(int i=0; i<v.size(); i++) {
                DrawingType d=(DrawingType)v.elementAt(i);
                if (!isKindVisible(d.getId(),null)) continue;
                // clear() is called between entries of different categories, but not before the
                // first.
                if (d.getCategory()!=categ && categ!=-1)
                    mn.clear();
                // The command string is the type name, which handleToolCommand maps back to the
                // type id. The entry for the current mode is marked.
                mn.addItem(d.getName(), d.getName(), mode==d.getId(), this); 
                categ=d.getCategory();
            }
        }
    }

    /** createMenu() returns the popup menu for this component.
        
        @return the popup menu for the associated user interface or chart
        component */
    public abstract MenuBuilder createMenu();

    /**
     * The label comes from the axis the drag started on (this.axis), while the area is the axis
     * passed in.
     */
    final NamedTool createItem(ChartAxis axis, PricePoint pt) {
        NamedTool last=registry.createDrawing(mode,labelFor(this.axis),0,pt);
        last.setArea(axis);

        // Each FibonacciTool gets the z-order, which doubles as a palette index, used least by
        // items of its type. Ties go to the lowest index. With palette counts {2,1,1} the new item
        // gets 1. Existing z-orders must be below palette.length.
        if (last instanceof FibonacciTool) {

            // assign the least used color among items of the same type
            int colors[]=new int[palette.length];

            // count up the number of items with each color in colors[]
            for(int i=0; i<items.size(); i++) {
                Drawable p=(Drawable)items.elementAt(i);
                if (p.getType()==last.getType())
                    colors[p.getZOrder()]++;
            }

            // loop through colors[], finding the drawable color with the least
            // currently used
            int init=0;
            for (int i = 1; i < colors.length; i++)
                if (colors[i] < colors[init]) init = i;

            last.setZOrder(init);
            return last;
        }
        else  return last;
    }

    /** draws items on chart area, using preset text color
        @param axis axis whose items are drawn
        @param graphics graphics object to draw on
        @param highlight only items whose isEmpty() equals this are drawn
        @param elems collects the painted chart elements */
    public final void drawItems(ChartAxis axis, Graphics graphics, boolean highlight, Vector elems) {
        if (!enabled) return;
        int layer=0;

        String lbl=labelFor(axis);

        // The caller's clip is saved here and restored after painting.
        Rectangle r=graphics.getClipBounds();
        graphics.setClip(axis.getHeight(),axis.getLeftEdge(),axis.getBarCount()-axis.getHeight(),axis.getRightEdge()-axis.getLeftEdge());

        String tooltip=focusedItem!=null ? focusedItem.getTooltip() : null;

        // draw all items
        for (int i=0; i<items.size(); i++) {
            Drawable dw=(Drawable) items.elementAt(i);
            // skip items whose label differs from the axis label
            if (dw==null || (lbl==null && dw.getLabel()!=null) || (lbl!=null && dw.getLabel()==null) || 
                    (lbl!=null && dw.getLabel()!=null && !dw.getLabel().equals(lbl))) continue;

            // Outside itemMode only type 0 items are drawn. The item being redrawn is never drawn.
            if (dw==pendingItem || dw.isEmpty()!=highlight || !isKindVisible(dw.getType(),axis) ||
                                                ( !itemMode && dw.getType()!=0 )) continue;

            if (dw instanceof ChartPattern) {
                ChartPattern cp=(ChartPattern)dw;
                // Without a filter, a pattern shows only if its flag bit is set in flags. The
                // confirmed and pending states are shown only while the matching hiding flag is
                // set.
                if ( (filter==null && (cp.getPatternFlag() & flags)==0) ||
                                                (!isHidingPatterns() && cp.isConfirmed()) ||
                                                (!isHidingItems() && cp.isPending()) ) continue;
            }

            // TradeArrow items are drawn only while showGuides is set.
            if (!(dw instanceof TradeArrow) || showGuides) {
                // zOrder indexes the palette, so it must stay below palette.length.
                graphics.setColor(palette[dw.getZOrder()]);
                dw.setArea(axis);
                dw.paint(graphics,layer,elems);
            }
        }

        graphics.setClip(r);
    }

    /** draws selected lines over chart area, in highlight color */
    public final void drawSelected(Graphics graphics, Vector elems) {
        Drawable tmp=focusedItem;
        if (tmp==null) tmp=selectedItem;

        // paint preselected item chart elements
        if (tmp==null) return;

        // elems is cleared only once there is an item to paint, so afterwards it holds just this
        // call's elements. When the item has no area, elems is left empty.
        elems.removeAllElements();
        // selectedItem takes priority over focusedItem when both exist.
        if (selectedItem!=null) tmp=selectedItem;
        ChartAxis pw=tmp.getArea();
        int cls=1;
        if (pw==null) return;
        
        Rectangle r=graphics.getClipBounds();
        graphics.setClip(pw.getHeight(),pw.getLeftEdge(),pw.getBarCount()-pw.getHeight(),pw.getRightEdge()-pw.getLeftEdge());

        // Items that share the same tooltip text are highlighted as one group.
        if (tmp.getTooltip()!=null) {
            for (int i=0;i<items.size();i++) {
                Drawable dw=(Drawable) items.elementAt(i);
                if (dw.getTooltip()==null || !dw.getTooltip().equals(tmp.getTooltip())) continue;
                graphics.setColor(palette[dw.getZOrder()]);
                dw.paint(graphics,cls,elems);
            }
        } else {
            graphics.setColor(palette[tmp.getZOrder()]);
            tmp.paint(graphics,cls,elems);
        }
        graphics.setPaintMode();
        graphics.setClip(r);
    }

    /** draws the item being dragged in XOR mode 
        @param graphics graphics object to draw on */
    public final void drawPreview(Graphics graphics) {
        // Every slope calculation below divides by currentX-anchorX or anchorX-currentX. This
        // early return is what keeps those divisors from being zero, so it must run before them.
        if (previewItem==null || currentX==anchorX) return;
        ChartAxis pw=previewItem.getArea();
        Rectangle r=graphics.getClipBounds();

        graphics.setColor(Color.blue); 
        graphics.setXORMode(Color.green);

        graphics.setClip(pw.getHeight(),pw.getLeftEdge(),pw.getBarCount()-pw.getHeight(),pw.getRightEdge()-pw.getLeftEdge());

        if (previewItem!=null) {
            Date sc_dt=pw.indexToDate(currentX);
            Date ldt=pw.getLastDate();
            int ldx=pw.getBarIndex(ldt);

            // The selection state follows the cursor until a release locks it through lockedDate.
            // It is true only when the cursor is beyond the last bar plus one bar width and that
            // bar index is above 0.
            if (!lockedDate && previewItem.isClickable()) previewItem.setSelected(currentX>ldx+pw.getWidth() && ldx>0);
            int ncy=currentY;

            // set second point inside the pane when the cursor is outside it
            if (currentX<pw.getHeight()) {
                sc_dt=pw.indexToDate(pw.getHeight());
                // adjust ncy to extend trendline
                ncy=anchorY-( (anchorY-currentY)*(anchorX-pw.getHeight())/(anchorX-currentX) );
            }
            if (currentX>=pw.getBarCount()) {
                sc_dt=pw.indexToDate(pw.getBarCount());
                // Past the last bar, the second point is moved to the pane edge and its y is
                // scaled along the same line, using integer division. With anchor (100,200),
                // cursor (300,100) and barCount 250: 200-(100*150/200) = 200-75 = 125.
                ncy=anchorY-( (anchorY-currentY)*(pw.getBarCount()-anchorX)/(currentX-anchorX) );
            }
            // no date under the cursor past the last bar
            if (sc_dt==null && currentX>ldx) {
                sc_dt=ldt;   
                // adjust ncy to extend trendline
                ncy=anchorY-( (anchorY-currentY)*(ldx-anchorX)/(currentX-anchorX) );
            }

            PricePoint pt=new PricePoint(sc_dt,pw.getPriceAt(ncy));
            previewItem.pushState(pt);

            previewItem.paint(graphics,2,null);
        }

        graphics.setPaintMode();
        graphics.setClip(r);
    }

    /** draws tooltip for item under mouse cursor 
        @param g graphics object to draw text on
        @param text tip to draw
        @param cx x screen position of bar hovered under mouse
        @param cy y screen position of bar hovered under mouse
        @param elems painted chart elements the tooltip should avoid
    */
    public final void drawTooltip(Graphics g, String text, int cx, int cy, Vector elems) {
        // Tooltips are drawn only in itemMode. Lines are split on newlines, and empty lines are
        // dropped.
        if (!itemMode) return;
        int maxw=0,maxh=0,fh=g.getFontMetrics().getHeight();

        Vector tips=new Vector();
        StringTokenizer st=new StringTokenizer(text,"\n");
        while (st.hasMoreTokens()) {
            String tip=st.nextToken(); 
            // The 10 pixels of padding give 5 on each side, which matches the text offset of
            // maxx+5.
            int w=g.getFontMetrics().stringWidth(tip)+10;
            if (w>maxw) maxw=w;
            tips.addElement(tip);
        }
        maxh=tips.size()*fh;
        // The width is reduced by 1 and the height by 5 so that the shadow lines, drawn one pixel
        // right and five pixels below the box, stay on the canvas.
        int sw=canvas.getSize().width-1, sh=canvas.getSize().height-5; 
        int maxx=cx+16, maxy=cy+16;
        // The box sits 16 pixels below and right of the cursor and is pushed back inside the
        // canvas. For example, with sw 399, maxw 100 and cx 350, maxx becomes 299.
        if (maxx+maxw>sw) maxx=sw-maxw;
        if (maxy+maxh>sh) maxy=sh-maxh;
        // The clamp to 0 comes last, so on a canvas smaller than the box the left and top edges
        // stay visible.
        if (maxx<0) maxx=0; if (maxy<0) maxy=0;
        if (elems!=null) {
            // move the tooltip below the first overlapping element of kind 5
            for (int i=0;i<elems.size();i++) {
                ChartElement ele=(ChartElement)elems.elementAt(i);
                if (ele.getKind()!=5 ||
                    !ele.intersectsRect(maxx,maxy,maxx+maxw,maxy+maxh)) continue;
                // The box is moved below only the first overlapping element of kind 5.
                if (maxy<ele.height) maxy=ele.height+10;
                break;
            }
        }
        // If the shifted box now covers the cursor, it flips to above and left of it.
        if (cx>=maxx && cx<=maxx+maxw && cy>=maxy && cy<=maxy+maxh) { 
            maxx=cx-maxw-8; maxy=cy-maxh-8;
            if (maxx<0) maxx=0; if (maxy<0) maxy=0;
        }
        g.setColor(Color.yellow);
        g.fillRect(maxx,maxy,maxw,maxh+4); 
        g.setColor(Color.black);
        g.drawRect(maxx,maxy,maxw,maxh+4);
        g.setColor(Color.gray);
        g.drawLine(maxx+1,maxy+maxh+5,maxx+maxw+1,maxy+maxh+5);
        g.drawLine(maxx+maxw+1,maxy+1,maxx+maxw+1,maxy+maxh+5);
        g.setColor(Color.black);
        for (int i=0;i<tips.size();i++)
            g.drawString( (String)tips.elementAt(i), maxx+5,maxy+i*fh+fh);
    }

    /** draws the tooltip at the last hover position
        @param g graphics object to draw on
        @param text tip text to draw on graphics surface
    */
    public final void drawTooltip(Graphics g, String text, Vector elems) {
        drawTooltip(g,text,tipX,tipY,elems);
    }

    protected final void handleCommand(String e) {
        if (e.equals("EDIT_ITEM")) {
            if (selectedItem!=null && selectedItem instanceof TextNote) {
                TextNote mi=(TextNote)selectedItem;
                String newt=promptText(mi.getText());
                // A null or empty answer leaves the note unchanged.
                if (newt!=null && !newt.equals("")) {
                    mi.setText(newt); 
                    repaintCanvas(); 
                    resetInteraction();
                }
            }
        } else if (e.equals("SHOW_NOTE_ARROW")) {
            if (selectedItem!=null && selectedItem instanceof TextNote) {
                ((TextNote) selectedItem).setShowFlag(true);
                repaintCanvas();
            }
        } else if (e.equals("HIDE_NOTE_ARROW")) {
            if (selectedItem!=null && selectedItem instanceof TextNote) {
                ((TextNote) selectedItem).setShowFlag(false);
                repaintCanvas();
            }
        } else if (e.equals("REDO_ITEM")) {
            if (selectedItem!=null) {
                // pendingItem must be set before deleteItem, so the deletion is treated as a
                // redraw. mode becomes the item's type so the next drag draws the same kind.
                // Cancelling or restoring hands the item back through addItem.
                pendingItem=selectedItem;
                deleteItem(pendingItem); 
                mode=pendingItem.getType(); 
            }
        } else if (e.equals("NEXT_COLOR")) {
            if (selectedItem!=null) {
                // The color index wraps from the last palette entry back to 0. The repaint after
                // else runs in both branches.
                if (selectedItem.getZOrder()<palette.length-1) 
                    selectedItem.setZOrder(selectedItem.getZOrder()+1);
                else selectedItem.setZOrder(0); repaintCanvas();
            } 
        } else if (e.equals("PREV_COLOR")) {
            if (selectedItem!=null) {
                // The color index wraps from 0 to the last palette entry.
                if (selectedItem.getZOrder()>0) selectedItem.setZOrder(selectedItem.getZOrder()-1);
                else selectedItem.setZOrder(palette.length-1); repaintCanvas();
            } 
        } else if (e.equals("ANOTHER_ITEM")) {
            if (selectedItem!=null) mode=selectedItem.getType();
        } else if (e.equals("DELETE_ITEM")) {
            if (selectedItem!=null) { deleteItem(selectedItem); resetInteraction(); }
        } else if (e.equals("DELETE_ALL")) {
            deleteAllItems();
            resetInteraction();
        } else if (e.equals("HIDE_ITEM")) {
            if (selectedItem!=null && selectedItem instanceof ChartPattern) {
                ((ChartPattern)selectedItem).setHidden(true);
                repaintCanvas();
            }
        } else if (e.equals("HIDE_ALL")) {
            if (selectedItem!=null && selectedItem instanceof ChartPattern) {
                String nm=((ChartPattern) selectedItem).getPatternName();
                toggleFlag(nm);
            }
        } else if (e.equals("UNHIDE_ALL")) {
            unhideAll();
        } else if (e.equals("Delete Last Item")) {
            deleteLastItem();
        } else if (e.equals("Delete All Items")) {
            deleteAllItems();
        } else if (e.equals("Undo Delete")) {
            undoDelete();
        } else {
            handleToolCommand(e);
        }
    }

    protected final void handleToolCommand(String e) {
        Vector v=DrawingFactory.getDrawingTypes();
        for (int i=0; i<v.size(); i++) {
            DrawingType lb=(DrawingType)v.elementAt(i);
            if (e.equals(lb.getName()) )  {
                setMode(lb.getId());
                break;
            }
        }
    }

    public abstract void onFilterChanged(String filter);
    public abstract void onFlagsChanged(int newFlags);
    public abstract void onShowGuides();

    // property accessors
    public final Component getComponent() { return canvas; }
    public final int getMode() { return mode; }
    public final DrawingFactory getRegistry() { return registry; }
    public final DrawingRenderer getSource() { return registry.getSource(); }
    public final String getFeaturePattern() { return filter; }
    public final Drawable getTooltip() { return focusedItem; }

    /* returns last drawn tool drawable */
    public final Drawable findLastDrawItem() {
        // Searching from the end returns the most recently added NamedTool.
        for (int i=items.size()-1; i>=0; i--) {
            Drawable di=(Drawable)items.elementAt(i);
            if (di instanceof NamedTool)
                return di;
        }
        return null;
    }

    /* returns the item the popup menu acts on */
    public final Drawable getSelected() { return selectedItem; }

    /** finds the trendline under mouse cursor */
    public final Drawable findItemAt(ChartAxis axis, int x, int y, Vector elems) {
        // Hits are taken within 9 pixels of the cursor.
        ChartElement hit=ChartElement.findNearest(x,y,9,elems);
        if (hit!=null) return hit.getAxis(); 
        return null;
    }

    // item under the mouse cursor
    public final Drawable getHovered() { return hoveredItem; }
    public final int getPatternMask() { return flags; }
    public final MenuBuilder getPopupMenu() { return popupMenu; }
    public final boolean isTrendlinesVisible() { return enabled; }
    public final boolean isShowTrades() { return showGuides; }

    /** returns the label of the items drawn on the given axis */
    public abstract String labelFor(ChartAxis axis);

    public final boolean hasLastDrawItem() { return findLastDrawItem()!=null; }
    public final boolean hasDeleted() { return deleted.size()>0; }

    /** asks the user for a note text, starting with the given text */
    public abstract String promptText(String text);

    public final boolean isSelecting() { return dragging; }
    public final boolean isDrawing() { return drawing; }
    public final boolean isHidingItems() { return (flags & ChartPattern.FLAG_BIT_30)!=0; }

    public final boolean isHidingPatterns() { 
        return (flags & ChartPattern.SIGN_BIT)!=0; 
    }

    public abstract boolean isKindVisible(int kind, ChartAxis axis);

    /** called when a mouse button is pressed.
        @param mod modifier bits (dictate whether a popup menu should be
        displayed, among other things)
        @param axis ChartAxis object affected by mouse click
        @param x horizontal mouse cursor location relative to canvas
        @param y vertical mouse cursor location relative to canvas
        @return always true
    */
    public final boolean onMousePressed(int mod, ChartAxis axis, int x, int y) {
        // a press while the popup menu is open only cancels it
        if (drawing) { cancelInteraction(); return true; }

        dirty=false;

        // A press during a drag is ignored, so the drag in progress keeps its anchor.
        if (dragging) {
            return true;
        }

        canvas.requestFocus();
        // Modifier bit 4 with bit 1 deletes the last tool, and with bit 2 deletes all tools. On
        // its own it restores an item being redrawn, or else marks the popup as open. The menu
        // itself is built on release.
        if ((mod & 4)!=0) {
            if ((mod & 1)!=0) { deleteLastItem(); }
            else if ((mod & 2)!=0) { deleteAllItems(); }
            else {
                // restore an item being redrawn, else open the popup menu
                if (pendingItem!=null) { addItem(pendingItem); resetInteraction(); }
                else {
                    drawing=true; 
                    if (enabled && hoveredItem!=null) { selectedItem=hoveredItem; canvas.repaint(); }
                    return true;
                }
            }
        }

        int end=(axis.getBarIndex(axis.getLastDate())+axis.getWidth());
        // clickable drawings may only start up to the end of the last bar

        if (!isKindVisible(mode,axis)) return true;
        // This drawing is built only to ask isClickable, and it is never added.
        NamedTool dwtmp=getRegistry().createDrawing(mode,null,0,null);

        // The anchor is set only inside the last bar plus one width, unless the drawing is not
        // clickable. Otherwise the anchor stays at -1, and the drag and release handlers ignore
        // the gesture.
        if ( x<=end || !dwtmp.isClickable() ) {
            anchorX=x;
            anchorY=y;
            // what axis area is the trendline being drawn on?
            this.axis=axis; 
        }
        return true;
    }

    public final boolean onMouseDragged(int mod, ChartAxis axis, int x, int y) {
        if (anchorX==-1 || anchorY==-1 || this.axis==null) return false;
        dragging=true;

        currentX=x; currentY=y;
        Date bprev=this.axis.indexToDate(anchorX);
        Date bnxt=this.axis.indexToDate(currentX);
        // The preview is created only once per gesture, on the first drag where both ends map to
        // dates.
        if (bprev!=null && bnxt!=null && previewItem==null) {
            previewItem=createItem(axis,new PricePoint(bprev,this.axis.getPriceAt(anchorY)));
            PricePoint pt=new PricePoint(bnxt,this.axis.getPriceAt(currentY));
            previewItem.onPointUpdated(pt);
        } else {
            // When neither end has a date, setMode keeps the mode but drops the anchor, so
            // dragging stops until the next press.
            if (bprev==null && bnxt==null) setMode(mode);
        }

        String tooltip=null;
    
        // Modifier bit 1 suppresses the drag tooltip.
        if ((mod & 1)==0 && previewItem!=null && previewItem.getTooltip()!=null) {
            tooltip=previewItem.getTooltip();
        }

        showTooltip(tooltip); canvas.repaint();
        return true;
    }

    /** called when the mouse cursor moves, and is used to determine
        if the Drawable that the user cursor hovers over should be
        highlighted.  It will also signal if the tooltip associated
        with the highlighted item should be displayed.  

        @param mod modifier bits of the mouse event
        @param axis ChartAxis object affected by mouse event
        @param x horizontal mouse cursor location relative to canvas
        @param y vertical mouse cursor location relative to canvas
        @return always true
    */
    public final boolean onMouseMoved(int mod, ChartAxis axis, int x, int y, Vector elems) {
        if (tooltipThread!=null && tooltipThread.isAlive()) tooltipThread=null;
        if (axis==null || elems==null) hoveredItem=null; else hoveredItem=findItemAt(axis,x,y,elems);
        if (hoveredItem==null && tooltipThread!=null) { tooltipThread=null; }

        // focusedItem only follows the hover once it is already set. Moving the mouse never sets
        // it from null.
        if (focusedItem!=null && hoveredItem!=focusedItem) {
            focusedItem=hoveredItem;
        }

        // display cursor and tooltip if mouse is over an item
        if (axis!=null && hoveredItem!=null && !dragging) { // display the tooltip
            // paint tooltip at current mouse <X,Y> coordinates
            tipX=x; tipY=y;
            // draw the tooltip after a certain amount of time expires
            tooltipThread=new DelayedRepaintThread(this);
            tooltipThread.setName("Tooltip"); tooltipThread.start();
            setCursorType(Frame.HAND_CURSOR);
        } else {
            // Mode 4 gets a text cursor. Other visible non-zero modes get a crosshair.
            if (axis!=null && mode==4) {
                setCursorType(Frame.TEXT_CURSOR);
            } else {
                if (isKindVisible(mode,axis) && mode!=0) 
                    setCursorType(Frame.CROSSHAIR_CURSOR);
                else setCursorType(Frame.DEFAULT_CURSOR);
            }
        }
        if (dragging) { // display the trendline
            onMouseDragged(mod,axis,x,y);
        } else {
            anchorY=y;
        }
        return true;
    }

    public final boolean endAction(int mod, ChartAxis axis, int x, int y) {
        // A release while the popup is open builds the menu for the hovered item at the release
        // point.
        if (drawing) {
            if (enabled && hoveredItem!=null) startDrawing(x,y);
            return true;
        }
        if (anchorX==-1 || anchorY==-1) return false;
    
        // Mode 4 places a TextNote at the release point. The anchor is cleared before the text is
        // checked, so an empty or cancelled prompt leaves no drag pending, and any item being
        // redrawn is restored.
        if (enabled && anchorX>=0 && this.axis!=null && mode==4) {
            Date price=axis.indexToDate(x);
            if (price!=null) {
                String initTxt="";
                // When a note is being redrawn, its old text is offered as the starting value.
                if (pendingItem!=null && pendingItem instanceof TextNote) {
                    initTxt=((TextNote)pendingItem).getText();
                }
                String newt=promptText(initTxt);
                anchorY=anchorX=-1; 
                if (newt!=null && !newt.equals("")) {
                    axis.getPriceAt(y);
                    PricePoint pt=new PricePoint(price,this.axis.getPriceAt(y));
                    NamedTool dw=new TextNote(labelFor(this.axis),0,pt,newt,true,registry.getSource());
                    dw.setArea(axis);
                    addItem(dw); resetInteraction();
                    return true;
                }
                if (pendingItem!=null) { addItem(pendingItem); resetInteraction(); return true; }
            }
        }

        if (dragging && previewItem!=null) {
            showTooltip(null);
            // commit the dragged item unless modifier bit 4 is set
            if ((mod & 4)==0) {
                // A drawing that is not selectable takes more than one drag. It is initialized and
                // kept as the preview without setMode, so the next drag continues it.
                if (!previewItem.isSelectable()) {
                    previewItem.initialize();
                    lockedDate=previewItem.isSelected();
                    return true;
                }
                // onReset runs on the preview before it joins the item list.
                previewItem.onReset(); 
                addItem(previewItem); 
                resetInteraction();
            } else {
                if (pendingItem!=null) { addItem(pendingItem); resetInteraction(); }
                onStateReset();
            }
            // setMode keeps the current mode, so the user can draw another item of the same kind
            // right away.
            setMode(mode);
        }
        return true;
    }

    public abstract void onStateReset();

    public final void deleteAllItems() {
        // The undo buffer is replaced by the NamedTool items removed here, newest first. Items
        // that are not NamedTool stay in the list. With tools A, B, C, deleted becomes C, B, A.
        deleted.removeAllElements();
        while (hasLastDrawItem()) {
            Drawable dw=findLastDrawItem();
            deleted.addElement(dw);
            items.removeElement(dw); 
        }
        focusedItem=hoveredItem=null;
        repaintCanvas();
    }
    
    public final void deleteLastItem() {
        Drawable dw=findLastDrawItem();
        if (dw!=null) deleteItem(dw); 
    }

    public final void deleteItem(Drawable dw) {
        if (items.indexOf(dw)<0) return;
        // Only NamedTool deletions replace the undo buffer. Deleting any other item leaves the
        // previous buffer in place for undo.
        if (dw instanceof NamedTool) { 
            deleted.removeAllElements();
            deleted.addElement(dw);
        }
        items.removeElement(dw);
        if (dw==focusedItem) focusedItem=null;
        if (dw==hoveredItem) hoveredItem=null;
        // Deleting the item being redrawn skips the repaint and calls onStateReset, because the
        // item is expected to come back.
        if (dw!=pendingItem) repaintCanvas();
        else onStateReset();
    }

    public final void resetInteraction() {
        setMode(0); 
        dirty=true;
        hoveredItem=pendingItem=focusedItem=selectedItem=null;
    }

    public final void cancelInteraction() {
        anchorX=anchorY=-1;
        dragging=false; drawing=false;
        if (selectedItem!=null) selectedItem=null;
        // The menu is built once more before the reference is dropped.
        if (popupMenu!=null) { popupMenu.build(); popupMenu=null; }
    }

    public abstract void repaintCanvas();

    public final void setMode(int m) {
        // Clearing previewItem makes drawPreview draw nothing until the next drag.
        mode=m; hoveredItem=previewItem=null; 
        anchorX=anchorY=-1; axis=null; 
        dragging=false; axis=null;
    }

    public final void setFeaturePattern(String filter) { 
        this.filter=filter; onFilterChanged(this.filter); 
    }

    public final void setHidingPatterns(boolean value) {
        setFlag(ChartPattern.SIGN_BIT,value);
    }

    public final void setCursorType(int type) {
        Component currt=canvas.getParent();
        while (currt!=null && !(currt instanceof Frame)) currt=currt.getParent();
        if (currt!=null) { ((Frame) currt).setCursor(type); }
    }

    public final void setPatternMask(int newFlags) {
        // onFlagsChanged runs only when newFlags adds a bit not already set. Removing bits alone
        // gives onStateReset. For example, flags 0110 with newFlags 0010 leaves the OR unchanged,
        // so onStateReset runs. As in setFlag, flags is already updated when the callback runs
        // (the reload it starts asks for the new mask).
        boolean added=(flags | newFlags) != flags;
        flags=newFlags; 
        if (added) onFlagsChanged(newFlags);
        else onStateReset();
    }

    public final void setFlag(int flag, boolean value) {
        if (value) flags|=flag; else flags&=~flag;
        // The flag is already updated when the callback runs.
        if (value) onFlagsChanged(flag); else onStateReset();
    }

    public final void setHidingItems(boolean value) {
        setFlag(ChartPattern.FLAG_BIT_30,value);
    }
    
    public final void setEnabled(boolean on) { enabled=on; }
    public final void setShowTrades(boolean on) { 
        if (showGuides!=on) {
            showGuides=on; 
            if (showGuides) onShowGuides();
            else onStateReset();
        }
    }

    public final void refreshItems(ChartAxis axis) {
        for (int i=0; i<items.size(); i++) {
            Drawable dw=(Drawable)items.elementAt(i);
            // labelFor must not return null here. Items with a null label are never rebound to the
            // axis.
            String lbl=labelFor(axis);
            if (lbl.equals(dw.getLabel())) dw.setArea(axis);
        }
    }
    
    public abstract void onTextChanged(String text);
    public abstract void onDataChanged();

    public final void startDrawing(int x, int y)  {

        popupMenu=createMenu();
        drawing=true;

        if (hoveredItem!=null) 
            buildItemMenu(hoveredItem);

        if (hoveredItem instanceof NamedTool) {
            // Tool items get the drawing tools submenu after their own entries.
            if (popupMenu.getCount()>0)
                popupMenu.clear();
            buildToolsMenu(true);
        }

        hoveredItem=null;
        popupMenu.setSize(x,y);
    }

    public final void toggleFlag(String name) {
        int flag=ChartPattern.patternFlag(name);
        // This flips the pattern's flag bit, hiding the pattern type if it was shown or showing it
        // if it was hidden.
        setFlag(flag,(flags & flag)==0);
    }

    public final void undoDelete() {
        // Walking the buffer backwards puts the items back in their first order: C, B, A in the
        // buffer is re-added as A, B, C. All of them go to the end of the list.
        for (int i=deleted.size()-1; i>=0; i--)
            items.addElement(deleted.elementAt(i));
        deleted.removeAllElements();
        repaintCanvas();
    }

    public final void unhideAll() {
        for (int i=items.size()-1; i>=0; i--) {
            Drawable dw=(Drawable)items.elementAt(i);
            if (dw instanceof ChartPattern) 
                ((ChartPattern)dw).setHidden(false);
        }
        repaintCanvas();
    }

    public abstract void showTooltip(String msg);
}
