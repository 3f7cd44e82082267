package prophet.plugin;

import java.applet.Applet;
import java.awt.Frame;
import java.util.Hashtable;

import unnamed.ValueDialog;

/**
 * Tools > Mail Chart...: asks over the chart's frame for the address to send to, then uploads the
 * chart image with its symbol and scope to the data server of chart.host, which mails it. Cancel or
 * a blank address sends nothing; the outcome is shown in the browser's status line.
 */
public class ChartMailer
{
    public Object execute(String arg, Hashtable params)
    {
        Applet applet = (Applet) params.get("applet");
        String symbol = (String) params.get("chart.symbol");
        ValueDialog dialog = new ValueDialog((Frame) params.get("frame"), "Mail Chart", "Send the chart of " + symbol + " to (e-mail address):", 100);
        if (!dialog.showModal() || dialog.getValue().trim().equals(""))
            return null;
        String to = dialog.getValue().trim();
        try
        {
            Hashtable fields = new Hashtable();
            fields.put("to", to);
            fields.put("image", params.get("chart.image"));
            fields.put("symbol", symbol);
            fields.put("scope", params.get("chart.scope"));
            String answer = ChartUpload.post((String) params.get("chart.host"), "mail.chart", fields);
            ChartUpload.status(applet, answer.startsWith("ERROR") ? "Mail Chart: " + answer : "Chart of " + symbol + " mailed to " + to);
            return answer;
        }
        catch (Exception e)
        {
            ChartUpload.status(applet, "Mail Chart failed: " + e);
            return "ERROR: " + e;
        }
    }
}
