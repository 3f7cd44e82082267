package unnamed;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

/**
 * A key listener on a text input to ensure the user doesn't enter too much.
 */
public final class CharLimitListener
        extends KeyAdapter {

  private final InputField field;

  public CharLimitListener(InputField field) {
    this.field = field;
  }

  /**
   * Enter marks the owning dialog as confirmed and dismisses it, so the owner must be an
   * OkCancelDialog.
   */
  public final void keyTyped(KeyEvent e) {
    // enter key?
    if (e.getKeyChar() == '\n') {
      ((OkCancelDialog) InputField.getOwner(this.field)).confirmed = true;
      InputField.getOwner(this.field).dismiss();
      return;
    }

    // too much text already?
    if (this.field.getText().length() >= this.field.maxChars
            && (e.getKeyChar() != 8 && e.getKeyChar() != 127)) {
      // At maxChars or more, typed characters are swallowed, except backspace (8) and delete
      // (127).
      e.consume();
    }
  }
}
