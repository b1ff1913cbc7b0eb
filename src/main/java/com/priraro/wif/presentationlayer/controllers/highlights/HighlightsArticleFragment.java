/*
 * Shows one stored article, looked up by the id passed in its arguments, with its title,
 * publication date, HTML body in a WebView and an optional deeplink button. onCreateView loads the
 * Article once into m_article, and onClick later reads it to decide where the deeplink goes. The
 * deeplink action string picks a destination fragment, and the JSON deeplink arguments fill that
 * fragment's Bundle before Navigation switches to it. Registering the article as favourite target
 * type 4, plus a title replacement, lets the inherited toolbar share and favourite actions work on
 * this article.
 */
package com.priraro.wif.presentationlayer.controllers.highlights;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.priraro.wif.R;
import com.priraro.wif.WorldInFiguresActivity;
import com.priraro.wif.businesslayer.analytics.WIFAnalytics;
import com.priraro.wif.businesslayer.navigation.Navigation;
import com.priraro.wif.datalayer.classes.Article;
import com.priraro.wif.datalayer.classes.RankingIndex;
import com.priraro.wif.presentationlayer.controllers.comparison.ComparisonBuilderFragment;
import com.priraro.wif.presentationlayer.controllers.country.CountryHomeFragment;
import com.priraro.wif.presentationlayer.controllers.other.BaseFragment;
import com.priraro.wif.presentationlayer.controllers.rankings.RankingsRankingFragment;
import com.priraro.wif.presentationlayer.controllers.trivia.TriviaHomeFragment;
import com.priraro.wif.presentationlayer.views.MediumLabel;

import java.util.HashMap;

import org.json.JSONObject;
import org.json.JSONTokener;

public class HighlightsArticleFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Bundle key from which the article id is read; HighlightsListFragment writes the id of the
     * tapped row under it.
     */
    public static final String kHighlightsArticleFragmentArgArticleId = "articleId";

    /**
     * Stays 0 when the fragment has no arguments, so the lookup then searches for id 0.
     */
    private int m_articleId;
    private Article m_article;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);

        Bundle args = this.getArguments();
        if (args != null) {
            m_articleId = args.getInt(kHighlightsArticleFragmentArgArticleId);
        }

        // Queries articles with the id placeholder bound to m_articleId and takes the first match;
        // the result is kept for onClick and for the favourite target.
        m_article = Article.get("id=?", new String[]{String.valueOf(m_articleId)}, null, ((WorldInFiguresActivity) this.getActivity()).getModelHelper()).get(0);

        MediumLabel textView  = view.findViewById(R.id.fragment_highlightsarticle_title_textview);
        textView.setText(m_article.getTitle());
        textView  = view.findViewById(R.id.fragment_highlightsarticle_subtitle_textview);
        textView.setText(m_article.getPublicationDate());

        WebView webView = view.findViewById(R.id.fragment_highlightsarticle_content_webview);
        // A null base URL and a null MIME type make the WebView treat the string as HTML with no
        // base for relative links, decoded as UTF-8.
        webView.loadDataWithBaseURL(null, m_article.getHTML(), null, "UTF-8", null);

        // The deeplink area is hidden when the article has no caption, so the button inside it
        // cannot be tapped in that case.
        view.findViewById(R.id.fragment_highlightsarticle_deeplink_layout).setVisibility(this.m_article.getDeeplinkCaption() == null ? View.GONE : View.VISIBLE);

        textView  = view.findViewById(R.id.fragment_highlightsarticle_deeplink_textview);
        textView.setText(this.m_article.getDeeplinkCaption());

        // onClick checks for this button's id, so any other view passed to the listener is
        // ignored.
        view.findViewById(R.id.fragment_highlightsarticle_deeplink_button).setOnClickListener(this);

        // Type 4 is the article case in BaseFragment's share and favourite switches, where the id
        // is sent as articleId and no extra data is needed. The call also checks whether a
        // logged-in user already has it as a favourite and sets the menu title to match.
        this.setFavoriteTarget(4, String.valueOf(this.m_article.getId()), null);

        HashMap<String, String> hashMap = new HashMap<>();
        // When the user shares, this placeholder in the core value shareMessageHighlight is
        // replaced with the article title.
        hashMap.put("%%ARTICLE_TITLE%%", this.m_article.getTitle());
        this.setShareMessageReplacements(hashMap);

        // Records an Article view event, labelled with the title, each time the view is created.
        WIFAnalytics.getInstance().addEvent("Article", this.m_article.getTitle(), "view");

        return view;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.fragment_highlightsarticle_deeplink_button) {
            // Stays null when the article has no deeplink args, or when parsing fails or yields
            // something other than a JSON object, because the cast's exception is swallowed.
            JSONObject deeplinkArgs = null;

            try {
                if (this.m_article.getDeepLinkArgs() != null) {
                    deeplinkArgs = (JSONObject) new JSONTokener(this.m_article.getDeepLinkArgs()).nextValue();
                }
            } catch (Exception ignored) {}

            if (this.m_article.getDeepLinkAction() != null) {
                // Each known action builds its destination fragment and navigates to it; any other
                // action does nothing.
                switch (this.m_article.getDeepLinkAction()) {
                    case "rankings/ranking":
                        RankingsRankingFragment rankingsRankingFragment = new RankingsRankingFragment();

                        String rankingIndexTitle = null;
                        try {
                            // With no parsed args this call throws and the exception is ignored,
                            // leaving the title null, so the ranking screen opens without
                            // arguments.
                            rankingIndexTitle = deeplinkArgs.getString("index");
                        } catch (Exception ignored) {}
                        if (rankingIndexTitle != null) {
                            // Ranking indexes are matched by title, not id; the id of the first
                            // match is what the ranking fragment receives as rankingIndexId.
                            RankingIndex rankingIndex = RankingIndex.get("title=?", new String[]{rankingIndexTitle}, null, ((WorldInFiguresActivity) this.getActivity()).getModelHelper()).get(0);

                            Bundle args = new Bundle();
                            args.putInt("rankingIndexId", rankingIndex.getId());

                            rankingsRankingFragment.setArguments(args);
                        }

                        Navigation.gotoFragment(((WorldInFiguresActivity) this.getActivity()), rankingsRankingFragment, "rankings/ranking", false);
                        break;
                    case "country/home":
                        CountryHomeFragment countryHomeFragment = new CountryHomeFragment();

                        // These defaults, country profile 192 and section 0, are used when a key
                        // is missing or the args did not parse. Each key is read in its own try,
                        // so a missing key does not discard the other.
                        int countryProfileId = 192;
                        int categoryId  = 0;

                        try {
                            countryProfileId  = deeplinkArgs.getInt("countryProfileId");
                        } catch (Exception ignored) {}
                        try {
                            categoryId  = deeplinkArgs.getInt("categoryId");
                        } catch (Exception ignored) {}

                        Bundle args = new Bundle();
                        args.putInt("countryId", countryProfileId);
                        args.putInt("openSection", categoryId);

                        countryHomeFragment.setArguments(args);

                        Navigation.gotoFragment(((WorldInFiguresActivity) this.getActivity()), countryHomeFragment, "country/home", false);
                        break;
                    case "trivia/home":
                        TriviaHomeFragment triviaHomeFragment = new TriviaHomeFragment();
                        Navigation.gotoFragment(((WorldInFiguresActivity) this.getActivity()), triviaHomeFragment, "trivia/home", false);
                        break;
                    // The action name and the navigation tag differ here: comparison/tools opens
                    // the builder under the tag comparison/builder.
                    case "comparison/tools":
                        ComparisonBuilderFragment comparisonBuilderFragment = new ComparisonBuilderFragment();
                        Navigation.gotoFragment(((WorldInFiguresActivity) this.getActivity()), comparisonBuilderFragment, "comparison/builder", false);
                        break;
                }
            }
        }
    }

    /* ----------------------------------------------------------->
     BaseFragment overrides
     <----------------------------------------------------------- */
    @Override
    protected int getLayout() {
        return R.layout.fragment_highlightsarticle;
    }

    @Override
    protected String getTitle() {
        return "Highlights";
    }

    @Override
    protected boolean isBackButtonVisible() {
        return true;
    }

    /**
     * These flags, together with the favourite target and share replacements set in onCreateView,
     * make the back, favourite and share toolbar items available.
     */
    @Override
    protected boolean isFavouriteVisible() {
        return true;
    }

    @Override
    protected boolean isShareVisible() {
        return true;
    }
}
