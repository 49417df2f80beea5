package com.sellevia.flexlm.mgmt;

import java.io.Serializable;
import java.net.InetAddress;
import java.net.UnknownHostException;

/**
 * Who asks: the user name and host of this process, sent with each connection to a license server.
 */
public class adminInfo implements Serializable
{
    /**
     * user.name is read once per object. If the property is unset, toString shows "null".
     */
    private final String user = System.getProperty("user.name");
    private String host = "localhost";

    public adminInfo()
    {
        try
        {
            // If the local name lookup fails, the default stays.
            host = InetAddress.getLocalHost().getHostName();
        }
        catch (UnknownHostException e)
        {
            // Keep "localhost"
        }
    }

    @Override
    public String toString()
    {
        return user + "@" + host;
    }
}
