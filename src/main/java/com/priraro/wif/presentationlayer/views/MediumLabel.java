/*
 * Text label whose constructors each apply the hosting WorldInFiguresActivity's medium typeface.
 * The cast is skipped in a layout editor preview, where isInEditMode() is true.
 */
package com.priraro.wif.presentationlayer.views;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.priraro.wif.WorldInFiguresActivity;

public class MediumLabel extends AppCompatTextView {
	
	public MediumLabel(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		
		if (isInEditMode() == false) {
			setTypeface(((WorldInFiguresActivity)context).getMediumFont());
		}
	}
	
	public MediumLabel(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		if (isInEditMode() == false) {
			setTypeface(((WorldInFiguresActivity)context).getMediumFont());
		}
	}
	
	public MediumLabel(Context context) {
		super(context);

		if (isInEditMode() == false) {
			setTypeface(((WorldInFiguresActivity)context).getMediumFont());
		}
	}
}
