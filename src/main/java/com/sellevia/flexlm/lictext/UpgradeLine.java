package com.sellevia.flexlm.lictext;

import com.sellevia.flexlm.FlexlmException;

import java.util.Map;

/**
 * An UPGRADE line: name, vendor, the version upgraded from and to, expiry date and count.
 */
public class UpgradeLine extends LicenseElement
{
    private final String fromVersion;
    private final String expiry;
    private final String count;

    UpgradeLine(String name, String vendor, String fromVersion, String toVersion, String expiry, String count,
            Map<String, String> keywords) throws FlexlmException
    {
        // The version passed up is the one upgraded to. The count stays text, unlike FeatureLine's
        // number.
        super(name, vendor, toVersion, keywords);
        this.fromVersion = fromVersion;
        this.expiry = expiry;
        this.count = count;
    }
}
