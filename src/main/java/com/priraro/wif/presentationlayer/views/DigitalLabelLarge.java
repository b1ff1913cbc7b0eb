/*
 * Larger DigitalLabel variant that uses the hosting WorldInFiguresActivity's bold font outside the
 * layout editor, a 32 dp font and 24 dp tiles in place of the base 16. The fields are set right
 * after the base constructor, before any draw reads them.
 */
package com.priraro.wif.presentationlayer.views;

import android.content.Context;
import android.util.AttributeSet;

import com.priraro.wif.WorldInFiguresActivity;

public class DigitalLabelLarge extends DigitalLabel {
	
	public DigitalLabelLarge(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		
		if (isInEditMode() == false) {
			m_typeface = ((WorldInFiguresActivity)context).getBoldFont();
		}

		m_fontSize = 32;
	}
	
	public DigitalLabelLarge(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		if (isInEditMode() == false) {
			m_typeface = ((WorldInFiguresActivity)context).getBoldFont();
		}

		m_fontSize = 32;
	}
	
	public DigitalLabelLarge(Context context) {
		super(context);

		if (isInEditMode() == false) {
			m_typeface = ((WorldInFiguresActivity)context).getBoldFont();
		}

		m_fontSize = 32;
	}

	@Override
	public int getLabelWidth() {
		return 24;
	}

}
