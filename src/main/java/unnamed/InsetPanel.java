package unnamed;

import java.awt.Insets;
import java.awt.Panel;

/**
 * This class creates a panel with small inset, or inbound, padding on the
 * top and bottom.
 *
 */

public final class InsetPanel extends Panel
{
    /**
     * This method gets the insets of this panel.
     */
    public final Insets getInsets()
    {
        // 5 pixels of padding at the top and bottom, none at the sides.
        return new Insets(5, 0, 5, 0);
    }
}
