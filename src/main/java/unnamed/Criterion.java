package unnamed;

import java.awt.Color;
import java.util.Vector;

/**
 A criterion: an instrument with its parameter values, a label and colours.
*/
public class Criterion {
    /**
     * Shading defaults to on through the three-argument constructor.
     */
    public SeriesSpec instrument;
    public String[] values;
    public String label;
    public ChartPane palette;
    
    /**
     The data series assigned to this criterion.
    */
    public TimeSeriesData chart;
    
    /**
     Colour list relative to this criterion. */
    public Vector colors = new Vector();
    public boolean shaded = true;
    
    public IndicatorBase study;
    
    /**
     Constructs a new criterion without an instrument.
    */
    public Criterion(String tag) {
        // The values array holds only the tag, which toString shows as the comparison target.
        this.instrument = null;
        values = new String[] {
            tag
        };
    }
    
    /**
     Initialises the values of the criterion. Colour information are unassigned,
     so the <code>fillColors</code> method must be called to complete this stage.
     @param inst instrument selected for the criterion.
     @param vals values for the selected instrument's parameters.
     @param lab user defined label describing this criterion.
    */
    public Criterion(SeriesSpec inst, String vals[], String lab) {        
        this(inst, vals, lab, true);
    }
    
    public Criterion(SeriesSpec inst, String vals[], String lab, boolean shade) {
        instrument = inst;
        values = vals;
        shaded = shade;
        label = lab;
    }
    
    /**
     Returns the specified colour from the criterion colour vector.
     @param col specifies the colour
    */
    public final Color colorAt(int col) {
        // An index out of range yields black instead of throwing. This includes any index before
        // fillColors has run.
        if (col >= 0 && col < colors.size()) {
            return (Color)colors.elementAt(col);
        } else {
            return Color.black;
        }
    }
    
    private final String valuesText() {
        if (values[0] == null) {
            return "";
        }
        // Stops at the first null, so {"10", null, "3"} prints "(10)". Once the first entry is
        // set, entries past the end of values count as null.
        if (values.length < 2 || values [1] == null) {
            return "(" + values[0] + ")";
        } else if (values.length < 3 || values[2] == null) {
            return "(" + values[0] + "," + values[1] + ")";
        }
        return "(" + values[0] + "," + values[1] + "," + values[2] + ")";
    }
    
    /**
     Describes this criterion with the instrument name and parameter values.
    */
    public final String describe() {
        if (instrument == null)
            return valuesText();
        
        return instrument.key + valuesText();
    }
    
    /**
     Returns a key string which identifies this criterion.
    */
    public final String key() {
        String str = instrument.key;
        
        // Unlike valuesText, each null is skipped on its own, so {"10", null, "3"} adds ",10,3".
        if (values[0] != null) 
            str += "," + values[0];
        if (values[1] != null) 
            str += "," + values[1];
        if (values[2] != null) 
            str += "," + values[2];
        
        // Commas in the label become semicolons so it cannot add comma-separated fields; label
        // "a,b" adds ";a;b".
        if (label != null) 
            str += ";" + label.replace(',', ';');
        return str;
    }
    
    /**
     Gets the user defined label describing this criterion.
    */
    public final String getLabel() {
        return label;
    }
    
    /**
     Returns the instrument's index for this criterion's values.
    */
    public final int computeIndex() {
        if (instrument != null) {
            return instrument.evaluate(values);
        }
        // Without an instrument the index is 0.
        return 0;
    }
    
    /**
     Setup the colours associated with this criterion.
    */
    public final void fillColors(boolean ema) {
        // Clearing first keeps repeated calls from piling up colours. Each nextColor call takes
        // one palette colour.
        colors.removeAllElements();
        if (instrument == null) {
            colors.addElement(palette.nextColor());
        } else if (instrument.key != null && instrument.key.equals("DMI")) {
            colors.addElement(Color.black);
            colors.addElement(Color.green.darker());
            colors.addElement(Color.red);
            
        } else if (instrument.minCount == 3) {
            colors.addElement(palette.nextColor());
            colors.addElement(palette.nextColor());
            colors.addElement(palette.nextColor());
        }
        else if (instrument.minCount == 5) {
            colors.addElement(palette.nextColor());
            colors.addElement(palette.nextColor());
        }
        else if (instrument.minCount == 2) {
            Color color = palette.nextColor();
            colors.addElement(color);
            // With ema the second line is a darker shade of the first, so only one palette colour
            // is used instead of two.
            if (ema) {
                colors.addElement(color.darker());
            }
            else {
                colors.addElement(palette.nextColor());
            }
        } else {
            colors.addElement(palette.nextColor());
        }
    }
    
    
    /**
     Returns a user-friendly representation of this criterion.
    */
    public final String toString() {
        if (instrument == null)
            return "Compare to " + values[0];
        return instrument.code + " " + valuesText();
    }
}
