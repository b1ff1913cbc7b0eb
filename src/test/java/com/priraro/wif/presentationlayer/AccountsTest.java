/*
 * Drives the account screens of WorldInFiguresActivity end to end: registration, logging in and
 * out, password reset, settings, the subscription view and account deletion. Each test first
 * registers an account on the server through AppTest and launches to Home. It then moves between
 * fragments by clicking views and waiting for the expected content fragment before touching it.
 * Results are checked in the messages shown, in the UserHelper singleton's state, and for some
 * steps against the server directly through logInOnServer.
 */
package com.priraro.wif.presentationlayer;

import android.view.View;
import android.widget.TextView;

import com.priraro.wif.AppTest;
import com.priraro.wif.R;
import com.priraro.wif.WorldInFiguresActivity;
import com.priraro.wif.businesslayer.user.UserHelper;
import com.priraro.wif.presentationlayer.controllers.other.DeleteAccountFragment;
import com.priraro.wif.presentationlayer.controllers.other.HomeFragment;
import com.priraro.wif.presentationlayer.controllers.other.MenuFragment;
import com.priraro.wif.presentationlayer.controllers.user.UserDetailsFragment;
import com.priraro.wif.presentationlayer.controllers.user.UserGateFragment;
import com.priraro.wif.presentationlayer.controllers.user.UserLoginFragment;
import com.priraro.wif.presentationlayer.controllers.user.UserRegisterFragment;
import com.priraro.wif.presentationlayer.controllers.user.UserResetFragment;
import com.priraro.wif.presentationlayer.controllers.user.UserSettingsFragment;
import com.priraro.wif.presentationlayer.controllers.user.UserSubscriptionFragment;

import org.junit.Test;

import java.util.Arrays;


import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class AccountsTest extends AppTest
{
    /**
     * Opens the login screen from the side menu and returns it once it has become the content
     * fragment.
     */
    private static UserLoginFragment openLogin( WorldInFiguresActivity activity )
    {
        openMenuItem( activity, "Log in" );
        return waitForContent( activity, UserLoginFragment.class );
    }

    /**
     * Fills in both fields and taps log in without waiting, since what follows, a message or
     * another screen, depends on the credentials and is checked by the caller.
     */
    private static void logInOnScreen( WorldInFiguresActivity activity, String email, String password )
    {
        UserLoginFragment login = openLogin( activity );
        type( login, R.id.fragment_userlogin_email_edittext, email );
        type( login, R.id.fragment_userlogin_password_edittext, password );
        click( login, R.id.fragment_userlogin_login_button );
    }

    @Test
    public void registeringChecksTheFormLogsInAndOffersPremium() throws Exception
    {
        // An account with this email exists before the app starts, so the later attempt to
        // register the same address is refused by the server.
        registerOnServer( "taken@example.com" );
        WorldInFiguresActivity activity = launchToHome();
        click( openLogin( activity ), R.id.fragment_userlogin_createaccount_button );
        UserRegisterFragment register = waitForContent( activity, UserRegisterFragment.class );

        // The form's checks are met one at a time, in the order the assertions expect them:
        // matching passwords, then the terms tick, then empty fields, then the server's duplicate
        // check. Each step fixes only what the previous message reported.
        type( register, R.id.fragment_userregister_password_edittext, "secret1" );
        type( register, R.id.fragment_userregister_confirm_edittext, "secret2" );
        click( register, R.id.fragment_userregister_register_button );
        assertEquals( "Passwords must match", message( activity ) );

        type( register, R.id.fragment_userregister_confirm_edittext, "secret1" );
        click( register, R.id.fragment_userregister_register_button );
        assertEquals( "Please read through and agree to the terms and conditions", message( activity ) );

        click( register, R.id.fragment_userregister_tandc_tick_button );
        click( register, R.id.fragment_userregister_register_button );
        assertEquals( "All fields mandatory", message( activity ) );

        type( register, R.id.fragment_userregister_firstname_edittext, "Bea" );
        type( register, R.id.fragment_userregister_lastname_edittext, "Ray" );
        type( register, R.id.fragment_userregister_email_edittext, "taken@example.com" );
        click( register, R.id.fragment_userregister_register_button );
        assertEquals( "Registration failed! - An account with that email address already exists", message( activity ) );

        type( register, R.id.fragment_userregister_email_edittext, "bea@example.com" );
        click( register, R.id.fragment_userregister_register_button );
        // A successful registration leads to the gate screen with a thanks title, and leaves the
        // new user logged in but not subscribed.
        UserGateFragment upsell = waitForContent( activity, UserGateFragment.class );
        assertEquals( "Thanks for registering", text( upsell, R.id.fragment_usergate_pagetitle_textview ) );
        assertEquals( "bea@example.com", UserHelper.getInstance().getUser().getEmail() );
        assertFalse( UserHelper.getInstance().isUserSubscribed() );
    }

    @Test
    public void aUserLogsInWithTheRightPasswordAndLogsOut() throws Exception
    {
        // The successful log in below uses secret1, so the account made here must carry that
        // password.
        registerOnServer( "ann@example.com" );
        WorldInFiguresActivity activity = launchToHome();

        // A wrong password leaves the login screen up with an error message; popping the back
        // stack returns to Home so the second attempt starts from the same place.
        logInOnScreen( activity, "ann@example.com", "wrong" );
        assertEquals( "Login failed! - The email address or password is incorrect", message( activity ) );
        activity.getSupportFragmentManager().popBackStack();
        waitForContent( activity, HomeFragment.class );

        logInOnScreen( activity, "ann@example.com", "secret1" );
        HomeFragment home = waitForContent( activity, HomeFragment.class );
        // Home shows the logged-in button layout only once the log in has gone through.
        assertEquals( View.VISIBLE, home.getView().findViewById( R.id.top_button_loggedin_layout ).getVisibility() );
        clickNavigation( activity );
        // The side menu fragment is looked up by its container id, so the test waits until it is
        // attached before casting it.
        idleUntil( "the side menu", () -> activity.getSupportFragmentManager().findFragmentById( R.id.activity_worldinfigures_menu ) != null );
        MenuFragment menu = ( MenuFragment )activity.getSupportFragmentManager().findFragmentById( R.id.activity_worldinfigures_menu );
        assertTrue( rows( menu, R.id.fragment_menu_listview, R.id.listitem_title_text ).containsAll( Arrays.asList( "Upgrade to Premium", "Favourites", "Settings", "Log out" ) ) );
        // The Log out row is found by its title rather than a fixed position, so reordering the
        // menu does not break the test.
        clickRow( menu, R.id.fragment_menu_listview, rows( menu, R.id.fragment_menu_listview, R.id.listitem_title_text ).indexOf( "Log out" ) );

        home = waitForContent( activity, HomeFragment.class );
        assertFalse( UserHelper.getInstance().isUserLoggedIn() );
        assertEquals( View.VISIBLE, home.getView().findViewById( R.id.top_button_loggedout_layout ).getVisibility() );
    }

    @Test
    public void aForgottenPasswordIsSentForAKnownEmailOnly() throws Exception
    {
        registerOnServer( "ann@example.com" );
        WorldInFiguresActivity activity = launchToHome();
        click( openLogin( activity ), R.id.fragment_userlogin_forgottonpassword_button );
        UserResetFragment reset = waitForContent( activity, UserResetFragment.class );

        // Both attempts type into the same edit text, so the second address replaces the unknown
        // one before the second tap.
        type( reset, R.id.listitem_main_edittext, "nobody@example.com" );
        click( reset, R.id.fragment_userreset_reset_button );
        assertEquals( "There is no account with that email address", message( activity ) );

        type( reset, R.id.listitem_main_edittext, "ann@example.com" );
        click( reset, R.id.fragment_userreset_reset_button );
        assertTrue( message( activity ).startsWith( "An email has been sent to ann@example.com" ) );
        // The server side is checked as well as the message, so a success shown only in the UI
        // would fail here.
        assertTrue( server.passwordResetSent( "ann@example.com" ) );
    }

    @Test
    public void settingsChangeTheDetailsAndPreferenceShowTheSubscriptionAndDeleteTheAccount() throws Exception
    {
        registerOnServer( "ann@example.com" );
        WorldInFiguresActivity activity = launchToHome();
        logInOnScreen( activity, "ann@example.com", "secret1" );
        waitForContent( activity, HomeFragment.class );

        openMenuItem( activity, "Settings" );
        UserSettingsFragment settings = waitForContent( activity, UserSettingsFragment.class );
        // Row 0 of the settings list opens the details editor, whose first five rows take the
        // values in order: first name, last name, email, password and its confirmation.
        clickRow( settings, R.id.fragment_usersettings_listview, 0 );
        UserDetailsFragment details = waitForContent( activity, UserDetailsFragment.class );
        String[] values = { "Anna", "Lee", "anna@example.com", "secret9", "secret9" };
        for( int field = 0; field < values.length; field++ )
        {
            ( ( TextView )row( details, R.id.fragment_userdetails_listview, field ).findViewById( R.id.listitem_main_edittext ) ).setText( values[ field ] );
        }
        click( details, R.id.fragment_userdetails_update_button );
        settings = waitForContent( activity, UserSettingsFragment.class );
        assertEquals( "Anna", UserHelper.getInstance().getUser().getFirstName() );
        // The new email and password are proved by logging in on the server directly, where error
        // false means the log in worked.
        assertFalse( logInOnServer( "anna@example.com", "secret9" ).getBoolean( "error" ) );

        // Row 3 holds the email notification switch; after the save, getNotifyEmail is polled with
        // idleUntil rather than asserted once.
        row( settings, R.id.fragment_usersettings_listview, 3 ).findViewById( R.id.listitem_main_switch ).performClick();
        click( settings, R.id.fragment_usersettings_save_button );
        idleUntil( "the preference to be saved", () -> !UserHelper.getInstance().getUser().getNotifyEmail() );

        clickRow( settings, R.id.fragment_usersettings_listview, 1 );
        UserSubscriptionFragment subscription = waitForContent( activity, UserSubscriptionFragment.class );
        // Only the first three subtitles are compared, as seen by a user without a subscription.
        assertEquals( Arrays.asList( "Invalid", "", "0 days" ), rows( subscription, R.id.fragment_usersubscription_listview, R.id.listitem_subtitle_text ).subList( 0, 3 ) );
        activity.getSupportFragmentManager().popBackStack();

        settings = waitForContent( activity, UserSettingsFragment.class );
        // Row 4's delete button carries the register button's id; tapping it opens a confirmation
        // overlay whose okay button goes on to delete the account.
        row( settings, R.id.fragment_usersettings_listview, 4 ).findViewById( R.id.fragment_userregister_register_button ).performClick();
        click( waitForOverlay( activity, DeleteAccountFragment.class ), R.id.fragment_deleteaccount_okay_button );
        waitForContent( activity, HomeFragment.class );
        idleUntil( "the log out", () -> !UserHelper.getInstance().isUserLoggedIn() );
        // After deletion the server refuses the same credentials, so error is true.
        assertTrue( logInOnServer( "anna@example.com", "secret9" ).getBoolean( "error" ) );
    }
}
