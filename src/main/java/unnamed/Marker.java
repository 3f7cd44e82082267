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
 * value1 (the request) becomes highValue and value2 (the data) becomes extraValue; lowValue is left
 * for the request handle, which DataRequest.map sets. text starts empty rather than null.
 */
public Marker(int kind, String name, Object value1, Object value2, ChartListener owner) {
	this.kind = kind;
	this.name = name;
	this.owner = owner;
	highValue = value1;
	extraValue = value2;
	text = "";
	}

}
