/*
 * Runs one trivia game. start resets score and lives and asks the first question; answer adds
 * points or takes a life and, after a fixed delay, roundEnd either asks the next question or ends
 * the game. Everything shown to the player goes through the delegate, which must be set before
 * start. When the store runs out of questions a new high score is saved locally and the delegate
 * is asked to replenish; at game over a new high score is also sent to the server for logged-in
 * users before the delegate is told.
 */
package com.priraro.wif.businesslayer.game;

import android.app.Activity;

import com.priraro.wif.WorldInFiguresActivity;
import com.priraro.wif.businesslayer.api.API;
import com.priraro.wif.businesslayer.user.UserHelper;
import com.priraro.wif.datalayer.model.ModelHelper;
import com.priraro.wif.datalayer.model.other.LeaderboardSnippetParser;
import com.priraro.wif.datalayer.model.other.QuestionUnmanaged;
import com.priraro.wif.servicelayer.api.APICompletionHandler;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class GameSession
{
    // CONSTANTS
    private static final int kMinPoints = 20;
    /**
     * Together with kMinPoints, set on every question as its point range.
     */
    private static final int kMaxPoints = 100;
    /**
     * Passed to the delegate with kPointsDelay each time a question is asked.
     */
    private static final int kPointsStep = 1;
    private static final int kNumLives = 3;
    private static final int kPointsDelay = 250;
    /**
     * Milliseconds between an answer and the next round, used with Timer.schedule.
     */
    private static final int kAnswerWait = 2500;

    // MEMBER VARIABLES
    private Activity m_activity = null;
    /**
     * Reset by start; the total grows only on correct answers.
     */
    private int m_gameTotal = 0;
    /**
     * Counts down from kNumLives, one per wrong answer; roundEnd ends the game at 0.
     */
    private int m_lives = 0;
    private GameSessionDelegate m_delegate = null;

    // CONSTRUCTOR
    public GameSession( Activity activity )
    {
        m_activity = activity;
    }

    // SETTERS
    public void setDelegate( GameSessionDelegate delegate )
    {
        m_delegate = delegate;
    }

    // HELPERS
    private QuestionUnmanaged getNextQuestion()
    {
        // The cast requires the session's activity to be a WorldInFiguresActivity, which supplies
        // the database helper.
        WorldInFiguresActivity activity = ( WorldInFiguresActivity )m_activity;

        ModelHelper modelHelper = activity.getModelHelper();

        // Also removes the question from the store and starts a background refill.
        QuestionUnmanaged question = Game.getNextQuestion( m_activity, modelHelper );

        if( question != null )
        {
            question.setMaxPoints( kMaxPoints );
            question.setMinPoints( kMinPoints );
        }

        return question;
    }

    private void submitScore( int score, final GameCompletionHandler completionHandler )
    {
        API.getInstance().triviaScore( score, new APICompletionHandler()
        {
            @Override
            public void completionHandler( final int responseStatus, final JSONObject responseData )
            {
                m_activity.runOnUiThread( new Runnable()
                {
                    @Override
                    public void run()
                    {
                        if( 200 == responseStatus )
                        {
                            WorldInFiguresActivity activity = ( WorldInFiguresActivity )m_activity;
                            ModelHelper modelHelper = activity.getModelHelper();
                            // Clears the snippet so the leaderboard in the score reply replaces
                            // it.
                            modelHelper.deleteEntryInTable( "table_leaderboard_snippet", null, null );
                            LeaderboardSnippetParser lbParser = new LeaderboardSnippetParser();
                            lbParser.parse( responseData, modelHelper );

                            try
                            {
                                // A reply without data.rank throws here and leaves the stored rank
                                // unchanged.
                                JSONObject data = responseData.getJSONObject( "data" );
                                int rank = data.getInt( "rank" );
                                UserHelper.getInstance().setUserRank( rank );
                            }
                            catch( Exception ignored )
                            {
                            }
                        }
                    }
                } );

                // Called straight away on the callback thread, not after the UI-thread block, so
                // it can run before the rank is saved.
                completionHandler.completionHandler();
            }
        } );
    }

    private void updateHighScore( boolean submitToServer, final GameCompletionHandler completionHandler )
    {
        int highScore = Game.getHighScore();

        // Only a total above the best of local and account scores is stored; e.g. 700 against a
        // best of 650 is saved, 650 is not.
        if( m_gameTotal > highScore )
        {
            UserHelper.getInstance().setUserHighScore( m_gameTotal );

            if( submitToServer )
            {
                // Guests keep the new score locally only.
                if( UserHelper.getInstance().isUserLoggedIn() )
                {
                    submitScore( m_gameTotal, new GameCompletionHandler()
                    {
                        @Override
                        public void completionHandler()
                        {
                            completionHandler.completionHandler();
                        }
                    } );
                }
                else
                {
                    completionHandler.completionHandler();
                }
            }
            else
            {
                completionHandler.completionHandler();
            }
        }
        else
        {
            completionHandler.completionHandler();
        }
    }

    private void askQuestion()
    {
        QuestionUnmanaged question = getNextQuestion();

        if( question != null )
        {
            m_delegate.askQuestion( question, kPointsStep, kPointsDelay );
        }
        else
        {
            // Out of questions: a new high score is saved locally without contacting the server,
            // then the delegate is asked to replenish.
            updateHighScore( false, new GameCompletionHandler()
            {
                @Override
                public void completionHandler()
                {

                }
            } );

            m_delegate.replenish();
        }
    }

    private void gameOver()
    {
        updateHighScore( true, new GameCompletionHandler()
        {
            @Override
            public void completionHandler()
            {
                // The delegate is told on the UI thread because this handler can run on the API
                // callback thread.
                m_activity.runOnUiThread( new Runnable()
                {
                    @Override
                    public void run()
                    {
                        m_delegate.gameOver();
                    }
                } );
            }
        } );
    }

    public void roundEnd()
    {
        // Called from the Timer thread in answer, so the work moves to the UI thread.
        m_activity.runOnUiThread( new Runnable()
        {
            @Override
            public void run()
            {
                // With lives left the game goes on even if the last answer was wrong.
                if( m_lives > 0 )
                {
                    askQuestion();
                }
                else
                {
                    gameOver();
                }
            }
        } );
    }

    // INTERFACE
    public void start()
    {
        m_gameTotal = 0;
        m_lives = kNumLives;

        // Shows the reset values, 0 points and kNumLives lives, before the first question.
        m_delegate.update( m_gameTotal, m_lives );

        askQuestion();
    }

    public void answer( int numPoints, boolean correct )
    {
        if( correct )
        {
            // numPoints comes from the delegate, so the total rises by what the question was worth
            // when answered.
            m_gameTotal += numPoints;
        }
        else
        {
            m_lives -= 1;
        }

        m_delegate.update( m_gameTotal, m_lives );

        // New Round after delay.
        final Timer timer = new Timer();

        // A new Timer is made per answer; the task cancels it once fired so its thread ends.
        TimerTask timerTask = new TimerTask()
        {
            @Override
            public void run()
            {
                timer.cancel();
                roundEnd();
            }
        };

        timer.schedule( timerTask, kAnswerWait );
    }
}
