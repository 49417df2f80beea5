/*
 * Holds the host, port, version string and license path that LicenseServer.getServerInfo returns,
 * each set once in the constructor and read back through its getter.
 */
package com.sellevia.flexlm;

import java.io.Serializable;

/**
 * What a license server says of itself: host, port, version string and license path.
 */
public class ServerInfo implements Serializable
{
    private final String host;
    private final int port;
    private final String version;
    private final String licensePath;

    /**
     * No value is checked, so a null host, version or path is kept and returned as it is.
     */
    public ServerInfo(String host, int port, String version, String licensePath)
    {
        this.host = host;
        this.port = port;
        this.version = version;
        this.licensePath = licensePath;
    }

    public String getHost()
    {
        return host;
    }

    public int getPort()
    {
        return port;
    }

    public String getVersion()
    {
        return version;
    }

    public String getLicensePath()
    {
        return licensePath;
    }
}
