package com.sellevia.flexlm.mgmt;

import com.sellevia.flexlm.Feature;
import com.sellevia.flexlm.FlexlmConstants;
import com.sellevia.flexlm.FlexlmException;
import com.sellevia.flexlm.FlexlmListException;
import com.sellevia.flexlm.misc.FlexlmInternalConstants;

import java.util.StringTokenizer;
import java.util.Vector;

/**
 *
 * <p>
 *
 * This class is used to store information about a running lmgrd.
 * <p></p>
 * Lmgrd is the Flexlm License Manager daemon.
 * Instances of this class are created by the static <code>getLmgrdInfo</code>
 * methods and each one represents an lmgrd that was found running.
 * <p>
 * The general utility methods are static, for example:
 * <pre>
 *     LmgrdInfo[] lmgrds = LmgrdInfo.getLmgrdInfo(<b>null</b>);
 * </pre>
 *
 * </p>
 * @see ManagementLicenseFile
 * <br>
 * @see ManagementLicenseServer
 */
public class LmgrdInfo implements FlexlmConstants, FlexlmInternalConstants
{
    private static final String LOCALHOST = "localhost";
    private int port;
    private String[] vendors;
    private String host;
    private int version;
    private int revision;
    private String patch;
    private Feature[] globalFeatureList;

    /**
     * Fields are assigned as given. The vendors array is shared, not copied, so getVendors hands
     * out the same array.
     */
    private LmgrdInfo(int portval, String hostval, String[] vendorsval, int versionval, int revisionval, String patchval)
    {
        port = portval;
        host = hostval;
        vendors = vendorsval;
        version = versionval;
        revision = revisionval;
        patch = patchval;
    }
    
    /**
     * Returns the port number for this lmgrd.
     * @return   int The port for this lmgrd.
     * @see LmgrdInfo
     */
    public int getPort()
    {
        return port;
    }
    
    /**
     * Returns the hostname for this lmgrd.
     * @return   String The hostname for this lmgrd. 
     * @see LmgrdInfo
     */
    public String getHost()
    {
        return host;
    }
    
    /**
     * Returns the vendor list for this lmgrd.
     * @return The list of vendors handled by this lmgrd.
     * @see LmgrdInfo
     */
    public String[] getVendors()
    {
        return vendors;
    }

    /**
     * Return true if vendor is in the list of vendors
     * managed by the lmgrd
     * @param vendorval The vendor being checked for
     * @return boolean True if the vendor is managed by this lmgrd otherwise false
     * @see LmgrdInfo
     */
    public boolean isManagedVendor(String vendorval)
    {
        // A null vendor list means no vendors are managed. A null vendorval never matches, because
        // equals is called on the list entry.
        boolean returnBool = false;
        if (vendors != null)
        {
            for (int p = 0; p<vendors.length; p++)
            {
                if (vendors[p].equals(vendorval))
                {
                    returnBool = true;
                    break;
                }
            }
        }
        return returnBool;
    }

    /**
     * Returns the lmgrd version string for this lmgrd.
     * Has the format major.minor, for example "9.1".
     * @return   String The vendor daemon version string for this lmgrd.
     * @see LmgrdInfo
     */
    public String getVersionString()
    {
        // Both parts are plain ints, so version 9 revision 3 gives "9.3". Leading zeros or a patch
        // suffix are not part of this string.
        return version+"."+revision;
    }

    /**
     * Returns the lmgrd version string for this lmgrd with the patch value.
     * Has the format major.minorpatch, for example "9.3j".
     * @return   String The vendor daemon version string for this lmgrd.
     * @see LmgrdInfo
     */
    public String getVersionStringWithPatch()
    {
        // The patch string is appended with no separator, so "9.3" and "j" give "9.3j". A null
        // patch appends the text "null".
        return getVersionString()+patch;
    }


    /**
     * Returns the major version number of this lmgrd.
     * @return   int The major version number
     * @see LmgrdInfo
     */
    public int getVersion()
    {
        return version;
    }

    /**
     * Returns the revision number part of the version string
     * @return   int The revision number
     * @see LmgrdInfo
     */
    public int getRevision()
    {
        return revision;
    }

    /**
     * Determines if the lmgrd that is associated with the
     * current port number on the current host is the master lmgrd in the license file.
     * @param port The port part of the port@host definition in the license file.
     *              Must be greater than 0.
     * @param server The server part of the port@host definition in the license file.
     *              Specify null to use the default value of "localhost"
     * @return true if and only if this machine is the master
     * @see LmgrdInfo
     */
    public static boolean isMaster(int port, String server) throws FlexlmException
    {
        // Only the port is checked here; getLmgrdInfo checks it again, with a different minor
        // code.
        if(port < 1)
        {
            throw new FlexlmException(-42, 5004);
        }
        if(server == null || server.length() < 1)
        {
            server = LOCALHOST;
        }
        // The lmgrd is queried first only to learn a vendor name. The master check needs a
        // connection bound to a vendor.
        LmgrdInfo lmi = getLmgrdInfo(port, server);
        String[] vendors = lmi.getVendors();
        // This assumes the lmgrd reports at least one vendor daemon. An empty daemon list makes
        // vendors[0] throw ArrayIndexOutOfBoundsException.
        ManagementLicenseServer mlserver = new ManagementLicenseServer(port,server,vendors[0]);
        return mlserver.originalIsMaster();
    }

    /**
     * Returns true if the specified lmgrd is a
     * master server within the specified lmgrd triad configuration.
     * @param port The port part of this lmgrd's port@host entry.
     * @param host The host part of this lmgrd's port@host entry.
     * @param failoverPorts Integer array of port numbers of all the lmgrds in the triad
     * @param failoverHosts String array of host names of all the lmgrds in the triad
     * @return boolean Returns boolean value indicating whether this is the master lmgrd
     * @throws FlexlmException If there is not exactly 1 or three host::port entries passed into this method.
     * @see ManagementLicenseFile
     */
    public static boolean isMaster(int port, String host, int[] failoverPorts, String[] failoverHosts)
            throws FlexlmException
    {
        // Validate the port and default the host
        if(port < 1)
        {
            throw new FlexlmException(-42, 5004);
        }
        if(host == null || host.length() < 1)
        {
            host = LOCALHOST;
        }
        // The lookup uses only this port@host. The triad arrays are used just for the master
        // query, and their length is checked in ManagementLicenseServer.
        LmgrdInfo lmi = getLmgrdInfo(port, host);
        String[] vendors = lmi.getVendors();
        // As in the single-server form, an lmgrd that lists no vendors fails at vendors[0].
        ManagementLicenseServer mlserver = new ManagementLicenseServer(failoverPorts, failoverHosts, vendors[0]);
        // The defaulted host, not the port, identifies which triad member is being asked about.
        return mlserver.isMaster(host);
    }

    /**
     * Get basic information about the primary lmgrd running at port number "port".
     * @param port Port number of the lmgrd to get information about
     * @param host The host where the desired lmgrd resides. Default is
     *              "localhost".
     * @return An instance of the LmgrdInfo class
     * @see ManagementLicenseServer
     * @see LmgrdInfo
     */
    public static LmgrdInfo getLmgrdInfo(int port, String host)
            throws FlexlmException
    {
        // Validate the port and default the host
        if(port < 1)
        {
            // The minor code 5001 here differs from the 5004 used by the isMaster methods for the
            // same check.
            throw new FlexlmException(-42, 5001);
        }
        if(host == null || host.length() < 1)
        {
            host = LOCALHOST;
        }
        // Connect without a vendor to query the lmgrd itself
        ManagementLicenseServer mlServer = new ManagementLicenseServer(port, host,"");
        // We'll return a list of all the running vendor daemons in the string array
        String sDaemonList = mlServer.getDaemonList();
        // The daemon list is split on default whitespace. An empty or blank list yields a
        // zero-length vendors array, not null.
        StringTokenizer st = new StringTokenizer(sDaemonList);
        String[] vendors = new String[st.countTokens()];
        for(int i=0; i<vendors.length; i++)
        {
            vendors[i] = st.nextToken();
        }
        // Version, revision and patch are read from the same connection that gave the daemon list.
        int major = mlServer.getServerVersion();
        int rev = mlServer.getServerRevision();
        String patch = mlServer.getServerPatch();
        return new LmgrdInfo(port, host, vendors, major, rev, patch);
    }

    /**
     * Start a search for lmgrds running on _host_ from port 27000-27008. An lmgrd
     * counts as found if its information could be retrieved on that port.
     * @param host The host where the desired lmgrd resides. Default is
     *              "localhost".
     * @return An array of running lmgrds on that host
     * @see ManagementLicenseServer
     */
    public static LmgrdInfo[] getLmgrdInfo(String host)
            throws FlexlmException
    {
        Vector lmgrds = new Vector();
        Vector badLmgrds = new Vector();
        if(host == null || host.length() < 1)
        {
            host = LOCALHOST;
        }
        // Ports 27000 through 27008 inclusive, nine ports in all, are probed one after another.
        // Each failure is kept, not thrown.
        for(int p = 27000; p < 27009; p++)
        {
            try
            {
                lmgrds.add(getLmgrdInfo(p, host));
            }
            catch(FlexlmException fex)
            {
                badLmgrds.add(fex);
            }
        }
        // This throws only when every port failed; the list exception then carries all nine
        // causes. If at least one port answers, the failures on the other ports are dropped.
        if(lmgrds.size() == 0)
        {
            FlexlmException[] fxs = new FlexlmException[badLmgrds.size()];
            fxs = (FlexlmException[])badLmgrds.toArray(fxs);
            throw new FlexlmListException(-513,
                    5002,
                    fxs);
        }
        LmgrdInfo[] returnInfos = new LmgrdInfo[lmgrds.size()];
        returnInfos = (LmgrdInfo[])lmgrds.toArray(returnInfos);
        return returnInfos;
    }

    /**
     * Method for determining the existence of the
     * vendor daemon <i>vendor</i> on lmgrd <i>host:port</i>
     * @param port The port number where the vendor daemon is expected to be running.
     * Specify 0 to search ports 27000-27008.
     * @param host The host where the lmgrd being asked is running.
     * @param vendorname The vendor daemon to check for
     * @return boolean. Returns true if the vendor daemon is on the lmgrd
     * @see LmgrdInfo
     */
    public static boolean lmgrdIsUp(int port, String host, String vendorname)
            throws FlexlmException
    {
        boolean returnBool = false;
        // findRunningLmgrd returns null when the lmgrd is not running or does not list the vendor.
        // Errors other than major -15 propagate.
        LmgrdInfo lmgrd = findRunningLmgrd(port, host, vendorname);
        if (lmgrd != null)
        {
            returnBool = true;
        }
        return returnBool;
    }
    
    /**
     * Method for determining whether the
     * lmgrd at <i>host:port</i> is up.
     * @param port The port number where the lmgrd is expected to be running.
     * @param host The host where the lmgrd being asked is running.
     * @return boolean. Returns true if the lmgrd is up
     * @see LmgrdInfo
     */
    public static boolean lmgrdIsUp(int port, String host)
    {
        // Any FlexlmException from construct-and-connect counts as down, whatever its code. No
        // port or host defaulting is done here.
        boolean returnBoolean = true;
        try
        {
            // Connecting succeeds only if the lmgrd is up
            new ManagementLicenseServer(port, host, "");
        }
        catch(FlexlmException fex)
        {
            returnBoolean = false;
        }
        return returnBoolean;
    }

    /**
     * Method for determining the status of
     * the vendor daemon <i>vendor</i> at <i>host:port</i>
     * @param port The port number where the vendor daemon is expected to be running.
     * @param host The host where the vendor daemon is running.
     * @param vendorname The vendor name being queried.
     * @return boolean Returns boolean value indicating whether this vendor is up
     * @see LmgrdInfo
     */
    public static boolean vendorIsUp(int port, String host, String vendorname)
            throws FlexlmException
    {
        boolean returnBoolean = false;
        if(host == null || host.length() < 1)
        {
            host = LOCALHOST;
        }
        // A port of 0 searches 27000 through 27008 for the lmgrd listing this vendor.
        LmgrdInfo lmgrd = findRunningLmgrd(port, host, vendorname);
        if (lmgrd != null)
        {
            try
            {
                // Connecting to the vendor fails with major -15 if the vendor is down
                new ManagementLicenseServer(lmgrd.getPort(), host, vendorname);
                // VENDOR IS UP
                returnBoolean = true;
            }
            catch (FlexlmException fex)
            {
                // Only major -15 is read as "vendor down". Every other failure is rethrown to the
                // caller.
                if(fex.getMajor() == -15)
                {
                    // VENDOR IS DOWN
                }
                else
                {
                    throw fex;
                }
            }
            // End testing for vendor availability
        }
        // End handling for the possibility that the lmgrd was not running.
        return returnBoolean;
    }

    /**
     * Method for determining the status of
     * the vendor daemon <i>vendor</i> on the failover servers.
     * @param failoverPorts Integer array of port numbers of all the lmgrds in the triad
     * @param failoverHosts String array of host names of all the lmgrds in the triad
     * @param vendorname The vendor name being queried.
     * @return boolean Returns boolean value indicating whether this vendor is up
     * @see LmgrdInfo
     */
    public static boolean masterVendorIsUp(int[] failoverPorts, String[] failoverHosts, String vendorname)
            throws FlexlmException
    {
        boolean returnBoolean = false;
        try
        {
            // Connecting to the vendor fails with major -15 if the vendor is down
            new ManagementLicenseServer(failoverPorts, failoverHosts, vendorname);
            // VENDOR IS UP
            returnBoolean = true;
        }
        catch (FlexlmException fex)
        {
            if(fex.getMajor() == -15)
            {
                // VENDOR IS DOWN
            }
            else
            {
                throw fex;
            }
        }
        // End testing for vendor availability
        return returnBoolean;
    }
    
    /**
     * Method for determining the status of
     * the vendor daemon <i>vendor</i> at <i>host:port</i>
     * and alerting you if this vendor is serving the feature <i>feature</i>
     * @param port The port number where the vendor daemon is expected to be running.
     * Specify 0 to search ports 27000-27008.
     * @param host The host where the vendor daemon is running.
     * Default is "localhost".
     * @param vendorname The vendor name being queried.
     * @param featurename The feature name to be looked up.
     * @return boolean Returns boolean value indicating whether this vendor is serving the feature
     * @see LmgrdInfo
     */
    public static boolean vendorIsServingFeature(int port, String host, String vendorname, String featurename)
            throws FlexlmException
    {
        boolean returnBoolean = false;
        if(host == null || host.length() < 1)
        {
            host = LOCALHOST;
        }
        LmgrdInfo lmgrd = LmgrdInfo.findRunningLmgrd(port, host, vendorname);
        if (lmgrd != null)
        {
            try
            {
                // Connecting to the vendor fails with major -15 if the vendor is down
                ManagementLicenseServer vendorServer =
                        new ManagementLicenseServer(lmgrd.getPort(), host, vendorname);
                // The feature name must match a listed name exactly, case included.
                String[] listfeatures = vendorServer.getFeatureList();
                returnBoolean = contains(listfeatures, featurename);
            }
            catch (FlexlmException fex)
            {
                // A vendor that is down reports not serving; all other errors propagate.
                if(fex.getMajor() == -15)
                {
                    // VENDOR IS DOWN
                    returnBoolean = false;
                }
                else
                {
                    throw fex;
                }
            }
            // End testing for vendor availability
        }
        // End handling for the possibility that the lmgrd was not running.
        return returnBoolean;
    }

    /**
     * This function returns the names of the vendor daemons on this server
     * @param port - Port number for the lmgrd we want to query
     * @param host - host name for the lmgrd we want to query
     * @return String "daemon1 daemon2..."
     */
    public static String getDaemonList(int port, String host)
            throws FlexlmException
    {
        return ManagementLicenseServer.getDaemonList(port, host);
    }
    
    /**
     * This function returns the list of vendors which are hosted on this server
     * @param port - Port number for the lmgrd we want to query
     * @param host - host name for the lmgrd we want to query
     * @param vendorDaemon - name of the vendor daemon we want to query
     * @return String[] List of vendors
     */
    public static String[] getVendorList(int port, String host, String vendorDaemon)
            throws FlexlmException
    {
        return ManagementLicenseServer.getVendorList(port, host, vendorDaemon);
    }
    
    /**
     * This function returns the list of features which are hosted
	 * by the given vendor on this server. An exception is thrown if the
	 * vendor is not managed by this lmgrd.
     * @param vendor The vendor name being queried.
     * @param forceRefresh If true the feature list is fetched again from the server.
     * @return String[] List of features hosted by _vendor_
     */
    public String[] getFeatureList(String vendor,boolean forceRefresh)
            throws FlexlmException
    {
		// Don't allow users to query features for vendors that aren't managed by this lmgrd
		if(!isManagedVendor(vendor))
		{
			throw new FlexlmException(-42, 5005);
		}
		// The cache holds the features of all vendors; forceRefresh fetches them again.
		if(globalFeatureList == null || forceRefresh)
		{
			getGlobalFeatureList(vendor);
		}
        Vector vendorFeatures = new Vector();
		// The vendor filter is applied to each Feature's own vendor name, so entries from other
		// vendors are dropped.
		for(int p=0; p<globalFeatureList.length; p++)
		{
			if(globalFeatureList[p].getVendorName().equals(vendor))
			{
				vendorFeatures.add(globalFeatureList[p].getName());
			}
		}
		String[] returnFeatures = new String[vendorFeatures.size()];
		returnFeatures = (String[])vendorFeatures.toArray(returnFeatures);
		return returnFeatures;
    }

	private void getGlobalFeatureList(String vendor)
		throws FlexlmException
	{
		// This opens a new connection on every refresh. Each feature then costs one extra details
		// request. The lmgrd itself, with an empty vendor, lists the features of all its vendors.
		ManagementLicenseServer mServer = new ManagementLicenseServer(port, host, "");
		String[] lmgrdFeatures = mServer.getFeatureList();
		Vector vendorFeatures = new Vector();
		for(int p=0; p<lmgrdFeatures.length; p++)
		{
			// Keep only the first detail entry for each feature
			vendorFeatures.add(mServer.getFeatureDetails(lmgrdFeatures[p])[0]);
		}
		globalFeatureList = new Feature[vendorFeatures.size()];
		globalFeatureList = (Feature[])vendorFeatures.toArray(globalFeatureList);
	}
    
    private static LmgrdInfo findRunningLmgrd(int port, String host, String vendorname)
            throws FlexlmException
    {
        // The vendor name is required, because contains calls equals on it.
        if(vendorname == null)
        {
            throw new FlexlmException(-42, 5006);
        }
        LmgrdInfo lmgrd = null;
        if(host == null || host.length() < 1)
        {
            host = LOCALHOST;
        }
        // Port 0 means scan the default port range. The first lmgrd that lists the vendor wins, so
        // lower ports take precedence.
        if(port == 0)
        {
            Vector errs = new Vector();
            for(int p=27000; p<27009; p++)
            {
                LmgrdInfo tempresult = null;
                try
                {
                    tempresult = LmgrdInfo.getLmgrdInfo(p,host);
                }
                catch(FlexlmException fex)
                {
                    // Major -15 means nothing is listening and is skipped silently. Other failures
                    // are kept so they can be reported if no match is found.
                    if(fex.getMajor() != -15)
                    {
                        errs.add(fex);
                    }
                    else
                    {
                        // Do nothing
                    }
                    continue;
                }
                if(LmgrdInfo.contains(tempresult.getVendors(), vendorname))
                {
                    lmgrd = tempresult;
                    break;
                }
            }
            // No lmgrd serving the vendor was found, so report the errors collected
            if(lmgrd == null && errs.size() > 0)
            {
                FlexlmException[] fexs = new FlexlmException[errs.size()];
                fexs = (FlexlmException[])errs.toArray(fexs);
                throw new FlexlmListException(-513,
                        5003,
                        fexs);
            }
        }
        else
        {
            // This exception catcher handles lmgrd's that may not yet be running.
            try
            {
                LmgrdInfo candidate = LmgrdInfo.getLmgrdInfo(port, host);
                String[] vendors = candidate.getVendors();
                if(contains(vendors, vendorname))
                {
                    lmgrd = candidate;
                }
            }
            catch(FlexlmException fex)
            {
                // For an explicit port, -15 gives null. Any other error is rethrown at once.
                if(fex.getMajor() == -15)
                {
                    // Lmgrd isn't running at that spot.
                }
                else
                {
                    throw fex;
                }
            }
            // End handling for the possibility that the lmgrd was not there.
        }
        return lmgrd;
    }

    /**
     * The vendor must be non-null; list entries may be null.
     */
    private static boolean contains(String[] list, String vendor)
    {
        boolean bool = false;
        for(int p=0; p<list.length; p++)
        {
            if(vendor.equals(list[p]))
            {
                bool = true;
                break;
            }
        }
        return bool;
    }
}
