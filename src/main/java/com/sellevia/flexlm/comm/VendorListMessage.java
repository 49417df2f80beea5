package com.sellevia.flexlm.comm;

/**
 * Asks which vendors a vendor daemon serves features for.
 */
public class VendorListMessage extends Message
{
    public VendorListMessage()
    {
        // There is one slot, the vendor daemon name. It stays null until setVendorName is called.
        super("VENDORS", new Object[1]);
    }

    public void setVendorName(String vendorDaemon)
    {
        args[0] = vendorDaemon;
    }
}
