package unnamed;

import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

// *** ArrowKeyListener *** ///////////////////////////////////////////////// ///

public final class ArrowKeyListener implements KeyListener {
   private final ChartPanel2 panel;
     
   public ArrowKeyListener(ChartPanel2 panel) {
      this.panel = panel;
   }
   
   /**
    * Up and Down move the selection of the panel's ChartPanel3 list; true means Down, and Ctrl is passed as the first argument.
    * Consuming the event keeps it from being processed further.
    */
   public final void keyPressed(KeyEvent e) {
      if (e.getKeyCode() == KeyEvent.VK_DOWN) {
         panel.chartPanel3.move(e.isControlDown(), true);
         e.consume();
      }
      else if (e.getKeyCode() == KeyEvent.VK_UP) {
         panel.chartPanel3.move(e.isControlDown(), false);
         e.consume();
      }
   }
   
   public final void keyReleased(KeyEvent e) {}
   
   /**
    * Any typed key marks the panel's text as focused.
    */
   public final void keyTyped(KeyEvent e) {
      panel.textFocused = true;
   }
}
