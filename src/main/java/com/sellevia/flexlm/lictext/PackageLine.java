package com.sellevia.flexlm.lictext;

import com.sellevia.flexlm.FlexlmException;

import java.util.Map;

/**
 * A PACKAGE line: name, vendor, optional version and its COMPONENTS.
 */
public class PackageLine extends LicenseElement
{
    private final String components;

    PackageLine(String name, String vendor, String version, Map<String, String> keywords) throws FlexlmException
    {
        super(name, vendor, version, keywords);
        // COMPONENTS is kept as one unsplit string. It is null when absent or given bare.
        this.components = keywords.get("COMPONENTS");
    }
}
