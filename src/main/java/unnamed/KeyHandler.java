package unnamed;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

/**
 * A listener for arrow key events which delegates presses to the panel's owner, intended to
 * move the (selected) item up and down through the list.
 */
public final class KeyHandler extends KeyAdapter {

    private final ListPanel target;

    public KeyHandler(ListPanel target) {
        this.target = target;
    }

    /**
     * Down and Up go to the owner with the Control state (true means down) and are consumed; all
     * other keys pass through untouched.
     */
    public final void keyPressed(KeyEvent e) {
        if (e.getKeyCode() == KeyEvent.VK_DOWN) {
            ListPanel.getOwner(this.target).move(e.isControlDown(), true);
            e.consume();
        } else if (e.getKeyCode() == KeyEvent.VK_UP) {
            ListPanel.getOwner(this.target).move(e.isControlDown(), false);
            e.consume();
        }
    }
}
