/*
 * Polar comparison chart that splits a centred circle into four 90-degree quadrants, one per
 * category, and draws each category's wedges side by side with radii set by their values. Callers
 * call resetWedges, add values through addWedge, then either startAnim to grow the radii from zero
 * over about 50 ticks of 16 ms, or endAnim to jump straight to full size. onDraw stores the centre
 * and radius in fields that drawWedge reads, so those fields are set before any wedge is drawn.
 */
package com.priraro.wif.presentationlayer.views;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class ComparisonMultiChart extends View {
	
	/**
	 * Number of quadrants; the data and colour lists are created for exactly this many categories.
	 */
	private final int kMaxCountries = 4;
	
	private float m_centerX = 0.0f;
	private float m_centerY = 0.0f;
	private float m_radius = 0.0f;
	
	/**
	 * Growth factor from 0 to 1 that multiplies every wedge radius. resetWedges sets it to 0, so
	 * no wedge shows until startAnim or endAnim raises it.
	 */
	private float m_anim = 1.0f;
	private Timer m_timer;
	
	/**
	 * The outer index is the category; the inner lists keep each value and its colour at matching
	 * positions.
	 */
	private List<List<Float>> m_data;
	private List<List<Integer>> m_colors;

	public ComparisonMultiChart(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		
		m_data = new ArrayList<List<Float>>();
		m_colors = new ArrayList<List<Integer>>();

		resetWedges();
	}

	public ComparisonMultiChart(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		m_data = new ArrayList<List<Float>>();
		m_colors = new ArrayList<List<Integer>>();
		
		resetWedges();
	}

	public ComparisonMultiChart(Context context) {
		super(context);
		
		m_data = new ArrayList<List<Float>>();
		m_colors = new ArrayList<List<Integer>>();
		
		resetWedges();
	}
	
	/**
	 * Builds four empty per-category lists, dropping all earlier wedges, and collapses the growth
	 * factor to 0.
	 */
	public void resetWedges() {
		
		m_data = new ArrayList<List<Float>>();
		m_colors = new ArrayList<List<Integer>>();
		
		for (int i=0; i<kMaxCountries; i++) {
			m_data.add(new ArrayList<Float>());
			m_colors.add(new ArrayList<Integer>());
		}
		
		m_anim = 0.0f;
	}
	
	/**
	 * Categories outside 0..3 are ignored. The value is a fraction of the chart radius: 1.0
	 * reaches the outer guide ring and 0.5 the inner one.
	 */
	public void addWedge(int category, float proportion, int colour) {
		if ((category > -1) && (category < kMaxCountries)) {
			m_colors.get(category).add(colour);
			m_data.get(category).add(proportion);
		}
	}
	
	public void startAnim(final Activity activity) {
		
		// A grow-in still running is stopped, as its task would only cancel the newer timer.
		if (m_timer != null) {
			m_timer.cancel();
		}
		m_timer = new Timer();
		m_timer.schedule(new TimerTask() {
			@Override
			public void run() {
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// At 0.02 per tick, growth takes 50 ticks, about 800 ms at 16 ms, to reach
						// 1.
						m_anim += 0.02;
						// The tick that reaches 1 clamps the factor and stops the timer.
						if (m_anim >= 1.0f) {
							m_anim = 1.0f;
							
							if (m_timer != null){
								m_timer.cancel();
								m_timer = null;
							}
						}							
			    		invalidate();
					}
				});
			}
		}, 16, 16);
	}
	
	/**
	 * Neither invalidates nor cancels a running timer. The full size shows on the next draw, and a
	 * grow-in still running clamps at 1 on its next tick.
	 */
	public void endAnim() {
		m_anim = 1.0f;
	}
	
	private void drawWedge(Canvas canvas, int category, int wedge, float proportion, float radius, int colour) {
		// Angles here run clockwise from 12 o'clock, so the quadrants for categories 0 to 3 are
		// upper-left, upper-right, lower-right and lower-left. Example: category 1 with two wedges
		// gets proportion 0.5, so st is 45 and wedge 1 spans sa 45 to ea 90.
		float st = (90.0f*proportion);
		float sa = -90.0f+(90*category)+(wedge*st);
		final float ea = st+sa;
		// Using sin for x and minus cos for y puts angle 0 at the top. This matches the -90 shift
		// added when the angles are passed to Canvas arcs, whose 0 is at 3 o'clock.
		float sx = m_centerX+(float)Math.sin(degreesToRads(sa)) * (m_radius*radius);
	    float sy = m_centerY-(float)Math.cos(degreesToRads(sa)) * (m_radius*radius);
	    float ex = m_centerX+(float)Math.sin(degreesToRads(ea)) * (m_radius*radius);
	    float ey = m_centerY-(float)Math.cos(degreesToRads(ea)) * (m_radius*radius);
	    
	    Paint opaque = new Paint();
	    opaque.setColor(Color.WHITE);
	    opaque.setStrokeWidth(1.0f);
	    opaque.setStyle(Style.FILL);
	    
	    Paint outline = new Paint();
	    outline.setColor(Color.WHITE);
	    outline.setStrokeWidth(1.0f);
	    outline.setStyle(Style.STROKE);
	    
	    // Bounding box of a circle of radius m_radius*radius, so radius is a fraction of the chart
	    // radius.
	    final RectF rect = new RectF(m_centerX-m_radius*radius,m_centerY-m_radius*radius,m_centerX+m_radius*radius,m_centerY+m_radius*radius);
	    
	    opaque.setColor(colour);
	    final Path wedgePath = new Path();
	    wedgePath.moveTo(m_centerX, m_centerY);
	    wedgePath.lineTo(sx,sy);
	    wedgePath.addArc(rect, -90.0f+sa, ea-sa);
	    wedgePath.lineTo(m_centerX, m_centerY);
	    // The wedge is filled in its colour first, then outlined in white so neighbouring wedges
	    // stay distinct.
	    canvas.drawPath(wedgePath, opaque);
	    
	    outline.setColor(Color.WHITE);
	    canvas.drawLine(m_centerX, m_centerY, sx, sy, outline);
	    canvas.drawArc(rect, -90.0f+sa, ea-sa, false, outline);
	    canvas.drawLine(ex, ey, m_centerX, m_centerY, outline);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		float offsetX = 0.0f;
		float offsetY = 0.0f;
		// The pie uses the smaller side so it fits; the leftover space is split evenly to centre
		// it.
		float pieWidth = canvas.getWidth();
		if (canvas.getWidth() > canvas.getHeight()) {
			pieWidth = canvas.getHeight();
		}
		offsetX = (canvas.getWidth() - pieWidth)/2;
		offsetY = (canvas.getHeight() - pieWidth)/2;
		m_radius = pieWidth/2;
		m_centerX = offsetX+(pieWidth/2);
		m_centerY = offsetY+(pieWidth/2);
		
	    // kGrey70Alpha20
		
	    Paint guides = new Paint();
	    guides.setStrokeWidth(1.0f);
	    guides.setStyle(Style.STROKE);
	    guides.setColor(0x33000000);
	    canvas.drawArc(new RectF(offsetX,offsetY,offsetX+pieWidth,offsetY+pieWidth), 0.0f, 360.0f, false, guides);
	    // The inner guide ring is inset a quarter of pieWidth, which puts it at half the radius
	    // and marks a wedge value of 0.5.
	    canvas.drawArc(new RectF(offsetX+(pieWidth/4),offsetY+(pieWidth/4),offsetX+(pieWidth/4)+(pieWidth/2),offsetY+(pieWidth/4)+(pieWidth/2)), 0.0f, 360.0f, false, guides);
	    canvas.drawLine(offsetX, m_centerY, offsetX+pieWidth, m_centerY, guides);
	    canvas.drawLine(m_centerX, offsetY, m_centerX, offsetY+pieWidth, guides);
	    
	    // ---- main data -----
		
		for (int set=0; set<kMaxCountries; set++) {
			final List<Float> data = m_data.get(set);
			final List<Integer> colours = m_colors.get(set);

			// Each wedge gets an equal share of the quadrant. For an empty category this is
			// infinite, but the loop below then does not run.
			final float wedgeSpan = 1.0f / data.size();

			for(int i=0; i < data.size(); i++) {
				// Zero or negative values are not drawn but still hold their slot, so the wedges
				// after them keep their angles.
				if (data.get(i) > 0.0f) {
					drawWedge(canvas, set, i, wedgeSpan, data.get(i)*m_anim, colours.get(i));
				}
			}
		}		
	}

	/**
	 * Example: 90 degrees gives π/2.
	 */
	private float degreesToRads(float degrees) {
		return degrees/360.0f * (float)(Math.PI*2);
	}

}
