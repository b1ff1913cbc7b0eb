/*
 * Shows the account settings as a five-row list: links to the details and subscription screens, a
 * title row, an email-updates toggle and a delete-account button. The toggle changes only a local
 * flag, which is first loaded from the stored user. The save button sends an update only when that
 * flag differs from the user's saved notifyEmail value. A successful response is parsed back into
 * the app's model through UserParser; a failure shows a problem message. Taps on the list rows are
 * handled in onItemClick, and taps on the toggle and save buttons in onClick.
 */
package com.priraro.wif.presentationlayer.controllers.user;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;

import com.priraro.wif.R;
import com.priraro.wif.WorldInFiguresActivity;
import com.priraro.wif.businesslayer.api.API;
import com.priraro.wif.businesslayer.navigation.Navigation;
import com.priraro.wif.businesslayer.user.UserHelper;
import com.priraro.wif.datalayer.model.other.UserParser;
import com.priraro.wif.presentationlayer.controllers.other.BaseFragment;
import com.priraro.wif.presentationlayer.controllers.other.BusyFragment;
import com.priraro.wif.presentationlayer.controllers.other.DeleteAccountFragment;
import com.priraro.wif.presentationlayer.controllers.other.MessageFragment;
import com.priraro.wif.servicelayer.api.APICompletionHandler;
import com.priraro.wif.servicelayer.ui.GenericListAdapter;
import com.priraro.wif.servicelayer.ui.IListAdapterInterface;
import com.priraro.wif.servicelayer.ui.ListViewService;

import java.util.HashMap;

import org.json.JSONObject;

// *********************************************************************************************************************
// Presentation layer - User Settings Fragment.
// *********************************************************************************************************************

public class UserSettingsFragment extends BaseFragment implements IListAdapterInterface, AdapterView.OnItemClickListener, View.OnClickListener

{

// ---------------------------------------------------------------------------------------------------------------------
// Ivars...
// ---------------------------------------------------------------------------------------------------------------------

private final Integer kEmailNotificationToggleTag = 1;

/**
 * Holds the unsaved choice; onCreateView copies it from the stored user, and onClick flips it on
 * each toggle tap.
 */
private boolean   		 m_emailEnabled     = true;
private BusyFragment	 m_busyView			= null;
/**
 * Kept so getListCount can reset the disabled rows, and so onCreateView can attach the row click
 * listener.
 */
private GenericListAdapter   m_listAdapter		= null;

// ---------------------------------------------------------------------------------------------------------------------
// Fragment View methods...
// ---------------------------------------------------------------------------------------------------------------------

@Override
public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)

	{
	// Create view...

	View l_view = super.onCreateView(inflater, container, savedInstanceState);

	// Add listeners...

	l_view.findViewById(R.id.fragment_usersettings_save_button).setOnClickListener(this);

	// Get current state of email enabled...

	m_emailEnabled = UserHelper.getInstance().getUser().getNotifyEmail();

	// Create list...

	m_listAdapter = ListViewService.createList(l_view, R.id.fragment_usersettings_listview, this);
	// Row taps come to onItemClick, while the toggle and save buttons use onClick.
	m_listAdapter.getListView().setOnItemClickListener(this);

	// Finish up...

	return l_view;

	}

// ---------------------------------------------------------------------------------------------------------------------
// Managing list (need to implement IListAdapterInterface)...
// ---------------------------------------------------------------------------------------------------------------------

@Override
public int getListCount(int p_section)

	{
	// Clear out disabled rows...

	if (null != m_listAdapter) {

		// The disabled set is cleared and rebuilt each time the count is asked for, so it always
		// holds just row 2. The null check skips this when the method runs before m_listAdapter
		// has been assigned.
		m_listAdapter.clearDisabledRows();

		// Stop tapping on the title row from doing anything...

		m_listAdapter.addDisabledRow(2);

		}
	// Rows 0 to 4; row 2 is not handled by any case in getListView and falls to the default title
	// cell.
	return 5;	}

@Override public View getListView(int p_Section, int p_Row)

	{
	View l_view = null;

	// What row are we creating...

	switch (p_Row)

		{
		// Rows 0 and 1 are plain link cells; the taps on them are handled in onItemClick.
		case 0:		l_view = ListViewService.createCellWithTitleAndImage(getContext(), R.layout.listitem_usersettings_link, "My details", R.mipmap.penicon);				break;
		case 1:		l_view = ListViewService.createCellWithTitleAndImage(getContext(), R.layout.listitem_usersettings_link, "My subscription", R.mipmap.pcgraphicon);	break;
		case 3:
			{
			l_view = ListViewService.createCellWithTitleAndSubtitle(getContext(),
					R.layout.listitem_usersettings_prefs,
					"Receive email updates",
					"Would you like to receive emails when we update the World in Figures apps or content?");

			// The toggle is a Button whose background image shows the current state, and its taps
			// go to this fragment's onClick under the id listitem_main_switch.
			Button button = l_view.findViewById(R.id.listitem_main_switch);
			button.setBackgroundResource(m_emailEnabled ? R.mipmap.checked_box : R.mipmap.unchecked_box);
			button.setOnClickListener(this);

			}	break;

		case 4:
			{
			l_view = ListViewService.createCell(getContext(), R.layout.listitem_usersettings_deleteaccount);

			// The delete button is found by the id fragment_userregister_register_button inside
			// the delete-account row layout, so that layout must use this id.
			Button deleteAccountButton = l_view.findViewById(R.id.fragment_userregister_register_button);
			deleteAccountButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View p_view) {

							// Deletion is handed to DeleteAccountFragment; this screen does no
							// account work itself.
							DeleteAccountFragment.showDeleteAccount((WorldInFiguresActivity)UserSettingsFragment.this.getActivity());
					}
				});

			break;		}

		// Reached only for row 2, the section title; getListCount disables it so tapping it does
		// nothing.
		default:	l_view = ListViewService.createCell(getContext(), R.layout.listitem_usersettings_title);													break;

		}

	// Return it...

	return l_view; }

// ---------------------------------------------------------------------------------------------------------------------
// Listeners...
// ---------------------------------------------------------------------------------------------------------------------

@Override public void onItemClick(AdapterView<?> parent, View view, int position, long id)

	{
	// Only rows 0 and 1 navigate. Rows 3 and 4 act through their own buttons, and row 2 is
	// disabled.
	switch (position) {

		// My details...

		case 0: {

			// Goto my details...

			UserDetailsFragment lUserDetailsFragment = new UserDetailsFragment();
			Navigation.gotoFragment((WorldInFiguresActivity)getActivity(), lUserDetailsFragment, "user/details", false);

			}	break;

			// My subscription...

		case 1: {

			// Goto my subscription...
			
			UserSubscriptionFragment lUserSubscriptionFragment = new UserSubscriptionFragment();
			Navigation.gotoFragment((WorldInFiguresActivity)getActivity(), lUserSubscriptionFragment, "user/subscription", false);
			
			}	break;

		}
	}

@Override public void onClick(View p_view)

	{
	switch (p_view.getId())

		{
		// Flips the flag and repaints the tapped button directly. Nothing is sent until save is
		// pressed.
		case R.id.listitem_main_switch:	m_emailEnabled = !m_emailEnabled; p_view.setBackgroundResource(m_emailEnabled ? R.mipmap.checked_box : R.mipmap.unchecked_box);			break;
		// Saving is a no-op when the flag matches the stored value. For example, with a stored
		// value of true, two toggle taps followed by save send nothing.
		case R.id.fragment_usersettings_save_button:

			// Anything to actually save?

			if (m_emailEnabled != UserHelper.getInstance().getUser().getNotifyEmail())

				{
				// Busy...

				m_busyView = BusyFragment.showBusy((WorldInFiguresActivity)getActivity());

				// Update user settings...

				HashMap<String,Object> lParams = new HashMap<>();

				// The API receives only the changed notifyEmail value, not the whole user.
				lParams.put("notifyEmail", m_emailEnabled);

				API.getInstance().userUpdate(lParams, new APICompletionHandler() {
				@Override public void completionHandler(final int p_statusCode, final JSONObject p_response) {

					// Grab error value from response if we have one...

					boolean lIsError = true;

					// A missing key or a parse failure leaves lIsError true, so the update counts
					// as failed.
					try { lIsError = p_response.getBoolean("error"); } catch (Exception e) {}

					// Post to main thread...

					final 	boolean isError = lIsError;
					// The busy overlay and the model update are done on the main thread.
					WorldInFiguresActivity.postTaskToMainThread(new Runnable() {
						@Override public void run() {

							// No longer busy...

									m_busyView.hideBusy(); m_busyView = null;

									// If we have a 200 response code and a valid return response process the response...

									if (200 == p_statusCode && !isError) {

										// Build user...

										new UserParser().parse(p_response, ((WorldInFiguresActivity) getActivity()).getModelHelper());

										} else

										// ...otherwise report the problem...

										MessageFragment.thereWasAProblem((WorldInFiguresActivity) getActivity(), "updating your settings");

					}});  }

					} );

				}	break;

		// Other ids are ignored.
		default:	break;

					}
	}

// ---------------------------------------------------------------------------------------------------------------------
// Overrides from BaseFragment...
// ---------------------------------------------------------------------------------------------------------------------

@Override protected int       getLayout()			{ return R.layout.fragment_usersettings;	}
/**
 * Title shown by BaseFragment for this screen.
 */
@Override protected String    getTitle()			{ return "Settings";						}
@Override protected boolean   isBackButtonVisible() { return true; }

}
