/*
 * Opens a TCP connection to port 80, sends a hand-built HTTP GET, and reads the response headers
 * up to the blank line while noting Content-Length. The body stays unread on the buffered input
 * that openStream returns. lastModified returns the header length, or 0 if none was seen. close
 * releases the input and the socket.
 */
package unnamed;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.Socket;
import java.net.SocketException;

//
// A TCP Socket connection.
//

public class SocketTransport implements DataSource {

	private InetAddress address = null;

	private Socket socket = null;

	private String path = null;

	private InputStream input = null;

	private OutputStream output = null;

	private long contentLength = 0;

	public SocketTransport() {
		super();
	}

	/**
	 * Closes the input and the socket and clears both. A repeat call does nothing more, because
	 * null fields are skipped.
	 */
	public final void close() throws Exception {
	
		Logger.debugPrint("ST:close"+" "+this.path);

		if (this.input != null) {
			this.input.close();
		}
		this.input = null;
		
		if (this.socket != null) {
			this.socket.close();
		}
		this.socket = null;
	}

	public final long lastModified() {
		return this.contentLength;
	}

	public final InputStream openStream() throws Exception {
		return this.input;
	}

	public final String getName() {
		return "socket";
	}

	public final void fetch(
		final String host,
		final String path,
		final String contentType,
		int tout) throws Exception {

		Logger.debugPrint("ST:open"+" "+path+" "+host);


		this.path = path;

		// The host is resolved only on the first fetch; later fetches reuse that address whatever
		// host is passed.
		if (this.address == null) {
			this.address = InetAddress.getByName(host);
		}

		// Connect failures of any kind are logged with host, path and timeout, then rethrown as
		// SocketException.
		try {
			this.socket = new Socket(this.address, 80);

		} catch (Exception e) {
			Logger.reportError(
				"ST.open.1: " +host+" "+path+" "+tout);

		        throw new SocketException("SocketTransport.open.1");

		} catch (Throwable t) {
			Logger.reportError(
				"ST.open.2: " +host+" "+path+" "+tout);

			throw new SocketException("SocketTransport.open.2");
		}

		this.socket.setTcpNoDelay(true); // no nagging.
		this.socket.setSoLinger(true, 250);
		// tout is the read timeout in milliseconds; 0 means reads never time out.
		this.socket.setSoTimeout(tout);

		//
		// Build request headers.
		//
		final StringBuffer h = new StringBuffer();

		h.append("GET ");
		h.append(path);
		h.append(" HTTP/1.1\r\n");
		h.append("Accept: */*\r\n");
		h.append("Accept-Language: en-us\r\n");
		h.append("Connection Keep-Alive\r\n");
		h.append("User-Agent: JavaCharts\r\n");
		h.append("Cache-Control: no-cache\r\n");
		h.append("Pragma: no-cache\r\n");
		h.append("Host: "+ host +"\r\n");
		h.append("\r\n");

		this.output = this.socket.getOutputStream();

		PrintWriter writer = new PrintWriter(this.output);

		this.input = new BufferedInputStream(
			this.socket.getInputStream());

		// The header block is written in one go and flushed, since PrintWriter buffers it.
		writer.print(h.toString());
		writer.flush();
	 
		String currString = null;

		// Header lines are read until the empty line that ends them, and each read waits up to 30
		// seconds.
		for (;;) {
			currString = ChartUtils.readLineWithTimeout(this.input, 30 * 1000);

			if (currString.equals("")) {
				break;
			}

			// "Content-Length:" is 15 characters, so substring(15) takes the value. Spaces are
			// removed, and parseLong is given 0 as its fallback.
			if (currString.indexOf("Content-Length:") != -1) {
				this.contentLength = DateUtils.parseLong(
					DateUtils.removeSpaces(
						currString.substring(15)), 0);
			}
		}

		Logger.debugPrint("ST contentLength="+this.contentLength);

	}
}
