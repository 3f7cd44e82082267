/*
 * STAND-IN for the ad service's banner plugin, which cannot be had. AdLoader loads it by name with
 * (Applet, Integer ad zone) and puts getAdBanner() above a detached or clone chart window, calling
 * start, stop and showNewAd (each answers the banner). It shows a blank full-size banner (468x60,
 * the size the clone window's layout reckons with) and counts the ads it was asked to show.
 */
package prophet.plugin;

import java.applet.Applet;
import java.awt.Canvas;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;

public class AdManager {
    public final int zone;
    public boolean running;
    public int adsShown;
    final Canvas banner = new Canvas();

    public AdManager(Applet applet, Integer zone) {
        this.zone = zone;
        banner.setBackground(Color.white);
        banner.setPreferredSize(new Dimension(468, 60));
        banner.setSize(468, 60);
    }

    public Component getAdBanner() { return banner; }

    public Component start() { running = true; return showNewAd(); }

    public Component stop() { running = false; return banner; }

    public Component showNewAd() { adsShown++; banner.repaint(); return banner; }
}
