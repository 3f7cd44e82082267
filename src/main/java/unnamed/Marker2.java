/*
 * Holds one projection marker: its price point, slot and colour.
 */
package unnamed;

import java.awt.Color;

class Marker2 {
	PricePoint point;
	int slot;
	Color color;
	
	Marker2(PricePoint point, int slot, Color color) {
		this.point = point;
		this.slot = slot;
		this.color = color;
	}
}
