/*
 * Text input whose constructors each apply the hosting WorldInFiguresActivity's medium typeface.
 * The cast needs that activity as the context, and it is skipped when isInEditMode() reports a
 * layout editor preview.
 */
package com.priraro.wif.presentationlayer.views;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

import com.priraro.wif.WorldInFiguresActivity;

/**
 * 
 * EditText class which has just Medium Font
 *
 */
public class MediumEditText extends AppCompatEditText {
	
	public MediumEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		
		if (isInEditMode() == false) {
			setTypeface(((WorldInFiguresActivity)context).getMediumFont());
		}
	}
	
	public MediumEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		if (isInEditMode() == false) {
			setTypeface(((WorldInFiguresActivity)context).getMediumFont());
		}
	}
	
	public MediumEditText(Context context) {
		super(context);

		if (isInEditMode() == false) {
			setTypeface(((WorldInFiguresActivity)context).getMediumFont());
		}
	}
}
