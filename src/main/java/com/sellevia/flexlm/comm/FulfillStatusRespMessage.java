/*
 * Carries one StatusHandle as its only argument, under the same type "FULFILL" as the request, and
 * getStatusHandle casts it back.
 */
package com.sellevia.flexlm.comm;

import com.sellevia.flexlm.fulfillstatus.StatusHandle;

/**
 * The answer to a FulfillStatusMessage.
 */
public class FulfillStatusRespMessage extends Message
{
    public FulfillStatusRespMessage(StatusHandle handle)
    {
        super("FULFILL", handle);
    }

    public StatusHandle getStatusHandle()
    {
        return (StatusHandle)args[0];
    }
}
