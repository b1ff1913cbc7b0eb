/*
 * Lets the user type a trivia question suggestion and send it to the server. The text field is
 * bound to an EditTextValue that tracks each edit, so the submit handler reads the latest text
 * without touching the view. Submitting shows a busy overlay and calls API.triviaSuggestion. When
 * the reply arrives, the overlay is hidden on the main thread and either the response layout or a
 * problem message is shown.
 */
package com.priraro.wif.presentationlayer.controllers.trivia;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatEditText;

import com.priraro.wif.R;
import com.priraro.wif.WorldInFiguresActivity;
import com.priraro.wif.businesslayer.api.API;
import com.priraro.wif.presentationlayer.controllers.other.BaseFragment;
import com.priraro.wif.presentationlayer.controllers.other.BusyFragment;
import com.priraro.wif.presentationlayer.controllers.other.MessageFragment;
import com.priraro.wif.servicelayer.api.APICompletionHandler;
import com.priraro.wif.servicelayer.ui.EditTextValue;

import org.json.JSONObject;

public class TriviaSuggestionFragment extends BaseFragment implements View.OnClickListener
{
    private EditTextValue m_suggestion = null;
    private RelativeLayout m_responseView = null;
    private BusyFragment m_busyView = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View ret = super.onCreateView(inflater, container, savedInstanceState);

        // Starts empty; the same object supplies the field's initial text and, as its change
        // listener, keeps its value current.
        m_suggestion = new EditTextValue("");
        AppCompatEditText editText = ret.findViewById(R.id.fragment_triviasuggestion_suggestion_edittext);
        editText.setText(m_suggestion.getValue());
        editText.addTextChangedListener(m_suggestion);

        m_responseView = ret.findViewById(R.id.fragment_triviasuggestion_response_layout);

        ret.findViewById(R.id.fragment_triviasuggestion_submit_button).setOnClickListener(this);

        return ret;
    }

    @Override
    public void onClick(View view)
    {
        switch (view.getId())
        {
            case R.id.fragment_triviasuggestion_submit_button:
            {
                // Kept in a field so the reply handler can hide the overlay once the server
                // answers.
                m_busyView = BusyFragment.showBusy((WorldInFiguresActivity)getActivity());

                final String suggestion = m_suggestion.getValue();

                API.getInstance().triviaSuggestion(suggestion, new APICompletionHandler()
                {
                    @Override
                    public void completionHandler(int statusCode, JSONObject json)
                    {
                        // Starts as true, so a reply that is null, has no error field or cannot be
                        // read is treated as a failure; the exception is discarded.
                        boolean isError = true;

                        try
                        {
                            isError = json.getBoolean("error");
                        }
                        catch (Exception e)
                        {
                        }

                        // Copied into a final local because the inner Runnable can only capture
                        // effectively final values.
                        final boolean err = isError;

                        WorldInFiguresActivity.postTaskToMainThread(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                // Hidden whatever the outcome, before either result is shown.
                                m_busyView.hideBusy();
                                m_busyView = null;

                                // Success needs both HTTP status 200 and error set to false; for
                                // example, a 200 reply with error true still shows the problem
                                // message.
                                if ((statusCode == 200) && (!err))
                                {
                                    m_responseView.setVisibility(View.VISIBLE);
                                }
                                else
                                {
                                    MessageFragment.thereWasAProblem((WorldInFiguresActivity)getActivity(), "submitting your suggestion");
                                }
                            }
                        });
                    }
                });
            }
        }
    }

    @Override
    protected int getLayout()
    {
        return R.layout.fragment_triviasuggestion;
    }

    @Override
    protected boolean isBackButtonVisible()
    {
        return true;
    }

    @Override
    protected String getTitle()
    {
        return "Factquest";
    }
}
