package com.priraro.wif.presentationlayer.controllers.references;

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
import com.priraro.wif.datalayer.classes.Glossary;
import com.priraro.wif.presentationlayer.controllers.other.BaseFragment;
import com.priraro.wif.servicelayer.ui.IListAdapterInterface;
import com.priraro.wif.servicelayer.ui.ListViewService;

import java.util.List;

/**
 * Lists glossary terms in display_order. Tapping a term opens ReferencesGlossaryDetailFragment for
 * that term.
 */
public class ReferencesGlossaryFragment extends BaseFragment implements IListAdapterInterface, AdapterView.OnItemClickListener
{
    private List<Glossary> m_glossary; //!< List with glossary terms

    /*!
     * @brief Postprocessing of the UI elements when fragment will be created to put UI engine and controller
     * together
     *
     * @param inflater LayoutInflater
     * @param container ViewGroup which will keep fragment
     * @param savedInstanceState Bundle with remembered state
     *
     * @return Object of the type View which keeps UI fragment
     */
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        View view;

        view = super.onCreateView(inflater, container, savedInstanceState);

        // display_order sets the row order, and the click handler relies on that same order to map
        // a position to a term.
        m_glossary = Glossary.get( null, null, "display_order ASC",     ((WorldInFiguresActivity)getActivity()).getModelHelper());

        // Creating the list triggers adapter callbacks, so m_glossary must already be assigned.
        ListViewService.createList(view, R.id.fragment_referencesglossary_listview, this).getListView().setOnItemClickListener(this);

        return view;
    }

    /*!
     * @see IListAdapterInterface
     */
    @Override
    public int getListCount(int section)
    {
        // The section argument is ignored because there is one section.
        return m_glossary.size();
    }

    /*!
     * @see IListAdapterInterface
     */
    @Override
    public View getListView(int section, int row)
    {
        View cell;
        Glossary glossary;

        glossary = m_glossary.get(row);

        cell = ListViewService.createCellWithTitle(getContext(), R.layout.listitem_glossary, glossary.getTerm());

        return cell;
    }

    /*!
     * @see AdapterView.OnItemClickListener
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        ReferencesGlossaryDetailFragment fragment;
        Bundle bundle;
        String term;

        fragment = new ReferencesGlossaryDetailFragment();

        bundle = new Bundle();
        // The position maps straight into m_glossary because the list has no header or separator
        // rows.
        term = m_glossary.get(position).getTerm();
        // Only the term text is passed, and the detail screen queries the database again with it.
        bundle.putString(ReferencesGlossaryDetailFragment.kReferencesGlossaryDetailFragmentArgGlossaryTerm, term);
        fragment.setArguments(bundle);

        // "references/glossaryDetail" is the name this screen is registered under in navigation.
        Navigation.gotoFragment((WorldInFiguresActivity)getActivity(), fragment, "references/glossaryDetail", false);
    }

    /*!
     * @brief Returns layout resource id for UI fragment
     *
     * @return Id of resource
     */
    @Override
    protected int getLayout()
    {
        return R.layout.fragment_referencesglossary;
    }

    /*!
     * @brief Returns title of the fragment which will be displayed in the toolbar
     *
     * @return Title of the fragment
     */
    @Nullable
    @Override
    protected String getTitle()
    {
        return "Glossary";
    }

    /*!
     * @brief Fragment keeps back button to go back
     *
     * @return Auxiliary value
     */
    protected boolean isBackButtonVisible()
    {
        return true;
    }
}
