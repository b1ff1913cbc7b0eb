package com.priraro.wif.presentationlayer.controllers.references;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.priraro.wif.R;
import com.priraro.wif.WorldInFiguresActivity;
import com.priraro.wif.datalayer.classes.Core;
import com.priraro.wif.presentationlayer.controllers.other.BaseFragment;

import java.util.List;

/**
 * Shows the stored notes HTML in a WebView.
 */
public class ReferencesNotesFragment extends BaseFragment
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
        WebView webView;
        View view;

        view = super.onCreateView(inflater, container, savedInstanceState);

        // Expects a Core row with key "notesContent". get(0) throws when none exists.
        List<Core> list = Core.get("key=?", new String[]{ "notesContent" }, null,     ((WorldInFiguresActivity)getActivity()).getModelHelper());

        Core content = list.get(0);

        webView = view.findViewById(R.id.fragment_referencesnotes_webview);
        // A null base URL means the HTML has no base for resolving relative links.
        webView.loadDataWithBaseURL(null, content.getValue(), null, "UTF-8", null);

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
        return R.layout.fragment_referencesnotes;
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
        return "Notes";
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
