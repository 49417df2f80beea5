package com.sellevia.flexlm;

import java.io.Serializable;

/**
 * The usage of one feature: the licenses its lines issue and the licenses checked out.
 */
public class FeatureUsage implements Serializable
{
    private final String name;
    private final int issued;
    private final int inUse;

    /**
     * No relation between issued and inUse is checked here. Status prints them as "inUse of
     * issued".
     */
    public FeatureUsage(String name, int issued, int inUse)
    {
        this.name = name;
        this.issued = issued;
        this.inUse = inUse;
    }

    public int getIssued()
    {
        return issued;
    }

    public int getInUse()
    {
        return inUse;
    }
}
