/*
 * Sends a log message by mail through the applet; the sender text joins the log prefix, the given
 * user and the current user name.
 */
package unnamed;

public class RemoteLogger extends MessageDispatcher {

    protected final void deliver(final String receiver,final String issue,final String message,final String user) {

        final String jigID=Logger.logPrefix();
        final String sender=jigID+" "+user+" "+GlobalContext.getInstance().userName;

        MailSender.sendMail(GlobalContext.getInstance().applet,receiver,issue,message,sender);
    }
}
