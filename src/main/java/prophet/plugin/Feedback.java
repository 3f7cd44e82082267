package prophet.plugin;

import java.applet.Applet;
import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Label;
import java.awt.Panel;
import java.awt.TextArea;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Hashtable;

import unnamed.MailSender;

/**
 * Tools > Send Feedback...: a dialog over the chart's frame where the user writes feedback; Send
 * mails it, followed by the chart's details (message), to mailAddress through the data server's
 * mail service. Cancel or an empty text sends nothing; a sent mail is shown in the status line.
 */
public class Feedback implements ActionListener
{
    private Dialog dialog;
    private TextArea textArea;
    private Button sendButton;
    private boolean send;

    public Object execute(String arg, Hashtable params)
    {
        Applet applet = (Applet) params.get("applet");
        String to = (String) params.get("mailAddress");
        dialog = new Dialog((Frame) params.get("frame"), "Send Feedback", true);
        dialog.setLayout(new BorderLayout());
        dialog.add("North", new Label("Your feedback to " + to + ":"));
        textArea = new TextArea("", 8, 50, TextArea.SCROLLBARS_VERTICAL_ONLY);
        dialog.add("Center", textArea);
        Panel buttons = new Panel(new FlowLayout());
        sendButton = new Button("Send");
        sendButton.addActionListener(this);
        buttons.add(sendButton);
        Button cancelButton = new Button("Cancel");
        cancelButton.addActionListener(this);
        buttons.add(cancelButton);
        dialog.add("South", buttons);
        dialog.addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) { dialog.setVisible(false); }
        });
        dialog.pack();
        dialog.setVisible(true);
        dialog.dispose();
        String text = textArea.getText().trim();
        if (!send || text.equals(""))
            return null;
        MailSender.sendMail(applet, to, to, "JavaCharts Feedback", text + "\n\n" + params.get("message"));
        ChartUpload.status(applet, "Feedback sent to " + to);
        return text;
    }

    public void actionPerformed(ActionEvent event)
    {
        send = event.getSource() == sendButton;
        dialog.setVisible(false);
    }
}
