/*
 * Holds items that belong to the newest timestamp seen so far.
 */
package unnamed;

import java.util.Vector;

public class RecentBuffer {

	private final GlobalContext owner;
	public Vector items;
	public long lastTime;

	public final void updateTime(long newTime) {
		// Only a strictly newer time clears the items; equal or older times keep them.
		if (lastTime < newTime) {
			lastTime = newTime;
			items.removeAllElements();
		}
	}

	public RecentBuffer(GlobalContext owner) {
		super();
		this.owner = owner;
		items = new Vector( 10, 10);
		lastTime = 0;
	}
}
