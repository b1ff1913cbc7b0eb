/*
 * Builds a screen that compares several data points across several countries, both chosen through
 * the fragment arguments. onCreateView reads the choices, loads each country's profile, recreates
 * every chosen data point once per country, and finds a per-data-point maximum used to scale the
 * drawings. The list adapter then pulls rows through getListCount and getListView. Each data point
 * gets a header row, followed by one row per country while that header is open, and six fixed rows
 * follow. The row helpers all walk m_dpOpen in the same order to map a list position back to a
 * header or a country row, and header clicks flip those flags and refresh the list.
 */
package com.priraro.wif.presentationlayer.controllers.comparison;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.appcompat.widget.AppCompatTextView;

import com.priraro.wif.R;
import com.priraro.wif.WorldInFiguresActivity;
import com.priraro.wif.datalayer.classes.CountryProfile;
import com.priraro.wif.datalayer.classes.CountryProfileFilterCountry;
import com.priraro.wif.datalayer.model.other.DataPoint;
import com.priraro.wif.presentationlayer.controllers.other.BaseFragment;
import com.priraro.wif.presentationlayer.views.ComparisonMultiChart;
import com.priraro.wif.presentationlayer.views.RankingBar;
import com.priraro.wif.servicelayer.ui.GenericListAdapter;
import com.priraro.wif.servicelayer.ui.IListAdapterInterface;
import com.priraro.wif.servicelayer.ui.ListViewService;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * Passes itself to ListViewService as the row source, so the adapter asks this class for the row
 * count and row views, and header clicks arrive in onItemClick.
 */
public class ComparisonMultipointFragment extends BaseFragment implements IListAdapterInterface, AdapterView.OnItemClickListener
{
    /**
     * Chosen data points in argument order, each tied to the profile named by its dpcountryid
     * argument. Its index is the data point index used for titles, colours, m_dpOpen and
     * m_dpMaxValue.
     */
    private final List<DataPoint> m_dpList = new ArrayList<DataPoint>();
    /**
     * Chosen countries in argument order. Its index is the country index used in country rows and
     * chart labels.
     */
    private final List<CountryProfileFilterCountry> m_countryList = new ArrayList<CountryProfileFilterCountry>();

    private GenericListAdapter m_listAdapter = null;
    private ListView m_listView = null;

    /**
     * One profile per chosen country, matched by code. A country whose code matches no profile
     * adds nothing here.
     */
    private final List<CountryProfile> m_countryProfileList = new ArrayList<CountryProfile>();
    /**
     * Values grid indexed as [country profile][data point], in the orders of m_countryProfileList
     * and m_dpList.
     */
    private final List<List<DataPoint>> m_countryProfileDPList = new ArrayList<List<DataPoint>>();
    /**
     * Holds one max per data point, taken over all countries. It divides raw values so that bars
     * and wedges fall between 0 and 1 when values are non-negative. The floor is 0: if every value
     * is zero or negative the max stays 0, and bars and wedges are then drawn at 0.
     */
    private final List<Float> m_dpMaxValue = new ArrayList<Float>();

    /**
     * One flag per data point, parallel to m_dpList. True means that data point's country rows are
     * shown under its header.
     */
    private final List<Boolean> m_dpOpen = new ArrayList<Boolean>();
    /**
     * Six colours indexed by data point, shared by the header, the ranking bars, the chart wedges
     * and the key.
     */
    private final List<Integer> m_colorList = new ArrayList<Integer>();

    /**
     * Not reset in onCreateView, so the chart animates only on its first build in this fragment
     * instance.
     */
    private boolean m_seenAnim = false;
    /**
     * Index of the section just opened, or -1 for none. Country rows of this section fade in while
     * it is set.
     */
    private int m_animDPSection = -1;


    //--------------------------------------------------------------------------
    // OVERRIDES
    //--------------------------------------------------------------------------
    @Override
    protected int getLayout()
    {
        return R.layout.fragment_comparisonmultipoint;
    }

    @Override
    protected String getTitle()
    {
        return "Multi data-point comparison";
    }

    @Override
    protected boolean isFavouriteVisible()
    {
        return true;
    }

    @Override
    protected boolean isShareVisible()
    {
        return true;
    }

    @Override
    protected boolean isBackButtonVisible()
    {
        return true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View rootView = super.onCreateView(inflater, container, savedInstanceState);

        // ---- GET EXTRAS

        // The view is made again on return to this screen, so the lists are filled afresh
        m_dpList.clear();
        m_countryList.clear();
        m_countryProfileList.clear();
        m_countryProfileDPList.clear();
        m_dpMaxValue.clear();
        m_dpOpen.clear();
        m_colorList.clear();

        // Countries come from the numbered keys "countrycountryid0", "countrycountryid1" and so
        // on. The scan stops at the first missing index, so a gap hides every later entry.
        Bundle bundle = getArguments();
        if (bundle != null)
        {
            int index = 0;
            boolean countriesFound = true;
            while (countriesFound)
            {
                // A default of -1 makes a missing key end the loop. A stored id of -1 ends it as
                // well.
                int id = bundle.getInt("countrycountryid" + index, -1);
                if (-1 != id)
                {
                    List<CountryProfileFilterCountry> list = CountryProfileFilterCountry.get
                            (
                                    "id=?",
                                    new String[] { String.valueOf(id) },
                                    null,
                                    ((WorldInFiguresActivity)getActivity()).getModelHelper()
                            );
                    m_countryList.add(list.get(0));
                }
                else
                {
                    countriesFound = false;
                }
                index ++;
            }

            index = 0;
            boolean dpFound = true;
            while (dpFound)
            {
                // Data points use the paired keys "dpcode"+i and "dpcountryid"+i, and only a
                // missing code ends the scan. For example, dpcode0 set with dpcountryid0=5 and no
                // dpcode1 gives one data point.
                String code = bundle.getString("dpcode" + index);
                int id = bundle.getInt("dpcountryid" + index);
                if (null != code)
                {
                    List<CountryProfile> list = CountryProfile.get
                            (
                                    "id=?",
                                    new String[] { String.valueOf(id) },
                                    null,
                                    ((WorldInFiguresActivity)getActivity()).getModelHelper()
                            );
                    m_dpList.add(new DataPoint(list.get(0), code, ((WorldInFiguresActivity)getActivity()).getModelHelper()));
                }
                else
                {
                    dpFound = false;
                }
                index ++;
            }
        }

        // ---- CONFIG DATA

        // all closed
        for (int i=0; i<m_dpList.size(); i++)
        {
            m_dpOpen.add(false);
        }

        // colours
        m_colorList.add(0xFFF1AC6B);
        m_colorList.add(0xFFEEE59A);
        m_colorList.add(0xFFA2D1E1);
        m_colorList.add(0xFFA2EB92);
        m_colorList.add(0xFFC4BDE9);
        m_colorList.add(0xFFEA9C9C);

        // create our list of country profiles
        List<Integer> countryFavId = new ArrayList<Integer>();
        // Loads every profile with no selection, then matches each chosen country by code, keeping
        // the first match. Ids go into countryFavId even when no profile matches.
        List<CountryProfile> list = CountryProfile.get(null, null, null, ((WorldInFiguresActivity)getActivity()).getModelHelper());
        for (CountryProfileFilterCountry filterCountry : m_countryList)
        {
            for (CountryProfile profile : list)
            {
                if (profile.getCode().compareTo(filterCountry.getCode()) == 0)
                {
                    m_countryProfileList.add(profile);
                    break;
                }
            }
            countryFavId.add(filterCountry.getCountryId());
        }

        // create map of country profile to dplist
        for (CountryProfile profile : m_countryProfileList)
        {
            final List<DataPoint> dpList = new ArrayList<DataPoint>();
            for (DataPoint dp : m_dpList)
            {
                dpList.add(new DataPoint(profile, dp.getCode(), ((WorldInFiguresActivity)getActivity()).getModelHelper()));
            }

            m_countryProfileDPList.add(dpList);
        }

        // create max values for dps for drawing
        List<String> dpFavCode = new ArrayList<String>();
        // Takes the row count from the first country, since every inner list holds one entry per
        // m_dpList item. For example, values 4 and 10 give a max of 10, and the bars draw at 0.4
        // and 1.0.
        for (int i=0; i<m_countryProfileDPList.get(0).size(); i++)
        {
            float max = 0.0f;
            for (List<DataPoint> dpList : m_countryProfileDPList)
            {
                DataPoint dp = dpList.get(i);
                if (dp.getComparisonRawValue() > max)
                {
                    max = dp.getComparisonRawValue();
                }
            }
            // Collects each data point code for the favourite key.
            dpFavCode.add(m_countryProfileDPList.get(0).get(i).getCode());
            m_dpMaxValue.add(max);
        }

        // submit favourite data
        Collections.sort(countryFavId);
        String countryIds = "";
        for (Integer countryId : countryFavId)
        {
            countryIds += ((countryIds.length() > 0) ? "," : "") + countryId;
        }
        Collections.sort(dpFavCode);
        String dpCodes = "";
        for (String code : dpFavCode)
        {
            dpCodes += ((dpCodes.length() > 0) ? "," : "") + code;
        }
        setFavoriteTarget(3, countryIds, dpCodes);

        // ---- CONFIGURE ALL VIEWS

        m_listView = rootView.findViewById(R.id.fragment_comparisonmultipoint_listview);
        // The adapter takes its rows from this fragment through the IListAdapterInterface methods
        // below.
        m_listAdapter = ListViewService.createList(rootView, R.id.fragment_comparisonmultipoint_listview, this);
        m_listAdapter.getListView().setOnItemClickListener(this);

        return rootView;
    }


    //--------------------------------------------------------------------------
    // HELPERS
    //--------------------------------------------------------------------------
    private int getNumRowsForDps()
    {
        int totalRows = 0;
        for (int i=0; i<m_dpList.size(); i++)
        {
            totalRows ++;
            if (m_dpOpen.get(i))
            {
                totalRows += m_countryList.size();
            }
        }
        return totalRows;
    }

    /**
     * Walks the same layout as getNumRowsForDps. In the 7-row example, headers sit at 0, 1 and 6,
     * and rows 2 to 5 are countries.
     */
    private boolean isDPHeader(int pos)
    {
        int totalRow = 0;
        for (int i=0; i<m_dpList.size(); i++)
        {
            if (pos == totalRow)
            {
                return true;
            }
            totalRow ++;
            if (m_dpOpen.get(i))
            {
                totalRow += m_countryList.size();
            }
        }
        return false;
    }

    /**
     * The returned index always equals the loop counter i. A non-header position falls through to
     * 0, so callers test isDPHeader first.
     */
    private int getDPHeaderIndex(int pos)
    {
        int index = 0;
        int totalRow = 0;
        for (int i=0; i<m_dpList.size(); i++)
        {
            if (pos == totalRow)
            {
                return index;
            }
            index ++;
            totalRow ++;
            if (m_dpOpen.get(i))
            {
                totalRow += m_countryList.size();
            }
        }
        return 0;
    }

    /**
     * Finds the open section that contains a country row. In the 7-row example, positions 2 to 5
     * map to data point 1. Any other position returns 0.
     */
    private int getDPIndex(int pos)
    {
        int totalRow = 0;
        for (int i=0; i<m_dpList.size(); i++)
        {
            totalRow ++;
            if (m_dpOpen.get(i))
            {
                if (pos >= totalRow && pos < (totalRow+m_countryList.size()))
                {
                    return i;
                }
                totalRow += m_countryList.size();
            }
        }
        return 0;
    }

    /**
     * Gives the offset inside the open section. In the example, position 4 minus the section start
     * of 2 gives 2, the third country.
     */
    private int getCountryIndexInDP(int pos)
    {
        int totalRow = 0;
        for (int i=0; i<m_dpList.size(); i++)
        {
            totalRow ++;
            if (m_dpOpen.get(i))
            {
                if (pos >= totalRow && pos < (totalRow+m_countryList.size()))
                {
                    return (pos - totalRow);
                }
                totalRow += m_countryList.size();
            }
        }
        return 0;
    }

    /**
     * flipPos picks the left slot (title text and main image) or the right slot (subtitle text and
     * sub image), and pos is a country index. With 3 countries, pos 3 hides its slot; INVISIBLE
     * keeps the layout space.
     */
    private void configCountry(View rootView, int flipPos, int pos)
    {
        View[] labels = new View[] {rootView.findViewById(R.id.listitem_title_text), rootView.findViewById(R.id.listitem_subtitle_text)};
        View[] flags = new View[] {rootView.findViewById(R.id.listitem_main_image), rootView.findViewById(R.id.listitem_sub_image)};

        if (m_countryList.size() < (pos+1))
        {
            labels[flipPos].setVisibility(View.INVISIBLE);
            flags[flipPos].setVisibility(View.INVISIBLE);
        }
        else
        {
            labels[flipPos].setVisibility(View.VISIBLE);
            flags[flipPos].setVisibility(View.VISIBLE);

            // configure image
            String code = "flag_" + m_countryList.get(pos).getCode().toLowerCase(Locale.ROOT);
            int resourceId = getContext().getResources().getIdentifier(code, "mipmap", getContext().getPackageName());

            ListViewService.setImageOrDefault((ImageView) flags[flipPos], resourceId, R.mipmap.unknownflag);
            ((AppCompatTextView)labels[flipPos]).setText(m_countryList.get(pos).getName());
        }
    }

    /**
     * pos is both the key slot and the data point index. Slots past the number of data points are
     * hidden, so the six slots match the six colours.
     */
    private void configKey(View rootView, int pos)
    {
        View[] colors = new View[] {rootView.findViewById(R.id.listitem_key1_view), rootView.findViewById(R.id.listitem_key2_view),
                rootView.findViewById(R.id.listitem_key3_view), rootView.findViewById(R.id.listitem_key4_view),
                rootView.findViewById(R.id.listitem_key5_view), rootView.findViewById(R.id.listitem_key6_view)};
        View[] labels = new View[] {rootView.findViewById(R.id.listitem_key1_textview), rootView.findViewById(R.id.listitem_key2_textview),
                rootView.findViewById(R.id.listitem_key3_textview), rootView.findViewById(R.id.listitem_key4_textview),
                rootView.findViewById(R.id.listitem_key5_textview), rootView.findViewById(R.id.listitem_key6_textview)};

        if (m_dpList.size() < (pos+1))
        {
            colors[pos].setVisibility(View.INVISIBLE);
            labels[pos].setVisibility(View.INVISIBLE);
        }
        else
        {
            colors[pos].setVisibility(View.VISIBLE);
            labels[pos].setVisibility(View.VISIBLE);

            ((AppCompatTextView)labels[pos]).setText(m_dpList.get(pos).getTitle());
            colors[pos].setBackgroundColor(m_colorList.get(pos));
        }
    }

    //--------------------------------------------------------------------------
    // LIST HANDLER
    //--------------------------------------------------------------------------
    @Override
    public int getListCount(int listId)
    {
        int count = getNumRowsForDps();

        if (m_listAdapter != null)
        {
            m_listAdapter.clearDisabledRows();
            for (int i=0; i<count; i++)
            {
                if (!isDPHeader(i))
                {
                    m_listAdapter.addDisabledRow(i);
                }
            }
            // Disables the six fixed rows that follow the data point rows: info, chart top, chart,
            // chart bottom, key and footer.
            m_listAdapter.addDisabledRow(count);
            m_listAdapter.addDisabledRow(count+1);
            m_listAdapter.addDisabledRow(count+2);
            m_listAdapter.addDisabledRow(count+3);
            m_listAdapter.addDisabledRow(count+4);
            m_listAdapter.addDisabledRow(count+5);
        }

        // For example, 7 data point rows give 13 rows in total.
        return count+6;
    }

    /**
     * Builds a fresh view on every call, choosing the row type by comparing pos with the data
     * point row count.
     */
    @Override
    public View getListView(final int listId, int pos)
    {
        final int dpNum = getNumRowsForDps();

        View view;

        if (pos >= 0 && pos < dpNum)
        {
            if (isDPHeader(pos))
            {
                final int dpIndex = getDPHeaderIndex(pos);

                view = ListViewService.createCell(getContext(), R.layout.listitem_comparisonmulti_dp);
                ((AppCompatTextView)view.findViewById(R.id.listitem_title_text)).setText(m_dpList.get(dpIndex).getTitle());
                ((AppCompatTextView)view.findViewById(R.id.listitem_subtitle_text)).setText("Units");
                view.findViewById(R.id.listitem_main_view).setBackgroundColor(m_colorList.get(dpIndex));
                ((ImageView)view.findViewById(R.id.listitem_main_image)).setImageResource(m_dpOpen.get(dpIndex) ? R.mipmap.greyremovebutton : R.mipmap.bluecrosscircle);
            }
            else
            {
                final int dpIndex = getDPIndex(pos);
                final int countryIndex = getCountryIndexInDP(pos);
                final CountryProfileFilterCountry country = m_countryList.get(countryIndex);

                view = ListViewService.createCellWithTitle(getContext(), R.layout.listitem_comparisonmulti_dp_country, String.valueOf(countryIndex + 1));

                String code = "flag_" + country.getCode().toLowerCase(Locale.ROOT);
                int resourceId = getContext().getResources().getIdentifier(code, "mipmap", getContext().getPackageName());

                ListViewService.setMainImageOrDefault(view.findViewById(R.id.listitem_main_image), resourceId, R.mipmap.unknownflag);

                // The bar uses the share of this data point's max; a value of 4 against a max of
                // 10 draws at 0.4, and a max of 0 draws at 0.
                DataPoint dp = m_countryProfileDPList.get(countryIndex).get(dpIndex);

                RankingBar rankBar = view.findViewById(R.id.listitem_main_view);
                rankBar.setColor(m_colorList.get(dpIndex));
                rankBar.setPercentage(m_dpMaxValue.get(dpIndex) > 0 ? dp.getComparisonRawValue() / m_dpMaxValue.get(dpIndex) : 0.0f);

                String countryName = country.getName();
                String year = dp.getYear();
                // The year is shown in parentheses after the name only when the data point has
                // one.
                if (year.length() > 0)
                {
                    countryName += " (" + year + ")";
                }
                ((AppCompatTextView)view.findViewById(R.id.listitem_subtitle_text)).setText(countryName);
                ((AppCompatTextView)view.findViewById(R.id.listitem_third_text)).setText(dp.getComparisonDisplayString());

                // Only rows of the section opened by the last click animate, because onItemClick
                // clears m_animDPSection after the following layout.
                if (dpIndex == m_animDPSection)
                {
                    Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.anim_movefadein);
                    view.startAnimation(animation);
                }
            }
        }
        else if (pos == dpNum)
        {
            view = ListViewService.createCell(getContext(), R.layout.listitem_comparisonmulti_info);
        }
        else if (pos == dpNum+1)
        {
            view = ListViewService.createCell(getContext(), R.layout.listitem_comparisonmulti_chart_top);

            // The chart's top labels hold countries 1 and 2, and the bottom labels hold countries
            // 3 and 4, so at most four countries are labelled.
            configCountry(view, 0, 0);
            configCountry(view, 1, 1);
        }
        else if (pos == dpNum+2)
        {
            view = ListViewService.createCell(getContext(), R.layout.listitem_comparisonmulti_chart_middle);

            ComparisonMultiChart chart = view.findViewById(R.id.listitem_main_view);

            // configure chart
            chart.resetWedges();
            // Adds one wedge per country and data point, grouped by the country index i. Each
            // wedge is scaled by that data point's max, using the same zero rule as the bars.
            for (int i=0; i<m_countryProfileList.size(); i++)
            {
                for (int j=0; j<m_countryProfileDPList.get(0).size(); j++)
                {
                    chart.addWedge(i, m_dpMaxValue.get(j) > 0 ? m_countryProfileDPList.get(i).get(j).getComparisonRawValue() / m_dpMaxValue.get(j) : 0.0f, m_colorList.get(j));
                }
            }

            // Later rebuilds of this row, for example when it scrolls back into view, jump to the
            // final state instead of replaying.
            if (!m_seenAnim)
            {
                chart.startAnim(getActivity());
                m_seenAnim = true;
            }
            else
            {
                chart.endAnim();
            }
        }
        else if (pos == dpNum+3)
        {
            view = ListViewService.createCell(getContext(), R.layout.listitem_comparisonmulti_chart_bottom);

            configCountry(view, 0, 2);
            configCountry(view, 1, 3);
        }
        else if (pos == dpNum+4)
        {
            view = ListViewService.createCell(getContext(), R.layout.listitem_comparisonmulti_key);

            configKey(view, 0);
            configKey(view, 1);
            configKey(view, 2);
            configKey(view, 3);
            configKey(view, 4);
            configKey(view, 5);
        }
        else
        {
            // This branch builds the footer, the last of the six fixed rows, at dpNum+5.
            view = ListViewService.createCell(getContext(), R.layout.listitem_countryprofile_footer);
        }

        return view;
    }

    /**
     * Only header rows react, since getListCount disables all other rows. A click flips the open
     * flag of that header's data point.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, final int position, long id)
    {
        int dpNum = getNumRowsForDps();
        if (position >= 0 && position < dpNum)
        {
            if (isDPHeader(position))
            {
                final int dpIndex = getDPHeaderIndex(position);

                m_dpOpen.set(dpIndex, !m_dpOpen.get(dpIndex));

                // Opening a section marks it for animation. Closing leaves the mark, which the
                // layout listener clears anyway.
                if (m_dpOpen.get(dpIndex))
                {
                    m_animDPSection = dpIndex;
                }

                // The refresh makes the adapter recount through getListCount and rebuild rows with
                // the new flags.
                m_listAdapter.notifyDataSetChanged();

                // The listener removes itself on the first layout change and resets the mark to
                // -1. After that, rows built later do not animate again.
                m_listView.addOnLayoutChangeListener(new View.OnLayoutChangeListener()
                {
                    @Override
                    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom)
                    {
                        if (ComparisonMultipointFragment.this != null)
                        {
                            m_listView.removeOnLayoutChangeListener(this);

                            m_animDPSection = -1;
                        }
                    }
                });
            }
        }
    }
}
