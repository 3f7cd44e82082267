/*
 * Plain holder for one load request's spec, outcome flags, status, URL, label, results and time.
 */
package unnamed;

import java.util.Date;

public class LoadRequest {

	public ChartStyleHandler spec;

	public boolean failed;

	public boolean cacheable;

	public String status;

	public String url;

	public String label;

	public String results;

	public Date time;
}
