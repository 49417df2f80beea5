package com.sellevia.flexlm.misc;

/**
 * Constants used inside the library only.
 */
public interface FlexlmInternalConstants
{
}
