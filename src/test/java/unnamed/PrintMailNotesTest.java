/*
 * Drives the chart's Tools menu items for printing, mailing, feedback, notes and saved charts
 * through the browser harness, then checks what reached the harness server as uploads, sent mail
 * and pages shown by the browser. Each test opens a browser for its own user and symbol and waits
 * for a loaded handler. It then chooses a menu item with choose, finds the dialog that item opens
 * by its title with dialog, fills fields with type, and presses buttons with press or enter.
 * Upload and mail counts are read before the action and compared after it, so earlier traffic on
 * the server does not affect the check. Every test closes its browser in a finally block.
 */
package unnamed;

import static org.junit.Assert.*;
import static unnamed.ChartHarness.components;
import static unnamed.ChartHarness.loadedHandler;

import java.awt.Button;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.EventQueue;
import java.awt.Label;
import java.awt.TextArea;
import java.awt.TextField;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.awt.MenuItem;
import java.awt.event.ActionEvent;
import java.io.ByteArrayInputStream;
import java.util.Base64;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import org.junit.Test;

import browser.Browser;

public class PrintMailNotesTest {

    /** Chooses a Tools menu item as the user would (the menu's states are set when it opens). */
    static void choose(ChartStyleHandler h, String label) throws Exception {
        // Refreshes all menu states on the event thread and waits for that to finish, so the
        // enabled check below sees the states the user would see on opening the menu.
        EventQueue.invokeAndWait(() -> h.chartView.updateAllMenus());
        MenuItem mi = (MenuItem) h.chartView.menuItems.get(label);
        assertNotNull(label + " in the menu", mi);
        assertTrue(label + " enabled", mi.isEnabled());
        // A check item is sent an ItemEvent and a plain item an ActionEvent. Both use invokeLater,
        // which returns at once, so the test thread is not held if the item opens a modal dialog.
        if (mi instanceof java.awt.CheckboxMenuItem)
            EventQueue.invokeLater(() -> mi.dispatchEvent(new java.awt.event.ItemEvent((java.awt.CheckboxMenuItem) mi, java.awt.event.ItemEvent.ITEM_STATE_CHANGED, label, java.awt.event.ItemEvent.SELECTED)));
        else
            EventQueue.invokeLater(() -> mi.dispatchEvent(new ActionEvent(mi, ActionEvent.ACTION_PERFORMED, label)));
    }

    @Test
    public void printChartUploadsTheChartImageAndOpensThePrintPage() throws Exception {
        Browser b = ChartHarness.open("USERNAME=printer1", "symbol=IBM");
        try {
            ChartStyleHandler h = loadedHandler(b);
            // Baseline count of uploads, taken so that the assertions only concern the upload made
            // by this print.
            int before = ChartHarness.server().uploads().size();
            choose(h, "Print Chart");
            // Printing ends by showing a page in the browser, so a non-empty shown list means the
            // upload has already been made.
            ChartHarness.waitFor(() -> !b.shown.isEmpty(), 10000);
            List<Map<String, String>> ups = ChartHarness.server().uploads();
            // The newest upload is the one made by the print.
            Map<String, String> up = ups.get(ups.size() - 1);
            assertEquals(before + 1, ups.size());
            assertEquals("chart.save", up.get("cmd"));
            assertEquals("IBM", up.get("symbol"));
            // The image parameter is Base64 text. It is decoded and read back as an image so that
            // its size can be compared with the chart model's size.
            java.awt.image.BufferedImage img = ImageIO.read(new ByteArrayInputStream(Base64.getDecoder().decode(up.get("image"))));
            assertEquals(h.chartModel.getSize().width, img.getWidth());
            assertEquals(h.chartModel.getSize().height, img.getHeight());
            // The page id equals the upload count after the print, so with two uploads on record
            // it reads id=2. A shown entry holds the URL, a space, then the target window.
            assertEquals("http://localhost//applets/javachart/PrintDoc.jsp?id=" + ups.size() + " _blank", b.shown.get(0));
        } finally {
            b.close();
        }
    }

    /** The showing dialog with this title (prefix). */
    static Dialog dialog(String title) throws Exception {
        // A one-element array lets the polling lambda hand back the window it found.
        Dialog[] found = new Dialog[1];
        // Polls every window until a showing Dialog has a title that begins with the given prefix.
        // The first match in getWindows order is used.
        ChartHarness.waitFor(() -> {
            for (Window w : Window.getWindows())
                if (w instanceof Dialog && w.isShowing() && ((Dialog) w).getTitle().startsWith(title)) { found[0] = (Dialog) w; return true; }
            return false;
        }, 10000);
        return found[0];
    }

    /** The n-th component of this type in the container, depth first. */
    static <T extends Component> T find(Container c, Class<T> type, int n) {
        // Throws IndexOutOfBoundsException when the container holds n or fewer components of that
        // type.
        return components(c, type).get(n);
    }

    static Button button(Container c, String label) {
        // The label must match exactly, and the first match wins.
        for (Button x : components(c, Button.class)) if (x.getLabel().equals(label)) return x;
        // Fails the test with a message naming the missing button.
        throw new AssertionError("no button " + label);
    }

    static void press(Button x) {
        // Posted with invokeLater for the same reason as in choose. The event carries the button's
        // own action command, so listeners that check the command see the real value.
        EventQueue.invokeLater(() -> x.dispatchEvent(new ActionEvent(x, ActionEvent.ACTION_PERFORMED, x.getActionCommand())));
    }

    /** Types text into a field as the user would: the text, then a key release for its listeners. */
    static void type(java.awt.TextComponent field, String text) throws Exception {
        // Runs on the event thread and waits, so the field holds the text before the next step
        // reads it.
        EventQueue.invokeAndWait(() -> {
            field.setText(text);
            // The key release tells listeners that the text changed. The event always carries the
            // key 'a', whatever text was set.
            field.dispatchEvent(new KeyEvent(field, KeyEvent.KEY_RELEASED, System.currentTimeMillis(), 0, KeyEvent.VK_A, 'a'));
        });
    }

    static String lastMail() throws Exception {
        List<String> mail = ChartHarness.server().mailSent();
        // Returns "" when no mail was sent, so waitFor predicates can call contains without
        // checking for null or an empty list.
        return mail.isEmpty() ? "" : mail.get(mail.size() - 1);
    }

    @Test
    public void mailChartSendsTheChartToTheAddressTyped() throws Exception {
        Browser b = ChartHarness.open("USERNAME=mailer1", "symbol=MSFT");
        try {
            ChartStyleHandler h = loadedHandler(b);
            choose(h, "Mail Chart...");
            ValueDialog d = (ValueDialog) dialog("Mail Chart");
            type(d.textField, "bob@example.com");
            press(d.okButton);
            // Waits for mail addressed to the typed address rather than for a count, so mail sent
            // by other users does not end the wait early.
            ChartHarness.waitFor(() -> lastMail().contains("to=bob@example.com"), 10000);
            // The pattern expects the command, the symbol and an image entry given as a byte
            // count, in that order, inside the mail record.
            assertTrue(lastMail(), lastMail().matches("mail \\{.*cmd=mail.chart.*symbol=MSFT.*image=<png \\d+ bytes>.*"));
        } finally {
            b.close();
        }
    }

    @Test
    public void mailChartWithABlankAddressOrCancelSendsNothing() throws Exception {
        Browser b = ChartHarness.open("USERNAME=mailer2", "symbol=IBM");
        try {
            ChartStyleHandler h = loadedHandler(b);
            // Baseline count of sent mail. Neither attempt below may raise it.
            int before = ChartHarness.server().mailSent().size();
            choose(h, "Mail Chart...");
            ValueDialog d = (ValueDialog) dialog("Mail Chart");
            // An address made only of spaces counts as blank.
            type(d.textField, "   ");
            press(d.okButton);
            // OK with a blank address still closes the dialog.
            ChartHarness.waitFor(() -> !d.isShowing(), 5000);
            choose(h, "Mail Chart...");
            ValueDialog d2 = (ValueDialog) dialog("Mail Chart");
            type(d2.textField, "bob@example.com");
            press(d2.cancelButton);
            ChartHarness.waitFor(() -> !d2.isShowing(), 5000);
            // Gives any late send time to reach the server before the count is checked.
            Thread.sleep(500);
            assertEquals(before, ChartHarness.server().mailSent().size());
        } finally {
            b.close();
        }
    }

    @Test
    public void sendFeedbackMailsTheTextWithTheChartDetails() throws Exception {
        Browser b = ChartHarness.open("USERNAME=fb1", "symbol=IBM");
        try {
            ChartStyleHandler h = loadedHandler(b);
            int before = ChartHarness.server().mailSent().size();
            choose(h, "Send Feedback...");
            Dialog d = dialog("Send Feedback");
            // The ampersand and the percent sign check that the text reaches the message
            // unaltered.
            type(find(d, TextArea.class, 0), "The zoom is great & 100% useful");
            press(button(d, "Send"));
            ChartHarness.waitFor(() -> ChartHarness.server().mailSent().size() > before, 10000);
            String m = lastMail();
            assertTrue(m, m.contains("cmd=mail.message"));
            assertTrue(m, m.contains("to=feedback@vendor.example"));
            assertTrue(m, m.contains("subject=JavaCharts Feedback,"));
            // The user's text is followed by a blank line and then the CodeURL line.
            assertTrue(m, m.contains("message=The zoom is great & 100% useful\n\nCodeURL:http://localhost/"));
            assertTrue(m, m.contains("User Name: fb1"));
        } finally {
            b.close();
        }
    }

    @Test
    public void feedbackLeftEmptyOrCancelledSendsNothing() throws Exception {
        Browser b = ChartHarness.open("USERNAME=fb2", "symbol=IBM");
        try {
            ChartStyleHandler h = loadedHandler(b);
            int before = ChartHarness.server().mailSent().size();
            choose(h, "Send Feedback...");
            Dialog d = dialog("Send Feedback");
            // Send is pressed with the text area left empty.
            press(button(d, "Send"));
            ChartHarness.waitFor(() -> !d.isShowing(), 5000);
            choose(h, "Send Feedback...");
            Dialog d2 = dialog("Send Feedback");
            type(find(d2, TextArea.class, 0), "never mind");
            press(button(d2, "Cancel"));
            ChartHarness.waitFor(() -> !d2.isShowing(), 5000);
            // Same pause as in the mail test, so that a late send would be counted.
            Thread.sleep(500);
            assertEquals(before, ChartHarness.server().mailSent().size());
        } finally {
            b.close();
        }
    }

    /** Opens the chart of the symbol for a user granted notes and saved charts. */
    private static Browser openNoter(String user, String symbol) throws Exception {
        // The privilege is granted before the browser opens, because without it the note and save
        // items are absent from the menu (see the next test).
        ChartHarness.server().grant(user, "javacharts.savethischart", "true");
        return ChartHarness.open("USERNAME=" + user, "symbol=" + symbol);
    }

    static Map<String, String> lastUpload() throws Exception {
        List<Map<String, String>> ups = ChartHarness.server().uploads();
        // Returns an empty map when there are no uploads, so get returns null instead of throwing.
        return ups.isEmpty() ? Map.of() : ups.get(ups.size() - 1);
    }

    @Test
    public void addNoteAndSaveChartAreAbsentWithoutTheSaveChartPrivilege() throws Exception {
        Browser b = ChartHarness.open("USERNAME=noter0", "symbol=IBM");
        try {
            ChartStyleHandler h = loadedHandler(b);
            // The items are missing from the menu altogether, not merely disabled.
            assertNull(h.chartView.menuItems.get("Add Note..."));
            assertNull(h.chartView.menuItems.get("Save Chart..."));
        } finally {
            b.close();
        }
    }

    @Test
    public void addNoteSendsTheNoteWithPricesAndRating() throws Exception {
        Browser b = openNoter("noter1", "IBM");
        try {
            ChartStyleHandler h = loadedHandler(b);
            choose(h, "Add Note...");
            Dialog d = dialog("Add Note on");
            type(find(d, TextArea.class, 0), "Breakout above 140");
            // TextField 1 holds the stop and TextField 2 the target, as the assertions on stop and
            // target below show.
            type(find(d, TextField.class, 1), "131.5");
            type(find(d, TextField.class, 2), "150");
            java.awt.Checkbox buy = null;
            // Keeps the last checkbox labelled Buy.
            for (java.awt.Checkbox c : components(d, java.awt.Checkbox.class)) if (c.getLabel().equals("Buy")) buy = c;
            // An effectively final copy, so the lambda below can use it.
            java.awt.Checkbox fbuy = buy;
            // setState does not notify item listeners, so the SELECTED event is dispatched as
            // well, as a user's click would be.
            EventQueue.invokeAndWait(() -> { fbuy.setState(true); fbuy.dispatchEvent(new java.awt.event.ItemEvent(fbuy, java.awt.event.ItemEvent.ITEM_STATE_CHANGED, fbuy, java.awt.event.ItemEvent.SELECTED)); });
            int before = ChartHarness.server().uploads().size();
            press(button(d, "Submit"));
            ChartHarness.waitFor(() -> ChartHarness.server().uploads().size() > before, 10000);
            Map<String, String> up = lastUpload();
            assertEquals("IBM", up.get("symbol"));
            assertEquals("Breakout above 140", up.get("note"));
            assertEquals("131.5", up.get("stop"));
            // The typed "150" comes back as "150.0", while "131.5" stays as typed.
            assertEquals("150.0", up.get("target"));
            assertEquals("4", up.get("rating"));
            assertEquals("false", up.get("publish"));
            assertEquals(GlobalContext.authKey, up.get("authkey"));
            // Add Note sends no full chart image. Save Chart does, as its test below checks.
            assertNull(up.get("imageFull"));
            ChartHarness.waitFor(() -> !d.isShowing(), 5000);
            // No page is shown, because the trading journal is not requested here.
            assertTrue(b.shown.isEmpty());
        } finally {
            b.close();
        }
    }

    @Test
    public void enterSendsTheNoteOnceAndOnlyWhileItIsValid() throws Exception {
        Browser b = openNoter("noter4", "IBM");
        try {
            choose(loadedHandler(b), "Add Note...");
            Dialog d = dialog("Add Note on");
            type(find(d, TextArea.class, 0), "Sent with Enter");
            TextField stop = find(d, TextField.class, 1);
            // "abc" is not a valid price.
            type(stop, "abc");
            int before = ChartHarness.server().uploads().size();
            // Enter in the invalid field must neither upload nor close the dialog.
            enter(stop);
            assertEquals(before, ChartHarness.server().uploads().size());
            assertTrue(d.isShowing());
            // An empty stop is accepted.
            type(stop, "");
            enter(button(d, "Submit"));
            ChartHarness.waitFor(() -> !d.isShowing(), 5000);
            // Exactly one upload, so Enter on Submit sends the note once.
            assertEquals(before + 1, ChartHarness.server().uploads().size());
        } finally {
            b.close();
        }
    }

    static void enter(Component c) throws Exception {
        // A KEY_TYPED event carries the newline character with VK_UNDEFINED as its key code.
        // invokeAndWait returns only after the component's listeners have run.
        EventQueue.invokeAndWait(() -> c.dispatchEvent(new KeyEvent(c, KeyEvent.KEY_TYPED, System.currentTimeMillis(), 0, KeyEvent.VK_UNDEFINED, '\n')));
    }

    @Test
    public void saveChartSendsTheChartImageAndOpensTheJournalWhenAsked() throws Exception {
        Browser b = openNoter("noter2", "MSFT");
        try {
            ChartStyleHandler h = loadedHandler(b);
            choose(h, "Save Chart...");
            Dialog d = dialog("Add Note on");
            type(find(d, TextArea.class, 0), "Saved for later");
            // Only setState is called, with no item event, so the dialog must read the box's state
            // when Submit is pressed.
            for (java.awt.Checkbox c : components(d, java.awt.Checkbox.class)) if (c.getLabel().equals("Launch Trading Journal")) EventQueue.invokeAndWait(() -> c.setState(true));
            int before = ChartHarness.server().uploads().size();
            press(button(d, "Submit"));
            ChartHarness.waitFor(() -> ChartHarness.server().uploads().size() > before, 10000);
            Map<String, String> up = lastUpload();
            assertEquals("MSFT", up.get("symbol"));
            // The full image is decoded and checked against the chart's width.
            java.awt.image.BufferedImage img = ImageIO.read(new ByteArrayInputStream(Base64.getDecoder().decode(up.get("imageFull"))));
            assertEquals(h.chartModel.getSize().width, img.getWidth());
            ChartHarness.waitFor(() -> !b.shown.isEmpty(), 5000);
            // The trading journal opens with the chart's symbol in its query.
            assertEquals("http://www.charting.example/manage/tradingjournal.jsp?&symbol=MSFT _blank", b.shown.get(0));
        } finally {
            b.close();
        }
    }

    @Test
    public void aRefusedNoteIsShownAndTheDialogStaysOpen() throws Exception {
        Browser b = openNoter("noter3", "IBM");
        // The key is saved so that finally can restore it for the tests that follow.
        String key = GlobalContext.authKey;
        try {
            ChartStyleHandler h = loadedHandler(b);
            choose(h, "Add Note...");
            Dialog d = dialog("Add Note on");
            type(find(d, TextArea.class, 0), "Too late");
            GlobalContext.authKey = "EXPIRED"; // the session's key is no longer known to the server
            int before = ChartHarness.server().uploads().size();
            press(button(d, "Submit"));
            // The server's refusal appears in a message dialog titled JavaCharts, shown in its
            // first Label.
            Dialog m = dialog("JavaCharts");
            assertEquals("ERROR: unknown authorization key", find(m, Label.class, 0).getText());
            // The note dialog stays open, so the note can be sent again.
            assertTrue(d.isShowing());
            assertEquals(before, ChartHarness.server().uploads().size());
        } finally {
            // Restored before closing, so later tests use a key the server knows.
            GlobalContext.authKey = key;
            b.close();
        }
    }
}
