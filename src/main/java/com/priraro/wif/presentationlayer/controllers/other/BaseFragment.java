package com.priraro.wif.presentationlayer.controllers.other;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.priraro.wif.R;
import com.priraro.wif.WorldInFiguresActivity;
import com.priraro.wif.businesslayer.analytics.WIFAnalytics;
import com.priraro.wif.businesslayer.api.API;
import com.priraro.wif.businesslayer.user.IUserCallback;
import com.priraro.wif.businesslayer.user.UserHelper;
import com.priraro.wif.datalayer.classes.Article;
import com.priraro.wif.datalayer.classes.Core;
import com.priraro.wif.datalayer.classes.CountryProfileFilterCountry;
import com.priraro.wif.datalayer.classes.RankingIndex;
import com.priraro.wif.presentationlayer.controllers.user.UserGateFragment;
import com.priraro.wif.servicelayer.api.APICompletionHandler;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * Base for all screens: inflates the layout, drives the toolbar from the overridable flags, and
 * holds the share/favourite target that subclasses set.
 */
public abstract class BaseFragment extends Fragment {
    private BusyFragment m_busyFragment;

    /**
     * -1 means no target was set; share and favourite then do nothing.
     */
    private int m_favouriteType = -1;
    private String m_favouriteId = null;
    private String m_favouriteData = null;
    private boolean m_favouriteExists = false;

    // This can be overridden by sub-classes to change what title drawn in the toolbar
    // for this fragment
    protected String getTitle() {
        return "World in Figures";
    }

    // Placeholder replacements applied to the share message before sharing
    private HashMap<String, String> m_shareMessageReplacements = new HashMap<>();

    // This can be overridden by sub-classes to change what sub-title drawn in the toolbar
    // for this fragment
    protected String getSubTitle() {
        return null;
    } ;

    // This must be overridden by sub-classes to point at the resource that should be drawn
    // as the fragment
    abstract protected int getLayout();

    // This can be overridden by sub-classes to set whether or not the hamburger
    // menu icon is draw in the toolbar for this fragment (should be true on all
    // 'top-level fragments, false on all contained fragments)
    protected boolean isHamburgerVisible() {
        return false;
    }

    // This can be overridden by sub-classes to set whether or not the back
    // icon is draw in the toolbar for this fragment
    protected boolean isBackButtonVisible() {
        return false;
    }

    // This can be overridden by sub-classes to set whether or not the search
    // icon is draw in the toolbar for this fragment
    protected boolean isSearchVisible() {
        return false;
    }

    // This can be overridden by sub-classes to set whether or not the favourite
    // icon is draw in the toolbar for this fragment
    protected boolean isFavouriteVisible() {
        return false;
    }

    // This can be overridden by sub-classes to set whether or not the share
    // icon is draw in the toolbar for this fragment
    protected boolean isShareVisible() {
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Ordinary fragments always set up the toolbar; overlays such as BusyFragment call the
        // overload with false so they do not replace the screen's titles.
        return this.onCreateView(inflater, container, true);
    }

    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, boolean setupOptionsMenu) {
        View view = inflater.inflate(getLayout(), container, false);

        if (setupOptionsMenu) {
            // Show the options menu for this fragment
            this.setHasOptionsMenu(true);

            // Update the toolbar titles/buttons for this fragment
            ((WorldInFiguresActivity) this.getActivity()).setTitle(this.getTitle());
            ((WorldInFiguresActivity) this.getActivity()).setSubTitle(this.getSubTitle());
            ((WorldInFiguresActivity) this.getActivity()).showHamburgerMenu(this.isHamburgerVisible());
            ((WorldInFiguresActivity) this.getActivity()).showBackButton(this.isBackButtonVisible());
        }

        return view;
    }

    @Override
    public void onPrepareOptionsMenu(@NonNull Menu menu) {
        menu.findItem(R.id.action_search).setVisible(this.isSearchVisible());
        menu.findItem(R.id.action_share).setVisible(this.isShareVisible());
        // Logged out, the favourite leads to the paywall or to registering (didTapFavourite).
        menu.findItem(R.id.action_favourite).setVisible(this.isFavouriteVisible());
    }

    // Set or clear favourite icon in toolbar
    protected void setFavouriteButtonIcon(boolean favourited) {
        // A screen left before its load ends has no activity, nor a toolbar to set
        if (this.getActivity() != null) {
            ((WorldInFiguresActivity) this.getActivity()).setMenuFavouriteTitle(favourited ? "Remove Favourite" : "Add Favourite");
        }
    }

    // A favourite target will generally be loaded after initial content setup
    // Sets the given favourite on the fragment and triggers query against the UserHelper to
    // retrieve if this target is currently favourited
    protected void setFavoriteTarget(int type, String id, String data) {
        this.m_favouriteType = type;
        this.m_favouriteId = id;
        this.m_favouriteData = data;

        // Determine if this matches a favourite
        this.m_favouriteExists = false;
        if (UserHelper.getInstance().isUserLoggedIn()) {
            if (UserHelper.getInstance().getUserFavourite(type, id, data) != null){
                this.m_favouriteExists = true;
            }
        }

        this.setFavouriteButtonIcon(this.m_favouriteExists);
    }

    // Sets the message replacements to use with the core message prior to sharing out
    protected void setShareMessageReplacements(HashMap<String, String> messageReplacements) {
        // Replaces, not merges, any earlier map.
        this.m_shareMessageReplacements = messageReplacements;
    }

    // Returns the core value for the given key
    private String getCoreValueForKey(String key) {
        List<Core> coreValues = Core.get("key=?", new String[]{ key }, null, ((WorldInFiguresActivity) this.getActivity()).getModelHelper());

        if (coreValues.size() > 0) {
            return coreValues.get(0).getValue();
        } else {
            // A missing key yields an empty message, so the share text is then only the link.
            return "";
        }
    }

    // Calls the share API to generate a share link. If successful opens the share
    // dialog to share out the message followed by the link
    public void didTapShare() {
        // Type 3 expects comma-separated ids in m_favouriteId and datapoints in m_favouriteData;
        // null data there throws on split.
        if (this.m_favouriteType > -1) {
            this.m_busyFragment = BusyFragment.showBusy(((WorldInFiguresActivity) this.getActivity()));

            HashMap<String, Object> shareParams = new HashMap<>();
            String shareMessage = "";

            String problemItem = "";
            switch (this.m_favouriteType) {
                case 1:
                    shareParams.put("type", this.m_favouriteType);
                    shareParams.put("indexId", this.m_favouriteId);
                    shareMessage = this.getCoreValueForKey("shareMessageRankingIndex");
                    problemItem = "sharing this ranking";

                    break;
                case 2:
                    shareParams.put("type", this.m_favouriteType);
                    shareParams.put("countryProfileId", this.m_favouriteId);
                    shareMessage = this.getCoreValueForKey("shareMessageCountry");
                    problemItem = "sharing this country data";

                    break;
                case 3:
                    shareParams.put("type", this.m_favouriteType);
                    shareParams.put("countryProfileIds", new ArrayList<String>(Arrays.asList(this.m_favouriteId.split(","))));
                    shareParams.put("dataPoints", new ArrayList<String>(Arrays.asList(this.m_favouriteData.split(","))));
                    shareMessage = this.getCoreValueForKey("shareMessageComparison");
                    problemItem = "sharing this comparison";

                    break;
                case 4:
                    shareParams.put("type", this.m_favouriteType);
                    shareParams.put("articleId", this.m_favouriteId);
                    shareMessage = this.getCoreValueForKey("shareMessageHighlight");
                    problemItem = "sharing this article";

                    break;
            }

            // Each key is replaced literally wherever it appears; null values are skipped so the
            // placeholder stays.
            for (String key : this.m_shareMessageReplacements.keySet()) {
                String replaceKeyMessage = this.m_shareMessageReplacements.get(key);

                if (replaceKeyMessage != null) {
                    shareMessage = shareMessage.replace(key, replaceKeyMessage);
                }
            }

            final String finalShareMessage = shareMessage;
            final String finalProblemItem = problemItem;
            API.getInstance().share(shareParams, new APICompletionHandler() {
                @Override
                public void completionHandler(int status, JSONObject response) {
                    // The API reply may come off the main thread; UI work and startActivity must
                    // run on it.
                    WorldInFiguresActivity.postTaskToMainThread(new Runnable() {
                        @Override
                        public void run() {
                            // The busy overlay is cleared before any outcome so it never outlives
                            // the request.
                            m_busyFragment.hideBusy();
                            m_busyFragment = null;

                            boolean errorFree = false;
                            try {
                                // A missing or unreadable "error" flag counts as failure.
                                errorFree = !response.getBoolean("error");
                            } catch (Exception ignored) {}

                            if (200 == status && errorFree) {
                                try {
                                    JSONObject data = response.getJSONObject("data");

                                    String shareUrl = "";
                                    try {
                                        // A missing url shows the problem dialog but still goes on
                                        // to share the message with an empty link.
                                        shareUrl = data.getString("url");
                                    } catch (Exception e) {
                                        MessageFragment.thereWasAProblem(((WorldInFiguresActivity) getActivity()), finalProblemItem);
                                    }

                                    String message = finalShareMessage + "\n" + shareUrl;

                                    Intent sendIntent = new Intent();
                                    sendIntent.setAction(Intent.ACTION_SEND);
                                    sendIntent.putExtra(Intent.EXTRA_TEXT, message);
                                    sendIntent.setType("text/plain");

                                    startActivity(sendIntent);
                                } catch (Exception e) {
                                    // i.e it didn't contain the key
                                    // so can't do anything really, just inform user we couldn't perform task
                                    MessageFragment.thereWasAProblem(((WorldInFiguresActivity) getActivity()), finalProblemItem);
                                }
                            } else {
                                MessageFragment.thereWasAProblem(((WorldInFiguresActivity) getActivity()), finalProblemItem);
                            }
                        }
                    });
                }
            });
        }
    }

    // Simple method to join strings together, separated by ", "
    private String joinStrings(List<String> strings) {
        // Example: ["a", "b", "c"] gives "a, b, c"; an empty list gives "".
        boolean firstValue = true;
        String joined = "";
        for (String string : strings) {
            if (firstValue) {
                firstValue = false;
            } else {
                joined += ", ";
            }

            joined += string;
        }

        return joined;
    }
    private String joinStrings(String[] strings) {
        boolean firstValue = true;
        String joined = "";
        for (String string : strings) {
            if (firstValue) {
                firstValue = false;
            } else {
                joined += ", ";
            }

            joined += string;
        }

        return joined;
    }

    // Favourites the item against the UserHelper, will either popup/update dialogs in response or
    // open a BusyFragment for the wait period
    public void didTapFavourite() {
        if (this.m_favouriteType > -1) {
            // First check to see if the user is logged in
            if (!UserHelper.getInstance().isUserLoggedIn()) {
                // If not determine if they have a valid subscription
                if (!UserHelper.getInstance().isUserSubscribed()) {
                    // Not a valid subscribed user, direct them to the paywall
                    UserGateFragment.showPaywall(((WorldInFiguresActivity) this.getActivity()), UserGateFragment.PW_PAGE_GUEST_USER_ACCESS_GATED_CONTENT_FAVOURITE);
                } else {
                    MessageFragment.showMessage(((WorldInFiguresActivity) this.getActivity()), "Register", "Please register to access favourites");
                }
                return;
            }

            this.m_busyFragment = BusyFragment.showBusy(((WorldInFiguresActivity) this.getActivity()));

            // Create an analytics tag that represents what was favourited
            String favouriteString = "";
            switch (this.m_favouriteType) {
                case 1:
                    List<RankingIndex> rankingIndexes = RankingIndex.get("id=?", new String[]{this.m_favouriteId}, null, ((WorldInFiguresActivity) this.getActivity()).getModelHelper());
                    // Each case takes the first row for the stored id and assumes it exists; a
                    // missing row throws before the request.
                    favouriteString = "Index: " + rankingIndexes.get(0).getTitle();

                    break;
                case 2:
                    List<CountryProfileFilterCountry> countryProfileFilterCountries = CountryProfileFilterCountry.get("country_id=?", new String[]{this.m_favouriteId}, null, ((WorldInFiguresActivity) this.getActivity()).getModelHelper());
                    favouriteString = "Country: " + countryProfileFilterCountries.get(0).getName();

                    break;
                case 3:
                    List<String> countryNames  = new ArrayList<>();

                    String[] countryIds = this.m_favouriteId.split(",");
                    for (String countryId : countryIds) {
                        List<CountryProfileFilterCountry> countries = CountryProfileFilterCountry.get("country_id=?", new String[]{countryId}, null, ((WorldInFiguresActivity) this.getActivity()).getModelHelper());
                        countryNames.add(countries.get(0).getName());
                    }

                    // Example: ids "1,2" and data "x,y" give "Comparison: Countries: A, B;
                    // Datapoints: x, y".
                    favouriteString = "Comparison: Countries: " + this.joinStrings(countryNames) + "; Datapoints: " + this.joinStrings(this.m_favouriteData.split(","));
                    break;
                case 4:
                    List<Article> articles = Article.get("id=?", new String[]{this.m_favouriteId}, null, ((WorldInFiguresActivity) this.getActivity()).getModelHelper());
                    favouriteString = "Article: " + articles.get(0).getTitle();

                    break;
            }

            final String finalFavouriteString = favouriteString;
            // The toggle direction comes from the cached state, not a fresh query.
            if (this.m_favouriteExists) {
                // User has asked to delete favourite
                UserHelper.getInstance().deleteFavourite(this.m_favouriteType, this.m_favouriteId, this.m_favouriteData, new IUserCallback() {
                    @Override
                    public void completionHandler(boolean success) {
                        WorldInFiguresActivity.postTaskToMainThread(new Runnable() {
                            @Override
                            public void run() {
                                // Removing changes state and icon only on success.
                                if (success) {
                                    WIFAnalytics.getInstance().addEvent("Favourites", "Remove favourite", finalFavouriteString);

                                    m_favouriteExists = false;

                                    setFavouriteButtonIcon(m_favouriteExists);
                                }

                                m_busyFragment.hideBusy();
                                m_busyFragment = null;
                            }
                        });
                    }
                });
            } else {
                // User has asked to add favourite
                UserHelper.getInstance().addFavourite(this.m_favouriteType, this.m_favouriteId, this.m_favouriteData, new IUserCallback() {
                    @Override
                    public void completionHandler(boolean success) {
                        WorldInFiguresActivity.postTaskToMainThread(new Runnable() {
                            @Override
                            public void run() {
                                m_busyFragment.hideBusy();
                                m_busyFragment = null;

                                // Adding changes state and icon only on success, and tells the
                                // user either way.
                                if (success) {
                                    WIFAnalytics.getInstance().addEvent("Favourites", "Add favourite", finalFavouriteString);

                                    m_favouriteExists = true;

                                    setFavouriteButtonIcon(m_favouriteExists);

                                    MessageFragment.showMessage(((WorldInFiguresActivity) getActivity()), "Success", "This has been added to your favourites");
                                } else {
                                    MessageFragment.thereWasAProblem(((WorldInFiguresActivity) getActivity()), "adding this to your favourites, please try again later.");
                                }
                            }
                        });
                    }
                });
            }
        }
    }

    // This can be overridden by sub-classes to reset their content
    public void resetContent() {

    }
}
