/*
 * Tests UserHelper.isUserSubscribed in two cases. For a guest it depends on the Subscribed and
 * EndDate values in LocalStorage, and for a logged-in user on the subscriptionEndDate in the login
 * reply. Each end date is set one minute before or after the current time, so the test can't fail
 * on a few seconds of delay.
 */
package com.priraro.wif.businesslayer.user;

import com.priraro.wif.AppTest;
import com.priraro.wif.datalayer.model.ModelHelper;
import com.priraro.wif.servicelayer.storage.LocalStorage;

import org.junit.Test;

import java.util.Date;

import org.json.JSONObject;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class UserHelperTest extends AppTest
{
    @Test
    public void aGuestIsSubscribedOnlyWhileTheStoredPurchaseLasts()
    {
        UserHelper users = UserHelper.getInstance();
        users.setModelHelper( new ModelHelper( app ) );
        assertFalse( users.isUserSubscribed() );

        LocalStorage.getInstance().setValue( "Subscribed", true );
        LocalStorage.getInstance().setValue( "EndDate", new Date().getTime() + 60000L );
        assertTrue( users.isUserSubscribed() );

        // Subscribed stays true; only moving the end date a minute into the past turns the answer
        // false.
        LocalStorage.getInstance().setValue( "EndDate", new Date().getTime() - 60000L );
        assertFalse( users.isUserSubscribed() );
    }

    @Test
    public void aUserIsSubscribedOnlyUntilTheServersEndDate() throws Exception
    {
        UserHelper users = UserHelper.getInstance();
        users.setModelHelper( new ModelHelper( app ) );
        // %d takes the end date in milliseconds since the epoch, as Date.getTime gives it, the
        // same form as the guest's EndDate.
        String user = "{\"error\":false,\"data\":{\"id\":4,\"email\":\"a@example.com\",\"firstName\":\"A\",\"highScore\":0,\"lastName\":\"B\","
            + "\"notifyEmail\":false,\"notifyPush\":false,\"publicKey\":\"p\",\"privateKey\":\"k\",\"favourites\":[],\"subscriptionEndDate\":%d}}";

        users.logIn( new JSONObject( String.format( user, new Date().getTime() - 60000L ) ) );
        assertFalse( users.isUserSubscribed() );

        // Logging in again with a later end date is enough to turn the answer true.
        users.logIn( new JSONObject( String.format( user, new Date().getTime() + 60000L ) ) );
        assertTrue( users.isUserSubscribed() );
    }
}
