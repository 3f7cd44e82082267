/*
 * Builds a list of symbols and indexes to compare against the displayed chart. Every entry added
 * to itemsList also appends a Criterion to chart.chartModel.studyList, so the two lists stay
 * parallel by position; removeItem and clearItems edit both, and each change calls rebuildStudies.
 * Events arrive through the older AWT handleEvent method and are matched by target and event id.
 * Closing hides the dialog without disposing it, so show can bring it back with its list intact.
 * Two radio boxes switch chartModel.adjustedScale between price and percentage comparison.
 */
package unnamed;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Checkbox;
import java.awt.CheckboxGroup;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Event;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Label;
import java.awt.List;
import java.awt.Panel;
import java.awt.TextField;
import java.util.StringTokenizer;
import java.util.Vector;

public class CompareDialog extends Dialog
{
  public Label comparisonLabel;
  public Label indexLabel;
  public List indexList;
  public Button addIndexButton;

  public Label symbolPromptLabel;
  public TextField symbolField;
  public Button addSymbolButton;

  public Label itemsLabel;
  public List itemsList;

  public Button deleteButton;
  public Button deleteAllButton;
  public Button closeButton;

  public CheckboxGroup modeGroup;
  public Checkbox percentageBox;
  public Checkbox priceBox;

  public ChartStyleHandler chart;


  //=================================================================


  public CompareDialog(Frame parent, ChartStyleHandler chart)
  {
    super(parent);

    this.chart = chart;

    setResizable(false);

    buildLayout();
  }


  /**
   * Splits the input on tabs, commas and spaces and uppercases it; for example, "ibm, msft ibm" on
   * an empty list adds IBM and MSFT, and the second IBM is skipped as a duplicate.
   */
  public final void addItems(String items)
  {
    int i;

    if (!DateUtils.isBlank(items))
    {
      String newItems = items.toUpperCase();
      int oldSize = itemsList.getItemCount();
      boolean duplicate;

      StringTokenizer st = new StringTokenizer(newItems, "\t, ");

      while (st.hasMoreTokens())
      {
        duplicate = false;

        String s = st.nextToken();

        // Duplicates are checked against the current list, including entries added earlier in this
        // same call.
        for (i = 0; i < itemsList.getItemCount(); i++)
        {
          if (itemsList.getItem(i).equals(s))
          {
            duplicate = true;
            break;
          }
        }

        if (!duplicate)
        {
          itemsList.addItem(s);

          Criterion newCriterion = new Criterion(s);

          chart.chartModel.studyList.addElement(newCriterion);
        }
      }


      // Studies are rebuilt only when at least one new entry was added.
      if (itemsList.getItemCount() != oldSize)
        chart.chartModel.rebuildStudies(true, true);

      // Selects the last entry and returns focus to the symbol field with its text selected, so
      // the next typing replaces it.
      i = itemsList.countItems() - 1;

      itemsList.select(i);
    }

    symbolField.requestFocus();
    symbolField.selectAll();
  }


  private final void buildLayout()
  {
    Container panel, panel2, panel3;
    SpacedPanel2 panel4;  // for add index button.
    PaddedPanel3 panel5;  // for add symbol button.
    PaddedPanel4 panel6;  // for delete buttons and close button.

    setTitle("Comparison Chart");
    setLayout(new BorderLayout());


    // panel 1 - index selector
    panel = new Panel();
    panel.setLayout(new BorderLayout());
    add("North", panel);

    // With no index pairs the index chooser is never built, and indexList and addIndexButton stay
    // null.
    Vector indexes = chart.app.indexPairs;

    comparisonLabel = new Label("Compare the chart currently displayed to another " + (indexes.size() > 0 ? "index or symbol" : "symbol"));
    panel.add("North", comparisonLabel);

    if (indexes.size() > 0)
    {
      panel2 = new Panel();
      panel2.setLayout(new BorderLayout());
      panel.add("Center", panel2);

      indexLabel = new Label("Choose an Index:");
      panel2.add("North", indexLabel);

      indexList = new List(0, false);

      for (int i = 0; i < chart.app.indexPairs.size(); i++)
      {
        NamePair pair = (NamePair) chart.app.indexPairs.elementAt(i);

        // Shows the second name when present, otherwise the first; adding uses the first name of
        // the pair at the same position.
        indexList.add(pair.second != null ? pair.second : pair.first);
      }

      panel2.add("Center", indexList);

      panel4 = new SpacedPanel2();
      panel4.setLayout(new BorderLayout());

      addIndexButton = new Button("Add");
      panel4.add("North", addIndexButton);
      panel2.add("East", panel4);
    }


    // panel 2 - symbol entry
    panel2 = new Panel();
    panel2.setLayout(new BorderLayout());
    panel.add("South", panel2);

    symbolPromptLabel = new Label(indexes.size() > 0 ? "Or enter a symbol:" : "Enter a symbol:");
    panel2.add("North", symbolPromptLabel);

    symbolField = new TextField("");
    panel2.add("Center", symbolField);

    panel5 = new PaddedPanel3();
    panel5.setLayout(new BorderLayout());

    addSymbolButton = new Button("Add");
    panel5.add("North", addSymbolButton);
    panel2.add("East", panel5);


    // panel 3 - items section.
    panel = new Panel();
    panel.setLayout(new BorderLayout());
    add("Center", panel);

    itemsLabel = new Label("Items for comparison:");
    panel.add("North", itemsLabel);

    itemsList = new List(0, false);
    panel.add("Center", itemsList);

    panel6 = new PaddedPanel4();
    panel6.setLayout(new GridLayout(0, 1));
    panel.add("East", panel6);

    deleteButton = new Button("Delete");
    panel6.add(deleteButton);

    Label delim = new Label("");

    panel6.add(delim);

    deleteAllButton = new Button("Delete All");
    panel6.add(deleteAllButton);

    delim = new Label("");

    panel6.add(delim);

    closeButton = new Button("Close");
    panel6.add(closeButton);

    // panel 4 - mode selector - percentage and price.
    panel3 = new Panel();
    panel3.setLayout(new GridLayout(0, 1));
    add("South", panel3);

    modeGroup = new CheckboxGroup();

    // adjustedScale true means price comparison, so the percentage box starts ticked when it is
    // false.
    percentageBox = new Checkbox("Percentage Comparison", modeGroup, !chart.chartModel.adjustedScale);
    panel3.add(percentageBox);

    priceBox = new Checkbox("Price Comparison", modeGroup, chart.chartModel.adjustedScale);
    panel3.add(priceBox);

    pack();
  }


  public final void clearItems()
  {
    try
    {
      chart.chartModel.studyList.removeAllElements();
      itemsList.removeAll();
      chart.chartModel.rebuildStudies(true, true);
    }
    catch (Exception e)
    {
      Logger.reportException("dCL.02", e);
    }
  }


  public final void removeItem(int i)
  {
    try
    {
      // The study is removed at i and the list entry at the selected index; these match only
      // because the caller passes the selected index.
      chart.chartModel.studyList.removeElementAt(i);
      itemsList.delItem(itemsList.getSelectedIndex());

      chart.chartModel.rebuildStudies(true, true);
    }
    catch (Exception e)
    {
      Logger.reportException("dCL.01: " + i + " ", e);
    }
  }


  public final Insets getInsets()
  {
    return new Insets(30, 10, 20, 10);
  }


  public final boolean handleEvent(Event evt)
  {
    // Closing, either from the window or from the Close button, gives focus back to the chart and
    // hides the dialog.
    if (evt.id == Event.WINDOW_DESTROY || (evt.target == closeButton && evt.id == Event.ACTION_EVENT))
    {
      chart.chartModel.requestFocus();
      hide();

      return true;
    }
    else
    {
      if (evt.target == addIndexButton && evt.id == Event.ACTION_EVENT)
      {
        int index = indexList.getSelectedIndex();

        if (index != -1)
          addItems(((NamePair) chart.app.indexPairs.elementAt(index)).first);

        return true;
      }

      // Enter (key code 10) in the symbol field works the same as the Add button.
      if ((evt.target == addSymbolButton && evt.id == Event.ACTION_EVENT) || (evt.target == symbolField && evt.id == Event.KEY_PRESS && evt.key == 10))
      {
        addItems(symbolField.getText());

        return true;
      }

      if (evt.target == deleteButton && evt.id == Event.ACTION_EVENT)
      {
        int i = itemsList.getSelectedIndex();

        if (i != -1)
          removeItem(i);

        symbolField.requestFocus();

        return true;
      }

      if (evt.target == deleteAllButton && evt.id == Event.ACTION_EVENT)
      {
        clearItems();

        return true;
      }

      if (evt.target == priceBox && evt.id == Event.ACTION_EVENT)
      {
        // Ticking the price box sets adjustedScale; ticking the percentage box clears it.
        chart.chartModel.adjustedScale = priceBox.getState();
        chart.chartModel.requestRedraw();

        return true;
      }

      if (evt.target == percentageBox && evt.id == Event.ACTION_EVENT)
      {
        chart.chartModel.adjustedScale = !percentageBox.getState();
        chart.chartModel.requestRedraw();

        return true;
      }

      return super.handleEvent(evt);
    }
  }


  public final synchronized void show()
  {
    // An already visible dialog is left where it is; otherwise it is placed at 50,50 before
    // showing.
    if (isVisible())
      return;

    move(50, 50);
    super.show();

    symbolField.requestFocus();
  }
}
