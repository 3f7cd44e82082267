/*
 * Describes one series by key, code, unit expression, count limits and value arrays, and keeps a
 * shared static registry of such descriptions. Every constructor leads, directly or through
 * another overload, to the fifteen-argument one, which only stores its arguments. The int
 * overloads first turn a zero count, parent index or alias number into null and any other value
 * into its decimal string. register appends an indicator's specs to the registry, findByKey and
 * findByCode search it, and evaluate computes a size from the unit expression and the caller's
 * parameters.
 */
package unnamed;

import java.util.StringTokenizer;
import java.util.Vector;

public class SeriesSpec {
  public String key;
  public String code;

  public int    index;
  public String unitName;
  public String unit; // == Expression
  public String sub;
  public String format;
  public String parent;
  public String category;
  public String alias;

  public int minCount;
  public int maxCount;

  public double[] values;
  public double[] weights;
  public String[] labels;
  /**
   * Shared by all callers and only appended to by register; lookups scan it in insertion order.
   */
  public static Vector registry = new Vector ();

  public SeriesSpec (String key, String code, int index, String expression,
          int minCount, int maxCount, double[] values) {
    // Routes to the int overload that takes format and parentIndex, so sub and parent end up null
    // because both zeros become null.
    this (key, code, index, expression, null, 0, null, 0, minCount, maxCount, values);
  }
  
  public SeriesSpec (String key, String code, int index, String expression,
          int minCount, int maxCount, double[] values, String[] names) {
    this (key, code, index, expression, null, null, null, null, null, null,
          minCount, maxCount, values, null, names);
  }

  public SeriesSpec (String key, String code, int index, String expression,
          String unit, int itemsTu, int minCount, int maxCount, double[] values) {
    this (key, code, index, expression,
          unit, itemsTu, null, 0, minCount, maxCount, values);
  }

  public SeriesSpec (String key, String code, int index, String expression,
          String unit, int itemsTu, int minCount, int maxCount, double[] values, double[] weights) {
    this (key, code, index, expression,
          unit, itemsTu, null, 0, minCount, maxCount, values, weights);
  }

  public SeriesSpec (String key, String code, int index, String expression,
          String unit, int itemsTu, int minCount, int maxCount, double[] values, String[] names) {
    // A zero itemsTu becomes null, while 5 becomes the string "5" stored in sub.
    this (key, code, index, expression, unit,
         (itemsTu != 0 ? String.valueOf (itemsTu) : null),
         null, null, null, null, minCount, maxCount, values, null, names);
  }

  public SeriesSpec (String key, String code, int index, String expression,
          String unit, int itemsTu, String format,
          int parentIndex, int minCount, int maxCount, double[] values) {
    this (key, code, index, expression,
          unit, (itemsTu != 0 ? String.valueOf (itemsTu) : null),
          format,
          (parentIndex != 0 ? String.valueOf (parentIndex) : null),
          minCount, maxCount, values, null);
  }

  public SeriesSpec (String key, String code, int index, String expression,
          String unit, int itemsTu, String format,
          int parentIndex, int minCount, int maxCount, double[] values, double[] weights) {
    this (key, code, index, expression,
          unit, (itemsTu != 0 ? String.valueOf (itemsTu) : null),
          format,
          (parentIndex != 0 ? String.valueOf (parentIndex) : null),
          minCount, maxCount, values, weights);
  }

  public SeriesSpec (String key, String code, int index, String expression,
          String unit, int itemsTu, String format,
          int parentIndex, String tDesc, int aliasNumber, int minCount, int maxCount, double[] values) {
    this (key, code, index, expression,
          unit, (itemsTu != 0 ? String.valueOf (itemsTu) : null),
          format,
          (parentIndex != 0 ? String.valueOf (parentIndex) : null),
          tDesc,
          (aliasNumber != 0 ? String.valueOf (aliasNumber) : null),
          minCount, maxCount, values, null, null);
  }

  public SeriesSpec (String key, String code, int index, String expression,
          String unit, int itemsTu, String format,
          int parentIndex, String tDesc, int aliasNumber,
          int minCount, int maxCount, double[] values, double[] weights) {
    this (key, code, index, expression,
          unit, (itemsTu != 0 ? String.valueOf (itemsTu) : null),
          format,
          (parentIndex != 0 ? String.valueOf (parentIndex) : null),
          tDesc,
          (aliasNumber != 0 ? String.valueOf (aliasNumber) : null),
          minCount, maxCount, values, weights, null);
  }

  public SeriesSpec (String key, String code, int index, String expression,
          String unit, String units, int minCount, int maxCount, double[] values) {
    this (key, code, index, expression,
          unit, units, null, null, minCount, maxCount, values, null);
  }

  public SeriesSpec (String key, String code, int index, String expression,
          String unit, String units, String format,
          String parentIndex, int minCount, int maxCount, double[] values) {
    this (key, code, index, expression,
          unit, units, format, parentIndex, null, null, minCount, maxCount, values, null, null);
  }

  public SeriesSpec (String key, String code, int index, String expression,
          String unit, String units, String format,
          String parentIndex, int minCount, int maxCount, double[] values, double[] weights) {
    this (key, code, index, expression,
          unit, units, format, parentIndex, null, null, minCount, maxCount, values, weights, null);
  }

  public SeriesSpec (String key, String code, int index, String expression,
          String unit, String units, String format,
          String parentIndex, String tDesc, String alias,
          int minCount, int maxCount, double[] values, double[] weights, String[] names) {
    this.key       = key;
    this.code      = code;
    // The expression argument is stored in unit, which evaluate tokenizes, while the unit argument
    // goes to unitName and units to sub; parentIndex and tDesc land in parent and category.
    this.unit      = expression;

    this.index     = index;
    this.unitName  = unit;
    this.sub       = units;
    this.format    = format;
    this.parent    = parentIndex;

    this.category  = tDesc;
    this.alias     = alias;

    this.minCount  = minCount;
    this.maxCount  = maxCount;
    this.values = values;
    this.weights = weights;
    this.labels = names;
  }

  public static final SeriesSpec
  findByKey (String key) {
    // Returns the first spec with an equal key in registration order, so a later duplicate is
    // never found; null when none matches.
    for (int itemx = 0; itemx < registry.size (); ++itemx) {
      SeriesSpec items = (SeriesSpec) registry.elementAt (itemx);
      if (items.key.equals (key)) return items;
    }
    return null;
  }

  public static final SeriesSpec
  findByCode (String code) {
    // Same linear scan as findByKey, but matching on code.
    for (int itemx = 0; itemx < registry.size (); ++itemx) {
      SeriesSpec item = (SeriesSpec) registry.elementAt (itemx);
      if (item.code.equals (code)) return item;
    }

    return null;
  }

  // Resolves one factor of the unit expression: x1, x2 and x3 stand for the
  // given parameters, anything else is parsed as a number (0 if invalid).
  private final double
  evaluateTerm (String value, String[] params) {
    // Surrounding spaces are trimmed, so " x2 " still counts as a placeholder.
    value = value.trim ();

    String substitute = null;
    // A placeholder whose parameter is missing falls through to the else branch; with an empty
    // params array, "x1" is then parsed as a number, fails, and yields 0.
    if (value.equals ("x1") && params.length > 0) {
      substitute = params [0];
    } else if (value.equals ("x2") && params.length > 1) {
      substitute = params [1];
    } else if (value.equals ("x3") && params.length > 2) {
      substitute = params [2];
    } else {
      substitute = value;
    }

    // Null here arises only when the chosen parameter element is null, and that case also yields
    // 0.
    if (substitute != null) {
      try {
        // Plain numbers such as "2.5" parse directly; any text that does not parse yields 0, which
        // zeroes the whole product in evaluate.
        return (double) new Double (substitute).doubleValue ();
      } catch (NumberFormatException nfe) {
        return 0;
      }
    }
    return 0;
  }

  public final int
  evaluate (String[] params) {
    // Starts at 1 so the factors multiply; StringTokenizer skips empty tokens, so an expression
    // with no tokens leaves the product at 1 and returns 2.
    double result = 1;
    StringTokenizer st = new StringTokenizer (unit, "*");

    while (st.hasMoreTokens ()) {
      result *= evaluateTerm ((String) st.nextToken (), params);
    }
    
    // A positive product is truncated and increased by one, and a zero or negative one gives 0:
    // with unit "x1*2" and params {"10"}, the product is 20 and the result 21, while a product of
    // 0.5 gives 1.
    return (result > 0? 1 + (int) result: 0);
  }

  /***************************************************************************
   * Register an indicator's series specs with the SeriesSpec registry.
   *
   * @param indicator
   **************************************************************************/
  public final static void
  register (Indicator indicator) {
    // Every returned spec is appended with no duplicate check, so registering the same indicator
    // twice stores its specs twice.
    SeriesSpec[] items = indicator.getIndicators ();
    for (int itemx = 0; itemx < items.length; itemx++) {
      registry.addElement (items [itemx]);
    }
  }
  
}
