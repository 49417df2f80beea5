package com.sellevia.flexlm;

/**
 * Several failures at once, such as one for each port of a scan that found nothing.
 */
public class FlexlmListException extends FlexlmException
{
    private final FlexlmException[] exceptions;

    public FlexlmListException(int major, int minor, FlexlmException[] exceptions)
    {
        super(major, minor);
        // The array is kept as given, not copied, so the caller's later changes show through
        // getExceptions.
        this.exceptions = exceptions;
    }

    public FlexlmException[] getExceptions()
    {
        return exceptions;
    }
}
