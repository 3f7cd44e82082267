/*
 * Holds a display name and a description for an item, with an optional id.
 */
package unnamed;

public class Descriptor
{
    /**
     * Stays null unless the three-argument constructor is used.
     */
    public String id = null;

    public String name;

    public String description;

    // --------------------------------------------------------------------------
    // Descriptor (String name, String description)
    // --------------------------------------------------------------------------
    public Descriptor(String name, String description)
    {
        this.name = name;
        this.description = description;
    }

    // --------------------------------------------------------------------------
    // Descriptor (String id, String name, String description)
    // --------------------------------------------------------------------------
    public Descriptor(String id, String name, String description)
    {
        this.id = id;
        this.name = name;
        this.description = description;
    }
}
