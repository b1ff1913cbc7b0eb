/*
 * Argument-less callback run when an asynchronous game step finishes.
 */
package com.priraro.wif.businesslayer.game;

public interface GameCompletionHandler
{
    void completionHandler();
}
