package com.sellevia.flexlm.fulfillstatus;

import java.io.Serializable;

/**
 * The fulfillment records that matched a StatusSpec. With detail each record is {fulfillment id,
 * product id, entitlement id, feature...}; without, {fulfillment id}.
 */
public class StatusHandle implements Serializable
{
    private final String[][] records;

    /**
     * Records are kept as given. Their length depends on whether detail was asked for.
     */
    public StatusHandle(String[][] records)
    {
        this.records = records;
    }

    public String[][] getRecords()
    {
        return records;
    }
}
