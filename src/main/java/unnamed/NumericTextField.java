/*
 * A text field that filters key events, letting through only digits, a single decimal point, a
 * single minus sign typed at the start, and the editing and navigation keys. Every other key is
 * consumed.
 */
package unnamed;

import java.awt.AWTEvent;
import java.awt.TextField;
import java.awt.event.KeyEvent;

public class NumericTextField extends TextField {

  public NumericTextField(int cols) {
    super(cols);
    // Key events must be enabled, or processKeyEvent would not receive them.
    enableEvents(AWTEvent.KEY_EVENT_MASK);
  }

  public final void processKeyEvent(KeyEvent evt) {

    char c = evt.getKeyChar();
    int cd = evt.getKeyCode();

    if (c >= '0' && c <= '9') {
      super.processKeyEvent(evt);
    } else if (c == '.' && getText().indexOf(c) == -1) { 
      super.processKeyEvent(evt);
    } else if (c == '-' && getText().indexOf(c) == -1 && getCaretPosition() == 0) { 
      super.processKeyEvent(evt);
    } else if (cd == KeyEvent.VK_DELETE || cd == KeyEvent.VK_BACK_SPACE || cd == KeyEvent.VK_HOME || 
        cd == KeyEvent.VK_END || cd == KeyEvent.VK_LEFT || cd == KeyEvent.VK_RIGHT || cd == KeyEvent.VK_TAB) {
      super.processKeyEvent(evt);
    } else {
      evt.consume();
    }
  }
}
