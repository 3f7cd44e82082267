package unnamed;

import java.awt.Font;
import java.util.StringTokenizer;
import java.util.TimeZone;

/**
 * Base of the Fibonacci drawings. Holds the level tables they share, one row per tool in the
 * order FibonacciDialog shows them: 0 Retracements, 1 Arcs, 2 Fans. All rows have the same length.
 * 
 */
public abstract class FibonacciTool extends ChartDrawing {
  /**
   * Line styles, in the order of the dialog's "Normal / Bold / Dotted" choice.
   */
  static final int STYLE_SOLID = 0;
  static final int STYLE_DASHED = 1;
  static final int STYLE_DOTTED = 2;

  /**
   * Marks a level that is not drawn and cannot be edited.
   */
  static final int NO_STYLE = -1;

  /**
   * Font of the percentage labels.
   */
  static final Font LABEL_FONT = UiConstants.smallFont;

  /**
   * Default levels in percent. A 0% arc has no radius and a 0% fan lies on the base line, so that
   * level is not used by Arcs and Fans.
   */
  static final double[][] DEFAULT_LEVELS = {
      { 0.0, 23.6, 38.2, 50.0, 61.8, 100.0 },
      { 0.0, 23.6, 38.2, 50.0, 61.8, 100.0 },
      { 0.0, 23.6, 38.2, 50.0, 61.8, 100.0 } };

  static final boolean[][] DEFAULT_SHOWN = {
      { true, true, true, true, true, true },
      { false, true, true, true, true, true },
      { false, true, true, true, true, true } };

  static final int[][] DEFAULT_STYLES = {
      { STYLE_SOLID, STYLE_SOLID, STYLE_SOLID, STYLE_SOLID, STYLE_SOLID, STYLE_SOLID },
      { NO_STYLE, STYLE_SOLID, STYLE_SOLID, STYLE_SOLID, STYLE_SOLID, STYLE_SOLID },
      { NO_STYLE, STYLE_SOLID, STYLE_SOLID, STYLE_SOLID, STYLE_SOLID, STYLE_SOLID } };

  /**
   * Preference key of each row; applySetting and encodeSettings use the same keys.
   */
  private static final String[] ROW_KEYS = { "retracements", "arcs", "fans" };

  /**
   * Current settings, used by paint and edited by FibonacciDialog. They start as copies of the
   * defaults.
   */
  static final double[][] levels = new double[3][];
  static final boolean[][] levelShown = new boolean[3][];
  static final int[][] levelStyles = new int[3][];

  static {
    for (int i = 0; i < 3; i++) {
      levels[i] = (double[]) DEFAULT_LEVELS[i].clone();
      levelShown[i] = (boolean[]) DEFAULT_SHOWN[i].clone();
      levelStyles[i] = (int[]) DEFAULT_STYLES[i].clone();
    }
  }

  /**
   * Initializes a FibonacciTool from its serialized drawing data.
   */
  protected FibonacciTool(final String typeName, final int shapeId, final int id,
      final boolean selLocked, final String data, final TimeZone timeZone,
      final DrawingRenderer dr) {
    super(typeName, shapeId, id, selLocked, data, timeZone, dr);
  }

  /**
   * Initializes a FibonacciTool with the specified name, id, start, end, flag
   * and DrawingRenderer.
   */
  protected FibonacciTool(final String typeName, final int shapeId, final String name,
      final int id, final PricePoint start, final PricePoint end,
      final boolean selLocked, final DrawingRenderer dr) {
    super(typeName, shapeId, name, id, start, end, selLocked, dr);
  }

  /**
   * Applies one saved preference, e.g. "draw.fans.levels" with "0.0,23.6,38.2,50.0,61.8,100.0".
   * The value is a comma-separated list with one entry per level, as encodeSettings writes it.
   */
  static void applySetting(final String name, final String value) {
    for (int i = 0; i < ROW_KEYS.length; i++) {
      final String prefix = "draw." + ROW_KEYS[i] + ".";

      if (!name.startsWith(prefix)) {
        continue;
      }

      final String table = name.substring(prefix.length());
      final StringTokenizer st = new StringTokenizer(value, ",");

      for (int j = 0; (j < levels[i].length) && st.hasMoreTokens(); j++) {
        final String item = st.nextToken();

        if (table.equals("levels")) {
          levels[i][j] = new Double(item).doubleValue();
        } else if (table.equals("shown")) {
          levelShown[i][j] = item.equals("true");
        } else if (table.equals("styles")) {
          levelStyles[i][j] = Integer.parseInt(item);
        }
      }
    }
  }

  /**
   * Returns the current settings as a '|'-separated list of "draw.<row>.<table>=<value>"
   * entries, each of which applySetting reads back.
   */
  static String encodeSettings() {
    final StringBuffer s = new StringBuffer();

    for (int i = 0; i < ROW_KEYS.length; i++) {
      final StringBuffer lv = new StringBuffer();
      final StringBuffer sh = new StringBuffer();
      final StringBuffer sy = new StringBuffer();

      for (int j = 0; j < levels[i].length; j++) {
        if (j > 0) {
          lv.append(',');
          sh.append(',');
          sy.append(',');
        }

        lv.append(String.valueOf(levels[i][j]));
        sh.append(String.valueOf(levelShown[i][j]));
        sy.append(String.valueOf(levelStyles[i][j]));
      }

      final String prefix = "draw." + ROW_KEYS[i] + ".";

      if (i > 0) {
        s.append('|');
      }

      s.append(prefix).append("levels=").append(lv).append('|');
      s.append(prefix).append("shown=").append(sh).append('|');
      s.append(prefix).append("styles=").append(sy);
    }

    return s.toString();
  }
}
