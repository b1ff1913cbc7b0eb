/*
 * Text label that shows a number scaled in step with an animation. setValue stores either a float
 * or a string with prefix and suffix, and setPercentage and setAnimate store the scaling inputs.
 * Every setter calls updateLabel, so the text is rewritten at once. The typeface comes from the
 * hosting WorldInFiguresActivity, so the context must be one.
 */
package com.priraro.wif.presentationlayer.views;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.priraro.wif.WorldInFiguresActivity;

import java.text.DecimalFormat;

public class CountingLabel extends AppCompatTextView {
	
	/**
	 * These fields are public, but writing them directly does not refresh the text; setAnimate and
	 * setPercentage do.
	 */
	public float m_animate = 1.0f;
	public float m_percentage = 1.0f;
	
	private int m_numDecimalPlaces = 0;
	private float m_value = 0.0f;
	private String m_valueString = null;
	private String m_prefix = null;
	private String m_suffix = null;
	
	public CountingLabel(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		
		setTypeface(((WorldInFiguresActivity)context).getMediumFont());
	}
	
	public CountingLabel(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		setTypeface(((WorldInFiguresActivity)context).getMediumFont());
	}
	
	public CountingLabel(Context context) {
		super(context);

		setTypeface(((WorldInFiguresActivity)context).getMediumFont());
	}
	
	public void setValue(float value, int numDecimalPlaces) {

		m_numDecimalPlaces = numDecimalPlaces;
		// The empty string sends updateLabel to the float branch. Any prefix and suffix from an
		// earlier string setValue stay in use.
		m_valueString = "";
		m_value = value;
		updateLabel();
	}

	public void setValue(String value, String prefix, String suffix, int numDecimalPlaces) {
		
		m_valueString = value;
		m_prefix = prefix;
		m_suffix = suffix;
		m_numDecimalPlaces = numDecimalPlaces;
		updateLabel();
	}
	
	public void setPercentage(float percentage) {
		m_percentage = percentage;
		updateLabel();
	}
	
	public void setAnimate(float animate) {
		m_animate = animate;
		updateLabel();
	}

	private void updateLabelWithValue(float value) {
		
		// The shown value grows until animate reaches |percentage|. Example: value 200, percentage
		// 0.5 and animate 0.25 give 200*min(1, 0.5) = 100; from animate 0.5 onward it shows 200.
		float currentValue = value*Math.min(1.0f, m_animate / Math.abs(m_percentage));
		
		DecimalFormat formatter = new DecimalFormat();
		// A negative count keeps DecimalFormat's default fraction digits.
		if (m_numDecimalPlaces > -1) {
			formatter.setMinimumFractionDigits(m_numDecimalPlaces);
			formatter.setMaximumFractionDigits(m_numDecimalPlaces);
		}
		
		setText(String.format("%s%s%s", m_prefix == null ? "" : m_prefix, formatter.format(currentValue), m_suffix != null ? m_suffix : ""));
	}
	
	private void updateLabel() {
		
		if ((m_valueString != null) && (m_valueString.length() > 0)) {
			
			try {
				// Numeric strings are animated like floats. A string that does not parse reaches
				// the catch and is shown as written.
				float valueAsFloat = Float.parseFloat(m_valueString);
				
				updateLabelWithValue(valueAsFloat);
				
			} catch(Exception e) {
				setText((m_prefix == null ? "" : m_prefix) + m_valueString + (m_suffix != null ? m_suffix : ""));
			}			
		} else {
			updateLabelWithValue(m_value);
		}
	}
}
