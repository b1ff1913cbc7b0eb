/*
 * Runs the sign-up screen. It reads name, email, password and confirmation fields, a terms tick
 * box, and a pair of yes/no radio images for email updates. Pressing register checks, in order,
 * that the passwords match, that the box is ticked and that no field is empty. Only then does it
 * show a busy overlay and call the registration API. The result is handled on the main thread:
 * success logs the user in and uploads a better local high score if there is one, then leaves the
 * screen. Failure shows the server's message.
 */
package com.priraro.wif.presentationlayer.controllers.user;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatTextView;

import com.priraro.wif.R;
import com.priraro.wif.WorldInFiguresActivity;
import com.priraro.wif.businesslayer.analytics.WIFAnalytics;
import com.priraro.wif.businesslayer.api.API;
import com.priraro.wif.businesslayer.user.UserHelper;
import com.priraro.wif.presentationlayer.controllers.other.BaseFragment;
import com.priraro.wif.presentationlayer.controllers.other.BusyFragment;
import com.priraro.wif.presentationlayer.controllers.other.MessageFragment;
import com.priraro.wif.servicelayer.api.APICompletionHandler;
import com.priraro.wif.servicelayer.ui.EditTextValue;
import com.priraro.wif.servicelayer.ui.UIUtils;

import org.json.JSONObject;

// *********************************************************************************************************************
// Presentation layer - User Register Fragment.
// *********************************************************************************************************************

public class UserRegisterFragment extends BaseFragment implements View.OnClickListener

{

// ---------------------------------------------------------------------------------------------------------------------
// Constants...
// ---------------------------------------------------------------------------------------------------------------------

public static final String kUserRegisterFragmentArgFromPaywall = "fromPayWall";

// ---------------------------------------------------------------------------------------------------------------------
// Ivars...
// ---------------------------------------------------------------------------------------------------------------------

private EditTextValue m_firstName					= null;
private EditTextValue m_lastName					= null;
private EditTextValue m_email						= null;
private EditTextValue m_password					= null;
private EditTextValue m_passwordConfirm				= null; 
private ImageView     m_agreementTickBoxImageView	= null;
private ImageView     m_doReceiveRadioImageView		= null;
private ImageView     m_dontReceiveRadioImageView	= null;
private BusyFragment  m_busyView					= null;
/**
 * Read once from the fragment arguments in onCreateView; it picks how a successful registration
 * leaves the screen.
 */
private boolean		  m_fromPaywall					= false;
/**
 * Starts false and flips on each tap of the tick button, so the user must tap it an odd number of
 * times before register gets past the terms check.
 */
private boolean		  m_agreeTsAndCs				= false;
/**
 * Starts false, so the "no" radio is drawn on when the view is first built, and that is the choice
 * sent to the API if the user never taps either radio.
 */
private boolean		  m_receiveEmails				= false;

// ---------------------------------------------------------------------------------------------------------------------
// Fragment View methods...
// ---------------------------------------------------------------------------------------------------------------------

@Override
public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)

	{
	// Create view...

	View l_view = super.onCreateView(inflater, container, savedInstanceState);

	// Read arguments...

	Bundle l_args = getArguments();

	// Bundle.getBoolean returns false when the key is absent, so a missing argument means the
	// screen was not opened from the paywall.
	if (l_args != null) m_fromPaywall = l_args.getBoolean(kUserRegisterFragmentArgFromPaywall);

	// Set listeners...

	l_view.findViewById(R.id.fragment_userregister_register_button).setOnClickListener(this);
	l_view.findViewById(R.id.fragment_userregister_alreadyregistered_button).setOnClickListener(this);
	l_view.findViewById(R.id.fragment_userregister_tandc_tick_button).setOnClickListener(this);
	l_view.findViewById(R.id.fragment_userregister_email_pref_yes_button).setOnClickListener(this);
	l_view.findViewById(R.id.fragment_userregister_email_pref_no_button).setOnClickListener(this);

	// Store the tickbox and radio image views...

	m_agreementTickBoxImageView = l_view.findViewById(R.id.fragment_userregister_tandc_tick_imageview);
	// These image views are kept in fields because onClick repaints them later, when the tick or
	// radio state changes.
	m_doReceiveRadioImageView   = l_view.findViewById(R.id.fragment_userregister_email_pref_yes_imageview);
	m_dontReceiveRadioImageView = l_view.findViewById(R.id.fragment_userregister_email_pref_no_imageview);

	// Update radio images...

	m_doReceiveRadioImageView.setImageResource  (m_receiveEmails ? R.mipmap.radio_light_on  : R.mipmap.radio_light_off);
	m_dontReceiveRadioImageView.setImageResource(m_receiveEmails ? R.mipmap.radio_light_off : R.mipmap.radio_light_on );

	// Create fields...

	m_firstName         = new EditTextValue(l_view, R.id.fragment_userregister_firstname_edittext, "");
	// Each field starts with an empty default, so getValue on an untouched field gives a
	// zero-length string, which the mandatory check in onClick catches.
	m_lastName          = new EditTextValue(l_view, R.id.fragment_userregister_lastname_edittext , "");
	m_email             = new EditTextValue(l_view, R.id.fragment_userregister_email_edittext    , "");
	m_password	   		= new EditTextValue(l_view, R.id.fragment_userregister_password_edittext , "");
	m_passwordConfirm   = new EditTextValue(l_view, R.id.fragment_userregister_confirm_edittext  , "");

	// Update the fields for T and C/Email reference...
	
	AppCompatTextView tAndCTextView = l_view.findViewById(R.id.fragment_userregister_tandc_textview);
	CharSequence tandCText = "As part of your registration we collect your name and email address. By ticking this box and proceeding with the registration you are providing your consent for us to store this information. ";
	CharSequence viewPrivacy = "View privacy policy here";
	// The link text is appended after the consent text, so the link's character range starts
	// exactly where tandCText ends.
	SpannableString privacyString = new SpannableString(String.format("%s%s", tandCText, viewPrivacy));
	
	// Make link

	ClickableSpan clickableString = new ClickableSpan() 

		{
		@Override public void onClick(View widget)

			{
			// Open policy in browser...
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.publisher.example/results_and_governance/governance/privacy/")));
			}    
		};

	// The range 191 to 215 is 24 characters wide, the length of viewPrivacy. It therefore covers
	// only the link text while tandCText is exactly 191 characters long. Editing either string
	// without updating these offsets moves the link, and an end past the string length makes
	// setSpan throw.
	privacyString.setSpan(clickableString, 191, 215, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
	
	// Set text...

	tAndCTextView.setText(privacyString);
	// Without LinkMovementMethod the TextView does not pass taps to the ClickableSpan, so the
	// privacy link would show but do nothing.
	tAndCTextView.setMovementMethod(LinkMovementMethod.getInstance());
	tAndCTextView.setLinkTextColor(Color.WHITE);    
	
	// Update the fields for T and C/Email reference...
	
	AppCompatTextView emailTextView = l_view.findViewById(R.id.fragment_userregister_email_pref_textview);
	CharSequence emailPref      = "Would you like to receive emails when we update the World in Figures apps or contents? ";
	SpannableString emailPrefString = new SpannableString(String.format("%s%s", emailPref, viewPrivacy));
	
	// Make link

	ClickableSpan clickableEmailString = new ClickableSpan() 

		{
		@Override public void onClick(View widget)

			{
			// Open policy in browser...
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.publisher.example/results_and_governance/governance/privacy/")));
			}
		};

	// Same rule as the consent text: 87 to 111 is again the 24-character viewPrivacy, so 87 must
	// equal the length of emailPref.
	emailPrefString.setSpan(clickableEmailString, 87, 111, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

	// Set text...

	emailTextView.setText(emailPrefString);
	emailTextView.setMovementMethod(LinkMovementMethod.getInstance());
	emailTextView.setLinkTextColor(Color.WHITE);
	
	// Finish up...

	return l_view; }

// ---------------------------------------------------------------------------------------------------------------------
// Listeners...
// ---------------------------------------------------------------------------------------------------------------------

@Override public void onClick(View p_view)

	{
	// If we have clicked a button, close the keyboard

	UIUtils.closeKeyboard(getActivity(), p_view);

	// What button have we clicked?

	switch (p_view.getId())
		{
		// Goes back to whatever screen pushed this one, with no registration made.
		case R.id.fragment_userregister_alreadyregistered_button: 	getFragmentManager().popBackStack();													break;
		// Both radio buttons share one branch; the tapped view's id sets m_receiveEmails, so the
		// two images always show opposite states.
		case R.id.fragment_userregister_email_pref_yes_button:
		case R.id.fragment_userregister_email_pref_no_button:
			{
				// Update mode and screen...
				m_receiveEmails = p_view.getId() == R.id.fragment_userregister_email_pref_yes_button;
				// Update radio images...
				m_doReceiveRadioImageView.setImageResource  (m_receiveEmails ? R.mipmap.radio_light_on  : R.mipmap.radio_light_off);
				m_dontReceiveRadioImageView.setImageResource(m_receiveEmails ? R.mipmap.radio_light_off : R.mipmap.radio_light_on );
			}
			break;

		case R.id.fragment_userregister_tandc_tick_button:

			// Toggles the flag and repaints the tick box in one step, so the image and the flag
			// stay in step.
			m_agreeTsAndCs = !m_agreeTsAndCs; m_agreementTickBoxImageView.setImageResource(m_agreeTsAndCs ? R.mipmap.checked_light : R.mipmap.unchecked_light);
			break;

		case R.id.fragment_userregister_register_button:

			// Do the passwords match?
			
			String password = m_password.getValue();
			// compareTo gives an exact, case-sensitive comparison. Two empty passwords pass this
			// check and are rejected later by the mandatory-field check.
			if (m_passwordConfirm.getValue().compareTo(password) != 0 ) // passwords do not match

				{
				MessageFragment.showMessage((WorldInFiguresActivity)UserRegisterFragment.this.getActivity(), "Alert", "Passwords must match");
				// Each failed check shows a message and breaks out of the switch, so only the
				// first failed rule is reported and no request is sent.
				break; }

			// Has user ticked 'agree to Ts and Cs'?

			if (!m_agreeTsAndCs)

				{
				MessageFragment.showMessage((WorldInFiguresActivity)UserRegisterFragment.this.getActivity(), "Alert", "Please read through and agree to the terms and conditions");
				break;
				}
	
			String lFirstName = m_firstName.getValue();
			String lLastName = m_lastName.getValue();
			String lEmail = m_email.getValue();
			
			// All four values must be non-empty; for example, a first name of "Ann" with an empty
			// last name shows "All fields mandatory". The confirmation field is not tested here,
			// because it already equals the password.
			if (!(lFirstName.length() > 0 && lLastName.length() > 0 && lEmail.length() > 0 && password.length() > 0)
			)
				{
				MessageFragment.showMessage((WorldInFiguresActivity)UserRegisterFragment.this.getActivity(), "Alert", "All fields mandatory"); break; }
		
			// Busy...
		
			m_busyView = BusyFragment.showBusy((WorldInFiguresActivity)getActivity());
		
			// Register user...
			API.getInstance().userRegister(
					lFirstName,
					lLastName,
					lEmail,
					password,
					m_receiveEmails,
					new APICompletionHandler()

			{
			// The completion may arrive off the UI thread, so all of its work, including reading
			// the response, is posted to the main thread.
			@Override public void completionHandler(final int p_statusCode, final JSONObject p_response)

				{
				// l_error starts true, so a response with no "error" key, one that fails to parse
				// or a null response all count as failure. Success needs status 200 and error
				// false together.
				WorldInFiguresActivity.postTaskToMainThread(new Runnable()

					{
					@Override public void run()

						{
						// No longer busy...

						m_busyView.hideBusy(); m_busyView = null;

						// Grab error value from response if we have one...

						boolean l_error = true; try { l_error = p_response.getBoolean("error"); } catch (Exception e) {}

						// If we have a 200 response code and a valid return response, log the user in...
		
						if (200 == p_statusCode && !l_error)

							{
							// Store user...

							UserHelper.getInstance().logIn(p_response);
							// logIn has just stored the user from p_response. The analytics call
							// and uploadScore below both read that user back through getUser, so
							// this order must hold. Analytics falls back to id 0 when getUser is
							// null.
							UserHelper.getInstance().setNewRegistration(true);

							// Setup analytics...

							WIFAnalytics.getInstance().setUser(String.valueOf(UserHelper.getInstance().getUser() != null ? UserHelper.getInstance().getUser().getId() : 0),"User Registration","Successful registration",UserHelper.getInstance().getUserLevel());

							// Upload score if we have one...

							uploadScore();
				
							// Return from 'slide out'...
				
							if (UserRegisterFragment.this.m_fromPaywall) 	getFragmentManager()  .popBackStack();
							else                                 			((WorldInFiguresActivity) UserRegisterFragment.this.getActivity()).returnToTopOfStack();
							}
						else
							{
							// A failure is recorded in analytics before the message, whether the
							// cause was a non-200 status or an error flag.
							WIFAnalytics.getInstance().addEvent("User Registration","Failed registration",null);
							
							// errorMessage stays empty when the key is missing, and the alert then
							// reads "Registration failed! - " with nothing after it.
							String errorMessage = ""; try { errorMessage = p_response.getString("errorMessage"); } catch (Exception e) {}
							MessageFragment.showMessage((WorldInFiguresActivity)UserRegisterFragment.this.getActivity(), "Alert", "Registration failed! - " + errorMessage);
							}
						}});  }
				} );
			}
	}

	/**
	 * Compares the server's high score for the new account with the local user's, and only asks
	 * the API to store the local one when it is strictly higher. For example, local 12 against
	 * server 9 sends 12, and on success records 12 as the user's high score. With 9 against 9
	 * nothing is sent. The completion touches no views, so it is not posted to the main thread.
	 */
	private void uploadScore()

		{
		final int lFromAPI   		= UserHelper.getInstance().getUser().getHighScore();
		final int lFromLocalUser 	= UserHelper.getInstance().getLocalUser().getHighScore();

		// Are we registering with a 'better' score?

		if (lFromLocalUser > lFromAPI)

			{
			// Ask API to update score...

			API.getInstance().triviaScore(lFromLocalUser, new APICompletionHandler()

				{
				@Override public void completionHandler(final int p_statusCode, final JSONObject p_response)

					{
					// As elsewhere, a missing "error" key or a failed parse is treated as an
					// error, so the stored high score changes only on an explicit error false.
					boolean lIsError = true;
					try { lIsError = p_response.getBoolean("error"); } catch (Exception e) {}
					if(!lIsError)   UserHelper.getInstance().setUserHighScore(lFromLocalUser);
						}});
			}
			
	}
	
// ---------------------------------------------------------------------------------------------------------------------
// Overrides from BaseFragment...
// ---------------------------------------------------------------------------------------------------------------------

@Override protected int       getLayout()			{ return R.layout.fragment_userregister; 	}
/**
 * Title shown by BaseFragment for this screen.
 */
@Override protected String    getTitle()			{ return "Register";                     	}
@Override protected boolean   isBackButtonVisible() { return true; }

}
