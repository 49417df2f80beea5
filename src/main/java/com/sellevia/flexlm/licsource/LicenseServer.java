package com.sellevia.flexlm.licsource;

import com.sellevia.flexlm.Feature;
import com.sellevia.flexlm.FeatureSpecifier;
import com.sellevia.flexlm.FeatureUsage;
import com.sellevia.flexlm.FlexlmException;
import com.sellevia.flexlm.ServerInfo;
import com.sellevia.flexlm.Userlist;
import com.sellevia.flexlm.comm.Message;
import com.sellevia.flexlm.mgmt.adminInfo;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.Socket;
import java.util.Arrays;

/**
 * A connection to a license manager daemon (lmgrd), or through it to one of its vendor daemons.
 * Each call sends one Message and reads one reply; a call made before connect connects first.
 * Errors: (-15, 6010) cannot connect or the connection was lost; (-42, 6011) a reply that is not a
 * Message; an error reply is thrown with the server's codes.
 */
public class LicenseServer
{
    /**
     * One or more port@host entries, separated by commas; connect tries them in order.
     */
    private final String portAtHost;
    private final adminInfo who;
    /**
     * Empty means the lmgrd itself. Set it before connect, because the name is sent only in the
     * CONNECT message.
     */
    private String vendorName = "";
    /**
     * out stays null until a connection succeeds. While it is null, the next call connects first.
     */
    private ObjectOutputStream out;
    private ObjectInputStream in;
    /**
     * This is the CONNECT reply: [0] version, [1] revision, [2] patch, [3] the message types the
     * server handles.
     */
    private Object[] welcome;

    /**
     * Keeps port@host[,port@host...] without connecting. An empty port stands for 27000 to 27008.
     * The third value is not used.
     */
    public LicenseServer(String portAtHost, adminInfo who, Object unused)
    {
        this.portAtHost = portAtHost;
        this.who = who;
    }

    /**
     * The vendor daemon to connect to; empty for the lmgrd itself.
     */
    public void setVendorName(String vendorName)
    {
        this.vendorName = vendorName;
    }

    /**
     * Connects to the first port@host that accepts this vendor, or throws the last refusal.
     */
    public void connect() throws FlexlmException
    {
        // This default is thrown when no attempt records a refusal of its own.
        FlexlmException refusal = new FlexlmException(-15, 6010);
        for (String server : portAtHost.split(","))
        {
            // The split is at the last '@'. "27001@srv" tries only 27001 on srv. "@srv" or "srv"
            // with no '@' tries 27000 through 27008.
            int at = server.lastIndexOf('@');
            String port = server.substring(0, Math.max(at, 0));
            int first = port.isEmpty() ? 27000 : Integer.parseInt(port);
            // The upper bound is 27008 for a scan. Otherwise it is the given port, so there is a
            // single try.
            for (int p = first; p <= (port.isEmpty() ? 27008 : first); p++)
            {
                try
                {
                    Socket socket = new Socket(server.substring(at + 1), p);
                    // The output stream is created first. ObjectOutputStream writes its header at
                    // once, while ObjectInputStream blocks until the peer's header arrives, so
                    // this order keeps the two sides from waiting on each other.
                    out = new ObjectOutputStream(socket.getOutputStream());
                    in = new ObjectInputStream(socket.getInputStream());
                    // The first message names the vendor daemon and who is asking. Its reply
                    // becomes the welcome that supports and the version getters read.
                    sendMessage(new Message("CONNECT", vendorName, who));
                    welcome = receiveMessage().getArgs();
                    return;
                }
                catch (IOException e)
                {
                    // Each failure replaces the earlier one, so the last attempt's error is the
                    // one thrown.
                    refusal = new FlexlmException(-15, 6010);
                }
                catch (FlexlmException e)
                {
                    // An error reply keeps the server's own codes.
                    refusal = e;
                }
                // Clears a stream left by the failed attempt, so later calls connect again instead
                // of writing to it.
                out = null;
            }
        }
        throw refusal;
    }

    public void sendMessage(Message message) throws FlexlmException
    {
        // The first call on a new object opens the connection.
        if (out == null)
        {
            connect();
        }
        try
        {
            out.writeObject(message);
            out.flush();
        }
        catch (IOException e)
        {
            throw new FlexlmException(-15, 6010);
        }
    }

    /**
     * Reads one reply; an error reply is thrown as a FlexlmException with its codes.
     */
    public Message receiveMessage() throws FlexlmException
    {
        // in is set only by connect, so this must follow a connect or a sendMessage.
        Object reply;
        try
        {
            reply = in.readObject();
        }
        catch (IOException e)
        {
            throw new FlexlmException(-15, 6010);
        }
        catch (ClassNotFoundException e)
        {
            throw new FlexlmException(-42, 6011);
        }
        // A null reply fails this test too and gives (-42, 6011).
        if (!(reply instanceof Message))
        {
            throw new FlexlmException(-42, 6011);
        }
        Message message = (Message)reply;
        if (message.getType().equals("ERROR"))
        {
            // An ERROR reply carries major and minor as Integers in args 0 and 1.
            throw new FlexlmException((Integer)message.getArgs()[0], (Integer)message.getArgs()[1]);
        }
        return message;
    }

    private Object ask(String type, Object... args) throws FlexlmException
    {
        sendMessage(new Message(type, args));
        Object[] reply = receiveMessage().getArgs();
        // Only the first reply argument is used. An empty reply gives null, and a Boolean result
        // then throws NullPointerException when unboxed.
        return reply.length > 0 ? reply[0] : null;
    }

    /**
     * The server's answer to connect: version, revision, patch and the message types it handles.
     */
    private Object[] welcome() throws FlexlmException
    {
        // The welcome exists only after a connect, so asking for it connects first.
        if (out == null)
        {
            connect();
        }
        return welcome;
    }

    /**
     * True when the server named this message type in its answer to connect.
     */
    public boolean supports(String type) throws FlexlmException
    {
        // Slot 3 must be a String[]. The match is exact and case-sensitive, as List.contains does
        // it.
        return Arrays.asList((String[])welcome()[3]).contains(type);
    }

    public int getServerVersion() throws FlexlmException
    {
        return (Integer)welcome()[0];
    }

    public int getServerRevision() throws FlexlmException
    {
        return (Integer)welcome()[1];
    }

    public String getServerPatch() throws FlexlmException
    {
        return (String)welcome()[2];
    }

    /**
     * The names of the lmgrd's vendor daemons, split by spaces.
     */
    public String getDaemonList() throws FlexlmException
    {
        // Names are separated by spaces, for example "acme widgetco" in the tests.
        return (String)ask("DAEMONS");
    }

    /**
     * The features this vendor daemon serves; all of them on an lmgrd connection.
     */
    public String[] getFeatureList() throws FlexlmException
    {
        return (String[])ask("FEATURES");
    }

    /**
     * The license lines of the named feature.
     */
    public Feature[] getUnauthFeatureDetails(String featureName) throws FlexlmException
    {
        return (Feature[])ask("DETAILS", featureName);
    }

    public FeatureUsage getFeatureUsage(FeatureSpecifier fs) throws FlexlmException
    {
        return (FeatureUsage)ask("USAGE", fs.getName());
    }

    public ServerInfo getServerInfo() throws FlexlmException
    {
        return (ServerInfo)ask("INFO");
    }

    public void forceCheckin(String feature, String user, String node, String display) throws FlexlmException
    {
        // Both CHECKIN forms share one type and differ by arguments: four strings here, a feature
        // and an Integer handle below.
        ask("CHECKIN", feature, user, node, display);
    }

    /**
     * Checks in the checkout with this handle, as getUserlist reports it.
     */
    public void forceCheckin(String feature, int numberInQueue) throws FlexlmException
    {
        ask("CHECKIN", feature, numberInQueue);
    }

    public void switchReportLog(String newpath) throws FlexlmException
    {
        ask("REPORTLOG", newpath);
    }

    /**
     * Moves the current report log to the path given and starts a new one at the old path.
     */
    public void newReportLog(String oldlogNewpath) throws FlexlmException
    {
        ask("NEWREPORTLOG", oldlogNewpath);
    }

    public void switchDebugLog(String newpath) throws FlexlmException
    {
        ask("DEBUGLOG", newpath);
    }

    /**
     * The checkouts of this user or host.
     */
    public Userlist getUserlist(String userorhost) throws FlexlmException
    {
        return (Userlist)ask("USERS", userorhost);
    }

    public void shutdownServer(boolean force) throws FlexlmException
    {
        // An empty vendor name stands for the whole server. force is sent as a Boolean.
        ask("SHUTDOWN", "", force);
    }

    public void shutdownVendor(String vendor, boolean force) throws FlexlmException
    {
        ask("SHUTDOWN", vendor, force);
    }

    public void rereadLicenses() throws FlexlmException
    {
        // The empty name rereads every vendor's lines.
        rereadLicenses("");
    }

    /**
     * Rereads only the lines of this vendor daemon; an empty name rereads all.
     */
    public void rereadLicenses(String vendor) throws FlexlmException
    {
        ask("REREAD", vendor);
    }

    public String getLicenseFilePaths() throws FlexlmException
    {
        return (String)ask("PATHS");
    }

    /**
     * True when this server is the master of its license: its SERVER line comes first.
     */
    public boolean originalIsMaster() throws FlexlmException
    {
        // Without a host, ISMASTER asks about this server. With one, it asks about that host.
        return (Boolean)ask("ISMASTER");
    }

    /**
     * True when host is the host of the master named in this server's license.
     */
    public boolean isMaster(String host) throws FlexlmException
    {
        return (Boolean)ask("ISMASTER", host);
    }
}
