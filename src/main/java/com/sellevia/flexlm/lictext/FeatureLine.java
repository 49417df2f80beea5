package com.sellevia.flexlm.lictext;

import com.sellevia.flexlm.FlexlmException;

import java.util.Map;

/**
 * A FEATURE or INCREMENT line: name, vendor, version, expiry date and count.
 */
public class FeatureLine extends LicenseElement
{
    private final String expiry;
    private final int count;

    FeatureLine(String name, String vendor, String version, String expiry, String count,
            Map<String, String> keywords) throws FlexlmException
    {
        super(name, vendor, version, keywords);
        this.expiry = expiry;
        // Only an all-digit count parses: "4" gives 4, while "uncounted" or "-1" gives 0. Digits
        // beyond the int range throw NumberFormatException.
        this.count = count.matches("\\d+") ? Integer.parseInt(count) : 0;
    }

    /**
     * The licenses this line issues; 0 where the count is not a number.
     */
    public int getCount()
    {
        return count;
    }
}
