/*
 * Walks the rankings screens of the launched activity, from the home screen's rankings button to
 * the group tiles, one group's topics, one topic's indexes and then one ranking's rows. Each step
 * clicks a view and then waits until the content area holds the next fragment class before reading
 * it, so each click must be followed by its wait. The second test edits the groups held by the
 * inherited server before launching, so the app reads the shortened list when its tile is tapped.
 */
package com.priraro.wif.presentationlayer;

import android.widget.ImageView;

import com.priraro.wif.AppTest;
import com.priraro.wif.R;
import com.priraro.wif.WorldInFiguresActivity;
import com.priraro.wif.presentationlayer.controllers.rankings.RankingTopicFragment;
import com.priraro.wif.presentationlayer.controllers.rankings.RankingsGroupFragment;
import com.priraro.wif.presentationlayer.controllers.rankings.RankingsIndexesFragment;
import com.priraro.wif.presentationlayer.controllers.rankings.RankingsRankingFragment;

import org.json.JSONArray;
import org.junit.Test;

import java.util.Arrays;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class RankingsTest extends AppTest
{
    @Test
    public void aRankingListsItsCountriesInRankOrderWithTheirNotes()
    {
        WorldInFiguresActivity activity = launchToHome();
        click( content( activity ), R.id.fragment_home_rankings_button );
        RankingsGroupFragment groups = waitForContent( activity, RankingsGroupFragment.class );
        assertEquals( "Geography", text( groups, R.id.fragment_rankingsgroups_group1_textview ) );
        assertEquals( "Culture", text( groups, R.id.fragment_rankingsgroups_group6_textview ) );
        ImageView image = groups.getView().findViewById( R.id.fragment_rankingsgroups_group2_imageview );
        // The tile image is checked through Robolectric's shadow, which reports the resource id
        // the drawable was created from.
        assertEquals( R.mipmap.tablet_ranking_economics, shadowOf( image.getDrawable() ).getCreatedFromResId() );

        click( groups, R.id.fragment_rankingsgroups_group1_button );
        RankingTopicFragment topics = waitForContent( activity, RankingTopicFragment.class );
        // The first group holds a single topic in the served data, so row 0 clicked below is that
        // topic.
        assertEquals( Collections.singletonList( "Population" ), rows( topics, R.id.fragment_rankingstopic_listview, R.id.listitem_title_text ) );

        clickRow( topics, R.id.fragment_rankingstopic_listview, 0 );
        RankingsIndexesFragment indexes = waitForContent( activity, RankingsIndexesFragment.class );
        assertEquals( Arrays.asList( "Largest populations", "Most urban populations" ), rows( indexes, R.id.fragment_rankingsindexes_listview, R.id.listitem_title_text ) );

        clickRow( indexes, R.id.fragment_rankingsindexes_listview, 0 );
        RankingsRankingFragment ranking = waitForContent( activity, RankingsRankingFragment.class );
        // The title column mixes heading and ranked rows: rows 0 and 1 are headings, rows 2 to 7
        // carry ranks 1 to 6, and the notes heading and its lines follow.
        assertEquals( Arrays.asList( "2022", "m", "1", "2", "3", "4", "5", "6", "Notes", "a. Estimate from the last census.", "Mid-year figures." ),
            rows( ranking, R.id.fragment_rankingsranking_listview, R.id.listitem_title_text ) );
        // subList(2, 8) keeps rows 2 to 7, the six ranked rows, so each rank's title lines up with
        // the country subtitle at the same index; the second country carries the letter of note a.
        assertEquals( Arrays.asList( "United States", "Brazil a.", "Japan", "Germany", "United Kingdom", "France" ),
            rows( ranking, R.id.fragment_rankingsranking_listview, R.id.listitem_subtitle_text ).subList( 2, 8 ) );
        // Row 2 is the first ranked country, and its flag is expected to fall back to the
        // unknown-flag image.
        ImageView flag = row( ranking, R.id.fragment_rankingsranking_listview, 2 ).findViewById( R.id.listitem_main_image );
        assertEquals( R.mipmap.unknownflag, shadowOf( flag.getDrawable() ).getCreatedFromResId() );
    }

    @Test
    public void aTileWithNoStoredGroupOpensItsEmptyTopics() throws Exception
    {
        // Index 3 is the fourth stored group, the one behind tile 4, so tapping group4_button
        // below finds no stored group.
        JSONArray stored = server.content( "rankingGroups" ).getJSONArray( "data" );
        stored.remove( 3 );
        server.publish( "rankingGroups", stored );
        WorldInFiguresActivity activity = launchToHome();
        click( content( activity ), R.id.fragment_home_rankings_button );
        click( waitForContent( activity, RankingsGroupFragment.class ), R.id.fragment_rankingsgroups_group4_button );
        RankingTopicFragment topics = waitForContent( activity, RankingTopicFragment.class );
        // A missing group yields an empty topics list rather than an error or a stale list.
        assertEquals( Collections.emptyList(), rows( topics, R.id.fragment_rankingstopic_listview, R.id.listitem_title_text ) );
    }
}
