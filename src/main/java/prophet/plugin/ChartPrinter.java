package prophet.plugin;

import java.applet.Applet;
import java.net.URL;
import java.util.Hashtable;

/**
 * Tools > Print Chart: uploads the chart image with its symbol, duration, frequency and scope to
 * the data server of chart.host, which keeps it under an id, and opens the print page
 * (print.script + id) in a new browser window, where the user prints it. A failure is shown in the
 * browser's status line.
 */
public class ChartPrinter
{
    public Object execute(String arg, Hashtable params)
    {
        Applet applet = (Applet) params.get("applet");
        try
        {
            Hashtable fields = new Hashtable();
            fields.put("image", params.get("chart.image"));
            fields.put("symbol", params.get("chart.symbol"));
            fields.put("duration", params.get("chart.duration"));
            fields.put("frequency", params.get("chart.frequency"));
            fields.put("scope", params.get("chart.scope"));
            String id = ChartUpload.post((String) params.get("chart.host"), "chart.save", fields);
            if (id.startsWith("ERROR"))
            {
                ChartUpload.status(applet, "Print Chart: " + id);
                return id;
            }
            applet.getAppletContext().showDocument(new URL(params.get("print.script") + id), "_blank");
            return id;
        }
        catch (Exception e)
        {
            ChartUpload.status(applet, "Print Chart failed: " + e);
            return "ERROR: " + e;
        }
    }
}
