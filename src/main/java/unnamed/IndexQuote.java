package unnamed;

/**
 This object represents an Indices.
*/
public class IndexQuote extends Quote2
{
    /**
     Set by markEnabled(); cleared by markDisabled() and clearFlags().
    */
    private boolean enabled = false;
    
    /**
     Set by markDisabled(); cleared by markEnabled() and clearFlags().
    */
    private boolean disabled = false;

	/**
     @see #setSequence(java.lang.String)    
    */
	private long sequence = Long.MIN_VALUE;
    
    /**
     Creates a new instance of IndexQuote
    */
    public IndexQuote()
    {    
     }

    /**
     * markDisabled and markEnabled keep at most one flag true. clearFlags resets both.
     */
    public final void markDisabled()
    {
        disabled = true;
        enabled = false;
    }

    public final void clearFlags()
    {
	    disabled = false;
	    enabled = false;
    }

    /**
     @param value The sequence to set.
    */
    public final void setSequence(String value) throws NumberFormatException
    {
        // Only -1 maps to Long.MIN_VALUE here. This is this class's own sequence field, not
        // Quote2's sequenceNumber, which maps every negative.
        sequence = Long.parseLong(value);
                    
        if (sequence == -1L)
        { 
            sequence = Long.MIN_VALUE;
        }
    }

    /**
     Marks a unit as enabled and clears the disabled flag.
    */
    public final void markEnabled()
    {
	    enabled = true;
	    disabled = false;
    }
}
