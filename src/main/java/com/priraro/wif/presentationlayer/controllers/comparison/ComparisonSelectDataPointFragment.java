/*
 * Lets the user pick up to a maximum number of data points, grouped by profile section, and hands
 * the picks back to the fragment that opened it. On creation it rebuilds the current selection
 * from numbered "dpcode"/"dpcountryid" argument pairs. It then loads the sections of the profile
 * with id 192, sorted by display order, into a section list. Tapping a section hides that list and
 * fills the data point list with that section's entries. Row taps toggle entries in m_dpList, and
 * the check-all button adds or removes the whole section, with configCheckAll keeping the button
 * label and m_checkAllMode in step after each change. The add-selected button writes m_dpList back
 * in the same numbered key format, delivers it to the target fragment's onActivityResult and pops
 * the back stack.
 */
package com.priraro.wif.presentationlayer.controllers.comparison;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.appcompat.widget.AppCompatTextView;

import com.priraro.wif.R;
import com.priraro.wif.WorldInFiguresActivity;
import com.priraro.wif.datalayer.classes.CountryProfile;
import com.priraro.wif.datalayer.classes.CountryProfileSection;
import com.priraro.wif.datalayer.classes.CountryProfileSectionData;
import com.priraro.wif.datalayer.model.other.DataPoint;
import com.priraro.wif.presentationlayer.controllers.other.BaseFragment;
import com.priraro.wif.presentationlayer.controllers.other.MessageFragment;
import com.priraro.wif.servicelayer.ui.GenericListAdapter;
import com.priraro.wif.servicelayer.ui.IListAdapterInterface;
import com.priraro.wif.servicelayer.ui.ListViewService;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Serves as the row source for both list views, telling them apart by view id, and as the click
 * listener for rows and both buttons.
 */
public class ComparisonSelectDataPointFragment extends BaseFragment implements IListAdapterInterface, AdapterView.OnItemClickListener, View.OnClickListener
{
    // args
    public static final String kComparisonSelectDataPointFragmentArgMaxNumDPs = "maxnumdps";

    // members
    private int m_maxNumDPs = 6;
    /**
     * Adapter for the shown section's data point rows; it is refreshed after every selection
     * change so the checkbox icons redraw.
     */
    private GenericListAdapter m_dpListAdapter = null;
    /**
     * Kept so the section list can be hidden once a section is picked.
     */
    private ListView m_dpSectionListView = null;
    private GenericListAdapter m_dpSectionListAdapter = null;
    private AppCompatTextView m_checkAllTextView = null;
    /**
     * Current selection in the order picked. That order becomes the numbered order of the result
     * extras. Entries are matched by code alone, as isDPSelected does.
     */
    private final List<DataPoint> m_dpList = new ArrayList<>();

    //
    // Overrides:
    //
    @Override
    protected String getTitle()
    {
        return "Comparison tool";
    }

    @Override
    protected boolean isBackButtonVisible()
    {
        return true;
    }

    @Override
    protected int getLayout()
    {
        return R.layout.fragment_comparisonselectdatapoint;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View ret = super.onCreateView(inflater, container, savedInstanceState);

        // check all button
        Button button = ret.findViewById(R.id.fragment_comparisonselectdatapoint_checkall_button);
        button.setOnClickListener(this);
        m_checkAllTextView = ret.findViewById(R.id.fragment_comparisonselectdatapoint_checkall_textview);

        // add selected button
        button = ret.findViewById(R.id.fragment_comparisonselectdatapoint_addselected_button);
        button.setOnClickListener(this);

        // data point list
        m_dpListAdapter = ListViewService.createList(ret, R.id.fragment_comparisonselectdatapoint_dp_listview, this);
        // Both lists share this fragment as item listener; onItemClick separates them by adapter
        // view id.
        m_dpListAdapter.getListView().setOnItemClickListener(this);

        // data point section list
        m_dpSectionListView = ret.findViewById(R.id.fragment_comparisonselectdatapoint_dpsection_listview);
        m_dpSectionListAdapter = ListViewService.createList(ret, R.id.fragment_comparisonselectdatapoint_dpsection_listview, this);
        m_dpSectionListAdapter.getListView().setOnItemClickListener(this);

        // unpack args
        Bundle args = getArguments();
        if (null != args)
        {
            // The default of 6 holds only when no arguments bundle is passed; with a bundle, a
            // missing key reads as 0.
            m_maxNumDPs = args.getInt(kComparisonSelectDataPointFragmentArgMaxNumDPs);

            boolean keepGoing = true;
            int ndx = 0;
            // Reads dpcode0/dpcountryid0, dpcode1/dpcountryid1 and so on, stopping at the first
            // index with no code. For example, keys for 0 and 1 but none for 2 yield two data
            // points.
            while (keepGoing)
            {
                // next attempt
                String codeString = "dpcode" + ndx;
                String countryIDString = "dpcountryid" + ndx;
                String code = args.getString(codeString);
                int countryId = args.getInt(countryIDString);
                // A present code needs a country id that matches a stored profile, since get(0) on
                // an empty result throws.
                if (null != code)
                {
                    keepGoing = true;

                    // get country
                    CountryProfile profile = CountryProfile.get("id=?", new String[]{String.valueOf(countryId)}, null, ((WorldInFiguresActivity)getActivity()).getModelHelper()).get(0);

                    DataPoint dataPoint = new DataPoint(profile, code, ((WorldInFiguresActivity)getActivity()).getModelHelper());
                    m_dpList.add(dataPoint);
                }
                else
                    keepGoing = false;
                ndx += 1;
            }
        }

        ((WorldInFiguresActivity)getActivity()).setTitle("Select data point");
        // Sections and data point rows all come from the profile with id 192, whatever countries
        // the incoming data points belong to; rows built from it are matched against the selection
        // by code only.
        m_country = CountryProfile.get("id=?", new String[]{String.valueOf(192) }, null, ((WorldInFiguresActivity)getActivity()).getModelHelper()).get(0);
        m_sortedSections = new ArrayList(m_country.getCountryProfileSections(((WorldInFiguresActivity)getActivity()).getModelHelper()));
        // Sections are listed in ascending display order, and m_section indexes this sorted list,
        // so every later lookup relies on the same order.
        Collections.sort(m_sortedSections, new Comparator<CountryProfileSection>()
        {
            @Override
            public int compare(CountryProfileSection countryProfileSection, CountryProfileSection t1)
            {
                return countryProfileSection.getDisplayOrder() - t1.getDisplayOrder();
            }
        });

        // config check all
        configCheckAll();

        return ret;
    }
    //
    // internal
    //
    private CountryProfile                    m_country = null;
    /**
     * Stays null until onCreateView fills it; getListCount checks for that.
     */
    private List<CountryProfileSection> m_sortedSections = null;
    /**
     * Index into m_sortedSections of the shown section. While it is -1 no section is chosen and
     * the data point list reports zero rows.
     */
    private int m_section = -1;
    /**
     * True when the button adds the section ("Check all"), false when it removes it ("Remove
     * all"); only configCheckAll sets it.
     */
    private boolean m_checkAllMode = false;

    /**
     * Linear scan comparing codes only, ignoring the country, so any entry sharing the code counts
     * as selected.
     */
    private boolean isDPSelected(DataPoint dataPoint)
    {
        for (DataPoint dp : m_dpList)
        {
            if (dp.getCode().compareTo(dataPoint.getCode()) == 0)
            {
                return true;
            }
        }
        return false;
    }

    /**
     * The label reads "Remove all" only when a section is shown and each of its codes is already
     * in m_dpList. With no section, or any code missing, it reads "Check all". A section with no
     * data also counts as all there.
     */
    private void configCheckAll()
    {
        // check all / remove all
        boolean sectionAllThere = false;
        if (-1 != m_section)
        {
            sectionAllThere = true;
            List<CountryProfileSectionData> sortedSectionData = new ArrayList<>(m_sortedSections.get(m_section).getSectionData(((WorldInFiguresActivity)getActivity()).getModelHelper()));
            Collections.sort(sortedSectionData, new Comparator<CountryProfileSectionData>()
            {
                @Override
                public int compare(CountryProfileSectionData countryProfileSectionData, CountryProfileSectionData t1)
                {
                    return countryProfileSectionData.getDisplayOrder() - t1.getDisplayOrder();
                }
            });
            for (CountryProfileSectionData countryProfileSectionData : sortedSectionData)
            {
                // A single unselected code is enough to put the button into add mode.
                if (!isDPSelected(new DataPoint(m_country, countryProfileSectionData.getCode(), ((WorldInFiguresActivity) getActivity()).getModelHelper())))
                    sectionAllThere = false;
            }
        }

        if (sectionAllThere)
        {
            m_checkAllMode = false;
            m_checkAllTextView.setText("Remove all");
        }
        else
        {
            m_checkAllMode = true;
            m_checkAllTextView.setText("Check all");
        }
    }

    //
    // IListAdapterInterface
    //
    @Override
    public int getListCount(int resId)
    {
        // Counts are chosen by list view id; any other id gets 0.
        switch (resId)
        {
            // The row count is the chosen section's data size, or 0 before a section is picked.
            case R.id.fragment_comparisonselectdatapoint_dp_listview:
                // must have a section selected
                if (-1 != m_section)
                    if (null != m_sortedSections)
                        return m_sortedSections.get(m_section).getSectionData(((WorldInFiguresActivity)getActivity()).getModelHelper()).size();
                return 0;

            case R.id.fragment_comparisonselectdatapoint_dpsection_listview:
                // With no sections loaded this falls through to the default and returns 0.
                if (null != m_sortedSections)
                    return m_sortedSections.size();
            // fall thru

            default:
                return 0;
        }
    }

    @Override
    public View getListView(int resId, int ndx)
    {
        View ret = null;
        switch (resId)
        {
            case R.id.fragment_comparisonselectdatapoint_dp_listview:
                ret = ListViewService.createCell(getContext(), R.layout.listitem_comparisondp_dp);
                // The section data is fetched and sorted again on each call so that row ndx maps
                // to the same entry onItemClick and configCheckAll see; all these sorts use the
                // same display-order comparator.
                List<CountryProfileSectionData> sortedSectionData = new ArrayList<>(m_sortedSections.get(m_section).getSectionData(((WorldInFiguresActivity)getActivity()).getModelHelper()));
                Collections.sort(sortedSectionData, new Comparator<CountryProfileSectionData>()
                {
                    @Override
                    public int compare(CountryProfileSectionData countryProfileSectionData, CountryProfileSectionData t1)
                    {
                        return countryProfileSectionData.getDisplayOrder() - t1.getDisplayOrder();
                    }
                });
                CountryProfileSectionData countryProfileSectionData = sortedSectionData.get(ndx);

                // The checkbox icon shows whether any selected entry shares this code.
                DataPoint dataPoint = new DataPoint(m_country, countryProfileSectionData.getCode(), ((WorldInFiguresActivity) getActivity()).getModelHelper());

                ((AppCompatTextView)ret.findViewById(R.id.listitem_title_text)).setText(dataPoint.getTitle());
                ((ImageView)ret.findViewById(R.id.listitem_main_image)).setImageResource(isDPSelected(dataPoint) ? R.mipmap.checked_box : R.mipmap.unchecked_box);
            break;

            case R.id.fragment_comparisonselectdatapoint_dpsection_listview:
                // Section rows show only the section name.
                ret = ListViewService.createCellWithTitle(getContext(), R.layout.listitem_comparisondp_section, m_sortedSections.get(ndx).getName());
            break;
        }
        return ret;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l)
    {
        switch (adapterView.getId())
        {
            case R.id.fragment_comparisonselectdatapoint_dp_listview:
                {
                    // Sorted the same way as in getListView, so i picks the row the user tapped.
                    List<CountryProfileSectionData> sortedSectionData = new ArrayList<>(m_sortedSections.get(m_section).getSectionData(((WorldInFiguresActivity)getActivity()).getModelHelper()));
                    Collections.sort(sortedSectionData, new Comparator<CountryProfileSectionData>()
                    {
                        @Override
                        public int compare(CountryProfileSectionData countryProfileSectionData, CountryProfileSectionData t1)
                        {
                            return countryProfileSectionData.getDisplayOrder() - t1.getDisplayOrder();
                        }
                    });
                    CountryProfileSectionData countryProfileSectionData = sortedSectionData.get(i);

                    DataPoint dataPoint = new DataPoint(m_country, countryProfileSectionData.getCode(), ((WorldInFiguresActivity) getActivity()).getModelHelper());

                    // Tapping a selected row removes it. An unselected row is added only while the
                    // list holds fewer than m_maxNumDPs; otherwise an alert names the limit. With
                    // a limit of 6 and six picks, a seventh tap leaves the list unchanged and
                    // shows the alert.
                    if (isDPSelected(dataPoint))
                    {
                        // remove from list
                        int ndx = 0;
                        // Records the last matching index, so exactly one entry is removed per
                        // tap.
                        int delNdx = -1;
                        for (DataPoint dp : m_dpList)
                        {
                            if (dp.getCode().compareTo(dataPoint.getCode()) == 0)
                            {
                                delNdx = ndx;
                            }
                            ndx += 1;
                        }
                        if (-1 != delNdx)
                            m_dpList.remove(delNdx);
                    }
                    else if (m_dpList.size() < m_maxNumDPs)
                        m_dpList.add(dataPoint);
                    else
                        MessageFragment.showMessage((WorldInFiguresActivity)getActivity(), "Alert", "Data point maximum of " + m_maxNumDPs + " already reached");
                }
                // config check all
                configCheckAll();
                // configCheckAll runs first so the label is current when the rows redraw.
                m_dpListAdapter.notifyDataSetChanged();
            break;

            case R.id.fragment_comparisonselectdatapoint_dpsection_listview:
                // hide dp section list
                m_dpSectionListView.setVisibility(View.INVISIBLE);
                // m_section is set before the refresh so getListCount and getListView read the new
                // section; the title switches to its name.
                m_section = i;
                ((WorldInFiguresActivity)getActivity()).setTitle(m_sortedSections.get(m_section).getName());
                m_dpListAdapter.notifyDataSetChanged();
            break;
        }
    }

    @Override
    public void onClick(View view)
    {
        Intent intent;
        switch (view.getId())
        {
            // Writes m_dpList as dpcountryid<n>/dpcode<n> extras counting from 0, the same format
            // onCreateView reads. Two picks give keys ending in 0 and 1.
            case R.id.fragment_comparisonselectdatapoint_addselected_button:
                // return info to target fragment's onActivityResult()
                intent = new Intent();
                int ndx = 0;
                for (DataPoint dp : m_dpList)
                {
                    intent.putExtra("dpcountryid" + ndx, dp.getCountryId());
                    intent.putExtra("dpcode" + ndx, dp.getCode());
                    ndx += 1;
                }
                // Calls the target fragment's onActivityResult directly with RESULT_OK and then
                // pops this screen, so a target fragment must have been set.
                getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, intent);
                getFragmentManager().popBackStack();
            break;

            // The section list covers this button until a section is chosen, so m_section is set.
            case R.id.fragment_comparisonselectdatapoint_checkall_button:
                // Check all adds the section's unselected codes in display order while room
                // remains under m_maxNumDPs; once full, each further unselected code is skipped
                // with the alert. With a limit of 6, four picks and five unselected codes, the
                // first two are added and the alert shows for the other three.
                if (m_checkAllMode)
                {
                    // add current profile's section's data to selected data points list
                    List<CountryProfileSectionData> sortedSectionData = new ArrayList<>(m_sortedSections.get(m_section).getSectionData(((WorldInFiguresActivity) getActivity()).getModelHelper()));
                    Collections.sort(sortedSectionData, new Comparator<CountryProfileSectionData>()
                    {
                        @Override
                        public int compare(CountryProfileSectionData countryProfileSectionData, CountryProfileSectionData t1)
                        {
                            return countryProfileSectionData.getDisplayOrder() - t1.getDisplayOrder();
                        }
                    });
                    for (CountryProfileSectionData countryProfileSectionData : sortedSectionData)
                    {
                        DataPoint dataPoint = new DataPoint(m_country, countryProfileSectionData.getCode(), ((WorldInFiguresActivity) getActivity()).getModelHelper());
                        if (!isDPSelected(dataPoint))
                        {
                            if (m_dpList.size() < m_maxNumDPs)
                                m_dpList.add(dataPoint);
                            else
                                MessageFragment.showMessage((WorldInFiguresActivity)getActivity(), "Alert", "Data point maximum of " + m_maxNumDPs + " reached.");
                        }
                    }
                }
                else
                {
                    // remove current profile's section's data from selected data points list
                    List<CountryProfileSectionData> sortedSectionData = new ArrayList<>(m_sortedSections.get(m_section).getSectionData(((WorldInFiguresActivity) getActivity()).getModelHelper()));
                    // Remove all takes out every selected code of the section, one matching entry
                    // per code.
                    Collections.sort(sortedSectionData, new Comparator<CountryProfileSectionData>()
                    {
                        @Override
                        public int compare(CountryProfileSectionData countryProfileSectionData, CountryProfileSectionData t1)
                        {
                            return countryProfileSectionData.getDisplayOrder() - t1.getDisplayOrder();
                        }
                    });
                    for (CountryProfileSectionData countryProfileSectionData : sortedSectionData)
                    {
                        DataPoint dataPoint = new DataPoint(m_country, countryProfileSectionData.getCode(), ((WorldInFiguresActivity) getActivity()).getModelHelper());
                        if (isDPSelected(dataPoint))
                        {
                            // remove from list
                            ndx = 0;
                            // The ndx reset just above is the variable declared in the
                            // add-selected case; switch cases share one scope, so it is reassigned
                            // before use.
                            int delNdx = -1;
                            for (DataPoint dp : m_dpList)
                            {
                                if (dp.getCode().compareTo(dataPoint.getCode()) == 0)
                                {
                                    delNdx = ndx;
                                }
                                ndx += 1;
                            }
                            if (-1 != delNdx)
                                m_dpList.remove(delNdx);
                        }
                    }
                }

                // config check all
                configCheckAll();
                // Refreshes the rows after the label update so the checkboxes match the new
                // selection.
                m_dpListAdapter.notifyDataSetChanged();
            break;
        }
    }
}
