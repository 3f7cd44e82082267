/*
 * Stores named settings in scopes that can be chained, so a value missing in one scope is looked
 * for in its child scopes and then up the parent chain. Values go in through put, putBoolean and
 * putInt. They come out through lookup or the typed getters, which cast the stored object and fall
 * back to false, 0 or null when nothing is found.
 */
package unnamed;

import java.util.Hashtable;
import java.util.Vector;

public class ConfigScope
{
    private String name = null;

    /**
     * A Hashtable, so put with a null name or a null value throws NullPointerException; a setting
     * can never be stored as null.
     */
    private Hashtable values = new Hashtable();

    /**
     * null for a root scope, which is where a failed lookup ends.
     */
    private ConfigScope parent = null;

    /**
     * Searched in insertion order, after this scope's own values.
     */
    private Vector children = new Vector();

    // -------------------------------------------------------------------
    // ConfigScope (String name)
    // -------------------------------------------------------------------
    public ConfigScope(String name)
    {
        this(name, null);
    }

    // -------------------------------------------------------------------
    // ConfigScope (String name, ConfigScope parent)
    // -------------------------------------------------------------------
    public ConfigScope(String name, ConfigScope parent)
    {
        this.name = name;
        this.parent = parent;
    }

    // -------------------------------------------------------------------
    // Object lookup (String name)
    // -------------------------------------------------------------------
    // lookup an attribute (first in this scope,
    // then in children, then in parent scopes).
    // -------------------------------------------------------------------
    public final Object lookup(String name) 
    {
        // The first non-null hit ends the search: first this scope's own values, then each child
        // in order, then the parent; null therefore always means the name was not found.
        Object value = values.get(name);
        if(value == null) {
            for(int ii = 0; ii < children.size(); ii++) {
                ConfigScope child = (ConfigScope)children.elementAt(ii);
                value = child.lookup(name);
                if(value != null) break;
            }
        }
        // The parent is asked only when neither this scope nor any of its children had the name.
        if(value == null && parent != null) {
            value = parent.lookup(name);
        }
        return value;
    }

    // -------------------------------------------------------------------
    // boolean getBoolean (String name)
    // -------------------------------------------------------------------
    // Lookup a boolean attribute.
    // -------------------------------------------------------------------
    public final boolean getBoolean(String name) 
    {
        // A value of another type stored under this name throws ClassCastException; a missing name
        // reads as false.
        Boolean value = (Boolean)lookup(name);
        return value == null ? false : value.booleanValue();
    }

    // -------------------------------------------------------------------
    // int getInt (String name)
    // -------------------------------------------------------------------
    // Lookup an integer attribute.
    // -------------------------------------------------------------------
    public final int getInt(String name) 
    {
        // A missing name reads as 0, so a stored 0 and an absent value look the same here.
        Integer value = (Integer)lookup(name);
        return value == null ? 0 : value.intValue();
    }

    // -------------------------------------------------------------------
    // String getString (String name)
    // -------------------------------------------------------------------
    // Lookup a string attribute.
    // -------------------------------------------------------------------
    public final String getString(String name) 
    {
        // Returns null when the name is found nowhere in the search.
        return (String)lookup(name);
    }

    // -------------------------------------------------------------------
    // void put (String var, Object val)
    // -------------------------------------------------------------------
    public final void put(String var, Object val) 
    {
        values.put(var, val);
    }

    // -------------------------------------------------------------------
    // void putBoolean (String var, boolean val)
    // -------------------------------------------------------------------
    public final void putBoolean(String var, boolean val) 
    {
        values.put(var, new Boolean(val));
    }

    // -------------------------------------------------------------------
    // void putInt (String var, int val)
    // -------------------------------------------------------------------
    public final void putInt(String var, int val) 
    {
        values.put(var, new Integer(val));
    }
}
