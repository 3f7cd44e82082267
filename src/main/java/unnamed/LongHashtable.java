package unnamed;

import java.util.Dictionary;
import java.util.Enumeration;

/**
 * Hashtable keyed by a primitive long. The Dictionary methods accept only Long keys and throw
 * InternalError for any other key, including null. Values must be non-null.
 */
public class LongHashtable extends Dictionary implements Cloneable
{
	/**
	 Contains the key/value pairs for this hashtable.

	 @see Link
	*/
	private Link table[];

	/**
	 The number of keys in this hashtable.
	*/
	private int count;

	/**
	 If count exceeds threshold, the hashtable will be rehashed to ensure efficiency.

	 Threshold = (int) (table.length * loadFactor)
	*/
	private int threshold;

	/**
	 How full the hashtable will get before it's rehashed.
	*/
	private float loadFactor;


	/**
	 Default loadFactor of 0.75 and default capacity of 101.
	*/
	public LongHashtable()
	{
		this(101, 0.75f);
	}

	/**
	 Capacity and load factor must be greater than 0.

	 @param capacity
	 @param loadFactor
	*/
	public LongHashtable(int capacity, float loadFactor)
	{
		if (capacity <= 0 || loadFactor <= 0.0)
		{
			throw new IllegalArgumentException();
		}

		this.loadFactor = loadFactor;
		table = new Link[capacity];
		// The table grows once count reaches this value. With the defaults: 101 * 0.75 = 75.75,
		// truncated to 75.
		threshold = (int)(capacity * loadFactor);
	}

	/**
	 @return a clone of the hashtable with its own bucket array; the first Link of each bucket is cloned
			 via Link.clone().
	*/
	public final synchronized Object clone()
	{
		try
		{
			LongHashtable cloned = ((LongHashtable)super.clone());

			cloned.table = new Link[table.length];

			for (int e = table.length; e-- > 0; )
			{
				cloned.table[e] =
						(table[e] != null) ? (Link)table[e].clone() : null;
			}

			return cloned;
		}

		catch (CloneNotSupportedException ex)
		{
			throw new InternalError();
		}
	}

	/**
	 @return values of the hashtable.
	*/
	public final synchronized Enumeration elements()
	{
		return new LongHashtableEnumerator(table, false);
	}

	/**
	 @return the value to which the long key is mapped in this hashtable.

	 @param  longKey
	 @return the value
	*/
	public final synchronized Object getValue(long longKey)
	{
		Link tab[] = table;

		long longKeyClone = longKey;

		Link e;
    	// Masking the sign bit keeps the modulo non-negative, so the index stays in range. For
    	// example, key -1 masks to Long.MAX_VALUE. With capacity 101, key 205 lands in bucket 3.
    	for (e = tab[(int)((longKeyClone & ((long)0x7fffffffffffffffL)) % tab.length)]; e != null; e = e.next)
    	{
    		// Inserts set both time and value to the same key, so both tests compare against that
    		// one key.
    		if (e.time == longKeyClone && e.value == longKey)
			{
    		    return e.payload;
			}
    	}

		return null;
	}

	/**
	 @return the value to which the long key is mapped in this hashtable.

	 @param  key
	 @return the value

	 @see    #getValue(long)
	*/
	public final Object get(Object key)
	{
		if (key instanceof Long)
		{
			return getValue(((Long)key).longValue());	
		}

		// A null key also lands here, because null is never an instance of Long.
		throw(new InternalError("key is not an Long"));
	}

	/**
	 @return true if the hashtable contains no keys.
	*/
	public final boolean isEmpty()
	{
		return (count == 0);
	}

	/**
	 @return keys contained in the hashtable.
	*/
	public final synchronized Enumeration keys()
	{
		return new LongHashtableEnumerator(table, true);
	}

	/**
	 @return the previous value for this long key, or null if it did not have one.

	 @param  longKey
	 @param  value

	 @exception NullPointerException
	            if the given value is null.
	*/
	public final synchronized Object putValue(long longKey, Object value)
	{
		// Make sure the value is not null

		if (value == null)
		{
			throw new NullPointerException();
		}

		// Makes sure the long key is not already in the hashtable

		Link tab[] = table;

		long longKeyClone = longKey;

		// This index belongs to the current table. After a rehash it is stale, so the retry below
		// must recompute it.
		int index = (int)((longKeyClone & ((long)0x7fffffffffffffffL)) % tab.length);

		Link e;
    	for (e = tab[index]; e != null; e = e.next)
    	{
    		if (e.time == longKeyClone && e.value == longKey)
			{
				Object old = e.payload;
				e.payload = value;
				return old;
			}
    	}

		// Rehash the table if the threshold is exceeded

		if (count >= threshold)
		{
			// The resize happens before the insert that would go past the threshold. The recursive
			// call repeats the lookup and then inserts into the grown table.
			rehash();
			return putValue(longKey, value);
		}

		// Create a new entry

		e = new Link();
		e.time = longKeyClone;
		e.value = longKey;
		e.payload = value;
		// New entries go to the head of the bucket chain.
		e.next = tab[index];
		tab[index] = e;

		++count;
		return null;
	}

	/**
	 @return the previous value for this long key, or null if it did not have one.

	 @param  key   
	 @param  value 

	 @exception NullPointerException
	            if the given value is null (via putValue()).

	 @see   #putValue(long, Object)
	*/
	public final Object put(Object key, Object value)
	{
		if (key instanceof Long)
		{
			return putValue(((Long)key).longValue(), value);	
		}

		throw(new InternalError("key is not an Long"));
	}

	/**
	 Rehashes this hashtable.  Called when the threshold is exceeded in 'putValue()'.

	 @see putValue(long,Object)
	*/
	protected final void rehash()
	{
		int oldCapacity = table.length;
		Link oldTable[] = table;

		// Capacity doubles plus one and stays odd, for example 101 -> 203 -> 407. The new
		// threshold is 203 * 0.75 = 152.
		int newCapacity = oldCapacity * 2 + 1;
		Link newTable[] = new Link[newCapacity];

		threshold = (int)(newCapacity * loadFactor);
		table = newTable;

    	Link old, e;
		// This takes no lock of its own. It relies on being called from putValue, which holds the
		// table lock.
		for (int i = oldCapacity ; i-- > 0 ; )
    	{
    		for (old = oldTable[i]; old != null; )
    		{
    			e = old;
    			old = old.next;

				// Existing Link objects are relinked, not copied. Entries that stay together in a
				// bucket come out in reverse order.
				int index = (int)((e.time & ((long)0x7fffffffffffffffL)) % newCapacity);
    			e.next = newTable[index];
    			newTable[index] = e;
    		}
    	}
    }

	/**
	 Removes the value for the specified long key and returns its value.

	 @return the value previously associated with the long key, or null if the key was not found.

	 @param  longKey
	*/
	public final synchronized Object removeValue(long longKey)
	{
		Link tab[] = table;

		long longKeyClone = longKey;

		int index = (int)((longKeyClone & ((long)0x7fffffffffffffffL)) % tab.length);
		Link e = tab[index];

    	// prev trails e so a match can be unlinked. When prev is null, the match was the bucket
    	// head.
    	for (Link prev = null; e != null; prev = e, e = e.next)
    	{
    		if (e.time == longKeyClone && e.value == longKey)
    		{
    			if (prev != null)
    			{
    				prev.next = e.next;
    			}
    			else
    			{
    				tab[index] = e.next;
    			}

				--count;
    			return e.payload;
    		}
    	}

		return null;
	}

	/**
	 @return the value previously associated with the long key, or null if the key was not found.

	 @param  key

	 @see    #removeValue(long)
	*/
	public final Object remove(Object key)
	{
		if (key instanceof Long)
		{
			return removeValue(((Long)key).longValue());
		}

		throw(new InternalError("key is not an Long    "));
	}

	/**
	 @return the number of entries in the hashtable.
	*/
	public final int size()
	{
		return count;
	}

	/**
	 @return a string representation of the hashtable.
	*/
	public final synchronized String toString()
	{
		// Keys and values are paired by position, so both enumerations must yield entries in the
		// same order. An empty table gives max = -1 and prints {}.
		int max = size() - 1;

		StringBuffer buf = new StringBuffer();

		Enumeration k = keys();
		Enumeration e = elements();

		buf.append("{");

		for (int i = 0; i <= max; ++i)
		{
			String sk = k.nextElement().toString();
			String sv = e.nextElement().toString();

			buf.append(sk + "=" + sv);

			if (i < max)
			{
				buf.append(", ");
			}
		}

		buf.append("}");
		return buf.toString();
    }
}
