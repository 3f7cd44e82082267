package unnamed;

import java.lang.reflect.Method;
import java.util.Hashtable;

public class PluginLoader
{
    /**
     * Parameter-type caches, filled on the first invokeExecute call.
     */
    public static Class stringClass;
    public static Class hashtableClass;
    
    /**
     * Returns the class with the name c.
     * 
     * @param c - A String specifying the full class specification
     *   of the class being retrieved.
     * @return The Class with the name c.
     */
    public static final Class classForName(String c)
    {
        try
        {
            return Class.forName(c);
        }
        catch (ClassNotFoundException e)
        {
            // Turns the checked exception into an Error so the lookup can be used inside an
            // expression.
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

    /**
     * Dynamically loads obj as a class (if possible) 
     * and executes its execute method with the given arguments.
     * 
     * @param obj - A String specifying the full class specification
     *   of the class whose execute method is invoked.
     * @param arg - The String to give to the execute method.
     * @param output - The Hashtable to give to the execute method.
     * @return The Object returned by the invocation, or null on failure.
     */
    public static final Object invokeExecute(String obj, String arg, Hashtable output)
    {
        try
        {
            Class c = Class.forName(obj);
            // The target class needs a public no-argument constructor; a new instance is made on
            // every call.
            Object o = c.getConstructor().newInstance();
            // The target must have a public execute(String, Hashtable).
            Method m = c.getMethod(
                "execute", 
                new Class[]{
                    stringClass != null ? stringClass : (stringClass = classForName("java.lang.String")),
                    hashtableClass != null ? hashtableClass : (hashtableClass = classForName("java.util.Hashtable"))
                }
            );
            Object x = m.invoke(o, arg, output);
            return x;
        }
        catch (Exception e)
        {
            // Exceptions thrown inside execute are caught here too, and the call returns null.
            // Failures of the Mailer class are silent; all others are reported under PLG.01.
            if (!obj.equals("prophet.plugin.Mailer"))
                Logger.reportException("PLG.01: " + obj, e);
        }
        return null;
    }
    
    /**
     * Dynamically loads obj as a class (if possible) and executes its
     * execute method with a null String and the given Hashtable.
     * 
     * @param obj - A String specifying the full class specification
     *   of the class whose execute method is invoked.
     * @param output - The Hashtable to give to the execute method.
     */
    public static final void execute(String obj, Hashtable output)
    {
        // Calls the plugin with a null String argument; any return value is dropped.
        invokeExecute(obj, null, output);
    }
}
