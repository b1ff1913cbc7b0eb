/*
 * Callbacks the session uses to drive the UI: show a question, refresh score and lives, request
 * more questions, end the game.
 */
package com.priraro.wif.businesslayer.game;

import com.priraro.wif.datalayer.model.other.QuestionUnmanaged;

public interface GameSessionDelegate
{
    void askQuestion( QuestionUnmanaged question, int pointsStep, int pointsDelay );

    void replenish();

    void gameOver();

    void update( int gameTotal, int numLives );
}
