package unnamed;

import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.util.StringTokenizer;
import java.util.TimeZone;
import java.util.Vector;

/**
 * Stores data about a note displayed on a chart.
 * 
 */
public class TextNote extends NamedTool {
  /**
   * Font used to draw text.
   */
  static Font noteFont = new Font("Helvetica", 0, 9);

  /**
   * Starting coordinate of the note on the chart.
   */
  PricePoint point;

  /**
   * Text contained within the note.
   */
  String text;

  /**
   * Whether or not to show the flag on the chart.
   */
  boolean showFlag;

  /**
   * If true, the note has so much text it extends past the right edge of the
   * chart.
   */
  boolean clippedRight;

  /**
   * Initializes a TextNote during the drawing-parsing process.
   */
  TextNote(int serverTool, boolean isPlaced, String desc, TimeZone tz,
      DrawingRenderer dr) {
    super("Text Note", 4, serverTool, false, dr);
    this.showFlag = isPlaced;

    StringTokenizer in = new StringTokenizer(desc, ",");

    this.point = PricePoint.parse(in, tz);

    // Skip the fields before the text.
    in.nextToken();
    in.nextToken();
    in.nextToken();
    this.text = decodeText(in.nextToken());

    if (in.hasMoreTokens()) {
      // The label is optional; without it the label text is left unchanged.
      setLabelText(in.nextToken());
    }
  }

  /**
   * Initializes a TextNote with the specified name, id, point, text,
   * flag visibility, and DrawingRenderer.
   */
  public TextNote(String name, int id, PricePoint sp, String text,
      boolean showFlag, DrawingRenderer dr) {
    super("Text Note", 4, name, id, false, dr);
    this.point = sp;
    this.text = text;
    this.showFlag = showFlag;
  }

  /**
   * Parses text from the serialized Drawing data into readable form.
   */
  private static final String decodeText(String x) {
    String r = "";

    for (int i = 0; i < x.length(); i++) {
      // A backslash followed by three decimal digits is one escaped character; the bound keeps i +
      // 3 inside the string. A backslash without three digits is kept as is. E.g. a\044b decodes
      // to a,b.
      if ((x.charAt(i) == '\\')
          && (i < (x.length() - 3))
          && Character.isDigit(x.charAt(i + 1))
          && Character.isDigit(x.charAt(i + 2))
          && Character.isDigit(x.charAt(i + 3))) {
        r += (char) Integer.parseInt(x.substring(i + 1, i + 4));
        i += 3;
      } else {
        r += x.charAt(i);
      }
    }

    return r;
  }

  /**
   * Draws the text note on the chart.
   */
  public final void paint(Graphics g, int flags, Vector v) {
    // Find where to draw the text.
    final int[] pts = this.computeEndpoints(this.area, this.point, this.point,
        false);

    if (pts == null) {
      return;
    }

    final int x0 = pts[0];
    final int y0 = pts[1];
    final Rectangle bounds = g.getClipBounds();

    g.setFont(noteFont);

    final FontMetrics m = g.getFontMetrics();
    final int textWidth = m.stringWidth(this.text);
    final int h = m.getHeight();
    int x = x0;
    int w = textWidth;

    // Move the flag to the left of x0 when the text would run past the clip's right edge and more
    // than textWidth + h pixels are free to the left. getClipBounds returns null when g has no
    // clip.
    if ((bounds != null)
        && ((x0 + (h / 2) + textWidth) > (bounds.x + bounds.width))
        && ((x0 - bounds.x) > (textWidth + h))) {
      if (this.showFlag) {
        int[] xf = new int[] { x0, x0 - (h / 2), x0 - (h / 2), x0 };
        int[] yf = new int[] { y0, y0 + (h / 2), y0 - (h / 2), y0 };
        g.fillPolygon(xf, yf, xf.length);
        x -= (textWidth + ((h / 2) + 2));
        // A negative width makes the hit box extend left from x0. E.g. h=12 and textWidth=40 give
        // x = x0 - 48 and w = -48.
        w = -(w + ((h / 2) + 2));
      }
    } else if (this.showFlag) {
      int[] xf = new int[] { x0, x0 + (h / 2), x0 + (h / 2), x0 };
      int[] yf = new int[] { y0, y0 + (h / 2), y0 - (h / 2), y0 };
      g.fillPolygon(xf, yf, xf.length);
      // Start the text past the triangle plus a 2-pixel gap: h=12 moves it 8 pixels right.
      x += (h / 2) + 2;
      w += (h / 2) + 2;
    }

    g.drawString(this.text, x, y0 + (h / 2));
    // This is measured after placement. getDescription appends the full text only when it is set.
    this.clippedRight = (bounds != null)
        && ((x + (h / 2) + textWidth) > (bounds.x + bounds.width));

    final boolean dash = (flags & 1) != 0;

    if (dash) {
      g.drawLine(x, y0 + (h / 2) + 2, x + textWidth, y0 + (h / 2) + 2);
    }

    if (v != null) {
      v.addElement(new ChartElement(2, x0, y0 - (h / 2), w, h, null, this));
    }
  }

  /**
   * Escapes characters that would interfere with parsing when the data is
   * serialized.
   */
  private static final String escapeText(String x) {
    String r = "";

    for (int i = 0; i < x.length(); i++) {
      if (isSpecialChar(x.charAt(i))) {
        r += escapeChar(x.charAt(i));
      } else {
        r += x.charAt(i);
      }
    }

    return r;
  }

  /**
   * Escapes a single character for encoding in the drawings string.
   */
  private static final String escapeChar(char x) {
    String v = String.valueOf((int) x);

    if (v.length() == 1) {
      // Codes are padded to three digits because decodeText reads exactly three; ',' is 44 and
      // becomes \044.
      v = "\\00" + v;
    } else if (v.length() == 2) {
      v = "\\0" + v;
    } else {
      v = "\\" + v;
    }

    return v;
  }

  /**
   * Encodes the TextNote's type, flag visibility and z-order.
   */
  protected final String encodeType() {
    super.encodeType();

    int t = this.type;

    if (!this.showFlag) {
      // Bit 7 marks a hidden flag and the z-order goes in bits 8 and up. A type of 4 with no flag
      // and zOrder 2 gives 4 | 128 | 512 = 644.
      t |= 128;
    }

    if (this.zOrder != 0) {
      t |= (this.zOrder << 8);
    }

    return String.valueOf(t);
  }

  /**
   * Returns true if this character is likely to interfere with parsing.
   */
  private static final boolean isSpecialChar(char x) {
    return (x == ',') || (x == '|') || (x == '\\');
  }

  /**
   * Returns the contents of the TextNote.
   */
  public final String getText() {
    return this.text;
  }

  /**
   * Returns the note's point, the one a drag moves.
   */
  public final PricePoint createState() {
    return this.point;
  }

  /**
   * Returns a description of the TextNote to display when the user mouses over
   * it.
   */
  public final String getDescription() {
    String desc = this.getName() + "\n"
        + this.point.describe(this.area);

    if (this.clippedRight) {
      desc += "\n" + this.text;
    }

    return desc;
  }

  /**
   * Returns true if the TextNote's flag is visible.
   */
  public final boolean isFlagged() {
    return this.showFlag;
  }

  /**
   * Indicates a TextNote cannot be clicked.
   */
  public final boolean isClickable() {
    return false;
  }

  /**
   * Sets whether or not the TextNote's flag should be visible.
   */
  public final void setShowFlag(boolean showFlag) {
    this.showFlag = showFlag;
  }

  /**
   * Sets the contents of the TextNote.
   */
  public final void setText(String text) {
    this.text = text;
  }

  /**
   * Serializes the TextNote.
   */
  public final String toString() {
    return this.point.toString() + "," + this.point.toString() + ","
        + this.encodeType() + "," + escapeText(this.text) + ","
        + this.getEscapedLabel();
  }
}
