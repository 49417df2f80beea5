package com.sellevia.flexlm;

/**
 * Constants shared by the license manager classes.
 */
public interface FlexlmConstants
{
}
