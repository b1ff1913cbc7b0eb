/*
 * Exercises the comparison tool end to end: the builder screen, its data point and country
 * pickers, the single and multi data point result screens, the paywall shown without a
 * subscription, and two custom views on their own. Most tests subscribe as a guest, launch to Home
 * and walk the screens by clicking rows and buttons, waiting for each content fragment before
 * using it. The helpers find rows by their visible titles and read drawables back to resource ids.
 * They also read private fields of the custom views by reflection, so bar lengths and chart wedges
 * can be compared as numbers rounded to hundredths.
 */
package com.priraro.wif.presentationlayer;

import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.priraro.wif.AppTest;
import com.priraro.wif.R;
import com.priraro.wif.WorldInFiguresActivity;
import com.priraro.wif.businesslayer.user.UserHelper;
import com.priraro.wif.presentationlayer.controllers.comparison.ComparisonBuilderFragment;
import com.priraro.wif.presentationlayer.controllers.comparison.ComparisonMultipointFragment;
import com.priraro.wif.presentationlayer.controllers.comparison.ComparisonSelectCountryFragment;
import com.priraro.wif.presentationlayer.controllers.comparison.ComparisonSelectDataPointFragment;
import com.priraro.wif.presentationlayer.controllers.comparison.ComparisonSinglepointFragment;
import com.priraro.wif.presentationlayer.controllers.other.HomeFragment;
import com.priraro.wif.presentationlayer.controllers.other.MessageFragment;
import com.priraro.wif.presentationlayer.controllers.user.UserFavouritesFragment;
import com.priraro.wif.presentationlayer.controllers.user.UserGateFragment;
import com.priraro.wif.presentationlayer.views.ComparisonMultiChart;
import com.priraro.wif.presentationlayer.views.CountingLabel;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ComparisonTest extends AppTest
{
    // A new account from the stand-in, logged in as the register screen does with the reply
    private static void logIn() throws Exception
    {
        // The reply from registerOnServer is handed straight to UserHelper, so the app holds a
        // logged-in user without the login screen being used.
        UserHelper.getInstance().logIn( registerOnServer( "ada@example.com" ) );
    }

    private static ComparisonBuilderFragment builder( WorldInFiguresActivity activity )
    {
        // Waits until the builder is the content fragment again, which is how the tests know that
        // a picker has closed.
        return waitForContent( activity, ComparisonBuilderFragment.class );
    }

    private static int image( Fragment fragment, int listId, int row, int imageId )
    {
        ImageView image = row( fragment, listId, row ).findViewById( imageId );
        // Robolectric's shadow records the resource id a drawable was created from, so the image
        // can be compared with R.mipmap ids.
        return shadowOf( image.getDrawable() ).getCreatedFromResId();
    }

    // The fragment's view made again on the same fragment, as on return from the paywall
    private static void showAgain( WorldInFiguresActivity activity, Fragment fragment )
    {
        // Both transactions use commitNow, so the view is destroyed and made again before the
        // method returns, while the fragment object and its fields stay the same.
        activity.getSupportFragmentManager().beginTransaction().detach( fragment ).commitNow();
        activity.getSupportFragmentManager().beginTransaction().attach( fragment ).commitNow();
    }

    // The builder's row, as its adapter makes it
    private static View builderRow( ComparisonBuilderFragment builder, int row )
    {
        return row( builder, R.id.fragment_comparisonbuilder_listview, row );
    }

    private static boolean compareShown( ComparisonBuilderFragment builder )
    {
        // The compare button layout is visible only when the builder accepts the current
        // selection.
        return builder.getView().findViewById( R.id.fragment_comparisonbuilder_buttonlayout ).getVisibility() == View.VISIBLE;
    }

    private static void tickCountry( ComparisonSelectCountryFragment picker, String name )
    {
        // The country is looked up among the rows listed now, so it must be visible under the
        // current region and search filter; otherwise indexOf yields -1.
        clickRow( picker, R.id.fragment_comparisonselectcountry_country_listview,
            rows( picker, R.id.fragment_comparisonselectcountry_country_listview, R.id.listitem_title_text ).indexOf( name ) );
    }

    private static void pickRegion( ComparisonSelectCountryFragment picker, String region )
    {
        // The filter button must reveal the region list before a region row can be picked from it.
        click( picker, R.id.fragment_comparisonselectcountry_topbar_filter_button );
        assertEquals( View.VISIBLE, list( picker, R.id.fragment_comparisonselectcountry_filter_listview ).getVisibility() );
        clickRow( picker, R.id.fragment_comparisonselectcountry_filter_listview,
            rows( picker, R.id.fragment_comparisonselectcountry_filter_listview, R.id.listitem_title_text ).indexOf( region ) );
    }

    // How far a RankingBar is drawn, as a fraction of the largest value, in hundredths
    private static float fraction( View bar ) throws Exception
    {
        // The private field is read by name, so renaming it in the bar view breaks this helper.
        // The rounding keeps two decimals: 0.6234 becomes 62.34, rounds to 62, and divides back to
        // 0.62.
        Field field = bar.getClass().getDeclaredField( "m_percentage" );
        field.setAccessible( true );
        return Math.round( field.getFloat( bar ) * 100 ) / 100f;
    }

    // Which half of a row, laid out 1000 pixels wide, shows the label
    private static String side( View row, String label )
    {
        // Measuring at exactly 1000 pixels wide with unbounded height, then laying out, gives the
        // text views real positions. A label whose centre lies left of 500 counts as left; for
        // example, left 100 and width 200 put the centre at 200.
        row.measure( View.MeasureSpec.makeMeasureSpec( 1000, View.MeasureSpec.EXACTLY ), View.MeasureSpec.makeMeasureSpec( 0, View.MeasureSpec.UNSPECIFIED ) );
        row.layout( 0, 0, 1000, row.getMeasuredHeight() );
        for( int id : new int[]{ R.id.listitem_title_text, R.id.listitem_subtitle_text } )
        {
            TextView text = row.findViewById( id );
            if( text.getText().toString().equals( label ) )
            {
                return text.getLeft() + text.getWidth() / 2 < 500 ? "left" : "right";
            }
        }
        // Neither the title nor the subtitle of the row shows the label.
        throw new AssertionError( "no " + label );
    }

    // The paywall pages that the comparison tool opens from Home and from the side menu
    private static List< String > paywalls( WorldInFiguresActivity activity )
    {
        List< String > pages = new ArrayList<>();
        // The tool is opened twice, from Home's button and from the side menu, recording the
        // gate's page id and subtitle each time. Popping back to Home after each keeps the second
        // path starting from the same screen.
        click( content( activity ), R.id.fragment_home_comparison_tool_button );
        UserGateFragment gate = waitForContent( activity, UserGateFragment.class );
        pages.add( gate.m_pageId + ": " + text( gate, R.id.fragment_usergate_pagesubtitle_textview ) );
        activity.getSupportFragmentManager().popBackStack();
        waitForContent( activity, HomeFragment.class );
        openMenuItem( activity, "Comparison tool" );
        gate = waitForContent( activity, UserGateFragment.class );
        pages.add( gate.m_pageId + ": " + text( gate, R.id.fragment_usergate_pagesubtitle_textview ) );
        activity.getSupportFragmentManager().popBackStack();
        waitForContent( activity, HomeFragment.class );
        return pages;
    }

    // From Home through the pickers to the chart: the data point rows of one section, then
    // countries of all countries by name, in the order given
    private static void compare( WorldInFiguresActivity activity, int section, List< Integer > dataPoints, String... countries )
    {
        // Before anything is picked, the builder rows are the step 1 header, Add data point, the
        // step 2 header and Add countries. Each data point added pushes Add countries down one, so
        // it sits at 3 + n; with two data points it is row 5.
        click( content( activity ), R.id.fragment_home_comparison_tool_button );
        clickRow( builder( activity ), R.id.fragment_comparisonbuilder_listview, 1 );
        ComparisonSelectDataPointFragment points = waitForContent( activity, ComparisonSelectDataPointFragment.class );
        // The section and the data points are given as positions in their lists, not as names.
        clickRow( points, R.id.fragment_comparisonselectdatapoint_dpsection_listview, section );
        for( int row : dataPoints )
        {
            clickRow( points, R.id.fragment_comparisonselectdatapoint_dp_listview, row );
        }
        click( points, R.id.fragment_comparisonselectdatapoint_addselected_button );
        clickRow( builder( activity ), R.id.fragment_comparisonbuilder_listview, 3 + dataPoints.size() );
        ComparisonSelectCountryFragment picker = waitForContent( activity, ComparisonSelectCountryFragment.class );
        for( String country : countries )
        {
            tickCountry( picker, country );
        }
        click( picker, R.id.fragment_comparisonselectcountry_addselected_button );
        // Compare opens the single point screen for one data point and the multi point screen for
        // several, so the caller waits for the right one.
        click( builder( activity ), R.id.fragment_comparisonbuilder_compare_button );
    }

    @Test
    public void aComparisonIsBuiltFromTheDataPointAndCountryPickers()
    {
        // Without a subscription the tool button opens the paywall instead, as the paywall test
        // shows.
        subscribeAsGuest();
        WorldInFiguresActivity activity = launchToHome();
        click( content( activity ), R.id.fragment_home_comparison_tool_button );
        ComparisonBuilderFragment builder = builder( activity );
        assertEquals( Arrays.asList( "Step 1:    Select data points", "Add data point", "Step 2:    Select countries", "Add countries" ),
            rows( builder, R.id.fragment_comparisonbuilder_listview, R.id.listitem_title_text ) );
        // Compare stays hidden while nothing has been picked.
        assertTrue( !compareShown( builder ) );

        // Data points: a section, then check all and untick one
        clickRow( builder, R.id.fragment_comparisonbuilder_listview, 1 );
        ComparisonSelectDataPointFragment points = waitForContent( activity, ComparisonSelectDataPointFragment.class );
        assertEquals( Arrays.asList( "Economy", "People" ), rows( points, R.id.fragment_comparisonselectdatapoint_dpsection_listview, R.id.listitem_title_text ) );
        // Until a section is picked, a tap on Check all lands on the section list
        View checkAll = points.getView().findViewById( R.id.fragment_comparisonselectdatapoint_checkall_button );
        // The tap is sent through the window's decor view at the button's centre, so it reaches
        // whatever view lies on top there rather than the button directly; the label staying Check
        // all shows that nothing was checked.
        int[] at = new int[ 2 ];
        checkAll.getLocationInWindow( at );
        assertTrue( checkAll.getWidth() > 0 );
        for( int action : new int[]{ MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP } )
        {
            activity.getWindow().getDecorView().dispatchTouchEvent( MotionEvent.obtain( 0, 0, action, at[ 0 ] + checkAll.getWidth() / 2f, at[ 1 ] + checkAll.getHeight() / 2f, 0 ) );
        }
        shadowOf( Looper.getMainLooper() ).idle();
        assertEquals( "Check all", text( points, R.id.fragment_comparisonselectdatapoint_checkall_textview ) );
        // The data point list is told of its rows when the section is picked, before any layout
        ListView dataPoints = list( points, R.id.fragment_comparisonselectdatapoint_dp_listview );
        ListView sections = list( points, R.id.fragment_comparisonselectdatapoint_dpsection_listview );
        // performItemClick on a row the adapter makes picks the section without a layout pass, and
        // the count is asserted before the looper idles.
        sections.performItemClick( sections.getAdapter().getView( 0, null, sections ), 0, 0 );
        assertEquals( 3, dataPoints.getCount() );
        shadowOf( Looper.getMainLooper() ).idle();
        assertEquals( Arrays.asList( "GDP", "GDP per head, $ at PPP", "Inflation, %" ),
            rows( points, R.id.fragment_comparisonselectdatapoint_dp_listview, R.id.listitem_title_text ) );
        // Check all ticks every row of the section and turns its label to Remove all; unticking
        // row 1 turns it back.
        click( points, R.id.fragment_comparisonselectdatapoint_checkall_button );
        assertEquals( "Remove all", text( points, R.id.fragment_comparisonselectdatapoint_checkall_textview ) );
        clickRow( points, R.id.fragment_comparisonselectdatapoint_dp_listview, 1 );
        assertEquals( "Check all", text( points, R.id.fragment_comparisonselectdatapoint_checkall_textview ) );
        assertEquals( R.mipmap.unchecked_box, image( points, R.id.fragment_comparisonselectdatapoint_dp_listview, 1, R.id.listitem_main_image ) );
        // Rows 0 and 2 stay ticked, so GDP and Inflation are added in list order.
        assertEquals( R.mipmap.checked_box, image( points, R.id.fragment_comparisonselectdatapoint_dp_listview, 2, R.id.listitem_main_image ) );
        click( points, R.id.fragment_comparisonselectdatapoint_addselected_button );
        builder = builder( activity );
        assertEquals( Arrays.asList( "Step 1:    Select data points", "GDP", "Inflation, %", "Add data point", "Step 2:    Select countries", "Add countries" ),
            rows( builder, R.id.fragment_comparisonbuilder_listview, R.id.listitem_title_text ) );
        assertTrue( !compareShown( builder ) );

        // Countries: by region and by name, at most four with two data points
        clickRow( builder, R.id.fragment_comparisonbuilder_listview, 5 );
        ComparisonSelectCountryFragment countries = waitForContent( activity, ComparisonSelectCountryFragment.class );
        assertEquals( "All countries:", text( countries, R.id.fragment_comparisonselectcountry_topbar_filter_textview ) );
        assertEquals( Arrays.asList( "United Kingdom", "France", "Germany", "Japan", "United States", "Brazil" ),
            rows( countries, R.id.fragment_comparisonselectcountry_country_listview, R.id.listitem_title_text ) );
        pickRegion( countries, "Europe" );
        assertEquals( Arrays.asList( "United Kingdom", "France", "Germany" ),
            rows( countries, R.id.fragment_comparisonselectcountry_country_listview, R.id.listitem_title_text ) );
        EditText search = countries.getView().findViewById( R.id.fragment_comparisonselectcountry_filterbar_edittext );
        // Setting the search text filters the list at once; "fr" leaves only France, so its tick
        // image is on row 0.
        search.setText( "fr" );
        assertEquals( Arrays.asList( "France" ), rows( countries, R.id.fragment_comparisonselectcountry_country_listview, R.id.listitem_title_text ) );
        tickCountry( countries, "France" );
        assertEquals( R.mipmap.checked_box, image( countries, R.id.fragment_comparisonselectcountry_country_listview, 0, R.id.listitem_sub_image ) );
        // Clearing the search shows the Europe countries again, with France still ticked.
        search.setText( "" );
        tickCountry( countries, "United Kingdom" );
        tickCountry( countries, "Germany" );
        pickRegion( countries, "Americas" );
        tickCountry( countries, "United States" );
        // Brazil would be a fifth country, so it is refused with a message, and its row, row 1 of
        // the Americas list, stays unticked.
        tickCountry( countries, "Brazil" );
        MessageFragment message = waitForOverlay( activity, MessageFragment.class );
        assertEquals( "Country maximum of 4 already reached", text( message, R.id.message_textview ) );
        click( message, R.id.message_button );
        assertEquals( R.mipmap.unchecked_box, image( countries, R.id.fragment_comparisonselectcountry_country_listview, 1, R.id.listitem_sub_image ) );
        click( countries, R.id.fragment_comparisonselectcountry_addselected_button );
        builder = builder( activity );
        // Countries are listed in the order they were ticked, not in the picker's order.
        assertEquals( Arrays.asList( "Step 1:    Select data points", "GDP", "Inflation, %", "Add data point", "Step 2:    Select countries",
                "France", "United Kingdom", "Germany", "United States", "Add countries" ),
            rows( builder, R.id.fragment_comparisonbuilder_listview, R.id.listitem_title_text ) );
        assertTrue( compareShown( builder ) );

        // A row's remove button; compare needs a data point and two countries
        builderRow( builder, 2 ).findViewById( R.id.listitem_main_imagebutton ).performClick();
        builderRow( builder, 4 ).findViewById( R.id.listitem_main_imagebutton ).performClick();
        builderRow( builder, 4 ).findViewById( R.id.listitem_main_imagebutton ).performClick();
        assertEquals( Arrays.asList( "Step 1:    Select data points", "GDP", "Add data point", "Step 2:    Select countries",
                "Germany", "United States", "Add countries" ),
            rows( builder, R.id.fragment_comparisonbuilder_listview, R.id.listitem_title_text ) );
        assertTrue( compareShown( builder ) );
        // Removing Germany leaves one country, so compare is hidden: it needs at least two.
        builderRow( builder, 4 ).findViewById( R.id.listitem_main_imagebutton ).performClick();
        assertTrue( !compareShown( builder ) );
    }

    @Test
    public void oneDataPointIsComparedCountryByCountryAndFavouritedByItsCountries() throws Exception
    {
        subscribeAsGuest();
        WorldInFiguresActivity activity = launchToHome();
        // The favourite added below is made while logged in as this account.
        logIn();
        compare( activity, 0, Arrays.asList( 0 ), "France", "Brazil", "United Kingdom" );
        ComparisonSinglepointFragment single = waitForContent( activity, ComparisonSinglepointFragment.class );
        // Ranked by value, largest first
        idleUntil( "the values", () -> overlay( activity ) == null
            && rows( single, R.id.fragment_comparisonsinglepoint_listview, R.id.listitem_third_text ).equals( Arrays.asList( "$3.1trn", "$2.8trn", "$1.9trn", null ) ) );
        // Making the view again on the same fragment must show the same ranked values.
        showAgain( activity, single );
        idleUntil( "the values again", () -> overlay( activity ) == null
            && rows( single, R.id.fragment_comparisonsinglepoint_listview, R.id.listitem_third_text ).equals( Arrays.asList( "$3.1trn", "$2.8trn", "$1.9trn", null ) ) );
        assertEquals( Arrays.asList( "1", "2", "3", null ), rows( single, R.id.fragment_comparisonsinglepoint_listview, R.id.listitem_title_text ) );
        assertEquals( Arrays.asList( "United Kingdom (2022)", "France (2022)", "Brazil (2022)", null ),
            rows( single, R.id.fragment_comparisonsinglepoint_listview, R.id.listitem_subtitle_text ) );
        List< Float > bars = new ArrayList<>();
        for( int row = 0; row < 3; row++ )
        {
            assertEquals( R.mipmap.unknownflag, image( single, R.id.fragment_comparisonsinglepoint_listview, row, R.id.listitem_main_image ) );
            bars.add( fraction( row( single, R.id.fragment_comparisonsinglepoint_listview, row ).findViewById( R.id.listitem_main_view ) ) );
        }
        // Each bar is its value over the largest, rounded by fraction, so with the largest value
        // first the top bar is 1.
        assertEquals( Arrays.asList( 1f, 0.9f, 0.62f ), bars );

        // Favourited under the countries' profile ids, as the favourites screen reads them
        shadowOf( activity ).clickMenuItem( R.id.action_favourite );
        assertEquals( "This has been added to your favourites", message( activity ) );
        clickNavigation( activity );
        waitForContent( activity, ComparisonBuilderFragment.class );
        openMenuItem( activity, "Favourites" );
        UserFavouritesFragment favourites = waitForContent( activity, UserFavouritesFragment.class );
        // The favourite's title joins the data point with the country names in alphabetical order,
        // which differs here from both the ranking and the order of picking.
        assertTrue( rows( favourites, R.id.fragment_userfavourites_listview, R.id.listitem_title_text ).contains( "GDP - Brazil/France/United Kingdom" ) );
    }

    @Test
    @SuppressWarnings( "unchecked" )
    public void severalDataPointsAreComparedInListsAChartAndItsKey() throws Exception
    {
        subscribeAsGuest();
        WorldInFiguresActivity activity = launchToHome();
        compare( activity, 1, Arrays.asList( 0, 2 ), "Japan", "United States", "Germany", "Brazil" );
        ComparisonMultipointFragment multi = waitForContent( activity, ComparisonMultipointFragment.class );
        int listId = R.id.fragment_comparisonmultipoint_listview;
        showAgain( activity, multi );
        // The title texts of the collapsed list; rows without a title text read as null.
        assertEquals( Arrays.asList( "Population", "Urban population, %", null, "Japan", null, "Germany", null, null ), rows( multi, listId, R.id.listitem_title_text ) );

        // A data point opens on its countries' values and bars
        clickRow( multi, listId, 0 );
        // Opening Population inserts its four country rows under it and pushes Urban population to
        // row 5. They are numbered in the order the countries were picked, not by value, as the
        // populations show.
        assertEquals( Arrays.asList( "Population", "1", "2", "3", "4", "Urban population, %" ), rows( multi, listId, R.id.listitem_title_text ).subList( 0, 6 ) );
        assertEquals( Arrays.asList( "Japan (2022)", "United States (2022)", "Germany (2022)", "Brazil (2022)" ), rows( multi, listId, R.id.listitem_subtitle_text ).subList( 1, 5 ) );
        assertEquals( Arrays.asList( "124.9 m", "333.3 m", "83.4 m", "215.3 m" ), rows( multi, listId, R.id.listitem_third_text ).subList( 1, 5 ) );
        List< Float > bars = new ArrayList<>();
        for( int row = 1; row < 5; row++ )
        {
            bars.add( fraction( row( multi, listId, row ).findViewById( R.id.listitem_main_view ) ) );
        }
        // Each bar is a population over the largest, the United States: 124.9 / 333.3 is 0.3747,
        // which gives 0.37, and 215.3 / 333.3 is 0.646, which gives 0.65.
        assertEquals( Arrays.asList( 0.37f, 1f, 0.25f, 0.65f ), bars );
        assertTrue( ( ( TextView )row( multi, listId, 6 ) ).getText().toString().startsWith( "Each quarter of the chart is one country" ) );

        // The chart: country i in quarter i, clockwise from the top left, each label in its quarter
        View top = row( multi, listId, 7 );
        // The top row holds countries 1 and 2, left then right. Going clockwise, the bottom row
        // holds country 3, Germany, on the right and country 4, Brazil, on the left.
        assertEquals( Arrays.asList( "left", "right" ), Arrays.asList( side( top, "Japan" ), side( top, "United States" ) ) );
        View bottom = row( multi, listId, 9 );
        assertEquals( Arrays.asList( "right", "left" ), Arrays.asList( side( bottom, "Germany" ), side( bottom, "Brazil" ) ) );
        View chart = row( multi, listId, 8 ).findViewById( R.id.listitem_main_view );
        // m_data holds one list per quarter with one value per data point, rounded here as
        // fraction does. Each quarter's first value equals that country's population bar, for
        // example Japan's 0.37.
        Field wedges = chart.getClass().getDeclaredField( "m_data" );
        wedges.setAccessible( true );
        List< List< Float > > quarters = new ArrayList<>();
        for( List< Float > quarter : ( List< List< Float > > )wedges.get( chart ) )
        {
            quarters.add( Arrays.asList( Math.round( quarter.get( 0 ) * 100 ) / 100f, Math.round( quarter.get( 1 ) * 100 ) / 100f ) );
        }
        assertEquals( Arrays.asList( Arrays.asList( 0.37f, 1f ), Arrays.asList( 1f, 0.9f ), Arrays.asList( 0.25f, 0.84f ), Arrays.asList( 0.65f, 0.95f ) ), quarters );

        // The key: each data point's title in its colour
        View key = row( multi, listId, 10 );
        assertEquals( "Population", ( ( TextView )key.findViewById( R.id.listitem_key1_textview ) ).getText().toString() );
        assertEquals( "Urban population, %", ( ( TextView )key.findViewById( R.id.listitem_key2_textview ) ).getText().toString() );
        // With two data points the third key label is hidden, but INVISIBLE still keeps its space
        // in the layout.
        assertEquals( View.INVISIBLE, key.findViewById( R.id.listitem_key3_textview ).getVisibility() );
        // Row 5, the Urban population header now that Population is open, has the same colour as
        // the second key entry.
        assertEquals( ( ( ColorDrawable )row( multi, listId, 5 ).findViewById( R.id.listitem_main_view ).getBackground() ).getColor(),
            ( ( ColorDrawable )key.findViewById( R.id.listitem_key2_view ).getBackground() ).getColor() );
    }

    @Test
    public void withoutASubscriptionTheToolOpensThePaywallForAGuestAndForAUser() throws Exception
    {
        // No subscription is set up here, so both entry points open the paywall.
        WorldInFiguresActivity activity = launchToHome();
        List< String > guest = paywalls( activity );
        logIn();
        List< String > user = paywalls( activity );
        // A guest sees page 2, which offers to subscribe or log in; a logged-in user sees page 3,
        // which offers an upgrade. Both entry points give the same page.
        assertEquals( Arrays.asList( "2: Subscribe for \u00a329.99 a year, or log in", "2: Subscribe for \u00a329.99 a year, or log in" ), guest );
        assertEquals( Arrays.asList( "3: Upgrade for \u00a329.99 a year", "3: Upgrade for \u00a329.99 a year" ), user );
    }

    @Test
    public void withOneDataPointAnyNumberOfCountriesAndThenOnlyOneDataPoint()
    {
        subscribeAsGuest();
        WorldInFiguresActivity activity = launchToHome();
        click( content( activity ), R.id.fragment_home_comparison_tool_button );
        clickRow( builder( activity ), R.id.fragment_comparisonbuilder_listview, 1 );
        ComparisonSelectDataPointFragment points = waitForContent( activity, ComparisonSelectDataPointFragment.class );
        clickRow( points, R.id.fragment_comparisonselectdatapoint_dpsection_listview, 0 );
        clickRow( points, R.id.fragment_comparisonselectdatapoint_dp_listview, 0 );
        click( points, R.id.fragment_comparisonselectdatapoint_addselected_button );
        clickRow( builder( activity ), R.id.fragment_comparisonbuilder_listview, 4 );
        ComparisonSelectCountryFragment countries = waitForContent( activity, ComparisonSelectCountryFragment.class );
        click( countries, R.id.fragment_comparisonselectcountry_checkall_button );
        assertEquals( "Remove all", text( countries, R.id.fragment_comparisonselectcountry_checkall_textview ) );
        click( countries, R.id.fragment_comparisonselectcountry_addselected_button );
        ComparisonBuilderFragment builder = builder( activity );
        // 11 rows: the four fixed rows, one data point and six countries.
        assertEquals( 11, list( builder, R.id.fragment_comparisonbuilder_listview ).getAdapter().getCount() );
        assertTrue( compareShown( builder ) );

        // Over four countries: no second data point
        assertEquals( View.VISIBLE, builderRow( builder, 2 ).findViewById( R.id.listitem_disabled_view ).getVisibility() );
        clickRow( builder, R.id.fragment_comparisonbuilder_listview, 2 );
        settle();
        assertTrue( content( activity ) == builder );
        // Row 1's remove button drops the only data point, so a new one can be picked; with this
        // many countries a second tick is refused with a message.
        builderRow( builder, 1 ).findViewById( R.id.listitem_main_imagebutton ).performClick();
        clickRow( builder, R.id.fragment_comparisonbuilder_listview, 1 );
        points = waitForContent( activity, ComparisonSelectDataPointFragment.class );
        clickRow( points, R.id.fragment_comparisonselectdatapoint_dpsection_listview, 1 );
        clickRow( points, R.id.fragment_comparisonselectdatapoint_dp_listview, 0 );
        clickRow( points, R.id.fragment_comparisonselectdatapoint_dp_listview, 1 );
        MessageFragment message = waitForOverlay( activity, MessageFragment.class );
        assertEquals( "Data point maximum of 1 already reached", text( message, R.id.message_textview ) );
    }

    @Test
    public void aComparisonLeftWhileItLoadsStillEndsItsLoad()
    {
        subscribeAsGuest();
        WorldInFiguresActivity activity = launchToHome();
        // The database is held, so the load is still running when the screen is left
        synchronized( activity.getModelHelper() )
        {
            compare( activity, 0, Arrays.asList( 0 ), "France", "Brazil" );
            waitForContent( activity, ComparisonSinglepointFragment.class );
            activity.getSupportFragmentManager().popBackStack();
            builder( activity );
        }
        // The test passes only if the busy overlay closes after its screen has been left.
        idleUntil( "the busy overlay to close", () -> overlay( activity ) == null );
    }

    @Test
    public void theViewsShowATextValueAndStopAGrowInStartedAgain()
    {
        // The activity made but not started, so no load of the app's runs on past the test
        WorldInFiguresActivity activity = Robolectric.buildActivity( WorldInFiguresActivity.class ).get();
        CountingLabel label = new CountingLabel( activity );
        // A non-numeric value is shown as text between the prefix and the suffix.
        label.setValue( "n/a", "$", "bn", 1 );
        assertEquals( "$n/abn", label.getText().toString() );

        // Both grow-in timers end, the first when the second starts
        ComparisonMultiChart chart = new ComparisonMultiChart( activity );
        // Threads that already exist are recorded first, so only threads started by the chart are
        // waited for.
        Set< Thread > others = new HashSet<>( Thread.getAllStackTraces().keySet() );
        chart.startAnim( activity );
        chart.resetWedges();
        chart.startAnim( activity );
        // java.util.Timer names its threads starting with "Timer" by default, so the wait ends
        // only when every such thread started by the chart has stopped.
        idleUntil( "the chart's timers to end", () -> Thread.getAllStackTraces().keySet().stream()
            .noneMatch( thread -> !others.contains( thread ) && thread.getName().startsWith( "Timer" ) ) );
    }
}
