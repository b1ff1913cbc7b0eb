package com.priraro.wif.presentationlayer.controllers.other;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.priraro.wif.R;
import com.priraro.wif.WorldInFiguresActivity;
import com.priraro.wif.businesslayer.api.API;
import com.priraro.wif.businesslayer.navigation.Navigation;
import com.priraro.wif.businesslayer.user.UserHelper;
import com.priraro.wif.datalayer.classes.User;
import com.priraro.wif.presentationlayer.controllers.comparison.ComparisonBuilderFragment;
import com.priraro.wif.presentationlayer.controllers.country.CountryHomeFragment;
import com.priraro.wif.presentationlayer.controllers.highlights.HighlightsListFragment;
import com.priraro.wif.presentationlayer.controllers.rankings.RankingsGroupFragment;
import com.priraro.wif.presentationlayer.controllers.references.ReferencesMenuFragment;
import com.priraro.wif.presentationlayer.controllers.trivia.TriviaHomeFragment;
import com.priraro.wif.presentationlayer.controllers.user.UserFavouritesFragment;
import com.priraro.wif.presentationlayer.controllers.user.UserGateFragment;
import com.priraro.wif.servicelayer.api.APICompletionHandler;
import com.priraro.wif.servicelayer.other.DateService;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

/**
 * Home screen: section buttons, login-dependent button sets, a fade-in of four images, and one
 * pending overlay per visit.
 */
public class HomeFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Constructor
     */
    public HomeFragment() {
    }


    //------------------------------------------------------------------------------------------------
    //
    //    L I F E  C Y C L E  C A L L B A C K S
    //

    /**
     * Fragment lifecycle.
     *
     * @param inflater
     * @param container
     * @param savedInstanceState
     * @return
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        //inflate
        final View view = super.onCreateView(inflater, container, savedInstanceState);

        //make sure it is showing
        ((WorldInFiguresActivity)getActivity()).showActionBar(true);

        //state
        m_topButtonLoggedInView = view.findViewById(R.id.top_button_loggedin_layout);
        // The four views are stored before resetContent, which null-checks each so it can also run
        // before the view exists.
        m_topButtonLoggedOutView = view.findViewById(R.id.top_button_loggedout_layout);
        m_middleButtonLoggedInView = view.findViewById(R.id.middle_button_loggedin_layout);
        m_middleButtonLoggedOutView = view.findViewById(R.id.middle_button_loggedout_layout);
        // Run here as well so visibility and any pending overlay are set on first display.
        resetContent();

        //buttons
        view.findViewById(R.id.fragment_home_factquest_button).setOnClickListener(this);
        view.findViewById(R.id.fragment_home_rankings_button).setOnClickListener(this);
        view.findViewById(R.id.fragment_home_country_profiles_button).setOnClickListener(this);
        view.findViewById(R.id.fragment_home_comparison_tool_button).setOnClickListener(this);
        view.findViewById(R.id.fragment_home_rate_app_button).setOnClickListener(this);
        view.findViewById(R.id.fragment_home_references_button).setOnClickListener(this);

        //highlights
        view.findViewById(R.id.fragment_home_highlights_button).setOnClickListener(this);
        view.findViewById(R.id.fragment_home_highlights2_button).setOnClickListener(this);

        //favourites
        view.findViewById(R.id.fragment_home_favourites_button).setOnClickListener(this);
        view.findViewById(R.id.fragment_home_favourites2_button).setOnClickListener(this);

        //free trial
        view.findViewById(R.id.fragment_home_premium_trial_button).setOnClickListener(this);

        //setup fade
        m_fadeViews = new ArrayList<ImageView>();
        m_fadeViews.add(view.findViewById(R.id.fragment_home_fade1_imageview));
        m_fadeViews.add(view.findViewById(R.id.fragment_home_fade2_imageview));
        m_fadeViews.add(view.findViewById(R.id.fragment_home_fade3_imageview));
        m_fadeViews.add(view.findViewById(R.id.fragment_home_fade4_imageview));
        // All fade images start fully transparent and are raised together by the timer.
        m_alpha = 0;
        for(ImageView imageView : m_fadeViews) {

            imageView.setAlpha(m_alpha);
        }

        //timer
        // Each view's fade has its own timer, which its task stops.
        final Timer timer = new Timer();
        // After 500 ms, runs every 16 ms adding 0.04 to alpha, so the fade takes 25 ticks, about
        // 400 ms.
        timer.schedule(new TimerTask() {

            @Override
            public void run() {

                // HomeFragment.this is never null, so the check below always passes.
                HomeFragment fragment = HomeFragment.this;

                if(null != fragment) {

                    // Runs on the Timer's background thread, so the views are updated on the main
                    // thread.
                    m_alpha = m_alpha + 0.04f;

                    if(m_alpha >= 1) {

                        m_alpha = 1;
                        // Once alpha reaches 1 the timer stops itself; alpha is clamped so float
                        // steps past 1 do not overshoot.
                        timer.cancel();
                    }

                    WorldInFiguresActivity.postTaskToMainThread(new Runnable() {

                        @Override
                        public void run() {

                            for(ImageView imageView : m_fadeViews) {

                                imageView.setAlpha(m_alpha);
                            }
                        }
                    });
                }
            }
        }, 500, 16);

        //return
        return view;
    }

    /**
     * Updates the button visibility for the current login state and shows any pending overlay.
     */
    @Override
    public void resetContent() {

        //local data
        final boolean isUserLoggedIn = UserHelper.getInstance().isUserLoggedIn();
        // A subscribed user gets the logged-in buttons even when not logged in.
        final boolean isUserSubscribed = UserHelper.getInstance().isUserSubscribed();

        //visbility
        if(null != m_topButtonLoggedInView) {

            // INVISIBLE, not GONE, so the swapped sets keep their layout space.
            m_topButtonLoggedInView.setVisibility((isUserLoggedIn == true || isUserSubscribed == true) ? View.VISIBLE : View.INVISIBLE);
        }
        if(null != m_topButtonLoggedOutView) {

            m_topButtonLoggedOutView.setVisibility((isUserLoggedIn == true || isUserSubscribed == true) ? View.INVISIBLE : View.VISIBLE);
        }
        if(null != m_middleButtonLoggedInView) {

            m_middleButtonLoggedInView.setVisibility((isUserLoggedIn == true || isUserSubscribed == true) ? View.VISIBLE : View.INVISIBLE);
        }
        if(null != m_middleButtonLoggedOutView) {

            m_middleButtonLoggedOutView.setVisibility((isUserLoggedIn == true || isUserSubscribed == true) ? View.INVISIBLE : View.VISIBLE);
        }

        //register
        if(UserHelper.getInstance().isNewRegistration() == true) {

            // At most one overlay per call, in priority: new registration, then new subscriber,
            // then the fact of the day.
            handleNewRegistration();
        }
        //sub
        else if(UserHelper.getInstance().isNewSubscriber() == true) {

            congratulate();
        }
        //otherwise fact
        else {

            showFactOfTheDay();
        }
    }

    /**
     * The hamburger is shown on this screen.
     *
     * @return
     */
    @Override
    protected boolean isHamburgerVisible() {

        // Home is the one screen shown here that returns true for the hamburger.
        return true;
    }

    /**
     * The search is shown on this screen.
     *
     * @return
     */
    @Override
    protected boolean isSearchVisible() {

        // Search is also shown on home.
        return true;
    }

    /**
     * Helper to handle a new registration. This just checks to see if they are not subscribed
     * and if not it will just throw them to the subscription fragment.
     */
    private void handleNewRegistration() {

        //set as handled
        UserHelper.getInstance().setNewRegistration(false);

        //are we a subscriber?
        if(UserHelper.getInstance().isUserSubscribed() == false) {

            //show user gate
            UserGateFragment.showPaywall((WorldInFiguresActivity) getActivity(), UserGateFragment.PW_PAGE_BASIC_REGISTRATION_UPSELL_TO_PREMIUM);
        }
    }

    /**
     * Helper to handle when the user has just subscribed.
     */
    private void congratulate() {

        //set as handled
        UserHelper.getInstance().setNewSubscriber(false);

        //cong
        CongratulateFragment.showCongratulate((WorldInFiguresActivity) getActivity());
    }

    /**
     * Called to show the fact of the day.
     */
    private void showFactOfTheDay() {

        //date
        final Date todayFact= DateService.stripTimeFromDate(new Date());

        //we dont want to show fact more than once a day
        final Date lastFact = UserHelper.getInstance().getUser() != null ? UserHelper.getInstance().getUser().getLastFact() : null;
        // Today is shown as already seen when a stored last fact date is today or later; server
        // and local user dates are both checked.
        final boolean lastFactExists = null != lastFact && (todayFact.compareTo(lastFact) <= 0);
        final Date localLastFact = UserHelper.getInstance().getLocalUser() != null ? UserHelper.getInstance().getLocalUser().getLastFact() : null;
        final boolean localFactExists = null != localLastFact && (todayFact.compareTo(localLastFact) <= 0);
        // The fact is fetched only when neither the server user nor the local user has already
        // seen today's fact.
        if(localFactExists == false && lastFactExists == false) {

            //get the fact
            final Date fetchDate = DateService.stripTimeFromDate(new Date());
            // Not guarded against repeat calls, so calling resetContent again before the reply can
            // fetch twice.
            API.getInstance().getFact(fetchDate, new APICompletionHandler() {

                @Override
                public void completionHandler(int status, JSONObject json) {

                    //success
                    if(200 == status) {

                        //parse
                        String fact = "";
                        // A missing "data" or "fact" key leaves the fact as the empty string
                        // rather than failing.
                        try {
                            fact = json.getJSONObject("data").getString("fact");
                        } catch (Exception e) {
                        }
                        // A final copy is needed for the anonymous Runnable to capture it.
                        final String factFinal = fact;

                        //post
                        WorldInFiguresActivity.postTaskToMainThread( new Runnable() {

                            // The local date is stored only on success, so a failed fetch is
                            // retried on the next visit.
                            @Override
                            public void run() {

                                //local
                                UserHelper.getInstance().setLocalLastFact(todayFact);

                                //show
                                FactFragment.showFact((WorldInFiguresActivity) getActivity(), factFinal);
                            }
                        });
                    }
                }
            });
        }
    }

    /**
     * Called when a button has been clicked
     *
     * @param v
     */
    public void onClick(View v) {

        // Each case pushes a new fragment with its own navigation tag; gated cases show the
        // paywall instead.
        switch(v.getId()) {

            //quick fun facts
            case R.id.fragment_home_factquest_button:

                //go to sub fragment
                Navigation.gotoFragment((WorldInFiguresActivity) getActivity(), new TriviaHomeFragment(), "trivia/home", false);
                break;

            //rankings
            case R.id.fragment_home_rankings_button:

                //go to sub fragment
                Navigation.gotoFragment((WorldInFiguresActivity) getActivity(), new RankingsGroupFragment(), "rankings/groups", false);
                break;

            //country profiles
            case R.id.fragment_home_country_profiles_button:

                //go to sub fragment
                Navigation.gotoFragment((WorldInFiguresActivity) getActivity(), new CountryHomeFragment(), "country/home", false);
                break;

            //comparison tool
            case R.id.fragment_home_comparison_tool_button:

                //we need to be subscribed
                if(UserHelper.getInstance().isUserSubscribed() == true) {

                    //go to sub fragment
                    // Only subscribers reach the builder; the others get paywall 2 if logged out,
                    // otherwise 3.
                    Navigation.gotoFragment((WorldInFiguresActivity) getActivity(), new ComparisonBuilderFragment(), "comparison/builder", false);
                }
                else {

                    //user gate
                    UserGateFragment.showPaywall((WorldInFiguresActivity) getActivity(), (!UserHelper.getInstance().isUserLoggedIn()) ? UserGateFragment.PW_PAGE_GUEST_USER_ACCESS_PREMIUM_CONTENT : UserGateFragment.PW_PAGE_BASIC_USER_ACCESS_PREMIUM_CONTENT);
                }
                break;

            //rate app
            case R.id.fragment_home_rate_app_button:

                //goto market place
                String package_name = getActivity().getPackageName();
                try {

                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + package_name));
                    startActivity(intent);
                }
                catch(ActivityNotFoundException exception) {

                    //website
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + package_name));
                    startActivity(intent);
                }
                break;

            //references
            case R.id.fragment_home_references_button:

                //go to sub fragment
                Navigation.gotoFragment((WorldInFiguresActivity) getActivity(), new ReferencesMenuFragment(), "references/menu", false);
                break;

            //highlights
            case R.id.fragment_home_highlights_button:

                //go to sub fragment
                Navigation.gotoFragment((WorldInFiguresActivity) getActivity(), new HighlightsListFragment(), "highlights/list", false);
                break;

            // A second button leading to the same list and tag as the first.
            case R.id.fragment_home_highlights2_button:

                //go to sub fragment
                Navigation.gotoFragment((WorldInFiguresActivity) getActivity(), new HighlightsListFragment(), "highlights/list", false);
                break;

            //favourites
            case R.id.fragment_home_favourites_button:
            // Both favourites buttons share one path.
            case R.id.fragment_home_favourites2_button:

                //logged in
                if (UserHelper.getInstance().isUserLoggedIn()) {

                    //go to sub fragment
                    // Being logged in is enough for favourites, whatever the subscription.
                    Navigation.gotoFragment((WorldInFiguresActivity) getActivity(), new UserFavouritesFragment(), "user/favourites", false);
                }
                //paywalled
                else if(!UserHelper.getInstance().isUserSubscribed()) {

                    // Logged out and not subscribed: paywall 11.
                    UserGateFragment.showPaywall((WorldInFiguresActivity) getActivity(), UserGateFragment.PW_PAGE_GUEST_USER_ACCESS_GATED_SEE_FAVOURITES);
                }
                else {

                    // Subscribed but not logged in: asked to register instead of paywalled.
                    MessageFragment.showMessage((WorldInFiguresActivity) getActivity(), "Register", "Please register to access favourites");
                }
                break;

            //premium trial
            case R.id.fragment_home_premium_trial_button:

                //user gate
                UserGateFragment.showPaywall((WorldInFiguresActivity) getActivity(), (!UserHelper.getInstance().isUserLoggedIn()) ? UserGateFragment.PW_PAGE_GUEST_USER_ACCESS_PREMIUM_CONTENT : UserGateFragment.PW_PAGE_BASIC_USER_ACCESS_PREMIUM_CONTENT);
                // Same paywall choice as the comparison tool.
                break;
        }
    }


    /**
     * Called to get the layout for this fragment.
     *
     * @return
     */
    @Override
    protected int getLayout() {

        return R.layout.fragment_home;
    }

    //------------------------------------------------------------------------------------------------
    //
    //    P R O P E R T I E S
    //

    /**
     * Buttons
     */
    private View m_topButtonLoggedInView;
    /**
     * Null until onCreateView runs, which resetContent allows for.
     */
    private View m_topButtonLoggedOutView;
    private View m_middleButtonLoggedInView;
    private View m_middleButtonLoggedOutView;

    /**
     * Fade views
     */
    private List<ImageView> m_fadeViews = null;
    /**
     * Touched from the timer thread and read by the views; starts at 0 each time the view is
     * built.
     */
    private float m_alpha = 0;
}
