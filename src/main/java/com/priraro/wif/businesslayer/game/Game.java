/*
 * Static trivia helpers for high scores, badge ranking and keeping a local question store stocked
 * from the server. The high score is the larger of the account user's and local user's scores, and
 * a badge list built on first use is scanned for the highest threshold the score reaches. The
 * refresh methods call the API, then on the UI thread replace the leaderboard tables or add parsed
 * questions, calling the completion handler whether or not the request succeeded. getNextQuestion
 * takes the first stored question, deletes it, marks it seen and starts a background top-up before
 * returning an unmanaged copy.
 */
package com.priraro.wif.businesslayer.game;

import android.app.Activity;

import com.priraro.wif.R;
import com.priraro.wif.businesslayer.api.API;
import com.priraro.wif.businesslayer.user.UserHelper;
import com.priraro.wif.datalayer.classes.Question;
import com.priraro.wif.datalayer.classes.QuestionCorrect;
import com.priraro.wif.datalayer.classes.QuestionSeen;
import com.priraro.wif.datalayer.model.ModelHelper;
import com.priraro.wif.datalayer.model.other.LeaderboardParser;
import com.priraro.wif.datalayer.model.other.LeaderboardSnippetParser;
import com.priraro.wif.datalayer.model.other.QuestionParser;
import com.priraro.wif.datalayer.model.other.QuestionUnmanaged;
import com.priraro.wif.servicelayer.api.APICompletionHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class Game
{
    /**
     * refreshTrivia fetches only when fewer than this many questions are stored; e.g. 49 triggers
     * a fetch, 50 does not.
     */
    private static final int kQuestionThreshold = 50;
    /**
     * Filled by setUpBadges the first time getRanking finds it empty.
     */
    private static final List< HashMap< String, Object > > m_badges = new ArrayList< HashMap< String, Object > >();

    public static int getHighScore()
    {
        int userHighScore = 0;
        int localHighScore = 0;

        if( UserHelper.getInstance().getUser() != null )
        {
            userHighScore = UserHelper.getInstance().getUser().getHighScore();
        }

        if( UserHelper.getInstance().getLocalUser() != null )
        {
            localHighScore = UserHelper.getInstance().getLocalUser().getHighScore();
        }

        // A missing user counts as 0, so the result is never below 0.
        int highScore = userHighScore;

        if( localHighScore > highScore )
        {
            highScore = localHighScore;
        }

        return highScore;
    }

    /**
     * Order does not matter to getRanking, which scans every entry for the best match.
     */
    private static void setUpBadges()
    {
        // Guru
        HashMap< String, Object > guru = new HashMap< String, Object >();
        guru.put( "title", "Guru" );
        guru.put( "image", R.mipmap.triviagurul );
        guru.put( "requiredScore", 2000 );
        m_badges.add( guru );

        // Grand Master
        HashMap< String, Object > grandMaster = new HashMap< String, Object >();
        grandMaster.put( "title", "Grand master" );
        grandMaster.put( "image", R.mipmap.triviagrandmasterl );
        grandMaster.put( "requiredScore", 1500 );
        m_badges.add( grandMaster );

        // Master
        HashMap< String, Object > master = new HashMap< String, Object >();
        master.put( "title", "Master" );
        master.put( "image", R.mipmap.triviamasterl );
        master.put( "requiredScore", 900 );
        m_badges.add( master );

        // Geek
        HashMap< String, Object > geek = new HashMap< String, Object >();
        geek.put( "title", "Geek" );
        geek.put( "image", R.mipmap.triviageekl );
        geek.put( "requiredScore", 600 );
        m_badges.add( geek );

        // Beginner
        HashMap< String, Object > beginner = new HashMap< String, Object >();
        beginner.put( "title", "Beginner" );
        beginner.put( "image", R.mipmap.triviabeginnerl );
        beginner.put( "requiredScore", 250 );
        m_badges.add( beginner );

        // Novice
        HashMap< String, Object > novice = new HashMap< String, Object >();
        novice.put( "title", "Novice" );
        novice.put( "image", R.mipmap.trivianovicel );
        novice.put( "requiredScore", 0 );
        // A 0 threshold means every non-negative score gets at least Novice.
        m_badges.add( novice );
    }

    private static HashMap< String, Object > getRanking( int highScore )
    {
        // A negative score matches no badge and this empty map is returned, so the image and title
        // getters read null from it.
        HashMap< String, Object > bestRanking = new HashMap< String, Object >();

        if( m_badges.size() == 0 )
        {
            setUpBadges();
        }

        int requiredScore, bestRequiredScore;

        bestRequiredScore = -1;

        for( HashMap< String, Object > ranking : m_badges )
        {
            requiredScore = ( Integer )ranking.get( "requiredScore" );

            // Keeps the highest threshold not above the score; e.g. 1000 passes 900, 600, 250 and
            // 0 and ends on Master.
            if( highScore >= requiredScore && requiredScore > bestRequiredScore )
            {
                bestRequiredScore = requiredScore;

                bestRanking = ranking;
            }
        }

        return bestRanking;
    }

    public static int getRankingImage( int highScore )
    {
        HashMap< String, Object > ranking = getRanking( highScore );

        return ( Integer )ranking.get( "image" );
    }

    public static String getRankingTitle( int highScore )
    {
        HashMap< String, Object > ranking = getRanking( highScore );

        return ( String )ranking.get( "title" );
    }

    public static boolean isHighScoreUpdateRequired()
    {
        int userHighScore = 0;
        int localHighScore = 0;

        if( UserHelper.getInstance().getUser() != null )
        {
            userHighScore = UserHelper.getInstance().getUser().getHighScore();
        }

        if( UserHelper.getInstance().getLocalUser() != null )
        {
            localHighScore = UserHelper.getInstance().getLocalUser().getHighScore();
        }

        // True when the local score beats the account score, e.g. local 800 against account 650;
        // equal scores need no update.
        return ( localHighScore > userHighScore );
    }

    public static void sendHighscore( int highScore, final APICompletionHandler completionHandler )
    {
        API.getInstance().triviaScore( highScore, completionHandler );
    }

    public static void refreshLeaderboardSnippet( final Activity activity, final ModelHelper db, final GameCompletionHandler completionHandler )
    {
        API.getInstance().triviaLeaderboardSnippet( new APICompletionHandler()
        {
            @Override
            public void completionHandler( final int responseStatus, final JSONObject responseData )
            {
                activity.runOnUiThread( new Runnable()
                {
                    @Override
                    public void run()
                    {
                        // On failure the old snippet rows are kept; on success they are cleared
                        // first so only the new reply's rows remain.
                        if( 200 == responseStatus )
                        {
                            db.deleteEntryInTable( "table_leaderboard_snippet", null, null );

                            // Parse
                            LeaderboardSnippetParser lbParser = new LeaderboardSnippetParser();
                            lbParser.parse( responseData, db );

                            // Save the users ranking.
                            if( -1 != lbParser.getRank() )
                            {
                                UserHelper.getInstance().setUserRank( lbParser.getRank() );
                            }
                        }

                        // Runs on the UI thread in every case, so callers can update views here.
                        completionHandler.completionHandler();
                    }
                } );
            }
        } );
    }

    public static void refreshLeaderboard( final Activity activity, final ModelHelper db, final GameCompletionHandler completionHandler )
    {
        API.getInstance().triviaLeaderboard( new APICompletionHandler()
        {
            @Override
            public void completionHandler( final int responseStatus, final JSONObject responseData )
            {
                activity.runOnUiThread( new Runnable()
                {
                    @Override
                    public void run()
                    {
                        if( 200 == responseStatus )
                        {
                            db.deleteEntryInTable( "table_leaderboard", null, null );

                            // Parse
                            LeaderboardParser lbParser = new LeaderboardParser();
                            lbParser.parse( responseData, db );

                            // Save the users ranking.
                            if( -1 != lbParser.getRank() )
                            {
                                UserHelper.getInstance().setUserRank( lbParser.getRank() );
                            }
                        }

                        completionHandler.completionHandler();
                    }
                } );
            }
        } );
    }

    public static void refreshTrivia( final Activity activity, final ModelHelper db, final GameCompletionHandler completionHandler )
    {
        // Loads every stored question only to count them.
        List< Question > questions = Question.get( null, null, null, db );

        int numQuestions = questions.size();

        if( numQuestions < kQuestionThreshold )
        {
            // Snapshots taken before the request, so only the ids actually sent are deleted later;
            // records added meanwhile stay for the next fetch.
            final List< QuestionCorrect > correctQuestions = QuestionCorrect.get( null, null, null, db );
            final List< QuestionSeen > seenQuestions = QuestionSeen.get( null, null, null, db );

            API.getInstance().triviaQuestions( correctQuestions, seenQuestions, new APICompletionHandler()
            {
                @Override
                public void completionHandler( final int responseStatus, final JSONObject responseData )
                {
                    // A failed or empty reply keeps the correct and seen records, so they are sent
                    // again on the next fetch.
                    if( 200 == responseStatus && responseData != null )
                    {
                        activity.runOnUiThread( new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                QuestionParser qParser = new QuestionParser();
                                qParser.parse( responseData, db );

                                // Remove correctQuestions
                                if( UserHelper.getInstance().isUserLoggedIn() )
                                {
                                    for( QuestionCorrect question : correctQuestions )
                                    {
                                        db.deleteEntryInTable( "table_question_correct", "id=?", new String[]{ String.valueOf( question.getId() ) } );
                                    }

                                    // Remove seenQuestions
                                    for( QuestionSeen question : seenQuestions )
                                    {
                                        db.deleteEntryInTable( "table_question_seen", "id=?", new String[]{ String.valueOf( question.getId() ) } );
                                    }
                                }

                                completionHandler.completionHandler();
                            }
                        } );
                    }
                    else
                    {
                        // Runs on the API callback thread here, not through runOnUiThread as on
                        // success.
                        completionHandler.completionHandler();
                    }
                }
            } );
        }
        else
        {
            // Enough questions stored: nothing is fetched and the handler runs at once on the
            // caller's thread.
            completionHandler.completionHandler();
        }
    }

    public static QuestionUnmanaged getNextQuestion( final Activity activity, final ModelHelper db )
    {
        List< Question > questions = Question.get( null, null, null, db );
        int numQuestions = questions.size();

        Question question = null;

        if( numQuestions > 0 )
        {
            // Takes whichever row the query returns first.
            question = questions.get( 0 );
        }

        QuestionUnmanaged questionUnmanaged = null;

        if( question != null )
        {
            // Copied before the row is deleted below, so the caller keeps the question data.
            questionUnmanaged = new QuestionUnmanaged( question );
        }

        if( question != null )
        {
            db.deleteEntryInTable( "table_question", "id=?", new String[]{ String.valueOf( question.getId() ) } );
            // Seen before the refresh below, or the server sends it again and it is asked twice
            QuestionSeen.getOrCreate( question.getId(), db );
        }
        // Fire-and-forget top-up that the returned question does not wait for; it also runs when
        // the store was empty, so a later call can find new questions.
        refreshTrivia( activity, db, new GameCompletionHandler()
        {
            @Override
            public void completionHandler()
            {
            }
        } );

        // Null when no questions were stored.
        return questionUnmanaged;
    }
}
