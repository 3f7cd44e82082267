/*
 * Pairs a series with up to three parameters and a comment, rendered either as a lookup key or as
 * a display label. formatParams stops at the first null parameter, while toKey appends each
 * non-null one of the first three. toKey always reads three slots, so parameters needs at least
 * three.
 */
package unnamed;

public class SpreadSpec {
	
	public SeriesSpec series;

	public String[] parameters;

	public String comment;
	
	
	public SpreadSpec(
		SeriesSpec series, String[] parameters, String comment) {
	
		this.series = series;
		this.parameters = parameters;
		this.comment = comment;
	}

	/**
	 * {"10","20",null} gives "(10,20)", and a null first parameter gives an empty string.
	 */
	private final String formatParams() {
		//
		// Put parens around.
		//
		
		if (this.parameters[0] == null) {
			return "";
		}
		
		if (this.parameters[1] == null) {
			return "("+ this.parameters[0] +")";
		}
		
		if (this.parameters[2] == null) {
			return "("+ this.parameters[0] +","+ this.parameters[1] +")";
		}		
		
		return "("+ this.parameters[0] +","+ this.parameters[1] +","+ this.parameters[2] +")";
		
	}

	public final String toKey() {
	
		// Key "ES" with {"10","20",null} and comment "a,b" gives "ES,10,20;a;b"; the comment's
		// commas become semicolons so it adds no commas to the key.
		String keyString = this.series.key;

		if (this.parameters[0] != null) {
			keyString += ",";
			keyString += this.parameters[0];
		}

		if (this.parameters[1] != null) {
			keyString += ",";
			keyString += this.parameters[1];
		}

		if (this.parameters[2] != null) {
			keyString += ",";
			keyString += this.parameters[2];
		}
		
		if (this.comment != null) {
			keyString += ";";
			keyString += this.comment.replace(',',';');
		}
		
		return keyString;
	}
	

	public final String getComment() {
		return this.comment;
	}

	public final String toString() {
		// A null series gives a "Compare to" label built from the first parameter alone.
		if (this.series == null) {
			return "Compare to "+ this.parameters[0];
		} else {
			return this.series.code + " "+ formatParams();
		}
	}
}
