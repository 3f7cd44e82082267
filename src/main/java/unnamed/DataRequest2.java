/*
 * Abstract worker thread that carries the inputs of one data request: a listener, a key list, an
 * optional position, a title, parameters and an opaque context. The keyed constructor also copies
 * a table into a list of normalized keys and a map from those keys to QuoteSnapshot values, which
 * lookup reads. Subclasses supply execute, and the getters return the stored objects themselves
 * rather than copies.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public abstract class DataRequest2 extends Thread {

	private EventSink listener;

	private Vector keys;

	private Hashtable values;

	private int position;

	private int requestId;

	private String title;

	private Vector params;

	private Object context;
	public abstract void execute();

	public final Object getContext()
	{
		return context;
	}
	public final EventSink getListener()
	{
		return listener;
	}
	public final String getTitle()
	{
		return title;
	}
	public final int getRequestId()
	{
		return requestId;
	}
	/**
	 * Upper-cases the key but does not trim it, so " ibm" misses an entry stored as "IBM". Any
	 * exception is swallowed and yields null, including a null key or the null map left by the
	 * first constructor.
	 */
	public final QuoteSnapshot lookup( String key)
	{
		QuoteSnapshot quote = null;
		try {
			quote= (QuoteSnapshot)values.get( key.toUpperCase());
		} catch( Exception e) {}
		return quote;
	}

	/**
	 * A negative position means no index was given; callers then get 0, and hasIndex tells the two
	 * cases apart.
	 */
	public final int getIndex()
	{
		return (position< 0) ? 0 : position;
	}

	public final Vector getParams()
	{
		return params;
	}

	public final Vector getKeys()
	{
		return keys;
	}

	/**
	 * Stores keys exactly as passed, leaves values null and leaves requestId at 0.
	 */
	public DataRequest2( EventSink listener, Vector keys, int position, String title, Vector params, Object context)
	{
		this.listener= null;
		this.keys= null;
		this.values= null;
		this.position= -1;
		this.requestId= 0;
		this.title= null;
		this.params= null;
		this.context= null;
		this.listener= listener;
		this.keys= keys;
		this.position= position;
		this.title= title;
		this.params= params;
		this.context= context;
	}

	/**
	 * requestId must be non-null because it is unboxed.
	 */
	public DataRequest2(KeyedEventSink listener, Hashtable table, Integer requestId, int position, String title, Vector params, Object context)
	{
		this.listener= null;
		this.keys= null;
		this.values= null;
		this.position= -1;
		this.requestId= 0;
		this.title= null;
		this.params= null;
		this.context= null;
		this.listener= listener;
		this.position= position;
		this.title= title;
		this.params= params;
		this.context= context;
		this.requestId= requestId.intValue();
		this.keys= new Vector( table.size());
		this.values= new Hashtable( table.size() * 2);
		Enumeration list= table.keys();
		while( list.hasMoreElements())
		{
			String key= (String)list.nextElement();
			QuoteSnapshot quote= (QuoteSnapshot)table.get( key);
			// Normalizes, e.g. " ibm " becomes "IBM". If two table keys normalize alike, both are
			// added to keys, but the later one overwrites the earlier one in values.
			key= key.trim().toUpperCase();
			this.keys.addElement( key.trim().toUpperCase());
			this.values.put( key, quote);
		}
	}

	public final boolean hasIndex()
	{
		return position >= 0;
	}
}
