/*
 * Text label that takes its typeface from the hosting WorldInFiguresActivity's getBoldFont() in
 * every constructor, so a label created from XML and one created in code look the same.
 */
package com.priraro.wif.presentationlayer.views;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.priraro.wif.WorldInFiguresActivity;

/**
 * 
 * Label class which has just Bold Font
 *
 */
public class BoldLabel extends AppCompatTextView {
	
	public BoldLabel(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		
		// The cast needs a WorldInFiguresActivity as context. It is skipped when isInEditMode()
		// reports a layout editor preview, where the cast would otherwise be attempted on a
		// different context.
		if (isInEditMode() == false)
		{
			setTypeface(((WorldInFiguresActivity)context).getBoldFont());
		}
	}
	
	public BoldLabel(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		if (isInEditMode() == false)
		{
			setTypeface(((WorldInFiguresActivity)context).getBoldFont());
		}
	}
	
	public BoldLabel(Context context) {
		super(context);

		if (isInEditMode() == false)
		{
			setTypeface(((WorldInFiguresActivity)context).getBoldFont());
		}
	}
}
