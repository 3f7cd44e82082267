package unnamed;

import java.io.InputStream;

/**
 * Price series data source.
 */
public interface DataSource {
	/**
	 * Closes the data source.
	 * @throws Exception If an error occurs
	 **/
	public void close() throws java.lang.Exception;
	
	/**
	 * Returns the date at which the data source data was last modified.
	 * @return Timestamp for the data source
	 **/
	public long lastModified();
	
	/**
	 * Opens an input stream for the data source.
	 * @return InputStream pointed at the beginning of the data stream.
	 * @throws Exception If an error occurs
	 **/
	public InputStream openStream() throws java.lang.Exception;
	
	/**
	 * Returns a human-readable name for the data source.
	 * @return Human-readable name for the data source
	 **/
	public String getName();

	/**
	 * Request to fetch data.
	 * @throws Exception If an error occurs
	 **/
	public void fetch(String url, String type, String symbol, int days) throws Exception;
}
