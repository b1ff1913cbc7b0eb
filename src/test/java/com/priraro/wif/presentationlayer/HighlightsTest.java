/*
 * Walks the highlights list by reading its five article titles and the first summary. It then
 * opens each of the first four articles, checks its title and deep-link panel, follows the deep
 * link to the expected screen, and pops back twice to the list. The fifth article's deep-link
 * layout is checked to be GONE.
 */
package com.priraro.wif.presentationlayer;

import android.view.View;

import androidx.fragment.app.Fragment;

import com.priraro.wif.AppTest;
import com.priraro.wif.R;
import com.priraro.wif.WorldInFiguresActivity;
import com.priraro.wif.presentationlayer.controllers.comparison.ComparisonBuilderFragment;
import com.priraro.wif.presentationlayer.controllers.country.CountryHomeFragment;
import com.priraro.wif.presentationlayer.controllers.highlights.HighlightsArticleFragment;
import com.priraro.wif.presentationlayer.controllers.highlights.HighlightsListFragment;
import com.priraro.wif.presentationlayer.controllers.rankings.RankingsRankingFragment;
import com.priraro.wif.presentationlayer.controllers.trivia.TriviaHomeFragment;

import org.junit.Test;

import java.text.DateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import static org.junit.Assert.assertEquals;

public class HighlightsTest extends AppTest
{
    @Test
    public void eachHighlightShowsItsArticleAndItsDeepLinkOpensItsScreen()
    {
        WorldInFiguresActivity activity = launchToHome();
        click( content( activity ), R.id.fragment_home_highlights2_button );
        HighlightsListFragment highlights = waitForContent( activity, HighlightsListFragment.class );
        List< String > titles = rows( highlights, R.id.fragment_highlights_listview, R.id.listitem_title_text );
        assertEquals( Arrays.asList( "Who has the most people", "A profile of the United Kingdom", "Test your knowledge", "Comparing economies", "An older note" ), titles );
        assertEquals( "The largest populations compared.", rows( highlights, R.id.fragment_highlights_listview, R.id.listitem_subtitle_text ).get( 0 ) );

        // The targets follow list order, so targets.get(row) is the screen that row's deep link
        // must open. The loop covers only these four rows.
        List< Class< ? extends Fragment > > targets = Arrays.asList( RankingsRankingFragment.class, CountryHomeFragment.class, TriviaHomeFragment.class, ComparisonBuilderFragment.class );
        for( int row = 0; row < targets.size(); row++ )
        {
            clickRow( highlights, R.id.fragment_highlights_listview, row );
            HighlightsArticleFragment article = waitForContent( activity, HighlightsArticleFragment.class );
            assertEquals( titles.get( row ), text( article, R.id.fragment_highlightsarticle_title_textview ) );
            assertEquals( View.VISIBLE, article.getView().findViewById( R.id.fragment_highlightsarticle_deeplink_layout ).getVisibility() );
            if( row == 0 )
            {
                // The expected date is formatted in the default locale's long style, so the check
                // holds whatever locale the test runs under.
                assertEquals( DateFormat.getDateInstance( DateFormat.LONG ).format( new Date( 1767225600000L ) ), text( article, R.id.fragment_highlightsarticle_subtitle_textview ) );
                assertEquals( "See the ranking", text( article, R.id.fragment_highlightsarticle_deeplink_textview ) );
            }

            click( article, R.id.fragment_highlightsarticle_deeplink_button );
            waitForContent( activity, targets.get( row ) );
            // Two pops are needed: the first goes from the deep-linked screen back to the article,
            // and the second from the article back to the list. The list is then fetched again for
            // the next click.
            activity.getSupportFragmentManager().popBackStack();
            waitForContent( activity, HighlightsArticleFragment.class );
            activity.getSupportFragmentManager().popBackStack();
            highlights = waitForContent( activity, HighlightsListFragment.class );
        }

        clickRow( highlights, R.id.fragment_highlights_listview, 4 );
        HighlightsArticleFragment article = waitForContent( activity, HighlightsArticleFragment.class );
        assertEquals( View.GONE, article.getView().findViewById( R.id.fragment_highlightsarticle_deeplink_layout ).getVisibility() );
    }
}
