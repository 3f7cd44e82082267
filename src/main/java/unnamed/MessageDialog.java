/*
 * Shows a modal message dialog whose text is split at newlines into one label per row, optionally
 * followed by a checkbox. When a checkbox exists, dismiss copies its state into the public checked
 * field before the base class closes the dialog. Callers therefore read the answer from checked
 * once the dialog has been dismissed.
 */
package unnamed;

import java.awt.Checkbox;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Label;

public class MessageDialog extends OkCancelDialog
{
    /**
     * Holds the initial checkbox state until dismiss; without a checkbox it keeps its constructor
     * value, which is false for the constructors that take no state.
     */
    public boolean checked = false;

    private Checkbox checkBox = null;

    // -------------------------------------------------------------------
    // MessageDialog (Frame owner, String title, String message)
    // -------------------------------------------------------------------
    public MessageDialog(Frame owner, String title, String message)
    {
        super(owner, title,true, false);

        // Create layout
        layoutMessage(message, null);
    }

    // -------------------------------------------------------------------
    // MessageDialog
    // (Frame owner, String title, String message, String checkText, boolean checked)
    // -------------------------------------------------------------------
    public MessageDialog(
        Frame owner,
        String title,
        String message,
        String checkText,
        boolean checked)
    {
        super(owner, title,true, true);
        this.checked = checked;

        // Create layout
        layoutMessage(message, checkText);
    }

    public MessageDialog(Frame owner, String title, String message, boolean expandable) {
        super(owner, title,true, expandable);
        layoutMessage(message, null);
    }

    // -------------------------------------------------------------------
    // void layoutMessage (String message, String checkText) 
    // -------------------------------------------------------------------
    private final void layoutMessage(String message, String checkText)
    {
        PaddedPanel5 messagePanel = new PaddedPanel5();
        // Each newline starts a new label, so "Saved\nRestart now?" gives two rows.
        String messageLines[] = DateUtils.split(message, '\n');

        // Create message
        messagePanel.setLayout(new GridLayout(0, 1));
        for (int ii = 0; ii < messageLines.length; ii++)
        {
            Label messageLine = new Label(messageLines[ii]);
            messagePanel.add(messageLine);
        }

        // Create checkbox
        if (checkText != null)
        {
            checkBox = new Checkbox(checkText, checked);
            // The empty label leaves a blank row between the text and the checkbox.
            messagePanel.add(new Label(""));
            messagePanel.add(checkBox);
        }

        centerPanel.add("Center", messagePanel);

        // pack sizes the dialog to the labels just added, so every add must come before it.
        pack();
    }

    // -------------------------------------------------------------------
    // void dismiss()
    // -------------------------------------------------------------------
    public final void dismiss()
    {
        // Copied before super.dismiss, so checked already holds the answer when the base class
        // finishes dismissing.
        if (checkBox != null)
            checked = checkBox.getState();
        super.dismiss();
    }

    // -------------------------------------------------------------------
    // void onFirstShow() 
    // -------------------------------------------------------------------
    public final void onFirstShow()
    {
        okButton.requestFocus();
    }
}
