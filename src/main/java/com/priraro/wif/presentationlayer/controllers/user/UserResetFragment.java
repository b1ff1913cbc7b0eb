/*
 * Runs the forgotten-password screen: one email field and a reset button. Tapping the button shows
 * a busy overlay and asks the API to send a reset email for the typed address. The API result is
 * checked for status 200 and an "error" flag of false. The outcome is shown on the main thread, as
 * either a confirmation naming the address or the server's error text.
 */
package com.priraro.wif.presentationlayer.controllers.user;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatEditText;

import com.priraro.wif.R;
import com.priraro.wif.WorldInFiguresActivity;
import com.priraro.wif.businesslayer.api.API;
import com.priraro.wif.presentationlayer.controllers.other.BaseFragment;
import com.priraro.wif.presentationlayer.controllers.other.BusyFragment;
import com.priraro.wif.presentationlayer.controllers.other.MessageFragment;
import com.priraro.wif.servicelayer.api.APICompletionHandler;
import com.priraro.wif.servicelayer.ui.UIUtils;

import org.json.JSONObject;

// *********************************************************************************************************************
// Presentation layer - User Reset Fragment.
// *********************************************************************************************************************

public class UserResetFragment extends BaseFragment implements View.OnClickListener

{

// ---------------------------------------------------------------------------------------------------------------------
// Ivars...
// ---------------------------------------------------------------------------------------------------------------------

private AppCompatEditText m_email     = null;
/**
 * Set when the request starts and cleared in the posted result handler, so it is non-null only
 * while a request is in flight.
 */
private BusyFragment	   m_busyView  = null;

// ---------------------------------------------------------------------------------------------------------------------
// Fragment View methods...
// ---------------------------------------------------------------------------------------------------------------------

@Override
public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)

	{
	// Create view...

	View l_view = super.onCreateView(inflater, container, savedInstanceState);

	l_view.findViewById(R.id.fragment_userreset_reset_button).setOnClickListener(this);
	// The email box is found by the list item's edit-text id, which the fragment_userreset layout
	// must provide.
	m_email = l_view.findViewById(R.id.listitem_main_edittext);

	// Finish up...

	return l_view;

	}

// ---------------------------------------------------------------------------------------------------------------------
// Listeners...
// ---------------------------------------------------------------------------------------------------------------------

@Override public void onClick(View p_view) {

	// If we have clicked a button, close the keyboard

	UIUtils.closeKeyboard(getActivity(), p_view);

	// What button have we clicked?

	if (p_view.getId() == R.id.fragment_userreset_reset_button) {

		// Busy...

		m_busyView = BusyFragment.showBusy((WorldInFiguresActivity)this.getActivity());

		// Request password reset...

		API.getInstance().userForgottenPassword(m_email.getText().toString(), new APICompletionHandler() {
		// The error flag is read here on the callback's own thread, and its value is copied into a
		// final local so the posted Runnable can use it.
		@Override public void completionHandler(final int p_statusCode, final JSONObject p_response) {

			// Grab error value from response if we have one...

			boolean l_error = true; 
			
			// Defaults to true, so a missing key, a parse failure or a null response all count as
			// a failed reset.
			try { l_error = p_response.getBoolean("error"); } catch (Exception e) {}

			// Post to main thread...

			final boolean isError = l_error;
			// Hiding the overlay and showing messages are UI work, so they run on the main thread.
			WorldInFiguresActivity.postTaskToMainThread(new Runnable() {

				@Override public void run() {

					// No longer busy...

					m_busyView.hideBusy(); m_busyView = null;
									
					// If we have a 200 response code and a valid return response, show confirmation...

					if (200 == p_statusCode && !isError) MessageFragment.showMessage((WorldInFiguresActivity)UserResetFragment.this.getActivity(), "Thank you", "An email has been sent to " + m_email.getText().toString() + " with password reset instructions.\n\nIf you have not received it within one hour, please try again or check your junk folder.");

					// ...otherwise display error message...

					else {

						// This generic text is shown only when the response carries no readable
						// "errorMessage"; otherwise the server's text replaces it.
						String lMessage = "Password reset failed, please check the email address and try again."; 
						
						try { lMessage = p_response.getString("errorMessage"); } catch(Exception e) {}
						
						MessageFragment.showMessage((WorldInFiguresActivity)UserResetFragment.this.getActivity(), "Reset Failed!", lMessage);
						
						}
					}
				} );
			}
		} );
		}
	}

// ---------------------------------------------------------------------------------------------------------------------
// Overrides from BaseFragment...
// ---------------------------------------------------------------------------------------------------------------------

@Override protected int       getLayout()			{ return R.layout.fragment_userreset;		}
/**
 * Title shown by BaseFragment for this screen.
 */
@Override protected String    getTitle()			{ return "Forgotten password";              }
@Override protected boolean   isBackButtonVisible() { return true; }

}
