package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

/**
 * Stand-in for Firebase Analytics, which no registry serves here: it writes each event to the log.
 */
public class FirebaseAnalytics
{
    private static FirebaseAnalytics m_instance = null;

    /**
     * The context goes unused in this stub; the real getInstance takes the app from it.
     */
    public static FirebaseAnalytics getInstance( Context context )
    {
        if( m_instance == null )
        {
            m_instance = new FirebaseAnalytics();
        }
        return m_instance;
    }

    public void logEvent( String name, Bundle params )
    {
        Log.d( "FirebaseAnalytics", name + " " + params );
    }
}
