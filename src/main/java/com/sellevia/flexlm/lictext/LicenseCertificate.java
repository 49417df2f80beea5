package com.sellevia.flexlm.lictext;

import com.sellevia.flexlm.FlexlmException;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Vector;

/**
 * One license file: its SERVER, VENDOR, FEATURE/INCREMENT, UPGRADE and PACKAGE lines in file order.
 * A '#' starts a comment line, a trailing backslash continues a line, and values may be quoted.
 */
public class LicenseCertificate
{
    private final Vector<String[]> servers = new Vector<>();
    private final Vector<VendorLine> vendors = new Vector<>();
    private final Vector<FeatureLine> features = new Vector<>();
    private final Vector<UpgradeLine> upgrades = new Vector<>();
    private final Vector<PackageLine> packages = new Vector<>();

    /**
     * @throws FlexlmException (-42, 6000) when the file can't be read or a line is too short
     */
    LicenseCertificate(String file) throws FlexlmException
    {
        try (BufferedReader in = new BufferedReader(new FileReader(file)))
        {
            // pending collects continued lines. Each piece gets a space where its backslash was,
            // so tokens on either side stay apart.
            String pending = "";
            String line;
            while ((line = in.readLine()) != null)
            {
                line = line.trim();
                // Only a line that starts a record can be a comment. A '#' line that follows a
                // backslash is kept as content.
                if (pending.isEmpty() && line.startsWith("#"))
                {
                    continue;
                }
                if (line.endsWith("\\"))
                {
                    pending += line.substring(0, line.length() - 1) + " ";
                }
                else
                {
                    add(pending + line);
                    pending = "";
                }
            }
            // This adds a last line that ended with a backslash. An empty pending adds nothing.
            add(pending);
        }
        catch (IOException | ArrayIndexOutOfBoundsException e)
        {
            // A line with too few fields shows up here as ArrayIndexOutOfBoundsException from add.
            // A bad ISSUED date throws this same code from LicenseElement.
            throw new FlexlmException(-42, 6000);
        }
    }

    private void add(String line) throws FlexlmException
    {
        // Split on white space outside quotes; the quotes themselves are dropped.
        Vector<String> tokens = new Vector<>();
        StringBuilder token = new StringBuilder();
        boolean quoted = false;
        // The appended space flushes the last token.
        for (char c : (line + " ").toCharArray())
        {
            // Quotes toggle and are dropped. `a"b c"d` yields the single token `ab cd`.
            if (c == '"')
            {
                quoted = !quoted;
            }
            else if (quoted || !Character.isWhitespace(c))
            {
                token.append(c);
            }
            else if (token.length() > 0)
            {
                tokens.add(token.toString());
                token.setLength(0);
            }
        }
        if (tokens.isEmpty())
        {
            return;
        }
        // The leading fields are positional; KEYWORD=value and a bare SUPERSEDE are keywords.
        String kind = tokens.get(0).toUpperCase();
        // This is the number of positional fields, counting the keyword itself: FEATURE name
        // vendor version expiry count is 6. Bare tokens beyond the limit become keywords with a
        // null value.
        int most = kind.equals("UPGRADE") ? 7 : kind.equals("PACKAGE") ? 4 : 6;
        Vector<String> fields = new Vector<>();
        HashMap<String, String> keywords = new HashMap<>();
        for (String t : tokens)
        {
            int eq = t.indexOf('=');
            // SUPERSEDE never counts as positional, so it may stand bare anywhere on the line.
            if (eq < 0 && fields.size() < most && !t.equalsIgnoreCase("SUPERSEDE"))
            {
                fields.add(t);
            }
            else
            {
                // Keys are upper-cased and values kept, and a repeated key keeps its last value. A
                // bare token maps to null, so presence has to be tested with containsKey.
                keywords.put((eq < 0 ? t : t.substring(0, eq)).toUpperCase(), eq < 0 ? null : t.substring(eq + 1));
            }
        }
        String[] f = fields.toArray(new String[0]);
        switch (kind)
        {
            // copyOfRange pads with null, so a SERVER line without a hostid or port gets null in
            // those slots.
            case "SERVER" -> servers.add(Arrays.copyOfRange(f, 1, 4));
            case "VENDOR" -> vendors.add(new VendorLine(f[1]));
            case "FEATURE", "INCREMENT" -> features.add(new FeatureLine(f[1], f[2], f[3], f[4], f[5], keywords));
            case "UPGRADE" -> upgrades.add(new UpgradeLine(f[1], f[2], f[3], f[4], f[5], f[6], keywords));
            // The PACKAGE version is optional. With only name and vendor, it is null.
            case "PACKAGE" -> packages.add(new PackageLine(f[1], f[2], f.length > 3 ? f[3] : null, keywords));
            // Other kinds of line are skipped.
            default -> { }
        }
    }

    /**
     * The SERVER lines, each {host, hostid, port}; the port is null where the line has none.
     */
    public Collection<String[]> getServers()
    {
        return servers;
    }

    public Collection<VendorLine> getVendors()
    {
        return vendors;
    }

    public Collection<FeatureLine> getFeatures()
    {
        return features;
    }

    public Collection<UpgradeLine> getUpgrades()
    {
        return upgrades;
    }

    public Collection<PackageLine> getPackages()
    {
        return packages;
    }
}
