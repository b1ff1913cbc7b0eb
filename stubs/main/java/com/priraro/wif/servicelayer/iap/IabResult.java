package com.priraro.wif.servicelayer.iap;

/**
 * Stand-in for the store billing library's result: a response code (0 is success) and a message.
 */
public class IabResult
{
    private final int m_response;
    private final String m_message;

    public IabResult( int response, String message )
    {
        m_response = response;
        m_message = message;
    }

    /**
     * Gives the message as passed, unlike the real IabResult, which adds the response's
     * description to it.
     */
    public String getMessage()
    {
        return m_message;
    }

    public boolean isSuccess()
    {
        return m_response == 0;
    }

    public boolean isFailure()
    {
        return !isSuccess();
    }
}
