/*
 * Wraps a vendor host-id string as a HostId, with equality, hashing, text and value all taken from
 * that one string. It always reports itself as the current host, and matches defers to equals.
 */
package com.sellevia.flexlm.mgmt;

import com.sellevia.flexlm.HostId;

import java.util.Objects;

public class VendorHostIdProxy extends HostId
{
    private String sVendorHostId;

    /**
     * Leaves sVendorHostId null; createNew can still be called on such an instance to build a
     * populated proxy.
     */
    VendorHostIdProxy()
    {

    }

    public VendorHostIdProxy( String sVendorHostId )
    {
        super();
        this.sVendorHostId = sVendorHostId;
    }

    /**
     * Builds a new proxy rather than changing this one, so the receiver keeps its value.
     */
    public HostId createNew( String sVendorHostId )
    {
        return new VendorHostIdProxy( sVendorHostId );
    }

    public boolean isCurrentHost()
    {
        return true;
    }

    public boolean matches( HostId host )
    {
        return equals(host);
    }

    @Override
    public boolean equals( Object obj )
    {
        if(obj == null)
            return false;
        if(obj == this)
            return true;
        // Other HostId subtypes are unequal even if their text matches, because only proxies
        // compare by string.
        if( !(obj instanceof VendorHostIdProxy))
            return false;
        VendorHostIdProxy host = (VendorHostIdProxy)obj;
        return sVendorHostId.equals(host.sVendorHostId);
    }

    @Override
    public int hashCode()
    {
        return Objects.hashCode(sVendorHostId);
    }

    @Override
    public String toString()
    {
        return sVendorHostId;
    }

    /**
     * Returns an empty array rather than null, so callers can iterate without a null check.
     */
    public HostId[] getCurrentHostIds()
    {
        return new HostId[0];
    }

    public String getKeyword()
    {
        return null;
    }

    public int getType()
    {
        return Integer.MAX_VALUE;
    }

    @Override
    public int getCryptCode()
    {
        return super.getCryptCode();
    }

    public Object getValue()
    {
        return sVendorHostId;
    }

}
