package com.priraro.wif.presentationlayer.controllers.rankings;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.priraro.wif.R;
import com.priraro.wif.WorldInFiguresActivity;
import com.priraro.wif.businesslayer.analytics.WIFAnalytics;
import com.priraro.wif.datalayer.classes.RankingData;
import com.priraro.wif.datalayer.classes.RankingDataNotes;
import com.priraro.wif.datalayer.classes.RankingIndex;
import com.priraro.wif.datalayer.classes.RankingIndexNotes;
import com.priraro.wif.datalayer.classes.RankingIndexNotesDataLevel;
import com.priraro.wif.datalayer.classes.RankingIndexNotesIndexLevel;
import com.priraro.wif.datalayer.classes.RankingTopic;
import com.priraro.wif.presentationlayer.controllers.other.BaseFragment;
import com.priraro.wif.presentationlayer.views.CountingLabel;
import com.priraro.wif.presentationlayer.views.MediumLabel;
import com.priraro.wif.presentationlayer.views.RankingBar;
import com.priraro.wif.servicelayer.ui.IListAdapterInterface;
import com.priraro.wif.servicelayer.ui.ListViewService;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Shows one ranking index as a list. Rows appear in this order: optional header rows (year first,
 * then unit), one row per ranking data entry, a "Notes" title row when any notes exist, and then
 * one row per note.
 */
public class RankingsRankingFragment extends BaseFragment
        implements IListAdapterInterface, AdapterView.OnItemClickListener
{
    // data variables
    public static final String kRankingsRankingFragmentArgRankingIndex = "rankingIndexId";
    private int m_rankingIndexId;
    private RankingIndex m_rankingIndex;
    private List<RankingData> m_rankingDataList;

    // list variables
    private int m_rowCount = 0;
    private int m_numHeaderRows = 0;
    private int m_numDataRows = 0;
    private boolean m_yearRow = false;
    private float m_dataMaxValue = 0.0f;
    private List<String> m_notes = new ArrayList<String>();
    private float m_animValue = 0.0f;


    @Override
    public View onCreateView(LayoutInflater inflater , ViewGroup container , Bundle savedInstanceState)
    {
        // create view using super
        final View view = super.onCreateView(inflater, container, savedInstanceState);

        // retrieve the ranking index id from the arguments
        Bundle bundle = getArguments();
        if ( null != bundle )
        {
            // Without arguments the id stays at its default of 0 and is still used in the lookup
            // below.
            m_rankingIndexId = bundle.getInt(kRankingsRankingFragmentArgRankingIndex);
        }

        // get the ranking index using the id
        m_rankingIndex = RankingIndex.get(
                "id=?",
                new String[]
                {
            String.valueOf(m_rankingIndexId)
                },
                null,
                ((WorldInFiguresActivity)getActivity()).getModelHelper()).get(0);

        // set view title
        ((WorldInFiguresActivity)getActivity()).setTitle(m_rankingIndex.getTitle());

        // get the ranking data that belongs to the ranking index we are displaying
        m_rankingDataList = new ArrayList<RankingData>(m_rankingIndex.getRankingData(((WorldInFiguresActivity)getActivity()).getModelHelper()));

        // sort data into order
        Collections.sort(m_rankingDataList, new Comparator<RankingData>()
                {
                    public int compare(RankingData t1, RankingData t2)
                    {
                        // Data rows are shown in ascending display order. Rank numbers and
                        // duplicate detection both depend on this order.
                        return t1.getDisplayOrder() - t2.getDisplayOrder();
                    }
                }
        );

        // if ranking index is valid
        if ( null != m_rankingIndex )
        {
            // set favorite target
            setFavoriteTarget(1, String.valueOf(m_rankingIndex.getId()), null);

            // share text replacement values
            HashMap<String, String> replacements = new HashMap<String, String>();
            replacements.put( "%%INDEX_NAME%%", m_rankingIndex.getTitle() );
            // The share message names the first country in display order.
            replacements.put( "%%COUNTRY_NAME%%", m_rankingDataList.get(0).getTitle() ); // just get first to be displayed
            setShareMessageReplacements( replacements );

            List<RankingTopic> rankingTopicOfRanking = RankingTopic.get(
                    "id=?",
                    new String[]{String.valueOf(m_rankingIndex.getRankingTopicId())},
                    null,
                    ((WorldInFiguresActivity)getActivity()).getModelHelper()
            );
            // The analytics event records the topic title and the index title. The topic is looked
            // up through the index's topic id, and its first match is used.
            WIFAnalytics.getInstance().addEvent("Ranking",
                    rankingTopicOfRanking.get(0).getTitle(),
                    m_rankingIndex.getTitle()
                                               );

        }

        // calculate number of rows header + list + notes
        m_rowCount = 0;
        m_numHeaderRows = 0;
        m_yearRow = false;
        // Only a non-empty year adds a header row, and that row also sets the year flag used by
        // getListView.
        if ( null != m_rankingIndex.getYear() && m_rankingIndex.getYear().length() > 0 )
        {
            // need header row for year
            m_rowCount++;
            m_yearRow = true;

            // increment the number of header rows
            m_numHeaderRows++;
        }
        // Only a non-empty unit adds a header row.
        if ( null != m_rankingIndex.getUnit() && m_rankingIndex.getUnit().length() > 0 )
        {
            // need header row for units
            m_rowCount++;

            // increment the number of header rows
            m_numHeaderRows++;
        }

        // need row for each ranking data
        for ( RankingData data : m_rankingDataList )
        {
            // keep track of max value for scaling the bar widths later
            if ( Math.abs(data.getValue() ) > m_dataMaxValue )
            {
                m_dataMaxValue = Math.abs(data.getValue());

                // update the applicable notes if any
                if ( null != data.getRankingDataNotes(((WorldInFiguresActivity)getActivity()).getModelHelper()) )
                {
                    for ( RankingDataNotes rankingDataNote : data.getRankingDataNotes( ((WorldInFiguresActivity)getActivity()).getModelHelper() ) )
                    {
                        m_notes.add( rankingDataNote.getNote() );
                    }
                }
            }
        }
        // Every data entry gets exactly one row.
        m_rowCount += m_rankingDataList.size();
        m_numDataRows = m_rankingDataList.size();

        m_notes = new ArrayList<String>();

        // if notes exist
        if ( null != m_rankingIndex.getRankingIndexNotes( ((WorldInFiguresActivity)getActivity()).getModelHelper() ) )
        {
            List<RankingIndexNotes> rankingIndexNotesList = new ArrayList<RankingIndexNotes>(m_rankingIndex.getRankingIndexNotes(((WorldInFiguresActivity)getActivity()).getModelHelper()));

            Collections.sort(rankingIndexNotesList, new Comparator<RankingIndexNotes>()
                    {
                        @Override
                        public int compare(RankingIndexNotes t1, RankingIndexNotes t2)
                        {
                            // Index notes are listed in ascending id order.
                            return t1.getId() - t2.getId();
                        }
                    }
            );

            for ( RankingIndexNotes note : rankingIndexNotesList )
            {
                if ( null != note.getDataLevel( ((WorldInFiguresActivity)getActivity() ).getModelHelper() ) )
                {
                    List<RankingIndexNotesDataLevel> levels = new ArrayList<RankingIndexNotesDataLevel>(note.getDataLevel( ((WorldInFiguresActivity)getActivity() ).getModelHelper() ));

                    Collections.sort(levels, new Comparator<RankingIndexNotesDataLevel>()
                            {
                                @Override
                                public int compare(RankingIndexNotesDataLevel t1, RankingIndexNotesDataLevel t2)
                                {
                                    // Within a note, data-level entries are shown by ascending id,
                                    // each prefixed with its letter.
                                    return t1.getId() - t2.getId();
                                }
                            }
                    );

                    for ( RankingIndexNotesDataLevel dataLevel : levels )
                    {
                        m_notes.add( dataLevel.getLetter() + ". " + dataLevel.getNote() );
                    }
                }
                if ( null != note.getIndexLevel( ((WorldInFiguresActivity)getActivity() ).getModelHelper() ) )
                {
                    List<RankingIndexNotesIndexLevel> levels = new ArrayList<RankingIndexNotesIndexLevel>( note.getIndexLevel( ((WorldInFiguresActivity)getActivity() ).getModelHelper() ) );

                    Collections.sort(levels, new Comparator<RankingIndexNotesIndexLevel>()
                            {
                                @Override
                                public int compare(RankingIndexNotesIndexLevel t1, RankingIndexNotesIndexLevel t2)
                                {
                                    // Index-level entries are shown by ascending id, after that
                                    // note's data-level entries.
                                    return t1.getId() - t2.getId();
                                }
                            }
                    );

                    for ( RankingIndexNotesIndexLevel indexLevel : levels )
                    {
                        m_notes.add( indexLevel.getIndexLevel());
                    }
                }
            }
            // Each collected note line adds one row. The title row is added separately below.
            m_rowCount += m_notes.size();
        }

        // if there are any notes, then we need a row for the title
        if ( m_notes.size() > 0 )
        {
            // This accounts for the single "Notes" title row.
            m_rowCount++;
        }

        // create list view
        ListView listView = ListViewService.createList(view, R.id.fragment_rankingsranking_listview, this).getListView();
        // Rows have no click behaviour, because onItemClick is empty.
        listView.setOnItemClickListener(this);

        // animate the visible rows from 0.0 to 1.0
        // each view's animation has its own timer, which its task stops
        final Timer animTimer = new Timer();
        animTimer.schedule
                (
                        new TimerTask()
                        {
                            @Override
                            public void run()
                            {
                                // Each tick adds 1/60. At one tick every 16 ms, the value reaches
                                // 1.0 after 60 ticks, which is about one second after the initial
                                // 200 ms delay.
                                m_animValue += 1.0f / 60.0f;
                                // The clamp makes the value land exactly on 1.0f, which the
                                // equality test below relies on to stop the timer.
                                m_animValue = Math.min(m_animValue, 1.0f);

                                // TimerTask runs on the timer's own thread, so the list's rows
                                // are read and changed on the main thread.
                                WorldInFiguresActivity.postTaskToMainThread( new Runnable()
                                {
                                    @Override
                                    public void run()
                                    {
                                        // Only the rows currently attached to the list are animated.
                                        // Rows created later pick up the current m_animValue in
                                        // getListView.
                                        ListView list = view.findViewById(R.id.fragment_rankingsranking_listview);
                                        if ( null != list )
                                        {
                                            for ( int pos =0; pos < list.getChildCount(); ++pos )
                                            {
                                                final View row = list.getChildAt(pos);
                                                if ( null != row )
                                                {
                                                    // get the animated label and animate it
                                                    CountingLabel label = row.findViewById(R.id.listitem_third_text);
                                                    if ( null != label )
                                                    {
                                                        label.setAnimate(m_animValue);
                                                    }

                                                    RankingBar rankingBar = row.findViewById(R.id.listitem_main_view);
                                                    if ( null != rankingBar )
                                                    {
                                                        rankingBar.setAnimate(m_animValue);
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }  );

                                // if the animation is complete
                                if ( 1.0f == m_animValue )
                                {
                                    // end timer task
                                    animTimer.cancel();
                                }
                            }
                        },
                        200,
                        16 // 60hz
                );

        return view;
    }

    /// <summary>
    /// Get the number of rows in the list
    /// </summary>
    @Override
    public int getListCount(int id)
    {
        // This returns the total computed in onCreateView. The id argument is ignored because this
        // fragment provides only one list.
        return m_rowCount;
    }

    /// <summary>
    /// Get the item to display in the list
    /// </summary>
    @Override
    public View getListView(int id, int position)
    {
        // display list item
        View view;

        // if this is a header that we need to display
        if ( m_numHeaderRows > 0 && position < m_numHeaderRows )
        {
            // create cell using layout
            view = ListViewService.createCellWithTitle(getContext(), R.layout.listitem_ranking_smalllabel, (0 == position && m_yearRow ? m_rankingIndex.getYear() : m_rankingIndex.getUnit()));
        }
        // else if this is ranking data
        else if ( m_numDataRows > 0 && (position - m_numHeaderRows) >= 0 && (position - m_numHeaderRows) < m_numDataRows )
        {
            // create a cell using the layout
            view = ListViewService.createCell(getContext(), R.layout.listitem_ranking_ranking);

            // get the index of data we need
            final int index = position - m_numHeaderRows;
            // When two neighbouring entries have equal values, the later one shows no rank number.
            // For values 5 and 5 at indexes 2 and 3, row 3 shows "3" and row 4 shows an empty
            // label. The list must already be sorted by display order, because this compares
            // against the previous entry.
            boolean duplicate = (index > 0 && m_rankingDataList.get(index - 1).getValue() == m_rankingDataList.get(index).getValue());

            MediumLabel listItemTitle = view.findViewById(R.id.listitem_title_text);
            listItemTitle.setText( duplicate ? "" : String.valueOf(index + 1));

            // set the flag image
            String imageName = "flag_" + m_rankingDataList.get(index).getCountryCode().toLowerCase(Locale.ROOT);
            // The flag resource name is built from the lower-cased country code. getIdentifier
            // returns 0 when no mipmap has that name, and unknownflag is passed for that case.
            ListViewService.setMainImageOrDefault(view, getContext().getResources().getIdentifier(imageName, "mipmap", getContext().getPackageName()), R.mipmap.unknownflag);

            // set the subtitle to country name and if it has an associated note to display against this data
            String subtitleText = (null != m_rankingDataList.get(index).getTitle() ? m_rankingDataList.get(index).getTitle() : "");

            // if there is a note for this data
            if ( null != m_rankingDataList.get(index).getRankingDataNotes(((WorldInFiguresActivity)getActivity()).getModelHelper()) )
            {
                for ( RankingDataNotes note : m_rankingDataList.get(index).getRankingDataNotes(((WorldInFiguresActivity)getActivity()).getModelHelper()) )
                {
                    // Each data-level note is appended to the country name as a separate sentence.
                    subtitleText += " " + note.getNote() + ".";
                }
            }

            MediumLabel listItemSubTitle = view.findViewById(R.id.listitem_subtitle_text);
            listItemSubTitle.setText( subtitleText );

            // The index's decimal places apply to every value in the list.
            int decimalPlaces = m_rankingIndex.getDecimalPlaces();

            float valueToAnim = m_rankingDataList.get(index).getValue();
            CountingLabel rightAlignedText = view.findViewById(R.id.listitem_third_text);
            if ( null != rightAlignedText )
            {
                // set the value to display with the decimal place formatting
                rightAlignedText.setValue(valueToAnim, decimalPlaces);

                // set the percentage widt the label should use when drawing the color behind it
                rightAlignedText.setPercentage(m_dataMaxValue > 0.0f ? (Math.abs(m_rankingDataList.get(index).getValue()) / m_dataMaxValue) : 0.0f);

                // animate the label from 0.0 to 1.0
                rightAlignedText.setAnimate(m_animValue);
            }

            // get the ranking bar view
            RankingBar rankingBar = view.findViewById(R.id.listitem_main_view);
            if ( null != rankingBar )
            {
                // if the chart is not hidden (ie visible)
                if ( m_rankingIndex.isBarChartVisible() )
                {
                    // set the percentage of bar to draw filled
                    rankingBar.setPercentage(m_dataMaxValue > 0.0f ? (Math.abs(m_rankingDataList.get(index).getValue()) / m_dataMaxValue) : 0.0f);

                    // animate from 0.0 to 1.0
                    rankingBar.setAnimate(m_animValue);
                }
                else
                {
                    // hide the bar chart
                    rankingBar.setPercentage(0.0f);

                    // keep animation at 0.0
                    rankingBar.setAnimate(0.0f);
                }
            }
        }
        // else if this row is a placeholder for the notes
        else if ( position == m_numHeaderRows + m_numDataRows )
        {
            view = ListViewService.createCellWithTitle(getContext(), R.layout.listitem_ranking_largelabel, "Notes");
        }
        // else this must be a note
        else
        {
            // create cell
            view = ListViewService.createCellWithTitle(getContext(), R.layout.listitem_ranking_resizelabel, m_notes.get(position - (m_numHeaderRows + m_numDataRows + 1)));
        }
        return view;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id)
    {

    }

    @Override
    protected int getLayout()
    {
        return R.layout.fragment_rankingsranking;
    }

    @Override
    protected boolean isShareVisible()
    {
        return true;
    }

    @Override
    protected boolean isFavouriteVisible()
    {
        return true;
    }

    @Override
    protected boolean isBackButtonVisible()
    {
        return true;
    }
}
