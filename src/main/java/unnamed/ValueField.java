/*
 * TextField for a ValueDialog that keeps its owner and a public index, and gets an
 * InputLengthFilter key listener when built.
 */
package unnamed;

import java.awt.TextField;

public class ValueField extends TextField
{
    public int index;
    
    private final ValueDialog owner;

    public ValueField(ValueDialog owner, int length, int index)
    {
        super(length);
        this.owner = owner;
        this.index = index;

        this.addKeyListener(new InputLengthFilter(this));
    }

    public static final ValueDialog getOwner(ValueField vf)
    {
        return vf.owner;
    }
}
