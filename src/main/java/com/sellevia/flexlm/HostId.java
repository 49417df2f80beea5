package com.sellevia.flexlm;

/**
 * A value that names a machine, such as one that a vendor defines.
 */
public abstract class HostId
{
    /**
     * A code computed from the text of this host id.
     */
    public int getCryptCode()
    {
        // Equal text always gives an equal code, because String.hashCode depends only on the
        // characters. Different text may still share a code.
        return toString().hashCode();
    }
}
