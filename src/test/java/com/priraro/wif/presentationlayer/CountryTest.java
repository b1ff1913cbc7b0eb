/*
 * Drives the country profile screen through the UI helpers inherited from AppTest. Each test
 * starts at home, opens the profile and reads text back from list rows by resource id. The first
 * test checks the default profile's overview rows, then the chooser's region filter and search
 * box, and then that picking a row swaps the profile. The other two tests open the row at position
 * 5, which leads a non-subscriber to the gate and, for a guest subscriber, expands a data section,
 * including under a German locale.
 */
package com.priraro.wif.presentationlayer;

import android.view.View;
import android.widget.EditText;

import com.priraro.wif.AppTest;
import com.priraro.wif.R;
import com.priraro.wif.WorldInFiguresActivity;
import com.priraro.wif.presentationlayer.controllers.country.CountryHomeFragment;
import com.priraro.wif.presentationlayer.controllers.user.UserGateFragment;
import com.priraro.wif.presentationlayer.views.DigitalLabel;

import org.junit.Test;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;

public class CountryTest extends AppTest
{
    // What a digital label shows: its value and units
    private static String digital( View row, int id ) throws Exception
    {
        // Reads the private m_value and m_units fields by reflection, so the result is their
        // string forms joined by one space. A blank unit still leaves a trailing space, as in "GBP
        // ". Renaming either field makes getDeclaredField throw NoSuchFieldException.
        DigitalLabel label = row.findViewById( id );
        Field value = DigitalLabel.class.getDeclaredField( "m_value" );
        Field units = DigitalLabel.class.getDeclaredField( "m_units" );
        value.setAccessible( true );
        units.setAccessible( true );
        return value.get( label ) + " " + units.get( label );
    }

    /**
     * Shorthand for a row of the profile's main list, passed on to AppTest's three-argument row
     * overload.
     */
    private static View row( CountryHomeFragment country, int row )
    {
        return row( country, R.id.fragment_countryhome_country_listview, row );
    }

    @Test
    public void theProfileShowsItsOverviewAndAnotherCountryCanBeChosen() throws Exception
    {
        WorldInFiguresActivity activity = launchToHome();
        click( content( activity ), R.id.fragment_home_country_profiles_button );
        CountryHomeFragment country = waitForContent( activity, CountryHomeFragment.class );

        assertEquals( "United Kingdom", text( country, R.id.fragment_countryhome_title_textview ) );
        // Row 0 is not checked here. Row 1 holds the capital as its title, and rows 2 to 4 pair a
        // left and a right digital label.
        assertEquals( "London", text( row( country, 1 ), R.id.listitem_title_text ) );
        assertEquals( "Pound sterling", text( row( country, 2 ), R.id.listitem_countryprofile_overview_left_subtitle ) );
        assertEquals( "GBP ", digital( row( country, 2 ), R.id.listitem_countryprofile_overview_left_digitallabel ) );
        assertEquals( "243 sq km", digital( row( country, 2 ), R.id.listitem_countryprofile_overview_right_digitallabel ) );
        assertEquals( "GDP (2022)", text( row( country, 3 ), R.id.listitem_countryprofile_overview_left_title ) );
        assertEquals( "2.4 \u00a3trn", digital( row( country, 3 ), R.id.listitem_countryprofile_overview_left_digitallabel ) );
        assertEquals( "67.3 m", digital( row( country, 3 ), R.id.listitem_countryprofile_overview_right_digitallabel ) );
        assertEquals( "54,600 $ppp", digital( row( country, 4 ), R.id.listitem_countryprofile_overview_left_digitallabel ) );
        assertEquals( "40.5 yrs", digital( row( country, 4 ), R.id.listitem_countryprofile_overview_right_digitallabel ) );

        // The change button opens the country chooser and the filter button opens its region list,
        // which must be showing before its rows can be clicked.
        click( country, R.id.fragment_countryhome_change_button );
        click( country, R.id.fragment_countryhome_filter_button );
        assertEquals( Arrays.asList( "All countries", "Europe", "Americas", "Asia" ), rows( country, R.id.fragment_countryhome_filterlist_listview, R.id.listitem_title_text ) );
        // Row 1 of the filter list, after All countries, limits the country list to the three
        // countries asserted next.
        clickRow( country, R.id.fragment_countryhome_filterlist_listview, 1 );
        assertEquals( Arrays.asList( "United Kingdom", "France", "Germany" ), rows( country, R.id.fragment_countryhome_countrylist_listview, R.id.listitem_title_text ) );
        EditText search = country.getView().findViewById( R.id.fragment_countryhome_searchbar_edittext );
        // The search narrows the already filtered list: "an" drops United Kingdom and keeps France
        // and Germany. Clearing it brings back three rows, so the region filter is still applied.
        search.setText( "an" );
        assertEquals( Arrays.asList( "France", "Germany" ), rows( country, R.id.fragment_countryhome_countrylist_listview, R.id.listitem_title_text ) );
        search.setText( "" );
        assertEquals( 3, rows( country, R.id.fragment_countryhome_countrylist_listview, R.id.listitem_title_text ).size() );

        // Row 1 of the filtered list is France. Selecting it hides the chooser layout and reloads
        // the profile, whose row 1 then shows Paris.
        clickRow( country, R.id.fragment_countryhome_countrylist_listview, 1 );
        assertEquals( View.GONE, country.getView().findViewById( R.id.fragment_countryhome_countryselect_layout ).getVisibility() );
        assertEquals( "France", text( country, R.id.fragment_countryhome_title_textview ) );
        assertEquals( "Paris", text( row( country, 1 ), R.id.listitem_title_text ) );
    }

    @Test
    @Config( qualifiers = "de-rDE" )
    public void aSectionsFiguresReadTheSameWhereTheDecimalSeparatorIsAComma()
    {
        WorldInFiguresActivity activity = launchToHome();
        // Subscribing first means the click on row 5 expands the section in place instead of
        // opening the gate.
        subscribeAsGuest();
        click( content( activity ), R.id.fragment_home_country_profiles_button );
        CountryHomeFragment country = waitForContent( activity, CountryHomeFragment.class );
        clickRow( country, R.id.fragment_countryhome_country_listview, 5 );
        assertEquals( "\u00a32.4 trn", text( row( country, 2 ), R.id.listitem_countryprofile_data_value_textview ) );
    }

    @Test
    public void aSectionAfterTheOverviewOpensForSubscribersOnly()
    {
        WorldInFiguresActivity activity = launchToHome();
        click( content( activity ), R.id.fragment_home_country_profiles_button );
        CountryHomeFragment country = waitForContent( activity, CountryHomeFragment.class );
        assertEquals( "Economy", text( row( country, 5 ), R.id.listitem_title_text ) );

        clickRow( country, R.id.fragment_countryhome_country_listview, 5 );
        // Without a subscription, the click replaces the profile with the gate, and popping the
        // back stack returns to the profile.
        UserGateFragment paywall = waitForContent( activity, UserGateFragment.class );
        assertEquals( "Premium content", text( paywall, R.id.fragment_usergate_pagetitle_textview ) );
        activity.getSupportFragmentManager().popBackStack();

        subscribeAsGuest();
        // The profile is fetched again from the activity's content rather than reused. The same
        // click now expands the section, whose first data row is at position 2.
        country = waitForContent( activity, CountryHomeFragment.class );
        clickRow( country, R.id.fragment_countryhome_country_listview, 5 );
        View data = row( country, 2 );
        assertEquals( "GDP", text( data, R.id.listitem_countryprofile_data_title_textview ) );
        assertEquals( "(2022)", text( data, R.id.listitem_countryprofile_data_year_textview ) );
        assertEquals( "\u00a32.4 trn", text( data, R.id.listitem_countryprofile_data_value_textview ) );
    }
}
