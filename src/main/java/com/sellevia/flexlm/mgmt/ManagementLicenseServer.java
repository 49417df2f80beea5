package com.sellevia.flexlm.mgmt;

import com.sellevia.flexlm.Feature;
import com.sellevia.flexlm.FeatureSpecifier;
import com.sellevia.flexlm.FeatureUsage;
import com.sellevia.flexlm.FlexlmException;
import com.sellevia.flexlm.ServerInfo;
import com.sellevia.flexlm.Userlist;
import com.sellevia.flexlm.comm.FulfillStatusMessage;
import com.sellevia.flexlm.comm.FulfillStatusRespMessage;
import com.sellevia.flexlm.comm.Message;
import com.sellevia.flexlm.comm.VendorListMessage;
import com.sellevia.flexlm.comm.VendorListRespMessage;
import com.sellevia.flexlm.fulfillstatus.StatusHandle;
import com.sellevia.flexlm.fulfillstatus.StatusSpec;
import com.sellevia.flexlm.licsource.LicenseServer;

/**
 * <p>
 *
 * This class represents an online instance of a lmgrd.
 * <p></p>
 * Methods that need a vendor use the vendor specified in the constructor.
 * 
 * </p>
 */
public class ManagementLicenseServer extends LicenseServer
{
    // We specify the vendor string for all the calls where
    // we just pass in the port, host
    private String vendor;

    /**
     * Creates a new instance of ManagementLicenseServer
     * without failover lmgrds.
     * @param port Port number of the server to which you want to connect.
     * @param host The host where that port runs
     * @param vendor If you specify a vendor name this ManagementLicenseServer will
     * be associated with and all methods requiring a vendor to be specified will
     * default to the one specified in the constructor.
     * @throws FlexlmException 
     */
    public ManagementLicenseServer(int port, String host, String vendor)
    throws FlexlmException
    {
        // A port of 0 gives "@host", so the port is left for LicenseServer to resolve. The vendor
        // name is set before connect so the connection can target that vendor.
        super((port == 0 ? "" : Integer.toString(port))+"@"+host, new adminInfo(), null);
        super.setVendorName(vendor);
        this.vendor = vendor;
        super.connect();
    }

    /**
     * Creates a new instance of ManagementLicenseServer
     * with failover servers.
     * @param failoverPorts Integer array of port numbers of all the lmgrds in the triad
     * @param failoverHosts String array of host names of all the lmgrds in the triad
     * @param vendor If you specify a vendor name this ManagementLicenseServer will
     * be associated with and all methods requiring a vendor to be specified will
     * default to the one specified in the constructor.
     * @throws com.sellevia.flexlm.FlexlmException 
     */
    public ManagementLicenseServer(int[] failoverPorts, String[] failoverHosts, String vendor)
    throws FlexlmException
    {
        // This builds the same comma-separated port@host list as the string constructor accepts.
        this(getPortAtHostString(failoverPorts, failoverHosts), vendor);
    }
    
    /**
     * Creates a new instance of ManagementLicenseServer
     * @param pathOrPort port@host
     * @param vendor If you specify a vendor name this ManagementLicenseServer will
     * be associated with and all methods requiring a vendor to be specified will
     * default to the one specified in the constructor.
     * @throws FlexlmException
     */
    public ManagementLicenseServer(String pathOrPort, String vendor)
    throws FlexlmException
    {
        super(pathOrPort, new adminInfo(), null);
        super.setVendorName(vendor);
        this.vendor = vendor;
        super.connect();
    }

    private ManagementLicenseServer(int port, String host, String vendor, boolean autoConnect)
    throws FlexlmException
    {
        // This builds the same connection as the public constructor, but can defer connecting. The
        // static shutdown and reread helpers use it without connecting first.
        super((port == 0 ? "" : Integer.toString(port))+"@"+host, new adminInfo(), null);
        super.setVendorName(vendor);
        this.vendor = vendor;
        if(autoConnect)
        {
            super.connect();
        }
    }

    private static String getPortAtHostString(int[] failoverPorts, String[] failoverHosts)
    throws FlexlmException
    {
        // The arrays must be equal in length and hold one or three entries, for a single server or
        // a triad.
        if(
        failoverPorts.length != failoverHosts.length ||
        (failoverPorts.length != 1 && failoverPorts.length != 3))
        {
            throw new FlexlmException(-42, 5010);
        }
        // For example, ports {27000,27001,27002} and hosts {a,b,c} give "27000@a,27001@b,27002@c".
        String returnString = "";
        for(int p=0;p<failoverHosts.length;p++)
        {
            if(p>0)
            {
                returnString += ",";
            }
            returnString += Integer.toString(failoverPorts[p]);
            returnString += "@";
            returnString += failoverHosts[p];
        }
        return returnString;
    }
    
    /**
     * Returns the array of features served.
     * @return The array of feature names.
     * @see ManagementLicenseServer
     */
    @Override
    public String[] getFeatureList() throws FlexlmException
    {
        return super.getFeatureList();
    }

    @Override
    public FeatureUsage getFeatureUsage(FeatureSpecifier fs) throws FlexlmException
    {
        return super.getFeatureUsage(fs);
    }

    /**
     * Returns the server's info.
     * @return ServerInfo Information about the license server
     * @see ManagementLicenseServer
     */
    @Override
    public ServerInfo getServerInfo() throws FlexlmException
    {
        return super.getServerInfo();
    }

    /**
     * Returns an array of <tt>Feature</tt>s with the details of the named feature.
     * @param featureName
     * @return Feature[] Array of features
     * @see ManagementLicenseServer
     */
    public Feature[] getFeatureDetails(String featureName) throws FlexlmException
    {
        // This uses the unauthenticated details query from LicenseServer.
        return super.getUnauthFeatureDetails(featureName);
    }

    /**
     * Forces a check-in of the specified feature, specified user, node and display name.
     * See the <tt>forceCheckin(String feature, int amount)</tt> method
     * for the other form.
     * @see ManagementLicenseServer
     */
    @Override
    public void forceCheckin(String feature, String user, String node, String display)
    throws FlexlmException
    {
        super.forceCheckin(feature, user, node, display);
    }

    /**
     * Forces a check-in of the specified feature by number.
     * @see ManagementLicenseServer
     */
    @Override
    public void forceCheckin(String feature, int numberInQueue)
    throws FlexlmException
    {
        super.forceCheckin(feature, numberInQueue);
    }

    @Override
    public void switchReportLog(String newpath)
    throws FlexlmException
    {
        super.switchReportLog(newpath);
    }

    @Override
    public void newReportLog(String oldlog_newpath)
    throws FlexlmException
    {
        super.newReportLog(oldlog_newpath);
    }

    @Override
    public void switchDebugLog(String newpath)
    throws FlexlmException
    {
        super.switchDebugLog(newpath);
    }
    
    @Override
    public Userlist getUserlist(String userorhost)
    throws FlexlmException
    {
        return super.getUserlist(userorhost);
    }

    public static void shutdownLmgrd(int port, String host) throws FlexlmException
    {
        ManagementLicenseServer.shutdownLmgrd(port, host, false);
    }

    /**
     * Shutdown the lmgrd on port, host.
     * @param port port number of the lmgrd we want to shutdown
     * @param host host name of the lmgrd we want to shutdown
     * @param force Specifies whether to force the shutdown
     */
    public static void shutdownLmgrd(int port, String host, boolean force) throws FlexlmException
    {
        // The shutdown is sent without an explicit connect; an empty vendor addresses lmgrd
        // itself.
        ManagementLicenseServer mserver = new ManagementLicenseServer(port, host, "", false);
        mserver.shutdownServer(force);
    }

    public static void shutdownVendor(int port, String host, String vendor) throws FlexlmException
    {
        shutdownVendor(port, host, vendor, false);
    }

    /**
     * Shutdown the specified vendor daemon on lmgrd at port,host
     * @param port The port of the lmgrd that will be asked to shutdown a vendor daemon
     * @param host The host of the lmgrd that will be asked to shutdown a vendor daemon
     * @param vendor The name of the vendor to shutdown.
     * @param force Specifies whether to force the shutdown
     */
    public static void shutdownVendor(int port, String host, String vendor, boolean force)
    throws FlexlmException
    {
        // The connection is bound to lmgrd with an empty vendor, and the vendor to stop is passed
        // in the request.
        ManagementLicenseServer mserver = new ManagementLicenseServer(port, host, "", false);
        mserver.shutdownVendor(vendor, force);
    }

    /**
     * Cause the lmgrd at port, host to reread the license files.
     * @param port the port number of the lmgrd on which the licenses are to be reread
     * @param host the host of the lmgrd on which the licenses are to be reread
     * @see ManagementLicenseServer
     */
    public static void rereadAllLicenses(int port, String host) throws FlexlmException
    {
        ManagementLicenseServer mserver = new ManagementLicenseServer(port, host, "", false);
        mserver.rereadLicenses();
    }

    /**
     * This convenience method causes a reread only on the vendor daemon specified in
     * the ML license server constructor.
     * @see ManagementLicenseServer
     */
    public void rereadVendorLicenses() throws FlexlmException
    {
        // This uses the vendor given at construction. An empty vendor string is passed through
        // unchanged.
        this.rereadLicenses(this.vendor);
    }

    /**
     * This convenience method causes a reread only on the specified vendor daemon
     * for the specified port,host.
     * @param port The port of the lmgrd that will be told to reread for the specified vendor
     * @param host The host of the lmgrd that will be told to reread for the specified vendor
     * @param vendorName The vendor whose licenses are to be reread
     * @see ManagementLicenseServer
     */
    public static void rereadVendorLicenses(int port, String host, String vendorName) throws FlexlmException
    {
        // Unlike the shutdown helpers, this one connects before sending the request.
        ManagementLicenseServer mserver = new ManagementLicenseServer(port, host, "", true);
        mserver.rereadLicenses(vendorName);
    }

    /**
     * This function returns the names of the vendor daemons on this server
     *
     * @return String  List of daemon names
     * @see ManagementLicenseServer
     */
    @Override
    public String getDaemonList() throws FlexlmException
    {
        return super.getDaemonList();
    }

    /**
     * Same as getDaemonList() but static, querying the lmgrd at port@host.
     * @param port - Port number for the lmgrd we want to query
     * @param host - host name for the lmgrd we want to query
     * @return String "daemon1 daemon2..."
     */
    public static String getDaemonList(int port, String host) throws FlexlmException
    {
        return new ManagementLicenseServer(port, host, "").getDaemonList();
    }

    /**
     * Returns the list of vendors hosted by the lmgrd at port@host.
     * @param port - Port number for the lmgrd we want to query
     * @param host - host name for the lmgrd we want to query
     * @param vendorDaemon - name of the vendor daemon we want to query
     * @return String[] List of vendors
     * @throws FlexlmException
     * @see ManagementLicenseServer
     */
    public static String[] getVendorList(int port, String host, String vendorDaemon) throws FlexlmException
    {
        // The query goes through lmgrd itself, with an empty vendor, and vendorDaemon is put in
        // the message.
        ManagementLicenseServer mServer = new ManagementLicenseServer(port, host, "");
        // Check that the server supports this message
        VendorListMessage vendorMessage = new VendorListMessage();
        // Servers that do not support the message give major -18. An unexpected reply type gives
        // -42.
        if(vendorMessage.isSupportedBy(mServer))
        {
            vendorMessage.setVendorName(vendorDaemon);
            mServer.sendMessage(vendorMessage);
            Message result = mServer.receiveMessage();
            if(result instanceof VendorListRespMessage)
            {
                return ((VendorListRespMessage)result).getVendors();
            }
            else
            {
                throw new FlexlmException(-42, 5007);
            }
        }
        else
        {
            throw new FlexlmException(-18, 5009);
        }
    }

    /**
     * Return the license file paths for the license file(s) or set of license files specified
     * for the lmgrd to which these ManagementLicenseServer commands are sent.
     * @param port The port for the lmgrd to which these ManagementLicenseServer comands are sent.
     * @param host The host for the lmgrd to which these ManagementLicenseServer comands are sent.
     * @return String The license file paths for the lmgrd to which these ManagementLicenseServer comands are sent.
     * @see ManagementLicenseServer
     */
    public static String getLicenseFilePaths(int port, String host) throws FlexlmException
    {
        return new ManagementLicenseServer(port, host, "").getLicenseFilePaths();
    }

    /**
     * Returns the StatusHandle that represents the fulfillment status matching the
     * specified <tt>StatusSpec</tt>.
     * @param ss The StatusSpec to query for on the lmgrd
     * @see ManagementLicenseServer
     * @see StatusHandle
     * @see StatusSpec
     */
    public StatusHandle getFulfillmentStatus(StatusSpec ss)
    throws FlexlmException
    {
        FulfillStatusMessage fsm = new FulfillStatusMessage();
        // The message must be supported by this server, or major -18 is thrown. The cast assumes
        // the reply is a fulfill-status response and throws ClassCastException otherwise.
        if(fsm.isSupportedBy(this))
        {
            fsm.setDetail(ss.getDetail());
            fsm.setFulfillId(ss.getFulfillmentId());
            fsm.setProductId(ss.getProductId());
            fsm.setEntitlementId(ss.getEntitlementId());
            fsm.setFeatureName(ss.getFeatureName());
            this.sendMessage(fsm);
            return ((FulfillStatusRespMessage)receiveMessage()).getStatusHandle();
        }
        else
        {
            throw new FlexlmException(-18, 5008);
        }
    }

}
