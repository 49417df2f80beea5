/*
 * Checks how ManagementLicenseFile reads license text: a path list is read file by file in path
 * order, superseded FEATURE, UPGRADE and PACKAGE lines are reported by kind, and a missing file is
 * refused with FlexlmException. Input comes from the sample license or from files that write puts
 * in the per-test temporary folder, and names turns returned elements into comparable strings.
 */
package com.sellevia.flexlm.mgmt;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;

import com.sellevia.flexlm.FlexlmException;
import com.sellevia.flexlm.lictext.LicenseElement;
import com.sellevia.flexlm.lictext.VendorLine;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ManagementLicenseFileTest
{
    /**
     * JUnit makes a new empty folder before each test and deletes it afterwards, so no test sees
     * another's files.
     */
    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    /**
     * newFile picks a unique name on each call, so one test can write several files.
     */
    private String write(String text) throws Exception
    {
        File file = dir.newFile();
        Files.writeString(file.toPath(), text);
        return file.getPath();
    }

    /**
     * Joining name and vendor lets one list comparison check both, and their order; feature f of
     * vendor acme becomes f/acme.
     */
    private static List<String> names(LicenseElement[] elements)
    {
        List<String> names = new ArrayList<>();
        for (LicenseElement e : elements)
        {
            names.add(e.getName() + "/" + e.getVendorName());
        }
        return names;
    }

    @Test
    public void readsEachFileOfThePath() throws Exception
    {
        String second = write("# another file\nVENDOR \"other\"\n");
        // The paths are joined with the platform's separator (colon on Unix, semicolon on
        // Windows), so the constructor is expected to split on it and read both files.
        ManagementLicenseFile file = new ManagementLicenseFile("stubs/sample.lic" + File.pathSeparator + second);
        assertEquals(2, file.getCertificateList().size());
        List<String> vendors = new ArrayList<>();
        for (VendorLine v : file.getVendors())
        {
            vendors.add(v.getName());
        }
        // The sample license's vendors come before other, so the expected order follows the order
        // of the files in the path.
        assertEquals(List.of("acme", "widgetco", "other"), vendors);
    }

    @Test
    public void supersededLinesOfEachKind() throws Exception
    {
        // Each kind has an older line and a newer SUPERSEDE line of the same name and vendor; the
        // trailing backslash continues the second FEATURE line, so the 2026 ISSUED date belongs to
        // it.
        ManagementLicenseFile file = new ManagementLicenseFile(write(
                "FEATURE f acme 1.0 permanent 1 ISSUED=1-jan-2025\n"
                + "FEATURE f acme 2.0 permanent 1 SUPERSEDE \\\n    ISSUED=1-jan-2026\n"
                + "UPGRADE u acme 1.0 2.0 permanent 1 ISSUED=1-jan-2025\n"
                + "UPGRADE u acme 2.0 3.0 permanent 1 SUPERSEDE=\"u\" ISSUED=1-jan-2026\n"
                + "PACKAGE p acme COMPONENTS=\"f g\" ISSUED=1-jan-2025\n"
                + "PACKAGE p acme 2.0 COMPONENTS=\"f g\" SUPERSEDE ISSUED=2-jan-2025\n"));
        assertEquals(List.of("f/acme"), names(file.getSupersededFeatures()));
        assertEquals(List.of("u/acme"), names(file.getSupersededUpgrades()));
        assertEquals(1, file.getSupersededPackages().length);
        // With nothing superseded, each getter is expected to give null rather than an empty
        // array.
        ManagementLicenseFile none = new ManagementLicenseFile("stubs/sample.lic");
        assertNull(none.getSupersededFeatures());
        assertNull(none.getSupersededUpgrades());
        assertNull(none.getSupersededPackages());
    }

    @Test
    public void supersedeRuleBranches() throws Exception
    {
        // Traced: c of 2026 names a and b, so a/v of 2025 and the undated b/v go; c 0.5 stays
        // since c is not named, a/w has another vendor, a/v 3.0 is later, and d 1.0 stays because
        // d 2.0 has no ISSUED date.
        ManagementLicenseFile file = new ManagementLicenseFile(write(
                "FEATURE c v 1.0 permanent 1 SUPERSEDE=\"a b\" ISSUED=1-jan-2026\n"
                + "FEATURE a v 1.0 permanent 1 ISSUED=1-jan-2025\n"
                + "FEATURE b v 1.0 permanent 1\n"
                + "FEATURE c v 0.5 permanent 1 ISSUED=1-jan-2020\n"
                + "FEATURE a w 1.0 permanent 1 ISSUED=1-jan-2025\n"
                + "FEATURE a v 3.0 permanent 1 ISSUED=1-jan-2027\n"
                + "FEATURE d v 2.0 permanent 1 SUPERSEDE\n"
                + "FEATURE d v 1.0 permanent 1 ISSUED=1-jan-2020\n"));
        // The named list, not the line's own name; the same vendor only; an earlier ISSUED date or
        // none; a line with no ISSUED date supersedes nothing.
        assertEquals(List.of("a/v", "b/v"), names(file.getSupersededFeatures()));
    }

    @Test
    public void missingFileFails()
    {
        // A name never created in the fresh folder gives a path that cannot exist.
        assertThrows(FlexlmException.class, () -> new ManagementLicenseFile(new File(dir.getRoot(), "none").getPath()));
    }
}
