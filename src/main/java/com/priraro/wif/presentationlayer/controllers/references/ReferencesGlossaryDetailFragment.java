package com.priraro.wif.presentationlayer.controllers.references;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;

import com.priraro.wif.R;
import com.priraro.wif.WorldInFiguresActivity;
import com.priraro.wif.datalayer.classes.Glossary;
import com.priraro.wif.presentationlayer.controllers.other.BaseFragment;

import java.util.List;

/**
 * Shows a single glossary term and its definition. The term is chosen by the fragment argument
 * named by kReferencesGlossaryDetailFragmentArgGlossaryTerm.
 */
public class ReferencesGlossaryDetailFragment extends BaseFragment {
    /*!
     * @brief Constant which keeps name of the argument which transfers information about term in the glossary
     * identifier
     */
    public final static String kReferencesGlossaryDetailFragmentArgGlossaryTerm = "term";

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
        View view;
        AppCompatTextView glossaryTerm;
        AppCompatTextView glossaryDefinition;
        Bundle arguments;
        List<Glossary> collection;
        Glossary glossary;
        String term;

        view = super.onCreateView(inflater, container, savedInstanceState);

        arguments = getArguments();

        // With no arguments the term is "". getString can also return null if the key is absent
        // from the bundle.
        term = (arguments != null) ? arguments.getString(kReferencesGlossaryDetailFragmentArgGlossaryTerm) : "";

        // The row is looked up again by term text, not by position. If terms repeat, the first
        // match returned is shown.
        collection = Glossary.get("term=?", new String[]{ term }, null, ((WorldInFiguresActivity)getActivity()).getModelHelper());

        // Requires at least one matching row. An unknown or empty term makes get(0) throw.
        glossary = collection.get(0);

        glossaryTerm = view.findViewById(R.id.fragment_referencesglossarydetails_title);
        glossaryTerm.setText(glossary.getTerm());

        glossaryDefinition = view.findViewById(R.id.fragment_referencesglossarydetails_content);
        glossaryDefinition.setText(glossary.getDefinition());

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
        return R.layout.fragment_referencesglossarydetails;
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
        return "Glossary";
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
