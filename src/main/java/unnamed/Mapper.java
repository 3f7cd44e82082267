package unnamed;

/**
 * Maps a marker to a request handle.
 */
public interface Mapper {
	/**
	 * Returns the request handle for the given marker.
	 */
	public RequestHandle map(Marker marker);
}
