package unnamed;

import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Label;

/**
 * A dialog asking for a single text value of limited length.
 */
public class ValueDialog
        extends OkCancelDialog {

  public ValueField textField;

  /**
   * Parent frame, title string, prompt string, max input chars.
   */
  public ValueDialog(Frame f, String title,
                     String labString,
                     int maxChars) {
    super(f, title, true);
    buildLayout(labString, maxChars);
  }

  public final String getValue() {
    return this.textField.getText();
  }

  private final void buildLayout(String labString, int maxChars) {
    this.textField = new ValueField(this, 60, maxChars);
    centerPanel.setLayout(new GridLayout(2, 1));
    centerPanel.add(new Label(labString));
    centerPanel.add(this.textField);
    pack();
  }

  /**
   * Override to ensure the input won't be bigger than the maximum number of characters.
   */
  public final void dismiss() {
    // Text beyond textField.index characters is cut off before the dialog closes.
    if (this.textField.getText().length() > this.textField.index) {
      this.textField.setText(this.textField.getText().substring(0, this.textField.index));
    }
    super.dismiss();
  }

  public final void onFirstShow() {
    // Selecting the existing text lets the first keystroke replace it.
    this.textField.selectAll();
    this.textField.requestFocus();
  }
}
