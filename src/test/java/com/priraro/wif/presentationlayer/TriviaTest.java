/*
 * Plays the trivia feature through its screens: the home screen with best score, badge, rank and a
 * leaderboard extract; the play screen; the game-over, replenish, leaderboard, suggestion and
 * about screens. The helpers read what fragments show. The score labels are read through a private
 * field, and images through the resource id the drawable came from. To answer right or wrong on
 * purpose, tapAnswer looks up the shown question in the bundled JSON resource to learn its correct
 * answer. The tests wait with idleUntil for values that load asynchronously. One test holds the
 * server's monitor while it leaves screens, so their replies arrive only after they are gone.
 */
package com.priraro.wif.presentationlayer;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.priraro.wif.AppTest;
import com.priraro.wif.R;
import com.priraro.wif.WorldInFiguresActivity;
import com.priraro.wif.businesslayer.game.Game;
import com.priraro.wif.businesslayer.user.UserHelper;
import com.priraro.wif.datalayer.classes.QuestionSeen;
import com.priraro.wif.presentationlayer.controllers.other.HomeFragment;
import com.priraro.wif.presentationlayer.controllers.other.MessageFragment;
import com.priraro.wif.presentationlayer.controllers.trivia.TriviaAboutFragment;
import com.priraro.wif.presentationlayer.controllers.trivia.TriviaHomeFragment;
import com.priraro.wif.presentationlayer.controllers.trivia.TriviaLeaderboardFragment;
import com.priraro.wif.presentationlayer.controllers.trivia.TriviaOverFragment;
import com.priraro.wif.presentationlayer.controllers.trivia.TriviaPlayFragment;
import com.priraro.wif.presentationlayer.controllers.trivia.TriviaReplenishFragment;
import com.priraro.wif.presentationlayer.controllers.trivia.TriviaSuggestionFragment;
import com.priraro.wif.presentationlayer.views.DigitalLabel;

import androidx.fragment.app.Fragment;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class TriviaTest extends AppTest
{
    /**
     * Index i holds the button for answer number i + 1, so the 1-based correctAnswer must be
     * shifted down by one.
     */
    private static final int[] kAnswerButtons = { R.id.fragment_triviaplay_answer1_button, R.id.fragment_triviaplay_answer2_button,
        R.id.fragment_triviaplay_answer3_button, R.id.fragment_triviaplay_answer4_button };

    // What a digital label shows
    private static String digits( Fragment fragment, int id ) throws Exception
    {
        // DigitalLabel keeps its shown text in the private field m_value, so renaming that field
        // makes this lookup throw NoSuchFieldException.
        Field value = DigitalLabel.class.getDeclaredField( "m_value" );
        value.setAccessible( true );
        return ( String )value.get( fragment.getView().findViewById( id ) );
    }

    private static int image( Fragment fragment, int id )
    {
        // Throws if the view is not an ImageView or has no drawable.
        return shadowOf( ( ( ImageView )fragment.getView().findViewById( id ) ).getDrawable() ).getCreatedFromResId();
    }

    // The stand-in's question with this text
    private static JSONObject question( String text ) throws Exception
    {
        // The JSON resource is read again on each call, and the first question whose text matches
        // exactly is returned.
        try( InputStream in = TriviaTest.class.getResourceAsStream( "/api-data.json" ) )
        {
            JSONArray questions = new JSONObject( new String( in.readAllBytes(), StandardCharsets.UTF_8 ) ).getJSONArray( "questions" );
            for( int i = 0; i < questions.length(); i++ )
            {
                if( questions.getJSONObject( i ).getString( "question" ).equals( text ) )
                {
                    return questions.getJSONObject( i );
                }
            }
        }
        // Reached only after the stream closes with no match, so a question text changed in the
        // data fails the test with a clear message.
        throw new AssertionError( "no question " + text );
    }

    // Waits for a question other than the last one, and gives its text
    private static String nextQuestion( TriviaPlayFragment play, String last )
    {
        // Both conditions are needed: the buttons may already be visible while the previous
        // question is still shown, and the text may change before the buttons appear.
        idleUntil( "a new question", () -> play.getView().findViewById( R.id.fragment_triviaplay_answer1_button ).getVisibility() == View.VISIBLE
            && !text( play, R.id.fragment_triviaplay_question_textview ).equals( last ) );
        return text( play, R.id.fragment_triviaplay_question_textview );
    }

    // Taps the right answer of the question showing, or a wrong one
    private static void tapAnswer( TriviaPlayFragment play, boolean right ) throws Exception
    {
        int correct = question( text( play, R.id.fragment_triviaplay_question_textview ) ).getInt( "correctAnswer" );
        // For correctAnswer 2, a right tap uses index 1 (button 2) and a wrong tap uses 2 % 4 = 2
        // (button 3); for correctAnswer 4 the wrong tap wraps to 4 % 4 = 0 (button 1), so a wrong
        // tap never hits the correct button.
        click( play, kAnswerButtons[ right ? correct - 1 : correct % 4 ] );
    }

    // A player registered on the stand-in, logged in by the app
    private static void logIn( String email ) throws Exception
    {
        // registerOnServer creates the player on the server, and its result is what UserHelper
        // logs in with.
        UserHelper.getInstance().logIn( registerOnServer( email ) );
    }

    private static TriviaHomeFragment triviaHome( WorldInFiguresActivity activity )
    {
        // Assumes the home screen is the content, since it clicks the factquest button found
        // there.
        click( content( activity ), R.id.fragment_home_factquest_button );
        return waitForContent( activity, TriviaHomeFragment.class );
    }

    @Test
    public void theTriviaHomeShowsTheBestScoreItsBadgeAndTheRankAndTellsAFriend() throws Exception
    {
        // A best score played as a guest, then a login: the trivia home sends the score first
        WorldInFiguresActivity activity = launchToHome();
        UserHelper.getInstance().setUserHighScore( 950 );
        logIn( "ann@example.com" );

        // From the side menu
        clickNavigation( activity );
        // The side menu is its own fragment that appears after the click, so it is awaited before
        // its list is used.
        idleUntil( "the side menu", () -> activity.getSupportFragmentManager().findFragmentById( R.id.activity_worldinfigures_menu ) != null );
        clickRow( activity.getSupportFragmentManager().findFragmentById( R.id.activity_worldinfigures_menu ), R.id.fragment_menu_listview, 1 );
        TriviaHomeFragment home = waitForContent( activity, TriviaHomeFragment.class );
        // The rank title is filled after a server reply, so the assertions below wait for it to be
        // non-empty.
        idleUntil( "the rank", () -> !text( home, R.id.fragment_triviahome_ranktitle_textview ).isEmpty() );
        // Scores are zero-padded to six digits: 950 becomes "000950".
        assertEquals( "000950", digits( home, R.id.fragment_triviahome_score_textview ) );
        assertEquals( R.mipmap.triviamasterl, image( home, R.id.fragment_triviahome_rank_imageview ) );
        assertEquals( "Master", text( home, R.id.fragment_triviahome_rank_textview ) );
        assertEquals( "Your ranking #5", text( home, R.id.fragment_triviahome_ranktitle_textview ) );
        // Row 0 of the extract has no text in any column, so each list starts with null; rows 1 to
        // 3 are the ranks around the player's own rank 5.
        assertEquals( Arrays.asList( null, "004", "005", "006" ), rows( home, R.id.fragment_triviahome_leaderboard_listview, R.id.listitem_title_text ) );
        assertEquals( Arrays.asList( null, "Luis F.", "Ann L. (you)", "Grace O." ), rows( home, R.id.fragment_triviahome_leaderboard_listview, R.id.listitem_subtitle_text ) );
        assertEquals( Arrays.asList( null, "000990", "000950", "000720" ), rows( home, R.id.fragment_triviahome_leaderboard_listview, R.id.listitem_third_text ) );

        click( home, R.id.fragment_triviahome_share_button );
        // As with the references share, the email intent sits inside the chooser's EXTRA_INTENT.
        Intent email = shadowOf( activity ).getNextStartedActivity().getParcelableExtra( Intent.EXTRA_INTENT );
        assertEquals( "Ann thinks you would enjoy the World in Figures quiz.", email.getStringExtra( Intent.EXTRA_TEXT ) );
    }

    @Test
    public void aGameScoresRightAnswersUntilTheLivesRunOutAndCanBePlayedAgain() throws Exception
    {
        WorldInFiguresActivity activity = launchToHome();
        logIn( "ann@example.com" );
        click( triviaHome( activity ), R.id.fragment_triviahome_startquiz_button );
        TriviaPlayFragment play = waitForContent( activity, TriviaPlayFragment.class );

        // The points count down while the question is up; a right answer adds those shown
        List< String > asked = new ArrayList<>();
        asked.add( nextQuestion( play, "" ) );
        // Waiting until the counter drops below 98 shows that the countdown has started before the
        // value is read and the answer tapped.
        idleUntil( "the points to count down", () -> Integer.parseInt( timer( play ) ) < 98 );
        String shown = timer( play );
        assertEquals( R.mipmap.redlifeicon, image( play, R.id.fragment_triviaplay_life1_imageview ) );
        tapAnswer( play, true );
        // The test expects the timer text to be three digits long, so three leading zeros give the
        // six-digit score; for example "097" becomes "000097".
        assertEquals( "000" + shown, digits( play, R.id.fragment_triviaplay_score_digitallabel ) );

        // Each wrong answer takes a life
        for( int lives = 2; lives >= 0; lives-- )
        {
            asked.add( nextQuestion( play, asked.get( asked.size() - 1 ) ) );
            tapAnswer( play, false );
        }
        // One right answer and three wrong ones make four questions, and the set shows that none
        // was asked twice.
        assertEquals( 4, new HashSet<>( asked ).size() );
        assertEquals( R.mipmap.lifeicon, image( play, R.id.fragment_triviaplay_life3_imageview ) );

        TriviaOverFragment over = waitForContent( activity, TriviaOverFragment.class );
        assertEquals( "000" + shown, digits( over, R.id.fragment_triviaover_score_digitallabel ) );
        assertEquals( "Novice", text( over, R.id.fragment_triviaover_ranking_textview ) );
        // The one right answer's points become the stored best score, since this is the only game
        // played here.
        assertEquals( Integer.parseInt( shown ), Game.getHighScore() );
        assertEquals( "008", text( over, R.id.fragment_triviaover_rank_textview ) );

        click( over, R.id.fragment_triviaover_playagain_button );
        TriviaPlayFragment again = waitForContent( activity, TriviaPlayFragment.class );
        // Play again shows a new fragment instance with the score reset, not the finished one.
        assertNotSame( play, again );
        nextQuestion( again, "" );
        assertEquals( "000000", digits( again, R.id.fragment_triviaplay_score_digitallabel ) );
        // Popping from the new game returns to the trivia home, so the game-over screen is not
        // left on the back stack.
        activity.getSupportFragmentManager().popBackStack();
        waitForContent( activity, TriviaHomeFragment.class );
    }

    @Test
    public void aPlayerWhoHasSeenEveryQuestionIsToldSo() throws Exception
    {
        WorldInFiguresActivity activity = launchToHome();
        logIn( "ann@example.com" );
        // Question ids 1 to 60 are marked as seen locally before starting, which leads to the
        // replenish screen instead of a question.
        for( int id = 1; id <= 60; id++ )
        {
            QuestionSeen.getOrCreate( id, activity.getModelHelper() );
        }
        click( triviaHome( activity ), R.id.fragment_triviahome_startquiz_button );
        TriviaReplenishFragment replenish = waitForContent( activity, TriviaReplenishFragment.class );
        assertEquals( "You've answered all of the Factquest questions! Check back soon for more.", text( replenish, R.id.fragment_triviareplenish_textview ) );

        // The server now keeps the player's seen questions, which the app no longer holds
        assertTrue( QuestionSeen.get( null, null, null, activity.getModelHelper() ).isEmpty() );
        activity.getSupportFragmentManager().popBackStack();
        click( waitForContent( activity, TriviaHomeFragment.class ), R.id.fragment_triviahome_startquiz_button );
        // The second start must show a different replenish instance, so the check compares the
        // fragment object as well as its class.
        idleUntil( "the replenish screen again", () -> content( activity ) instanceof TriviaReplenishFragment && content( activity ) != replenish );
    }

    @Test
    public void theFullLeaderboardOpensFromTheTriviaHomeAndFromTheGameOverScreen() throws Exception
    {
        WorldInFiguresActivity activity = launchToHome();
        click( triviaHome( activity ), R.id.fragment_triviahome_viewfullleaderboard_button );
        TriviaLeaderboardFragment board = waitForContent( activity, TriviaLeaderboardFragment.class );
        // The list holds only its first row until the server replies, so more than one row means
        // the entries have arrived.
        idleUntil( "the leaderboard", () -> list( board, R.id.fragment_trivialeaderboard_listview ).getAdapter().getCount() > 1 );
        assertEquals( Arrays.asList( null, "001", "002", "003", "004", "005", "006", "007", "008" ), rows( board, R.id.fragment_trivialeaderboard_listview, R.id.listitem_title_text ) );
        assertEquals( Arrays.asList( null, "Maria S.", "Tom K.", "Aiko T.", "Luis F.", "Grace O.", "Ravi P.", "Nora B.", "Sam W." ), rows( board, R.id.fragment_trivialeaderboard_listview, R.id.listitem_subtitle_text ) );
        // Row 1 is the top entry; rows() gives null for row 0 as on the home screen.
        assertEquals( "001840", rows( board, R.id.fragment_trivialeaderboard_listview, R.id.listitem_third_text ).get( 1 ) );

        // A guest's game ends without a score on the board
        activity.getSupportFragmentManager().popBackStack();
        click( waitForContent( activity, TriviaHomeFragment.class ), R.id.fragment_triviahome_startquiz_button );
        TriviaPlayFragment play = waitForContent( activity, TriviaPlayFragment.class );
        String asked = "";
        // No login in this test, so three wrong answers end a guest's game.
        for( int lives = 3; lives > 0; lives-- )
        {
            asked = nextQuestion( play, asked );
            tapAnswer( play, false );
        }
        click( waitForContent( activity, TriviaOverFragment.class ), R.id.fragment_triviaover_leaderboard_button );
        TriviaLeaderboardFragment again = waitForContent( activity, TriviaLeaderboardFragment.class );
        idleUntil( "the leaderboard", () -> list( again, R.id.fragment_trivialeaderboard_listview ).getAdapter().getCount() > 1 );
        // The board still has nine rows, the first row plus eight entries, so the guest's score
        // was not added.
        assertEquals( 9, list( again, R.id.fragment_trivialeaderboard_listview ).getAdapter().getCount() );
    }

    @Test
    public void leavingTheTriviaHomeOrTheLeaderboardBeforeTheyLoadThrowsNothing() throws Exception
    {
        // uncaughtDuring collects the exceptions thrown while the block runs, and "[]" means none
        // were thrown.
        assertEquals( "[]", uncaughtDuring( () ->
        {
            WorldInFiguresActivity activity = launchToHome();

            // The stand-in answers only once each screen is left: a guest's, then a best score to send
            for( int i = 0; i < 2; i++ )
            {
                // The second round repeats the visit as a logged-in player with a best score to
                // send.
                if( i == 1 )
                {
                    UserHelper.getInstance().setUserHighScore( 950 );
                    logIn( "ann@example.com" );
                }
                // Opening and leaving the screen happens while the server's monitor is held, and
                // settle runs after the lock is released, so the held replies reach fragments that
                // have already left.
                synchronized( server )
                {
                    triviaHome( activity );
                    activity.getSupportFragmentManager().popBackStack();
                    waitForContent( activity, HomeFragment.class );
                }
                settle();
            }
            // The same pattern for the leaderboard: it is left before its data can arrive.
            synchronized( server )
            {
                click( triviaHome( activity ), R.id.fragment_triviahome_viewfullleaderboard_button );
                waitForContent( activity, TriviaLeaderboardFragment.class );
                activity.getSupportFragmentManager().popBackStack();
                waitForContent( activity, TriviaHomeFragment.class );
            }
            settle();
        } ) );
    }

    @Test
    public void aSuggestionIsSentAndAnEmptyOneIsRefused() throws Exception
    {
        WorldInFiguresActivity activity = launchToHome();
        click( triviaHome( activity ), R.id.fragment_triviahome_makesuggestion_button );
        TriviaSuggestionFragment suggestion = waitForContent( activity, TriviaSuggestionFragment.class );

        click( suggestion, R.id.fragment_triviasuggestion_submit_button );
        // Submitting an empty field shows a message overlay instead of sending anything.
        MessageFragment message = waitForOverlay( activity, MessageFragment.class );
        assertEquals( "... submitting your suggestion", text( message, R.id.message_textview ) );
        click( message, R.id.message_button );
        // The server is checked only after the overlay has closed, so a late send would still be
        // caught.
        idleUntil( "the message to close", () -> overlay( activity ) == null );
        assertTrue( server.suggestions().isEmpty() );

        ( ( TextView )suggestion.getView().findViewById( R.id.fragment_triviasuggestion_suggestion_edittext ) ).setText( "Which country has the most islands?" );
        click( suggestion, R.id.fragment_triviasuggestion_submit_button );
        // Success is shown by the response layout becoming visible, not by an overlay.
        idleUntil( "the thank-you", () -> suggestion.getView().findViewById( R.id.fragment_triviasuggestion_response_layout ).getVisibility() == View.VISIBLE );
        assertEquals( Arrays.asList( "Which country has the most islands?" ), server.suggestions() );
    }

    @Test
    public void theAboutScreenExplainsTheGame()
    {
        WorldInFiguresActivity activity = launchToHome();
        click( triviaHome( activity ), R.id.fragment_triviahome_about_button );
        TriviaAboutFragment about = waitForContent( activity, TriviaAboutFragment.class );
        String description = text( about, R.id.fragment_triviaabout_textview );
        assertTrue( description.startsWith( "Test your worldly knowledge against other eggheads" ) );
        // The description contains tab-indented lines, so the tab is part of the match.
        assertTrue( description.contains( "\t900 + = Master (British translation: Excellent)" ) );
    }

    private static String timer( TriviaPlayFragment play )
    {
        // The reflective checked exceptions are wrapped in an AssertionError, so callers,
        // including the condition lambda passed to idleUntil, need no throws clause.
        try
        {
            return digits( play, R.id.fragment_triviaplay_timer_digitallabel );
        }
        catch( Exception e )
        {
            throw new AssertionError( e );
        }
    }
}
