/*
 * Splits text on one separator character, returning tokens in order and then null. Empty text
 * yields no tokens, and a separator in the last position ends the scan, so "a,b," gives "a" and
 * "b" with no empty final token.
 */
package unnamed;

/**
 * Simple string tokenizer splitting on a single separator character
 * (no white space trimming, etc).
 */
public class Tokenizer {
private int			position;
private int 		length;
private char		separator;
private String 		text;
private boolean		hasMore;

public Tokenizer(String theText, char sep) {
	text = theText;
	length = text.length();
	separator = sep;
	hasMore = length > 0;
}

public final boolean hasMore() {
	return hasMore;
}

public final String nextToken() {
	if (!hasMore) return null;
	int newPos = text.indexOf(separator, position);

		if (newPos == -1) {
			hasMore = false;
			return text.substring(position);
		}
		else if (newPos == (length-1)) {
			hasMore = false;
			return text.substring(position, newPos);
		}

		int pos = position;
		position = newPos+1;

	return text.substring(pos, newPos);
	}
}
