/*
 * Draws panel widgets into a bitmap at positions given in tool units. The widgets are flat buttons
 * with centred labels, a labelled fill slider and a slider with three markers. Each call makes its
 * own Canvas and Paint over the given bitmap. Only mToolUnit and the colour constants are shared
 * between calls.
 */
package org.talvavan.layerpainthd;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

public class FilterHelper {

	public		static		final		int		ColorBG = 0xff404040;
	public		static		final		int		ColorButton = 0xffa0a0a0;
	public		static		final		int		ColorButtonHighlight = 0xffd0d0d0;
	public		static		final		int		ColorSlider = 0xffd0d0d0;
	public		static		final		int		ColorSliderText = 0xffd0d0d0;

	/**
	 * An inset in pixels on every widget edge, which leaves a gap between widgets next to each
	 * other.
	 */
	public		static		final		int		BM = 2;

	public		int		mToolUnit = 1;

	public		FilterHelper(int unit)
	{
		mToolUnit = unit;
	}

	/**
	 * Draws a button 4 units wide and 1 unit tall at (x, y). down draws it highlighted as pressed.
	 * The label is 0.6 unit in size and centred horizontally using AppMisc.lineSize.
	 */
	public	void		drawButton(Bitmap p, String title, int x, int y, boolean down)
	{
		Paint paint = new Paint();

		paint.setColor(ColorButton);
		if (down) paint.setColor(ColorButtonHighlight);
		paint.setAntiAlias(true);

		int	tx = mToolUnit * 4;
		int ty = mToolUnit ;
		Canvas	canvas = new Canvas(p);
		canvas.drawRect(new Rect(x + BM, y + BM, x + tx - BM, y + ty - BM), paint);

		int fs = (int)((float)mToolUnit * 0.6f);
		Rect rect = AppMisc.lineSize(title, fs);
		int dx = x + tx / 2 - rect.width() / 2;
		// The baseline is placed so the text is centred vertically. For unit 40, fs 24 and text
		// height 18 it lands at y+24+20-9 = y+35.
		int dy = y + fs + mToolUnit / 2 - rect.height() / 2;

		paint.setTextSize(fs);
		paint.setColor(ColorBG);
		canvas.drawText(title, dx, dy, paint);
	}

	public		void		drawSlider(
		Bitmap p, String title, String value, float val1x100, int x, int y)
	{
		int size = mToolUnit;
		Paint paint = new Paint();

		paint.setColor(ColorSlider);
		paint.setAntiAlias(true);

		x += size * 2;
		Canvas	canvas = new Canvas(p);
		Rect rect = new Rect(x + BM, y + BM, x + size * 5 - BM, y + size - BM);
		canvas.drawRect(rect, paint);

		// For example, 50 on a bar 156 px wide fills 78 px in white.
		int w = (int)((float)rect.width() * (val1x100 / 100.0f));
		Rect rect2 = new Rect(rect.left, rect.top, rect.left + w, rect.bottom);
		paint.setColor(Color.WHITE);
		canvas.drawRect(rect2, paint);

		int	fs = (int)((float)size * 0.4f);
		paint.setTextSize(fs);
		paint.setColor(ColorSliderText);
		// The title is drawn in the two units left of the bar, and the value is drawn in black on
		// top of the bar.
		int xx = fs/3;
		int yy = y + fs + size / 2 - fs / 2;
		canvas.drawText(title, x - size * 2 + xx, yy, paint);
		paint.setColor(Color.BLACK);
		canvas.drawText(value, x + xx, yy, paint);
	}

	public		void		drawSlider3(
		Bitmap p, float v1, float v2, float v3, int x, int y)
	{
		int size = mToolUnit;
		Paint paint = new Paint();

		paint.setColor(ColorSlider);
		paint.setAntiAlias(true);

		x += size;
		Canvas	canvas = new Canvas(p);
		Rect rect = new Rect(x + BM, y + BM, x + size * 6 - BM, y + size - BM);
		canvas.drawRect(rect, paint);

		int px = x;
		int wx = size * 6;
		int dy = y + size / 2;

		// The radius uses integer division before the float cast, so unit 40 gives 6.
		float rr = (float)(size / 6);
		paint.setColor(Color.WHITE);
		// v1 to v3 are fractions of the full 6 units starting at px. The bar itself is inset by
		// BM, so markers at 0 or 1 sit just past its edges.
		canvas.drawCircle(px + wx * v1, dy, rr, paint);
		canvas.drawCircle(px + wx * v2, dy, rr, paint);
		canvas.drawCircle(px + wx * v3, dy, rr, paint);
	}

}
