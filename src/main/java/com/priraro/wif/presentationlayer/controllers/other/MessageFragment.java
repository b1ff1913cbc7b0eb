/*
 * Shows a title and message with a single dismiss button as an overlay on the activity, and
 * records the message as a screen view in analytics. showMessage stores the text in static fields
 * before creating the fragment, and onCreateView reads those fields later. A second call before
 * the view is built therefore replaces the text shown. The button hides the overlay and clears the
 * static reference.
 */
package com.priraro.wif.presentationlayer.controllers.other;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.priraro.wif.R;
import com.priraro.wif.WorldInFiguresActivity;
import com.priraro.wif.businesslayer.analytics.WIFAnalytics;
import com.priraro.wif.businesslayer.user.UserHelper;
import com.priraro.wif.presentationlayer.views.MediumLabel;

public class MessageFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Static, so only the most recent message fragment and its text are tracked at any time.
     */
    private static MessageFragment m_messageFragment;
    private static String m_title;
    private static String m_message;

    public static void showMessage(WorldInFiguresActivity mainActivity, String title, String message) {
        MessageFragment.m_title = title;
        MessageFragment.m_message = message;

        m_messageFragment = new MessageFragment();

        // analytics
        WIFAnalytics.getInstance().addScreenView("message, title:" + title + ", message:" + message, UserHelper.getInstance().getUserLevel());


        mainActivity.showOverlay(m_messageFragment);
    }



    public static void thereWasAProblem(WorldInFiguresActivity mainActivity, String message) {
        // The "... " prefix makes the message read as a continuation of the title.
        showMessage(mainActivity, "There was a problem ...", "... " + message);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = super.onCreateView(inflater, container, false);

        ((MediumLabel)v.findViewById(R.id.title_textview)).setText(m_title);
        ((MediumLabel)v.findViewById(R.id.message_textview)).setText(m_message);
        v.findViewById(R.id.message_button).setOnClickListener(this);

        return v;
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.message_button) {
            ((WorldInFiguresActivity)getActivity()).hideOverlay();
            // Dropping the static reference stops the dismissed fragment from being held after it
            // is hidden.
            m_messageFragment = null;
        }
    }

	@Override
	protected int getLayout() {
		return R.layout.fragment_message;
	}
}
