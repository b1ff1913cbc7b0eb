/*
 * Tests the gate screen that stands before premium content: its text for guests and logged-in
 * users, its slides, the terms web view, and login and registration started from it. Purchases use
 * a test purchase set on IabHelper before launch, and with none set the purchase fails. A guest's
 * purchase is stored locally with an end date. A logged-in user's purchase is sent to the server,
 * and the subscription then shows as the user's end date.
 */
package com.priraro.wif.presentationlayer;

import android.view.View;

import com.priraro.wif.AppTest;
import com.priraro.wif.R;
import com.priraro.wif.WorldInFiguresActivity;
import com.priraro.wif.businesslayer.iap.IAPPurchase;
import com.priraro.wif.businesslayer.user.UserHelper;
import com.priraro.wif.presentationlayer.controllers.country.CountryHomeFragment;
import com.priraro.wif.presentationlayer.controllers.other.CongratulateFragment;
import com.priraro.wif.presentationlayer.controllers.other.HomeFragment;
import com.priraro.wif.presentationlayer.controllers.user.UserGateFragment;
import com.priraro.wif.presentationlayer.controllers.user.UserLoginFragment;
import com.priraro.wif.presentationlayer.controllers.user.UserRegisterFragment;
import com.priraro.wif.servicelayer.iap.IabHelper;
import com.priraro.wif.servicelayer.iap.Purchase;
import com.priraro.wif.servicelayer.other.DateService;
import com.priraro.wif.servicelayer.storage.LocalStorage;

import org.junit.Test;

import java.util.Date;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class PaywallTest extends AppTest
{
    /**
     * Returns the visibility constant of one view in the gate, for comparison with View.VISIBLE,
     * INVISIBLE or GONE.
     */
    private static int visibility( UserGateFragment gate, int id )
    {
        return gate.getView().findViewById( id ).getVisibility();
    }

    private static UserGateFragment premiumFromHome( WorldInFiguresActivity activity )
    {
        click( content( activity ), R.id.fragment_home_premium_trial_button );
        return waitForContent( activity, UserGateFragment.class );
    }

    /**
     * Row 5 of the profile list is the premium section, and the caller decides whether to expect
     * the gate or the expanded section.
     */
    private static CountryHomeFragment openEconomy( WorldInFiguresActivity activity )
    {
        click( content( activity ), R.id.fragment_home_country_profiles_button );
        CountryHomeFragment country = waitForContent( activity, CountryHomeFragment.class );
        clickRow( country, R.id.fragment_countryhome_country_listview, 5 );
        return country;
    }

    @Test
    public void thePagesShowTheirContentAndTheUsersNewStateAfterLoggingIn() throws Exception
    {
        registerOnServer( "ann@example.com" );
        WorldInFiguresActivity activity = launchToHome();
        UserGateFragment gate = premiumFromHome( activity );
        assertEquals( "Premium content", text( gate, R.id.fragment_usergate_pagetitle_textview ) );
        assertEquals( "Subscribe for \u00a329.99 a year, or log in", text( gate, R.id.fragment_usergate_pagesubtitle_textview ) );
        assertEquals( "Country profiles", text( gate, R.id.fragment_usergate_page1368_slide_top_title ) );
        // On the first slide the left arrow is INVISIBLE. Two right clicks reach the slide where
        // the right arrow is hidden, and one left click steps back to Comparisons.
        assertEquals( View.INVISIBLE, visibility( gate, R.id.fragment_usergate_page1368_left_imagebutton ) );
        click( gate, R.id.fragment_usergate_page1368_right_imagebutton );
        click( gate, R.id.fragment_usergate_page1368_right_imagebutton );
        assertEquals( "Favourites", text( gate, R.id.fragment_usergate_page1368_slide_top_title ) );
        assertEquals( View.INVISIBLE, visibility( gate, R.id.fragment_usergate_page1368_right_imagebutton ) );
        click( gate, R.id.fragment_usergate_page1368_left_imagebutton );
        assertEquals( "Comparisons", text( gate, R.id.fragment_usergate_page1368_slide_top_title ) );
        assertEquals( "Get Premium", text( gate, R.id.fragment_usergate_page1368_top_button ) );
        assertEquals( View.VISIBLE, visibility( gate, R.id.fragment_usergate_page1368_bottom_button ) );

        // Opening the terms shows the web view and relabels the no-thanks button Back. Clicking
        // Back closes the web view rather than leaving the gate.
        click( gate, R.id.fragment_usergate_tandc_terms_button );
        assertEquals( View.VISIBLE, visibility( gate, R.id.fragment_usergate_webview_layout ) );
        assertEquals( "Back", text( gate, R.id.fragment_usergate_page1368_nothanks_button ) );
        click( gate, R.id.fragment_usergate_page1368_nothanks_button );
        assertEquals( View.GONE, visibility( gate, R.id.fragment_usergate_webview_layout ) );

        // Back from the login screen without logging in, the page shows again
        click( gate, R.id.fragment_usergate_page1368_bottom_button );
        waitForContent( activity, UserLoginFragment.class );
        activity.getSupportFragmentManager().popBackStack();
        gate = waitForContent( activity, UserGateFragment.class );
        assertEquals( "Premium content", text( gate, R.id.fragment_usergate_pagetitle_textview ) );

        click( gate, R.id.fragment_usergate_page1368_bottom_button );
        UserLoginFragment login = waitForContent( activity, UserLoginFragment.class );
        type( login, R.id.fragment_userlogin_email_edittext, "ann@example.com" );
        type( login, R.id.fragment_userlogin_password_edittext, "secret1" );
        // After logging in, the gate shows again with an upgrade subtitle and button, and the
        // log-in button is INVISIBLE.
        click( login, R.id.fragment_userlogin_login_button );
        gate = waitForContent( activity, UserGateFragment.class );
        assertEquals( "Upgrade for \u00a329.99 a year", text( gate, R.id.fragment_usergate_pagesubtitle_textview ) );
        assertEquals( "Upgrade To Premium", text( gate, R.id.fragment_usergate_page1368_top_button ) );
        assertEquals( View.INVISIBLE, visibility( gate, R.id.fragment_usergate_page1368_bottom_button ) );
        click( gate, R.id.fragment_usergate_page1368_nothanks_button );
        waitForContent( activity, HomeFragment.class );

        // The menu item opens another page of the gate, which shows a trial end date 30 days from
        // today, formatted by DateService.
        openMenuItem( activity, "Upgrade to Premium" );
        gate = waitForContent( activity, UserGateFragment.class );
        assertEquals( "Upgrade to Premium", text( gate, R.id.fragment_usergate_pagetitle_textview ) );
        assertEquals( View.VISIBLE, visibility( gate, R.id.fragment_usergate_page5_layout ) );
        assertEquals( DateService.getLongDateString( DateService.getXDaysAfterDate( new Date(), 30 ) ), text( gate, R.id.fragment_usergate_page5_trialdate_textview ) );
        assertEquals( View.VISIBLE, visibility( gate, R.id.fragment_usergate_page5_sub_button ) );
    }

    @Test
    public void creatingAnAccountFromTheFavouritesPageLeavesItForTheRegistrationUpsell()
    {
        WorldInFiguresActivity activity = launchToHome();
        // The second favourites button on home leads a guest to the gate page for favourites.
        click( content( activity ), R.id.fragment_home_favourites2_button );
        UserGateFragment gate = waitForContent( activity, UserGateFragment.class );
        assertEquals( "Your favourites", text( gate, R.id.fragment_usergate_pagetitle_textview ) );
        assertEquals( "Create Account", text( gate, R.id.fragment_usergate_page1368_top_button ) );

        click( gate, R.id.fragment_usergate_page1368_top_button );
        UserRegisterFragment register = waitForContent( activity, UserRegisterFragment.class );
        type( register, R.id.fragment_userregister_firstname_edittext, "Bea" );
        type( register, R.id.fragment_userregister_lastname_edittext, "Ray" );
        type( register, R.id.fragment_userregister_email_edittext, "bea@example.com" );
        type( register, R.id.fragment_userregister_password_edittext, "secret1" );
        type( register, R.id.fragment_userregister_confirm_edittext, "secret1" );
        click( register, R.id.fragment_userregister_tandc_tick_button );
        click( register, R.id.fragment_userregister_register_button );

        // Registering leads to another gate page. The type and view are checked before reading
        // text, so the wait does not throw while the fragment is being swapped.
        idleUntil( "the registration upsell", () -> content( activity ) instanceof UserGateFragment && content( activity ).getView() != null
            && "Thanks for registering".equals( text( content( activity ), R.id.fragment_usergate_pagetitle_textview ) ) );
    }

    @Test
    public void unpaidGetPremiumFailsAndPremiumContentStaysClosed()
    {
        WorldInFiguresActivity activity = launchToHome();
        openEconomy( activity );
        UserGateFragment gate = waitForContent( activity, UserGateFragment.class );
        // No test purchase is set, so the purchase fails and the user stays unsubscribed. No
        // thanks returns to the profile, whose row 5 still leads to the gate.
        click( gate, R.id.fragment_usergate_page1368_top_button );
        assertEquals( "Purchase failed", message( activity ) );
        assertFalse( UserHelper.getInstance().isUserSubscribed() );

        click( waitForContent( activity, UserGateFragment.class ), R.id.fragment_usergate_page1368_nothanks_button );
        CountryHomeFragment country = waitForContent( activity, CountryHomeFragment.class );
        clickRow( country, R.id.fragment_countryhome_country_listview, 5 );
        waitForContent( activity, UserGateFragment.class );
    }

    @Test
    public void aGuestsPurchaseIsKeptForThirtyDaysAndOpensPremiumContent()
    {
        // The test purchase must be set before launch, so the purchase flow finds it when Get
        // Premium is tapped.
        IabHelper.setTestPurchase( new Purchase( "GPA.1", IAPPurchase.getIAPProductId(), "token-1" ) );
        WorldInFiguresActivity activity = launchToHome();
        click( premiumFromHome( activity ), R.id.fragment_usergate_page1368_top_button );

        click( waitForOverlay( activity, CongratulateFragment.class ), R.id.congratulations_button );
        waitForContent( activity, HomeFragment.class );
        assertTrue( UserHelper.getInstance().isUserSubscribed() );
        // Thirty days is 30 × 24 × 60 × 60 × 1000 = 2,592,000,000 ms, and the stored EndDate must
        // be within one minute of now plus that.
        long thirtyDays = 30L * 24 * 60 * 60 * 1000;
        assertTrue( Math.abs( LocalStorage.getInstance().getLong( "EndDate" ) - ( System.currentTimeMillis() + thirtyDays ) ) < 60000 );

        CountryHomeFragment country = openEconomy( activity );
        assertEquals( "GDP", text( row( country, R.id.fragment_countryhome_country_listview, 2 ), R.id.listitem_countryprofile_data_title_textview ) );
        // Returning home after the purchase shows no overlay once settled, so the congratulations
        // screen does not come back.
        activity.returnToTopOfStack();
        waitForContent( activity, HomeFragment.class );
        settle();
        assertNull( overlay( activity ) );
    }

    @Test
    public void aLoggedInPurchaseGoesToTheServerWhoseEndDateSubscribes() throws Exception
    {
        // The order number differs from the guest test's, so the server's record can be matched to
        // this purchase.
        IabHelper.setTestPurchase( new Purchase( "GPA.2", IAPPurchase.getIAPProductId(), "token-2" ) );
        registerOnServer( "ann@example.com" );
        WorldInFiguresActivity activity = launchToHome();
        UserHelper.getInstance().logIn( logInOnServer( "ann@example.com", "secret1" ) );
        // For a logged-in non-subscriber, the comparison tool opens the gate with an upgrade
        // button.
        click( content( activity ), R.id.fragment_home_comparison_tool_button );
        UserGateFragment gate = waitForContent( activity, UserGateFragment.class );
        assertEquals( "Upgrade To Premium", text( gate, R.id.fragment_usergate_page1368_top_button ) );
        click( gate, R.id.fragment_usergate_page1368_top_button );

        waitForOverlay( activity, CongratulateFragment.class );
        assertTrue( UserHelper.getInstance().isUserSubscribed() );
        // The logged-in purchase leaves the local Subscribed flag false, yet the user counts as
        // subscribed, with an end date over 300 days ahead.
        assertFalse( LocalStorage.getInstance().getBoolean( "Subscribed" ) );
        assertTrue( UserHelper.getInstance().getUser().getSubscriptionEndDate().after( DateService.getXDaysAfterDate( new Date(), 300 ) ) );
        // The server stores the purchase's order number under orderNumber.
        assertEquals( "GPA.2", server.purchases().get( 0 ).getString( "orderNumber" ) );
    }
}
