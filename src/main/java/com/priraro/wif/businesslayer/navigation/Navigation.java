/*
 * Routes every screen change through one gate. Each navigation first logs a screen view. It then
 * runs a paywall check, which counts navigations by non-subscribers and reads its limits from Core
 * configuration rows. Only if the check allows it does the fragment change go to the stored
 * activity. The activity and model helper are static and must be set through setActivity and
 * setModelHelper before any navigation. The counter and the seen flag are also static and last as
 * long as the process does.
 */
package com.priraro.wif.businesslayer.navigation;

import com.priraro.wif.WorldInFiguresActivity;
import com.priraro.wif.businesslayer.analytics.WIFAnalytics;
import com.priraro.wif.businesslayer.user.UserHelper;
import com.priraro.wif.datalayer.classes.Core;
import com.priraro.wif.datalayer.model.ModelHelper;
import com.priraro.wif.presentationlayer.controllers.other.BaseFragment;
import com.priraro.wif.presentationlayer.controllers.user.UserGateFragment;

import java.util.List;

/**
 * Navigation
 *
 */

public class Navigation
{
    /**
     * These controller ids are used as analytics screen names. The paywall check also reads them:
     * any id containing "trivia" is left out of the navigation count.
     */
    public static final String kNavigationHighlightsControllerId = "highlights/list";
    public static final String kNavigationHighlightsArticleControllerId = "highlights/article";
    public static final String kNavigationRankingsControllerId = "rankings/groups";
    public static final String kNavigationRankingIndexControllerId = "rankings/indexes";
    public static final String kNavigationRankingTopicControllerId = "rankings/topics";
    public static final String kNavigationRankingsRankingControllerId = "rankings/ranking";
    public static final String kNavigationUserLoginControllerId = "user/login";
    public static final String kNavigationUserResetControllerId = "user/reset";
    public static final String kNavigationPaywallControllerId = "user/gate";
    public static final String kNavigationUserRegisterControllerId = "user/register";
    public static final String kNavigationUserDetailsControllerId = "user/details";
    public static final String kNavigationUserSettingsControllerId = "user/settings";
    public static final String kNavigationFavouritesControllerId = "user/favourites";
    public static final String kNavigationUserSubscriptionControllerId = "user/subscription";
    public static final String kNavigationComparisonToolsControllerId = "comparison/builder";
    public static final String kNavigationComparisonToolsCountrySelectControllerId = "comparison/selectCountries";
    public static final String kNavigationComparisonToolsDataPointSelectControllerId = "comparison/selectDataPoints";
    public static final String kNavigationComparisonToolsSingleControllerId = "comparison/singlepoint";
    public static final String kNavigationComparisonToolsMultiControllerId = "comparison/multipoint";
    public static final String kNavigationCountryProfileControllerId = "country/home";
    public static final String kNavigationReferencesControllerId = "references/menu";
    public static final String kNavigationReferencesNotesControllerId = "references/notes";
    public static final String kNavigationReferencesSourcesControllerId = "references/sources";
    public static final String kNavigationReferencesCreditsControllerId = "references/credits";
    public static final String kNavigationReferencesGlossaryControllerId = "references/glossary";
    public static final String kNavigationReferencesGlossaryDetailControllerId = "references/glossaryDetail";
    public static final String kNavigationReferencesAbbreviationsControllerId = "references/abbreviations";
    public static final String kNavigationFactQuestControllerId = "trivia/home";
    public static final String kNavigationFactQuestAboutControllerId = "trivia/about";
    public static final String kNavigationFactQuestLeaderboardControllerId = "trivia/leaderboard";
    public static final String kNavigationFactQuestQuizControllerId = "trivia/play";
    public static final String kNavigationFactQuestSuggestionControllerId = "trivia/suggestion";
    public static final String kNavigationSearchControllerId = "search";

    /**
     * Set by setActivity. gotoFragment and replaceStackWithFragment call fragment changes on this
     * field, not on their activity argument.
     */
    private static WorldInFiguresActivity m_activity = null;
    /**
     * Set by setModelHelper. The paywall check queries the Core configuration rows through it on
     * every navigation.
     */
    private static ModelHelper m_modelHelper = null;

    private static void track(final String controller)
    {
        // The screen view is logged before the paywall check, so a navigation that gets blocked is
        // still recorded.
        WIFAnalytics.getInstance().addScreenView(controller, UserHelper.getInstance().getUserLevel());
    }

    // TODO - this could be managed through a paywall config class that listens to changes in config options or other
    //          handler which can alter these situations.

    private static int m_navCount = 0;
    /**
     * m_navCount counts the navigations that can trigger the soft paywall since it was last shown.
     * This flag turns true the first time that paywall appears, and in single-shot mode it blocks
     * any further soft prompts.
     */
    private static boolean m_navPaywallSeen = false;

    private static boolean redirectToPaywall(WorldInFiguresActivity activity, String controller, boolean exclusive)
    {
        boolean result = true;

        if(!UserHelper.getInstance().isUserSubscribed() && !controller.contains("trivia")) // factquest stuff is always shown even to those not subscribed
        {
            m_navCount++;
        }

        List<Core> coreList = Core.get("key=?", new String[] { "numNavsBeforePaywall" }, null, m_modelHelper);
        List<Core> singleShotList = Core.get("key=?", new String[] { "singleShotPaywall" }, null, m_modelHelper);

        // When the configuration rows are missing, the defaults are 20 navigations and single-shot
        // on. A non-numeric numNavsBeforePaywall makes parseInt throw.
        int numNavsBeforePaywall = coreList.size() > 0 ? Integer.parseInt(coreList.get(0).getValue()) : 20;
        boolean paywall = m_navCount >= numNavsBeforePaywall;
        boolean singleShot = singleShotList.size() > 0 ? Boolean.parseBoolean(singleShotList.get(0).getValue()) : true;
        boolean singleShotPaywall = singleShot && !m_navPaywallSeen;
        // Take a threshold of 20 with single-shot on. The 20th counted navigation shows the soft
        // prompt and resets the count. Later counts can reach 20 again, but singleShotPaywall is
        // now false, so no further prompt appears. With single-shot off, the prompt appears on
        // every 20th counted navigation.
        if(paywall && (!singleShot || singleShotPaywall))
        {
            m_navCount = 0;
            m_navPaywallSeen = true;

            UserGateFragment.showPaywall(activity, UserHelper.getInstance().isUserLoggedIn() ? UserGateFragment.PW_PAGE_BASIC_USER_SOFT_PROMPT : UserGateFragment.PW_PAGE_GUEST_USER_SOFT_PROMPT);

            // A false result tells the caller not to change fragments, because a paywall is now
            // showing in its place.
            result = false;
        }
        else
        {
            // Exclusive screens are gated on subscription alone, apart from the counter. This
            // branch runs only when no soft prompt fired on this navigation.
            if(exclusive && !UserHelper.getInstance().isUserSubscribed())
            {
                UserGateFragment.showPaywall(activity, UserHelper.getInstance().isUserLoggedIn() ? UserGateFragment.PW_PAGE_BASIC_USER_ACCESS_PREMIUM_CONTENT : UserGateFragment.PW_PAGE_GUEST_USER_ACCESS_PREMIUM_CONTENT);

                result = false;
            }
        }

        return result;
    }

    public static void setModelHelper(ModelHelper modelHelper)
    {
        m_modelHelper = modelHelper;
    }

    public static void setActivity(WorldInFiguresActivity activity)
    {
        m_activity = activity;
    }

    public static void gotoFragment(WorldInFiguresActivity activity, BaseFragment fragment, String controller, boolean exclusive)
    {
        track(controller);

        if(redirectToPaywall(activity, controller, exclusive))
        {
            // The fragment change needs setActivity to have been called first, because it goes
            // through the static activity.
            m_activity.changeFragment(fragment, true, true);
        }
    }

    public static void replaceStackWithFragment(WorldInFiguresActivity activity, BaseFragment fragment, String controller, boolean exclusive)
    {
        track(controller);

        if(redirectToPaywall(activity, controller, exclusive))
        {
            // The stack is cleared back to its top before the new fragment is pushed, so the new
            // fragment replaces the current navigation history.
            m_activity.returnToTopOfStack();

            m_activity.changeFragment(fragment, true, true);
        }
    }
}
