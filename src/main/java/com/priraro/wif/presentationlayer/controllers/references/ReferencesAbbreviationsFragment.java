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
import com.priraro.wif.datalayer.classes.Abbreviation;
import com.priraro.wif.presentationlayer.controllers.other.BaseFragment;
import com.priraro.wif.servicelayer.ui.IListAdapterInterface;
import com.priraro.wif.servicelayer.ui.ListViewService;

import java.util.List;

/**
 * Lists every abbreviation with its definition. Rows are display-only, and the list has a single
 * section.
 */
public class ReferencesAbbreviationsFragment extends BaseFragment implements IListAdapterInterface, AdapterView.OnItemClickListener
{
    private List<Abbreviation> m_abbreviations; //!< Keeps abbreviation list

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

        // Loads all rows ordered by country_name rather than by the abbreviation text, so the list
        // order follows country names. The cast assumes the host activity is a
        // WorldInFiguresActivity.
        m_abbreviations = Abbreviation.get( null, null, "country_name ASC",     ((WorldInFiguresActivity)getActivity()).getModelHelper());

        // The adapter calls back into this fragment for counts and cells, so m_abbreviations must
        // be loaded before the list is created.
        ListViewService.createList(view, R.id.fragment_referencesabbreviations_listview, this).getListView().setOnItemClickListener(this);

        return view;
    }

    /*!
     * @see IListAdapterInterface
     */
    @Override
    public int getListCount(int section)
    {
        // The section argument is ignored because the whole list is one section.
        return m_abbreviations.size();
    }

    /*!
     * @see IListAdapterInterface
     */
    @Override
    public View getListView(int section, int row)
    {
        View cell;
        Abbreviation abbreviation;

        // The row indexes m_abbreviations directly, so positions match the query order.
        abbreviation = m_abbreviations.get(row);

        cell = ListViewService.createCellWithTitleAndSubtitle(getContext(), R.layout.listitem_abbreviations, abbreviation.getAbbr(), abbreviation.getDefinition());

        return cell;
    }

    /*!
     * @see AdapterView.OnItemClickListener
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
    }

    /*!
     * @brief Returns layout resource id for UI fragment
     *
     * @return Id of resource
     */
    @Override
    protected int getLayout()
    {
        return R.layout.fragment_referencesabbreviations;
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
        return "Abbreviations";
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
