/*
 * Runs ManagementLicenseServer and LmgrdInfo against an Lmgrd process on a fixed local port:
 * @Before copies the sample license into the test's folder and starts the process on that copy
 * with the sample state, and @After stops it, so each test starts from the same checkouts and
 * license. Server objects are made per vendor, the empty vendor meaning lmgrd itself, and failures
 * are compared by major code through majorOf.
 */
package com.sellevia.flexlm.mgmt;

import static java.nio.file.StandardOpenOption.APPEND;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.sellevia.flexlm.FeatureSpecifier;
import com.sellevia.flexlm.FeatureUsage;
import com.sellevia.flexlm.FlexlmException;
import com.sellevia.flexlm.FlexlmListException;
import com.sellevia.flexlm.Userlist;
import com.sellevia.flexlm.fulfillstatus.StatusSpec;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The jobs that change or report the stand-in's state, each on a fresh stand-in with a copy of the
 * sample license and the sample state.
 */
public class ManagementLicenseServerTest
{
    private static final String HOST = "localhost";
    private static final int PORT = 27200;
    @Rule
    public TemporaryFolder dir = new TemporaryFolder();
    private Path license;
    private Process lmgrd;

    @Before
    public void start() throws Exception
    {
        license = Files.copy(Path.of("stubs/sample.lic"), dir.getRoot().toPath().resolve("sample.lic"));
        // Lmgrd reads the state file's USER lines as held checkouts with handles 1, 2, ... in file
        // order, which the handle numbers below depend on.
        lmgrd = StandIn.start(PORT, "-c", license.toString(), "-s", "stubs/sample.state");
    }

    @After
    public void stop() throws Exception
    {
        StandIn.stop(lmgrd);
    }

    private static ManagementLicenseServer server(String vendor) throws FlexlmException
    {
        return new ManagementLicenseServer(PORT, HOST, vendor);
    }

    /**
     * Fails the test unless the call throws FlexlmException, and gives its major code; Lmgrd sends
     * -42 for refused requests such as a checkout not held.
     */
    private static int majorOf(org.junit.function.ThrowingRunnable call)
    {
        return assertThrows(FlexlmException.class, call).getMajor();
    }

    @Test
    public void featureUsage() throws Exception
    {
        FeatureUsage usage = server("acme").getFeatureUsage(new FeatureSpecifier("draw"));
        assertEquals(6, usage.getIssued());
        assertEquals(2, usage.getInUse());
    }

    @Test
    public void userlistOfUserOrHost() throws Exception
    {
        // The empty vendor reaches lmgrd, which counts held checkouts of every vendor; Lmgrd
        // matches the argument against the user and the host field, so ws2 works as a host, and an
        // unknown name gives an empty list, not an error.
        Userlist alice = server("").getUserlist("alice");
        assertEquals(2, alice.size());
        // Rows read feature, user, host, display; alice's second row carries handle 3, its place
        // among the state file's USER lines.
        assertArrayEquals(new String[] {"gauge", "alice", "ws1", ":0"}, alice.getCheckout(1));
        assertEquals(3, alice.getHandle(1));
        assertEquals(2, server("").getUserlist("ws2").getHandle(0));
        assertEquals(0, server("").getUserlist("nobody").size());
    }

    @Test
    public void forceCheckinByUserAndByHandle() throws Exception
    {
        ManagementLicenseServer acme = server("acme");
        acme.forceCheckin("draw", "alice", "ws1", ":0");
        assertEquals(1, acme.getFeatureUsage(new FeatureSpecifier("draw")).getInUse());
        acme.forceCheckin("draw", 2);
        assertEquals(0, acme.getUserlist("bob").size());
        // The first checkin cleared handle 2, so Lmgrd no longer counts it as held and refuses.
        assertEquals(-42, majorOf(() -> acme.forceCheckin("draw", 2)));
    }

    @Test
    public void logsFollowTheirSwitches() throws Exception
    {
        File debug = new File(dir.getRoot(), "debug.log");
        File report = new File(dir.getRoot(), "report.log");
        File moved = new File(dir.getRoot(), "moved.log");
        ManagementLicenseServer acme = server("acme");
        // Each later request is appended to this file as vendor, request type, arguments and
        // caller, so the FEATURES request shows as acme FEATURES.
        acme.switchDebugLog(debug.getPath());
        acme.getFeatureList();
        assertTrue(Files.readString(debug.toPath()).contains("acme FEATURES"));
        acme.switchReportLog(report.getPath());
        acme.getFeatureList();
        // Lmgrd logs this request, renames the current report log to moved.log and starts an empty
        // file at the old path, so the FEATURES entry ends in moved.log and the later DAEMONS
        // entry in report.log.
        acme.newReportLog(moved.getPath());
        acme.getDaemonList();
        assertTrue(Files.readString(moved.toPath()).contains("FEATURES"));
        assertFalse(Files.readString(report.toPath()).contains("FEATURES"));
        assertTrue(Files.readString(report.toPath()).contains("DAEMONS"));
        // widgetco never set a report log, so there is nothing to rename.
        assertEquals(-42, majorOf(() -> server("widgetco").newReportLog(moved.getPath())));
    }

    @Test
    public void shutdownRefusesWhileCheckoutsAreHeldUnlessForced() throws Exception
    {
        assertEquals(-42, majorOf(() -> ManagementLicenseServer.shutdownVendor(PORT, HOST, "acme")));
        ManagementLicenseServer.shutdownVendor(PORT, HOST, "acme", true);
        assertFalse(LmgrdInfo.vendorIsUp(PORT, HOST, "acme"));
        assertFalse(LmgrdInfo.masterVendorIsUp(new int[] {PORT}, new String[] {HOST}, "acme"));
        // A shut-down vendor stays in the daemon list; Lmgrd only marks it down.
        assertEquals("acme widgetco", LmgrdInfo.getDaemonList(PORT, HOST));
        // Checking in widgetco's only held checkout lets its unforced shutdown go through.
        server("widgetco").forceCheckin("gauge", 3);
        ManagementLicenseServer.shutdownVendor(PORT, HOST, "widgetco");
        assertFalse(LmgrdInfo.vendorIsUp(PORT, HOST, "widgetco"));
        // acme's checkouts are still held after its forced shutdown, and lmgrd counts every
        // vendor's, so it refuses.
        assertEquals(-42, majorOf(() -> ManagementLicenseServer.shutdownLmgrd(PORT, HOST)));
        ManagementLicenseServer.shutdownLmgrd(PORT, HOST, true);
        // lmgrd ends its process on this shutdown; waiting makes the next check see it gone.
        lmgrd.waitFor();
        assertFalse(LmgrdInfo.lmgrdIsUp(PORT, HOST));
    }

    @Test
    public void rereadOneVendorOrAll() throws Exception
    {
        Files.writeString(license, "FEATURE brush acme 1.0 permanent 1\nFEATURE dial widgetco 1.0 permanent 1\n", APPEND);
        // Rereading acme keeps only acme's new lines, so widgetco's dial stays unserved until
        // widgetco rereads.
        ManagementLicenseServer.rereadVendorLicenses(PORT, HOST, "acme");
        assertTrue(LmgrdInfo.vendorIsServingFeature(PORT, HOST, "acme", "brush"));
        assertFalse(LmgrdInfo.vendorIsServingFeature(PORT, HOST, "widgetco", "dial"));
        server("widgetco").rereadVendorLicenses();
        assertTrue(LmgrdInfo.vendorIsServingFeature(PORT, HOST, "widgetco", "dial"));
        Files.writeString(license, "VENDOR third\n", APPEND);
        // Only a full reread replaces the daemon list, so the new VENDOR line shows up only now.
        ManagementLicenseServer.rereadAllLicenses(PORT, HOST);
        assertEquals("acme widgetco third", LmgrdInfo.getDaemonList(PORT, HOST));
    }

    @Test
    public void fulfillmentStatusWithAndWithoutDetail() throws Exception
    {
        ManagementLicenseServer acme = server("acme");
        // StatusSpec's arguments line up with Lmgrd's: a detail flag, then fulfillment, product
        // and entitlement ids and a feature, where null or empty matches anything; with detail a
        // whole record comes back, without only its fulfillment id.
        assertArrayEquals(new String[][] {{"F-100", "P-7", "E-42", "draw", "paint"}},
                acme.getFulfillmentStatus(new StatusSpec(true, null, "P-7", "", "paint")).getRecords());
        assertArrayEquals(new String[][] {{"F-100"}},
                acme.getFulfillmentStatus(new StatusSpec(false, "F-100", null, null, null)).getRecords());
        assertEquals(0, acme.getFulfillmentStatus(new StatusSpec(true, null, null, null, "gauge")).getRecords().length);
    }

    @Test
    public void scanWithNothingInRangeThrowsEachFailure()
    {
        // The scan is expected not to reach PORT and to gather nine failures into one
        // FlexlmListException rather than throwing at the first.
        FlexlmListException e = assertThrows(FlexlmListException.class, () -> LmgrdInfo.getLmgrdInfo(HOST));
        assertEquals(9, e.getExceptions().length);
    }
}
