/*
 * Modal OkCancelDialog that shows one message as a single label and sizes itself to it with pack.
 */
package unnamed;

import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Label;

public class MessageDialog2 extends OkCancelDialog
{
    public MessageDialog2(Frame f, String title, String message)
    {
        super(f, title, true);
        super.centerPanel.setLayout(new GridLayout(1,1));
        super.centerPanel.add(new Label(message));
        this.pack();
    }
}
