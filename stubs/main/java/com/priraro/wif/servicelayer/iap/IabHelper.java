package com.priraro.wif.servicelayer.iap;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.util.List;

/**
 * Stand-in for the store's billing library, which can't be had here. There is no store behind it:
 * setup succeeds, the inventory owns nothing and every purchase flow fails, unless a test's own
 * call to setTestPurchase says that the store has sold a subscription. Callbacks arrive on the
 * main thread.
 */
public class IabHelper
{
    public interface OnIabSetupFinishedListener
    {
        void onIabSetupFinished();
    }

    public interface QueryInventoryFinishedListener
    {
        void onQueryInventoryFinished( IabResult result, Inventory inv );
    }

    public interface OnIabPurchaseFinishedListener
    {
        void onIabPurchaseFinished( IabResult result, Purchase info );
    }

    private static final int kResultOk = 0;
    private static final int kResultUserCanceled = 1;
    private static final String kPrice = "\u00a329.99";

    private static Purchase s_testPurchase = null;

    private final Handler m_mainThread = new Handler( Looper.getMainLooper() );
    private boolean m_disposed = false;

    public IabHelper( Activity activity, String base64PublicKey )
    {
    }

    /**
     * For tests only: the next purchase flows end with this purchase; null makes them fail again.
     */
    public static void setTestPurchase( Purchase purchase )
    {
        s_testPurchase = purchase;
    }

    public void startSetup( final OnIabSetupFinishedListener listener )
    {
        m_mainThread.post( new Runnable()
        {
            public void run()
            {
                if( !m_disposed )
                {
                    listener.onIabSetupFinished();
                }
            }
        } );
    }

    public void queryInventoryAsync( boolean querySkuDetails, List< String > moreItemSkus, List< String > moreSubsSkus, final QueryInventoryFinishedListener listener )
    {
        final Inventory inventory = new Inventory();
        if( querySkuDetails && moreSubsSkus != null )
        {
            for( String sku : moreSubsSkus )
            {
                inventory.m_skuDetails.put( sku, new SkuDetails( kPrice ) );
            }
        }
        m_mainThread.post( new Runnable()
        {
            public void run()
            {
                listener.onQueryInventoryFinished( new IabResult( kResultOk, "Inventory refresh successful." ), inventory );
            }
        } );
    }

    public void launchSubscriptionPurchaseFlow( Activity activity, final String sku, int requestCode, final OnIabPurchaseFinishedListener listener )
    {
        final Purchase purchase = s_testPurchase;
        m_mainThread.post( new Runnable()
        {
            public void run()
            {
                if( purchase != null && sku.equals( purchase.getSku() ) )
                {
                    listener.onIabPurchaseFinished( new IabResult( kResultOk, "Success" ), purchase );
                }
                else
                {
                    listener.onIabPurchaseFinished( new IabResult( kResultUserCanceled, "No store to buy from" ), null );
                }
            }
        } );
    }

    /**
     * Always false in this stub; the real helper returns true for its own purchase flow's result.
     */
    public boolean handleActivityResult( int requestCode, int resultCode, Intent data )
    {
        return false;
    }

    /**
     * Only setup checks this in the stub; the real helper throws IllegalStateException from later
     * calls once disposed.
     */
    public void dispose()
    {
        m_disposed = true;
    }
}
