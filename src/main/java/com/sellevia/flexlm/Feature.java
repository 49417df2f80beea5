package com.sellevia.flexlm;

import java.io.Serializable;

/**
 * What one license line says of a feature: its name, vendor and version.
 */
public class Feature implements Serializable
{
    /**
     * These fields are protected because LicenseElement.applySupersede reads name and vendor
     * directly.
     */
    protected final String name;
    protected final String vendor;
    protected final String version;

    /**
     * Nothing is checked here, so null values are kept as given.
     */
    public Feature(String name, String vendor, String version)
    {
        this.name = name;
        this.vendor = vendor;
        this.version = version;
    }

    public String getName()
    {
        return name;
    }

    public String getVendorName()
    {
        return vendor;
    }
}
