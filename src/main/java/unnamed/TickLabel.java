package unnamed;

/**
 * Descriptor data class.
 */
public class TickLabel {
    /**
     * owner is fixed at construction; the other fields stay public and mutable.
     */
    private final ChartPanel owner;
    public String name;
	public int width;
	public int order;
    
    public TickLabel(ChartPanel owner, String name, int width, int order) {
        this.owner = owner;
        this.name = name;
		this.width = width;
		this.order = order;
    }

}
