/*
 * Base AWT panel that, when built, copies the given frame's app context, chart view and quote
 * source into fields; onUpdate does nothing here.
 */
package unnamed;

import java.awt.Panel;

public class AppWindow extends Panel {

    protected GlobalContext application;
    protected ChartStyleHandler host;

    protected ChartPanel2 store;
    protected DataEngine context;

    public AppWindow(ChartStyleHandler frame) {

        application=frame.app;
        host=frame;

        store=host.chartView;
        context=host.quoteSource;
    }

    public void onUpdate() {
    }
}
