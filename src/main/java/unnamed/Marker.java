package unnamed;

public class Marker {
public int 		kind;
public String 	name;
public Object 	owner,
				extraValue,
				lowValue,
				highValue;
public String 	text;
public long		timestamp;

/**
 * value1 becomes lowValue and value2 becomes highValue. text starts empty rather than null.
 */
public Marker(int kind, String name, Object value1, Object value2, ChartListener owner) {
	this.kind = kind;
	this.name = name;
	this.owner = owner;
	lowValue = value1;
	highValue = value2;
	text = "";
	}

}
