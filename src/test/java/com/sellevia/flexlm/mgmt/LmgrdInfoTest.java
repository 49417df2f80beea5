/*
 * Runs LmgrdInfo and ManagementLicenseServer queries against a server process on localhost:27000
 * that reads the sample license and state files, and checks the vendors, features, versions, paths
 * and error codes it reports. The process starts once before all tests and stops after them, so
 * every test shares it and its fixed data. One test also starts three more servers, on ports 27100
 * to 27102, from a temporary license.
 */
package com.sellevia.flexlm.mgmt;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.sellevia.flexlm.Feature;
import com.sellevia.flexlm.FlexlmException;
import com.sellevia.flexlm.ServerInfo;

import java.io.File;
import java.net.InetAddress;
import java.nio.file.Files;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The query jobs against the stand-in on the sample files, as the README starts it.
 */
public class LmgrdInfoTest
{
    private static final String HOST = "localhost";
    /**
     * 27000 is the first port of the range that LicenseServer tries when no port is given.
     */
    private static final int PORT = 27000;
    private static Process lmgrd;

    @BeforeClass
    public static void start() throws Exception
    {
        lmgrd = StandIn.start(PORT, "-c", "stubs/sample.lic", "-s", "stubs/sample.state");
    }

    @AfterClass
    public static void stop() throws Exception
    {
        StandIn.stop(lmgrd);
    }

    @Test
    public void getLmgrdInfoOnePort() throws Exception
    {
        LmgrdInfo info = LmgrdInfo.getLmgrdInfo(PORT, HOST);
        assertArrayEquals(new String[] {"acme", "widgetco"}, info.getVendors());
        assertEquals("1.0", info.getVersionString());
        // The version with its patch is the plain version "1.0" followed by "a".
        assertEquals("1.0a", info.getVersionStringWithPatch());
        assertTrue(info.isManagedVendor("acme"));
        assertFalse(info.isManagedVendor("other"));
    }

    @Test
    public void getLmgrdInfoScansTheHost() throws Exception
    {
        LmgrdInfo[] found = LmgrdInfo.getLmgrdInfo(HOST);
        // The scan must find exactly one server, so this holds only while no other license server
        // listens on the scanned ports of this machine.
        assertEquals(1, found.length);
        assertEquals(PORT, found[0].getPort());
    }

    @Test
    public void isMasterOnOneServerAndOnATriad() throws Exception
    {
        assertTrue(LmgrdInfo.isMaster(PORT, HOST));
        int[] ports = {27100, 27101, 27102};
        String[] hosts = {"localhost", "127.0.0.1", InetAddress.getLocalHost().getHostName()};
        File license = File.createTempFile("triad", ".lic");
        license.deleteOnExit();
        // The three SERVER lines name the same machine in three ways, one per port, so the three
        // processes share one license as a triad.
        Files.writeString(license.toPath(), "SERVER localhost ANY 27100\nSERVER 127.0.0.1 ANY 27101\nSERVER "
                + hosts[2] + " ANY 27102\nVENDOR acme\n");
        Process[] triad = new Process[3];
        try
        {
            for (int i = 0; i < 3; i++)
            {
                triad[i] = StandIn.start(ports[i], "-c", license.getPath());
            }
            assertTrue(LmgrdInfo.isMaster(27100, "localhost", ports, hosts));
            assertFalse(LmgrdInfo.isMaster(27101, "127.0.0.1", ports, hosts));
        }
        finally
        {
            // All three are stopped even when an assertion fails, so their ports are free for
            // later tests.
            for (Process p : triad)
            {
                StandIn.stop(p);
            }
        }
    }

    @Test
    public void upChecks() throws Exception
    {
        assertTrue(LmgrdInfo.lmgrdIsUp(PORT, HOST));
        assertTrue(LmgrdInfo.lmgrdIsUp(PORT, HOST, "acme"));
        // Port 0 is still expected to reach the widgetco daemon that serves on PORT.
        assertTrue(LmgrdInfo.lmgrdIsUp(0, HOST, "widgetco"));
        assertTrue(LmgrdInfo.vendorIsUp(PORT, HOST, "acme"));
        assertTrue(LmgrdInfo.masterVendorIsUp(new int[] {PORT}, new String[] {HOST}, "acme"));
    }

    @Test
    public void features() throws Exception
    {
        assertTrue(LmgrdInfo.vendorIsServingFeature(0, HOST, "acme", "draw"));
        // gauge belongs to widgetco, not acme, so acme does not serve it, and asking acme for its
        // details below fails with major -42.
        assertFalse(LmgrdInfo.vendorIsServingFeature(PORT, HOST, "acme", "gauge"));
        LmgrdInfo info = LmgrdInfo.getLmgrdInfo(PORT, HOST);
        assertArrayEquals(new String[] {"draw", "paint"}, info.getFeatureList("acme", false));
        assertArrayEquals(new String[] {"gauge"}, info.getFeatureList("widgetco", false));
        assertArrayEquals(new String[] {"gauge"}, new ManagementLicenseServer(PORT, HOST, "widgetco").getFeatureList());
        ManagementLicenseServer acme = new ManagementLicenseServer(PORT, HOST, "acme");
        Feature[] draw = acme.getFeatureDetails("draw");
        // The sample license is expected to hold two lines for draw.
        assertEquals(2, draw.length);
        assertEquals("acme", draw[1].getVendorName());
        assertEquals(-42, assertThrows(FlexlmException.class, () -> acme.getFeatureDetails("gauge")).getMajor());
    }

    @Test
    public void listsAndServerInfo() throws Exception
    {
        assertEquals("acme widgetco", LmgrdInfo.getDaemonList(PORT, HOST));
        assertEquals("acme widgetco", new ManagementLicenseServer(PORT, HOST, "acme").getDaemonList());
        assertArrayEquals(new String[] {"widgetco"}, LmgrdInfo.getVendorList(PORT, HOST, "widgetco"));
        // The path comes back exactly as it was given to -c, still relative.
        assertEquals("stubs/sample.lic", ManagementLicenseServer.getLicenseFilePaths(PORT, HOST));
        ServerInfo server = new ManagementLicenseServer(PORT, HOST, "").getServerInfo();
        assertEquals("localhost", server.getHost());
        assertEquals(PORT, server.getPort());
        assertEquals("1.0a", server.getVersion());
        assertEquals("stubs/sample.lic", server.getLicensePath());
    }

    @Test
    public void errorPaths() throws Exception
    {
        assertFalse(LmgrdInfo.lmgrdIsUp(27099, HOST));
        // Nothing listens on 27099, so the constructor itself throws with major -15.
        assertEquals(-15, assertThrows(FlexlmException.class, () -> new ManagementLicenseServer(27099, HOST, "")).getMajor());
        assertFalse(LmgrdInfo.lmgrdIsUp(PORT, HOST, "other"));
        LmgrdInfo info = LmgrdInfo.getLmgrdInfo(PORT, HOST);
        assertEquals(-42, assertThrows(FlexlmException.class, () -> info.getFeatureList("other", false)).getMajor());
        // The ports and hosts arrays differ in length, and the call is expected to fail with major
        // -42.
        assertEquals(-42, assertThrows(FlexlmException.class,
                () -> LmgrdInfo.masterVendorIsUp(new int[] {PORT, 27101}, new String[] {HOST}, "acme")).getMajor());
    }
}
