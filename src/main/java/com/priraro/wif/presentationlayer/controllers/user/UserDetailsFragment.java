/*
 * Shows the signed-in user's first name, last name and email in an editable list, with two blank
 * password rows, and sends changes to the server when Update is tapped. onCreateView seeds one
 * EditTextValue per row from UserHelper's user, and getListView binds each of the five cells to
 * its value object. onClick reads those objects back, checks the passwords and required fields,
 * shows a busy overlay and calls API.userUpdate. The completion task hides the overlay, stores any
 * returned user data and leaves the screen on success, or shows an error message otherwise.
 */
package com.priraro.wif.presentationlayer.controllers.user;

import android.os.Bundle;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import androidx.appcompat.widget.AppCompatEditText;

import com.priraro.wif.R;
import com.priraro.wif.WorldInFiguresActivity;
import com.priraro.wif.businesslayer.api.API;
import com.priraro.wif.businesslayer.user.UserHelper;
import com.priraro.wif.datalayer.classes.User;
import com.priraro.wif.presentationlayer.controllers.other.BaseFragment;
import com.priraro.wif.presentationlayer.controllers.other.BusyFragment;
import com.priraro.wif.presentationlayer.controllers.other.MessageFragment;
import com.priraro.wif.servicelayer.api.APICompletionHandler;
import com.priraro.wif.servicelayer.ui.EditTextValue;
import com.priraro.wif.servicelayer.ui.IListAdapterInterface;
import com.priraro.wif.servicelayer.ui.ListViewService;

import java.net.HttpURLConnection;
import java.util.HashMap;

import org.json.JSONObject;

public class UserDetailsFragment extends BaseFragment implements IListAdapterInterface, AdapterView.OnItemClickListener, View.OnClickListener
{
    /**
     * Each of these is shared with the edit text of one list cell, so onClick reads what the user
     * typed from here rather than from the views, which the list may recycle.
     */
    private EditTextValue m_firstName = null;
    private EditTextValue m_lastName = null;
    private EditTextValue m_email =null;
    private EditTextValue m_password =null;
    private EditTextValue m_confirmPassword =null;
    /**
     * Set just before the update request and cleared in its completion task, so it is non-null
     * only while a request is in flight.
     */
    private BusyFragment m_busyView = null;

    //////////////////////////////////////////////////////////////////////////////////////////////

    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // The base class builds the view, so the ids looked up below must exist in the layout
        // returned by getLayout.
        View view = super.onCreateView(inflater, container, savedInstanceState);

        Button updateButton = view.findViewById(R.id.fragment_userdetails_update_button);
        updateButton.setOnClickListener(this);

        // The value objects are created here, before the list is built, because getListView passes
        // them to the cells it creates.
        User user = UserHelper.getInstance().getUser();
        m_firstName = new EditTextValue(user.getFirstName());
        m_lastName = new EditTextValue(user.getLastName());
        m_email = new EditTextValue(user.getEmail());
        // Both password rows start empty, so an empty pair in onClick means the password is not to
        // change.
        m_password = new EditTextValue("");
        m_confirmPassword = new EditTextValue("");

        // Building the list makes the adapter call back into getListCount and getListView on this
        // fragment.
        ListView listView = ListViewService.createList(view, R.id.fragment_userdetails_listview, this).getListView();
        listView.setOnItemClickListener(this);

        return view;
    }

    /**
     * Row order is fixed: 0 first name, 1 last name, 2 email, 3 new password, and any higher row
     * the confirm field; getListCount keeps rows to 0 through 4.
     */
    @Override public View getListView(final int _listIndex, final int _row)
    {
        View rv = null;

        switch(_row)
        {
            case 0:
                {
                    rv = ListViewService.createCellWithTitleAndEditText(getContext(), R.layout.listitem_userdetails, "First name", m_firstName);
                }
                break;

            case 1:
                {
                    rv = ListViewService.createCellWithTitleAndEditText(getContext(), R.layout.listitem_userdetails, "Last name", m_lastName);
                }
                break;

            case 2:
                {
                    rv = ListViewService.createCellWithTitleAndEditText(getContext(), R.layout.listitem_userdetails, "Email address", m_email);

                    AppCompatEditText editText = rv.findViewById(R.id.listitem_main_edittext);
                    // Changes only the input type of the shared edit text, and the value binding
                    // is left as createCellWithTitleAndEditText set it.
                    editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
                }
                break;

            case 3:
                {
                    rv = ListViewService.createCellWithTitleAndEditText(getContext(), R.layout.listitem_userdetails, "New password", m_password);

                    AppCompatEditText editText = rv.findViewById(R.id.listitem_main_edittext);
                    // The input type and the transformation method together show dots instead of
                    // the typed characters.
                    editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    editText.setTransformationMethod(new PasswordTransformationMethod());
                }
                break;

            default:
                {
                    rv = ListViewService.createCellWithTitleAndEditText(getContext(), R.layout.listitem_userdetails, "Confirm new password", m_confirmPassword);

                    AppCompatEditText editText = rv.findViewById(R.id.listitem_main_edittext);
                    editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    editText.setTransformationMethod(new PasswordTransformationMethod());
                }
                break;

        } // switch

        return rv;
    }

    /**
     * Five rows, matching the five cases handled in getListView.
     */
    @Override public int getListCount(int _listIndex)
    {
        return 5;
    }

    @Override public void onItemClick(AdapterView<?> _parent, View _view, int _position, long _id)
    {
        // Do nothing here. The controls in the ListView are doing all the work for this fragment.

    } // onItemClick

    @Override public void onClick(View _view)
    {
        if(_view.getId() == R.id.fragment_userdetails_update_button)
        {
            String password = m_password.getValue();
            String confirmPassword = m_confirmPassword.getValue();
            String firstName = m_firstName.getValue();
            String lastName = m_lastName.getValue();
            String email = m_email.getValue();

            // The match check runs when either field has text; compareTo is case sensitive, so
            // "abc" against "ABC" is rejected and nothing is sent.
            if((password.length() > 0) || (confirmPassword.length() > 0))
                if(password.compareTo(confirmPassword) != 0)
                {
                    MessageFragment.showMessage((WorldInFiguresActivity)getActivity(), "", "Passwords must match");

                    return;
                } // if

            // The first name, last name and email must all be non-empty; the password fields may
            // stay empty.
            if((firstName.length() > 0) && (lastName.length() > 0) && (email.length() > 0))
            {
                HashMap<String, Object> params = new HashMap<>();
                params.put("firstName", firstName);
                params.put("lastName", lastName);
                params.put("email", email);

                // After the match check, both fields are either empty or equal, so this adds the
                // password only when the user typed a new one.
                if((password.length() > 0) && (confirmPassword.length() > 0))
                    params.put("password", password);

                // The overlay is kept in m_busyView so the completion task can hide it.
                m_busyView = BusyFragment.showBusy((WorldInFiguresActivity)getActivity());

                API.getInstance().userUpdate(params, new APICompletionHandler()
                {
                    @Override
                    public void completionHandler(int _statusCode, JSONObject _json)
                    {
                        WorldInFiguresActivity.postTaskToMainThread(new Runnable()
                        {
                            @Override public void run()
                            {
                                m_busyView.hideBusy();
                                m_busyView = null;

                                // Starts as true, so a response whose "error" field is missing or
                                // unreadable, or a null response, counts as a failure.
                                boolean error = true;
                                try { error = _json.getBoolean("error"); } catch(Exception e) { }

                                // Success needs both HTTP 200 and a false error flag; a 200 reply
                                // with error true still shows the problem message.
                                if((HttpURLConnection.HTTP_OK == _statusCode) && (!error))
                                {
                                    // Returned user data refreshes the logged-in user; a missing
                                    // or malformed "data" block is ignored and the screen still
                                    // closes.
                                    if(_json.has("data"))
                                    {
                                        try
                                        {
                                            JSONObject data = _json.getJSONObject("data");
                                            UserHelper.getInstance().updateLoggedInUser(data);
                                        }
                                        catch(Exception e) { }
                                    }
                                    getFragmentManager().popBackStack();
                                } // if
                                else
                                {
                                    MessageFragment.thereWasAProblem((WorldInFiguresActivity)getActivity(), "updating your settings");
                                }
                            } // run
                        });

                    } // completionHandler

                }); // callback
            }
            else
            {
                // Shown when any of the three name and email fields is empty; no request is made.
                MessageFragment.showMessage((WorldInFiguresActivity)getActivity(), "", "All fields are mandatory");

                return;
            }
        } // if

    } // onClick

    /**
     * Layout that holds the list view and the update button looked up in onCreateView.
     */
    @Override protected int getLayout()
    {
        return R.layout.fragment_userdetails;
    }

    @Override protected boolean isBackButtonVisible()
    {
        return true;
    }

    @Override protected String getTitle()
    {
        return "My details";
    }

} // UserDetailsFragment
