package com.sellevia.flexlm.lictext;

import com.sellevia.flexlm.FlexlmException;
import com.sellevia.flexlm.mgmt.adminInfo;

import java.io.File;
import java.util.LinkedList;

/**
 * The license files of one license path, whose files are split by File.pathSeparator.
 */
public class LicenseGroup
{
    private final LinkedList<LicenseCertificate> certificates = new LinkedList<>();
    private final adminInfo who;
    private final boolean option;

    /**
     * Reads every file of the path, one LicenseCertificate each. The other two values are kept as
     * given.
     * @throws FlexlmException (-42, 6000) when a file can't be read
     */
    public LicenseGroup(String path, adminInfo who, boolean option) throws FlexlmException
    {
        this.who = who;
        this.option = option;
        // File.pathSeparator is ':' on Unix and ';' on Windows. Empty entries, as in
        // "a.lic::b.lic", are skipped.
        for (String file : path.split(File.pathSeparator))
        {
            if (!file.isEmpty())
            {
                // Files load in path order, and the first file that fails stops the constructor.
                certificates.add(new LicenseCertificate(file));
            }
        }
    }

    public LinkedList<LicenseCertificate> getLicenseCertificateList()
    {
        return certificates;
    }
}
