/*
 * Shows a paywall or sign-up gate whose text, buttons and sliding sub-pages come from a
 * PaywallContent record chosen by page id. showPaywall passes the id in the arguments.
 * onCreateView binds the views, then getDataForPage loads the record and configPage fills the
 * layout, with configSubPage drawing one sub-page, sorted by id, into the top panel. Clicks set
 * the m_clicked flags and open login, registration or an in-app purchase. When this same instance
 * rebuilds its view after those screens, onCreateView uses the page id, login state and flags to
 * close the gate, switch page or repaint. configPage clears the flags, so they must be read before
 * it runs.
 */
package com.priraro.wif.presentationlayer.controllers.user;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatTextView;

import com.priraro.wif.R;
import com.priraro.wif.WorldInFiguresActivity;
import com.priraro.wif.businesslayer.iap.IAPPurchase;
import com.priraro.wif.businesslayer.user.UserHelper;
import com.priraro.wif.datalayer.classes.PaywallContent;
import com.priraro.wif.datalayer.classes.PaywallSubPage;
import com.priraro.wif.presentationlayer.controllers.other.BaseFragment;
import com.priraro.wif.servicelayer.iap.IAPService;
import com.priraro.wif.servicelayer.other.DateService;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public class UserGateFragment extends BaseFragment implements View.OnClickListener
{
    //@Constants
    public static final int PW_PAGE_GUEST_USER_ACCESS_GATED_CONTENT_SCORE = 1;
    /**
     * Page ids passed to showPaywall and PaywallContent.get; the return path in onCreateView
     * groups them into guest gates, premium-content pages and soft prompts.
     */
    public static final int PW_PAGE_GUEST_USER_ACCESS_PREMIUM_CONTENT = 2;
    public static final int PW_PAGE_BASIC_USER_ACCESS_PREMIUM_CONTENT = 3;
    public static final int PW_PAGE_PREMIUM_SUBSCRIPTION_CONFIRMATION = 5;
    public static final int PW_PAGE_BASIC_REGISTRATION_UPSELL_TO_PREMIUM = 6;
    public static final int PW_PAGE_GUEST_USER_SOFT_PROMPT = 7;
    public static final int PW_PAGE_BASIC_USER_SOFT_PROMPT = 8;
    public static final int PW_PAGE_GUEST_USER_ACCESS_GATED_CONTENT_FAVOURITE = 9;
    public static final int PW_PAGE_GUEST_USER_ACCESS_GATED_CONTENT_SHARE = 10;
    public static final int PW_PAGE_GUEST_USER_ACCESS_GATED_SEE_FAVOURITES = 11;
    /**
     * Values for m_topButtonId; configPage picks one so that onClick knows whether the shared top
     * button registers, buys or upgrades.
     */
    private static final int kTopButtonCreateAccount = 1;
    private static final int kTopButtonGetPremium = 2;
    private static final int kTopButtonUpgradeToPremium = 3;

    /**
     * Key for the page id in the arguments bundle, written by showPaywall and read in
     * onCreateView.
     */
    public static final String kUserGateFragmentArgPageId = "pageId";

    //@Members
    private float m_panelX = 0;
    /**
     * Two alternative layouts: configPage shows m_page5 when the content has detail text and
     * m_page1368 otherwise, while m_pageWebview is laid over them for the terms or privacy page.
     */
    private RelativeLayout m_page1368;
    private RelativeLayout m_page5;
    private RelativeLayout m_pageWebview;
    private WebView m_webview;
    private AppCompatTextView m_pageTitle;
    private AppCompatTextView m_pageSubTitle;
    private ImageButton m_leftArrowButton;
    private ImageButton m_rightArrowButton;
    private LinearLayout m_topPanel;
    private AppCompatTextView m_topPanelTitle;
    private AppCompatTextView m_topPanelSubTitle;
    private LinearLayout m_bottomPanel;
    private AppCompatTextView m_bottomPanelTitle;
    private AppCompatTextView m_bottomPanelSubTitle;
    private AppCompatButton m_topButton;
    private AppCompatButton m_bottomButton;
    private AppCompatButton m_noThanksButton;
    private AppCompatTextView m_trialTitle;
    private AppCompatTextView m_trialDate;
    private AppCompatTextView m_detailText;
    private AppCompatButton m_subButton;
    private AppCompatTextView m_subButtonText;

    /**
     * Defaults to the score gate when no arguments are supplied, and is replaced from the
     * arguments in onCreateView.
     */
    public int m_pageId = PW_PAGE_GUEST_USER_ACCESS_GATED_CONTENT_SCORE;

    /**
     * Decides what the top button does; configPage leaves it unchanged when none of the top-button
     * flags is set, and in that case the button is hidden.
     */
    public int m_topButtonId = kTopButtonCreateAccount;

    private PaywallContent m_page;

    /**
     * Index into the sub-pages sorted by id, kept within 0..m_numSubPages-1 by the arrow handlers.
     */
    private int m_currentSubPage = 0;
    private int m_numSubPages = 0;

    /**
     * True until the first onCreateView finishes; any later view built by this instance takes the
     * return path instead.
     */
    private boolean m_firstApperance = true;
    /**
     * Set by onClick before leaving for another screen and cleared by configPage; on return,
     * onCreateView reads m_clickedLogIn and m_clickedGetPremium.
     */
    private boolean m_clickedCreateAccount = false;
    private boolean m_clickedGetPremium = false;
    private boolean m_clickedUpgrade = false;
    private boolean m_clickedLogIn = false;

    //@paywall

    //Use this function to show the paywall
    public static void showPaywall(WorldInFiguresActivity a, int pageId)
    {
        // The page id travels in the arguments bundle, so it is still available when the framework
        // recreates the fragment.
        UserGateFragment paywallFragment = new UserGateFragment();
        Bundle args = new Bundle();
        args.putInt(kUserGateFragmentArgPageId, pageId);
        paywallFragment.setArguments(args);
        a.changeFragment(paywallFragment, true, true);
    }

    private void getDataForPage(int pageId)
    {
        //Get the model object for that page
        m_pageId = pageId;
        // Looks up the content record through the activity's model helper, so the fragment must be
        // attached to an activity.
        m_page = PaywallContent.get(pageId, ((WorldInFiguresActivity)getActivity()).getModelHelper());
    }

    @Override
    protected int getLayout() {
        return R.layout.fragment_usergate;
    }

    //@events
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View v = super.onCreateView(inflater, container, savedInstanceState);

        //Read the page we should show from the provided arguments
        Bundle args = this.getArguments();
        if (args != null)
        {
            // getInt returns 0 when the key is missing, and 0 matches none of the page constants.
            m_pageId = args.getInt(kUserGateFragmentArgPageId);
        }

        //Layout
        m_page1368 = v.findViewById(R.id.fragment_usergate_page1368_layout);
        m_page5 = v.findViewById(R.id.fragment_usergate_page5_layout);
        m_pageWebview = v.findViewById(R.id.fragment_usergate_webview_layout);

        //UI elements
        m_pageTitle = v.findViewById(R.id.fragment_usergate_pagetitle_textview);
        m_pageSubTitle = v.findViewById(R.id.fragment_usergate_pagesubtitle_textview);
        m_leftArrowButton = v.findViewById(R.id.fragment_usergate_page1368_left_imagebutton);
        m_leftArrowButton.setOnClickListener(this);
        m_rightArrowButton = v.findViewById(R.id.fragment_usergate_page1368_right_imagebutton);
        m_rightArrowButton .setOnClickListener(this);

        m_topPanel = v.findViewById(R.id.fragment_usergate_page1368_slide_top_layout);
        m_topPanelTitle = v.findViewById(R.id.fragment_usergate_page1368_slide_top_title);
        m_topPanelSubTitle = v.findViewById(R.id.fragment_usergate_page1368_slide_top_subtitle);

        m_bottomPanel = v.findViewById(R.id.fragment_usergate_page1368_slide_bottom_layout);
        m_bottomPanelTitle = v.findViewById(R.id.fragment_usergate_page1368_slide_bottom_title);
        m_bottomPanelSubTitle = v.findViewById(R.id.fragment_usergate_page1368_slide_bottom_subtitle);

        m_topButton= v.findViewById(R.id.fragment_usergate_page1368_top_button);
        m_topButton.setOnClickListener(this);
        m_bottomButton = v.findViewById(R.id.fragment_usergate_page1368_bottom_button);
        m_bottomButton.setOnClickListener(this);
        m_noThanksButton = v.findViewById(R.id.fragment_usergate_page1368_nothanks_button);
        m_noThanksButton.setOnClickListener(this);

        m_trialTitle = v.findViewById(R.id.fragment_usergate_page5_trialtitle_textview);
        m_trialDate = v.findViewById(R.id.fragment_usergate_page5_trialdate_textview);
        m_detailText = v.findViewById(R.id.fragment_usergate_page5_detailtext_textview);

        m_subButton= v.findViewById(R.id.fragment_usergate_page5_sub_button);
        m_subButton.setOnClickListener(this);
        m_subButtonText = v.findViewById(R.id.fragment_usergate_page5_sub_textview);

        AppCompatButton termsButton = v.findViewById(R.id.fragment_usergate_tandc_terms_button);
        termsButton.setOnClickListener(this);
        AppCompatButton privacyButton = v.findViewById(R.id.fragment_usergate_tandc_privacy_button);
        privacyButton.setOnClickListener(this);

        // WebView
        m_webview = v.findViewById(R.id.fragment_usergate_webview);
        // A plain WebViewClient keeps link taps inside this WebView instead of handing them to a
        // browser.
        m_webview.setWebViewClient(new WebViewClient());
        // Initial scale 1, together with overview mode and a wide viewport, zooms the loaded page
        // out to fit the view's width.
        m_webview.setInitialScale(1);
        m_webview.getSettings().setLoadWithOverviewMode(true);
        m_webview.getSettings().setUseWideViewPort(true);

        // MESSAGES
        AppCompatTextView point5Message  = v.findViewById(R.id.point5_message_textview);
        String messagePoint5 = "Registering for a World in Figures account will enable access to Premium content and features across any of your devices and on the web at ";
        // The link starts right after the lead-in text; the span covers the 18 characters of the
        // inserted site name and stops before the trailing full stop.
        int linkStart = messagePoint5.length();
        String linkEnd = ".";
        Spannable spannableMessage = new SpannableString(
                String.format("%s%s%s", messagePoint5, "statsbooks.example", linkEnd)
        );

        spannableMessage.setSpan(new ClickableSpan()
        {
            @Override
            public void onClick(final View view)
            {
                Intent webIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://statsbooks.example"));
                // Opens the site in whatever app handles ACTION_VIEW for that URL.
                startActivity(webIntent);
            }
        }, linkStart, linkStart + 18, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        point5Message.setText(spannableMessage);
        // LinkMovementMethod is what makes the ClickableSpan respond to taps.
        point5Message.setMovementMethod(LinkMovementMethod.getInstance());
        point5Message.setLinkTextColor(Color.WHITE);


        //We will have popped back to this fragment after a change of state
        if (m_firstApperance)
        {
            //Setup page in a dynamic way taking user state into consideration
            //1)Make the m_pageID invalid
            int targetPageId = m_pageId;
            // getDataForPage writes the target id straight back, so -1 only holds between these
            // two steps.
            m_pageId = -1;
            //2)Display the wanted page with a dynamic content adjusty
            getDataForPage(targetPageId);
            configPage();
        }
        else
        {
            //Act depending on the current page ID
            switch(m_pageId)
            {
                // Guest gates for score, share and favourites: once login or registration has
                // succeeded the gate has done its job, so it is popped.
                case PW_PAGE_GUEST_USER_ACCESS_GATED_CONTENT_SCORE:
                case PW_PAGE_GUEST_USER_ACCESS_GATED_CONTENT_SHARE:
                case PW_PAGE_GUEST_USER_ACCESS_GATED_CONTENT_FAVOURITE:
                case PW_PAGE_GUEST_USER_ACCESS_GATED_SEE_FAVOURITES:
                {
                    //We came back from a UserRegistration
                    if (UserHelper.getInstance().isUserLoggedIn())
                    {
                        //The user is logged in, pop back to continue with the game
                        getFragmentManager().popBackStack();
                    }
                    break;
                }
                case PW_PAGE_GUEST_USER_ACCESS_PREMIUM_CONTENT:
                {
                    //We came back from UserRegistration or Purchase
                    if (UserHelper.getInstance().isUserLoggedIn() && m_clickedLogIn)   //user pressed Log in button
                    {

                        if (UserHelper.getInstance().isUserSubscribed())
                        {
                            //User subscribed
                            //close the fragment
                            getFragmentManager().popBackStack();
                        }
                        else
                        {
                            //Logged in but not subscribed: show the basic user page
                            getDataForPage(PW_PAGE_BASIC_USER_ACCESS_PREMIUM_CONTENT);
                            // This configPage clears m_clickedGetPremium, so the check below
                            // cannot also pop the gate in the same pass.
                            configPage();
                        }
                    }
                    // Coming back after a purchase started from Get Premium closes the gate,
                    // whatever the subscription state now is.
                    if( m_clickedGetPremium) {
                        getFragmentManager().popBackStack();
                    }

                    break;
                }

                // Basic-user pages and the upsell page take no action on return; they are only
                // repainted below.
                case PW_PAGE_BASIC_USER_ACCESS_PREMIUM_CONTENT:
                {
                    break;
                }
                case PW_PAGE_GUEST_USER_SOFT_PROMPT:
                {
                    if (UserHelper.getInstance().isUserLoggedIn())
                    {
                        //The user is logged in, pop back to continue with the game
                        getFragmentManager().popBackStack();
                    }
                    break;
                }
                case PW_PAGE_BASIC_USER_SOFT_PROMPT:
                {
                    break;
                }
                case PW_PAGE_BASIC_REGISTRATION_UPSELL_TO_PREMIUM:
                {
                    break;
                }

                default: break;
            }

            // The view is new, so the page is shown again on it
            configPage();
        }

        // Set after either branch, so every later view creation of this instance goes through the
        // return path.
        m_firstApperance = false;
        return v;
    }

    //Util which replaced *price* with the iap price
    private String replacePrice(String text)
    {
        // Replaces every literal *price* marker with the localised price of the purchase product;
        // text without the marker comes back unchanged.
        return text.replace("*price*", IAPService.getInstance().getLocalisedPriceString(IAPPurchase.getIAPProductId()));
    }

    private void configSubPage(int subPageId)
    {
        // Sorting happens in a new list, so the list returned by getSubPages keeps its order.
        List<PaywallSubPage> subPages = new ArrayList<PaywallSubPage>(m_page.getSubPages(((WorldInFiguresActivity)getActivity()).getModelHelper()));
        Collections.sort(subPages, new Comparator<PaywallSubPage>()
        {
            @Override
            public int compare(PaywallSubPage o1, PaywallSubPage o2)
            {
                // Sorts ascending by id, so index 0 is the lowest id; for example ids 7, 3, 5
                // become 3, 5, 7, and subPageId 1 picks id 5.
                return o1.getId() - o2.getId();
            }
        });

        // subPageId must lie within 0..size-1, otherwise get throws IndexOutOfBoundsException;
        // this includes a page with no sub-pages at all.
        PaywallSubPage dataSource = subPages.get(subPageId);

        LinearLayout backgroundView = m_topPanel;
        AppCompatTextView titleView = m_topPanelTitle;
        AppCompatTextView subtitleView = m_topPanelSubTitle;

        //hide
        titleView.setVisibility(View.INVISIBLE);
        //fill in
        String title = dataSource.getTitle();
        // A null title leaves the view invisible but still holding its space, and its old text is
        // not cleared.
        if (title != null)
        {
            titleView.setVisibility(View.VISIBLE);
            titleView.setText(replacePrice(title));
        }

        //hide
        subtitleView.setVisibility(View.INVISIBLE);
        //fill in
        String subTitle = dataSource.getSubTitle();
        if (subTitle != null)
        {
            subtitleView.setVisibility(View.VISIBLE);
            subtitleView.setText(replacePrice(subTitle));
        }

        String backgroundColour = dataSource.getBackground();
        // A null colour keeps whatever background the panel already had, which may come from the
        // previous sub-page.
        if (backgroundColour != null)
        {
            // Parse "#RRGGBB" and make it fully opaque
            String webColour = backgroundColour;
            // Drops the leading character, expected to be '#', leaving six hex digits; any other
            // format makes parseInt throw NumberFormatException.
            webColour = webColour.substring(1);
            // Subtracting 0x01000000 from a 24-bit value wraps to 0xFF000000 plus that value,
            // which gives full alpha: #336699 parses to 0x336699 and becomes 0xFF336699.
            int backgroundInteger = Integer.parseInt(webColour, 16) - 0x01000000;
            //Finally set the colour
            backgroundView.setBackgroundColor(backgroundInteger);
        }
        // The arrows follow m_currentSubPage rather than the parameter, and every caller passes
        // that same field; with a single sub-page both arrows end up hidden.
        m_leftArrowButton.setVisibility((m_currentSubPage == 0) ? View.INVISIBLE : View.VISIBLE);
        m_rightArrowButton.setVisibility((m_currentSubPage == m_numSubPages - 1) ? View.INVISIBLE : View.VISIBLE);
    }

    private void configPage()
    {
        // The click flags are reset whenever a page is drawn, so a flag lasts only from its click
        // until the next return.
        m_clickedCreateAccount = false;
        m_clickedGetPremium = false;
        m_clickedUpgrade = false;
        m_clickedLogIn = false;

        //Reset to invisible
        m_page1368.setVisibility(View.INVISIBLE);
        m_page5.setVisibility(View.INVISIBLE);

        // Detail text decides which of the two layouts is shown, and the same test drives the
        // trial date and detail views below.
        if (m_page.getDetailText() != null)
        {
            m_page5.setVisibility(View.VISIBLE);
        }
        else
        {
            m_page1368.setVisibility(View.VISIBLE);
        }

        //Title
        m_pageTitle.setText("");
        if (m_page.getTitle() != null)
        {
            m_pageTitle.setText(replacePrice(m_page.getTitle()));
        }

        //SubTitle
        m_pageSubTitle.setText("");
        if (m_page.getSubTitle() != null)
        {
            m_pageSubTitle.setText(replacePrice(m_page.getSubTitle()));
        }

        //Top button
        m_topButton.setVisibility(View.INVISIBLE);
        // The three flags are checked in order and each later match overwrites the one before, so
        // Upgrade beats Get Premium, which beats Create Account.
        if (m_page.getShowCreateAccount())
        {
            m_topButton.setVisibility(View.VISIBLE);
            m_topButtonId = kTopButtonCreateAccount;
            m_topButton.setText("Create Account");
        }
        if (m_page.getShowGetPremium())
        {
            m_topButton.setVisibility(View.VISIBLE);
            m_topButtonId = kTopButtonGetPremium;
            m_topButton.setText("Get Premium");
        }
        if (m_page.getShowUpgradeToPremium())
        {
            m_topButton.setVisibility(View.VISIBLE);
            m_topButtonId = kTopButtonUpgradeToPremium;
            m_topButton.setText("Upgrade To Premium");
        }

        //Bottom button
        m_bottomButton.setVisibility(View.INVISIBLE);
        // The bottom button is the log-in button handled in onClick.
        if (m_page.getShowLogin())
        {
            m_bottomButton.setVisibility(View.VISIBLE);
        }

        //No thanks button
        m_noThanksButton.setVisibility(View.INVISIBLE);
        if (m_page.getShowNoThanks())
        {
            m_noThanksButton.setVisibility(View.VISIBLE);
        }

        //Trial title
        m_trialTitle.setVisibility(View.INVISIBLE);
        if (m_page.getTrialTitle() != null)
        {
            m_trialTitle.setVisibility(View.VISIBLE);
            m_trialTitle.setText(replacePrice(m_page.getTrialTitle()));
        }

        //Trial Date
        m_trialDate.setVisibility(View.INVISIBLE);
        if (m_page.getDetailText() != null)
        {
            m_trialDate.setVisibility(View.VISIBLE);
            Date date = new Date();
            // The trial end is shown as today plus 30 days, formatted as a long date.
            Date laterDate = DateService.getXDaysAfterDate(date, 30);
            String dateString = DateService.getLongDateString(laterDate);
            m_trialDate.setText(dateString);
        }

        //Description
        m_detailText.setVisibility(View.INVISIBLE);
        if (m_page.getDetailText() != null)
        {
            m_detailText.setVisibility(View.VISIBLE);
            m_detailText.setText(replacePrice(m_page.getDetailText()));
        }

        //Subscribe Button
        m_subButton.setVisibility(View.INVISIBLE);
        if (m_page.getShowConfirm())
        {
            m_subButton.setVisibility(View.VISIBLE);
        }

        //Subscribe Button text
        m_subButtonText.setVisibility(View.INVISIBLE);
        // The button text is set without price substitution, unlike the other texts.
        if (m_page.getButtonText() != null)
        {
            m_subButtonText.setVisibility(View.VISIBLE);
            m_subButtonText.setText(m_page.getButtonText());
        }

        //Now handle disabling to taking multiple subpages into consideration
        m_currentSubPage = 0;
        // The arrows start out as they should be for sub-page 0; configSubPage then hides the
        // right arrow when there is only one sub-page.
        m_leftArrowButton.setVisibility(View.INVISIBLE);
        m_rightArrowButton.setVisibility(View.VISIBLE);

        //Get the number of sub pages
        m_numSubPages = m_page.getSubPages(((WorldInFiguresActivity)getActivity()).getModelHelper()).size();

        //Finally show the first sub page
        configSubPage(m_currentSubPage);
    }

    //@actions
    @Override
    public void onClick(View v)
    {
        // Dispatches on the view id; what the top button does depends on the m_topButtonId that
        // configPage set.
        int tag = v.getId();
        switch (tag)
        {
            case R.id.fragment_usergate_page1368_top_button:
            {
                switch (m_topButtonId)
                {
                    case kTopButtonCreateAccount:
                    {
                        // Registration opens with the fromPayWall argument set.
                        m_clickedCreateAccount = true;
                        UserRegisterFragment registerFragment = new UserRegisterFragment();
                        Bundle args = new Bundle();
                        args.putBoolean("fromPayWall", true);
                        registerFragment.setArguments(args);
                        ((WorldInFiguresActivity)getActivity()).changeFragment(registerFragment, true, true);
                        break;
                    }
                    case kTopButtonGetPremium:
                    {
                        m_clickedGetPremium=true;

                        IAPPurchase purchase = new IAPPurchase((WorldInFiguresActivity)getActivity());
                        // Starts the purchase of the single product id; the flag lets the
                        // premium-content case in onCreateView pop the gate when this view is
                        // rebuilt.
                        purchase.purchase(IAPPurchase.getIAPProductId());
                        break;
                    }
                    default:
                    {
                        // The default branch covers kTopButtonUpgradeToPremium and starts the same
                        // purchase as Get Premium.
                        m_clickedUpgrade = true;

                        IAPPurchase purchase = new IAPPurchase((WorldInFiguresActivity)getActivity());
                        purchase.purchase(IAPPurchase.getIAPProductId());
                        break;
                    }
                }
                break;
            }
            case R.id.fragment_usergate_page1368_bottom_button:
            {
                // Records that the login came from here, which the premium-content case in
                // onCreateView requires before it acts.
                m_clickedLogIn = true;

                UserLoginFragment loginFragment = new UserLoginFragment();
                Bundle args = new Bundle();
                args.putBoolean(UserLoginFragment.kUserLoginFragmentArgFromPaywall, true);
                loginFragment.setArguments(args);
                ((WorldInFiguresActivity)getActivity()).changeFragment(loginFragment, true, true);
                break;
            }

            case R.id.fragment_usergate_page1368_left_imagebutton:
            {
                //CHANGE THE selected sub page
                m_currentSubPage--;
                // Wraps from the first sub-page to the last; with 3 sub-pages, 0 becomes 2.
                if (m_currentSubPage < 0)
                {
                    m_currentSubPage = m_numSubPages - 1;
                }

                //reconfig the page
                configSubPage(m_currentSubPage);
                break;
            }
            case R.id.fragment_usergate_page1368_right_imagebutton:
            {
                m_currentSubPage++;
                // Wraps past the last sub-page back to the first; with 3 sub-pages, 2 becomes 0.
                if (m_currentSubPage > m_numSubPages - 1)
                {
                    m_currentSubPage = 0;
                }

                configSubPage(m_currentSubPage);
                break;
            }
            case R.id.fragment_usergate_page1368_nothanks_button:
            {
                // While the terms or privacy page is open, the no-thanks button acts as Back: it
                // hides the web view, loads a blank page to clear it and restores its label.
                // Otherwise it closes the gate.
                if(m_pageWebview.getVisibility() == View.VISIBLE)
                {
                    m_pageWebview.setVisibility(View.GONE);
                    m_webview.loadUrl("about:blank");
                    m_noThanksButton.setText("No thanks");
                }
                else
                {
                    getFragmentManager().popBackStack();
                }

                break;
            }
            case R.id.fragment_usergate_page5_sub_button:
            {
                // The confirmation layout's subscribe button starts the same purchase as the top
                // button but sets no click flag.
                IAPPurchase purchase = new IAPPurchase((WorldInFiguresActivity)getActivity());
                purchase.purchase(IAPPurchase.getIAPProductId());

                break;
            }
            case R.id.fragment_usergate_tandc_privacy_button:
            {
                m_webview.loadUrl("https://www.publisher.example/governance/privacy");
                // Shown over the gate; the no-thanks button is relabelled Back, so its next tap
                // closes this view instead of the gate.
                m_pageWebview.setVisibility(View.VISIBLE);
                m_noThanksButton.setText("Back");
                break;
            }
            case R.id.fragment_usergate_tandc_terms_button: {
                m_webview.loadUrl("https://www.publisher.example/legal/terms-of-use");
                m_pageWebview.setVisibility(View.VISIBLE);
                m_noThanksButton.setText("Back");
                break;
            }
        }
    }
}
