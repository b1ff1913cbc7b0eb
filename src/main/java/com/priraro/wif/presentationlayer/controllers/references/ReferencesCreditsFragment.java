package com.priraro.wif.presentationlayer.controllers.references;

import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;

import com.priraro.wif.R;
import com.priraro.wif.WorldInFiguresActivity;
import com.priraro.wif.datalayer.classes.Core;
import com.priraro.wif.presentationlayer.controllers.other.BaseFragment;

import java.util.List;

/**
 * Shows the stored credits HTML in a WebView and the installed app version below it.
 */
public class ReferencesCreditsFragment extends BaseFragment
{
    /*!
     * @brief Postprocessing of the UI elements when fragment will be created to put UI engine and controller
     * together
     *
     * @param inflater LayoutInflater
     * @param container ViewGroup which will keep fragment
     * @param savedInstanceState Bundle with remembered state
     *
     * @return Object of the type View which keeps UI fragment
     */
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        AppCompatTextView versionLabel;
        WebView webView;
        PackageInfo packageInfo;
        String version;
        View view;
        Core content;

        view = super.onCreateView(inflater, container, savedInstanceState);

        // Expects at least one Core row with key "creditsContent". The get(0) below throws when no
        // such row exists.
        List<Core> list = Core.get("key=?", new String[]{ "creditsContent" }, null, ((WorldInFiguresActivity)getActivity()).getModelHelper());

        content = list.get(0);

        webView = view.findViewById(R.id.fragment_referencescredits_webview);
        // A null base URL and null MIME type are passed, so the stored value is rendered as UTF-8
        // text with no base for relative links.
        webView.loadDataWithBaseURL(null, content.getValue(), null, "UTF-8", null);

        // Stays empty if the package lookup fails, and the label then ends with "version ".
        version = "";
        try
        {
            packageInfo = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0);
            version = packageInfo.versionName;
        }
        catch (Exception e){}

        versionLabel = view.findViewById(R.id.fragment_referencescredits_versionnumber_textview);
        versionLabel.setText("World in Figures - version " + version);

        return view;
    }

    /*!
     * @brief Returns layout resource id for UI fragment
     *
     * @return Id of resource
     */
    @Override
    protected int getLayout()
    {
        return R.layout.fragment_referencescredits;
    }

    /*!
     * @brief Returns title of the fragment which will be displayed in the toolbar
     *
     * @return Title of the fragment
     */
    @Nullable
    @Override
    protected String getTitle()
    {
        return "Credits, legal & contact";
    }

    /*!
     * @brief Fragment keeps back button to go back
     *
     * @return Auxiliary value
     */
    protected boolean isBackButtonVisible()
    {
        return true;
    }
}
