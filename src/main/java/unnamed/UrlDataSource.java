/*
 * Opens an HTTP connection for a host and path, posting form-encoded data when postData is given,
 * and keeps the response stream for later reads. fetch must run before openStream, which otherwise
 * returns null; close does not close that stream.
 */
package unnamed;

import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.URL;
import java.net.URLConnection;

/**
 * A data source using Java's URL-connection mechanism.
 */
public class UrlDataSource
        implements DataSource {

  private URLConnection urlc = null;
  private InputStream in = null;
  private OutputStream out = null;
  private long lastModified = 0;

  public final void close()
          throws Exception {
    // nothing to do
  }

  public final long lastModified() {
    return this.lastModified;
  }

  public final InputStream openStream()
          throws Exception {
    return this.in;
  }

  public final String getName() {
    return "default";
  }

  public final void fetch(String requestHost, String url, String postData, int timeoutMs)
          throws Exception {
    // send request
    this.urlc = (new URL("http://" + requestHost + url)).openConnection();
    this.urlc.setUseCaches(false);
    this.urlc.setAllowUserInteraction(false);
    if (postData != null) {
      // write the post data to the connection
      this.urlc.setDoOutput(true);
      this.urlc.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
      PrintWriter out = new PrintWriter(this.urlc.getOutputStream());
      out.print(postData);
      out.flush();
      out.close();
    } else {
      this.urlc.setRequestProperty("Content-Type", "text/plain");
    }
    this.urlc.connect();

    // grab the input stream and its content length
    this.in = urlc.getInputStream();
    this.lastModified = urlc.getContentLength();
  }
}
