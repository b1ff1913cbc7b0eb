/*
 * Drives the search screen opened from the options menu. It types queries into its text field,
 * reads the titles of the results and taps results to check which screen each kind of result
 * opens. Each helper relies on the search fragment being the current content. open returns to the
 * search screen after each tap, so calls can follow one another. The results depend on the user's
 * state: articles appear only after subscribing.
 */
package com.priraro.wif.presentationlayer;

import android.widget.EditText;

import androidx.fragment.app.Fragment;

import com.priraro.wif.AppTest;
import com.priraro.wif.R;
import com.priraro.wif.WorldInFiguresActivity;
import com.priraro.wif.presentationlayer.controllers.country.CountryHomeFragment;
import com.priraro.wif.presentationlayer.controllers.highlights.HighlightsArticleFragment;
import com.priraro.wif.presentationlayer.controllers.other.SearchFragment;
import com.priraro.wif.presentationlayer.controllers.rankings.RankingsIndexesFragment;
import com.priraro.wif.presentationlayer.controllers.rankings.RankingsRankingFragment;
import com.priraro.wif.presentationlayer.controllers.references.ReferencesAbbreviationsFragment;
import com.priraro.wif.presentationlayer.controllers.references.ReferencesGlossaryDetailFragment;

import org.junit.Test;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class SearchTest extends AppTest
{
    private static SearchFragment search( WorldInFiguresActivity activity, String text )
    {
        // The cast holds only while the search screen is the content, which is why open waits for
        // SearchFragment before returning.
        SearchFragment search = ( SearchFragment )content( activity );
        ( ( EditText )search.getView().findViewById( R.id.fragment_search_edittext ) ).setText( text );
        return search;
    }

    private static List< String > results( SearchFragment search )
    {
        // Each result's title has the form "term: kind", and the kind decides which screen the row
        // opens.
        return rows( search, R.id.fragment_search_listview, R.id.listitem_title_text );
    }

    // Types the text, taps the result in the given row and waits for its screen
    private static void open( WorldInFiguresActivity activity, String text, int row, Class< ? extends Fragment > screen )
    {
        SearchFragment search = search( activity, text );
        clickRow( search, R.id.fragment_search_listview, row );
        waitForContent( activity, screen );
        activity.getSupportFragmentManager().popBackStack();
        // Waiting here keeps the next search call from casting a fragment that is still being
        // replaced.
        waitForContent( activity, SearchFragment.class );
    }

    @Test
    public void searchFindsEachKindAndOpensItsScreen()
    {
        WorldInFiguresActivity activity = launchToHome();
        // Search is reached from the action bar's menu item, not from a home screen button.
        shadowOf( activity ).clickMenuItem( R.id.action_search );
        waitForContent( activity, SearchFragment.class );

        assertEquals( Arrays.asList( "GDP: Abbreviation", "GDP: Glossary" ), results( search( activity, "GDP" ) ) );
        // For the same query the row index picks the kind: row 0 is the abbreviation entry, row 1
        // the glossary entry.
        open( activity, "GDP", 0, ReferencesAbbreviationsFragment.class );
        open( activity, "GDP", 1, ReferencesGlossaryDetailFragment.class );

        // A two-letter prefix is enough to match, and the match ignores case: "ja" finds the
        // country whose name starts with "Ja".
        assertEquals( Collections.singletonList( "Japan: Country profile" ), results( search( activity, "ja" ) ) );
        open( activity, "ja", 0, CountryHomeFragment.class );

        assertEquals( Arrays.asList( "Population: Ranking topic", "Largest populations: Ranking index", "Most urban populations: Ranking index" ),
            results( search( activity, "pop" ) ) );
        open( activity, "pop", 0, RankingsIndexesFragment.class );
        // Row 0 is a ranking topic and opens its indexes; row 1 is an index and goes straight to
        // its ranking.
        open( activity, "pop", 1, RankingsRankingFragment.class );

        // Articles are found for subscribers only
        assertEquals( Collections.emptyList(), results( search( activity, "comparing" ) ) );
        subscribeAsGuest();
        // The same query now returns the article title, with no kind suffix.
        assertEquals( Collections.singletonList( "Comparing economies" ), results( search( activity, "comparing" ) ) );
        open( activity, "comparing", 0, HighlightsArticleFragment.class );

        // An empty query clears the list instead of matching everything.
        assertEquals( Collections.emptyList(), results( search( activity, "" ) ) );
    }
}
