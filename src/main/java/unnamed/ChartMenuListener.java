/*
 * Handles the chart's drawing layer: popup-menu commands, painting, refreshing and visibility of
 * drawn items across the price pane, the volume pane and every study pane kept in studyViews.
 * actionPerformed and buildItemMenu work as a pair. The menu builder writes "COPY_" action
 * commands into the "Copy To" submenu, and actionPerformed decodes them to copy a trendline into
 * another pane, with values read from that pane's data. Each drawing or refresh pass wraps a pane
 * in a new ChartAdapter together with priceData. Saving, repainting and data refresh are passed to
 * chartFrame and settings.
 */
package unnamed;

import java.awt.Color;
import java.awt.Component;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;

public class ChartMenuListener extends ChartInteractionBase {

  public GlobalContext settings;
  public ChartStyleHandler chartFrame;
  public ScheduleCursor priceData;
  public ChartPane baseView, volumeView;
  /**
   * Maps each study label to its ChartPane. labelFor searches it by pane identity, and paintLayer
   * and onDataChanged walk it in Hashtable order, which is unspecified.
   */
  public Hashtable studyViews; 

  public ChartMenuListener(GlobalContext settings, ChartStyleHandler chartFrame,
      Hashtable studyRegions, ScheduleCursor priceData, ChartPane priceRegion, ChartPane volumeView,
      Component parent, Color[] dict) {

    super(parent, dict, new DrawingFactory(new ShapePainter()));

    this.settings = settings;
    this.chartFrame = chartFrame;
    this.studyViews = studyRegions;
    this.priceData = priceData;
    this.baseView = priceRegion;
    this.volumeView = volumeView;
  }

  public final void actionPerformed(ActionEvent evt) {
    // Every menu command still reaches super.actionPerformed at the end, so the base class also
    // sees commands handled here.
    if (evt.getActionCommand().startsWith("COPY_")) {
      // Drops the five-character "COPY_" prefix, so "COPY_HIGH" gives "HIGH".
      String guideType = evt.getActionCommand().substring(5);
      TrendlineDrawing base = (TrendlineDrawing)selectedItem;
      // The price and volume targets read columns 1 to 4 of the chart data model. A study pane
      // instead reads column 0 of its own series' chart.
      if (guideType.equals("HIGH")) {
        addCopiedLine(base, new ChartAdapter(priceData, baseView), chartFrame.getDataModel(), 1);
      } else if (guideType.equals("LOW")) {
        addCopiedLine(base, new ChartAdapter(priceData, baseView), chartFrame.getDataModel(), 2);
      } else if (guideType.equals("CLOSE")) {
        addCopiedLine(base, new ChartAdapter(priceData, baseView), chartFrame.getDataModel(), 3);
      } else if (guideType.equals("VOLUME")) {
        addCopiedLine(base, new ChartAdapter(priceData, volumeView), chartFrame.getDataModel(), 4);
      } else {
        ChartPane region;
        for (Enumeration e=studyViews.elements(); e.hasMoreElements(); ) {
          region = (ChartPane)e.nextElement();
          // "ALL" copies the line into every study pane that has a series. A specific key stops at
          // the first pane whose key matches.
          if (region.dataSeries != null && (region.dataSeries.key().equals(guideType) 
            || guideType.equals("ALL"))) {
            addCopiedLine(base, new ChartAdapter(priceData, region), 
                region.dataSeries.chart, 0);
            if (!guideType.equals("ALL")) {
              break;
            }
          }
        }
      }
    } else if (evt.getActionCommand().equals("EDIT_STUDY")) {
      IndicatorBase obj = (IndicatorBase)selectedItem;
      chartFrame.getStudyListDialog().selectIndicatorByName(obj.getName());
      chartFrame.getStudyListDialog().show();
    }
    super.actionPerformed(evt);
  }

  public final void buildItemMenu(Drawable obj) {
    super.buildItemMenu(obj);
    if (obj instanceof TrendlineDrawing) {
      if (!((TrendlineDrawing)obj).isSelected()) {
        // Only unselected trendlines get the submenu. Menu order matters here: the price and
        // volume entries come first and are cleared as soon as one study pane has a series.
        MenuBuilder menu = popupMenu.addSubmenu("Copy To");
        menu.addItem("Close Price", "COPY_CLOSE", this);
        menu.addItem("High Price", "COPY_HIGH", this);
        menu.addItem("Low Price", "COPY_LOW", this);
        menu.addItem("Volume", "COPY_VOLUME", this);
        int count = 0;
        ChartPane region;
        for (Enumeration e=studyViews.elements(); e.hasMoreElements(); ) {
          region = (ChartPane)e.nextElement();
          if (region.dataSeries != null) {
            if (count == 0) {
              menu.clear();
            }
            menu.addItem(region.dataSeries.toString(), "COPY_" + region.dataSeries.key(),this);
            count++;
          }
        }
        // With two or more study series, the per-study entries are replaced by a single COPY_ALL
        // entry.
        if (count > 1) {
          menu.clear();
          menu.addItem("All Lower Study Views", "COPY_ALL", this);
        }
      }
    } else if (obj instanceof IndicatorBase) {
      popupMenu.addItem("Edit Study...", "EDIT_STUDY", this);
    }
  }

  public final MenuBuilder createMenu() {
    PopupMenuBuilder menu = new PopupMenuBuilder(this);
    getComponent().add(menu.popupMenu);
    return menu;
  }

  /**
   * Copies the trendline's two dates onto dest, taking the y values from column col of objects at
   * those dates. If objects is null or either date has no row, no line is added. For example, if
   * the second date's index is -1, val2 stays at its sentinel and nothing is created.
   */
  private final void addCopiedLine(TrendlineDrawing base, ChartAxis dest, DataSeries objects, int col) {

    TrendlineDrawing endpt1 = base;
    Date date1 = endpt1.getPoints().getStart().getDate();
    Date date2 = endpt1.getPoints().getEnd().getDate();
    // Double.MIN_VALUE marks an end point without a value
    double val1 = Double.MIN_VALUE;
    double val2 = Double.MIN_VALUE;
    int index;
    if (objects != null) {
      if ((index = objects.indexForDate(date1)) != -1) {
        val1 = objects.valueAt(index, col);
      }
      if ((index = objects.indexForDate(date2)) != -1) {
        val2 = objects.valueAt(index, col);
      }
    }
    if (val1 != Double.MIN_VALUE && val2 != Double.MIN_VALUE) {
      // The new line keeps the source's z-order and dates and takes its label from the target
      // pane, which is null for panes missing from studyViews.
      TrendlineDrawing newObj = new TrendlineDrawing(labelFor(dest), endpt1.getZOrder(), 
          new PricePoint(date1, val1), new PricePoint(date2, val2), false, getSource());
      newObj.setArea(dest);
      newObj.setZOrder(endpt1.getZOrder());
      addItem(newObj);
    }
  }

  public final void paintLayer(Graphics g, boolean shade) {

    // The base price pane is painted first, so study-pane items are drawn after it.
    drawItems(new ChartAdapter(priceData, baseView), g, shade, baseView.items);
    ChartPane region;
    String label;
    for (Enumeration e=studyViews.keys(); e.hasMoreElements(); ) {
      label = (String)e.nextElement();
      region = (ChartPane)studyViews.get(label);
      drawItems(new ChartAdapter(priceData, region), g, shade, region.items);
    }
  }

  public final void onFilterChanged(String filter) {
    chartFrame.refreshData();
  }

  public final void onFlagsChanged(int flags) {
    chartFrame.refreshData();
  }

  public final void onShowGuides() {
    chartFrame.refreshData();
  }

  /**
   * Returns the studyViews key whose pane is the same object as the adapter's view, or null if
   * none matches. It expects r to be a ChartAdapter.
   */
  public final String labelFor(ChartAxis r) {

    ChartPane studyView = ((ChartAdapter)r).view;
    for (Enumeration e=studyViews.keys(); e.hasMoreElements(); ) {
      String name = (String)e.nextElement();
      if (studyViews.get(name) == studyView) {
        return name;
      }
    }
    return null;
  }

  public final String promptText(String prompt) {
    // A detached chart window takes priority. Otherwise the dialog is parented to the Frame that
    // encloses the chart view.
    Frame parent = chartFrame.chartView.detachedFrame == null ? 
        ChartUtils.findFrame(chartFrame.chartView) : chartFrame.chartView.detachedFrame;
    ValueDialog dlg = new ValueDialog(parent, "Enter Text Note", "Note:", 50);
    dlg.textField.setText(prompt);
    dlg.show();
    // A cancelled dialog returns null rather than the edited text.
    if (((OkCancelDialog)dlg).confirmed) {
      return dlg.getValue();
    }
    return null;
  }

  public final boolean isKindVisible(int kind, ChartAxis r) {

    // baseRegion is true only when r is non-null and its view is the price pane. Some kinds also
    // accept a null r, and others require the price pane itself.
    boolean baseRegion = r != null && 
        ((ChartAdapter)r).view == baseView ? true : false;
    switch (kind) {
      case 0:
        return true;
      case 2:
      case 3:
      case 7:
      case 8:
        // These kinds need both the fib flag and the drawing-tools flag, and they appear only on
        // the price pane or when no pane is given.
        return settings.fibDrawingsEnabled && settings.drawingToolsEnabled && (baseRegion || r == null);
      case 4:
      case 6:
      case 11:
        return settings.drawingToolsEnabled;
      case 5:
        return settings.drawingToolsEnabled && (baseRegion || r == null);
      case 9:
        return settings.patternsEnabled && baseRegion;
      case 12:
        return false;
      case 13:
        return settings.tradesEnabled && baseRegion;
      default:
        return false;
    }
  }

  public final void onStateReset() {
    chartFrame.repaintChart();
  }

  public final void repaintCanvas() {

    String chartId = chartFrame.getSymbol();
    // The current items are saved under the chart's symbol before the chart is repainted and the
    // other frames are refreshed.
    UserConfigRequests.saveSymbolValues(settings, 
        chartId, super.items);
    chartFrame.repaintChart();
    settings.refreshFrames();
  }

  public final void onDataChanged() {

    // Each pane's items are recomputed against its own pane, starting with the price pane.
    refreshItems(new ChartAdapter(priceData, baseView));
    ChartPane region;
    String s;
    for (Enumeration e=studyViews.keys(); e.hasMoreElements(); ) {
      s = (String)e.nextElement();
      region = (ChartPane)studyViews.get(s);
      refreshItems(new ChartAdapter(priceData, region));
    }
  }

  public final void onTextChanged(String name) {
    // A blank name leaves the current items as they are.
    if (DateUtils.isBlank(name)) {
      return;
    }
    // Replaces the item list with the stored items for name and empties the deleted list, so
    // earlier deletions no longer apply.
    super.items = settings.recentItems(name);
    super.deleted.removeAllElements();
    chartFrame.chartView.requestRefresh();
  }

  public final void showTooltip(String text) {
    chartFrame.chartModel.setInfoText(text);
  }
}
