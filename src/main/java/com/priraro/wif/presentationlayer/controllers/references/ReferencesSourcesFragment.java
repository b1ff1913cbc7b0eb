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
import com.priraro.wif.datalayer.classes.Sources;
import com.priraro.wif.presentationlayer.controllers.other.BaseFragment;
import com.priraro.wif.servicelayer.ui.IListAdapterInterface;
import com.priraro.wif.servicelayer.ui.ListViewService;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Lists sources alphabetically, with a one-letter header row before each run of sources that share
 * a first letter.
 */
public class ReferencesSourcesFragment extends BaseFragment implements IListAdapterInterface, AdapterView.OnItemClickListener
{
    private List<Sources> m_sources; //!< List with all sources
    private List<Integer> m_groups; //!< List with groups

    /*!
     * @brief Preprocessing of the UI elements when fragment will be created to put UI engine and controller
     * together
     *
     * @param inflater LayoutInflater
     * @param container ViewGroup which will keep fragment
     * @param savedInstanceState Bundle with remembered state
     *
     * @return Object of the type View which keeps UI fragment
     */
    @Override
    @Nullable
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        List<Sources> list;
        char section;
        int i;
        View view;

        view = super.onCreateView(inflater, container, savedInstanceState);

        list = Sources.get(null, null, null,     ((WorldInFiguresActivity)getActivity()).getModelHelper());

        // Copied into a new list so it can be sorted in place.
        m_sources = new ArrayList<>(list);

        // ORDERING
        Collections.sort(m_sources, new Comparator<Sources>()
        {
            @Override
            public int compare(Sources o1, Sources o2)
            {
                // A case-insensitive sort, so runs of the same first letter stay together for the
                // grouping below. An empty source string would make charAt(0) fail later.
                return o1.getSource().toLowerCase().compareTo(o2.getSource().toLowerCase());
            }
        });

        // GROUPS
        m_groups = new ArrayList<>();

        // m_groups records the size of each run of equal first letters. For example, "apple",
        // "avocado", "banana" gives [2, 1]. The first run starts at the first source's letter.
        section = m_sources.isEmpty() ? 'a' : m_sources.get(0).getSource().toLowerCase().charAt(0);
        i = 0;
        for (Sources source : m_sources)
        {
            if (section != source.getSource().toLowerCase().charAt(0))
            {
                section = source.getSource().toLowerCase().charAt(0);
                m_groups.add(i);
                i = 0;
            }
            i++;
        }
        // Adds the size of the last run, which the loop itself never closes; no sources, no run.
        if (i > 0)
            m_groups.add(i);

        ListViewService.createList(view, R.id.fragment_referencessources_listview, this).getListView().setOnItemClickListener(this);

        return view;
    }

    /*!
     * @see IListAdapterInterface
     */

    @Override
    public int getListCount(int section)
    {
        int count;

        // Each group contributes one header row. For example, 3 sources in 2 groups gives 5 rows:
        // A, apple, avocado, B, banana.
        count = m_sources.size() + m_groups.size();

        return count;
    }

    /*!
     * @see IListAdapterInterface
     */
    @Override
    public View getListView(int section, int row)
    {
        View cell;
        Sources source;
        int counter, index;

        // Subtracts the headers of earlier groups from the row. A counter of -1 marks a header
        // row, and index ends up as the position in m_sources. For example, row 3 leaves counter
        // -1 and index 1, so the header is taken from m_sources[2], "banana", which gives B.
        counter = row - 1;
        if (counter > -1)
        {
            index = counter;
            // Each group takes its rows plus one section header row
            for (int group : m_groups)
            {
                if ( counter < group )
                    break;
                counter -= group + 1;
                index--;
            }
        }
        else
            index = counter;

        if (-1 == counter)
        {
            // A header takes its letter from the first source of the following group, in upper
            // case.
            source = m_sources.get(index + 1);
            cell = ListViewService.createCellWithTitle(getContext(), R.layout.listitem_sources_section, String.valueOf(source.getSource().toUpperCase().charAt(0)));
        }
        else
        {
            source = m_sources.get(index);
            cell = ListViewService.createCellWithTitle(getContext(), R.layout.listitem_sources, source.getSource());
        }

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
        return R.layout.fragment_referencessources;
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
        return "Sources";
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
