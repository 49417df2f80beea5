package com.sellevia.flexlm.comm;

import com.sellevia.flexlm.FlexlmException;
import com.sellevia.flexlm.licsource.LicenseServer;

import java.io.Serializable;

/**
 * A request or a reply between a client and a license server: a type, such as "FEATURES", and its
 * arguments. An error reply has the type "ERROR" and the major and minor codes as arguments.
 */
public class Message implements Serializable
{
    private final String type;
    protected final Object[] args;

    /**
     * args is kept, not copied, so subclasses fill their slots through it after construction.
     */
    public Message(String type, Object... args)
    {
        this.type = type;
        this.args = args;
    }

    public String getType()
    {
        return type;
    }

    public Object[] getArgs()
    {
        return args;
    }

    /**
     * True when the server named this message's type in its answer to connect.
     */
    public boolean isSupportedBy(LicenseServer server) throws FlexlmException
    {
        // This can connect first, because supports reads the server's answer to connect.
        return server.supports(type);
    }
}
