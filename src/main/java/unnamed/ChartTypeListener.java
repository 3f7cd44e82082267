package unnamed;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

/**
 * This class listens for changes in the typeChoice Choice.
 */
public final class ChartTypeListener implements ItemListener
{
    private final FibonacciDialog dialog;
    
    /**
     * Creates a ChartTypeListener.
     * 
     * @param dialog - The FibonacciDialog being listened to.
     */
    public ChartTypeListener(FibonacciDialog dialog)
    {
        this.dialog = dialog;
    }
    
    /**
     * Changes the current selected option (Retracement, Arcs, Fans)
     * based on what was selected.
     */
    public final void itemStateChanged(ItemEvent e)
    {
        // validateValues stores the fields under the old selectedLevel, so this must run before
        // switching. On failure the choice is put back to the previous type.
        if ( dialog.validateValues() )
        {
            FibonacciDialog.setSelectedLevel(dialog,
                FibonacciDialog.getTypeChoice(dialog).getSelectedIndex());
            FibonacciDialog.applyLevelState(dialog, false);
        }
        else
        {
            FibonacciDialog.getTypeChoice(dialog).
                select(FibonacciDialog.getSelectedLevel(dialog));
        }
    }
}
