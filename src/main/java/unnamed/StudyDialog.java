package unnamed;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Checkbox;
import java.awt.Choice;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Event;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Label;
import java.awt.List;
import java.awt.Panel;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.Vector;

/**
 * Non-modal editor for the studies of the current study set. Every edit first goes through
 * commitChanges, so the changes land in the default set and a saved set stays as it was until it
 * is saved again.
 */
public class StudyDialog extends Dialog implements ActionListener, ItemListener, KeyListener
{
    public StudyDialog(Frame owner, ChartStyleHandler app)
    {
        // false makes the dialog modeless, so the chart window stays usable while it is open.
        super(owner, false);
        this.owner = owner;
        this.studyContext = app.app;
        this.appContext = app;
        setResizable(false);
        // buildUi reads studyContext and appContext, so both must be assigned before it runs.
        buildUi();
    }

    /**
     *
     * @param event AWT/UI event passed to the class for handling
     */
    public final void actionPerformed(ActionEvent event)
    {
        handleComponentEvent((Component) event.getSource());
    }

    /**
     * Adds the study registered under the given key with empty parameters.
     * @param command key of the study to add
     */
    public final void addIndicatorByName(String command)
    {
        SeriesSpec cmd = SeriesSpec.findByKey(command);
        if (cmd != null)
            addIndicator(cmd, false, "", "", "", "", null);
    }

    /**
     * Adds a study to the current set unless an identical one is already present,
     * then selects the last entry of the list.
     * @param command The command to add
     * @param isReset whether the list is cleared before the study is added
     * @param parameter1 first parameter for this study; can be null
     * @param parameter2 second parameter for this study; can be null
     * @param parameter3 third parameter for this study; can be null
     * @param comment optional; comment string for this study; can be null
     * @param modifier optional; key of the study this study is applied to; can be null
     */
    public final void addIndicator(SeriesSpec command, boolean isReset, String parameter1, String parameter2, String parameter3, String comment, String modifier)
    {
        if (command == null)
            return;

        /* Create subStudy. */
        SpreadSpec spec = appContext.createSymbolRequest(command, parameter1, parameter2, parameter3, comment, modifier);

        // A study counts as already present when its toKey matches, so the set never holds two
        // studies with the same key.
        boolean handled = false;
        for (int i = 0; i < appContext.currentStudySet.studies.size(); i++)
        {
            if (((SpreadSpec) appContext.currentStudySet.studies.elementAt(i)).toKey().equals(spec.toKey()))
                handled = true;
        }

        if (!handled)
        {
            // The reset happens only after the duplicate check. Adding a study that is already
            // there leaves the set intact unless it is the only entry.
            if (isReset)
                reset();

            // The current set is switched to the default set before anything is appended, so the
            // edit never goes into a named set.
            commitChanges();

            // indicatorList and the studies vector must stay index-aligned: list entry i describes
            // element i. Selection handling and updates index the vector with the list index.
            indicatorList.add(describeIndicator(spec));
            appContext.currentStudySet.studies.addElement(spec);

            notifyChanged();
        }
        else if (isReset && appContext.currentStudySet.studies.size() == 1)
            reset();

        // This always selects the last entry. After a successful add, that entry is the new study.
        int index = indicatorList.getItemCount() - 1;
        indicatorList.select(index);
        // List.select fires no ItemEvent, so the handler is called directly to load the parameter
        // fields.
        handleComponentEvent(indicatorList);
        paramFields[1].requestFocus();
        paramFields[1].selectAll();
    }

    /**
     *
     * @param name name of new study set to add
     */
    private final void addStudySetToList(String name)
    {
        StudySet dset = new StudySet(name);
        copyStudySet(appContext.currentStudySet, dset);
        studyContext.addStudySet(dset);
        studyContext.addProfileItem("My Studies", name, name);
        studySetChoice.addItem(name);
    }
    
    /**
     * Adds a new indicator or updates the selected one from the parameter fields.
     * @param newIndicator true to add a new indicator, false to update the selected one
     */
    private final void applyParameters(boolean newIndicator)
    {
        /* Get selected item in study selector. */
        int index = studySelector.getSelectedIndex();
        // studyNames runs parallel to studySelector. Index 0 is the prompt entry and holds "".
        StudyGroup group = StudyGroup.findByName((String) studyNames.elementAt(index));
        
        /* Determine apply/comment property. */
        String modifier = null;
        applyToChoice.getSelectedItem();
        // The text of the Apply To choice decides the modifier. "Volume" is stored as the literal
        // "Volume" and "Price" as null. Any other entry is matched against study display names to
        // get that study's key.
        if (applyToChoice.getSelectedItem().equals(volumeLabelText))
            modifier = "Volume";
        else if (applyToChoice.getSelectedItem().equals(priceLabelText))
            modifier = null;
        else
        {
            /* Must be modifier. */
            for (int i = 0; i < appContext.currentStudySet.studies.size(); i++)
            {
                SpreadSpec spec = (SpreadSpec) appContext.currentStudySet.studies.elementAt(i);
                // If several studies share a display name, the last match wins.
                if (applyToChoice.getSelectedItem().equals(spec.toString()))
                    modifier = spec.toKey();
            }
        }
        
        if (newIndicator)
        {
            /* Add study to the set. */
            if (group != null && group.label != null)
                addIndicator(SeriesSpec.findByKey(group.label), false, paramFields[1].getText(),  
                    paramFields[2].getText(), paramFields[3].getText(), 
                    paramFields[1].getText().toUpperCase(), modifier);
        }
        else
        {
            /* Update selected indicator. */
            int selectedIndex = indicatorList.getSelectedIndex();
            if (selectedIndex != -1)
            {
                // This switches the current set to the default set before the selected study is
                // read from it. The vector copy is shallow, so the selected SpreadSpec is replaced
                // by a copy before it is edited, and the set it came from keeps the old one.
                commitChanges();
                
                SpreadSpec sr = (SpreadSpec) appContext.currentStudySet.studies.elementAt(selectedIndex);
                sr = new SpreadSpec(sr.series, (String[]) sr.parameters.clone(), sr.comment);
                appContext.currentStudySet.studies.setElementAt(sr, selectedIndex);
                // Only slots that already hold a value are overwritten, so a null slot stays null.
                if (sr.parameters[0] != null)
                    sr.parameters[0] = paramFields[1].getText();
                if (sr.parameters[1] != null)
                    sr.parameters[1] = paramFields[2].getText();
                if (sr.parameters[2] != null)
                    sr.parameters[2] = paramFields[3].getText();
                // The comment field carries the apply-to target: null for price, "Volume", or a
                // study key. describeIndicator and removeIndicator read it back.
                sr.comment = modifier;
                
                // Removing and re-inserting at the same index refreshes the text without breaking
                // the alignment with the vector.
                indicatorList.remove(selectedIndex);
                indicatorList.add(describeIndicator(sr), selectedIndex);
                indicatorList.select(selectedIndex);
                handleComponentEvent(indicatorList);
                notifyChanged();
            }
        }
    }

    /**
     * 
     * @param in In-bound study set to copy.
     * @param out Out-bound study set to copy.
     */
    private final void copyStudySet(StudySet in, StudySet out)
    {
        // Vector.clone is shallow: each set gets its own vector, but the SpreadSpec elements are
        // shared.
        out.studies = (Vector) in.studies.clone();
        out.impose = in.impose;
        out.useLast = in.useLast;
    }

    /**
     * Removes all studies from the current set.
     */
    private final void clearAll()
    {
        try
        {
            commitChanges();

            /* Wipe out the list. */
            appContext.currentStudySet.studies.removeAllElements();
            indicatorList.removeAll();
            
            /* Add the volume label */
            applyToChoice.removeAll();
            // With no studies left, only the two fixed targets can be offered.
            applyToChoice.addItem(priceLabelText);
            applyToChoice.addItem(volumeLabelText);

            notifyChanged();
        }
        catch (Exception ex)
        {
            // Failures are logged and not rethrown, so the caller still updates the buttons.
            Logger.reportException("SE.02: ", ex);
        }
    }
    
    /**
     * Removes the indicator at the given index together with the studies applied to it.
     * @param index index of the indicator in the current set
     */
    private final void removeIndicator(int index)
    {
        // Dependent studies are those whose comment equals this study's key. Only one level of
        // dependents is removed.
        try
        {
            commitChanges();
            SpreadSpec spec = (SpreadSpec) appContext.currentStudySet.studies.elementAt(index);
            // Walking backwards keeps the indexes not yet visited valid while elements are
            // removed.
            for (int i = appContext.currentStudySet.studies.size()-1; i >= 0; i--)
            {
                SpreadSpec ss = (SpreadSpec) appContext.currentStudySet.studies.elementAt(i);
                if (ss.getComment() != null && ss.getComment().equals(spec.toKey()))
                {
                    appContext.currentStudySet.studies.removeElement(ss);
                    // Dependents are removed while their target is still in the set, because
                    // describeIndicator needs the target to rebuild the exact " on ..." text that
                    // List.remove matches.
                    indicatorList.remove(describeIndicator(ss));
                }
            }
            appContext.currentStudySet.studies.removeElement(spec);
            indicatorList.remove(describeIndicator(spec));
            try
            {
                // Choice.remove throws when the item is absent, which is the usual case for a
                // study that was never an apply-to target. The exception is deliberately ignored.
                applyToChoice.remove(spec.toString());
            }
            catch (Exception ex)
            {
            }
            notifyChanged();
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }
    
    /**
     * 
     * @param string name of the study set
     * @return index of the study set with that name, or -1 if there is none
     */
    public final int indexOfStudy(String string)
    {
        // This returns the first set with the given name. The index is also the position in
        // studySetChoice.
        for (int i = 0; i < studyContext.getStudyCount(); i++)
        {
            StudySet ds = appContext.getStudySet(i);
            if (ds.name.equals(string))
                return i;
        }
        return -1;
    }

    /**
     * Returns margins between study dialog & parent window.
     * @return the object containing dialog margin information
     */
    public final Insets getInsets()
    {
        // Top 30, left 10, bottom 20, right 10.
        return new Insets(30, 10, 20, 10);
    }

    /**
     *
     * @return the string representing the study name currently selected in the dialog.
     */
    public final String getSelectedStudyName()
    {
        return studySetChoice.getSelectedItem();
    }

    /**
     *
     * @param e The event to be checked for closing the window
     * @return true if the event closed the window, otherwise the result of the default handling.
     */
    public final boolean handleEvent(Event e)
    {
        // Closing the window only hides the dialog, so its state survives the next show. Focus
        // goes back to the chart first.
        if (e.id == Event.WINDOW_DESTROY)
        {
            appContext.chartModel.requestFocus();
            hide();
            return true;
        }

        return super.handleEvent(e);
    }

    /**
     * Responds to an item's state being changed.
     * @param e event which indicates that an item's state has changed.
     *
     */
    public final void itemStateChanged(ItemEvent e)
    {
        handleComponentEvent((Component) e.getSource());
    }

    public final void keyPressed(KeyEvent kEvent) {}

    public final void keyReleased(KeyEvent kEvent) {}

    /**
     * Typing a letter jumps to the first entry whose name starts with it, ignoring case. Repeating
     * the letter stays on that first match.
     */
    public final void keyTyped(KeyEvent kEvent)
    {
        if (kEvent.getSource() == studySelector)
        {
            // The first item of studySelector is a prompt, so the search begins at element 1
            for (int i = 1; i < studySelector.getItemCount(); i++) {
                if (studySelector.getItem(i).toLowerCase().charAt(0) == Character.toLowerCase(kEvent.getKeyChar()))
                {
                    studySelector.select(i);
                    // setFocus is false so further keystrokes keep going to the selector.
                    updateParameterFields((String[]) null, false);
                    updateButtons();
                    return;
                }
            }
        }
    }

    /**
     * Copies the current study set into the default set and makes the default set current.
     */
    public final void commitChanges()
    {
        // This runs only while a named set is current, so repeated calls do nothing.
        if (appContext.currentStudySet != appContext.defaultStudySet)
        {
            // The named set's name is remembered so Save offers it as the default name.
            lastSetName = appContext.currentStudySet.name;
            copyStudySet(appContext.currentStudySet, appContext.defaultStudySet);
            appContext.currentStudySet = appContext.defaultStudySet;
            // This assumes the default set is the first entry of the set chooser.
            studySetChoice.select(0);
        }
    }

    /**
     *
     * @param name The indicator to select.
     */
    public final void selectIndicatorByName(String name)
    {
        // No event fires, so the parameter fields are not reloaded. If several keys match, the
        // last one stays selected.
        for (int i = 0; i < appContext.currentStudySet.studies.size(); i++)
        {
            SpreadSpec spec = (SpreadSpec) appContext.currentStudySet.studies.elementAt(i);
            if (spec.toKey().equals(name))
                indicatorList.select(i);
        }
    }

    /**
     *
     * @param parameters User-passed parameters for the command.
     * @param setFocus whether the first parameter field receives the focus.
     */
    private final void updateParameterFields(String[] parameters, boolean setFocus)
    {
        // Slot 0 of paramLabels and paramFields is null, so only indexes 1 to 3 are used.
        for (int i = 1; i < paramLabels.length; i++)
        {
            paramLabels[i].setText(paramLabelText);
            paramFields[i].setText("");
        }

        int index = studySelector.getSelectedIndex();
        String studyName = (String) studyNames.elementAt(index);
        // For the prompt entry the name is blank, so all fields keep the placeholder and stay
        // hidden below.
        if (!DateUtils.isBlank(studyName))
        {
            SeriesSpec command = SeriesSpec.findByKey(studyName);
            // A null unitName, format or category leaves that field unlabelled and hidden. An explicit
            // parameter overrides the command's default value.
            if (command.unitName != null)
            {
                paramLabels[1].setText(command.unitName + ":");
                paramFields[1].setText(parameters != null && parameters[0] != null ? parameters[0] : (command.sub + ""));
            }
            if (command.format != null)
            {
                paramLabels[2].setText(command.format + ":");
                paramFields[2].setText(parameters != null && parameters[1] != null ? parameters[1] : (command.parent + ""));
            }
            if (command.category != null)
            {
                paramLabels[3].setText(command.category + ":");
                paramFields[3].setText(parameters != null && parameters[2] != null ? parameters[2] : (command.alias + ""));
            }
            populateApplyTo(command);
        }

        for (int i = 1; i < paramLabels.length; i++)
        {
            // The placeholder text acts as the "unused" marker, so a field is shown only once its
            // label has been replaced.
            boolean visible = !paramLabels[i].getText().equals(paramLabelText);
            paramLabels[i].setVisible(visible);
            paramFields[i].setVisible(visible);
            if (visible && i == 1 && setFocus)
            {
                paramFields[i].requestFocus();
                paramFields[i].selectAll();
            }
        }
        // The container is validated after the visibility changes so the layout reflows.
        Component container = paramLabels[1].getParent();
        container.validate();
        container.repaint();
    }

    /**
     *
     * @param change index of the study set to select.
     * @param update whether the chart is refreshed after the set has been selected.
     */
    public final void selectStudySet(int change, boolean update)
    {
        /* Make the selected set current. */
        studySetChoice.select(change);
        // The same index addresses the chooser and the study sets, so both must list the sets in
        // the same order. No commit happens here; the next edit copies this set into the default
        // set.
        appContext.currentStudySet = appContext.getStudySet(change);

        /* Load list with selected set. */
        indicatorList.removeAll();
        for (int i = 0; i < appContext.currentStudySet.studies.size(); i++)
        {
            SpreadSpec spec = (SpreadSpec) appContext.currentStudySet.studies.elementAt(i);
            indicatorList.add(describeIndicator(spec));
        }

        /* Make sure flags are set correctly. */
        superimposeBox.setState(appContext.currentStudySet.impose);
        showLastValueBox.setState(appContext.currentStudySet.useLast);

        updateButtons();
        if (update)
            notifyChanged();
    }

    /**
     * Replaces the chart's default set with one built from a study-set spec and shows it.
     * @param spec entries "key,sub,parent,alias" separated by '|', as in the "studySet" style
     */
    public final void loadFrom(String spec)
    {
        appContext.createStudySet(null, spec, true);
        // Index 0 is the chart's default set, which createStudySet has just replaced.
        selectStudySet(0, true);
    }

    /**
     *
     * @param name The name corresponding to the study set to be selected.
     * @param update whether the chart is refreshed after the set has been selected.
     */
    public final void selectStudySetByName(String name, boolean update)
    {
        int index = indexOfStudy(name);
        if (index != -1)
        {
            selectStudySet(index, update);
        }
    }

    public final synchronized void show()
    {
        // When the dialog is already visible, it returns early and leaves the chooser selection
        // alone.
        if (isVisible())
            return;

        /* Select the current study set in the set chooser. */
        for (int i = 0; i < studySetChoice.getItemCount(); i++)
        {
            String c = studySetChoice.getItem(i);
            if (c.equals(appContext.currentStudySet.name))
            {
                studySetChoice.select(i);
            }
        }
        updateButtons();
        super.show();
    }

    /**
     *
     * @param ss Data object associated with a specific study.
     * @return String representation denoting how an indicator is described.
     */
    public final String describeIndicator(SpreadSpec ss)
    {
        // The result is "<study> on Volume", "<study> on <target>" or just "<study>".
        // populateApplyTo parses this text back, and the list is searched by it. If the target is
        // not in the current set, only the plain name is returned.
        if (ss.getComment() != null)
        {
            if (ss.getComment().equals(volumeLabelText))
            {
                return ss.toString() + onSeparator + volumeLabelText;
            }
            else
            {
                for (int i = 0; i < appContext.currentStudySet.studies.size(); i++)
                {
                    SpreadSpec spec = (SpreadSpec) appContext.currentStudySet.studies.elementAt(i);
                    if (spec.toKey().equals(ss.getComment()))
                        return ss.toString() + onSeparator + spec.toString();
                }
            }
        }
        return ss.toString();
    }

    /**
     * Deletes the selected study set.
     */
    private final void removeStudySet()
    {
        /* Remove current set. */
        int index = studySetChoice.getSelectedIndex();
        // Index 0 is the default set and cannot be deleted.
        if (index > 0)
        {
            // The set is captured before commitChanges switches the current set.
            StudySet dset = appContext.getStudySet(index);
            commitChanges();
            studyContext.treeModel.moveNode(dset.name, "My Studies");
            // The chooser entry and the stored set are removed at the same index to keep the two
            // aligned.
            studySetChoice.remove(index);
            studyContext.removeStudySet(index);
            UserConfigRequests.deleteStudySet(studyContext, dset.name);
            updateButtons();
        }
    }

    /**
     * Asks for a name and saves the current study set under it.
     */
    private final void saveStudySet()
    {
        /* Save current set. */
        String spec = appContext.currentStudySet.getSpec();
        // The spec is taken before the dialog is shown, so the set as it is now gets saved.
        if (studySetChoice.getSelectedIndex() > 0)
            lastSetName = appContext.currentStudySet.name;
        if (studySetNameDialog == null)
            studySetNameDialog = new ValueDialog(owner, "Study Set Name", "Enter the name of your study set:", 50);
        studySetNameDialog.textField.setText(lastSetName);
        studySetNameDialog.show();
        // lastSetName is replaced even when the dialog is cancelled.
        lastSetName = studySetNameDialog.getValue();

        if (studySetNameDialog.confirmed && !DateUtils.isBlank(lastSetName))
        {
            if (!UserConfigRequests.saveStudySet(studyContext, lastSetName, spec))
            {
                String msg = "Study set has not been saved";
                // The server's own error text, when present, replaces the generic message.
                if (UserConfigRequests.getLastError() != null)
                    msg = UserConfigRequests.getLastError();
                new MessageDialog(owner, "Server Error", msg).show();
            }
            else
            {
                if (indexOfStudy(lastSetName) == -1)
                {
                    /* Add to list. */
                    addStudySetToList(lastSetName);
                    // A new set is appended to both lists, so its index is the last one.
                    selectStudySet(studySetChoice.getItemCount() - 1, false);
                }
                else
                {
                    /* Sync existing record. */
                    int index = indexOfStudy(lastSetName);
                    StudySet dset = appContext.getStudySet(index);
                    copyStudySet(appContext.currentStudySet, dset);
                    selectStudySet(index, false);
                }
            }
        }
    }

    /**
     *
     * @param command command corresponding to the indicator to be added to the list.
     */
    public final void addStudy(SeriesSpec command)
    {
        // isReset true means the chosen study replaces the whole current set.
        addIndicator(command, true, null, null, null, null, null);
    }

    /**
     * Enables or disables the controls according to the current selection.
     */
    private final void updateButtons()
    {
        saveButton.setEnabled(indicatorList.getItemCount() > 0);
        deleteSetButton.setEnabled(studySetChoice.getSelectedIndex() > 0);
        int indicatorIndex = indicatorList.getSelectedIndex();
        updateButton.setEnabled(indicatorIndex != -1);
        removeButton.setEnabled(indicatorIndex != -1);
        removeAllButton.setEnabled(indicatorList.getItemCount() > 0);
        // When the only entry is the warning placeholder, there is no valid target, so the choice
        // is disabled.
        applyToChoice.setEnabled(applyToChoice.getItemCount() > 0 && !applyToChoice.getItem(0).equals(oscillatorOnlyWarning));
        // Add needs a real study (index 0 is the prompt) and a usable target.
        addButton.setEnabled(studySelector.getSelectedIndex() > 0 && applyToChoice.isEnabled());
    }

    private final void notifyChanged()
    {
        // The chart's studies are rebuilt from the current set; a bare refresh would redraw the old ones.
        appContext.chartModel.rebuildAxes();
    }

    private final void refreshStudyChoices()
    {
        studySetChoice.removeAll();
        for (int i = 0; i < studyContext.getStudyCount(); i++)
        {
            StudySet dset = appContext.getStudySet(i);
            studySetChoice.addItem(dset.name);
        }
    }
    
    /**
     * Fills the "Apply To" choice with the targets the given study can be applied to.
     * @param c the study to apply; can be null
     */
    public final void populateApplyTo(SeriesSpec c)
    {
        // The previous target is parsed from the selected list entry, the text after " on ". It is
        // reselected at the end if it is still offered.
        String applyTo = priceLabelText;
        
        String selectedIndicator = indicatorList.getSelectedItem();
        if (selectedIndicator != null)
        {
            int index = selectedIndicator.indexOf(onSeparator);
            if (index != -1)
                applyTo = selectedIndicator.substring(index + onSeparator.length());
        }

        applyToChoice.removeAll();
        
        // A command with bit 8 set can only be applied to other studies. The candidates are
        // studies without bit 8 that have either two weights or a single value of 0.
        if (c != null && ((c.maxCount & 8) != 0))
        {
            /* Populate list with compatible studies. */
            for (int i = 0; i < appContext.currentStudySet.studies.size(); i++)
            {
                SpreadSpec spec = (SpreadSpec) appContext.currentStudySet.studies.elementAt(i);
                if (((spec.series.maxCount & 8) == 0)
                    && ((spec.series.weights != null && spec.series.weights.length == 2)
                        || ((spec.series.values != null) && (spec.series.values.length == 1) && (spec.series.values[0] == 0))))
                    applyToChoice.addItem(spec.toString());
            }
            // The warning placeholder fills the choice so that updateButtons disables it and the
            // Add button.
            if (applyToChoice.getItemCount() == 0)
                applyToChoice.addItem(oscillatorOnlyWarning);
        }
        else
        {
            // Price is always offered. Volume and top-level studies are offered only when bits 4
            // and 1 are both set.
            applyToChoice.addItem(priceLabelText);
            if (c != null && (c.maxCount & 4) != 0 && (c.maxCount & 1) != 0)
            {
                applyToChoice.addItem(volumeLabelText);
                
                for (int i = 0; i < appContext.currentStudySet.studies.size(); i++)
                {
                    SpreadSpec spec = (SpreadSpec) appContext.currentStudySet.studies.elementAt(i);
                    // Only studies without bit 1 that are not applied to another study can be
                    // targets.
                    if (((spec.series.maxCount & 1) == 0) && (spec.getComment() == null))
                        applyToChoice.addItem(spec.toString());
                }
            }
        }
        
        try
        {
            // The previous target may no longer be offered. The exception guard keeps the fresh
            // list either way.
            applyToChoice.select(applyTo);
        }
        catch (Exception ex)
        {
        }
    }

    /**
     *
     * @param component The GUI-based element on the screen being affected.
     */
    private final void handleComponentEvent(Component component)
    {
        /* Select set. */
        if (component == studySetChoice)
            selectStudySet(studySetChoice.getSelectedIndex(), true);

        /* Select study. */
        if (component == studySelector)
        {
            // Picking a study from the selector starts a new entry, so the list selection is
            // cleared.
            indicatorList.select(-1);
            updateParameterFields((String[]) null, true);
            updateButtons();
        }

        /* Superimpose lower-level studies. */
        if (component == superimposeBox)
        {
            // The flag is set on the current set before the commit, so the commit copies it into
            // the default set.
            appContext.currentStudySet.impose = superimposeBox.getState();
            commitChanges();
            notifyChanged();
        }

        /* Show last value of this study. */
        if (component == showLastValueBox)
        {
            appContext.currentStudySet.useLast = showLastValueBox.getState();
            commitChanges();
            notifyChanged();
        }
        
        /* Select indicator. */
        if (component == indicatorList)
        {
            int index = indicatorList.getSelectedIndex();
            if (index != -1)
            {
                SpreadSpec spec = (SpreadSpec) appContext.currentStudySet.studies.elementAt(index);
                // Choice.select fires no event, and it is skipped when the selector already shows
                // the study.
                if (!studySelector.getSelectedItem().equals(spec.series.code))
                    studySelector.select(spec.series.code);
                updateParameterFields(spec.parameters, true);
            }
            updateButtons();
        }

        /* Save study set. */
        if (component == saveButton)
            saveStudySet();

        /* Delete study set. */
        if (component == deleteSetButton)
            removeStudySet();
        
        /* Remove individual study from current set. */
        if (component == removeButton)
        {
            int index = indicatorList.getSelectedIndex();
            if (index != -1)
            {
                removeIndicator(index);
                updateButtons();
            }
        }

        /* Update indicator. */
        if (component == updateButton && indicatorList.getSelectedIndex() != -1)
            applyParameters(false);

        /* Remove all studies from current set. */
        if (component == removeAllButton)
        {
            clearAll();
            updateButtons();
        }
        
        /* Add study to current set. */
        if (component == addButton || 
            component == paramFields[1] || component == paramFields[2] || component == paramFields[3])
        {
            // Enter in any parameter field fires an ActionEvent and adds a new indicator, just
            // like the Add button, but only while Add is enabled. It never updates the selected one.
            if (addButton.isEnabled())
                applyParameters(true);
            updateButtons();
        }
        
        /* Close view. */
        if (component == closeButton)
        {
            appContext.chartModel.requestFocus();
            hide();
        }
    }

    private final void buildUi()
    {
        Container panel;
        int i;
        Panel contentPanel;

        setTitle("Technical Studies");

        setLayout(new BorderLayout());

        /* STUDY SET SELECTOR */

        contentPanel = new Panel();
        contentPanel.setLayout(new BorderLayout());

        PanelInsetAll outer = new PanelInsetAll();
        outer.setLayout(new BorderLayout());

        studySetChoice = new Choice();
        for (i = 0; i < studyContext.getStudyCount(); i++)
        {
            StudySet studySet = appContext.getStudySet(i);
            studySetChoice.addItem(studySet.name);
        }
        studySetChoice.addItemListener(this);
        outer.add(studySetChoice);

        contentPanel.add("Center", outer);

        refreshStudyChoices();

        Container buttonPanel = new SetButtonPanel();
        buttonPanel.setLayout(new GridLayout(1, 0, 5, 0));
        contentPanel.add("East", buttonPanel);

        saveButton = new Button("Save...");
        saveButton.addActionListener(this);
        buttonPanel.add(saveButton);

        deleteSetButton = new Button("Delete Set");
        deleteSetButton.addActionListener(this);
        buttonPanel.add(deleteSetButton);

        // The set chooser and the save/delete buttons are shown only when the profile flag is on.
        if (studyContext.getBoolean("profile.yes"))
            add("North", contentPanel);

        /* MAIN CONTENT */

        contentPanel = new Panel();
        contentPanel.setLayout(new BorderLayout());

        Container inner = new StudyControlsPanel();
        inner.setLayout(new GridLayout(0, 1));

        /* INDICATOR SELECTION */

        panel = new InsetPanel();
        panel.setLayout(new BorderLayout());

        studySelector = new Choice();

        Vector groups = new Vector();
        // Registry entry 0 is skipped. Groups are deduplicated by command code and then sorted.
        for (i = 1; i < StudyGroup.registry.size(); i++)
        {
            StudyGroup study = (StudyGroup) StudyGroup.registry.elementAt(i);
            SeriesSpec c = SeriesSpec.findByKey(study.label);
            if (c != null)
                if (groups.indexOf(c.code) == -1)
                    groups.addElement(c.code);
        }
        ChartUtils.sortStrings(groups);

        studySelector.addItem("Select Studies ...");
        // A "" entry keeps studyNames parallel to the prompt item at index 0.
        studyNames.addElement("");
        for (i = 0; i < groups.size(); i++)
        {
            SeriesSpec command = SeriesSpec.findByCode((String) groups.elementAt(i));
            if (command != null)
            {
                studySelector.addItem(command.code);
                studyNames.addElement(command.key);
            }
        }
        studySelector.addItemListener(this);

        panel.add("Center", studySelector);

        InsetPanelLeft inset = new InsetPanelLeft();
        studySelector.addKeyListener(this);
        inset.setLayout(new BorderLayout());
        addButton = new Button("  Add  ");
        addButton.addActionListener(this);
        inset.add("Center", addButton);
        panel.add("East", inset);

        inner.add(panel);

        /* INDICATOR PARAMETERS */

        panel = new InsetPanelInsetTopBottom();
        panel.setLayout(new GridLayout(1, 0, 5, 0));

        // Slot 0 is null to match the 1-based indexing of paramLabels and paramFields.
        Panel[] parameterPanels = {
            null,
            new Panel(),
            new Panel(),
            new Panel(),
        };
        for (i = 1; i < parameterPanels.length; i++)
        {
            parameterPanels[i].setLayout(new BorderLayout());

            paramLabels[i] = new Label(paramLabelText);
            paramLabels[i].setAlignment(Label.RIGHT);
            parameterPanels[i].add("Center", paramLabels[i]);

            // The fields are four columns wide.
            paramFields[i] = new TextField(4);
            paramFields[i].addActionListener(this);
            parameterPanels[i].add("East", paramFields[i]);
            panel.add(parameterPanels[i]);
        }

        inner.add(panel);

        /* APPLY TO */

        panel = new ApplyToPanel();
        panel.setLayout(new BorderLayout());

        applyToLabel = new Label("Apply To:");

        panel.add("West", applyToLabel);

        applyToChoice = new Choice();
        applyToChoice.addItem(priceLabelText);
        applyToChoice.addItemListener(this);
        panel.add("Center", applyToChoice);

        inner.add(panel);

        contentPanel.add("North", inner);

        /* SELECTED INDICATORS */

        panel = new Panel();
        panel.setLayout(new BorderLayout());

        currentIndicatorsLabel = new Label("Current Indicators:");
        panel.add("North", currentIndicatorsLabel);

        indicatorList = new List(0, false);
        indicatorList.addItemListener(this);
        panel.add("Center", indicatorList);

        Container buttonsPanel = new InsetPanelInsetTopLeftBottom();
        buttonsPanel.setLayout(new GridLayout(0, 1));

        updateButton = new Button("Update");
        updateButton.addActionListener(this);
        buttonsPanel.add(updateButton);
        buttonsPanel.add(new Label(""));

        removeButton = new Button("Remove");
        removeButton.addActionListener(this);
        buttonsPanel.add(removeButton);
        buttonsPanel.add(new Label(""));

        removeAllButton = new Button("Remove All");
        removeAllButton.addActionListener(this);
        buttonsPanel.add(removeAllButton);

        panel.add("East", buttonsPanel);

        contentPanel.add("Center", panel);

        /* SUPERIMPOSE LOWER STUDIES */

        panel = new Panel();
        panel.setLayout(new GridLayout(0, 1));

        superimposeBox = new Checkbox("Superimpose lower studies");
        superimposeBox.addItemListener(this);
        panel.add(superimposeBox);

        showLastValueBox = new Checkbox("Show last value", true);
        showLastValueBox.addItemListener(this);
        panel.add(showLastValueBox);

        contentPanel.add("South", panel);

        add("Center", contentPanel);

        /* CLOSE BUTTON */

        contentPanel = new Panel();

        closeButton = new Button("Close");
        closeButton.addActionListener(this);
        contentPanel.add(closeButton);

        add("South", contentPanel);

        studySelector.select(0);
        updateButtons();

        /* FORMAT LAYOUT */

        pack();
        // The fields are hidden only after pack, so the fixed-size dialog already has room for all
        // three when they appear.
        for (i = 1; i < paramLabels.length; i++)
        {
            paramLabels[i].setVisible(false);
            paramFields[i].setVisible(false);
        }
    }

    /**
     * Removes all studies from the current set and updates the controls.
     */
    public final void reset()
    {
        clearAll();
        updateButtons();
    }

    /* REFERENCES */
    private Vector studyNames = new Vector();

    /* DISPLAY DEFAULTS */
    private static String paramLabelText = "Parameter Label:";
    /**
     * These strings are both display text and compared values. "Volume" is also stored as a
     * modifier, and "Parameter Label:" marks an unused field.
     */
    private static String priceLabelText = "Price";
    private static String volumeLabelText = "Volume";

    /**
     * describeIndicator builds with this separator and populateApplyTo splits on it, so both must
     * use the same text.
     */
    private static String onSeparator = " on ";
    private static String oscillatorOnlyWarning = "Can only be applied to an oscillator study such as RSI or Stochastic"; 

    /* STUDY SET CONTROL */
    public Choice studySetChoice;
    public Choice applyToChoice;
    public Button saveButton;
    public Button deleteSetButton;

    /* CURRENT INDICATORS LIST */
    private Label applyToLabel;
    private Label currentIndicatorsLabel;
    private Choice studySelector;
    private Label[] paramLabels = {
        null, new Label(), new Label(), new Label(),
    };
    private TextField[] paramFields = {
        null, new TextField(), new TextField(), new TextField(),
    };
    private Choice[] paramChoices = {
        null, new Choice(), new Choice(), new Choice(),
    };
    private Button addButton;
    private List indicatorList;
    private Button updateButton;
    private Button removeButton;
    private Button removeAllButton;
    private Button closeButton;
    private Checkbox superimposeBox;
    private Checkbox showLastValueBox;

    /* REFERENCES */
    private Frame owner;
    private ValueDialog studySetNameDialog;
    private String lastSetName = "";
    private GlobalContext studyContext;
    private ChartStyleHandler appContext;
}
