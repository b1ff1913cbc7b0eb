/*
 * Offers an email and password login screen, with ways on to registration and password reset.
 * onClick checks that both fields are filled, shows a busy indicator and calls the login API,
 * whose callback passes the response to onLogin. onLogin posts its work to the main thread. On
 * success it stores the user, reports analytics, calls uploadScore to send a higher local trivia
 * score, hides the busy indicator and then either pops back (when opened from the paywall) or
 * returns to the top of the stack. On failure it shows the server's error message.
 */
package com.priraro.wif.presentationlayer.controllers.user;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatEditText;

import com.priraro.wif.R;
import com.priraro.wif.WorldInFiguresActivity;
import com.priraro.wif.businesslayer.analytics.WIFAnalytics;
import com.priraro.wif.businesslayer.api.API;
import com.priraro.wif.businesslayer.navigation.Navigation;
import com.priraro.wif.businesslayer.user.UserHelper;
import com.priraro.wif.presentationlayer.controllers.other.BaseFragment;
import com.priraro.wif.presentationlayer.controllers.other.BusyFragment;
import com.priraro.wif.presentationlayer.controllers.other.MessageFragment;
import com.priraro.wif.servicelayer.api.APICompletionHandler;
import com.priraro.wif.servicelayer.ui.UIUtils;

import org.json.JSONObject;

public class UserLoginFragment extends BaseFragment implements View.OnClickListener
{

    //Constants
    public static final String kUserLoginFragmentArgFromPaywall = "fromPayWall";

    //Members
    private AppCompatEditText m_emailEditText = null;
    private AppCompatEditText m_passwordEditText = null;
    /**
     * Set from the arguments; decides where a successful login navigates.
     */
    private boolean m_fromPaywall = false;
    /**
     * Created by onClick just before the API call, then hidden and set to null by onLogin on the
     * main thread.
     */
    private BusyFragment m_busyFragment = null;

    //Gui
    @Override
    protected int getLayout() {
        return R.layout.fragment_userlogin;
    }

    @Override
    protected String getTitle() {
        return "Log in";
    }

    @Override
    protected boolean isBackButtonVisible() {
        return true;
    }

    //Events
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View v = super.onCreateView(inflater, container, savedInstanceState);

        //Read whether we were opened from the paywall
        Bundle args = this.getArguments();
        if (args != null)
        {
            // getBoolean returns false when the key is absent.
            m_fromPaywall = args.getBoolean(kUserLoginFragmentArgFromPaywall);
        }

        //Buttons
        View loginButton = v.findViewById(R.id.fragment_userlogin_login_button);
        loginButton.setOnClickListener(this);
        View forgottenPasswordButton = v.findViewById(R.id.fragment_userlogin_forgottonpassword_button);
        forgottenPasswordButton.setOnClickListener(this);
        View createAccountButton = v.findViewById(R.id.fragment_userlogin_createaccount_button);
        createAccountButton.setOnClickListener(this);

        //Edit texts
        m_emailEditText = v.findViewById(R.id.fragment_userlogin_email_edittext);
        m_passwordEditText = v.findViewById(R.id.fragment_userlogin_password_edittext);

        return v;
    }

    private void uploadScore()
    {
        // Needs a logged-in user; it is called from onLogin right after UserHelper.logIn.
        int serverScore = UserHelper.getInstance().getUser().getHighScore();
        final int localHighScore = UserHelper.getInstance().getLocalUser().getHighScore();

        // Uploads only when the device score is strictly higher: server 120 and local 150 uploads
        // 150, while equal scores upload nothing.
        if (localHighScore > serverScore)
        {
            //We have to upload
            API.getInstance().triviaScore(localHighScore, new APICompletionHandler() {
                @Override
                public void completionHandler(int httpResponseCode, JSONObject response) {
                    // Starts as an error, so a null response or one without a boolean error key
                    // counts as a failure and the stored score stays unchanged.
                    boolean error = true;
                    try {
                        error = response.getBoolean("error");
                    } catch (Exception e) {
                        //Do nothing
                    }

                    if (!error)
                    {
                        // The new score is applied on the main thread rather than on the thread
                        // that runs the callback.
                        WorldInFiguresActivity.postTaskToMainThread(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                //Set the high score
                                UserHelper.getInstance().setUserHighScore(localHighScore);
                            }
                        });
                    }
                }
            });
        }
    }

    /**
     * The boolean only adds a suffix to the analytics labels; this fragment always passes false.
     */
    private void onLogin(final JSONObject response, final boolean faceBook)
    {
        //Handle errors
        boolean error = true;
        // As in uploadScore, a missing or unreadable error key is treated as a failed login.
        try {
            error = response.getBoolean("error");
        } catch (Exception e) {
            //Do nothing
        }

        if (!error)
        {
            // User state, the busy indicator and navigation are all handled in a posted task,
            // since this method is called from the API completion handler.
            WorldInFiguresActivity.postTaskToMainThread(new Runnable() {
                @Override
                public void run() {
                    //The API call was successful
                    UserHelper.getInstance().logIn(response);

                    //Analytics
                    WIFAnalytics.getInstance().setUser(String.valueOf((UserHelper.getInstance().getUser() != null) ? UserHelper.getInstance().getUser().getId() : 0), "User Login", "Successful login" + ((faceBook) ? " (Facebook)" : ""), UserHelper.getInstance().getUserLevel());

                    //upload the score if needed
                    uploadScore();

                    //Remove the busy indicator
                    m_busyFragment.hideBusy();
                    m_busyFragment = null;

                    // A paywall login pops just this screen, so UserGateFragment rebuilds its view
                    // and sees the new login.
                    if (m_fromPaywall)
                    {
                        //Step back to the paywall fragment
                        getFragmentManager().popBackStack();
                    }
                    else
                    {
                        //Return to the top of the stack
                        ((WorldInFiguresActivity)getActivity()).returnToTopOfStack();
                    }
                }
            });
        }
        else
        {
            //Analytics
            WIFAnalytics.getInstance().addEvent("User Login", "Failed login" + ((faceBook) ? " (Facebook)" : ""), null);

            //The API call failed
            WorldInFiguresActivity.postTaskToMainThread(new Runnable()
            {
                @Override
                public void run()
                {
                    //Remove the busy indicator
                    m_busyFragment.hideBusy();
                    m_busyFragment = null;

                    // errorMessage stays empty when the response lacks it, giving a message of
                    // just "Login failed! - ".
                    String errorMessage = "";
                    try {
                        errorMessage = response.getString("errorMessage");
                    } catch (Exception e) { }

                    MessageFragment.showMessage((WorldInFiguresActivity)getActivity(), "Alert", "Login failed! - " + errorMessage);
                }
            });
        }
    }

    //Actions
    @Override
    public void onClick(View v)
    {
        //Close the keyboard
        UIUtils.closeKeyboard(getActivity(), v);

        switch (v.getId())
        {
            case R.id.fragment_userlogin_createaccount_button:
            {
                UserRegisterFragment fragment = new UserRegisterFragment();
                // Registration and reset open through Navigation with a route name, without the
                // paywall argument.
                Navigation.gotoFragment((WorldInFiguresActivity)getActivity(), fragment, "user/register", false);
                break;
            }
            case R.id.fragment_userlogin_forgottonpassword_button:
            {
                UserResetFragment fragment = new UserResetFragment();
                Navigation.gotoFragment((WorldInFiguresActivity)getActivity(), fragment, "user/reset", false);
                break;
            }
            case R.id.fragment_userlogin_login_button:
            {
                // Both fields must be non-empty; input made only of spaces passes this check and
                // goes to the server.
                if (m_emailEditText.getText().toString().length() < 1 || m_passwordEditText.getText().toString().length() < 1)
                {
                    MessageFragment.showMessage((WorldInFiguresActivity)getActivity(), "Alert", "All fields mandatory");
                }
                else
                {
                    // The busy indicator is kept in a field so that onLogin can hide it on either
                    // outcome.
                    m_busyFragment = BusyFragment.showBusy((WorldInFiguresActivity)getActivity());

                    API.getInstance().userLogin(m_emailEditText.getText().toString(), m_passwordEditText.getText().toString(), new APICompletionHandler()
                    {
                        @Override
                        public void completionHandler(int httpResponseCode, JSONObject response)
                        {
                            // false marks this as an email login for the analytics labels.
                            onLogin(response, false);
                        }
                    });
                }
            }
        }
    }
}
