/*
 * Sends each delivered message to a fixed logging servlet as a form-encoded query parameter. It
 * ignores the other arguments and the response, and logs any error.
 */
package unnamed;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;

public class StatLogger extends MessageDispatcher {

  protected final void deliver(String subscriptionId, String scheme, String topic, String message) {
    String url = "http://www.stats.example/servlet/LogServer?action=log&service=JC&message="
            + URLEncoder.encode(message);
    try {
      GlobalContext context = GlobalContext.getInstance();
      // The spec is an absolute URL, so the code base does not change it.
      URL fullURL = new URL(context.codeBase, url);
      if (Logger.echoToConsole) Logger.debugPrint("Send stat<" + fullURL.toString() + ">: " + message);
      URLConnection connection = fullURL.openConnection();
      URLConnection.setDefaultRequestProperty("CONTENT_TYPE", "application/x-www-form-urlencoded");
      // Opening the input stream is what sends the request; it is closed at once since the reply
      // is unused.
      DataInputStream in = new DataInputStream(new BufferedInputStream(connection.getInputStream()));
      in.close();
      if (Logger.echoToConsole) Logger.debugPrint("Send completed: " + fullURL.toString());
    } catch (Exception e) {
      Logger.debugPrint("Error of delivering of message. " + Logger.throwableToString(e));
    }
  }

}
