/*
 * Holds the five filter values of a fulfillment status query, each fixed at construction and read
 * through its getter. They match argument slots 0 to 4 of FulfillStatusMessage in the same order.
 */
package com.sellevia.flexlm.fulfillstatus;

/**
 * Which fulfillment records to report, and whether with detail. A null or empty id or feature
 * name matches any.
 */
public class StatusSpec
{
    /**
     * False asks only for each record's fulfillment id; true adds the product id, the entitlement
     * id and the features, as StatusHandle lists them.
     */
    private final boolean detail;
    private final String fulfillmentId;
    private final String productId;
    private final String entitlementId;
    private final String featureName;

    public StatusSpec(boolean detail, String fulfillmentId, String productId, String entitlementId,
            String featureName)
    {
        this.detail = detail;
        this.fulfillmentId = fulfillmentId;
        this.productId = productId;
        this.entitlementId = entitlementId;
        this.featureName = featureName;
    }

    public boolean getDetail()
    {
        return detail;
    }

    public String getFulfillmentId()
    {
        return fulfillmentId;
    }

    public String getProductId()
    {
        return productId;
    }

    public String getEntitlementId()
    {
        return entitlementId;
    }

    public String getFeatureName()
    {
        return featureName;
    }
}
