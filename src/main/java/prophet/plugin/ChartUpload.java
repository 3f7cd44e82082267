package prophet.plugin;

import java.applet.Applet;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Base64;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.imageio.ImageIO;

/**
 * Sends a chart (and what goes with it) to the data server's UploadServer, as the print, note and
 * mail plugins do: one form-encoded POST, each Image as a base64 PNG, each other value as its text.
 * The answer is the server's first line: an id, "ok", or a line starting "ERROR".
 */
class ChartUpload
{
    static String post(String host, String cmd, Hashtable fields) throws Exception
    {
        StringBuffer body = new StringBuffer();
        for (Enumeration e = fields.keys(); e.hasMoreElements();)
        {
            String key = (String) e.nextElement();
            Object value = fields.get(key);
            String text = value instanceof Image ? toPng((Image) value) : value.toString();
            if (body.length() > 0)
                body.append('&');
            body.append(URLEncoder.encode(key, "UTF-8")).append('=').append(URLEncoder.encode(text, "UTF-8"));
        }
        HttpURLConnection connection = (HttpURLConnection) new URL("http://" + host + "/servlet/UploadServer?cmd=" + cmd).openConnection();
        connection.setDoOutput(true);
        connection.setUseCaches(false);
        connection.setRequestMethod("POST");
        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try
        {
            try (OutputStream out = connection.getOutputStream())
            {
                out.write(body.toString().getBytes("ISO-8859-1"));
            }
            try (BufferedReader in = new BufferedReader(new InputStreamReader(connection.getInputStream(), "ISO-8859-1")))
            {
                String answer = in.readLine();
                return answer == null ? "" : answer.trim();
            }
        }
        catch (Exception ex)
        {
            connection.disconnect();
            throw ex;
        }
    }

    /** Shows the text in the browser's status line; application mode has no browser. */
    static void status(Applet applet, String text)
    {
        if (applet.getAppletContext() != null)
            applet.showStatus(text);
    }

    static String toPng(Image image) throws Exception
    {
        BufferedImage copy = new BufferedImage(image.getWidth(null), image.getHeight(null), BufferedImage.TYPE_INT_RGB);
        copy.getGraphics().drawImage(image, 0, 0, null);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ImageIO.write(copy, "png", bytes);
        return Base64.getEncoder().encodeToString(bytes.toByteArray());
    }
}
