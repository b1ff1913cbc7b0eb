/*
 * Ranks the chosen countries by one data point's value, with an animated bar and counting number
 * on each row. onCreateView reads "countrycountryid<n>" ids until the first absent key and
 * "dpcode<n>"/"dpcountryid<n>" pairs, and titles the screen after the first data point, which must
 * exist. A background thread then builds that first code's data point for each chosen country,
 * records the largest raw value, reorders both parallel lists together by value and registers the
 * favourite key. It then posts back to the main thread to hide the busy overlay, mark the data
 * loaded and start the animation timer. The list stays empty until loading ends, then shows one
 * row per country plus a footer.
 */
package com.priraro.wif.presentationlayer.controllers.comparison;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.appcompat.widget.AppCompatTextView;

import com.priraro.wif.R;
import com.priraro.wif.WorldInFiguresActivity;
import com.priraro.wif.datalayer.classes.CountryProfile;
import com.priraro.wif.datalayer.classes.CountryProfileFilterCountry;
import com.priraro.wif.datalayer.model.other.DataPoint;
import com.priraro.wif.presentationlayer.controllers.other.BaseFragment;
import com.priraro.wif.presentationlayer.controllers.other.BusyFragment;
import com.priraro.wif.presentationlayer.views.CountingLabel;
import com.priraro.wif.presentationlayer.views.RankingBar;
import com.priraro.wif.servicelayer.ui.GenericListAdapter;
import com.priraro.wif.servicelayer.ui.IListAdapterInterface;
import com.priraro.wif.servicelayer.ui.ListViewService;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Feeds a single list view; row clicks are accepted but do nothing.
 */
public class ComparisonSinglepointFragment extends BaseFragment implements IListAdapterInterface, AdapterView.OnItemClickListener
{
    /**
     * Data points from the arguments; only the first one's code and title are used here.
     */
    private final List<DataPoint> m_dpList = new ArrayList<>();
    /**
     * Chosen countries. After loading, index n here matches index n of m_countryDPList, and both
     * are in rank order.
     */
    private final List<CountryProfileFilterCountry> m_countryList = new ArrayList<>();
    private final List<DataPoint> m_countryDPList = new ArrayList<>();
    /**
     * Largest raw value seen. It starts at 0, so when no value is positive every row's fraction is
     * 0.
     */
    private float m_maxValue = 0.0f;
    private Timer m_animTimer;
    /**
     * Animation progress from 0 to 1, pushed into every visible row and into rows as they are
     * built.
     */
    private float m_animValue = 0.0f;
    /**
     * Keeps getListCount at 0 so the adapter reads no list while the background thread is filling
     * them.
     */
    private boolean m_loaded = false;
    /**
     * Held so the main-thread callback can hide it.
     */
    private BusyFragment m_busyFragment = null;
    private GenericListAdapter m_listAdapter = null;

    //
    // BaseFragment Override:
    //
    @Override
    protected int getLayout()
    {
        return R.layout.fragment_comparisonsinglepoint;
    }

    @Override
    protected boolean isBackButtonVisible()
    {
        return true;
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
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Inflate the layout for this fragment
        View ret = super.onCreateView(inflater, container, savedInstanceState);

        // The view is made again on return to this screen, so the lists are filled afresh
        m_countryList.clear();
        m_dpList.clear();
        m_countryDPList.clear();
        m_loaded = false;

        // unpack params
        Bundle args = getArguments();
        if (null != args)
        {
            // get countries
            boolean keepGoing = true;
            int ndx = 0;
            while (keepGoing)
            {
                // next attempt
                String countryCountryIDString = "countrycountryid" + ndx;
                // The default of -1 lets a missing key end the loop. Ids under indexes 0, 1 and 2
                // with none under 3 yield three countries.
                int countryId = args.getInt(countryCountryIDString, -1);
                if (-1 != countryId)
                {
                    keepGoing = true;

                    // get country
                    List<CountryProfileFilterCountry> countryList = CountryProfileFilterCountry.get("id=?", new String[]{String.valueOf(countryId)}, null, ((WorldInFiguresActivity)getActivity()).getModelHelper());
                    // Takes the first match, so the id must exist in storage.
                    m_countryList.add(countryList.get(0));
                }
                else
                    keepGoing = false;
                ndx += 1;
            }

            // get dp
            keepGoing = true;
            ndx = 0;
            while (keepGoing)
            {
                // next attempt
                String dpCodeString = "dpcode" + ndx;
                String dpCountryIDString = "dpcountryid" + ndx;
                String code = args.getString(dpCodeString);
                // For a present code, dpcountryid must name a stored profile, or get(0) throws.
                int dpCountryId = args.getInt(dpCountryIDString);
                if (null != code)
                {
                    keepGoing = true;

                    // get country
                    List<CountryProfile> countryList = CountryProfile.get("id=?", new String[]{String.valueOf(dpCountryId)}, null, ((WorldInFiguresActivity)getActivity()).getModelHelper());

                    // create dp
                    DataPoint dataPoint = new DataPoint(countryList.get(0), code, ((WorldInFiguresActivity)getActivity()).getModelHelper());
                    m_dpList.add(dataPoint);
                }
                else
                    keepGoing = false;
                ndx += 1;
            }
        }

        // set title
        ((WorldInFiguresActivity)getActivity()).setTitle(m_dpList.get(0).getTitle());

        // config list view
        m_listAdapter = ListViewService.createList(ret, R.id.fragment_comparisonsinglepoint_listview, this);
        m_listAdapter.getListView().setOnItemClickListener(this);

        // show busy
        m_busyFragment = BusyFragment.showBusy((WorldInFiguresActivity)getActivity());

        // go off and fetch country data points; the activity is held, as the screen may be left
        // before the load ends
        final WorldInFiguresActivity activity = (WorldInFiguresActivity)getActivity();
        // The loading runs off the main thread. The lists it fills are read by the adapter only
        // after m_loaded is set on the main thread.
        new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                // The sorted country ids form the favourite key, so the same set of countries gives
                // the same key whatever order they were chosen in.
                List<Integer> ids = new ArrayList<>();

                // run through country list and create data points
                List<CountryProfile> allCountryList = CountryProfile.get(null, null, null, activity.getModelHelper());
                // For each chosen country, scans all profiles for one with the same code and
                // builds the first data point's code for it; break stops at the first match.
                for (CountryProfileFilterCountry filterCountry : m_countryList)
                {
                    for (CountryProfile country : allCountryList)
                    {
                        if (country.getCode().compareTo(filterCountry.getCode()) == 0)
                        {
                            DataPoint dataPoint = new DataPoint(country, m_dpList.get(0).getCode(), activity.getModelHelper());
                            m_countryDPList.add(dataPoint);
                            // m_maxValue keeps the largest raw value, which later scales every bar
                            // and percentage.
                            if (dataPoint.getComparisonRawValue() > m_maxValue)
                                m_maxValue = dataPoint.getComparisonRawValue();
                            break;
                        }
                    }
                    // The id is recorded whether or not a matching profile was found.
                    ids.add(filterCountry.getCountryId());
                }

                // rank by value, largest first: each country moves with its data point, and equal
                // values keep their order of selection
                for (int ndx = 1; ndx < m_countryDPList.size(); ndx += 1)
                    for (int rank = ndx; rank > 0 && m_countryDPList.get(rank).getComparisonRawValue() > m_countryDPList.get(rank - 1).getComparisonRawValue(); rank -= 1)
                    {
                        // Values 5, 9, 7 become 9, 5, 7 at ndx 1 and 9, 7, 5 at ndx 2. The strict
                        // > leaves equal neighbours unswapped.
                        Collections.swap(m_countryDPList, rank, rank - 1);
                        Collections.swap(m_countryList, rank, rank - 1);
                    }

                // Ids 12, 3 and 7 give the key "3,7,12".
                Collections.sort(ids);
                String countryIDs = "";
                for (Integer nextId : ids)
                {
                    if (countryIDs.length() > 0)
                        countryIDs += ",";
                    countryIDs += nextId;
                }
                // favourite target 3: single value comparison
                setFavoriteTarget(3, countryIDs, m_dpList.get(0).getCode());

                // Hiding the busy overlay, marking the data loaded and refreshing the list all run
                // on the main thread, in that order.
                WorldInFiguresActivity.postTaskToMainThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        // hide busy
                        m_busyFragment.hideBusy();
                        m_busyFragment = null;
                        // Set before the refresh so getListCount reports the rows.
                        m_loaded = true;

                        // invalidate list
                        m_listAdapter.notifyDataSetChanged();

                        // timer operation to animate values
                        m_animTimer = new Timer();
                        // The timer starts after 200 ms and ticks every 16 ms. At 1/60 per tick
                        // the value reaches 1 after about 60 ticks, close to a second after the
                        // delay.
                        m_animTimer.schedule(new TimerTask()
                        {
                            @Override
                            public void run()
                            {
                                // next delta
                                m_animValue += 1 / 60.0f;
                                // Math.min pins the value at exactly 1.0f once the sum passes it,
                                // which the equality test below relies on to stop the timer.
                                m_animValue = Math.min(m_animValue, 1.0f);

                                // the list's rows are read and changed on the main thread
                                WorldInFiguresActivity.postTaskToMainThread(new Runnable()
                                {
                                    @Override
                                    public void run()
                                    {
                                        // get list view
                                        ListView listView = ret.findViewById(R.id.fragment_comparisonsinglepoint_listview);
                                        // Only rows on screen exist as children; rows built later
                                        // take the current value in getListView.
                                        if (null != listView)
                                        {
                                            // cycle through views
                                            for (int ndx = 0; ndx < listView.getChildCount(); ndx += 1)
                                            {
                                                View child = listView.getChildAt(ndx);
                                                if (null != child)
                                                {
                                                    // invalidate
                                                    CountingLabel third = child.findViewById(R.id.listitem_third_text);
                                                    if (null != third)
                                                        third.setAnimate(m_animValue);
                                                    RankingBar rankingBar = child.findViewById(R.id.listitem_main_view);
                                                    if (null != rankingBar)
                                                        rankingBar.setAnimate(m_animValue);
                                                }
                                            }
                                        }
                                    }
                                });
                                // Stops once full; rows built afterwards get the final value 1.
                                if (1.0f == m_animValue)
                                {
                                    m_animTimer.cancel();
                                    m_animTimer = null;
                                }
                            }
                        }, 200, 16);
                    }
                });
            }
        }).start();

        return ret;
    }

    //
    // IListAdapterInterface:
    //
    @Override
    public int getListCount(int resId)
    {
        // One extra row for the footer, and no rows until loading has finished.
        return m_loaded ? m_countryList.size() + 1 : 0;
    }

    @Override
    public View getListView(int resId, int ndx)
    {
        View ret;

        // An index equal to the country count is the footer row.
        if (m_countryList.size() == ndx)
            ret = ListViewService.createCell(getContext(), R.layout.listitem_countryprofile_footer);
        else
        {
            ret = ListViewService.createCell(getContext(), R.layout.listitem_comparisonsingle);

            // grab data point year
            DataPoint dataPoint = m_countryDPList.get(ndx);
            String countryName = m_countryList.get(ndx).getName();
            String text = dataPoint.getYear();
            // The year is appended in parentheses when non-empty, otherwise only the name shows.
            if (text.length() > 0)
                text = countryName + " (" + text + ")";
            else
                text = countryName;

            // rank # (i.e. 1-n)
            ((AppCompatTextView) ret.findViewById(R.id.listitem_title_text)).setText(String.valueOf(ndx + 1));

            // country and year
            ((AppCompatTextView) ret.findViewById(R.id.listitem_subtitle_text)).setText(text);

            // main image
            String iconName = "flag_" + m_countryList.get(ndx).getCode().toLowerCase(Locale.ROOT);
            // getIdentifier returns 0 when no mipmap named flag_<code> exists; unknownflag is
            // passed as the fallback image.
            int imageResID = getContext().getResources().getIdentifier(iconName, "mipmap", getContext().getPackageName());
            ListViewService.setMainImageOrDefault(ret.findViewById(R.id.listitem_main_image), imageResID, R.mipmap.unknownflag);

            // data point number
            CountingLabel countingLabel = ret.findViewById(R.id.listitem_third_text);
            countingLabel.setValue(dataPoint.getComparisonDisplayStringValue(), dataPoint.getComparisonDisplayStringPrefix(), dataPoint.getComparisonDisplayStringSuffix(), dataPoint.getComparisonDisplayStringNumDecimalPlaces());
            // The fraction of the largest value: a raw value of 50 against a maximum of 200 gives
            // 0.25. It is 0 when the maximum is not positive.
            countingLabel.setPercentage(m_maxValue > 0 ? dataPoint.getComparisonRawValue() / m_maxValue : 0.0f);
            // Rows created while the animation runs start at the current progress rather than at
            // 0.
            countingLabel.setAnimate(m_animValue);

            // ranking bar
            RankingBar rankingBar = ret.findViewById(R.id.listitem_main_view);
            rankingBar.setColor(0xffc2bde8);
            rankingBar.setPercentage(m_maxValue > 0 ? dataPoint.getComparisonRawValue() / m_maxValue : 0.0f);
            rankingBar.setAnimate(m_animValue);
        }

        return ret;
    }

    //
    // AdapterView.OnItemClickListener Overrides:
    //
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l)
    {
    }
}
