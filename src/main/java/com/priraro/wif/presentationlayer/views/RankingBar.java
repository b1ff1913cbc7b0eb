/*
 * Horizontal bar that fills, from the left edge, a full-height rectangle whose width is the
 * smaller of the animation progress and the target percentage, both as fractions of the view
 * width. setAnimate and setPercentage redraw at once; setColor takes effect only on the next draw.
 */
package com.priraro.wif.presentationlayer.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.util.AttributeSet;
import android.view.View;

public class RankingBar extends View {

	private float m_animate = 1.0f;
	private float m_percentage = 1.0f;
	
	private int m_color = Color.argb(255, 255, 112, 68);
	
	public RankingBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public RankingBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public RankingBar(Context context) {
		super(context);
	}
	
	public void setColor(int color) {
		m_color = color;
	}
	
	public void setAnimate(float animate) {
		m_animate = animate;		
		invalidate();
	}
	
	public void setPercentage(float percentage) {
		m_percentage = percentage;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		
		// Example: animate 0.3 and percentage 0.6 fill 30% of the width; once animate passes 0.6,
		// the bar stays at 60%.
		float w = canvas.getWidth() * ((m_animate < m_percentage) ? m_animate : m_percentage);
		float h = canvas.getHeight();
		
		Paint paint = new Paint();
		paint.setColor(m_color);
		paint.setStyle(Style.FILL_AND_STROKE);
		
		canvas.drawRect(0, 0, w, h, paint);
	}
}
