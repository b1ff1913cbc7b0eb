/*
 * Lazily creates one shared wrapper around AnalyticsService and forwards events, user data and
 * screen views to it, putting the extra value into custom dimension 1. The static context must be
 * set before the first getInstance call, because the constructor hands it to the service.
 */
package com.priraro.wif.businesslayer.analytics;

import android.content.Context;

import com.priraro.wif.servicelayer.analytics.AnalyticsService;

import java.util.HashMap;

public class WIFAnalytics
{
    // MEMBER VARIABLES
    private static WIFAnalytics m_instance = null;
    /**
     * Must be assigned before getInstance first runs; reassigning it later does not change what
     * the already built service received.
     */
    public static Context m_context = null;
    private final AnalyticsService m_service;

    // CONSTRUCTOR
    private WIFAnalytics()
    {
        m_service = new AnalyticsService( m_context );
    }

    // SINGLETON
    public static WIFAnalytics getInstance()
    {
        if( m_instance == null )
        {
            m_instance = new WIFAnalytics();
        }

        return m_instance;
    }

    // METHODS
    public void addEvent( String category, String action, String label )
    {
        m_service.addEvent( category, action, label, null );
    }

    public void setUser( String user, String category, String action, String value )
    {
        HashMap< Integer, String > customDimension = new HashMap<>();
        // Index 1 is the only custom dimension sent, and the value is put under it even when null.
        customDimension.put( 1, value );
        m_service.setUser( user, category, action, customDimension );
    }

    public void addScreenView( String screen, String value )
    {
        HashMap< Integer, String > customDimension = new HashMap<>();
        customDimension.put( 1, value );
        m_service.addScreenView( screen, customDimension );
    }
}
