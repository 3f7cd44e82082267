package unnamed;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Event;
import java.awt.Frame;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

  /*******************************************************************************
   * Frame window showing a detached chart.  Whenever it is moved or resized
   * the chart's window bounds are captured again.
   ******************************************************************************/
  public class ChartFrame extends Frame
      implements UiConstants, WindowListener, ComponentListener {

    /**
     * Shared by all frames. It is captured on the first show() of any ChartFrame; until then the
     * constructor does not add insets.
     */
    private static Insets windowInsets = null;
    private GlobalContext session;

    public  ChartPanel2 canvas;
    private   int lastWidth;
    private   int lastHeight;

    /***************************************************************************
     * Constructor; basically just like any Frame container except that the
     * dimension info has to be specified.  The size is enlarged by the known
     * window insets and kept within the screen.
     **************************************************************************/
    public
    ChartFrame (GlobalContext session, int x, int y, int width, int height) {
      // The requested size is for the content, so the frame grows by the insets to keep that area.
      if (windowInsets != null) {       
        Logger.debugPrint("offsetting by windowInsets: "+windowInsets);
        width  += windowInsets.left + windowInsets.right;
        height += windowInsets.top  + windowInsets.bottom;
      }
      this.session = session;
      String title = "";
      for (int copyx = 0; copyx < copyrightLines.length; copyx++)
        title += copyrightLines[copyx];
      setTitle (title);

      try {
        // The frame is clamped to the screen, keeping a 25 pixel margin. On a 1280x1024 screen, a
        // width of 1300 becomes x 25 and width 1230. A height of 1000 becomes y 25 and height 949.
        Dimension scrDim = Toolkit.getDefaultToolkit().getScreenSize ();
        if (width >= scrDim.width - 50) {
            x = 25;
            width = scrDim.width - 50;
        }
        if (height >= scrDim.height - 75) {
            y = 25;
            height = scrDim.height - 75;
        }
      } catch (Exception getdimEx) {
        // If the screen size cannot be read, the failure is reported and the size is left
        // unclamped.
        Logger.reportException ("CF.01", getdimEx);
      }

      resize (width, height);
      setLayout (new BorderLayout ());
      move (x, y);

      // Starting size for onResize, which acts only when the size differs from this.
      lastWidth = size().width;
      lastHeight = size().height;
      addWindowListener (this);
      addComponentListener (this);
    }

    /***************************************************************************
     * These get called whenever the size or position of the frame changes.
     **************************************************************************/
    public final void
    componentHidden  (ComponentEvent e) {}
    public final void
    componentMoved   (ComponentEvent e) { onResize(); }
    public final void
    componentResized (ComponentEvent e) { onResize(); }
    public final void
    componentShown   (ComponentEvent e) {}

    public static final ChartFrame
    createFor (GlobalContext parentSession,
	      ChartPanel2 parentChart) {
      Dimension dim = parentChart.getSize();

      // If the given panel has no size yet, use the chart panel of the most
      // recently added child frame instead.
      if (dim.width < 2) {
        Object child = parentSession.childFrames.lastElement();

        // Only a different chart panel is taken, so a panel is never swapped for itself.
        if (child != null &&
            child instanceof ChartStyleHandler &&
            ((ChartStyleHandler) child).chartView != null &&
            ((ChartStyleHandler) child).chartView != parentChart) {
          parentChart = ((ChartStyleHandler) child).chartView;
          dim = parentChart.getSize ();
        }
      }
      
      // getLocationOnScreen throws IllegalComponentStateException unless the component is showing,
      // so it is called only when showing and sized.
      if (parentChart.isShowing() && dim.width > 1) {
        Point where = parentChart.getLocationOnScreen();
        // A detached chart's location is shifted by the window insets.
        if (windowInsets != null && parentChart.isDetached()) {
          where.x += windowInsets.left;
          where.y += windowInsets.top;
        } 
        // A negative screen position falls back to the chart's saved position.
        if (where.x < 0 || where.y < 0) {
          where.x = parentChart.savedX;
          where.y = parentChart.savedY;
        }
        return new ChartFrame(
          parentSession,
          where.x,
          where.y,
          dim.width,
          dim.height);
      } else {
        // A hidden or unsized chart uses its saved bounds as they stand.
        return new ChartFrame(parentSession, parentChart.savedX,
                      parentChart.savedY, parentChart.defaultWidth, parentChart.defaultHeight);
      }
    }

    /***************************************************************************
     * Forwards all events to the chart panel, or to the applet if there is
     * no chart panel.
     **************************************************************************/
    public final boolean
    handleEvent (Event event) {
      if (canvas != null) return canvas.handleEvent (event);
      else return session.applet.handleEvent (event);
    }

    public final void
    show () {
      super.show();
      // The first frame shown records the insets and enlarges itself once. Frames built later get
      // the insets added in their constructor instead.
      if (windowInsets == null) {
        windowInsets = getInsets();
        Dimension size = getSize();
        setSize (size.width + windowInsets.left + windowInsets.right,
                 size.height + windowInsets.top + windowInsets.bottom);
      }
    }

    /***************************************************************************
     * ChartFrame window was moved or resized, so capture the chart's window
     * bounds again.
     **************************************************************************/
    private final void
    onResize () {
      // Runs on every move as well as every resize, so the saved bounds follow the frame's
      // position.
      ChartStyleHandler g = session.findHandler (this);
      if (g != null) g.captureWindowBounds ();

      // Keep the frame at least 250 pixels wide.
      if (lastWidth != size().width || lastHeight != size().height) {
        // resize fires another componentResized, which reenters this method. The last size is only
        // updated once the width is at least 250. For example, a drag to 200x300 becomes 250x300.
        if (size().width < 250) resize(250, size().height);
        else {
          lastWidth = size().width;
          lastHeight = size().height;
        }
      }
    }
    
    // Dummy window events follow.
    public final void windowActivated   (WindowEvent e) {}
    public final void windowClosed      (WindowEvent e) {}
    
    public final void 
    windowClosing (WindowEvent e) {
      // The frame is only hidden here, not disposed.
      hide ();
      
      // Run modes other than 0 and 1 only hide the frame.
      if (session.detachletMode == 0 || session.detachletMode == 1) {
        if (canvas != null) {
          canvas.onStop ();
          canvas.destroy ();
        } else {
          // No chart panel: let the applet handle the close.
          session.applet.handleEvent
            (new Event (this, 9101, null));
          // Streamers are stopped only in run mode 1, and only when there is no chart panel.
          if (session.detachletMode == 1) {
            ChartStyleHandler g = session.findHandler (this);
            if (g != null) g.stopStreamers ();
          }
        }
      }
    }
    public final void windowDeactivated (WindowEvent e) {}
    public final void windowDeiconified (WindowEvent e) {}
    public final void windowIconified   (WindowEvent e) {}
    public final void windowOpened      (WindowEvent e) {}
  }
