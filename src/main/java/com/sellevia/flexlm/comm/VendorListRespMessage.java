package com.sellevia.flexlm.comm;

/**
 * The answer to a VendorListMessage: the vendor names.
 */
public class VendorListRespMessage extends Message
{
    public VendorListRespMessage(String[] vendors)
    {
        // The cast passes the array as a single argument instead of spreading it into the varargs.
        super("VENDORS", (Object)vendors);
    }

    public String[] getVendors()
    {
        return (String[])args[0];
    }
}
