/*
 * Busy indicator. startAnim starts a Timer whose task runs every 16 ms on a background thread and
 * posts invalidate to the UI thread. Each onDraw paints a fading white arc tail and then advances
 * the shared angle by 4 degrees, so the spin speed follows the redraw rate. stopAnim cancels the
 * timer and needs a prior startAnim, since it dereferences m_timer.
 */
package com.priraro.wif.presentationlayer.views;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import java.util.Timer;
import java.util.TimerTask;

public class BusySpinnerView extends View {
	
	private Timer m_timer = null;
	/**
	 * Rotation in degrees. It is only ever added to and never wrapped.
	 */
	private float m_angle = 0.0f;

	public BusySpinnerView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public BusySpinnerView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public BusySpinnerView(Context context) {
		super(context);
	}
	
	public void startAnim(final Activity activity) {
		
		m_timer = new Timer();
		m_timer.schedule(new TimerTask() {
			@Override
			public void run() {
				// invalidate must run on the UI thread, so the timer thread hands it over through
				// the activity.
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
			    		invalidate();
					}
				});
			}
		}, 16, 16);
	}

	public void stopAnim() {
		m_timer.cancel();
		m_timer = null;
	} 

	@Override
	protected void onDraw(Canvas canvas) {
		// The arc box is inset 5 px on each side, leaving room for half of the 10 px stroke.
		float w = canvas.getWidth()-5.0f;
		float h = canvas.getHeight()-5.0f;

		// -- draw spinning arc
		
		Paint rpaint = new Paint();
		rpaint.setColor(Color.WHITE);
		rpaint.setStrokeWidth(10);
		rpaint.setStyle(Style.STROKE);
		float a = m_angle;
		// Each pass draws a 10-degree segment 10 degrees further behind the head, with alpha
		// falling by 0.1 (for example 255, then 229, then 204), which gives a tail that fades out.
		for (float alp=1.0f; alp>0.0f; alp-=0.1f) {
			int colour = (int)(255.0f * alp);
			// Puts the alpha in the top byte and keeps the colour channels white.
			rpaint.setColor(colour << 24 | 0x00FFFFFF);
			canvas.drawArc(new RectF(5.0f,5.0f,w,h), -90.0f+a, 10.0f, false, rpaint);
			a -= 10;
		}
		
		m_angle += 4.0f;
	}
	
}
