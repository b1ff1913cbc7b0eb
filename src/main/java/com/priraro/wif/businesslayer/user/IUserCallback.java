package com.priraro.wif.businesslayer.user;

/**
 * Outcome of a user call to the server.
 */
public interface IUserCallback
{
    /**
     * Called once per request; false covers a server refusal and an unreadable reply alike.
     */
    void completionHandler( boolean success );
}
