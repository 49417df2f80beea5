package com.sellevia.flexlm.lictext;

import com.sellevia.flexlm.Feature;
import com.sellevia.flexlm.FlexlmException;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * A license line that names a feature: the base of FeatureLine, UpgradeLine and PackageLine. It
 * keeps the line's ISSUED date and SUPERSEDE names.
 */
public abstract class LicenseElement extends Feature
{
    private Date issued;
    private String[] supersedes;
    private boolean superseded;

    /**
     * @throws FlexlmException (-42, 6000) when ISSUED is not a d-mmm-yyyy date
     */
    protected LicenseElement(String name, String vendor, String version, Map<String, String> keywords)
            throws FlexlmException
    {
        super(name, vendor, version);
        // ISSUED given bare, with a null value, counts as absent.
        if (keywords.get("ISSUED") != null)
        {
            try
            {
                // Parsed with the English locale so English month abbreviations match whatever the
                // default locale is.
                issued = new SimpleDateFormat("d-MMM-yyyy", Locale.ENGLISH).parse(keywords.get("ISSUED"));
            }
            catch (ParseException e)
            {
                throw new FlexlmException(-42, 6000);
            }
        }
        if (keywords.containsKey("SUPERSEDE"))
        {
            String names = keywords.get("SUPERSEDE");
            // A bare or blank SUPERSEDE names the line's own feature. Otherwise names split on
            // white space, so "a  b" gives {a, b}.
            supersedes = names == null || names.isBlank() ? new String[] {name} : names.trim().split("\\s+");
        }
    }

    public boolean isSuperseded()
    {
        return superseded;
    }

    /**
     * Marks each element that another of the same vendor supersedes: one whose SUPERSEDE names it
     * and whose ISSUED date is later. An element with no ISSUED date is earlier than any that has
     * one, and supersedes nothing. With remove, the marked elements also leave the list.
     */
    public static void applySupersede(List elements, boolean remove)
    {
        // Every pair is compared, including each element with itself. The strict earlier-date test
        // keeps an element from marking itself, and equal dates mark nothing.
        for (Object o : elements)
        {
            LicenseElement newer = (LicenseElement)o;
            for (Object p : elements)
            {
                LicenseElement older = (LicenseElement)p;
                // Marks are set but never cleared here, so a mark from an earlier call stays.
                if (newer.supersedes != null && newer.issued != null && older.vendor.equals(newer.vendor)
                        && Arrays.asList(newer.supersedes).contains(older.name)
                        && (older.issued == null || older.issued.before(newer.issued)))
                {
                    older.superseded = true;
                }
            }
        }
        if (remove)
        {
            // Removal waits until all pairs are checked, so an element that is itself superseded
            // still marks older ones. The list must support removeIf.
            elements.removeIf(o -> ((LicenseElement)o).superseded);
        }
    }
}
