/*
 * Builds the panel that frames a chart: a card area for chart views with a hidden quote strip
 * above it, and an Options box below it. The Options box holds checkboxes, a close or detach
 * button, and buttons that open the chart in a new window. Checkbox changes arrive in
 * itemStateChanged and pass through onOptionChanged to the shared chart canvas or style handler,
 * while button clicks arrive in actionPerformed. The constructor reads the chart view and model
 * from the handler it is given, so that handler's chartView and chartModel must be set first.
 * syncOptionStates copies the chart's current state back into the checkboxes, and openChartWindow
 * builds a second chart in its own frame from the current style.
 */
package unnamed;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Checkbox;
import java.awt.Choice;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Event;
import java.awt.Graphics;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.MenuItem;
import java.awt.Panel;
import java.awt.Point;
import java.awt.PopupMenu;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Vector;

/**  The panel around the charts which allows the user to modify the displayed settings
 */
public class ChartOptionsPanel extends Panel implements UiConstants, ActionListener, ItemListener {

   public Panel chartArea;
   public Panel chartCards;
   public CardLayout cardLayout;
   /**
    * Chart views added by addChartView, in the order they were added; the same components are also
    * the cards shown in chartCards.
    */
   public Vector chartViews = new Vector();
   public QuotePanel infoPanel;
   public Panel centerPanel;
   public SimpleImageButton toggleButton;
   public Container optionsPanel;
   public Checkbox expandBox;
   public Checkbox logScaleBox;
   public Checkbox colorBox;
   public Checkbox hideDrawnBox, hideVolumeBox, hideStudiesBox;
   public Checkbox streamingBox, preloadBox;
   /**
    * Every option checkbox in a fixed order, with preloadBox last only when it was created;
    * streamingBox is included even when it was never placed in the panel.
    */
   public final Checkbox[] optionBoxes;
   private ChartPanel chartData;
   public Image collapseIcon = null;
   public Image expandIcon = null;
   private ChartStyleHandler context;
   private GlobalContext session;
   public SimpleImageButton leftButton;
   public SimpleImageButton closeButton;
   public SimpleImageButton addSymbolButton, symbolLabelButton, symbolMenuButton;
   public PopupMenu symbolMenu;
   public Panel symbolPanel;
   private ChartPanel2 chartPanel;
   /**
    * Width in pixels of both the panel's preferred size and the toggle strip images drawn by
    * createToggleImage.
    */
   public int imageWidth = 140;
   /**
    * Frame this panel's chart lives in when it is a cloned window; for the embedded chart it is
    * null, and closeWindow and the close button take a different path.
    */
   public ChartFrame chartWindow;
   // --------------------------------------------------------------------------------
   public ChartOptionsPanel(ChartStyleHandler chartStyleHandler, boolean showDetachButton, Choice extraChoice) {
      super();
      // These fields are read from the handler before anything else because createToggleImage
      // below draws through chartPanel.
      session = chartStyleHandler.app;
      context = chartStyleHandler;
      chartPanel = context.chartView;
      chartData = context.chartModel;

      setLayout(new BorderLayout());
      chartArea = new Panel(); chartArea.setLayout(new BorderLayout());

      chartCards = new Panel();
      cardLayout = new CardLayout();
      chartCards.setLayout(cardLayout);
      chartArea.add("Center", chartCards);

      infoPanel = new QuotePanel(chartStyleHandler); infoPanel.setVisible(false);
      chartArea.add("North", infoPanel);

      // --------------------------------------------------------------------------------
      try {
         // If drawing the icons throws, toggleButton stays null and the layout at the end of the
         // constructor places the chart area without the collapse strip.
         expandIcon = createToggleImage(true);
         collapseIcon = createToggleImage(false);
         toggleButton = new SimpleImageButton(collapseIcon, true, false, true);
         toggleButton.setActionListener(this);
      } catch (Exception t) { t.printStackTrace(); }

      optionsPanel = new TitledBox(" Options ", 14);
      optionsPanel.setLayout(new BorderLayout());

      Container p0 = new Panel(); p0.setLayout(new GridLayout(0, 1, 0, 0));

      logScaleBox = new Checkbox("Log Scale", null, false);
      logScaleBox.setFont(UiConstants.labelFont);
      logScaleBox.addItemListener(this);
      // The model gets the same initial value as colorBox, so the box and the bars agree before
      // any click.
      boolean bBarColor = session.getBooleanParameter("initialColorMode", false);
      chartData.setColorBars(bBarColor);
      // The label spelling follows the session locale: EN_GB gets Colour, every other locale gets
      // Color.
      colorBox = new Checkbox((session.locale.equals("EN_GB") ? "Colour Bars" : "Color Bars"), null, bBarColor);
      colorBox.setFont(UiConstants.labelFont);
      colorBox.addItemListener(this);

      hideStudiesBox = new Checkbox("Hide Studies", null, false);
      hideStudiesBox.setFont(UiConstants.labelFont);
      hideStudiesBox.addItemListener(this);
      hideDrawnBox = new Checkbox("Hide Drawn Items", null, false);
      hideDrawnBox.setFont(UiConstants.labelFont);
      hideDrawnBox.addItemListener(this);
      // The box holds the inverse of the volume.yes setting, since a checked box means volume is
      // hidden.
      hideVolumeBox = new Checkbox("Hide Volume", null, !session.getBoolean("volume.yes"));
      hideVolumeBox.setFont(UiConstants.labelFont);
      hideVolumeBox.addItemListener(this);

      expandBox = new Checkbox("Expand Chart");
      expandBox.setFont(UiConstants.labelFont);
      expandBox.addItemListener(this);

      // -----
      streamingBox = new Checkbox("Streaming Chart");
      streamingBox.setFont(UiConstants.labelFont);
      streamingBox.addItemListener(this);
      // preloadBox exists only when optionalPreloadMode is on, so each later use of it checks for
      // null.
      if (session.getBooleanParameter("optionalPreloadMode", false)) {
         preloadBox = new Checkbox("Preload Studies", null, false);
         preloadBox.setFont(UiConstants.labelFont);
         preloadBox.addItemListener(this);
      }

      p0.add(logScaleBox); p0.add(colorBox);
      p0.add(hideStudiesBox); if (preloadBox != null) p0.add(preloadBox);
      p0.add(hideDrawnBox); p0.add(hideVolumeBox);
      p0.add(expandBox);
      // The streaming box is placed only when streaming is enabled for the session, though it is
      // still created, styled and listened to.
      if (session.streamingEnabled) { p0.add(streamingBox); }

      Container p1 = new Panel();
      // Without compactLayout, p1 keeps Panel's default FlowLayout, which ignores the West and
      // East names and sets the buttons in a row.
      if (compactLayout) p1.setLayout(new BorderLayout());
      // When a detach button is allowed, layoutMode 1 still gets a close button and other modes
      // get leftButton, which detaches or docks; when it is not allowed, a close button is always
      // used.
      if (showDetachButton) {
         if (session.layoutMode == 1) {
            closeButton = new SimpleImageButton(ChartPanel2.closeImage);
            ChartUtils.styleComponent(closeButton);

            closeButton.setActionListener(this);
            p1.add("West", closeButton);
         } else {
            leftButton = new SimpleImageButton(ChartPanel2.detachImage);
            ChartUtils.styleComponent(leftButton);
            leftButton.setActionListener(this);
            p1.add("West", leftButton);
         }
      } else {
         closeButton = new SimpleImageButton(ChartPanel2.closeImage);
         ChartUtils.styleComponent(closeButton);
         closeButton.setActionListener(this);
         p1.add("West", closeButton);
      }

      // With no stored styles only addSymbolButton shows; with at least one, the label and
      // dropdown buttons show instead so a style can be picked. syncOptionStates repeats this
      // check later.
      boolean hasStoredStyles = session.getStyleNames().size() > 0;

      symbolPanel = new Panel(); symbolPanel.setLayout(new BorderLayout()); symbolPanel.setBackground(Color.white);

      addSymbolButton = new SimpleImageButton(ChartPanel2.cloneImage);
      symbolLabelButton = new SimpleImageButton(ChartPanel2.clone2Image);
      addSymbolButton.setActionListener(this);
      symbolLabelButton.setActionListener(this);
      symbolMenuButton = new SimpleImageButton(ChartPanel2.dropdownImage);
      symbolMenuButton.setActionListener(this);

      addSymbolButton.setVisible(!hasStoredStyles);
      symbolLabelButton.setVisible(hasStoredStyles);
      symbolMenuButton.setVisible(hasStoredStyles);

      symbolPanel.add("West", addSymbolButton);
      symbolPanel.add("Center", symbolLabelButton);
      symbolPanel.add("East", symbolMenuButton);

      p1.add("East", symbolPanel);

      SimpleImageButton four2Button = new SimpleImageButton(10, 8);
      optionsPanel.add("West", four2Button);
      optionsPanel.add("Center", p0);
      optionsPanel.add("South", p1);
      optionsPanel.validate();

      four2Button = new SimpleImageButton(2, 2);

      ChartUtils.applyBackground(optionsPanel, Colors.chartBackground);
      ChartUtils.styleComponent(logScaleBox); ChartUtils.styleComponent(colorBox);
      ChartUtils.styleComponent(hideStudiesBox); ChartUtils.styleComponent(hideDrawnBox); ChartUtils.styleComponent(hideVolumeBox);
      ChartUtils.styleComponent(expandBox); ChartUtils.styleComponent(streamingBox);
      if (preloadBox != null) ChartUtils.styleComponent(preloadBox);

      if (extraChoice != null) {
         add("North", extraChoice);
      }

      // The toggle strip sits under the chart area inside centerPanel, apart from the options box,
      // so hiding the options leaves the strip visible to bring them back.
      if (toggleButton != null) {
         centerPanel = new Panel(); centerPanel.setLayout(new BorderLayout());
         centerPanel.add("Center", chartArea);

         Panel p2 = new Panel(); p2.setLayout(new BorderLayout()); four2Button = new SimpleImageButton(20, 3);
         p2.add("North", four2Button);
         p2.add("South", toggleButton);

         centerPanel.add("South", p2);
         add("Center", centerPanel);

         add("South", optionsPanel);
      } else {
         add("Center", chartArea);
         add("South", optionsPanel);
      }

      // optionBoxes is final, so it is assigned in exactly one of these two branches.
      if (preloadBox != null) {
         optionBoxes = new Checkbox[]{expandBox, logScaleBox, colorBox, hideDrawnBox, hideVolumeBox, hideStudiesBox, streamingBox, preloadBox};
      } else {
         optionBoxes = new Checkbox[]{expandBox, logScaleBox, colorBox, hideDrawnBox, hideVolumeBox, hideStudiesBox, streamingBox};
      }

      validate();
   }


   // --------------------------------------------------------------------------------
   public final Dimension minimumSize() {
      // Minimum equals preferred, so a layout is never asked to shrink the panel below imageWidth
      // by 200.
      return preferredSize();
   }

   // --------------------------------------------------------------------------------
   public final Dimension preferredSize() {
      return new Dimension(imageWidth, 200);
   }


   // --------------------------------------------------------------------------------
   public final boolean isOptionsVisible() {
      return optionsPanel.isVisible();
   }


   // --------------------------------------------------------------------------------
   public final void resetLeftButton() {
      if (leftButton != null) leftButton.setImage(ChartPanel2.closeImage);
   }

   // --------------------------------------------------------------------------------
   public final void setExpand(boolean flag) {
      expandBox.setState(flag);
      chartPanel.chartCanvas.setExpanded(flag);
   } // ..... end of setExpand() .....


   // --------------------------------------------------------------------------------
   public final boolean handleEvent(Event evt) {
      // Old AWT event hook: for id 9101 the chart docks only when a leftButton exists, yet the
      // event counts as handled either way; any other id returns false so handling goes on
      // elsewhere.
      if (evt.id == 9101) {
         if (leftButton != null) chartPanel.dockChart(); return true;
      }
      return false;
   }


   // --------------------------------------------------------------------------------
   public final void setOptionsVisible(boolean flag) {
      // Unlike toggleOptions, this also hides or shows the toggle strip and leaves its icon
      // unchanged.
      optionsPanel.setVisible(flag);
      toggleButton.setVisible(flag);
      validate();
   }


   // --------------------------------------------------------------------------------
   public final void itemStateChanged(ItemEvent event) {
      // Every checkbox in this panel shares this listener; the event source decides which option
      // changes.
      onOptionChanged((Component) event.getSource());
   }

   // --------------------------------------------------------------------------------
   public final void setInfoVisible(boolean flag) {
      infoPanel.setVisible(flag);
      validate(); repaint();
   }

   // --------------------------------------------------------------------------------
   public final void syncOptionStates() {

      // Pulls the chart's current state into the boxes; Checkbox.setState fires no ItemEvent, so
      // these updates do not loop back into onOptionChanged.
      expandBox.setState(chartPanel.chartCanvas.isExpanded());
      logScaleBox.setState(chartPanel.chartCanvas.isLogScale());
      colorBox.setState(chartPanel.chartCanvas.isColorBars());

      // The three hide boxes hold the inverse of the chart's shown flags.
      hideVolumeBox.setState(!context.getBoolean("volume.yes"));
      hideDrawnBox.setState(!chartPanel.chartCanvas.chartRenderer.isTrendlinesVisible());
      hideStudiesBox.setState(!context.chartModel.showStudies);
      streamingBox.setState(context.isStreaming());

      boolean hasStoredStyles = session.getStyleNames().size() > 0;

      addSymbolButton.setVisible(!hasStoredStyles);
      symbolLabelButton.setVisible(hasStoredStyles);
      symbolMenuButton.setVisible(hasStoredStyles);

      // The buttons' visibility may have just changed, so both the parent and the symbol panel are
      // laid out and repainted again.
      symbolPanel.getParent().validate(); symbolPanel.getParent().repaint();
      symbolPanel.validate(); symbolPanel.repaint();
   }

   // --------------------------------------------------------------------------------
   public final void closeWindow() {
      // A cloned window is removed from session.frames, hidden, and its chart stopped and
      // destroyed; the embedded chart only stops streaming and is hidden, without being destroyed.
      if (chartWindow != null) {
         session.frames.removeElement(chartWindow);
         chartWindow.hide();
         chartWindow.canvas.onStop();
         chartWindow.canvas.destroy();
      } else {
         context.stopStreaming();
         chartPanel.setVisible(false);
      }
   }

   // --------------------------------------------------------------------------------
   public final void refreshPanel() {
      // Only a clone window is closed; the embedded chart stays.
      if (chartWindow != null) closeWindow();
   }

   private final void toggleOptions(boolean flag) {
      if (flag) {
         // Options shown means the strip offers collapseIcon, hidden means expandIcon; the
         // constructor starts with options shown and collapseIcon, matching this rule.
         toggleButton.setImage(collapseIcon);
      } else {
         toggleButton.setImage(expandIcon);
      }
      optionsPanel.setVisible(flag);
      // A detached chart sits in its own frame, so that frame is laid out and repainted instead of
      // the chart panel.
      Container what = chartPanel;
      if (chartPanel.detachedFrame != null) what = chartPanel.detachedFrame;
      what.validate(); what.repaint();
   }

   // --------------------------------------------------------------------------------
   public final void onOptionChanged(Component item) {

      // Each branch logs the box's new state and then applies it; for the hide boxes the applied
      // value is inverted, so checking hideVolumeBox stores volume.yes as false.
      if (item == expandBox) {
         Logger.logEvent(new StringBuffer("WM.expand ").append(expandBox.getState()).toString());
         setExpand(expandBox.getState());
      }
      if (item == logScaleBox) {
         Logger.logEvent(new StringBuffer("WM.log ").append(logScaleBox.getState()).toString());
         chartPanel.chartCanvas.setLogScale(logScaleBox.getState());
      }
      if (item == colorBox) {
         Logger.logEvent(new StringBuffer("WM.color ").append(colorBox.getState()).toString());
         chartPanel.chartCanvas.setColorBars(colorBox.getState());
      }
      if (item == hideVolumeBox) {
         Logger.logEvent(new StringBuffer("WM.volume ").append(!hideVolumeBox.getState()).toString());
         context.putBoolean("volume.yes", !hideVolumeBox.getState());
         chartPanel.chartCanvas.requestRedraw();
      }
      if (item == hideDrawnBox) {
         Logger.logEvent(new StringBuffer("WM.Trends ").append(!hideDrawnBox.getState()).toString());
         chartPanel.chartCanvas.chartRenderer.setEnabled(!hideDrawnBox.getState());
         chartPanel.chartCanvas.requestRedraw();
      }
      if (item == hideStudiesBox) {
         Logger.logEvent(new StringBuffer("WM.Studies ").append(!hideStudiesBox.getState()).toString());
         // Showing or hiding studies changes the axes, so they are rebuilt before the redraw.
         context.chartModel.showStudies = !hideStudiesBox.getState();
         chartPanel.chartCanvas.rebuildAxes();
         chartPanel.chartCanvas.requestRedraw();
      }
      if (item == streamingBox) {
         Logger.logEvent(new StringBuffer("W.startStream ").append(streamingBox.getState()).toString());
         // Checking the box starts streaming through the style handler and clearing it stops
         // streaming.
         if (streamingBox.getState()) context.startStreaming();
         else context.stopStreaming();
      }
      if ((item == preloadBox) && (preloadBox != null)) {
         Logger.logEvent(new StringBuffer("WM.log ").append(preloadBox.getState()).toString());
         chartPanel.chartCanvas.setPreloadEnabled(preloadBox.getState());
      }
   }


   // --------------------------------------------------------------------------------
   public final Image createToggleImage(boolean flag) {
      // Draws a strip imageWidth wide and 7 high: a border, two horizontal lines in the middle and
      // a small triangle on each side. With imageWidth 140, w is 70, the lines run from x 55 to 85
      // at y 2 and 4, and the triangles span x 40 to 44 and 92 to 96. flag true puts each
      // triangle's point at y 2 for expandIcon; false puts it at y 4 for collapseIcon.
      Image img = chartPanel.chartRenderer.createImage(imageWidth, 7);
      Graphics g = img.getGraphics();
      int w = imageWidth / 2;
      int h = 6;
      g.setColor(Colors.chartBackground);
      g.fillRect(0, 0, imageWidth, 7);
      g.setColor(Colors.chartBorderColor);
      g.drawRect(0, 0, imageWidth - 1, h);

      if (flag) {
         g.drawLine(w - 15 * 2, 4, w - 15 * 2 + 4, 4);
         g.drawLine(w - 15 * 2 + 4, 4, w - 15 * 2 + 2, 2);
         g.drawLine(w - 15 * 2 + 2, 2, w - 15 * 2, 4);
      } else {
         g.drawLine(w - 15 * 2, 2, w - 15 * 2 + 4, 2);
         g.drawLine(w - 15 * 2 + 4, 2, w - 15 * 2 + 2, 4);
         g.drawLine(w - 15 * 2 + 2, 4, w - 15 * 2, 2);
      }

      g.drawLine(w - 15, 2, w + 15, 2);
      g.drawLine(w - 15, 4, w + 15, 4);

      if (flag) {
         g.drawLine(w + 15 * 2 - 8, 4, w + 15 * 2 - 8 + 4, 4);
         g.drawLine(w + 15 * 2 - 8 + 4, 4, w + 15 * 2 - 8 + 2, 2);
         g.drawLine(w + 15 * 2 - 8 + 2, 2, w + 15 * 2 - 8, 4);
      } else {
         g.drawLine(w + 15 * 2 - 8, 2, w + 15 * 2 - 8 + 4, 2);
         g.drawLine(w + 15 * 2 - 8 + 4, 2, w + 15 * 2 - 8 + 2, 4);
         g.drawLine(w + 15 * 2 - 8 + 2, 4, w + 15 * 2 - 8, 2);
      }
      g.dispose();
      return img;
   } // ..... end of createToggleImage() .....

   public final void showInfo(String plotSymbol) {
      // Clears the quote strip: it keeps the given symbol and sets every number to zero and the
      // text to empty.
      infoPanel.setQuote(plotSymbol, 0.0, 0.0, 0.0, 0.0, 0.0, 0L, 0.0, 0, 0.0, 0, "");
   }


   // --------------------------------------------------------------------------------
   public final void addChartView(int n, AppWindow theChartView) {
      // The card name is n as a string, so showChartView must later be called with the same n to
      // bring this view forward.
      chartViews.addElement(theChartView);
      chartCards.add(theChartView, String.valueOf(n));
   }

   // --------------------------------------------------------------------------------
   public final void showChartView(int n) {
      ((CardLayout) chartCards.getLayout()).show(chartCards, String.valueOf(n));
   }


   // --------------------------------------------------------------------------------
   public final void actionPerformed(ActionEvent evt) {
      Component item = null;

      // Items of the style popup carry a style name as their action command; the style string it
      // maps to opens in a new window.
      if (evt.getSource() instanceof MenuItem) {
         String style = session.getStyle(evt.getActionCommand());

         openChartWindow(null, style, true); return;
      }

      item = (Component) evt.getSource();
      if (item == toggleButton) {
         // Flips the options box between shown and hidden.
         toggleOptions((!optionsPanel.isVisible()));
      }
      if (item == leftButton) {
         // leftButton detaches the chart into its own frame, or docks it back when it is already
         // detached.
         if (chartPanel.detachedFrame == null) {
            chartPanel.detachChart();
         } else {
            chartPanel.dockChart();
         }
      }
      if (item == closeButton) {
         Logger.debugPrint("Close Chart " + chartWindow);
         if (chartWindow != null) {
            closeWindow();
         } else {
            context.stopStreaming();
            chartPanel.setVisible(false);
         }
      }

      if (item == symbolMenuButton) {
         Point loc = symbolLabelButton.getLocation();
         int h = ChartPanel2.dropdownImage.getHeight(null);

         // The popup is rebuilt on each click so it lists the styles stored now; the old menu
         // first loses its listeners and items and is removed from symbolPanel.
         if (symbolMenu != null) {
            symbolPanel.remove(symbolMenu); MenuItem oneItem;
            for (int i = 0; i < symbolMenu.getItemCount(); i++) {
               oneItem = symbolMenu.getItem(i); oneItem.removeActionListener(this);
            }
            symbolMenu.removeAll();
         }

         symbolMenu = new PopupMenu(); symbolPanel.add(symbolMenu);
         Vector styleNames = session.getStyleNames();

         String aName; MenuItem anItem;
         for (int i = 0; i < styleNames.size(); i++) {
            aName = (String) styleNames.elementAt(i);
            anItem = new MenuItem(aName); anItem.setActionCommand(aName);
            symbolMenu.add(anItem); anItem.addActionListener(this);
         }
         // The popup appears just under the label button, at its location in symbolPanel moved
         // down by the dropdown image's height.
         symbolMenu.show(symbolPanel, loc.x, loc.y + h);
      }
      // Both buttons open a new window with the current chart's style.
      if ((item == addSymbolButton) || (item == symbolLabelButton)) {
         openChartWindow(null, null, true);
      }
   } // ..... end of actionPerformed() .....


   public final void openChartWindow(String windowID, String args, boolean restoreBounds) {
      // The locals chartWindow and chartPanel hide the fields of the same names; this.chartPanel
      // is the chart being copied from.
      ChartFrame chartWindow = ChartFrame.createFor(session, chartPanel);

      ChartStyleHandler newContext = new ChartStyleHandler(session);
      ChartPanel2 chartPanel = new ChartPanel2(newContext, false);

      newContext.windowId = windowID;
      newContext.chartView = chartPanel;
      chartWindow.canvas = chartPanel;

      // With no style given, the current chart's style string is used, so the new window starts as
      // a copy.
      if (args == null) {
         args = context.buildStyleString(true, true);
      }

      // The chart panel is placed in the frame before applyStyle runs on its new handler.
      chartWindow.add("Center", chartPanel);
      newContext.applyStyle(args, false);

      // An ad bar is built once per chart panel and only when ads are enabled: an optional logo on
      // the left and the banner in the center.
      if ((chartPanel.adPanel == null) && session.adsEnabled) {
         int adZone = session.getInt("ad.zone");
         chartPanel.adPanel = new AdLoader(session.applet, adZone);

         chartPanel.adContainer = new Panel(); chartPanel.adContainer.setBackground(Colors.bannerViewColor);
         chartPanel.adContainer.setLayout(new BorderLayout()); Image logoImage = chartPanel.loadLogoImage();
         if (logoImage != null) { chartPanel.adContainer.add("West", new SimpleImageButton(logoImage, false, false)); }
         chartPanel.adContainer.add("Center", chartPanel.adPanel.getAdBanner());
      }

      // The window grows by the ad bar's height and widens to the largest of its width, defaultWidth
      // + 20 and the ad width. Example: 600x400 with defaultWidth 640 and a 468x60 bar gives
      // 660x460.
      if ((chartPanel.adPanel != null) && session.adsEnabled) {
         chartPanel.adPanel.start();

         chartWindow.add(chartPanel.adContainer, "North");
         Dimension dim = chartWindow.getSize();
         Dimension adDim = chartPanel.adContainer.getSize();
         int w = Math.max(dim.width, Math.max(chartPanel.defaultWidth + 20, adDim.width));
         chartWindow.setSize(w, dim.height + adDim.height);
      }

      // The new chart panel listens to its own frame's window events.
      chartWindow.addWindowListener(chartPanel);

      if (chartPanel.leftPanel != null) {
         chartPanel.leftPanel.chartWindow = chartWindow;
      }

      // The frame is registered in session.frames; closeWindow removes it from there.
      session.frames.addElement(chartWindow);

      Logger.debugPrint("---> first call");

      chartPanel.copySettingsFrom(this.chartPanel);

      newContext.restoreWindowBounds(restoreBounds);

      // The symbol is the text after symbol= up to the next '|' or to the end, so args
      // "period=D|symbol=ABC|x=1" gives ABC. Without symbol= the window requests the current
      // chart's symbol.
      String seek = "symbol=";
      if (args.indexOf(seek) != -1) {
         int pos = args.indexOf(seek) + seek.length();
         int to = args.indexOf("|", pos);
         String symbol;
         if (to != -1) {
            symbol = args.substring(pos, to);
         } else {
            symbol = args.substring(pos);
         }
         chartPanel.requestSymbol(symbol);
      } else {
         chartPanel.requestSymbol(context.getSymbol());
      }

      chartPanel.requestRefresh();

      chartPanel.chartCanvas.rebuildAxes();
      chartPanel.chartCanvas.requestRedraw();
      // The new canvas is linked to the source chart's canvas only after its own axes are built.
      chartPanel.chartCanvas.attachPanel(this.chartPanel.chartCanvas);

      chartWindow.show();

      // Refreshing is switched on only after the frame has been shown.
      chartPanel.refreshEnabled = true;
   } // ..... end of openChartWindow() .....

} // ..... end of ChartOptionsPanel.java .....
