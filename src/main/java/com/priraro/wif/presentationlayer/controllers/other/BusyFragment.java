/*
 * Shows a spinner overlay while asynchronous work runs and removes it when the work ends. showBusy
 * creates a new instance, hands it to the activity's overlay and records a busy screen view.
 * Callers keep the returned instance and call hideBusy on it when done. The static field holds the
 * most recently shown instance and is cleared by hideBusy.
 */
package com.priraro.wif.presentationlayer.controllers.other;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.priraro.wif.R;
import com.priraro.wif.WorldInFiguresActivity;
import com.priraro.wif.businesslayer.analytics.WIFAnalytics;
import com.priraro.wif.businesslayer.user.UserHelper;
import com.priraro.wif.presentationlayer.views.BusySpinnerView;

public class BusyFragment  extends BaseFragment {
    private static BusyFragment m_busyFragment;
    private BusySpinnerView m_busySpinnerView = null;

    public static BusyFragment showBusy(WorldInFiguresActivity activity) {
        m_busyFragment = new BusyFragment();
        activity.showOverlay(m_busyFragment);

        // Record a screen view for this screen
        WIFAnalytics.getInstance().addScreenView("busy", UserHelper.getInstance().getUserLevel());

        return m_busyFragment;
    }

    @Override
    protected int getLayout() {
        return R.layout.fragment_busy;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable final ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Passing false skips the toolbar title, button and options menu setup, so the screen
        // underneath keeps its toolbar.
        View view = super.onCreateView(inflater, container, false);

        this.m_busySpinnerView = view.findViewById(R.id.busyspinner_view);
        this.m_busySpinnerView.startAnim(this.getActivity());

        return view;
    }

    @Override
    public void onDestroyView() {
        // Stops the spinner animation started in onCreateView before the view is torn down.
        this.m_busySpinnerView.stopAnim();

        super.onDestroyView();
    }

    public void hideBusy() {
        // Check that the fragment is still attached before removing overlay
        if (this.getActivity() != null) {
            ((WorldInFiguresActivity) this.getActivity()).hideOverlay();
        }

        m_busyFragment = null;
    }
}
