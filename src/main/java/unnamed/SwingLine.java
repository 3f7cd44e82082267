/*
 * Holds one drawn swing segment between two dated price points, with its colour and the change and
 * retrace ratios shown in its label.
 */
package unnamed;

import java.awt.Color;

class SwingLine {
    PricePoint start;
    PricePoint end;
    Color color;
    double changeRatio;
    double retraceRatio;
    
    SwingLine(PricePoint start, PricePoint end, Color color, double changeRatio, double retraceRatio) {
        this.start  = start;
        this.end    = end;
        this.color  = color;
        this.changeRatio = changeRatio;
        this.retraceRatio = retraceRatio;
    }    
}
