/*
 * Shows six ranking-group tiles and opens the topic list of the tapped group. onCreateView wires
 * the six buttons to this fragment and seeds m_groupIds with the ids 1 to 6. It then walks the
 * stored ranking groups and writes each one's id, image and name into the tile slot given by its
 * position. onClick turns the tapped button into a slot index, reads that slot's id from
 * m_groupIds and passes it to RankingTopicFragment. onClick therefore relies on onCreateView
 * having filled the array first.
 */
package com.priraro.wif.presentationlayer.controllers.rankings;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.priraro.wif.R;
import com.priraro.wif.WorldInFiguresActivity;
import com.priraro.wif.businesslayer.navigation.Navigation;
import com.priraro.wif.datalayer.classes.RankingGroup;
import com.priraro.wif.presentationlayer.controllers.other.BaseFragment;
import com.priraro.wif.presentationlayer.views.MediumLabel;

import java.util.List;

/**
 * Keeps m_groupIds, one group id per tile slot from 0 for the first button to 5 for the sixth,
 * written in onCreateView and read in onClick.
 */
public class RankingsGroupFragment extends BaseFragment implements View.OnClickListener
{
    /*
     * Instance variables
     */
    private final int[] m_groupIds = new int[6];
    
    /*
     * Methods
     */
    @Override
    protected int getLayout()
    {
        return R.layout.fragment_rankingsgroups;
    }

    @Override
    protected boolean isHamburgerVisible()
    {
        return true;
    }
    
    @Override
    protected String getTitle()
    {
        // A fixed title, whereas the topic and index screens set theirs from the row they load.
        return "Rankings";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Inflate & setup layout
        View layout = super.onCreateView(inflater, container, savedInstanceState);

        // Setup click targets
        layout.findViewById(R.id.fragment_rankingsgroups_group1_button).setOnClickListener(this);
        layout.findViewById(R.id.fragment_rankingsgroups_group2_button).setOnClickListener(this);
        layout.findViewById(R.id.fragment_rankingsgroups_group3_button).setOnClickListener(this);
        layout.findViewById(R.id.fragment_rankingsgroups_group4_button).setOnClickListener(this);
        layout.findViewById(R.id.fragment_rankingsgroups_group5_button).setOnClickListener(this);
        layout.findViewById(R.id.fragment_rankingsgroups_group6_button).setOnClickListener(this);
        
        // Prepare resources
        final int kGroupImageResourceIds[] = {
                R.mipmap.tablet_ranking_geography,
                R.mipmap.tablet_ranking_economics,
                R.mipmap.tablet_ranking_business,
                R.mipmap.tablet_ranking_politics,
                R.mipmap.tablet_ranking_health,
                R.mipmap.tablet_ranking_culture
        };
        // This array and the next are indexed by tile slot, so entry i belongs to button i+1; the
        // image resource array above is picked by a group's getFileName value instead.
        final int kGroupImageViewIds[] = {
                R.id.fragment_rankingsgroups_group1_imageview,
                R.id.fragment_rankingsgroups_group2_imageview,
                R.id.fragment_rankingsgroups_group3_imageview,
                R.id.fragment_rankingsgroups_group4_imageview,
                R.id.fragment_rankingsgroups_group5_imageview,
                R.id.fragment_rankingsgroups_group6_imageview
        };
        final int kGroupTextViewIds[] = {
                R.id.fragment_rankingsgroups_group1_textview,
                R.id.fragment_rankingsgroups_group2_textview,
                R.id.fragment_rankingsgroups_group3_textview,
                R.id.fragment_rankingsgroups_group4_textview,
                R.id.fragment_rankingsgroups_group5_textview,
                R.id.fragment_rankingsgroups_group6_textview
        };
        
        // Fill with defaults
        for (int i = 0; i < 6; i++) m_groupIds[i] = i + 1;
        // List available groups & adjust placement
        List<RankingGroup> availableGroups = RankingGroup.get(
                null, null, null,
                ((WorldInFiguresActivity) getActivity()).getModelHelper()
        );
        // getPosition and getFileName both index six-entry arrays, so each must be 0 to 5 or an
        // ArrayIndexOutOfBoundsException is thrown. If two groups share a position, the later one
        // in the list overwrites the earlier one's id, image and name. Slots that no group claims
        // keep the default id i+1 and whatever image and text the layout gives them.
        for (RankingGroup rankingGroup: availableGroups)
        {
            // Fetch position
            final int position = rankingGroup.getPosition();
            
            // Prepare ID array
            m_groupIds[position] = rankingGroup.getId();
            
            // Set image
            ImageView imageView = layout.findViewById(kGroupImageViewIds[position]);
            
            // Example: a group with position 2, id 14 and file name 4 sets m_groupIds[2] to 14 and
            // puts the health image on the third tile.
            imageView.setImageResource(kGroupImageResourceIds[rankingGroup.getFileName()]);
            
            // Set text
            MediumLabel textView = layout.findViewById(kGroupTextViewIds[position]);

            // MediumLabel is assigned from the TextView id; the name is shown on the same slot as
            // the image.
            textView.setText(rankingGroup.getName());
        }
        
        // Return layout
        return layout;
    }

    /*
     * View.OnClickListener
     */
    @Override
    public void onClick(View v)
    {
        // Prepare fragment
        RankingTopicFragment fragment = new RankingTopicFragment();
        // Prepare arguments
        Bundle args = new Bundle();
        
        // Prepare target variables
        int groupId = 0;
        
        // Check OnClick target
        switch (v.getId())
        {
        // Button n maps to slot n-1, so the id sent is whatever that slot holds, stored or
        // default.
        case R.id.fragment_rankingsgroups_group1_button: groupId = m_groupIds[0]; break;
        case R.id.fragment_rankingsgroups_group2_button: groupId = m_groupIds[1]; break;
        case R.id.fragment_rankingsgroups_group3_button: groupId = m_groupIds[2]; break;
        case R.id.fragment_rankingsgroups_group4_button: groupId = m_groupIds[3]; break;
        case R.id.fragment_rankingsgroups_group5_button: groupId = m_groupIds[4]; break;
        case R.id.fragment_rankingsgroups_group6_button: groupId = m_groupIds[5]; break;
        // Any other view returns before arguments are set, so nothing is navigated to.
        default: return;
        }
        
        // Pass arguments and navigate
        args.putInt(RankingTopicFragment.kRankingTopicFragmentArgGroupId, groupId);
        fragment.setArguments(args);
        // RankingTopicFragment reads the id back under kRankingTopicFragmentArgGroupId in its
        // onCreateView.
        Navigation.gotoFragment((WorldInFiguresActivity) getActivity(), fragment, "rankings/topics", false);
    }
}
