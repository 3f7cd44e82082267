/*
 * Callback interface through which request threads report log text and parsed results; the
 * onUpdate overload that runs is chosen by the static type of the argument.
 */
package unnamed;

public interface EventSink {

	public void logMessage (String message);

	public void onUpdate (ToolAttributes attributes);

	public void onUpdate (FutureQuote quote);

	public void onUpdate (OptionQuote2 quote);

	public void onUpdate (IndexQuote quote);

	public void onUpdate (ParsedValues values);

	public void onUpdate (DoubleFieldsRecord record);

	public void onUpdate (OptionQuoteData data);

	public void onUpdate (ChartSettings settings);

	public void onUpdate (ToolSettings settings);

	public void onUpdate (PriceBar bar);

	public void logError (String message);

	public void logInfo (String message);

}
