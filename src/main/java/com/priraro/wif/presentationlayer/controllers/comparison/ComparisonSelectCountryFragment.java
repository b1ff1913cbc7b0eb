/*
 * Lets the user pick countries for a comparison from a list that can be narrowed by a country
 * group and by typed text, then hands the picks back to the fragment that opened it. onCreateView
 * loads the groups and starts on the one with id -1. It also restores the already chosen countries
 * and the data points from the arguments bundle. Both list views take their rows from this class
 * through getListCount and getListView, keyed by list id. Taps, the check-all button and text
 * edits change m_countryList or m_filteredCountries, then call configCheckAll and refresh the
 * adapter so the checkboxes and button caption stay in step. The add button writes the selection
 * into an Intent and returns it through the target fragment's onActivityResult.
 */
package com.priraro.wif.presentationlayer.controllers.comparison;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatTextView;

import com.priraro.wif.R;
import com.priraro.wif.WorldInFiguresActivity;
import com.priraro.wif.businesslayer.analytics.WIFAnalytics;
import com.priraro.wif.datalayer.classes.CountryProfile;
import com.priraro.wif.datalayer.classes.CountryProfileFilter;
import com.priraro.wif.datalayer.classes.CountryProfileFilterCountry;
import com.priraro.wif.datalayer.model.other.DataPoint;
import com.priraro.wif.presentationlayer.controllers.other.BaseFragment;
import com.priraro.wif.presentationlayer.controllers.other.MessageFragment;
import com.priraro.wif.servicelayer.ui.GenericListAdapter;
import com.priraro.wif.servicelayer.ui.IListAdapterInterface;
import com.priraro.wif.servicelayer.ui.ListViewService;
import com.priraro.wif.servicelayer.ui.UIUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Acts as list data source and as item-click, button-click and text-change listener for its own
 * views, so each callback switches on the view or list id to tell its sources apart.
 */
public class ComparisonSelectCountryFragment extends BaseFragment implements IListAdapterInterface, AdapterView.OnItemClickListener, View.OnClickListener, TextWatcher {
    protected int getLayout() {
        return R.layout.fragment_comparisonselectcountry;
    }
    protected String getTitle() { return "Comparison tool"; }
    protected boolean isBackButtonVisible() { return true; }

    /**
     * Current selection, compared by country id; its order is the order of the extras the add
     * button returns.
     */
    private final List<CountryProfileFilterCountry> m_countryList = new ArrayList<>();
    /**
     * Data points passed in through the arguments; only its size is used here, where exactly one
     * lifts the four-country cap.
     */
    private final List<DataPoint> m_dpList = new ArrayList<>();
    private GenericListAdapter m_countryListAdapter = null;
    private GenericListAdapter m_filterListAdapter = null;
    private ListView m_filterListView = null;
    private AppCompatTextView m_filterTitleLabel = null;
    private AppCompatTextView m_checkAllButtonCaption = null;
    private RelativeLayout m_filterBackground = null;
    private ImageView m_filterIconImageView = null;

    /**
     * All country groups, shown in the group list in the order CountryProfileFilter.get returns
     * them.
     */
    private List<CountryProfileFilter> m_filters = null;
    /**
     * Group whose countries fill the main list; starts as the group with id -1.
     */
    private CountryProfileFilter m_selectedFilter = null;
    /**
     * Countries of the selected group that match the typed text, sorted by display order; the main
     * list and check-all work only on this subset.
     */
    private List<CountryProfileFilterCountry> m_filteredCountries = null;
    /**
     * Last typed search text, kept so it can be applied again when the group changes.
     */
    private String m_filterText = "";
    /**
     * True means the check-all button adds countries, false means it removes them; only
     * configCheckAll sets it.
     */
    private boolean m_checkAllMode = true;

    /*
    +-------------------------------------------------------------------------------------------
    |
    |	Android overrides
    |
    +-------------------------------------------------------------------------------------------
    */

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View rootView = super.onCreateView(inflater, container, savedInstanceState);

        m_filterListView = rootView.findViewById(R.id.fragment_comparisonselectcountry_filter_listview);
        // The group picker starts hidden; toggleFilter opens and closes it.
        m_filterListView.setVisibility(View.GONE);

        final FrameLayout topToolbar = rootView.findViewById(R.id.fragment_comparisonselectcountry_toolbar_layout);
        topToolbar.setVisibility(View.VISIBLE);

        m_filterBackground = rootView.findViewById(R.id.fragment_comparisonselectcountry_topbar_filter_layout);
        m_filterIconImageView = rootView.findViewById(R.id.fragment_comparisonselectcountry_topbar_filter_image);

        final Button filterButton = rootView.findViewById(R.id.fragment_comparisonselectcountry_topbar_filter_button);
        filterButton.setOnClickListener(this);

        final Button addToProfile = rootView.findViewById(R.id.fragment_comparisonselectcountry_addselected_button);
        addToProfile.setOnClickListener(this);

        final Button btnCheckAll = rootView.findViewById(R.id.fragment_comparisonselectcountry_checkall_button);
        btnCheckAll.setOnClickListener(this);
        m_checkAllButtonCaption = rootView.findViewById(R.id.fragment_comparisonselectcountry_checkall_textview);

        AppCompatEditText country_filterbar_edittext = rootView.findViewById(R.id.fragment_comparisonselectcountry_filterbar_edittext);
        country_filterbar_edittext.addTextChangedListener(this);

        // Loads every group; the loop keeps the last one whose id is -1 as the starting group.
        m_filters = CountryProfileFilter.get(null, null, null, ((WorldInFiguresActivity)getActivity()).getModelHelper());
        for (CountryProfileFilter f: m_filters) {
            if (-1 == f.getId()) m_selectedFilter = f;
        }

        // Copied before sorting so the group's own list is left as returned; display order
        // ascending, e.g. orders 3, 1, 2 become 1, 2, 3.
        m_filteredCountries = new ArrayList<>(m_selectedFilter.getFilterCountries(((WorldInFiguresActivity)getActivity()).getModelHelper()));
        Collections.sort(m_filteredCountries, new Comparator<CountryProfileFilterCountry>() {
            @Override
            public int compare(CountryProfileFilterCountry itemA, CountryProfileFilterCountry itemB) {
                return itemA.getDisplayOrder() - itemB.getDisplayOrder();
            }
        });

        m_filterTitleLabel = rootView.findViewById(R.id.fragment_comparisonselectcountry_topbar_filter_textview);
        m_filterTitleLabel.setText(m_selectedFilter.getName()+":");

        // Arguments use numbered keys from 0 upward; each loop reads until the first missing
        // index, so a gap ends the read early.
        final Bundle args = getArguments();
        if (args != null) {
            boolean keepGoing = true;
            int i = 0;
            while (keepGoing) {
                // A missing key yields the -1 default and ends the loop; e.g. countrycountryid0
                // and countrycountryid1 load two countries and index 2 stops it.
                final int cID = args.getInt("countrycountryid" + i, -1);
                if (-1 != cID) {
                    // Looks the row up by its id and takes the first match; the add button writes
                    // this same row id back.
                    final List<CountryProfileFilterCountry> cList = CountryProfileFilterCountry.get("id=?", new String[] {String.valueOf(cID)}, null, ((WorldInFiguresActivity)getActivity()).getModelHelper());
                    m_countryList.add(cList.get(0));
                }
                else {
                    keepGoing = false;
                }
                i++;
            }
            keepGoing = true;
            i = 0;
            while (keepGoing) {
                final String code = args.getString ( "dpcode" + i);
                // Read without a default, so a missing dpcountryid gives 0; the loop ends only
                // when dpcode is missing.
                final int	  cID = args.getInt	  ( "dpcountryid" + i );
                if ( code != null ) {
                    final List<CountryProfile> cList = CountryProfile.get("id=?", new String[] {String.valueOf(cID)}, null, ((WorldInFiguresActivity)getActivity()).getModelHelper());
                    m_dpList.add(new DataPoint(cList.get(0), code, ((WorldInFiguresActivity)getActivity()).getModelHelper()));
                }
                else {
                    keepGoing = false;
                }
                i++;
            }
        }

        // Both lists use this fragment as data source; the view id passed here is what
        // getListCount and getListView switch on.
        m_countryListAdapter = ListViewService.createList(rootView, R.id.fragment_comparisonselectcountry_country_listview, this);
        m_countryListAdapter.getListView().setOnItemClickListener(this);

        m_filterListAdapter = ListViewService.createList(rootView, R.id.fragment_comparisonselectcountry_filter_listview, this);
        m_filterListAdapter.getListView().setOnItemClickListener(this);

        // Sets the check-all caption from the restored selection before the first draw.
        configCheckAll();

        return rootView;
    }

    /*
    +-------------------------------------------------------------------------------------------
    |
    |	Helper methods
    |
    +-------------------------------------------------------------------------------------------
    */

    private void filterList(final String filterText) {
        // Stored so a later group change can apply the same search again.
        m_filterText = filterText;
        m_filteredCountries = new ArrayList<>();
        // Starts from the group's full list rather than the last filtered one, so deleting
        // characters widens the result again.
        final List<CountryProfileFilterCountry> filterCountries = new ArrayList<>(m_selectedFilter.getFilterCountries(((WorldInFiguresActivity)getActivity()).getModelHelper()));
        Collections.sort(filterCountries, new Comparator<CountryProfileFilterCountry>() {
            @Override
            public int compare(CountryProfileFilterCountry itemA, CountryProfileFilterCountry itemB) {
                return itemA.getDisplayOrder() - itemB.getDisplayOrder();
            }
        });
        for (CountryProfileFilterCountry c: filterCountries) {
            // Case-insensitive substring match, and empty text keeps every country; e.g. "AN"
            // keeps France and Japan but drops Chile.
            if (m_filterText.length() >= 1 && !c.getName().toLowerCase().contains(filterText.toLowerCase())) continue;
            m_filteredCountries.add(c);
        }
        // Recomputed because the visible subset changed, and the caption depends only on the
        // visible countries.
        configCheckAll();

        m_countryListAdapter.notifyDataSetChanged();
    }

    /**
     * Sets the button to remove mode when every visible country is already selected, and to add
     * mode otherwise.
     */
    private void configCheckAll() {
        final List<CountryProfileFilterCountry> list = new ArrayList<>(m_filteredCountries);
        Collections.sort(list, new Comparator<CountryProfileFilterCountry>() {
            @Override
            public int compare(CountryProfileFilterCountry itemA, CountryProfileFilterCountry itemB) {
                return itemA.getDisplayOrder() - itemB.getDisplayOrder();
            }
        });
        // Starts true, so an empty filtered list counts as all checked and shows Remove all.
        boolean allChecked = true;
        for (CountryProfileFilterCountry c: list) {
            if (!isCountrySelected(c)) allChecked = false;
        }
        if (allChecked) {
            m_checkAllMode = false;
            m_checkAllButtonCaption.setText("Remove all");
        }
        else {
            m_checkAllMode = true;
            m_checkAllButtonCaption.setText("Check all");
        }

    }

    /**
     * Linear scan of the selection that matches on country id, not on the row id.
     */
    private boolean isCountrySelected(final CountryProfileFilterCountry c) {
        for (CountryProfileFilterCountry i: m_countryList) {
            if (i.getCountryId() == c.getCountryId()) return true;
        }
        return false;
    }

    private void toggleFilter() {
        // Flips visibility first, then styles the top bar from the new state: open shows the cross
        // icon, closed shows the funnel.
        m_filterListView.setVisibility(m_filterListView.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
        if (m_filterListView.getVisibility() == View.VISIBLE) {
            m_filterBackground.setBackgroundColor(0xFF5C2E6D);
            m_filterIconImageView.setImageResource(R.mipmap.white_cross);
        }
        else {
            m_filterBackground.setBackgroundColor(0xFF845499);
            m_filterIconImageView.setImageResource(R.mipmap.white_filter_funnel);
        }
    }

    /*
    +-------------------------------------------------------------------------------------------
    |
    |	IListAdapterInterface
    |
    +-------------------------------------------------------------------------------------------
    */

    @Override
    public int getListCount(int id) {
        // Unknown list ids report no rows.
        switch(id) {
            case R.id.fragment_comparisonselectcountry_country_listview:
                return m_filteredCountries.size();
            case R.id.fragment_comparisonselectcountry_filter_listview:
                return m_filters.size();
        }
        return 0;
    }

    @Override
    public View getListView(int id, int n) {
        View v = null;
        switch(id) {
            case R.id.fragment_comparisonselectcountry_country_listview:
                v = ListViewService.createCell(getContext(), R.layout.listitem_comparisoncountry);

                // Rows are indexed in display order, and onItemClick sorts the same way, so
                // position n there names the same country as row n here.
                final List<CountryProfileFilterCountry> list = new ArrayList<>(m_filteredCountries);
                Collections.sort(list, new Comparator<CountryProfileFilterCountry>() {
                    @Override
                    public int compare(CountryProfileFilterCountry itemA, CountryProfileFilterCountry itemB) {
                        return itemA.getDisplayOrder() - itemB.getDisplayOrder();
                    }
                });
                final CountryProfileFilterCountry c = list.get(n);
                ((AppCompatTextView)v.findViewById(R.id.listitem_title_text)).setText(c.getName());
                // Flag resources are named flag_ plus the lowercase country code; getIdentifier
                // returns 0 when none exists, and the unknown-flag image is passed as the
                // fallback.
                final String iName = "flag_" + c.getCode().toLowerCase();
                final int iID = getContext().getResources().getIdentifier(iName , "mipmap", getContext().getPackageName());
                ListViewService.setMainImageOrDefault(v.findViewById(R.id.listitem_main_image), iID, R.mipmap.unknownflag);
                ((ImageView)v.findViewById(R.id.listitem_sub_image)).setImageResource(isCountrySelected(c) ? R.mipmap.checked_box : R.mipmap.unchecked_box);

                break;
            case R.id.fragment_comparisonselectcountry_filter_listview:
                // Group rows show only the group name.
                v = ListViewService.createCellWithTitle(getContext(), R.layout.listitem_comparisoncountry_filter, m_filters.get(n).getName());
                break;
        }
        return v;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        switch(parent.getId()) {
            case R.id.fragment_comparisonselectcountry_country_listview:
                // Closes the keyboard so it does not stay up over the list after a tap.
                UIUtils.closeKeyboard(getActivity(), view);

                final List<CountryProfileFilterCountry> list = new ArrayList<>(m_filteredCountries);
                Collections.sort(list, new Comparator<CountryProfileFilterCountry>() {
                    @Override
                    public int compare(CountryProfileFilterCountry itemA, CountryProfileFilterCountry itemB) {
                        return itemA.getDisplayOrder() - itemB.getDisplayOrder();
                    }
                });
                final CountryProfileFilterCountry c = list.get(position);
                // Tapping a selected country removes it: the scan records the last index whose
                // country id matches, and that one entry is removed.
                if (isCountrySelected(c)) {
                    int i = 0;
                    int n = -1;
                    for (CountryProfileFilterCountry selected: m_countryList) {
                        if (selected.getCountryId() == c.getCountryId()) n = i;
                        i++;
                    }
                    if (-1 != n) m_countryList.remove(n);
                }
                else {
                    // Exactly one data point lifts the cap; otherwise a fifth country is refused,
                    // e.g. with two data points and four countries chosen the tap only shows the
                    // alert.
                    if (1 == m_dpList.size() || m_countryList.size() < 4) m_countryList.add(c);
                    else {
                        MessageFragment.showMessage((WorldInFiguresActivity)getActivity(), "Alert", "Country maximum of 4 already reached");
                    }
                }
                // Caption and checkbox images are refreshed after every add or remove.
                configCheckAll();

                m_countryListAdapter.notifyDataSetChanged();
                break;

            case R.id.fragment_comparisonselectcountry_filter_listview:
                // Switching group resets the list to the group's full country set; filterList
                // below applies the stored search text again.
                m_selectedFilter = m_filters.get(position);
                m_filteredCountries = new ArrayList<>(m_selectedFilter.getFilterCountries(((WorldInFiguresActivity)getActivity()).getModelHelper()));
                Collections.sort(m_filteredCountries, new Comparator<CountryProfileFilterCountry>() {
                    @Override
                    public int compare(CountryProfileFilterCountry itemA, CountryProfileFilterCountry itemB) {
                        return itemA.getDisplayOrder() - itemB.getDisplayOrder();
                    }
                });
                m_filterTitleLabel.setText(m_selectedFilter.getName());
                configCheckAll();
                m_countryListAdapter.notifyDataSetChanged();

                /* Analytics */
                WIFAnalytics.getInstance().addEvent("Chartmaker", "Country group selected", m_selectedFilter.getName());

                // Closes the group picker once a group is chosen.
                toggleFilter();

                m_filterListAdapter.notifyDataSetChanged();
                // Runs the search again on the new group, which also recomputes check-all and
                // refreshes the main list.
                filterList(m_filterText);
                break;

            default:
                /* Unsupported list id */
                break;
        }
    }

    /*
    +-------------------------------------------------------------------------------------------
    |
    |	View.OnClickListener
    |
    +-------------------------------------------------------------------------------------------
    */

    @Override
    public void onClick(View view) {
        switch(view.getId()) {
            case R.id.fragment_comparisonselectcountry_topbar_filter_button:
                UIUtils.closeKeyboard(getActivity(), view);
                toggleFilter();
                break;

            case R.id.fragment_comparisonselectcountry_addselected_button:
                int i = 0;
                // Selected countries go out as countrycountryid0, countrycountryid1 and so on,
                // holding row ids under the same keys onCreateView reads, so reopening the picker
                // restores this selection.
                final Intent data = new Intent();
                for (CountryProfileFilterCountry c: m_countryList) {
                    data.putExtra("countrycountryid"+i, c.getId());
                    i++;
                }
                // The result goes straight to the target fragment before this fragment is popped
                // off the back stack.
                getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, data);
                getFragmentManager().popBackStack();
                break;

            case R.id.fragment_comparisonselectcountry_checkall_button:
                /* Check all or  remove all */
                if (m_checkAllMode) {
                    // Check-all mode walks the visible countries in display order and adds each
                    // unselected one until the cap is hit.
                    final List<CountryProfileFilterCountry> list = new ArrayList<>(m_filteredCountries);
                    Collections.sort(list, new Comparator<CountryProfileFilterCountry>() {
                        @Override
                        public int compare(CountryProfileFilterCountry itemA, CountryProfileFilterCountry itemB) {
                            return itemA.getDisplayOrder() - itemB.getDisplayOrder();
                        }
                    });
                    for (CountryProfileFilterCountry c: list) {
                        if (isCountrySelected(c)) continue;
                        // Same cap as a single tap; e.g. with three chosen and two data points,
                        // one more is added, then the alert shows and the loop stops, keeping the
                        // countries added so far.
                        if (1 == m_dpList.size() || m_countryList.size() < 4) {
                            m_countryList.add(c);
                        }
                        else {
                            MessageFragment.showMessage((WorldInFiguresActivity)getActivity(), "Alert", "Country maximum of 4 reached.");
                            break;
                        }
                    }
                    configCheckAll();
                    m_countryListAdapter.notifyDataSetChanged();
                }
                else {
                    // Remove-all mode drops only the visible countries from the selection, so
                    // picks made under another group or search stay.
                    final List<CountryProfileFilterCountry> list = new ArrayList<>(m_filteredCountries);
                    Collections.sort(list, new Comparator<CountryProfileFilterCountry>() {
                        @Override
                        public int compare(CountryProfileFilterCountry itemA, CountryProfileFilterCountry itemB) {
                            return itemA.getDisplayOrder() - itemB.getDisplayOrder();
                        }
                    });
                    for (CountryProfileFilterCountry c: list) {
                        if (isCountrySelected(c)) {
                            int n = -1;
                            i = 0;
                            for (CountryProfileFilterCountry lc: m_countryList) {
                                // Matched by name here, unlike the country-id match in
                                // isCountrySelected.
                                if (lc.getName().compareTo(c.getName()) == 0) n = i;
                                i++;
                            }
                            if (-1 != n) m_countryList.remove(n);
                        }
                    }
                    configCheckAll();
                    m_countryListAdapter.notifyDataSetChanged();
                }
                break;
        }
    }

    /*
    +-------------------------------------------------------------------------------------------
    |
    |	TextWatcher
    |
    +-------------------------------------------------------------------------------------------
    */

    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }

    /**
     * Only afterTextChanged does any work; the other two TextWatcher callbacks are empty.
     */
    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }

    @Override
    public void afterTextChanged(Editable editable) {
        // Every edit runs the search again over the current group's full country list.
        filterList(editable.toString());
    }

}
