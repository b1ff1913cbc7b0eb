package com.priraro.wif.presentationlayer.controllers.other;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.priraro.wif.R;
import com.priraro.wif.WorldInFiguresActivity;
import com.priraro.wif.businesslayer.analytics.WIFAnalytics;
import com.priraro.wif.businesslayer.api.API;
import com.priraro.wif.businesslayer.user.UserHelper;
import com.priraro.wif.servicelayer.api.APICompletionHandler;

import org.json.JSONObject;

/**
 * Overlay confirming account deletion, with cancel, okay (delete) and a button opening the
 * subscription support website.
 */
public class DeleteAccountFragment extends BaseFragment implements View.OnClickListener {

    //------------------------------------------------------------------------------------------------
    //
    //    S T A T I C  P R O P E R T Y
    //

    private static BusyFragment m_busyFragment;

    //------------------------------------------------------------------------------------------------
    //
    //    S H O W  &  H I D E  I N S T A N C E  C A L L S
    //

    /**
     * Called to show this fragment.
     *
     * @param activity
     */
    public static void showDeleteAccount(final WorldInFiguresActivity activity) {

        //show fragment
        DeleteAccountFragment deleteaccount = new DeleteAccountFragment();
        // Tracked under "delete_account" with the user level at the moment of showing.
        activity.showOverlay(deleteaccount);

        //track
        WIFAnalytics.getInstance().addScreenView("delete_account", UserHelper.getInstance().getUserLevel());
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                             final Bundle savedInstanceState) {

        //inflate layout
        final View view = super.onCreateView(inflater, container, false);

        //setup
        view.findViewById(R.id.fragment_deleteaccount_cancel_button).setOnClickListener(this);
        view.findViewById(R.id.fragment_deleteaccount_okay_button).setOnClickListener(this);
        view.findViewById(R.id.fragment_deleteaccount_manage_button).setOnClickListener(this);

        //return
        return view;
    }

    //------------------------------------------------------------------------------------------------
    //
    //    E V E N T  H A N D L A N G
    //

    /**
     * Called when a view has been clicked.
     *
     * @param view
     */
    @Override
    public void onClick(final View view) {

        //switch
        switch (view.getId()) {

            //cancel button
            case R.id.fragment_deleteaccount_cancel_button:

                //hide
                ((WorldInFiguresActivity) getActivity()).hideOverlay();
                break;

            //okay button
            case R.id.fragment_deleteaccount_okay_button:

                //show busy
                final WorldInFiguresActivity activity = (WorldInFiguresActivity) getActivity();
                // The overlay is hidden first and the activity kept in a local, since after
                // hiding, getActivity() on this fragment may no longer be usable inside the
                // callback.
                activity.hideOverlay();
                // Static so the completion handler can hide the same busy overlay it was shown
                // with.
                m_busyFragment = BusyFragment.showBusy(activity);

                //delete account
                API.getInstance().userDeleteAccount(new APICompletionHandler() {

                    //completion
                    @Override
                    public void completionHandler(final int status, final JSONObject json) {

                        // The API handler may run off the main thread; logout and navigation are
                        // posted to the main thread.
                        WorldInFiguresActivity.postTaskToMainThread(new Runnable() {

                            //runnable
                            @Override
                            public void run() {

                                // The busy overlay is hidden on every outcome before the status is
                                // checked.
                                m_busyFragment.hideBusy();
                                // Cleared so a later deletion attempt starts with no stale busy
                                // fragment.
                                m_busyFragment = null;

                                //success
                                if (200 == status) {

                                    //force logout
                                    UserHelper.getInstance().logout();

                                    //close menu
                                    activity.openMenu(false);

                                    //return to top
                                    activity.returnToTopOfStack();
                                }
                                //error
                                else {

                                    // Any status other than 200 counts as failure and the user
                                    // stays logged in.
                                    MessageFragment.thereWasAProblem(activity, "deleting your account, please try again.");
                                }
                            }
                        });
                    }
                });
                break;

            //manage button
            case R.id.fragment_deleteaccount_manage_button:

                //website
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://app-support.example/subscription-support"));
                // Subscriptions are managed on the website, so this only opens a browser view and
                // leaves the overlay open.
                startActivity(intent);
                break;
        }
    }

    //------------------------------------------------------------------------------------------------
    //
    //    O T H E R
    //

    /**
     * Called to get the layout for this fragment.
     *
     * @return
     */
    @Override
    protected int getLayout() {

        return R.layout.fragment_deleteaccount;
    }


}
