package com.priraro.wif.presentationlayer.controllers.other;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.priraro.wif.R;
import com.priraro.wif.WorldInFiguresActivity;
import com.priraro.wif.businesslayer.analytics.WIFAnalytics;
import com.priraro.wif.businesslayer.user.UserHelper;

/**
 * Overlay shown once after a new subscription; its single button just closes it.
 */
public class CongratulateFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Called to show the congratulations overlay.
     *
     * @param activity
     */
    public static void showCongratulate(final WorldInFiguresActivity activity) {

        //show fragment
        CongratulateFragment congratulate = new CongratulateFragment();
        // Tracked under "congratulations" along with the current user level.
        activity.showOverlay(congratulate);

        //track
        WIFAnalytics.getInstance().addScreenView("congratulations", UserHelper.getInstance().getUserLevel());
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
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {


        //inflate
        View view = super.onCreateView(inflater, container, false);

        //button
        view.findViewById(R.id.congratulations_button).setOnClickListener(this);

        //return
        return view;
    }



    /**
     * Get the laout from the fragment.
     *
     * @return
     */
    protected int getLayout() {

        // Must contain congratulations_button, which onCreateView wires to this fragment.
        return R.layout.fragment_congratulate;
    }

    /**
     * Handle when button has been clicked.
     *
     * @param v
     */
    public void onClick(View v) {

        //swtich
        switch (v.getId()) {

            // Any other clicked id is ignored.
            case R.id.congratulations_button:

                ((WorldInFiguresActivity) getActivity()).hideOverlay();
                break;
        }
    }

}
