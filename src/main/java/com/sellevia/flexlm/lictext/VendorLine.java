package com.sellevia.flexlm.lictext;

/**
 * A VENDOR line: the name of a vendor daemon.
 */
public class VendorLine
{
    private final String name;

    /**
     * Only the line's second field is kept; any later fields are dropped.
     */
    VendorLine(String name)
    {
        this.name = name;
    }

    public String getName()
    {
        return name;
    }
}
