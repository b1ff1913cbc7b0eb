/*
 * Draws a string as a row of tiles, one per character. Each tile is the digitallabelbackground
 * bitmap stretched to the view height, with the character centred on it in white, and an optional
 * units string follows the row. Subclasses choose the look by setting m_typeface and m_fontSize in
 * their constructors and overriding getLabelWidth. Font size and tile width are in dp and scaled
 * by the display density, while the gap is used in raw pixels.
 */
package com.priraro.wif.presentationlayer.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

import com.priraro.wif.R;

public class DigitalLabel extends View {
	
	// -- members

	protected Typeface m_typeface;
	/**
	 * Text size in dp; it stays zero unless a subclass sets it.
	 */
	protected int m_fontSize;
	private int m_labelGap = 0;
	private String m_value;
	private String m_units;
	private final Context m_context;
	private final Bitmap m_bitmap;
	private final Rect m_src = new Rect();
	private final Rect m_dst = new Rect();
	private float m_scaleFactor = 1.0f;
	
	public DigitalLabel(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		
		m_context = context;
		m_bitmap = BitmapFactory.decodeResource(m_context.getResources(), R.mipmap.digitallabelbackground);
        // Density converts the dp font size and tile width into pixels.
        m_scaleFactor = getResources().getDisplayMetrics().density;

	}
	
	public DigitalLabel(Context context, AttributeSet attrs) {
		super(context, attrs);

		m_context = context;
		m_bitmap = BitmapFactory.decodeResource(m_context.getResources(), R.mipmap.digitallabelbackground);
        m_scaleFactor = getResources().getDisplayMetrics().density;
	}
	
	public DigitalLabel(Context context) {
		super(context);

		m_context = context;
		m_bitmap = BitmapFactory.decodeResource(m_context.getResources(), R.mipmap.digitallabelbackground);
        m_scaleFactor = getResources().getDisplayMetrics().density;
	}
	
	public void setLabelGap(int gap) {
		m_labelGap = gap;
	}
	
	/**
	 * A null value draws nothing at all, units included.
	 */
	public void setValue(String value) {
		m_value = value;
		invalidate();
	}
	
	public void setUnits(String units) {
		m_units = units;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		if (m_value != null) {
			Paint white = new Paint();
			white.setColor(Color.WHITE);
			if (isInEditMode() == false) {
				white.setTypeface(m_typeface);
			}
			white.setTextSize(m_fontSize*m_scaleFactor);
			white.setTextAlign(Align.CENTER);
			
			int labelWidth = (int) (getLabelWidth()*m_scaleFactor);
			// Total row width, used for centring. Example: "123" with 16 dp tiles, density 2 and
			// gap 4 gives 3*32 + 2*4 = 104, so on a 200 px canvas originX is 48.
			int width = (m_value.length()*labelWidth) + ((m_value.length()-1)*m_labelGap);
			int originX = (canvas.getWidth() - width)/2;
			// Ascent is negative, so subtracting half of descent+ascent puts the baseline where
			// the glyphs sit vertically centred.
			int originY = (int) (canvas.getHeight()/2 - ((white.descent() + white.ascent()) / 2));
			
			for(int i=0; i < m_value.length(); i++) {
				char c = m_value.charAt(i);
				int x = (i*labelWidth) + originX + (m_labelGap*i);
				
				// The whole bitmap is the source, stretched to one tile width by the full view
				// height.
				m_src.set(0, 0, m_bitmap.getWidth(), m_bitmap.getHeight());
				m_dst.set(x, 0, x+labelWidth, getHeight());
				canvas.drawBitmap(m_bitmap, m_src, m_dst, white);
				canvas.drawText(String.valueOf(c), x+(labelWidth/2), originY, white);
			}
			
			if (m_units != null) {
				white.setTextAlign(Align.LEFT);
				white.setColor(0xFF039687);
				// Units start past the last tile plus one more gap, then half a tile further
				// below.
				int x = originX + ((m_value != null ? m_value.length() : 0)*labelWidth) + ((m_value != null ? m_value.length() : 0)*m_labelGap);
				canvas.drawText(m_units, x+(labelWidth/2), originY, white);
			}
		}
	}
	
	/**
	 * Tile width in dp; subclasses override it for other sizes.
	 */
	public int getLabelWidth() {
		return 16;
	}
}
