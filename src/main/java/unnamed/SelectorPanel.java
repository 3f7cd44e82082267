/*
 * Builds a row holding a numeric period field preset to 1, a choice of SpreadDialog market names
 * and a choice of its operators, added in that order. Each choice's item index matches the order
 * of the array it was filled from.
 */
package unnamed;

import java.awt.Choice;
import java.awt.Panel;

public class SelectorPanel extends Panel {

    public NumericTextField periodField=new NumericTextField(5);

    public Choice unitChoice;
    public Choice scaleChoice;

    public SelectorPanel(boolean showType) {

        periodField.setText("1");
        add(periodField);

        unitChoice=new Choice();

        for (int i=0;i<SpreadDialog.getMarketNames().length;i++) {

            unitChoice.add(SpreadDialog.getMarketNames()[i]);
        }
        add(unitChoice);

        scaleChoice=new Choice();

        for (int i=0;i<SpreadDialog.getOperators().length;i++) {

            scaleChoice.add(SpreadDialog.getOperators()[i]);
        }
        add(scaleChoice);
    }
}
