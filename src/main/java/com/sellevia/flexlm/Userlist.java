package com.sellevia.flexlm;

import java.io.Serializable;
import java.util.Vector;

/**
 * The checkouts held by one user or host. Each is {feature, user, node, display}, with the
 * handle that forceCheckin(feature, numberInQueue) takes.
 */
public class Userlist implements Serializable
{
    /**
     * The two vectors stay parallel because add appends to both. Index i of one matches index i of
     * the other.
     */
    private final Vector<String[]> checkouts = new Vector<>();
    private final Vector<Integer> handles = new Vector<>();

    public void add(String[] checkout, int handle)
    {
        checkouts.add(checkout);
        handles.add(handle);
    }

    public int size()
    {
        return checkouts.size();
    }

    public String[] getCheckout(int i)
    {
        return checkouts.get(i);
    }

    /**
     * This is the handle for checkout i. Pass it with the feature to forceCheckin(feature,
     * numberInQueue).
     */
    public int getHandle(int i)
    {
        return handles.get(i);
    }
}
