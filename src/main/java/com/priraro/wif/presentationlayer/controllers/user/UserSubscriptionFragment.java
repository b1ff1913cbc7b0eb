/*
 * Shows a read-only, four-row summary of the current user's subscription: status, renewal date,
 * days remaining, and a footer. Each row is built on demand from UserHelper's user. The renewal
 * date and the day count both use the day after the stored end date. Row taps are received but do
 * nothing.
 */
package com.priraro.wif.presentationlayer.controllers.user;

import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import androidx.appcompat.widget.AppCompatTextView;

import com.priraro.wif.R;
import com.priraro.wif.businesslayer.user.UserHelper;
import com.priraro.wif.datalayer.classes.User;
import com.priraro.wif.presentationlayer.controllers.other.BaseFragment;
import com.priraro.wif.servicelayer.other.DateService;
import com.priraro.wif.servicelayer.ui.IListAdapterInterface;
import com.priraro.wif.servicelayer.ui.ListViewService;

// *********************************************************************************************************************
// Presentation layer - User Subscription Fragment.
// *********************************************************************************************************************

public class UserSubscriptionFragment extends BaseFragment implements IListAdapterInterface, AdapterView.OnItemClickListener

{	
	
// ---------------------------------------------------------------------------------------------------------------------
// Fragment View methods...
// ---------------------------------------------------------------------------------------------------------------------

@Override
public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)

	{
	// Create view...

	View l_view = super.onCreateView(inflater, container, savedInstanceState);

	// Load list...

	ListViewService.createList(l_view, R.id.fragment_usersubscription_listview, this).getListView().setOnItemClickListener(this);

	// Finish up...

	return l_view; }

// ---------------------------------------------------------------------------------------------------------------------
// Managing list (need to implement IListAdapterInterface)...
// ---------------------------------------------------------------------------------------------------------------------

@Override
public int getListCount(int p_section)

	{
	// Rows 0 to 2 are data rows, and row 3 falls to the default footer.
	return 4;	}

@Override public View getListView(int p_Section, int p_Row)

	{
	// Each case assigns l_view, including the default, so it is always set before return.
	View l_view;

	// Get user...

	User lUser = UserHelper.getInstance().getUser();

	// What row are we creating...

	switch (p_Row)

		{
		// Subscription status...

		case 0: 

			// The status comes from UserHelper's subscribed check, not from the end date, so it
			// can read "Valid" even when no end date is stored.
			String l_value = UserHelper.getInstance().isUserSubscribed() ? "Valid" : "Invalid";
			l_view         = ListViewService.createCellWithTitleAndSubtitle(getContext(), R.layout.listitem_usersubscription, "Status", l_value);
			break;

			// Renewal date...

		case 1: 

			// Stays empty when the user has no end date, and the cell then shows a blank subtitle.
			String l_date = "";

			// The renewal date shown is the day after the stored end date, formatted as a long
			// date string.
			if (lUser.getSubscriptionEndDate() != null) l_date = DateService.getLongDateString(DateService.getXDaysAfterDate(lUser.getSubscriptionEndDate(), 1));

			l_view = ListViewService.createCellWithTitleAndSubtitle(getContext(), R.layout.listitem_usersubscription, "Renewal Date", l_date);
			break;

			// Days remaining...

		case 2: 

			// Counts the days from today to that same day after the end date. "0 days" is shown
			// when the user is not subscribed or has no end date.
			String l_since = (UserHelper.getInstance().isUserSubscribed() && lUser.getSubscriptionEndDate() != null) ? DateService.numberOfDaysFromToday(DateService.getXDaysAfterDate(lUser.getSubscriptionEndDate(), 1)) + " days" : "0 days";
			l_view         = ListViewService.createCellWithTitleAndSubtitle(getContext(), R.layout.listitem_usersubscription, "Remaining", l_since);
			break;

			// Footer...

		default:

			// The footer layout holds a title and a subtitle text view.
			l_view = ListViewService.createCell(getContext(), R.layout.listitem_usersubscription_footer);

			// Setup links...

			AppCompatTextView    lTitle    = l_view.findViewById(R.id.listitem_title_text   );
			AppCompatTextView    lSubtitle = l_view.findViewById(R.id.listitem_subtitle_text);

			// LinkMovementMethod lets any links in the footer texts respond to taps.
			lTitle   .setMovementMethod(LinkMovementMethod.getInstance());
			lSubtitle.setMovementMethod(LinkMovementMethod.getInstance());
			break;

		}

	// Return it...

	return l_view;	}

// ---------------------------------------------------------------------------------------------------------------------
// Listeners...
// ---------------------------------------------------------------------------------------------------------------------

@Override public void onItemClick(AdapterView<?> parent, View view, int position, long id)

	{
	}

// ---------------------------------------------------------------------------------------------------------------------
// Overrides from BaseFragment...
// ---------------------------------------------------------------------------------------------------------------------

@Override protected int       getLayout()			{ return R.layout.fragment_usersubscription;	}
/**
 * Title shown by BaseFragment for this screen.
 */
@Override protected String    getTitle()			{ return "Subscription";		               }
@Override protected boolean   isBackButtonVisible() { return true; }

}
