/*
 * Holds seven price figures for one record, each NaN until its setter parses a value. Every setter
 * parses its string with Double.valueOf, throws NumberFormatException on unparsable text, and
 * stores -1 as NaN, so -1 reads as a missing value. Not every setter writes the field of the
 * matching name; the net asset value, offer price and distribution setters write other fields.
 */
package unnamed;

public class DoubleFieldsRecord extends Quote2 
{
  private double high      = Double.NaN;
  private double low       = Double.NaN;
  private double close     = Double.NaN;
  private double open      = Double.NaN;
  private double mid       = Double.NaN;
  private double upperBand = Double.NaN;
  private double lowerBand = Double.NaN;

  public final void setLowerBand(String value) throws NumberFormatException
  {
    this.lowerBand = Double.valueOf(value).doubleValue();
    
    if(this.lowerBand == -1.0D)
      this.lowerBand = Double.NaN;
  }

  public final void setUpperBand(String value) throws NumberFormatException
  {
    this.upperBand = Double.valueOf(value).doubleValue();
    
    if(this.upperBand == -1.0D)
      this.upperBand = Double.NaN;
  }

  public final void setMid(String value) throws NumberFormatException
  {
    this.mid = Double.valueOf(value).doubleValue();
    
    if(this.mid == -1.0D)
      this.mid = Double.NaN;
  }

  /**
   * Stores into the high field.
   */
  public final void setNetAssetValue(String value) throws NumberFormatException
  {
    this.high = Double.valueOf(value).doubleValue();    
    
    if(this.high == -1.0D)
      this.high = Double.NaN;
  }

  /**
   * Stores into the low field.
   */
  public final void setOfferPrice(String value) throws NumberFormatException
  {
    this.low = Double.valueOf(value).doubleValue();
    
    if(this.low == -1.0D)
      this.low = Double.NaN;
  }

  public final void setClose(String value) throws NumberFormatException
  {
    this.close = Double.valueOf(value).doubleValue();
    
    if(this.close == -1.0D)
      this.close = Double.NaN;
  }

  /**
   * Stores into the open field.
   */
  public final void setDistribution(String value) throws NumberFormatException
  {
    this.open = Double.valueOf(value).doubleValue();
    
    if(this.open == -1.0D)
      this.open = Double.NaN;
  }
}
