/*
 * Standard DigitalLabel variant that uses the hosting WorldInFiguresActivity's medium font outside
 * the layout editor and a 17 dp font, keeping the base 16 dp tile width. It must set m_fontSize
 * itself, because the base class leaves it at zero.
 */
package com.priraro.wif.presentationlayer.views;

import android.content.Context;
import android.util.AttributeSet;

import com.priraro.wif.WorldInFiguresActivity;

public class DigitalLabelRegular extends DigitalLabel {
	
	private int kMaxNumLabels = 10;
	
	public DigitalLabelRegular(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		if (isInEditMode() == false) {
			m_typeface = ((WorldInFiguresActivity)context).getMediumFont();
		}

		m_fontSize = 17;
	}
	
	public DigitalLabelRegular(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		if (isInEditMode() == false) {
			m_typeface = ((WorldInFiguresActivity)context).getMediumFont();
		}

		m_fontSize = 17;
	}
	
	public DigitalLabelRegular(Context context) {
		super(context);

		if (isInEditMode() == false) {
			m_typeface = ((WorldInFiguresActivity)context).getMediumFont();
		}

		m_fontSize = 17;
	}

}
