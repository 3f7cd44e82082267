/*
 * Modal dialog that edits level values, visibility and line styles for three Fibonacci types,
 * indexed 0 to 2 as Retracements, Arcs and Fans. The constructor clones FibonacciTool's static
 * arrays into working copies, and one grid of rows shows the type held in selectedLevel.
 * ChartTypeListener switches types by calling validateValues, which writes the rows into the
 * working copy, then setting selectedLevel and calling applyLevelState to refill the rows;
 * ResetListener refills them from the defaults. dismiss validates, copies all three working copies
 * into FibonacciTool, saves them through UserConfigRequests, shows a message if saving fails, then
 * closes.
 */
package unnamed;

import java.awt.Button;
import java.awt.Checkbox;
import java.awt.Choice;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.TextField;
import java.text.DecimalFormat;

/**
 * This class is essentially a layout for the popup
 * window that allows users to change the Fibonacci values
 * for Retracements, Arcs, and Fans.
 */
public class FibonacciDialog extends OkCancelDialog
{
    /**
     * Rounds to at most two decimals and drops trailing zeros: 38.196 gives "38.2" and 100.0 gives
     * "100". It uses the default locale's symbols, so a comma may appear as the decimal separator,
     * which the replace(',', '.') calls turn back.
     */
    public DecimalFormat decimalFormat = new DecimalFormat("##0.##");
    /**
     * Working copies indexed [type][level]; FibonacciTool changes only in dismiss.
     */
    private double[][] levelValues = new double[3][];
    private boolean[][] levelShown = new boolean[3][];
    private int[][] levelStyles = new int[3][];
    private Checkbox[] levelChecks;
    private TextField[] levelFields;
    private Choice[] levelChoices;
    private Choice typeChoice;
    private int selectedLevel;
    private Button resetButton;
    private GlobalContext settingsHolder;

    /**
     * Creates a FibonacciDialog.
     *
     * @param settingsHolder - The settings being changed.
     * @param parent - The window that will own this window.
     */
    public FibonacciDialog(GlobalContext settingsHolder, Frame parent)
    {
        super(parent, "Fibonacci Settings", true);
        this.settingsHolder = settingsHolder;
        // Cloning keeps edits local until dismiss copies them back.
        for (int i = 0; i < 3; i++)
        {
            levelValues[i] = (double[])
                FibonacciTool.levels[i].clone();
            levelShown[i] = (boolean[])
                FibonacciTool.levelShown[i].clone();
            levelStyles[i] = (int[])
                FibonacciTool.levelStyles[i].clone();
        }

        this.initLayout();
    }
    
    public static final Choice getTypeChoice(FibonacciDialog dialog)
    {
        return dialog.typeChoice;
    }
    
    public static final int getSelectedLevel(FibonacciDialog dialog)
    {
        return dialog.selectedLevel;
    }
    
    public static final void setSelectedLevel(FibonacciDialog dialog, int level)
    {
        dialog.selectedLevel = level;
    }
    
    public static final void applyLevelState(FibonacciDialog dialog, boolean setToDfaults)
    {
        dialog.applyLevelState(setToDfaults);
    }

    private final void initLayout()
    {
        selectedLevel = 0;
        // Row counts come from type 0, and the same rows serve all three types, so every type must
        // have at least this many entries; dismiss and applyLevelState index each type up to
        // levelFields.length.
        levelFields =
            new TextField[levelValues[selectedLevel].length];
        levelChecks =
            new Checkbox[levelShown[selectedLevel].length];
        levelChoices =
            new Choice[levelStyles[selectedLevel].length];

        // One row for the type choice and Reset, one header row, then one row per level.
        super.centerPanel.setLayout(
            new GridLayout(levelFields.length + 2, 3));

        typeChoice = new Choice();
        typeChoice.addItem("Retracements");
        typeChoice.addItem("Arcs");
        typeChoice.addItem("Fans");
        typeChoice.select(selectedLevel);
        typeChoice.addItemListener(new ChartTypeListener(this));

        resetButton = new Button("Reset");
        super.centerPanel.add(typeChoice);
        super.centerPanel.add(new Label(""));
        super.centerPanel.add(resetButton);
        resetButton.addActionListener(new ResetListener(this));

        super.centerPanel.add(new Label("Show Level"));
        super.centerPanel.add(new Label("Value (%)"));
        super.centerPanel.add(new Label("Line Style"));

        for (int i = 0; i < levelFields.length; i++)
        {
            levelChecks[i] = new Checkbox("Level " + (i + 1) + ":");
            super.centerPanel.add(levelChecks[i]);
            levelFields[i] = new TextField();
            super.centerPanel.add(levelFields[i]);
            levelChoices[i] = new Choice();
            levelChoices[i].addItem("Normal");
            levelChoices[i].addItem("Bold");
            levelChoices[i].addItem("Dotted");
            super.centerPanel.add(levelChoices[i]);
        }

        applyLevelState(false);
        this.pack();
    }
    
    public final void dismiss()
    {
        // Validation also stores the current type's rows into its working copy before the copy
        // below.
        if ( !validateValues() )
        {
            return;
        }
        for (int i = 0; i < 3; i++)
        {
            for (int j = 0; j < levelFields.length; j++)
            {
                FibonacciTool.levels[i][j] = levelValues[i][j];
                FibonacciTool.levelShown[i][j] = levelShown[i][j];
                FibonacciTool.levelStyles[i][j] = levelStyles[i][j];
            }
        }
        // The dialog closes even when saving fails, and the new values stay in FibonacciTool.
        boolean settingsSaved = UserConfigRequests.savePreference(
                                    settingsHolder, FibonacciTool.encodeSettings());
        if(!settingsSaved)
        {
            Frame parent = ChartUtils.findFrame(this);
            String message  = "Fibonacci settings have not been saved";
            if (UserConfigRequests.getLastError() != null)
            {
                message = UserConfigRequests.getLastError();
            }
            MessageDialog md = new MessageDialog(parent, "Server Error", message);
            md.show();
        }
        super.dismiss();
    }

    public final void onFirstShow()
    {
        super.okButton.requestFocus();
    }

    /**
     * Applies the given state to the level values, the level fields,
     * and the level checks.
     *
     * @param setToDefaults - If true, sets the values to the defaults, not the
     *   current user settings.
     */
    private final void applyLevelState(boolean setToDefaults)
    {
        boolean levelShownState[];
        double levelValueState[];
        int levelStyleState[];

        if (!setToDefaults)
        {
            // These reference the working arrays directly. applyLevelState only fills components,
            // so a reset reaches the working copy only when validateValues next reads the rows
            // back.
            levelShownState = levelShown[selectedLevel];
            levelValueState = levelValues[selectedLevel];
            levelStyleState = levelStyles[selectedLevel];
        }
        else
        {
            levelShownState = FibonacciTool.DEFAULT_SHOWN[selectedLevel];
            levelValueState = FibonacciTool.DEFAULT_LEVELS[selectedLevel];
            levelStyleState = FibonacciTool.DEFAULT_STYLES[selectedLevel];
        }

        for (int i = 0; i < levelFields.length; i++)
        {
            // Disabling follows DEFAULT_STYLES, not the current styles, so which rows are disabled
            // is fixed per type and unchanged by edits or reset.
            boolean shouldBeDisabled = FibonacciTool.DEFAULT_STYLES[selectedLevel][i] == FibonacciTool.NO_STYLE;
            if ( !shouldBeDisabled )
            {
                levelChecks[i].setState(levelShownState[i]);
                levelChoices[i].select(levelStyleState[i]);
            }
            else
            {
                // Do not show disabled levels.
                levelChecks[i].setState(false);
                levelChoices[i].select(0);
            }
            // Disabled rows still show their value. String.valueOf gives text such as "100.0",
            // which validateValues later reformats.
            levelFields[i].setText(String.valueOf(levelValueState[i]));
            levelChecks[i].setEnabled(!shouldBeDisabled);
            levelFields[i].setEnabled(!shouldBeDisabled);
            levelChoices[i].setEnabled(!shouldBeDisabled);
        }
        super.centerPanel.repaint();
    }
    
    /**
     * Parses through the values in the level fields and check to make sure
     * they are correct.  If they are incorrect, popup a message dialog saying
     * as much.
     * 
     * @return If the fields are valid.
     */
    public final boolean validateValues()
    {
        int i = 0;
        // The first pass checks that every field parses and reformats it. The working copy is
        // written only after all fields pass, so a bad field leaves it unchanged, though the
        // fields before it are already reformatted.
        for (; i < levelFields.length; i++)
        {
            try
            {
                // A comma is accepted as the decimal point, so "38,2" reads as 38.2; empty text
                // throws and is reported.
                Double fieldValue = new Double(levelFields[i].getText().replace(',', '.'));
                levelFields[i].setText(decimalFormat.format(fieldValue));
            }
            catch (Exception e)
            {
                Frame owner = ChartUtils.findFrame(this);
                MessageDialog md = new MessageDialog(owner, "Incorrect Value",
                    "Incorrect value: " + levelFields[i].getText());
                md.show();
                levelFields[i].select(0, levelFields[i].getText().length());
                levelFields[i].requestFocus();
                return false;
            }
        }

        // Set the data for table values.
        for (i = 0; i < levelFields.length; i++)
        {
            // Reparses the reformatted text, so the stored value is the rounded one: "38.196" is
            // stored as 38.2.
            levelValues[selectedLevel][i] =
                new Double(levelFields[i].getText().replace(',', '.')).doubleValue();
            levelShown[selectedLevel][i] = levelChecks[i].getState();
            levelStyles[selectedLevel][i] =  levelChoices[i].getSelectedIndex();
        }
        return true;
    }
}
