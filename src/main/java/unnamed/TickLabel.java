/*
 * Holds an axis tick's text, x position and weight, tied to the ChartPanel that owns it.
 */
package unnamed;

/**
 * Descriptor data class.
 */
public class TickLabel {
    private final ChartPanel owner;
    public String text;
	public int x;
	public int weight;
    
    public TickLabel(ChartPanel owner, String text, int x, int weight) {
        this.owner = owner;
        this.text = text;
		this.x = x;
		this.weight = weight;
    }

}
