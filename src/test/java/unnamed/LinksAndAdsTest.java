/*
 * Checks the menu items and links that send the page elsewhere, and the ad banner in detached and
 * cloned chart windows. Tests pick menu items with PrintMailNotesTest.choose on a handler whose
 * data has loaded, then read the browser's shown list. Each entry in that list is an address
 * followed by a space and a target window name. Privileges granted on the shared server before the
 * page opens decide whether the trade item and the banner exist at all.
 */
package unnamed;

import static org.junit.Assert.*;
import static unnamed.ChartHarness.loadedHandler;
import static unnamed.PrintMailNotesTest.choose;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.MenuItem;
import java.awt.Window;
import java.util.List;

import org.junit.Test;

import browser.Browser;

public class LinksAndAdsTest {

    @Test
    public void newsAndResearchOpensTheResearchPageOfAPlainSymbolOnly() throws Exception {
        Browser b = ChartHarness.open("USERNAME=news1", "symbol=IBM");
        try {
            ChartStyleHandler h = loadedHandler(b);
            // Choosing the item opens the page asynchronously, so the test waits for exactly one
            // shown entry before it compares it.
            choose(h, "News & Research Links");
            ChartHarness.waitFor(() -> b.shown.size() == 1, 5000);
            assertEquals("http://www.charts.example/explore/research.jsp?symbol=IBM _blank", b.shown.get(0));
            // The test treats a symbol that starts with a dollar sign as not plain; after it
            // loads, updateAllMenus runs on the event thread so the item's enabled state follows
            // the new symbol.
            b.call("loadSymbol", List.of("$SPX"));
            ChartHarness.waitFor(() -> "$SPX".equals(h.chartModel.getSymbol()), 10000);
            EventQueue.invokeAndWait(() -> h.chartView.updateAllMenus());
            assertFalse(((MenuItem) h.chartView.menuItems.get("News & Research Links")).isEnabled());
        } finally {
            b.close();
        }
    }

    @Test
    public void tradeThisStockOpensTheTradePageOnlyWithTheTradingPrivilege() throws Exception {
        Browser plain = ChartHarness.open("USERNAME=trader0", "symbol=IBM");
        try {
            // Without the trading privilege the item is never put in the menu map, so the lookup
            // returns null rather than a disabled item.
            assertNull(ChartHarness.handler(plain).chartView.menuItems.get("Trade This Stock"));
        } finally {
            plain.close();
        }
        ChartHarness.server().grant("trader1", "javacharts.placeTrades.enabled", "true");
        // The trade page address comes from a user privilege; the shown entry is that address with
        // the symbol added as a query parameter and a new window as target.
        ChartHarness.server().grant("trader1", "trade.applet.url", "http://broker.example/trade.jsp");
        Browser b = ChartHarness.open("USERNAME=trader1", "symbol=MSFT");
        try {
            ChartStyleHandler h = loadedHandler(b);
            choose(h, "Trade This Stock");
            ChartHarness.waitFor(() -> b.shown.size() == 1, 5000);
            assertEquals("http://broker.example/trade.jsp?symbol=MSFT _blank", b.shown.get(0));
        } finally {
            b.close();
        }
    }


    @Test
    public void detachedAndCloneWindowsShowTheAdBannerWhenTheUserHasBanners() throws Exception {
        ChartHarness.server().grant("ads1", "javacharts.showBanner", "true");
        Browser b = ChartHarness.open("USERNAME=ads1", "symbol=IBM");
        try {
            ChartStyleHandler h = loadedHandler(b);
            choose(h, "Detach On/Off");
            // The wait checks both that the detached frame exists and that it is showing, since it
            // can exist before it is on screen.
            ChartHarness.waitFor(() -> h.chartView.detachedFrame != null && h.chartView.detachedFrame.isShowing(), 10000);
            assertNotNull(h.chartView.adPanel);
            Component ad = h.chartView.adPanel.getAdBanner();
            assertTrue(ad.isShowing());
            // The banner must sit inside the detached frame itself, not the page, and must ask for
            // a 468 by 60 size.
            assertSame(h.chartView.detachedFrame, javax.swing.SwingUtilities.getWindowAncestor(ad));
            assertEquals(new java.awt.Dimension(468, 60), ad.getPreferredSize());
            // The windows open before the clone are recorded, so the new ChartFrame can be told
            // apart from ones that already existed.
            List<Window> before = List.of(Window.getWindows());
            choose(h, "Clone");
            ChartHarness.waitFor(() -> {
                for (Window w : Window.getWindows()) if (!before.contains(w) && w.isShowing() && w instanceof ChartFrame) return true;
                return false;
            }, 10000);
            // Every new ChartFrame is checked: its canvas must be a different panel from the
            // original, with its own banner showing inside that frame.
            for (Window w : Window.getWindows())
                if (!before.contains(w) && w instanceof ChartFrame) {
                    ChartPanel2 clone = ((ChartFrame) w).canvas;
                    assertNotSame(h.chartView, clone);
                    assertTrue(clone.adPanel.getAdBanner().isShowing());
                    assertSame(w, javax.swing.SwingUtilities.getWindowAncestor(clone.adPanel.getAdBanner()));
                }
        } finally {
            b.close();
        }
    }

    @Test
    public void withoutTheBannerPrivilegeADetachedWindowHasNoBanner() throws Exception {
        Browser b = ChartHarness.open("USERNAME=ads0", "symbol=IBM");
        try {
            ChartStyleHandler h = loadedHandler(b);
            choose(h, "Detach On/Off");
            ChartHarness.waitFor(() -> h.chartView.detachedFrame != null && h.chartView.detachedFrame.isShowing(), 10000);
            // Without the banner privilege no ad panel is made at all, so the field stays null.
            assertNull(h.chartView.adPanel);
        } finally {
            b.close();
        }
    }

    @Test
    public void termsOfUseLinkOpensTheTermsPageThatThePageNeedNotName() throws Exception {
        Browser b = DisplayTest.openIbm("terms1");
        try {
            ChartPanel c = ChartHarness.handler(b).chartModel;
            // clickLink presses the middle of the area getButtonBounds gives, and the page must
            // get exactly one open request, for the terms page, although the page start named
            // none.
            OverlayTest.clickLink(c, ChartPanel.getButtonBounds(c));
            assertEquals(List.of("http://www.vendor.example/forms/termsofuse.jsp _blank"), b.shown);
        } finally {
            b.close();
        }
    }
}
