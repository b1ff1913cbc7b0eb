/*
 * Button that takes the medium typeface from the hosting WorldInFiguresActivity when not in a
 * layout editor preview. It turns off all-caps, so labels appear as written rather than
 * upper-cased by the button style.
 */
package com.priraro.wif.presentationlayer.views;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;

import com.priraro.wif.WorldInFiguresActivity;

public class MediumButton extends AppCompatButton {
	
	public MediumButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		
		if (isInEditMode() == false) {
			setTypeface(((WorldInFiguresActivity)context).getMediumFont());
		}
		setAllCaps(false);
	}
	
	public MediumButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		if (isInEditMode() == false) {
			setTypeface(((WorldInFiguresActivity)context).getMediumFont());
		}
		setAllCaps(false);
	}
	
	public MediumButton(Context context) {
		super(context);

		if (isInEditMode() == false) {
			setTypeface(((WorldInFiguresActivity)context).getMediumFont());
		}
		setAllCaps(false);
	}
}
