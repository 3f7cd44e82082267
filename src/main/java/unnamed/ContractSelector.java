/*
 * Lets the user pick a group, then a market, then a contract year and month, and turns that choice
 * into a request code sent through the inherited context. Group and market descriptors live in two
 * static Vectors shared by every instance. loadMarkets fills them, show copies the groups into the
 * first Choice once, and each Choice change cascades through itemStateChanged to refill the lists
 * below it. Years and months are fetched line by line from a server page. Two image toggles send
 * further requests for the chosen market.
 */
package unnamed;

import java.awt.BorderLayout;
import java.awt.Choice;
import java.awt.Component;
import java.awt.Container;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.Label;
import java.awt.Panel;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Date;
import java.util.Vector;

public class ContractSelector extends AppWindow
  implements ActionListener, ItemListener
{
  /**
   * Shared by every instance and emptied only by clearEntries; position i here matches item i+1 of
   * groupChoice, whose item 0 is the placeholder.
   */
  private static Vector groupEntries = new Vector(30);
  /**
   * Holds entries from all groups in load order; lookups scan it linearly and take the first
   * matching description or group.
   */
  private static Vector marketEntries = new Vector(300);
  public Choice groupChoice;
  public Choice marketChoice;
  public Choice contractMonthChoice;
  public Choice contractYearChoice;

  public SimpleImageButton cashToggle;
  public SimpleImageButton continuousToggle;
  /**
   * Stays false until the first show, so groups loaded before then are only stored, not listed.
   */
  private boolean initialized = false;

  public ContractSelector(ChartStyleHandler handler)
  {
    super(handler);
    setLayout(new BorderLayout());
    Container form = new FixedSizePanel2();
    form.setLayout(new GridLayout(0, 1));
    form.add(new Label("Choose a Group:"));
    // A null layout keeps each Choice at its reshape bounds instead of stretching it to the grid
    // cell.
    Object row = new Panel();
    ((Panel)row).setLayout(null);
    this.groupChoice = new Choice();
    this.groupChoice.addItem("Groups...");
    this.groupChoice.reshape(0, 0, 200, 8);
    this.groupChoice.addItemListener(this);
    ((Panel)row).add(this.groupChoice);
    ((Container)form).add((Component)row);
    ((Container)form).add(new Label("Choose a Market:"));
    row = new Panel();
    ((Panel)row).setLayout(null);
    this.marketChoice = new Choice();
    this.marketChoice.addItem("Markets...");
    this.marketChoice.reshape(0, 0, 200, 18);
    this.marketChoice.addItemListener(this);
    ((Panel)row).add(this.marketChoice);
    ((Container)form).add((Component)row);
    ((Container)form).add(new Label("Choose Contract:"));
    row = new Panel();
    ((Panel)row).setLayout(new GridLayout(1, 2));
    Panel cell = new Panel();
    cell.setLayout(new GridLayout(1, 1));
    this.contractYearChoice = new Choice();
    this.contractYearChoice.addItemListener(this);
    cell.add(this.contractYearChoice);
    ((Container)row).add(cell);
    cell = new Panel();
    cell.setLayout(new GridLayout(1, 1));
    this.contractMonthChoice = new Choice();
    cell.add(this.contractMonthChoice);
    ((Container)row).add(cell);
    ((Container)form).add((Component)row);

    Image cashImage = null;
    Image continuousImage = null;

    // A failed image load is logged and leaves the image null while construction carries on; each
    // toggle is then built in its own try, so one failure does not stop the other.
    try
    {
      cashImage = ChartUtils.getImage("images/overlaycash.gif");
      continuousImage = ChartUtils.getImage("images/continuousContracts.gif");
      ChartUtils.waitForImages(super.store.chartRenderer);
    }
    catch (Exception e)
    {
      Logger.reportException("FW.11: ", e);
    }
    try
    {
      this.cashToggle = new SimpleImageButton(cashImage);
      this.cashToggle.setActionListener(this);
      ((Container)form).add(this.cashToggle);
    }
    catch (Exception e)
    {
      Logger.reportError("FW.05B");
    }
    try
    {
      this.continuousToggle = new SimpleImageButton(continuousImage);
      this.continuousToggle.setActionListener(this);
      ((Container)form).add(this.continuousToggle);
    }
    catch (Exception e)
    {
      Logger.reportError("FW.05C");
    }
    add("North", (Component)form);
  }

  public final void actionPerformed(ActionEvent event)
  {
    Component source = (Component)event.getSource();
    // Clicks with no current quote do nothing; otherwise the toggle flips and its new state
    // decides whether the quote is shown.
    if (source == this.cashToggle)
    {
      PriceSeries series = super.host.chartModel.currentQuote;

      if (series != null)
      {
        this.cashToggle.setSelected(!this.cashToggle.isSelected());
        if (this.cashToggle.isSelected())
        {
          // Only a symbol accepted by DataEngine.isOptionSymbol enables the quote; a series with a
          // parent is just redrawn, while one without a parent triggers a quiet request for the
          // market code plus a fixed suffix.
          if (DataEngine.isOptionSymbol(series.symbol))
          {
            series.enabled = true;
            if (series.parent != null)
              super.store.chartCanvas.requestRedraw();
            else if (getSelectedMarketCode() != null)
              super.context.requestQuiet(new StringBuffer().append(getSelectedMarketCode()).append("9413").toString(), super.store.buildRequestParams());
          }
        }
        else
        {
          // Turning the toggle off disables the series whatever its symbol and repaints.
          series.enabled = false;
          super.store.chartCanvas.requestRedraw();
        }
      }
    }

    // Sent on every click once a market is chosen, whatever the toggle state.
    if ((source == this.continuousToggle) && (getSelectedMarketCode() != null))
      super.context.requestChecked(new StringBuffer().append(getSelectedMarketCode()).append("1600").toString(), super.store.buildRequestParams());
  }

  private final void addMarketEntry(String group, String code, String description)
  {
    marketEntries.addElement(new Descriptor(group, code, description));
  }

  private final void addGroupEntry(String group, String name)
  {
    groupEntries.addElement(new Descriptor(group, name));
  }

  /**
   * Empties both shared lists for every instance; Choices that are already filled keep their items
   * until they are refilled.
   */
  public static final void clearEntries()
  {
    groupEntries.removeAllElements();
    marketEntries.removeAllElements();
  }

  public final void onUpdate()
  {
    // null means no market is chosen, so nothing is sent.
    String code = buildContractCode();

    if (code != null)
      super.context.requestChecked(code, super.store.buildRequestParams());
  }

  // Market code followed by the two-digit year and two-digit month of the chosen contract.
  private final String buildContractCode()
  {
    String code = getSelectedMarketCode();

    if (code != null)
    {
      if (this.contractYearChoice.countItems() > 0)
        code = new StringBuffer().append(code).append(this.contractYearChoice.getSelectedItem().substring(2)).toString();
      if (this.contractMonthChoice.countItems() > 0)
      {
        // Stays 1 when the selected text matches no name in DateUtils.monthNames; the loop keeps
        // the last match.
        int monthIndex = 1;

        for (int i = 0; i < DateUtils.monthNames.length; i++)
        {
          if (DateUtils.monthNames[i].equals(this.contractMonthChoice.getSelectedItem()))
          {
            monthIndex = i + 1;
          }

        }
        // Pads the month to two digits: market "XY" with year "2005" and the third month name
        // gives "XY0503", while the tenth gives "XY0510".
        if (monthIndex < 10)
        {
          code = new StringBuffer().append(code).append("0").toString();
        }

        return new StringBuffer().append(code).append(monthIndex).toString();
      }
    }
    // With no months the code ends after the year; with neither years nor months it is just the
    // market code.
    return code;
  }

  private final void loadContractYears()
  {
    Vector lines = ChartUtils.loadLines(new StringBuffer().append("LoadFutureContracts.jsp?symbol=").append(getSelectedMarketCode()).toString());

    // Both contract lists are cleared before filling, so an empty fetch leaves them empty.
    this.contractYearChoice.removeAll();
    this.contractMonthChoice.removeAll();
    if (lines.size() == 0)
      return;
    try
    {
      // Date.getYear counts from 1900, so adding 1900 gives the calendar year.
      int i = new Date().getYear() + 1900;
      int j = 0;

      for (int k = 0; k < lines.size(); k++)
      {
        String str = (String)lines.elementAt(k);

        if (!DateUtils.isBlank(str))
        {
          int m = DateUtils.parseInt(str, 0);

          // j ends as the line position of the last year at or after the current one and is used
          // as the Choice index; for lines "2004", "2005", "2006" in 2005 it selects the third
          // item.
          if ((m != 0) && (i <= m))
            j = k;
          this.contractYearChoice.addItem(String.valueOf(m));
        }
      }
      this.contractYearChoice.select(j);
      // A programmatic select raises no ItemEvent, so the months are loaded here directly.
      loadContractMonths(this.contractYearChoice.getSelectedItem());
      return;
    }
    catch (Exception e) {
      Logger.reportException("loadContractYears: ", e);
    }
  }

  private final void loadContractMonths(String year)
  {
    Vector lines = ChartUtils.loadLines(new StringBuffer().append("LoadFutureContracts.jsp?symbol=").append(getSelectedMarketCode()).append("&year=").append(year).toString());

    this.contractMonthChoice.removeAll();
    if (lines.size() == 0)
      return;
    try
    {
      // getMonth is zero-based, so i is the current month from 1 to 12.
      int i = new Date().getMonth() + 1;
      int j = 0;
      int k = 0;

      for (int m = 0; m < lines.size(); m++)
      {
        String line = (String)lines.elementAt(m);

        if (!DateUtils.isBlank(line))
        {
          int month = DateUtils.parseInt(line, 0);

          if (month != 0)
          {
            this.contractMonthChoice.addItem(DateUtils.monthNames[((int)(month - 1))]);
            // With months in ascending order this selects the first month after the current one,
            // or the last listed month when none is later: 3, 6, 9, 12 in May selects 6, and 3, 6
            // in July also selects 6. As with years, j is a line position used as the Choice
            // index.
            if (month <= i)
              j = m;
            else if (k == 0)
            {
              j = m;
              k = 1;
            }
          }
        }
      }
      this.contractMonthChoice.select(j);
      return;
    }
    catch (Exception e)
    {
      Logger.reportException("FW.02: ", e);
    }
  }

  private final String getSelectedMarketCode()
  {
    // Matches on the visible description across all groups, so the first entry with that text
    // wins; text matching no entry, such as the placeholder, gives null.
    String str = this.marketChoice.getSelectedItem();

    for (int i = 0; i < marketEntries.size(); i++)
    {
      Descriptor descriptor = (Descriptor)marketEntries.elementAt(i);

      if (descriptor.description.equals(str))
        return descriptor.name;
    }
    return null;
  }

  public final void itemStateChanged(ItemEvent event)
  {
    Component source = (Component)event.getSource();
    if (source == this.groupChoice)
    {
      onGroupChanged();
      // Resets the market list to its placeholder, so no market or contract counts as chosen until
      // the user picks one.
      this.marketChoice.select(0);
    }
    if (source == this.marketChoice)
    {
      // A newly chosen market starts with the cash toggle off.
      this.cashToggle.setSelected(false);
      loadContractYears();
    }
    if (source == this.contractYearChoice)
    {
      loadContractMonths(this.contractYearChoice.getSelectedItem());
    }
  }

  public final void loadMarkets(String group, String markets)
  {
    synchronized (this)
    {
      try
      {
        // Blank market text adds nothing, not even the group.
        if (!DateUtils.isBlank(markets))
        {
          addGroupEntry(group, group);
          // Before the first show groups are only stored; show lists them later.
          if (this.initialized)
            this.groupChoice.addItem(group);

          // Tokens come in code/description pairs; "-" reuses the code as description.
          Tokenizer tokenizer = new Tokenizer(markets, '|');

          while (tokenizer.hasMore())
          {
            try
            {
              // A failure in one pair is logged, and the loop goes on with the next tokens.
              String code = tokenizer.nextToken();
              String description = tokenizer.nextToken();
              if (description.equals("-"))
                description = code;
              if (code != null)
                addMarketEntry(group, code, description);
            }
            catch (Exception e)
            {
              Logger.reportException(new StringBuffer().append("FW.03: ").append(markets).toString(), e);
            }
          }
        }
      }
      catch (Exception e)
      {
        Logger.reportException(new StringBuffer().append("FW.04: ").append(group).append(" ").append(markets).toString(), e);
      }
    }
  }

  private final void onGroupChanged()
  {
    // Subtracting one skips the placeholder; selecting the placeholder gives -1 and leaves the
    // other lists untouched.
    int i = this.groupChoice.getSelectedIndex() - 1;

    if (i < 0)
      return;
    String str = ((Descriptor)groupEntries.elementAt(i)).name;

    this.marketChoice.removeAll();
    this.marketChoice.addItem("Markets...");
    for (int j = 0; j < marketEntries.size(); j++)
    {
      Descriptor descriptor = (Descriptor)marketEntries.elementAt(j);

      // Lists, in load order, the markets whose id equals the chosen group's name.
      if (descriptor.id.equals(str))
        this.marketChoice.addItem(descriptor.description);
    }
    // The contract lists stay empty until a market is chosen.
    this.contractYearChoice.removeAll();
    this.contractMonthChoice.removeAll();
  }

  public final void show()
  {
    super.show();
    // Groups are filled once on first show. Groups loaded later are added by loadMarkets.
    if (!this.initialized)
    {
      for (int i = 0; i < groupEntries.size(); i++)
      {
        String str = ((Descriptor)groupEntries.elementAt(i)).name;

        this.groupChoice.addItem(str);
      }
      this.initialized = true;
      selectFromSession();
    }
  }

  // Selects the group and market whose code is the longest prefix of the current symbol.
  public final void selectFromSession()
  {
    String source = super.store.chartCanvas.getSymbol();
    Descriptor best;
    // Symbols that DataEngine.isOptionSymbol rejects leave the current selection as it is.
    if (DataEngine.isOptionSymbol(source))
    {
      best = null;
      for (int i = 0; i < marketEntries.size(); i++)
      {
        Descriptor candidate = (Descriptor)marketEntries.elementAt(i);

        // Only a strictly longer matching code replaces the best, so ties keep the earlier entry;
        // for symbol "ABC05" with codes "A" and "AB", "AB" wins.
        if ((!source.startsWith(candidate.name)) || ((best != null) && (candidate.name.length() <= best.name.length())))
          continue;
        best = candidate;
      }

      if (best == null)
        return;
      // Programmatic selects fire no ItemEvent, so the group refill and the year load are called
      // here directly, and only when the selection actually changes.
      if (!this.groupChoice.getSelectedItem().equals(best.id))
      {
        this.groupChoice.select(best.id);
        onGroupChanged();
      }
      if (!this.marketChoice.getSelectedItem().equals(best.description))
      {
        this.marketChoice.select(best.description);
        this.cashToggle.setSelected(false);
        loadContractYears();
      }
    }
  }
}
