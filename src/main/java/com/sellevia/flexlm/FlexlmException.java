package com.sellevia.flexlm;

/**
 * A failure reported by a license server or by this library, with a major and a minor code.
 * Major -15: cannot connect, or the daemon is down; -18: not supported; -42: bad argument or reply.
 */
public class FlexlmException extends Exception
{
    private final int major;
    private final int minor;

    public FlexlmException(int major, int minor)
    {
        // The message carries both codes. For example, (-15, 6010) gives "License manager error
        // -15,6010".
        super("License manager error " + major + "," + minor);
        this.major = major;
        this.minor = minor;
    }

    public int getMajor()
    {
        return major;
    }

    public int getMinor()
    {
        return minor;
    }
}
