package com.priraro.wif.servicelayer.ui;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

/**
 * Keeps the text of an edit field as the user types it.
 */
public class EditTextValue implements TextWatcher
{
	private String m_value;

	public EditTextValue(String value)
	{
		// Null becomes empty, so getValue() never returns null.
		m_value = (value != null) ? value : "";
	}

	/**
	 * Finds the field in root, fills it with the value and watches it.
	 */
	public EditTextValue(View root, int editTextId, String value)
	{
		this(value);
		EditText editText = root.findViewById(editTextId);
		// The text is set before the watcher is added, so filling the field doesn't go through
		// afterTextChanged.
		editText.setText(m_value);
		editText.addTextChangedListener(this);
	}

	public String getValue()
	{
		return m_value;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after)
	{
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count)
	{
	}

	@Override
	public void afterTextChanged(Editable s)
	{
		// Only the finished edit is kept; the two other callbacks do nothing.
		m_value = s.toString();
	}
}
