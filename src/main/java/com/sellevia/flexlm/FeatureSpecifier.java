package com.sellevia.flexlm;

/**
 * Names the feature that a usage query asks about.
 */
public class FeatureSpecifier
{
    private final String name;

    /**
     * Only the name is sent: getFeatureUsage passes getName() as the USAGE argument.
     */
    public FeatureSpecifier(String name)
    {
        this.name = name;
    }

    public String getName()
    {
        return name;
    }
}
