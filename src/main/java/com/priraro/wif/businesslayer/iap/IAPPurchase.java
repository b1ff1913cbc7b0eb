/*
 * Runs an in-app subscription purchase from start to finish. purchase shows a busy indicator,
 * pauses update checks and asks IAPService to buy, with this object registered as the completion
 * handler. IAPService then calls purchased or failed. On purchased, a logged-in user's order is
 * sent to the server through userSubscribe, and for anyone else the subscription is recorded in
 * LocalStorage. m_busyFragment is the state these steps share: purchase sets it, and the
 * completion paths hide it and clear it, so purchase must run before any callback arrives.
 */
package com.priraro.wif.businesslayer.iap;

import com.priraro.wif.WorldInFiguresActivity;
import com.priraro.wif.businesslayer.analytics.WIFAnalytics;
import com.priraro.wif.businesslayer.api.API;
import com.priraro.wif.businesslayer.user.UserHelper;
import com.priraro.wif.presentationlayer.controllers.other.BusyFragment;
import com.priraro.wif.presentationlayer.controllers.other.MessageFragment;
import com.priraro.wif.servicelayer.api.APICompletionHandler;
import com.priraro.wif.servicelayer.iap.IAPService;
import com.priraro.wif.servicelayer.iap.IAPServicePurchaseCompletionHandler;
import com.priraro.wif.servicelayer.iap.Purchase;
import com.priraro.wif.servicelayer.storage.LocalStorage;

import java.net.HttpURLConnection;
import java.util.Date;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

/**
 * Helper functions for subscription uplifting
 *
 */
public class IAPPurchase implements IAPServicePurchaseCompletionHandler
{
    /**
     * completePurchasesForLocalUser writes these LocalStorage keys: a subscribed flag and an
     * expiry time in epoch milliseconds.
     */
    public static final String kIAPLocalStorageSubscribedKey = "Subscribed";
    public static final String kIAPLocalStorageSubEndDateKey = "EndDate";

    private WorldInFiguresActivity m_activity = null;
    /**
     * Holds the busy indicator that purchase shows. Each completion path that closes it also sets
     * this field back to null.
     */
    private BusyFragment m_busyFragment = null;

    public IAPPurchase(final WorldInFiguresActivity activity)
    {
        m_activity = activity;
    }

    public void purchase(String productId)
    {
        m_busyFragment = BusyFragment.showBusy(m_activity);

        // Update checks stay paused while the purchase is in progress. Every exit path in this
        // class turns them back on with allowUpdateCheck(true).
        m_activity.allowUpdateCheck(false);

        // A false return means the purchase never started, so no callback will arrive. The busy
        // indicator and the update pause are therefore undone here, on the UI thread.
        if(!IAPService.getInstance().purchase(productId, this))
        {
            m_activity.runOnUiThread(new Runnable()
            {
                public void run()
                {
                    m_busyFragment.hideBusy();
                    m_busyFragment = null;

                    MessageFragment.showMessage(m_activity, "Alert", "There was a problem purchasing a subscription. Please try again later.");

                    m_activity.allowUpdateCheck(true);
                }
            });
        }
    }

    // this needs to be called when we get a successful purchase...

    private void completePurchase(Purchase purchase)
    {
        // The server receives the store's order id, SKU and token, plus the fixed platform value
        // "android".
        HashMap<String, String> params = new HashMap<>();
        params.put("orderNumber", purchase.getOrderId());
        params.put("SKU", purchase.getSku());
        params.put("platform", "android");
        params.put("purchaseToken", purchase.getToken());

        API.getInstance().userSubscribe(params, new APICompletionHandler()
        {
            @Override
            public void completionHandler(int status, JSONObject results)
            {
                // data stays null when results is null or has no "data" object, because both
                // errors are swallowed. That case falls into the failure branch.
                JSONObject data = null;
                try
                {
                    data = results.getJSONObject("data");
                }
                catch ( Exception e){}

                if((HttpURLConnection.HTTP_OK == status) && (data != null))
                {
                    try
                    {
                        // Only the statuses "BrandNew" and "ExpiredRenew" mark a new subscriber. A
                        // missing subscriptionStatus throws inside this try and is ignored, so the
                        // busy indicator is still closed below.
                        if((0 == "BrandNew".compareTo(data.getString("subscriptionStatus"))) || (0 == "ExpiredRenew".compareTo(data.getString("subscriptionStatus"))))
                        {
                            // new subscriber

                            UserHelper.getInstance().setNewSubscriber(true);
                        }

                    } catch (Exception e){}

                    m_activity.runOnUiThread(new Runnable()
                    {
                        public void run()
                        {
                            m_busyFragment.hideBusy();
                            m_busyFragment = null;

                            // Pops the top fragment off the back stack once the subscription is
                            // confirmed.
                            m_activity.getSupportFragmentManager().popBackStack();
                            m_activity.allowUpdateCheck(true);
                        }
                    });
                }
                else
                {
                    // TODO: is alerting enough on failure?
                    // or should we retry the service a couple of times?
                    m_activity.runOnUiThread(new Runnable()
                    {
                        public void run()
                        {
                            MessageFragment.showMessage(m_activity, "Alert", "There was a problem subscribing. Please try again later.");
                            m_activity.allowUpdateCheck(true);
                        }
                    });
                }
            }
        });
    }

    private void completePurchasesForLocalUser()
    {
        // require this every 30 days..
        LocalStorage.getInstance().setValue(kIAPLocalStorageSubscribedKey, true);
        // 2592000000 ms is 30 × 24 × 60 × 60 × 1000, so the stored end date is 30 days after now.
        LocalStorage.getInstance().setValue(kIAPLocalStorageSubEndDateKey, new Date().getTime() + 2592000000L);

        UserHelper.getInstance().setSubscriptionPurchased();
        UserHelper.getInstance().setNewSubscriber(true);

        // The Timer fires its task on its own background thread after 100 ms. The UI work is
        // therefore posted back with runOnUiThread.
        Timer timer = new Timer();
        timer.schedule(new TimerTask()
        {
            public void run()
            {
                m_activity.runOnUiThread(new Runnable()
                {
                    public void run()
                    {
                        m_busyFragment.hideBusy();
                        m_busyFragment = null;

                        m_activity.getSupportFragmentManager().popBackStack();
                        m_activity.allowUpdateCheck(true);
                    }
                });

            }
        }, 100);
    }

    @Override
    public void purchased(Purchase purchase)
    {
        // The success event is logged before the code picks the server path or the local path.
        WIFAnalytics.getInstance().addEvent("Subscription", "subscription-success", "Android");

        // Logged-in users have the purchase registered with the server. Everyone else gets the
        // subscription recorded only on the device.
        if(UserHelper.getInstance().isUserLoggedIn())
        {
            completePurchase(purchase);
        }
        else
        {
            completePurchasesForLocalUser();
        }
    }

    @Override
    public void failed()
    {
        // The busy indicator is hidden here directly. Only the alert and the update-check reset
        // are posted to the UI thread.
        m_busyFragment.hideBusy();
        m_busyFragment = null;

        WIFAnalytics.getInstance().addEvent("Subscription", "subscription-failure", "Android");

        m_activity.runOnUiThread(new Runnable()
        {
            public void run()
            {
                MessageFragment.showMessage(m_activity, "Alert", "Purchase failed");
                m_activity.allowUpdateCheck(true);
            }
        });
    }

    /**
     * This fixed product id names the one-year subscription product.
     */
    public static String getIAPProductId() { return "com.priraro.wif.sub.oneyear"; }
}
