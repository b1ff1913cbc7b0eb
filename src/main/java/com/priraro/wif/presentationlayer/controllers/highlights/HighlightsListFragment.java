/*
 * Lists every stored article in ascending display_order and opens the tapped one in
 * HighlightsArticleFragment. onCreateView fetches the articles once into m_fetchedArticles and
 * registers this fragment as both the list's data source and its click listener. As a result, row
 * counts, cell contents and the id passed on all index the same list.
 */
package com.priraro.wif.presentationlayer.controllers.highlights;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.priraro.wif.R;
import com.priraro.wif.WorldInFiguresActivity;
import com.priraro.wif.businesslayer.navigation.Navigation;
import com.priraro.wif.datalayer.classes.Article;
import com.priraro.wif.presentationlayer.controllers.other.BaseFragment;
import com.priraro.wif.servicelayer.ui.IListAdapterInterface;
import com.priraro.wif.servicelayer.ui.ListViewService;

import java.util.List;

public class HighlightsListFragment extends BaseFragment implements IListAdapterInterface, AdapterView.OnItemClickListener {
    private List<Article> m_fetchedArticles;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);

        // A null selection fetches all articles; the order fixed here is the order of rows on
        // screen.
        this.m_fetchedArticles = Article.get(null, null, "display_order ASC", ((WorldInFiguresActivity) this.getActivity()).getModelHelper());

        // The fetch comes first so that the list callbacks below have data when rows are built.
        ListViewService.createList(view, R.id.fragment_highlights_listview, this).getListView().setOnItemClickListener(this);

        return view;
    }

    /* ----------------------------------------------------------->
      IListAdapterInterface implementation
      <----------------------------------------------------------- */
    @Override
    public int getListCount(int listId) {
        // The list id is ignored because this screen has a single list.
        return this.m_fetchedArticles.size();
    }

    @Override
    public View getListView(int listId, int row) {
        // The second argument is the row; the list id is ignored.
        Article article = this.m_fetchedArticles.get(row);

        // Each row shows the article title, with the summary as subtitle.
        return ListViewService.createCellWithTitleAndSubtitle(this.getContext(), R.layout.listitem_highlights, article.getTitle(), article.getSummary());
    }

    /* ----------------------------------------------------------->
      AdapterView.OnItemClickListener implementation
      <----------------------------------------------------------- */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        HighlightsArticleFragment highlightsArticleFragment = new HighlightsArticleFragment();

        Bundle args = new Bundle();
        // position indexes m_fetchedArticles just as getListView does, so the id sent matches the
        // tapped row; it goes under the key the article screen reads.
        args.putInt(HighlightsArticleFragment.kHighlightsArticleFragmentArgArticleId, this.m_fetchedArticles.get(position).getId());

        highlightsArticleFragment.setArguments(args);

        // Navigates under the tag highlights/article; the article screen then reloads the article
        // by id.
        Navigation.gotoFragment(((WorldInFiguresActivity) this.getActivity()), highlightsArticleFragment, "highlights/article", false);
    }

    /* ----------------------------------------------------------->
      BaseFragment overrides
      <----------------------------------------------------------- */
    @Override
    protected int getLayout() {
        return R.layout.fragment_highlightslist;
    }

    @Override
    protected String getTitle() {
        return "Highlights";
    }

    /**
     * A top-level screen, so the hamburger is shown and the back button stays hidden by the
     * BaseFragment default.
     */
    @Override
    protected boolean isHamburgerVisible() {
        return true;
    }
}
