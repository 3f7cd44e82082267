/*
 * Key listener that caps a ValueField at target.index characters and treats Enter as confirming
 * the owning OkCancelDialog and dismissing it.
 */
package unnamed;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

public final class InputLengthFilter extends KeyAdapter {

     private final ValueField target;

      public InputLengthFilter(final ValueField field) {

         target=field;
      }

      public final void keyTyped(final KeyEvent e) {

        if (e.getKeyChar()=='\n') {

         ((OkCancelDialog) ValueField.getOwner(target)).confirmed=true;
         ValueField.getOwner(target).dismiss();
       }
       else if (target.getText().length()>=target.index &&
           (e.getKeyChar()!=8 && e.getKeyChar()!=0x7f &&
            ValueField.getOwner(target).textField.getSelectionStart()==ValueField.getOwner(target).textField.getSelectionEnd()))

       {
         // At the limit, backspace, delete and typing over a selection in the owner's textField
         // still pass through.
         e.consume();
       }
     }
}
