/*
 * Drives the left panel as a user would, through synthetic AWT events and menu actions, and checks
 * the tree model, the loaded symbol and the harness's per-user Properties store. Mouse, key and
 * button helpers dispatch on the event thread with invokeAndWait, so selection is settled when
 * they return. Menu and popup choices go through invokeLater because they may open modal dialogs,
 * which the test then finds by title. Loads and saves finish later, so their outcomes are polled
 * with ChartHarness.waitFor. Each test uses its own USERNAME and closes its page in finally.
 */
package unnamed;

import static org.junit.Assert.*;
import static unnamed.ChartHarness.components;
import static unnamed.ChartHarness.loadedSymbol;

import java.awt.Component;
import java.awt.EventQueue;
import java.awt.MenuItem;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;

import org.junit.Test;

import browser.Browser;

/** Jobs of the left panel: its pages, the watch-list tree and its navigation, watch lists, the quote box. */
public class LeftPanelTest {

    // ---- helpers ----

    static WatchTreePanel tree(ChartStyleHandler h) { return components(h.chartView.chartPanel3, WatchTreePanel.class).get(0); }

    /** The tree, once it shows. */
    static WatchTreePanel showingTree(ChartStyleHandler h) throws Exception {
        WatchTreePanel t = tree(h);
        ChartHarness.waitFor(() -> t.isShowing(), 10000);
        return t;
    }

    /** Opens IBM for the user, with the page's Gainers list: Microsoft, Intel. */
    static Browser openWithGainers(String user) throws Exception {
        // The uplist value is the list name, then symbol, name and "*" for each entry; in the tree
        // the first entry gets row 3 and the second row 4 once Gainers is open.
        return ChartHarness.open("USERNAME=" + user, "symbol=IBM", "stockwizard.uplist1=Gainers|MSFT|Microsoft|*|INTC|Intel|*");
    }

    /**
     * invokeAndWait blocks until the runnable has run on the event thread, so the dispatched event
     * has been handled when this returns; an exception inside comes back wrapped in
     * InvocationTargetException.
     */
    static void onEdt(Runnable r) throws Exception { EventQueue.invokeAndWait(r); }

    /** A left-button press on row `row` of the tree at x, `when` ms. */
    static void press(WatchTreePanel t, int x, int row, long when, int mods) throws Exception {
        // y = row * 16 + 8 aims at the middle of a 16-pixel row, so row 2 gives y 40. The click
        // count is always 1 and popupTrigger false. Callers use x 8 for the open/close box and x
        // 60 for the row's label.
        onEdt(() -> t.dispatchEvent(new MouseEvent(t, MouseEvent.MOUSE_PRESSED, when, mods, x, row * 16 + 8, 1, false)));
    }

    static void key(Component c, int code, int mods) throws Exception {
        // Only KEY_PRESSED is sent, with no key char; no KEY_TYPED or KEY_RELEASED follows.
        onEdt(() -> c.dispatchEvent(new KeyEvent(c, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), mods, code, KeyEvent.CHAR_UNDEFINED)));
    }

    /** Two presses on the row within 333 ms. */
    static void doubleClick(WatchTreePanel t, int row) throws Exception {
        // Both presses carry click count 1, so only the timestamps, 100 ms apart here, make this a
        // double click; a second press 1000 ms later counts as two single clicks.
        long now = System.currentTimeMillis();
        press(t, 60, row, now, InputEvent.BUTTON1_MASK);
        press(t, 60, row, now + 100, InputEvent.BUTTON1_MASK);
    }

    /** Chooses a menu item of the chart's Tools menu as the user would; returns at once (dialogs may be modal). */
    static void menu(ChartStyleHandler h, String label) throws Exception {
        // Items are found by label in chartView.menuItems, and the assertion message names a
        // missing one. invokeLater keeps a modal dialog opened by the handler from blocking the
        // test; callers then fetch that dialog with dialog(title).
        MenuItem m = (MenuItem) h.chartView.menuItems.get(label);
        assertNotNull(label, m);
        EventQueue.invokeLater(() -> m.dispatchEvent(new ActionEvent(m, ActionEvent.ACTION_PERFORMED, label)));
    }

    static OkCancelDialog dialog(String title) throws Exception {
        // Returns what ChartHarness.showingDialog gives for the class and title; when two dialogs
        // share a title, callers wait for the first to close before asking again.
        return ChartHarness.showingDialog(OkCancelDialog.class, title);
    }

    static void ok(OkCancelDialog d) throws Exception {
        // Synchronous, unlike menu: the OK handler has run on the event thread when this returns,
        // yet callers still poll for saved values.
        onEdt(() -> d.okButton.dispatchEvent(new ActionEvent(d.okButton, ActionEvent.ACTION_PERFORMED, "OK")));
    }

    /** What the data server stand-in keeps for the user under `key` (its per-user store). */
    static String stored(String user, String key) throws Exception {
        // The key is the user name, a dot, then the key: stored("lp10", "items.1") reads
        // "lp10.items.1". The result is null when nothing is kept.
        return ChartHarness.store().getProperty(user + "." + key);
    }

    static OutlineNode child(OutlineNode parent, String name) {
        // A null parent gives null instead of throwing, so nested calls such as
        // child(child(root(...), ...), ...) can be polled while a folder is still empty. Children
        // are walked through firstChild and nextSibling and matched on name, not description.
        for (OutlineNode n = parent == null ? null : parent.firstChild; n != null; n = n.nextSibling)
            if (name.equals(n.name)) return n;
        return null;
    }

    static OutlineNode root(ChartStyleHandler h, String name) {
        // Top-level nodes form a sibling chain that starts at treeModel.getRoot(); the first node
        // with the name wins, and null means the list is not in the tree yet.
        for (OutlineNode n = h.app.treeModel.getRoot(); n != null; n = n.nextSibling)
            if (name.equals(n.name)) return n;
        return null;
    }

    static Component symbolField(ChartStyleHandler h) throws Exception {
        // The component that receives the up and down keys in the stepping tests.
        return (Component) ChartHarness.field(h.chartView, "symbolField");
    }

    /** Puts a watch list into the stand-in's store, as a list the user saved in an earlier visit. */
    static void savedList(String user, int id, String name, String symbols) throws Exception {
        // The same Properties object that stored reads back; FreshStore empties it before each
        // test, so the lists written here are the user's only ones.
        java.util.Properties p = ChartHarness.store();
        // A list is two entries sharing an id: watchlist.<id> holds the name and items.<id> the
        // comma-separated symbols. savedList("lp10", 2, "Banks", "") writes lp10.watchlist.2=Banks
        // and an empty lp10.items.2.
        p.setProperty(user + ".watchlist." + id, name);
        p.setProperty(user + ".items." + id, symbols);
    }

    static int row(WatchTreePanel t, OutlineNode n) throws Exception {
        // indexOfRow is declared in WatchTreePanel and reached by reflection with setAccessible;
        // callers treat a negative result as a node with no visible row, such as a child of a
        // closed folder.
        java.lang.reflect.Method m = WatchTreePanel.class.getDeclaredMethod("indexOfRow", OutlineNode.class);
        m.setAccessible(true);
        return (Integer) m.invoke(t, n);
    }

    /** A right click on the tree row of `n` (press, then click), as the user opens the popup. */
    static void rightClick(WatchTreePanel t, OutlineNode n) throws Exception {
        int r = row(t, n);
        // Fails with the node's name when it has no row, instead of clicking at a negative row.
        assertTrue(n.name, r >= 0);
        long now = System.currentTimeMillis();
        // The button-3 press selects the row; the MOUSE_CLICKED that follows, at the same time and
        // point with popupTrigger true, is the event that asks for the popup.
        press(t, 60, r, now, InputEvent.BUTTON3_MASK);
        onEdt(() -> t.dispatchEvent(new MouseEvent(t, MouseEvent.MOUSE_CLICKED, now, InputEvent.BUTTON3_MASK, 60, r * 16 + 8, 1, true)));
    }

    /** The item labelled `label` of the tree's popup `menu` (symbolMenu, taggedMenu or addMenu). */
    static MenuItem popupItem(WatchTreePanel t, String menu, String label) throws Exception {
        // menu names a PopupMenu field of the tree, read by name; items are compared to the label
        // in menu order.
        java.awt.PopupMenu pm = (java.awt.PopupMenu) ChartHarness.field(t, menu);
        for (int i = 0; i < pm.getItemCount(); i++)
            if (label.equals(pm.getItem(i).getLabel())) return pm.getItem(i);
        throw new AssertionError("no item " + label + " in " + menu);
    }

    static void choose(MenuItem m) {
        // Sent with invokeLater for the same reason as menu, since Move to Watch List... opens a
        // modal dialog; getActionCommand returns the label when no command was set.
        EventQueue.invokeLater(() -> m.dispatchEvent(new ActionEvent(m, ActionEvent.ACTION_PERFORMED, m.getActionCommand())));
    }

    static void selectList(OkCancelDialog d, String name) throws Exception {
        // The first Choice in the dialog holds the list names; Choice.select sets the selection
        // without firing an ItemEvent.
        java.awt.Choice c = components(d, java.awt.Choice.class).get(0);
        onEdt(() -> c.select(name));
    }

    static void openSymbol(WatchTreePanel t, OutlineNode list) throws Exception {
        // Waits until the list has a row, then presses at x 8, the open/close box, so the list's
        // entries get rows below it.
        ChartHarness.waitFor(() -> row(t, list) >= 0, 10000);
        int r = row(t, list);
        press(t, 8, r, System.currentTimeMillis(), InputEvent.BUTTON1_MASK);
    }

    // ---- jobs ----

    @Test
    public void leftPanelShowsTheWatchListTreeWithItsContent() throws Exception {
        // The uplist and downlist values each add a folder; an entry given "-" as its name is
        // shown under its symbol, so Gainers gets a child named INTC whose description is also
        // INTC.
        Browser b = ChartHarness.open("USERNAME=lp1", "symbol=IBM",
                "stockwizard.uplist1=Gainers|MSFT|Microsoft|*|INTC|-|*", "stockwizard.downlist1=Losers|GE|General Electric|*");
        try {
            ChartStyleHandler h = ChartHarness.handler(b);
            ChartHarness.waitFor(() -> h.chartView.chartPanel3.isShowing(), 10000);
            assertTrue(tree(h).isShowing());
            StringBuilder roots = new StringBuilder();
            for (OutlineNode n = h.app.treeModel.getRoot(); n != null; n = n.nextSibling) roots.append(n.name).append(",");
            // The page's lists sit among the built-in folders, Gainers after Technical Studies and
            // Losers after Indices; the trailing comma comes from the loop.
            assertEquals("My Studies,Technical Studies,Gainers,Indices,Losers,NYSE,NASDAQ,AMEX,", roots.toString());
            assertEquals("INTC", child(root(h, "Gainers"), "INTC").description);
            assertEquals("$SPX", child(root(h, "Indices"), "S&P 500").description);
            assertNotNull(child(root(h, "Technical Studies"), "Bollinger Bands"));
            // The exchange folders fill later, so this is polled; child returns null through each
            // empty level until then.
            ChartHarness.waitFor(() -> child(child(root(h, "NYSE"), " Most Active"), "Microsoft Corp") != null, 10000);
        } finally {
            b.close();
        }
    }

    @Test
    public void futuresAndOptionsPagesAreShownByTheInitialPage() throws Exception {
        // initialPage=1 picks the futures page; signupFu and signupOp enable the futures and
        // options pages.
        Browser b = ChartHarness.open("USERNAME=lp2", "symbol=IBM", "signupFu=yes", "signupOp=yes", "initialPage=1");
        try {
            ChartStyleHandler h = ChartHarness.handler(b);
            ChartHarness.waitFor(() -> h.chartView.futuresWizard.isShowing(), 10000);
            assertFalse(h.chartView.chartPanel3.isShowing());
            // Switches the page on the event thread: initialPage 2 with updateLeftPanel(true)
            // brings up the options page, and validate lays out the left panel again after the
            // switch.
            onEdt(() -> { h.chartView.initialPage = 2; h.chartView.updateLeftPanel(true); h.chartView.leftPanel.validate(); });
            ChartHarness.waitFor(() -> h.chartView.optionsWizard.isShowing(), 10000);
        } finally {
            b.close();
        }
        // API 1.1: the page list comes from "wizards"; Op first puts the options page at tab 0.
        b = ChartHarness.open("USERNAME=lp2", "symbol=IBM", "API.version=1.1", "wizards=Op,Eq");
        try {
            ChartStyleHandler h = ChartHarness.handler(b);
            ChartHarness.waitFor(() -> h.chartView.optionsWizard.isShowing(), 10000);
            // wizards lists no Fu, so no futures page is made and the field stays null.
            assertNull(h.chartView.futuresWizard);
        } finally {
            b.close();
        }
    }

    @Test
    public void anInitialPagePastTheTabsFallsBackToTheTree() throws Exception {
        // Only the futures page is enabled besides the tree, so index 7 is past the last tab and
        // the tree is shown instead.
        Browser b = ChartHarness.open("USERNAME=lp3", "symbol=IBM", "signupFu=yes", "initialPage=7");
        try {
            ChartStyleHandler h = ChartHarness.handler(b);
            ChartHarness.waitFor(() -> h.chartView.chartPanel3.isShowing(), 10000);
            // The futures page exists but is not the one shown.
            assertFalse(h.chartView.futuresWizard.isShowing());
        } finally {
            b.close();
        }
    }

    @Test
    public void mouseOnTheTreeOpensAFolderAndLoadsASymbol() throws Exception {
        Browser b = openWithGainers("lp4");
        try {
            ChartStyleHandler h = ChartHarness.handler(b);
            WatchTreePanel t = showingTree(h);
            // rows: My Studies, Technical Studies, Gainers, ...; the +/- box of row 2 opens Gainers
            press(t, 8, 2, System.currentTimeMillis(), InputEvent.BUTTON1_MASK);
            doubleClick(t, 4);   // Gainers: Microsoft (row 3), Intel (row 4), in the page's order
            // The selection is checked at once because press returns after the event is handled;
            // the chart load comes later, hence the wait below.
            assertEquals("INTC", t.getSelected().description);
            ChartHarness.waitFor(() -> "INTC".equals(loadedSymbol(b)), 10000);
            // a slow second click selects without loading
            press(t, 60, 3, System.currentTimeMillis(), InputEvent.BUTTON1_MASK);
            // This press is 1000 ms after the first, well past the double-click window, so row 3
            // is only selected. The sleep gives a load time to start, so the unchanged symbol
            // below means none began.
            press(t, 60, 3, System.currentTimeMillis() + 1000, InputEvent.BUTTON1_MASK);
            Thread.sleep(1000);
            assertEquals("MSFT", t.getSelected().description);
            assertEquals("INTC", loadedSymbol(b));
            // dragging the selected row out of the panel loads it
            onEdt(() -> t.dispatchEvent(new MouseEvent(t, MouseEvent.MOUSE_RELEASED, System.currentTimeMillis(), InputEvent.BUTTON1_MASK, t.getWidth() + 30, 56, 1, false)));
            // The release above falls 30 pixels right of the tree and at y 56, the middle of row 3
            // (3 * 16 + 8), so it counts as a drag out of the panel.
            ChartHarness.waitFor(() -> "MSFT".equals(loadedSymbol(b)), 10000);
            // a double click on a technical study adds it to the chart
            press(t, 8, 1, System.currentTimeMillis(), InputEvent.BUTTON1_MASK);
            // Opening Technical Studies at row 1 gives its children rows from 2, so row 3 is its
            // second child.
            doubleClick(t, 3);
            assertEquals("Bollinger Bands", t.getSelected().name);
            ChartHarness.waitFor(() -> h.currentStudySet.studies.size() == 1, 10000);
        } finally {
            b.close();
        }
    }

    @Test
    public void keysOnTheTreeOpenCloseAndActivate() throws Exception {
        Browser b = openWithGainers("lp5");
        try {
            ChartStyleHandler h = ChartHarness.handler(b);
            WatchTreePanel t = showingTree(h);
            // With all folders closed, row 2 is the Gainers folder.
            press(t, 60, 2, System.currentTimeMillis(), InputEvent.BUTTON1_MASK);
            assertEquals("Gainers", t.getSelected().name);
            key(t, KeyEvent.VK_RIGHT, 0);
            // After VK_RIGHT opened the folder, row 3 is its first entry.
            press(t, 60, 3, System.currentTimeMillis(), InputEvent.BUTTON1_MASK);
            assertEquals("MSFT", t.getSelected().description);
            key(t, KeyEvent.VK_ENTER, 0);
            ChartHarness.waitFor(() -> "MSFT".equals(loadedSymbol(b)), 10000);
            press(t, 60, 2, System.currentTimeMillis(), InputEvent.BUTTON1_MASK);
            // VK_LEFT on the selected folder closes it.
            key(t, KeyEvent.VK_LEFT, 0);
            // closed again: row 3 is the next folder
            press(t, 60, 3, System.currentTimeMillis(), InputEvent.BUTTON1_MASK);
            assertEquals("Indices", t.getSelected().name);
        } finally {
            b.close();
        }
    }

    @Test
    public void upAndDownInTheSymbolFieldStepThroughTheList() throws Exception {
        Browser b = openWithGainers("lp6");
        try {
            ChartStyleHandler h = ChartHarness.handler(b);
            WatchTreePanel t = showingTree(h);
            press(t, 60, 2, System.currentTimeMillis(), InputEvent.BUTTON1_MASK);
            // With the folder selected, DOWN loads its first entry; each further DOWN or UP moves
            // one entry.
            key(symbolField(h), KeyEvent.VK_DOWN, 0);
            ChartHarness.waitFor(() -> "MSFT".equals(loadedSymbol(b)), 10000);
            key(symbolField(h), KeyEvent.VK_DOWN, 0);
            ChartHarness.waitFor(() -> "INTC".equals(loadedSymbol(b)), 10000);
            key(symbolField(h), KeyEvent.VK_UP, 0);
            ChartHarness.waitFor(() -> "MSFT".equals(loadedSymbol(b)), 10000);
        } finally {
            b.close();
        }
    }

    static void click(java.awt.Button button) throws Exception {
        // Dispatches synchronously through onEdt, with the button's label as the action command.
        onEdt(() -> button.dispatchEvent(new ActionEvent(button, ActionEvent.ACTION_PERFORMED, button.getLabel())));
    }

    @Test
    public void treePopupTagsMovesDeletesAndOpensResearchPages() throws Exception {
        // The watchlist.taggable privilege lets list entries be tagged; the next test shows the
        // menus without it.
        ChartHarness.server().grant("lp8", "watchlist.taggable", "true");
        savedList("lp8", 1, "Tech", "IBM,MSFT");
        savedList("lp8", 2, "Banks", "");
        Browser b = ChartHarness.open("USERNAME=lp8", "symbol=IBM");
        try {
            ChartStyleHandler h = ChartHarness.handler(b);
            WatchTreePanel t = tree(h);
            ChartHarness.waitFor(() -> root(h, "Tech") != null && t.isShowing(), 10000);
            OutlineNode tech = root(h, "Tech");
            openSymbol(t, tech);
            OutlineNode ibm = child(tech, "International Business Machines Corp");
            assertTrue(ibm.selected);   // routes the right click to the menu with Delete and Tag
            rightClick(t, ibm);
            choose(popupItem(t, "symbolMenu", "Tag"));
            // Tagging stores "1" under tag.<list id>.<symbol> and turns the node's visible flag
            // on.
            ChartHarness.waitFor(() -> "1".equals(stored("lp8", "tag.1.IBM")) && ibm.visible, 10000);
            // Once tagged, the right click opens taggedMenu instead of symbolMenu.
            rightClick(t, ibm);
            choose(popupItem(t, "taggedMenu", "Remove Tag"));
            ChartHarness.waitFor(() -> "0".equals(stored("lp8", "tag.1.IBM")), 10000);
            // Move to Watch List...: copy into the chosen list, then delete from this one
            rightClick(t, ibm);
            choose(popupItem(t, "symbolMenu", "Move to Watch List..."));
            // Moving uses the same "Add Favorite" list chooser as adding a symbol.
            OkCancelDialog d = dialog("Add Favorite");
            selectList(d, "Banks");
            ok(d);
            // After the move, items.2 holds the moved symbol and items.1 only the other one.
            ChartHarness.waitFor(() -> "IBM".equals(stored("lp8", "items.2")) && "MSFT".equals(stored("lp8", "items.1")), 10000);
            assertNull(child(tech, "International Business Machines Corp"));
            assertTrue(child(root(h, "Banks"), "International Business Machines Corp").selected);
            OutlineNode msft = child(tech, "Microsoft Corp");
            rightClick(t, msft);
            // Detailed Quote opens a page; the browser's shown list records each URL followed by a
            // space and its target window, here _blank.
            choose(popupItem(t, "symbolMenu", "Detailed Quote"));
            ChartHarness.waitFor(() -> b.shown.contains("http://www.charting.example/quotes/detailed_quotes.jsp?&symbol=MSFT _blank"), 10000);
            rightClick(t, msft);
            choose(popupItem(t, "symbolMenu", "Delete"));
            // Deleting the last entry leaves items.1 as an empty string, not a removed key, and
            // leaves the list folder with no children.
            ChartHarness.waitFor(() -> "".equals(stored("lp8", "items.1")), 10000);
            assertNull(tech.firstChild);
        } finally {
            b.close();
        }
    }

    @Test
    public void withoutTheTaggablePrivilegeAWatchListSymbolOffersOnlyCopy() throws Exception {
        savedList("lp9", 1, "Tech", "IBM");
        Browser b = ChartHarness.open("USERNAME=lp9", "symbol=IBM");
        try {
            ChartStyleHandler h = ChartHarness.handler(b);
            ChartHarness.waitFor(() -> root(h, "Tech") != null, 10000);
            // the symbol and tag menu is routed by this flag; without it the copy-only menu shows
            assertFalse(root(h, "Tech").firstChild.selected);
        } finally {
            b.close();
        }
    }

    @Test
    public void addTheCurrentSymbolToAChosenWatchList() throws Exception {
        savedList("lp10", 1, "Tech", "MSFT");
        savedList("lp10", 2, "Banks", "");
        Browser b = ChartHarness.open("USERNAME=lp10", "symbol=IBM");
        try {
            ChartStyleHandler h = ChartHarness.handler(b);
            // Waits for the saved lists and the start symbol before using the menu, which acts on
            // the current symbol.
            ChartHarness.waitFor(() -> root(h, "Tech") != null && "IBM".equals(loadedSymbol(b)), 10000);
            menu(h, "Add Symbol to List...");
            // With two saved lists a dialog asks which one; the application-mode test, with a
            // single list, handles no dialog.
            OkCancelDialog d = dialog("Add Favorite");
            selectList(d, "Tech");
            ok(d);
            // The symbol is appended after the list's existing entries.
            ChartHarness.waitFor(() -> "MSFT,IBM".equals(stored("lp10", "items.1")), 10000);
            ChartHarness.waitFor(() -> child(root(h, "Tech"), "International Business Machines Corp") != null, 10000);
        } finally {
            b.close();
        }
    }

    @Test
    public void removeTheCurrentSymbolFromTheOnlyWatchList() throws Exception {
        savedList("lp11", 1, "Tech", "IBM,MSFT");
        Browser b = ChartHarness.open("USERNAME=lp11", "symbol=IBM");
        try {
            ChartStyleHandler h = ChartHarness.handler(b);
            ChartHarness.waitFor(() -> root(h, "Tech") != null && "IBM".equals(loadedSymbol(b)), 10000);
            // With a single list no chooser is handled; the loaded symbol is taken out of items.1,
            // leaving the other symbol.
            menu(h, "Delete Symbol from List...");
            ChartHarness.waitFor(() -> "MSFT".equals(stored("lp11", "items.1")), 10000);
            assertNull(child(root(h, "Tech"), "International Business Machines Corp"));
        } finally {
            b.close();
        }
    }

    @Test
    public void createAWatchList() throws Exception {
        Browser b = ChartHarness.open("USERNAME=lp12", "symbol=IBM");
        try {
            ChartStyleHandler h = ChartHarness.handler(b);
            menu(h, "Create New Watch List...");
            // The result of dialog() is cast to ValueDialog to reach its text field.
            ValueDialog d = (ValueDialog) dialog("Create New Watchlist");
            onEdt(() -> d.textField.setText("Tech"));
            ok(d);
            // With no saved lists the new list is stored under id 1, and its tree node carries
            // that id as its description.
            ChartHarness.waitFor(() -> "Tech".equals(stored("lp12", "watchlist.1")), 10000);
            ChartHarness.waitFor(() -> root(h, "Tech") != null, 10000);
            assertEquals("1", root(h, "Tech").description);
        } finally {
            b.close();
        }
    }

    @Test
    public void withoutAUserNameCreatingAWatchListReportsAnError() throws Exception {
        // With no USERNAME the create fails with a Server Error dialog, which the test dismisses
        // with OK before checking that no list node was added.
        Browser b = ChartHarness.open("symbol=IBM");
        try {
            ChartStyleHandler h = ChartHarness.handler(b);
            menu(h, "Create New Watch List...");
            ValueDialog d = (ValueDialog) dialog("Create New Watchlist");
            onEdt(() -> d.textField.setText("Tech"));
            ok(d);
            OkCancelDialog err = dialog("Server Error");
            ok(err);
            assertNull(root(h, "Tech"));
        } finally {
            b.close();
        }
    }

    @Test
    public void deleteAChosenWatchListAfterConfirming() throws Exception {
        savedList("lp13", 1, "Tech", "IBM");
        savedList("lp13", 2, "Banks", "");
        Browser b = ChartHarness.open("USERNAME=lp13", "symbol=IBM");
        try {
            ChartStyleHandler h = ChartHarness.handler(b);
            ChartHarness.waitFor(() -> root(h, "Tech") != null, 10000);
            // The first pass cancels the confirmation and the second confirms, so one test covers
            // both answers on the same list.
            for (boolean confirm : new boolean[] { false, true }) {
                menu(h, "Delete Watch List...");
                OkCancelDialog d = dialog("Delete Watchlist");
                selectList(d, "Tech");
                ok(d);
                // The confirmation has the chooser's title, so the chooser must be gone before
                // dialog() is asked again; otherwise the chooser itself could come back.
                ChartHarness.waitFor(() -> !d.isShowing(), 10000);
                OkCancelDialog sure = dialog("Delete Watchlist");
                assertTrue(sure instanceof MessageDialog);
                if (confirm) ok(sure);
                else onEdt(() -> sure.cancelButton.dispatchEvent(new ActionEvent(sure.cancelButton, ActionEvent.ACTION_PERFORMED, "Cancel")));
                ChartHarness.waitFor(() -> !sure.isShowing(), 10000);
                // After Cancel the list is still stored.
                if (!confirm) assertEquals("Tech", stored("lp13", "watchlist.1"));
            }
            ChartHarness.waitFor(() -> stored("lp13", "watchlist.1") == null, 10000);
            assertNull(root(h, "Tech"));
            // Only the Banks list remains.
            assertEquals(1, h.app.watchLists.size());
            assertEquals("Banks", stored("lp13", "watchlist.2"));
        } finally {
            b.close();
        }
    }

    @Test
    public void viewBySymbolIsSavedAndComesBackNextVisit() throws Exception {
        savedList("lp14", 1, "Tech", "IBM,MSFT");
        Browser b = ChartHarness.open("USERNAME=lp14", "symbol=IBM");
        try {
            ChartStyleHandler h = ChartHarness.handler(b);
            java.awt.CheckboxMenuItem m = (java.awt.CheckboxMenuItem) h.chartView.menuItems.get("View By Symbol");
            // setState alone fires no ItemEvent, so the event is dispatched by hand to reach the
            // item's listener.
            onEdt(() -> { m.setState(true); m.dispatchEvent(new java.awt.event.ItemEvent(m, java.awt.event.ItemEvent.ITEM_STATE_CHANGED, m, java.awt.event.ItemEvent.SELECTED)); });
            // The preference is stored as "true" under userprefs.jcpref.watchListsBySymbol.
            ChartHarness.waitFor(() -> "true".equals(stored("lp14", "userprefs.jcpref.watchListsBySymbol")), 10000);
            assertTrue(h.app.getBooleanProperty("watchListsBySymbol", false));
        } finally {
            b.close();
        }
        // The second page, opened in the same test, reads the same store, so the preference comes
        // back without being set again.
        b = ChartHarness.open("USERNAME=lp14", "symbol=IBM");
        try {
            assertTrue(ChartHarness.handler(b).app.getBooleanProperty("watchListsBySymbol", false));
        } finally {
            b.close();
        }
    }

    @Test
    public void theFuturesPageShownFirstListsTheProfilesGroups() throws Exception {
        Browser b = ChartHarness.open("USERNAME=lp15", "symbol=IBM", "signupFu=yes", "initialPage=1");
        try {
            ContractSelector f = ChartHarness.handler(b).chartView.futuresWizard;
            // futures.csv: the groups Indexes and Metals, after the placeholder
            ChartHarness.waitFor(() -> f.isShowing() && f.groupChoice.getItemCount() == 3, 10000);
            // Choice.select fires no ItemEvent, so one is dispatched so the page handles the
            // change to Metals.
            onEdt(() -> { f.groupChoice.select("Metals"); f.groupChoice.dispatchEvent(new java.awt.event.ItemEvent(f.groupChoice, java.awt.event.ItemEvent.ITEM_STATE_CHANGED, "Metals", java.awt.event.ItemEvent.SELECTED)); });
            assertEquals("Gold", f.marketChoice.getItem(1));
        } finally {
            b.close();
        }
    }

    @Test
    public void downInTheSymbolFieldWalksOnFromATaggableItemLoadedByDoubleClick() throws Exception {
        ChartHarness.server().grant("lp16", "watchlist.taggable", "true");
        // Five symbols in one list: the double click loads the third, and each DOWN then loads the
        // next one, the fourth and then the fifth.
        savedList("lp16", 1, "Tech", "IBM,MSFT,INTC,GE,FMAGX");
        Browser b = ChartHarness.open("USERNAME=lp16", "symbol=IBM");
        try {
            ChartStyleHandler h = ChartHarness.handler(b);
            WatchTreePanel t = tree(h);
            ChartHarness.waitFor(() -> root(h, "Tech") != null && t.isShowing(), 10000);
            openSymbol(t, root(h, "Tech"));
            // The row is looked up from the node, since it depends on which folders are open.
            doubleClick(t, row(t, child(root(h, "Tech"), "Intel Corp")));
            ChartHarness.waitFor(() -> "INTC".equals(loadedSymbol(b)), 10000);
            key(symbolField(h), KeyEvent.VK_DOWN, 0);
            ChartHarness.waitFor(() -> "GE".equals(loadedSymbol(b)), 10000);
            key(symbolField(h), KeyEvent.VK_DOWN, 0);
            ChartHarness.waitFor(() -> "FMAGX".equals(loadedSymbol(b)), 10000);
        } finally {
            b.close();
        }
    }

    @Test
    public void cancellingTheNewWatchListsNameCreatesNoList() throws Exception {
        Browser b = ChartHarness.open("USERNAME=lp17", "symbol=IBM");
        try {
            ChartStyleHandler h = ChartHarness.handler(b);
            menu(h, "Create New Watch List...");
            ValueDialog d = (ValueDialog) dialog("Create New Watchlist");
            onEdt(() -> d.textField.setText("Tech"));
            click(d.cancelButton);
            onEdt(() -> { });   // runs once the menu's handler, past the closed dialog, has returned
            // Cancel leaves both the store and the tree without the list.
            assertNull(stored("lp17", "watchlist.1"));
            assertNull(root(h, "Tech"));
        } finally {
            b.close();
        }
    }
}
