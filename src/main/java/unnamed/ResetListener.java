package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * This class listens for when the reset button is pushed.
 */
public final class ResetListener implements ActionListener
{
    private final FibonacciDialog dialog;
    
    /**
     * Creates a ResetListener.
     * 
     * @param dialog - The FibonacciDialog being listened to.
     */
    public ResetListener(FibonacciDialog dialog)
    {
        this.dialog = dialog;
    }
    
    /**
     * Applies the default level state to the dialog.
     */
    public final void actionPerformed(ActionEvent e)
    {
        // Refills the widgets with defaults for the selected type only. The stored values change
        // only when validateValues later succeeds.
        FibonacciDialog.applyLevelState(dialog, true);
    }
}
