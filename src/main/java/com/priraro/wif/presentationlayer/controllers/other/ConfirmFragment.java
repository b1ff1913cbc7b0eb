package com.priraro.wif.presentationlayer.controllers.other;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.priraro.wif.R;
import com.priraro.wif.WorldInFiguresActivity;
import com.priraro.wif.businesslayer.analytics.WIFAnalytics;
import com.priraro.wif.businesslayer.model.DataHelper;
import com.priraro.wif.businesslayer.user.UserHelper;

/**
 * Overlay asking whether to download new data; "not now" only closes it, "download" closes it and
 * runs a load behind a busy overlay.
 */
public class ConfirmFragment extends BaseFragment implements View.OnClickListener {

    //------------------------------------------------------------------------------------------------
    //
    //    S T A T I C  V A R I A B L E S
    //

    private static BusyFragment m_busyFragment;

    //------------------------------------------------------------------------------------------------
    //
    //    S H O W  &  H I D E  C A L L S
    //

    /**
     * Called to show the confirmation overlay asking whether to download new data.
     *
     * @param activity
     */
    public static void showConfirm(final WorldInFiguresActivity activity) {

        //show fragment
        ConfirmFragment confirm = new ConfirmFragment();
        // The overlay is shown before the screen view is tracked, so tracking runs even if showing
        // it has no visible effect.
        activity.showOverlay(confirm);

        //track
        WIFAnalytics.getInstance().addScreenView("confirm", UserHelper.getInstance().getUserLevel());
    }

    /**
     * Called to create the view.
     *
     * @param inflater
     * @param container
     * @param savedInstanceState
     * @return
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        //inflate
        View view = super.onCreateView(inflater, container, false);

        //buttons
        view.findViewById(R.id.fragment_confirm_notnow_button).setOnClickListener(this);
        view.findViewById(R.id.fragment_confirm_download_button).setOnClickListener(this);

        //return
        return view;
    }

    //------------------------------------------------------------------------------------------------
    //
    //    E V E N T  H A N D L A N G
    //

    /**
     * Called when a control has been clicked.
     *
     * @param v
     */
    @Override
    public void onClick(View v) {

        //switch
        switch (v.getId()) {

            case R.id.fragment_confirm_notnow_button:

                //close
                ((WorldInFiguresActivity) getActivity()).hideOverlay();
                break;

            //download all data
            case R.id.fragment_confirm_download_button:

                //close and show busy
                // The activity is kept in a local, since after hideOverlay this fragment is
                // detached and getActivity() is null inside the load callback.
                final WorldInFiguresActivity activity = (WorldInFiguresActivity) getActivity();
                activity.hideOverlay();
                // The busy fragment is kept in a static field so the load callback, which may
                // outlive this fragment's view, can still reach and hide it.
                m_busyFragment = BusyFragment.showBusy(activity);
                // The callback may arrive off the main thread, so all UI work is posted to the
                // main thread before touching views.
                DataHelper.loadData(activity.getModelHelper(), new DataHelper.IData() {
                    //callback
                    @Override
                    public void callback(final boolean success) {
                        //post
                        WorldInFiguresActivity.postTaskToMainThread(new Runnable() {
                            @Override
                            public void run() {
                                //kill busy
                                m_busyFragment.hideBusy();
                                // Cleared after hiding so a later load starts from an empty slot;
                                // a second overlapping load would share this one static field.
                                m_busyFragment = null;
                                //success
                                if (success == true) {
                                    activity.returnToTopOfStack();
                                }
                                //fail
                                else {
                                    // The text is phrased to follow the message fragment's own
                                    // lead-in about there being a problem.
                                    MessageFragment.thereWasAProblem(activity, "getting new data");
                                }
                            }
                        });
                    }
                });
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
    protected int getLayout() {

        // The base fragment inflates this layout; the button ids used in onCreateView must exist
        // in it.
        return R.layout.fragment_confirm;
    }

}
