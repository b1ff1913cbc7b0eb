/*
 * Lets the user build a comparison from a list of data points and a list of countries, shown as
 * one two-section list, and then opens a single-point or multi-point comparison chart. The two
 * lists are the shared state. onActivityResult replaces them with what the selection fragments
 * return, and getListCount and getListView lay out rows from their sizes. onItemClick opens a
 * selection fragment only when the count rules allow it, and onClick removes rows or opens the
 * chart. Lists travel in Bundles and Intents under indexed keys (a prefix plus 0, 1, 2...), and
 * reading stops at the first missing index.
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
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.priraro.wif.R;
import com.priraro.wif.WorldInFiguresActivity;
import com.priraro.wif.businesslayer.analytics.WIFAnalytics;
import com.priraro.wif.businesslayer.navigation.Navigation;
import com.priraro.wif.datalayer.classes.CountryProfile;
import com.priraro.wif.datalayer.classes.CountryProfileFilterCountry;
import com.priraro.wif.datalayer.model.other.DataPoint;
import com.priraro.wif.presentationlayer.controllers.other.BaseFragment;
import com.priraro.wif.servicelayer.ui.GenericListAdapter;
import com.priraro.wif.servicelayer.ui.IListAdapterInterface;
import com.priraro.wif.servicelayer.ui.ListViewService;

import java.util.ArrayList;
import java.util.List;

public class ComparisonBuilderFragment
        extends BaseFragment
        implements IListAdapterInterface, AdapterView.OnItemClickListener, View.OnClickListener
{
    /**
     * Holds the compare button. It is visible only while at least one data point and at least two
     * countries are selected.
     */
    private RelativeLayout m_compareButtonView = null;

    // we retain the list of data points and countries - data points can be from any country
    private List<DataPoint> m_dpList = new ArrayList<>();
    /**
     * Replaced as a whole, not merged, whenever the country selector returns a result.
     */
    private List<CountryProfileFilterCountry> m_countryList = new ArrayList<>();

    /**
     * Stays null until onCreateView runs, which is why getListCount checks it before touching
     * disabled rows.
     */
    private GenericListAdapter m_listAdapter = null;

    /**
     * These are key prefixes, not full keys. The list index is appended, so the second data
     * point's code travels under "dpcode" + "1", giving "dpcode1".
     */
    public static final String kComparisonBuilderFragmentArgDPCountryId = "dpcountryid";
    public static final String kComparisonBuilderFragmentArgDPCode = "dpcode";
    public static final String kComparisonBuilderFragmentArgCountryCountryId = "countrycountryid";

    /**
     * Remove-button tags are the list index plus one of these bases. Each list gets a 1000-wide
     * range that onClick decodes.
     */
    public static final int kComparisonBuilderFragmentDPButtonTagStartIndex = 10000;
    public static final int kComparisonBuilderFragmentCountryButtonTagStartIndex = 20000;

    /**
     * Request codes passed to setTargetFragment and matched in onActivityResult to tell which
     * selector returned.
     */
    public static final int kComparisonSelectDPFragment = 100;
    public static final int kComparisonSelectCountryFragment = 101;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View mainView = super.onCreateView(inflater, container, savedInstanceState);

        // The list fields outlive the view, so after the view is recreated the call to
        // showCompareButton below restores the correct visibility from them.
        m_compareButtonView = mainView.findViewById(R.id.fragment_comparisonbuilder_buttonlayout);
        m_compareButtonView.setVisibility(View.GONE);

        Button btnCompare = mainView.findViewById(R.id.fragment_comparisonbuilder_compare_button);
        btnCompare.setOnClickListener(this);

        // Passing this as the list interface makes getListCount and getListView supply the rows.
        // Item clicks also come back here.
        m_listAdapter = ListViewService.createList(mainView, R.id.fragment_comparisonbuilder_listview, this);
        m_listAdapter.getListView().setOnItemClickListener(this);

        showCompareButton();

        return mainView;
    }

    /**
     * Uses the same test as the compare click in onClick, so the button is shown exactly when
     * pressing it would do something.
     */
    private void showCompareButton()
    {
        if (0 < m_dpList.size() && 1 < m_countryList.size())
        {
            m_compareButtonView.setVisibility(View.VISIBLE);
        }
        else
        {
            m_compareButtonView.setVisibility(View.GONE);
        }
    }

    /**
     * Decides whether the "Add data point" row is enabled. For example, 5 countries with 0 data
     * points gives true, but 5 countries with 1 gives false. With 3 countries, 5 data points gives
     * true and 6 gives false.
     */
    private boolean isDPNavValid()
    {
        if (4 < m_countryList.size())
        {
            // with more than four countries selected, a data point may be added only while none is selected
            return 0 >= m_dpList.size();
        }
        else
        {
            // else allow 6
            return  5 >= m_dpList.size();
        }
    }

    /**
     * Decides whether the "Add countries" row is enabled. For example, 0 data points gives false;
     * 1 data point with 10 countries gives true; 2 data points with 4 countries gives false; 2
     * data points with 3 countries gives true.
     */
    private boolean isCountryNavValid()
    {
        boolean validDPs = 0 < m_dpList.size(); // must have a dp selected
        boolean validCountries = !(1 < m_dpList.size() && 4 <= m_countryList.size()); // with several dps, fewer than four countries must be selected
        return validDPs && validCountries;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // A cancelled result or a null intent leaves both lists as they were.
        if (Activity.RESULT_OK == resultCode && null != data)
        {
            switch(requestCode)
            {
                case kComparisonSelectDPFragment:
                {
                    // get the DPs from the extras of the returned intent
                    m_dpList = new ArrayList<DataPoint>();
                    // Reads index 0, 1, 2... and stops at the first index where either the country
                    // id or the code is absent. Entries after a gap are never read.
                    boolean allDone = false;
                    int index = 0;

                    while (!allDone)
                    {
                        if (data.hasExtra(kComparisonBuilderFragmentArgDPCountryId +String.valueOf(index)) &&
                            data.hasExtra(kComparisonBuilderFragmentArgDPCode+String.valueOf(index))   )
                        {
                            // The -1 default is never used, because the key was just checked with
                            // hasExtra. The first matching profile is taken, so the id is expected
                            // to exist.
                            List<CountryProfile> result =
                                CountryProfile.get("id=?",
                                                   new String[]{ String.valueOf(data.getIntExtra(kComparisonBuilderFragmentArgDPCountryId + String.valueOf(index), -1)) },
                                                   null,
                                                   ((WorldInFiguresActivity) getActivity()).getModelHelper());

                            // Each data point pairs the looked-up country profile with the
                            // returned code, so data points can come from different countries.
                            DataPoint newDP =
                    new DataPoint(result.get(0),
                                                            data.getStringExtra(kComparisonBuilderFragmentArgDPCode+String.valueOf(index)),
                                                            ((WorldInFiguresActivity) getActivity()).getModelHelper());
                            m_dpList.add(newDP);
                        }
                        else
                        {
                            allDone = true;
                        }

                        index++;
                    }
                    break;
                }
                case kComparisonSelectCountryFragment:
                {
                    // get the countries from the extras of the returned intent
                    m_countryList = new ArrayList<CountryProfileFilterCountry>();
                    boolean allDone = false;
                    int index = 0;

                    while (!allDone)
                    {
                        // A country entry needs only its id key, unlike data points, which need
                        // both keys.
                        if (data.hasExtra(kComparisonBuilderFragmentArgCountryCountryId +String.valueOf(index)) )
                        {
                            List<CountryProfileFilterCountry> result =
                                CountryProfileFilterCountry.get("id=?",
                                                               new String[]{ String.valueOf(data.getIntExtra(kComparisonBuilderFragmentArgCountryCountryId + String.valueOf(index), -1)) },
                                                               null,
                                                               ((WorldInFiguresActivity) getActivity()).getModelHelper());

                            // The first row of the id lookup becomes the selected country.
                            m_countryList.add(result.get(0));
                        }
                        else
                        {
                            allDone = true;
                        }

                        index++;
                    }
                    break;
                }
            }
        }
        // ignore anything else
    }

    // BaseFragment
    @Override
    protected int getLayout()
    {
        // Layout that must contain the compare button, its container and the list view looked up
        // in onCreateView.
        return R.layout.fragment_comparisonbuilder;
    }

    @Override
    protected String getTitle()
    {
        return "Comparison tool";
    }

    @Override
    protected boolean isHamburgerVisible()
    {
        return true;
    }

    // IListAdapterInterface

    @Override
    public int getListCount(int section)
    {
        // if we call this, we're reloading the list anyway so clear the disabled row map
        if (null != m_listAdapter)
        {
            // Rows 0 and dp count + 2 are the two section headers, so they are marked as disabled.
            // The set is rebuilt each time because the second header moves as data points change.
            m_listAdapter.clearDisabledRows();
            m_listAdapter.addDisabledRow(0);
            m_listAdapter.addDisabledRow(m_dpList.size() + 2);
        }
        // two headers + two "add" rows + dps + countries
        return 4 + m_dpList.size() + m_countryList.size();
    }

    /**
     * Builds one row per position. The ranges tested below do not overlap, so each position gets
     * one kind of cell. With 2 data points and 3 countries: 0 header, 1-2 data points, 3 add data
     * point, 4 country header, 5-7 countries, 8 add countries. That is 9 rows, matching
     * getListCount.
     */
    @Override
    public View getListView(int section, int position)
    {
        // Stays null only for a position outside every range, meaning past the count given by
        // getListCount.
        View view = null;

        // position 0 = header
        if (0 == position)
        {
            view = ListViewService.createCellWithTitleAndSubtitle(getContext(), R.layout.listitem_comparisonbuilder_header, "Step 1:" +"    "+"Select data points", "(max 6)");
        }

        // position - 1 = index of DP - should be from 0 to size of list - 1
        if (position - 1 >= 0 && position - 1 < m_dpList.size())
        {
            view = ListViewService.createCellWithTitle(getContext(), R.layout.listitem_comparisonbuilder, m_dpList.get(position - 1).getTitle());

            ImageButton imageButton = view.findViewById(R.id.listitem_main_imagebutton);
            // For example, the data point at index 1 gets tag 10001, which onClick maps back to
            // index 1.
            imageButton.setTag(position - 1 + kComparisonBuilderFragmentDPButtonTagStartIndex);
            imageButton.setOnClickListener(this);
        }

        // position 1 + count of dps = "add data points"
        if (1 + m_dpList.size() == position)
        {
            // The overlay only changes the look. The row can still be tapped, and onItemClick
            // checks the same validity rule again before navigating.
            view = ListViewService.createCellWithTitle(getContext(), R.layout.listitem_comparisonbuilder_add, "Add data point");

            // show overlay if invalid
            view.findViewById(R.id.listitem_disabled_view).setVisibility(isDPNavValid() ? View.GONE : View.VISIBLE);
        }

        // position 2 + count of dps = "country header"
        if (2 + m_dpList.size() == position)
        {
            view = ListViewService.createCellWithTitleAndSubtitle(getContext(), R.layout.listitem_comparisonbuilder_header, "Step 2:" + "    " + "Select countries", "(min 2)");
        }

        // position - 3  + count of dps= index of country - should be from 0 to count of country list
        if (position - 3 - m_dpList.size() >= 0 && position - 3 - m_dpList.size() < m_countryList.size())
        {
            // Country index is the position minus the three rows before the countries and the
            // data-point rows. With 2 data points, position 5 gives country 0.
            view = ListViewService.createCellWithTitle(getContext(), R.layout.listitem_comparisonbuilder, m_countryList.get(position - 3 - m_dpList.size()).getName());

            ImageButton imageButton = view.findViewById(R.id.listitem_main_imagebutton);
            // For example, the country at index 2 gets tag 20002.
            imageButton.setTag(position - 3 - m_dpList.size() + kComparisonBuilderFragmentCountryButtonTagStartIndex);
            imageButton.setOnClickListener(this);
        }

        // position 3 + count of dps + count of countries = "add countries"
        if (3 + m_dpList.size() + m_countryList.size() == position)
        {
            view = ListViewService.createCellWithTitle(getContext(), R.layout.listitem_comparisonbuilder_add, "Add countries");

            // show overlay if invalid
            view.findViewById(R.id.listitem_disabled_view).setVisibility(isCountryNavValid() ? View.GONE : View.VISIBLE);
        }

        return view;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        // 1 + count of dps = add data points
        if (1 + m_dpList.size() == position && isDPNavValid())
        {
            // add data point
            ComparisonSelectDataPointFragment fragment = new ComparisonSelectDataPointFragment();
            // The current data points are sent under the same indexed keys that onActivityResult
            // reads back.
            Bundle args = new Bundle();
            int index = 0;

            // send list of country/dp pairs...
            for (DataPoint dp : m_dpList)
            {
                args.putInt(kComparisonBuilderFragmentArgDPCountryId+String.valueOf(index), dp.getCountryId());
                args.putString(kComparisonBuilderFragmentArgDPCode+String.valueOf(index), dp.getCode());

                index++;
            }

            // with more than four countries only 1 dp may be chosen, otherwise 6
            args.putInt("maxnumdps", (4 < m_countryList.size()) ? 1 : 6);

            // The target fragment and request code send the selector's result back to
            // onActivityResult under kComparisonSelectDPFragment.
            fragment.setArguments(args);
            fragment.setTargetFragment(this, kComparisonSelectDPFragment);

            Navigation.gotoFragment((WorldInFiguresActivity) getActivity(), fragment, "comparison/selectDataPoints", false);
        }

        // 3 + count of dps + count of countries = add countries
        if (3 + m_dpList.size() + m_countryList.size() == position && isCountryNavValid())
        {
            // add country
            ComparisonSelectCountryFragment fragment = new ComparisonSelectCountryFragment();
            // Both lists are sent, each numbered from 0 with its own counter, because their keys
            // use different prefixes.
            Bundle args = new Bundle();
            int index = 0;

            // send list of countries...
            for (CountryProfileFilterCountry country : m_countryList)
            {
                args.putInt(kComparisonBuilderFragmentArgCountryCountryId+String.valueOf(index), country.getId());
                index++;
            }

            // ...and also the existing data points
            index = 0;
            for (DataPoint dp : m_dpList)
            {
                args.putInt(kComparisonBuilderFragmentArgDPCountryId+String.valueOf(index), dp.getCountryId());
                args.putString(kComparisonBuilderFragmentArgDPCode+String.valueOf(index), dp.getCode());
                index++;
            }

            fragment.setArguments(args);
            // The result returns under kComparisonSelectCountryFragment, which replaces the
            // country list.
            fragment.setTargetFragment(this, kComparisonSelectCountryFragment);

            Navigation.gotoFragment((WorldInFiguresActivity) getActivity(), fragment, "comparison/selectCountries", false);
        }
    }

    // View.OnClickListener -- compare button and remove buttons of list rows
    @Override
    public void onClick(View view)
    {
        switch (view.getId())
        {
            case R.id.fragment_comparisonbuilder_compare_button:
                // The same condition as showCompareButton, checked again here on click.
                if (0 < m_dpList.size() && 1 < m_countryList.size())
                {
                    // Two or more data points open the multi-point chart; exactly one opens the
                    // single-point chart. Both get the same Bundle layout.
                    if (1 < m_dpList.size()) // check single/multipoint
                    {
                        // multipoint creation from builder
                        ComparisonMultipointFragment fragment = new ComparisonMultipointFragment();
                        Bundle args = new Bundle();
                        int index = 0;

                        for (DataPoint dp : m_dpList)
                        {
                            args.putInt(kComparisonBuilderFragmentArgDPCountryId+String.valueOf(index), dp.getCountryId());
                            args.putString(kComparisonBuilderFragmentArgDPCode+String.valueOf(index), dp.getCode());
                            index++;
                        }
                        // The counter is reset so country keys start at 0, independent of how many
                        // data points came first.
                        index = 0;
                        for (CountryProfileFilterCountry country : m_countryList)
                        {
                            args.putInt(kComparisonBuilderFragmentArgCountryCountryId+String.valueOf(index), country.getId());
                            index++;
                        }

                        fragment.setArguments(args);

                        WIFAnalytics.getInstance().addEvent("Chartmaker", "Chart Created", "Multi");

                        Navigation.gotoFragment((WorldInFiguresActivity) getActivity(), fragment, "comparison/multipoint", false);
                    }
                    else
                    {
                        // singlepoint creation from builder
                        ComparisonSinglepointFragment fragment = new ComparisonSinglepointFragment();
                        Bundle args = new Bundle();
                        int index = 0;

                        for (DataPoint dp : m_dpList)
                        {
                            args.putInt(kComparisonBuilderFragmentArgDPCountryId+String.valueOf(index), dp.getCountryId());
                            args.putString(kComparisonBuilderFragmentArgDPCode+String.valueOf(index), dp.getCode());
                            index++;
                        }
                        // The counter is reset so country keys also start at 0 here.
                        index = 0;
                        for (CountryProfileFilterCountry country : m_countryList)
                        {
                            args.putInt(kComparisonBuilderFragmentArgCountryCountryId+String.valueOf(index), country.getId());
                            index++;
                        }

                        fragment.setArguments(args);

                        WIFAnalytics.getInstance().addEvent("Chartmaker", "Chart created", "Single");

                        Navigation.gotoFragment((WorldInFiguresActivity) getActivity(), fragment, "comparison/singlepoint", false);
                    }
                }
                break;

            case R.id.listitem_main_imagebutton:
                // image button removes an item from either list, depending on its tag
                // Each remove button's tag is its list index plus a base, so 10000-10999 maps to
                // data point index 0-999 and 20000-20999 to country index 0-999. For example, tag
                // 20002 removes the third country. The two ranges must not overlap for a tag to
                // pick exactly one list.
                if (((int) view.getTag() >= kComparisonBuilderFragmentDPButtonTagStartIndex) && ((int) view.getTag() <= kComparisonBuilderFragmentDPButtonTagStartIndex + 999))
                {
                    // a data point to remove
                    int index = (int)view.getTag() - kComparisonBuilderFragmentDPButtonTagStartIndex;

                    // The index is a primitive int, so List.remove(int) removes by position, not
                    // by object.
                    m_dpList.remove(index);
                }
                // This is a separate if, not an else-if. Because the two tag ranges are disjoint,
                // at most one branch removes anything.
                if (((int) view.getTag() >= kComparisonBuilderFragmentCountryButtonTagStartIndex) && ((int) view.getTag() <= kComparisonBuilderFragmentCountryButtonTagStartIndex + 999))
                {
                    // a country to remove
                    int index = (int)view.getTag() - kComparisonBuilderFragmentCountryButtonTagStartIndex;

                    // Removing shifts later countries down by one. The adapter refresh below
                    // rebuilds their tags so they match the new indices.
                    m_countryList.remove(index);
                }

                // notify the adapter of a change to the underlying data
                m_listAdapter.notifyDataSetChanged();

                // let's possibly update button state
                showCompareButton();

                break;

            // Any other clicked view is ignored.
            default:
                break;
        }
    }
}
