/*
 * Checks that VendorHostIdProxy compares by its vendor string: equal strings match, collapse to
 * one entry in a HashSet and give the same crypt code, and toString and getValue return the
 * string.
 */
package com.sellevia.flexlm.mgmt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.HashSet;
import java.util.List;
import org.junit.Test;

public class VendorHostIdProxyTest
{
    @Test
    public void matchesEqualVendorStringsOnly()
    {
        VendorHostIdProxy id = new VendorHostIdProxy("ABC-1");
        assertTrue(id.matches(new VendorHostIdProxy("ABC-1")));
        assertFalse(id.matches(new VendorHostIdProxy("ABC-2")));
        assertEquals("ABC-1", id.toString());
        assertEquals("ABC-1", id.getValue());
        assertEquals(1, new HashSet<>(List.of(id, new VendorHostIdProxy("ABC-1"))).size());
        assertEquals(new VendorHostIdProxy("ABC-1").getCryptCode(), id.getCryptCode());
    }
}
