/*
 * One modal dialog that either deletes a saved chart style or saves the current one, chosen by the
 * deleting flag at construction. Delete mode shows only the style list; OK removes the chosen
 * style, reloads the list and stays open. Save mode offers a radio pair between a typed new name
 * and an existing style, and OK saves under getStyleName() and records that name as the selected
 * style before closing. loadStyles fills the list from the application's style names and
 * preselects the currently selected one.
 */
package unnamed;

import java.awt.Checkbox;
import java.awt.CheckboxGroup;
import java.awt.Choice;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Vector;

public class StyleDialog extends OkCancelDialog implements ItemListener {

    private Label styleLabel;
    private Choice styleChoice;
    private InputField styleNameField;
    private CheckboxGroup styleGroup;
    private Checkbox saveNewBox;
    private Checkbox saveExistingBox;
    private Checkbox includeStudySetBox;
    private boolean existingFound = false;
    private ChartStyleHandler owner;

    public StyleDialog(ChartStyleHandler owner, Frame f, boolean deleting) {
        super(f, deleting ? "Delete Style" : "Save Style", true);
        this.owner = owner;
        buildLayout(deleting);
    }

    private final void buildLayout(boolean deleting) {
        styleChoice = new Choice();
        loadStyles();
        if (deleting) {
            super.centerPanel.setLayout(new GridLayout(2, 1));
            styleLabel = new Label("Select Style to Delete:");
            super.centerPanel.add(styleLabel);
            super.centerPanel.add(styleChoice);
            super.okButton.setLabel("Delete");
            super.okButton.setEnabled(styleChoice.getItemCount() > 0);
            super.cancelButton.setLabel("Close");
        } else {
            // Reset after loadStyles, so save mode always opens with the new-name option checked,
            // the name field enabled and the list disabled, even when the selected style was
            // found.
            existingFound = false;
            super.centerPanel.setLayout(new GridLayout(7, 1));
            styleGroup = new CheckboxGroup();
            saveNewBox = new Checkbox("Save As New Chart Style:", styleGroup, !existingFound);
            saveNewBox.addItemListener(this);
            styleNameField = new InputField(this, 50, 50);
            styleNameField.setEnabled(!existingFound);
            styleChoice.setEnabled(existingFound);
            saveExistingBox = new Checkbox("Save As Existing Chart Style:", styleGroup, existingFound);
            // With no stored styles the existing-style option cannot be picked.
            saveExistingBox.setEnabled(styleChoice.getItemCount() > 0);
            saveExistingBox.addItemListener(this);
            super.centerPanel.add(saveNewBox);
            super.centerPanel.add(styleNameField);
            super.centerPanel.add(new Label(""));
            super.centerPanel.add(saveExistingBox);
            super.centerPanel.add(styleChoice);
            super.centerPanel.add(new Label(""));
            includeStudySetBox = new Checkbox("Include Study Set");
            super.centerPanel.add(includeStudySetBox);
        }
        pack();
    }

    public final String getStyleName() {
        // Delete mode (no saveExistingBox) and the existing-style option both read the list; only
        // the new-name option uses the typed text, with |, & and = turned into spaces, e.g.
        // "a=b&c" becomes "a b c".
        if (saveExistingBox != null && !saveExistingBox.getState()) {
            return styleNameField.getText()
                    .replace('|', ' ')
                    .replace('&', ' ')
                    .replace('=', ' ');
        } else {
            return styleChoice.getSelectedItem();
        }
    }

    public final void itemStateChanged(ItemEvent e) {
        // Keeps exactly one input enabled and focused, matching the checked option.
        if (saveNewBox.getState()) {
            styleNameField.setEnabled(true);
            styleNameField.requestFocus();
            styleChoice.setEnabled(false);
        } else {
            styleNameField.setEnabled(false);
            styleChoice.setEnabled(true);
            styleChoice.requestFocus();
        }
    }

    public final void dismiss() {
        if (styleNameField != null
                && styleNameField.getText().length() > styleNameField.maxChars) {
            styleNameField.setText(styleNameField.getText().substring(0, styleNameField.maxChars));
        }
        // styleGroup is only created in save mode, so null selects the delete path.
        if (styleGroup == null) {
            owner.app.removeStyle(getStyleName());
            loadStyles();
            // The dialog stays open after a delete; OK is disabled once no styles are left.
            super.okButton.setEnabled(styleChoice.getItemCount() > 0);
        } else {
            // An empty name closes the dialog without saving.
            if (!getStyleName().equals("")) {
                owner.saveStyle(getStyleName(), includeStudySetBox.getState(), true);
                owner.app.selectedStyle = getStyleName();
            }
            super.dismiss();
        }
    }

    public final void onFirstShow() {
        if (saveNewBox != null) {
            if (saveNewBox.getState()) {
                styleNameField.requestFocus();
            } else {
                styleChoice.requestFocus();
            }
        }
    }

    /**
     * Shows the dialog with a fixed width at a fixed position.
     */
    public final synchronized void show() {
        // A second call while visible returns before any resizing or moving.
        if (isVisible()) {
            return;
        }
        resize(300, getSize().height);
        move(50, 50);
        super.show();
    }

    private final void loadStyles() {
        Vector styles = owner.app.getStyleNames();
        // Clearing first keeps repeated loads after a delete from duplicating entries.
        styleChoice.removeAll();
        for (int i = 0; i < styles.size(); i++) {
            String style = (String) styles.elementAt(i);
            styleChoice.addItem(style);
            // A name equal to the application's selected style is preselected and sets
            // existingFound.
            if (owner.app.selectedStyle != null
                    && owner.app.selectedStyle.equals(style)) {
                styleChoice.select(i);
                existingFound = true;
            }
        }
        styleChoice.setEnabled(styleChoice.getItemCount() > 0);
    }

}
