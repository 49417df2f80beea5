package com.sellevia.flexlm.comm;

/**
 * Asks for the fulfillment records that match its values; a null or empty value matches any.
 */
public class FulfillStatusMessage extends Message
{
    public FulfillStatusMessage()
    {
        // There are five slots, in this order: detail, fulfillment id, product id, entitlement id,
        // feature name. A slot never set stays null.
        super("FULFILL", new Object[5]);
    }

    public void setDetail(boolean detail)
    {
        args[0] = detail;
    }

    public void setFulfillId(String fulfillId)
    {
        args[1] = fulfillId;
    }

    public void setProductId(String productId)
    {
        args[2] = productId;
    }

    public void setEntitlementId(String entitlementId)
    {
        args[3] = entitlementId;
    }

    public void setFeatureName(String featureName)
    {
        args[4] = featureName;
    }
}
