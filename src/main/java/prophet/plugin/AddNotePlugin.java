package prophet.plugin;

import java.applet.Applet;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Enumeration;
import java.util.Hashtable;

import unnamed.MailSender;

/**
 * Add Note / Save Chart: sends the note (authkey, symbol, note, stop, target, rating, publish, the
 * screen name when one was asked for, and the chart images when the chart is saved with it) to the
 * data server of the applet's code base. A refusal or failure is handed back under "ERROR", which
 * the dialog shows; after a saved note the trading journal page (journal) opens for the symbol
 * when it was asked for.
 */
public class AddNotePlugin
{
    public Object execute(String arg, Hashtable params)
    {
        Applet applet = (Applet) params.get("applet");
        Hashtable fields = new Hashtable();
        for (Enumeration e = params.keys(); e.hasMoreElements();)
        {
            Object key = e.nextElement();
            if (!key.equals("applet") && !key.equals("journal"))
                fields.put(key, params.get(key));
        }
        try
        {
            String answer = ChartUpload.post(MailSender.getHost2(applet), "note.save", fields);
            if (answer.startsWith("ERROR"))
            {
                params.put("ERROR", answer);
                return answer;
            }
            if (params.get("journal") != null)
                applet.getAppletContext().showDocument(new URL(params.get("journal") + URLEncoder.encode((String) params.get("symbol"), "UTF-8")), "_blank");
            return answer;
        }
        catch (Exception e)
        {
            params.put("ERROR", "Your note could not be saved: " + e);
            return params.get("ERROR");
        }
    }
}
