/*
 * Sends an email by way of an HTTP request to the host the applet was loaded from. The sender,
 * recipient and subject are URL-encoded into the query of /servlet/UploadServer, and the body is
 * posted with a length header line. getHost2 supplies the host and falls back to a fixed name when
 * there is no applet or the lookup throws.
 */
package unnamed;

import java.applet.Applet;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;

public class MailSender {
	public static final String getHost2(Applet applet) {
		String host = "www.charts.example";
		try {
			// Any exception from the code-base lookup is swallowed, so the default host is kept.
			if (applet != null) host = applet.getCodeBase().getHost().toLowerCase();
		} catch (Exception spe) {
		}
		return (host);
	}

	public static final void sendMail(Applet applet, String from, String to, String subject, String contents) {
		DataOutputStream output = null;
		DataInputStream input = null;
		try {
			from = URLEncoder.encode(from);
			to = URLEncoder.encode(to);
			subject = URLEncoder.encode(subject);
			String server = getHost2(applet);
			String getCommand = "http://" + server + "/servlet/UploadServer?cmd=mail.message&from=" + from + "&to=" + to + "&subject=" + subject;
			URLConnection connection = (new URL(getCommand)).openConnection();
			connection.setDoInput(true);
			connection.setDoOutput(true);
			connection.setUseCaches(false);
			connection.setRequestProperty("Content-Type", "text/html");
			output = new DataOutputStream(connection.getOutputStream());
			// The body is preceded by "*message=<length>\n". writeBytes writes one byte per char,
			// so the length in chars equals the number of body bytes sent.
			output.writeBytes("*message=" + contents.length() + "\n");
			output.writeBytes(contents);
			output.close();
			input = new DataInputStream(connection.getInputStream());
			String response = input.readLine();
			// Only the first response line is checked for an "ERROR:" prefix. Every later line is
			// just logged until end of stream.
			if (response != null && (response.startsWith("ERROR:"))) {
				Logger.debugPrint("M.01: " + response);
			}
			while ((response = input.readLine()) != null)
				Logger.debugPrint("line: " + response);
			input.close();
			return;
		} catch (Exception e) {
			// Failures are logged and not thrown, so the caller gets no sign that the mail was not
			// sent.
			Logger.debugPrint("M.02: " + contents + "|" + to + "|" + subject + "|" + e);
		} finally {
			try { if (output != null) output.close(); } catch (Exception e) { }
			try { if (input != null) input.close(); } catch (Exception e) { }
		}
	}
}
