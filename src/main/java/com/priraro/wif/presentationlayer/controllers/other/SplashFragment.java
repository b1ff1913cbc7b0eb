package com.priraro.wif.presentationlayer.controllers.other;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.priraro.wif.R;
import com.priraro.wif.WorldInFiguresActivity;
import com.priraro.wif.businesslayer.model.DataHelper;
import com.priraro.wif.datalayer.classes.Versions;
import com.priraro.wif.presentationlayer.views.BusySpinnerView;

/**
 * First screen: shows a spinner while data loads, then replaces itself with the home screen or
 * shows an error.
 */
public class SplashFragment extends BaseFragment
{

  private BusySpinnerView m_busySpinnerView;


  public SplashFragment()
  {
    super();
    m_busySpinnerView = null;
  }


  @Override protected int getLayout()
  {
    return R.layout.fragment_splash;
  }


  @Override public View onCreateView(LayoutInflater _inflater, ViewGroup _container, Bundle _savedInstanceState)
  {
    // Always call the base class first
    View v = super.onCreateView(_inflater, _container, _savedInstanceState);

    // Start the cute spinning animation
    m_busySpinnerView = v.findViewById(R.id.busyspinner_view);
    // Stopped again in onDestroyView, so the animation does not outlive the view.
    m_busySpinnerView.startAnim(getActivity());

    // Load the data; the activity is kept in a local, since getActivity() is null in the callback
    // once the fragment is detached
    final WorldInFiguresActivity activity = (WorldInFiguresActivity) getActivity();
    DataHelper.loadData(activity.getModelHelper(), new DataHelper.IData()
    {
      @Override public void callback(boolean _success)
      {
        // Continue if the load succeeded or versions are already stored
        if (_success || Versions.getVersions(0, activity.getModelHelper()) != null)
        {
          HomeFragment fragment = new HomeFragment();
          activity.changeFragment(fragment, false, true);
        }
        else
        {
          MessageFragment.showMessage(activity, "Data", "Failed to download data, please check your internet connection and restart the app");
        }
      }
    });

    return v;
  }


  @Override public void onDestroyView()
  {
    // m_busySpinnerView is only set in onCreateView, so this relies on onCreateView having run
    // before the view is destroyed.
    m_busySpinnerView.stopAnim();

    super.onDestroyView();
  }

}
