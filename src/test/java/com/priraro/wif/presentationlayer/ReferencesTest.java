/*
 * Checks that each row of the references menu opens its screen, and reads each screen's rows,
 * texts or web content. After each screen the test pops the back stack and waits for the menu
 * fragment again before the next click, because the pop is applied later and the menu must be the
 * content again. Rows 6 and 7 open no screen; they start activities that Robolectric records, and
 * the test reads those intents back. webContent reads the HTML that a fragment passed to its
 * WebView, not a rendered page.
 */
package com.priraro.wif.presentationlayer;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.ImageView;

import com.priraro.wif.AppTest;
import com.priraro.wif.R;
import com.priraro.wif.WorldInFiguresActivity;
import com.priraro.wif.presentationlayer.controllers.references.ReferencesAbbreviationsFragment;
import com.priraro.wif.presentationlayer.controllers.references.ReferencesCreditsFragment;
import com.priraro.wif.presentationlayer.controllers.references.ReferencesGlossaryDetailFragment;
import com.priraro.wif.presentationlayer.controllers.references.ReferencesGlossaryFragment;
import com.priraro.wif.presentationlayer.controllers.references.ReferencesMenuFragment;
import com.priraro.wif.presentationlayer.controllers.references.ReferencesNotesFragment;
import com.priraro.wif.presentationlayer.controllers.references.ReferencesSourcesFragment;

import org.junit.Test;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

public class ReferencesTest extends AppTest
{
    private static String webContent( androidx.fragment.app.Fragment fragment, int id )
    {
        WebView webView = fragment.getView().findViewById( id );
        // The shadow keeps the arguments of the last loadDataWithBaseURL call; only the data
        // string is compared.
        return shadowOf( webView ).getLastLoadDataWithBaseURL().data;
    }

    @Test
    public void theReferencesMenuOpensEachReference()
    {
        WorldInFiguresActivity activity = launchToHome();
        click( content( activity ), R.id.fragment_home_references_button );
        ReferencesMenuFragment menu = waitForContent( activity, ReferencesMenuFragment.class );
        // Row 5 is a separator with an empty title, placed between the reference screens and the
        // two actions.
        assertEquals( Arrays.asList( "Sources", "Abbreviations", "Glossary", "Notes", "Credits, legal & contact", "", "Rate app", "Tell a friend" ),
            rows( menu, R.id.fragment_referencesmenu_listview, R.id.listitem_title_text ) );
        // The adapter reports the separator as disabled, so it cannot be tapped.
        assertFalse( list( menu, R.id.fragment_referencesmenu_listview ).getAdapter().isEnabled( 5 ) );
        for( int i = 0; i < 8; i++ )
        {
            // Every row except the separator must show an icon: for i = 5 the expected value is
            // false (no drawable), for rows 0 to 4, 6 and 7 it is true.
            assertEquals( "icon of row " + i, i != 5, ( ( ImageView )row( menu, R.id.fragment_referencesmenu_listview, i ).findViewById( R.id.listitem_main_image ) ).getDrawable() != null );
        }

        clickRow( menu, R.id.fragment_referencesmenu_listview, 0 );
        ReferencesSourcesFragment sources = waitForContent( activity, ReferencesSourcesFragment.class );
        // The single-letter rows are section headers, each placed before the sources that start
        // with that letter; for example "I" comes before two sources.
        assertEquals( Arrays.asList( "B", "Bank for International Settlements", "E", "Eurostat", "I", "IMF", "International Labour Organisation",
                "O", "OECD", "U", "United Nations", "W", "World Bank" ),
            rows( sources, R.id.fragment_referencessources_listview, R.id.listitem_title_text ) );
        // popBackStack only schedules the pop, so the next block waits for the menu before
        // clicking.
        activity.getSupportFragmentManager().popBackStack();

        menu = waitForContent( activity, ReferencesMenuFragment.class );
        clickRow( menu, R.id.fragment_referencesmenu_listview, 1 );
        ReferencesAbbreviationsFragment abbreviations = waitForContent( activity, ReferencesAbbreviationsFragment.class );
        assertEquals( Arrays.asList( "PPP", "GDP", "LCU", "UN" ), rows( abbreviations, R.id.fragment_referencesabbreviations_listview, R.id.listitem_title_text ) );
        // Row 0's subtitle holds the expansion of its abbreviation.
        assertEquals( "Purchasing-power parity", rows( abbreviations, R.id.fragment_referencesabbreviations_listview, R.id.listitem_subtitle_text ).get( 0 ) );
        activity.getSupportFragmentManager().popBackStack();

        menu = waitForContent( activity, ReferencesMenuFragment.class );
        clickRow( menu, R.id.fragment_referencesmenu_listview, 2 );
        ReferencesGlossaryFragment glossary = waitForContent( activity, ReferencesGlossaryFragment.class );
        assertEquals( Arrays.asList( "GDP", "Inflation", "Median age", "Purchasing-power parity" ), rows( glossary, R.id.fragment_referencesglossary_listview, R.id.listitem_title_text ) );
        clickRow( glossary, R.id.fragment_referencesglossary_listview, 1 );
        ReferencesGlossaryDetailFragment term = waitForContent( activity, ReferencesGlossaryDetailFragment.class );
        assertEquals( "Inflation", text( term, R.id.fragment_referencesglossarydetails_title ) );
        assertEquals( "The rate at which consumer prices rise.", text( term, R.id.fragment_referencesglossarydetails_content ) );
        // Two pops are needed here, detail to glossary and then glossary to menu, and the wait
        // between them makes the second pop act on the glossary.
        activity.getSupportFragmentManager().popBackStack();
        waitForContent( activity, ReferencesGlossaryFragment.class );
        activity.getSupportFragmentManager().popBackStack();

        menu = waitForContent( activity, ReferencesMenuFragment.class );
        clickRow( menu, R.id.fragment_referencesmenu_listview, 3 );
        ReferencesNotesFragment notes = waitForContent( activity, ReferencesNotesFragment.class );
        // The notes screen hands its WebView a bare HTML fragment; the comparison is exact, tags
        // included.
        assertEquals( "<p>Figures are the latest available.</p><p>Estimates are marked with an asterisk.</p>", webContent( notes, R.id.fragment_referencesnotes_webview ) );
        activity.getSupportFragmentManager().popBackStack();

        menu = waitForContent( activity, ReferencesMenuFragment.class );
        clickRow( menu, R.id.fragment_referencesmenu_listview, 4 );
        ReferencesCreditsFragment credits = waitForContent( activity, ReferencesCreditsFragment.class );
        assertEquals( "Figures compiled by the data team.", webContent( credits, R.id.fragment_referencescredits_webview ) );
        assertEquals( "World in Figures - version 1.0", text( credits, R.id.fragment_referencescredits_versionnumber_textview ) );
        activity.getSupportFragmentManager().popBackStack();

        menu = waitForContent( activity, ReferencesMenuFragment.class );
        clickRow( menu, R.id.fragment_referencesmenu_listview, 6 );
        // getNextStartedActivity removes the recorded intent from the queue, so the next call
        // below sees only the intent from row 7.
        assertEquals( "market://details?id=com.priraro.wif", shadowOf( activity ).getNextStartedActivity().getData().toString() );
        clickRow( menu, R.id.fragment_referencesmenu_listview, 7 );
        Intent chooser = shadowOf( activity ).getNextStartedActivity();
        // The share row starts a chooser, and the email intent it offers is carried in the
        // chooser's EXTRA_INTENT extra.
        Intent email = chooser.getParcelableExtra( Intent.EXTRA_INTENT );
        assertEquals( "I have been using World in Figures: country profiles and rankings in one place.", email.getStringExtra( Intent.EXTRA_TEXT ) );
    }
}
