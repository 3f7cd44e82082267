package unnamed;

import java.applet.Applet;
import java.awt.Component;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;

/**
 * The ad plugin is reached only through reflection, so the application runs without it. Any
 * failure leaves adManager null, and every method then does nothing.
 */
public class AdLoader
{
    /**
     * 
     * @param app The applet passed to the ad manager.
     * @param topY integer value passed to the ad manager.
     */
    public AdLoader(Applet app, int topY)
    {
        try
        {
            adManagerClass = Class.forName("prophet.plugin.AdManager");
            // The constructor is looked up as (Applet, Integer), so the plugin must declare an
            // Integer parameter, not int. The Class objects are loaded once and cached in static
            // fields.
            Constructor adConstructor = adManagerClass.getConstructor(new Class[] {
                (appletClass != null ? appletClass : (AdLoader.appletClass = loadClass("java.applet.Applet"))),
                (integerClass != null ? integerClass : (AdLoader.integerClass = loadClass("java.lang.Integer"))),
                }
            );
            adManager = adConstructor.newInstance(new Object[]{app, new Integer(topY)});
        }
        catch (Exception ex)
        {
            Logger.reportException("AdP.1", ex);
        }
    }

    /**
     * 
     * @param classId a string value corresponding to a specific class
     * @return classRef an object of the corresponding <code>Class</code>
     * @throws NoClassDefFoundError
     */
    public final static Class loadClass(String classId)
    {
        try
        {
            return Class.forName(classId);
        }
        catch (ClassNotFoundException ex)
        {
            // The checked exception is turned into an Error. Inside the constructor it is not
            // caught by catch (Exception).
            throw new NoClassDefFoundError(ex.getMessage());
        }
    }

    /**
     * 
     * @param methodName method to invoke
     */
    public final void invokeAdMethod(String methodName)
    {
        if (adManager == null)
            return;
        try
        {
            Method adEx = adManagerClass.getMethod(methodName, (Class[]) null);
            // The invoked method's result becomes the banner, so it must return a Component or
            // null. Anything else throws a ClassCastException, which is logged.
            adBanner = (Component) adEx.invoke(adManager, (Object[]) null);
        }
        catch (Exception ex)
        {
            Logger.reportException("AdP.3", ex);
        }
    }

    /**
     * 
     * @return the component object corresponding to the ads.
     */
    public final Component getAdBanner()
    {
        if (adManager == null)
            return null;
        try
        {
            // The banner is fetched once and then cached.
            if (adBanner == null)
            {
                Method adEx = adManagerClass.getMethod("getAdBanner", (Class[]) null);
                adBanner = (Component) adEx.invoke(adManager, (Object[]) null);
            }
        }
        catch (Exception ex)
        {
            Logger.reportException("AdP.2", ex);
        }
        return adBanner;
    }

    /**
     * 
     * @return the availability status of the ads.
     */
    public final boolean isAvailable()
    {
        return adManager != null;
    }

    public final void showNewAd()
    {
        invokeAdMethod("showNewAd");
    }

    public final void start()
    {
        if (!started)
        {
            invokeAdMethod("start");
            // The flag is set even if the call failed, so start and stop alternate and never
            // repeat.
            started = true;
        }
    }

    public final void stop()
    {
        if (started)
        {
            invokeAdMethod("stop");
            started = false;
        }
    }

    /* INTEGRATION OBJECTS */
    private Class adManagerClass = null;
    private Object adManager = null;
    private Component adBanner = null;
    private boolean started = false;
    public static Class appletClass;
    public static Class integerClass;
}
