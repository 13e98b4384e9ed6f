/*
 * Draws a draggable floating strip of buttons over the canvas: a drag handle, undo, redo and a
 * view button that opens a four-row pulldown. It also draws an eyedropper button, a
 * clear-selection shortcut when a selection exists, and a fullscreen menu button when the titlebar
 * is hidden. onSize supplies the area bounds, and onOverlay clamps the strip position, draws
 * everything and records the hit rectangles that the next onTouchDown tests. Touch down picks a
 * mode (drag, pulldown or eyedropper) and sets undo/redo flags on the passed UIEvent. Touch move
 * updates the position, cursor or highlighted row, and touch up applies the chosen action and
 * clears every mode.
 */
package org.talvavan.layerpainthd;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import java.util.ArrayList;

public class FloatingUndo
{
	/**
	 * Every bitmap is sized from toolunit. The strip is VIEW_OPTION_NUM cells wide, used as
	 * handle, undo, redo and view, and the pulldown is one cell wide and four tall. updateView
	 * runs last so the strip has content before the first draw.
	 */
	public FloatingUndo(CanvasActivity act, int toolunit)
	{
		mAct = act;
		mToolUnit = toolunit;
		
		mMenuRect = new Rect();
		mSpoitRect = new Rect();
		mClearSelectRect = new Rect();
		
		mView = Bitmap.createBitmap(mToolUnit*VIEW_OPTION_NUM, mToolUnit, Bitmap.Config.ARGB_8888);
		mResBase = Bitmap.createBitmap(mToolUnit*VIEW_OPTION_NUM, mToolUnit, Bitmap.Config.ARGB_8888);
		AppMisc.highQualityStretch(act, R.drawable.float_3, mResBase);
		mResUndo = Bitmap.createBitmap(mToolUnit, mToolUnit, Bitmap.Config.ARGB_8888);
		AppMisc.highQualityStretch(act, R.drawable.undo, mResUndo);
		mResRedo = Bitmap.createBitmap(mToolUnit, mToolUnit, Bitmap.Config.ARGB_8888);
		AppMisc.highQualityStretch(act, R.drawable.redo, mResRedo);
		mResView = Bitmap.createBitmap(mToolUnit, mToolUnit, Bitmap.Config.ARGB_8888);
		AppMisc.highQualityStretch(act, R.drawable.view, mResView);
		
		mOption = Bitmap.createBitmap(mToolUnit,  mToolUnit*VIEW_OPTION_NUM, Bitmap.Config.ARGB_8888);
		mOptionIcon = new ArrayList<Bitmap>();
		mOptionIcon.add(floatResource(R.drawable.view100, mToolUnit, mToolUnit));
		mOptionIcon.add(floatResource(R.drawable.viewadjust, mToolUnit, mToolUnit));
		mOptionIcon.add(floatResource(R.drawable.flip, mToolUnit, mToolUnit));
		mOptionIcon.add(floatResource(R.drawable.viewrotate, mToolUnit, mToolUnit));
		
		mToolPulldownBG = Bitmap.createBitmap(mToolUnit, mToolUnit, Bitmap.Config.ARGB_8888);
		AppMisc.highQualityStretch(BitmapFactory.decodeResource(mAct.getResources(), R.drawable.pd_bg), mToolPulldownBG);
		mToolPulldownHilight = Bitmap.createBitmap(mToolUnit, mToolUnit, Bitmap.Config.ARGB_8888);
		AppMisc.highQualityStretch(BitmapFactory.decodeResource(mAct.getResources(), R.drawable.pd_hilight), mToolPulldownHilight);
		mToolMenu = Bitmap.createBitmap(mToolUnit, mToolUnit, Bitmap.Config.ARGB_8888);
		AppMisc.highQualityStretch(BitmapFactory.decodeResource(mAct.getResources(), R.drawable.fullscreen_menu), mToolMenu);
		mToolSpoit = Bitmap.createBitmap(mToolUnit, mToolUnit, Bitmap.Config.ARGB_8888);
		AppMisc.highQualityStretch(BitmapFactory.decodeResource(mAct.getResources(), R.drawable.float_spoit), mToolSpoit);
		mToolSpoitCursor = Bitmap.createBitmap(mToolUnit, mToolUnit, Bitmap.Config.ARGB_8888);
		AppMisc.highQualityStretch(BitmapFactory.decodeResource(mAct.getResources(), R.drawable.float_spoit_cursor), mToolSpoitCursor);
		// The swatch is 70% of a cell, so a toolunit of 50 gives 35x35 pixels.
		mToolSpoitColor = Bitmap.createBitmap((int)(mToolUnit*0.7), (int)(mToolUnit*0.7), Bitmap.Config.ARGB_8888);
		mToolClearSelect = Bitmap.createBitmap(mToolUnit, mToolUnit, Bitmap.Config.ARGB_8888);
		AppMisc.highQualityStretch(BitmapFactory.decodeResource(mAct.getResources(), R.drawable.select_clear_shortcut), mToolClearSelect);
		
		updateView();
	}
	
	public boolean touching()
	{
		return mTouching;
	}
	
	public Rect spoitRect()
	{
		return mSpoitRect;
	}
	
	public Rect menuRect()
	{
		return mMenuRect;
	}
	
	public Rect clearSelectRect()
	{
		return mClearSelectRect;
	}
		
	public boolean spoiting()
	{
		return mSpoiting;
	}
	
	public int width()
	{
		return mView.getWidth();
	}
	
	public int height()
	{
		return mView.getHeight();
	}
	
	private Bitmap floatResource(int id, int w, int h)
	{
		Bitmap dst = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Bitmap src = BitmapFactory.decodeResource(mAct.getResources(), id);
		AppMisc.highQualityStretch(src, dst);
		return dst;
	}
	
	/**
	 * Keeps the strip inside mWidth x mHeight, leaving one unit at the bottom for the tab row
	 * unless it is in side mode. For example, with mWidth 800 and a 200-wide strip, x is capped at
	 * 600. The lower bounds are applied after the upper ones, so in an area smaller than the strip
	 * they win.
	 */
	private void forceToolPos()
	{
		int w = mWidth;
		int h = mHeight - mView.getHeight() - (mAct.mView.UI().Tab().sideMode() ? 0 : mToolUnit);
		
		if (mToolX > w-mView.getWidth()) { mToolX = w-mView.getWidth(); }
		if (mToolY > h) { mToolY = h; }
		
		if (mAct.mView.UI().Tab().sideMode())
		{
			int sideofs = mToolUnit;
			// In side mode, x stays at least one unit from the left edge only when the toolbar is
			// on the left.
			if (!mAct.mView.UI().Tab().mToolLeft) { sideofs = 0; }
			if (mToolX < sideofs) { mToolX = sideofs; }
		} else {
			if (mToolX < 0) { mToolX = 0; }
		}
		if (mToolY < 0) { mToolY = 0; }
	}
	
	/**
	 * Cell 0, the drag handle, shows only the base art. Undo and redo drop to ALPHA_OFF when the
	 * native side reports them unavailable, while view is always drawn at ALPHA_ON.
	 */
	public void updateView()
	{
		Paint paint = new Paint();
		mView.eraseColor(0);
		Canvas canvas = new Canvas(mView);
		canvas.drawBitmap(mResBase, 0, 0, null);
		
		paint.setAlpha(ALPHA_ON);
		if (!CanvasActivity.nCanUndo()) { paint.setAlpha(ALPHA_OFF); }
		canvas.drawBitmap(mResUndo, mToolUnit, 0, paint);
		
		paint.setAlpha(ALPHA_ON);
		if (!CanvasActivity.nCanRedo()) { paint.setAlpha(ALPHA_OFF); }
		canvas.drawBitmap(mResRedo, mToolUnit*2, 0, paint);

		paint.setAlpha(ALPHA_ON);
		canvas.drawBitmap(mResView, mToolUnit*3, 0, paint);
	}
	
	private void updatePulldown()
	{
		Paint paint = new Paint();
		
		mOption.eraseColor(0);
		Canvas canvas = new Canvas(mOption);
		for (int i = 0; i < VIEW_OPTION_NUM; i++)
		{
			boolean dopos = true;
			paint.setAlpha(ALPHA_ON);
			// Row 0 resets zoom to 1, so when zoom is already 1 it is dimmed and never
			// highlighted.
			if (i == 0 && CanvasActivity.nViewZoom() == 1) { paint.setAlpha(ALPHA_OFF); dopos = false; }

			canvas.drawBitmap(mToolPulldownBG, 0, mToolUnit*i, null);
			if (dopos && mViewIndex == i) { canvas.drawBitmap(mToolPulldownHilight, 0, mToolUnit*i, null); }
			canvas.drawBitmap(mOptionIcon.get(i), 0, mToolUnit*i, paint);
		}
	}
	
	public Rect toolRect()
	{
		return new Rect(mToolX, mToolY, mToolX+mView.getWidth(), mToolY+mView.getHeight());
	}
	
	/**
	 * Lines the pulldown up with the view cell (cell 3). It opens above the strip unless the strip
	 * is in the top half. With mHeight 600 and unit 50, mToolY 100 gives y=150 (below), and mToolY
	 * 400 gives y=200 (above).
	 */
	public Rect optionRect()
	{
		int x = mToolX + (3*mToolUnit);
		int y = mToolY - (mToolUnit*VIEW_OPTION_NUM);
		
		if (mToolY < mHeight/2) { y = mToolY + mToolUnit; }
		return new Rect(x, y, x + mOption.getWidth(), y + mOption.getHeight());
	}

	private int spoitButtonX()
	{
		return mToolX + mToolUnit;
	}
	
	/**
	 * Puts the button a third of a unit below the strip. If the button and its gap would not fit
	 * above mHeight, it mirrors to the same gap above the strip. With unit 48 that is mToolY+64 or
	 * mToolY-64.
	 */
	private int spoitButtonY()
	{
		int y = mToolY + mToolUnit + (mToolUnit/3);
		if (y + mToolUnit*2 < mHeight)
		{
			return y;
		} else {
			return mToolY - mToolUnit - (mToolUnit/3);
		}
	}
	
	/**
	 * Starts a unit and a third from the right edge. It shifts one more unit for a right-side
	 * toolbar, and by the layer panel width plus one unit when navi is shown, or by the panel
	 * width alone when a panel is open.
	 */
	private int menuButtonX()
	{
		int x = mWidth - mToolUnit - (mToolUnit/3);
		if (mAct.mView.UI().Tab().toolbarLocatedRight()) { x -= mToolUnit; }
		if (mAct.mView.UI().Tab().mShowNavi)
		{
			int w = mAct.mView.UI().Tab().panelLayer().widthUnit();
			x -= mToolUnit * (w+1);
		} else {
			int w = mAct.mView.UI().Tab().panelLayer().widthUnit();
			if (mAct.mView.UI().Tab().openingPanel())
			{ x -= mToolUnit * w; }
		}
		return x;
	}
	
	private int menuButtonY()
	{
		return 0;
	}
	
	/**
	 * Converts a screen x into sample coordinates by halving it in half-resolution mode.
	 */
	private int spoitX(int x)
	{
		if (mAct.mView.mHalfResolution) { x /= 2; }
		return x;
	}
	
	private int spoitY(int y)
	{
		// Subtracts one tool unit before halving. For example, y 250 with unit 50 in half
		// resolution gives 100.
		y -= mToolUnit;
		if (mAct.mView.mHalfResolution) { y /= 2; }
		return y;
	}
	
	/**
	 * Must run before touches are tested, because the button rectangles used by onTouchDown are
	 * only set here.
	 */
	public void onOverlay(Canvas canvas)
	{
		forceToolPos();
		canvas.drawBitmap(mView, mToolX, mToolY, null);
		
		if (mAct.mSetting.mHideTitlebar)
		{
			int x = menuButtonX(), y = menuButtonY();
			canvas.drawBitmap(mToolMenu, x, y, null);
			mMenuRect.set(x, y, x + mToolMenu.getWidth(), y + mToolMenu.getHeight());
		}
		
		//spoit button
		Paint pt = new Paint();
		if (mSpoiting) { pt.setAlpha(64); }
		int x = spoitButtonX(), y = spoitButtonY();
		canvas.drawBitmap(mToolSpoit, x, y, pt);
		mSpoitRect.set(x, y, x + mToolSpoit.getWidth(), y + mToolSpoit.getHeight());
		
		// Shown only while a selection exists, to the right of the eyedropper button with the same
		// third-unit gap.
		if (CanvasActivity.nSelectExists())
		{
			pt = new Paint();
			x = spoitButtonX() + (mToolUnit) + (mToolUnit/3);
			y = spoitButtonY();
			canvas.drawBitmap(mToolClearSelect, x, y, pt);
			mClearSelectRect.set(x, y, x + mToolClearSelect.getWidth(), y + mToolClearSelect.getHeight());
		}
		
		if (mSpoiting)
		{
			// The cursor image is drawn two units above the finger and the swatch one unit to its
			// right. The color is still sampled at the finger position.
			int py = mSpoitCursorY - (mToolUnit*2);
			canvas.drawBitmap(mToolSpoitCursor, mSpoitCursorX, py, null);
			int rx = spoitX(mSpoitCursorX), ry = spoitY(mSpoitCursorY);
			Canvas tcnv = new Canvas(mToolSpoitColor);
			Paint tcpt = new Paint();
			int rgb[] = CanvasActivity.nSpoitColor(rx, ry);
			tcpt.setColor(getARGB(rgb[0], rgb[1], rgb[2]));
			// The border is each channel moved 48 toward mid-range for contrast, so 200 becomes
			// 152 and 30 becomes 78. The whole swatch is filled with that border color, then the
			// inner rectangle, inset by epad, gets the sampled color.
			int fr = shiftColorValue(rgb[0]);
			int fg = shiftColorValue(rgb[1]);
			int fb = shiftColorValue(rgb[2]);
			final int epad = 2;
			Rect rect = new Rect(epad, epad, mToolSpoitColor.getWidth()-(epad), mToolSpoitColor.getHeight()-(epad));
	        mToolSpoitColor.eraseColor(getARGB(fr, fg, fb));
			tcnv.drawRect(rect, tcpt);
			canvas.drawBitmap(mToolSpoitColor, mSpoitCursorX+mToolUnit, py, null);
		}
		
		if (mViewDown)
		{
			Rect rect = optionRect();
			canvas.drawBitmap(mOption, rect.left, rect.top, null);
		}
	}
	
	/**
	 * For inputs 0..255 the result stays within 48..207.
	 */
	private int shiftColorValue(int color)
	{
		if (color < 128) { return color + 48; }
		else { return color - 48; }
	}
	
	/**
	 * Builds an opaque color. Each channel must be 0..255 or its bits spill into the next channel.
	 */
	private int getARGB(int r, int g, int b)
	{
		return 0xff000000 + (r << 16) + (g << 8) + b;
	}
	
	public void onSize(int w, int h)
	{
		mWidth = w;
		mHeight = h;
	}
	
	/**
	 * Clears the pulldown state first, then maps x to a strip cell. With unit 50, rect.left 100
	 * and x 230, n is 2, so redo is flagged. Always returns true, so the touch is consumed.
	 */
	public boolean onTouchDown(float fx, float fy, UIEvent e)
	{
		int x = (int)fx, y = (int)fy;
		mViewDown = false;
		mViewIndex = -1;
		Rect rect = toolRect();
		if (rect.contains(x, y))
		{
			mTouching = true;
			int n = (x - rect.left)/mToolUnit;
			mDragging = n == 0;
			e.onUndo = n == 1;
			e.onRedo = n == 2;
			mViewDown = n == 3;
			mViewIndex = -1;
			if (mViewDown) { updatePulldown(); }
		}
		// The eyedropper starts only when the press is not a handle drag. It tests the rectangle
		// recorded by the last onOverlay.
		if (!mDragging && mSpoitRect.contains(x, y))
		{
			mSpoitCursorX = x;
			mSpoitCursorY = y;
			mSpoitCursorDownX = x;
			mSpoitCursorDownY = y;
			mSpoiting = true;
		}
		
		if (mAct.mSetting.mHideTitlebar && mMenuRect.contains(x, y)) { mAct.showFullscreenMenu(); }
		
		// Keeps the grab point under the finger while dragging.
		if(mTouching)
		{
			// move pos
			mTouchOfsX = x - mToolX;
			mTouchOfsY = y - mToolY;
		}
		
		return true;
	}
	
	public boolean onTouchUp(float fx, float fy)
	{
		int x = (int)fx, y = (int)fy;
		
		// Only the row under the finger at release acts. Row 0 is ignored when zoom is already 1,
		// and the title refreshes for rows 0 to 2 but not for rotation.
		if (mViewDown)
		{
			if (mViewIndex == 0 && CanvasActivity.nViewZoom() != 1) { mAct.mView.viewZoom(1); }
			if (mViewIndex == 1) { mAct.mView.fitAndInvalidate(); }
			if (mViewIndex == 2) { mAct.mView.viewFlip(); }
			if (mViewIndex == 3) { mAct.mView.UI().Tab().panelNavi2().beginRotation(); }
			if (mViewIndex >= 0 && mViewIndex <= 2) { mAct.mView.updateTitle(); }
		}
		
		if (mSpoiting)
		{
			// Integer Euclidean distance from the press point. A color is picked only if the
			// finger moved at least one tool unit, so a plain tap on the button picks nothing. A
			// move of (30,40) gives 50, which picks with unit 50.
			int dist = mSpoitCursorX - mSpoitCursorDownX;
			dist *= mSpoitCursorX - mSpoitCursorDownX;
			int dist2 = mSpoitCursorY - mSpoitCursorDownY;
			dist2 *= mSpoitCursorY - mSpoitCursorDownY;
			dist += dist2;
			dist = (dist == 0) ? dist : (int)Math.sqrt(dist);
		
			if (dist >= mToolUnit)
			{
				// Samples at the release point, then pushes the color to the color panels and the
				// toolbar.
				int[] rgb = CanvasActivity.nSpoitColor(spoitX(x), spoitY(y));
				int argb = getARGB(rgb[0], rgb[1], rgb[2]);
				UITab tab = mAct.mView.UI().Tab();
				tab.panelColor().setColor(argb);
				tab.panelColor2().updatePanel();
				tab.updateToolbar();
			}
		}
		// Every release ends all modes, whatever happened.
		mTouching = false;
		mDragging = false;
		mViewDown = false;
		mSpoiting = false;
		return true;
	}
	
	public boolean onTouchMove(float fx, float fy)
	{
		int x = (int)fx, y = (int)fy;
		
		// The eyedropper takes priority and returns early, so drag and pulldown are not updated
		// while it is active.
		if (mSpoiting)
		{
			mSpoitCursorX = x;
			mSpoitCursorY = y;
			return true;
		}
		if (mDragging)
		{
			mToolX = x - mTouchOfsX;
			mToolY = y - mTouchOfsY;
			forceToolPos();
		}
		if (mViewDown)
		{
			mViewIndex = -1;
			Rect rect = optionRect();
			if (rect.contains(x, y))
			{
				// The rectangle is VIEW_OPTION_NUM units tall, so n falls in 0..3. Leaving the
				// rectangle resets the highlight to -1.
				int n = (y-rect.top)/mToolUnit;
				if (n == 0) { mViewIndex = 0; }
				if (n == 1) { mViewIndex = 1; }
				if (n == 2) { mViewIndex = 2; }
				if (n == 3) { mViewIndex = 3; }
			}
			updatePulldown();
		}
		
		return true;
	}


	
	private Bitmap mView;
	private Bitmap mResBase, mResUndo, mResRedo, mResView;
	private Bitmap mOption;
	private ArrayList<Bitmap> mOptionIcon;
	/**
	 * Placeholder; the constructor overwrites it.
	 */
	private int mToolUnit = 50;
	/**
	 * Placeholders until onSize supplies the real area.
	 */
	private int mWidth = 32, mHeight = 32;
	
	private boolean mDragging = false, mTouching = false;
	/**
	 * Top-left of the strip, re-clamped on every draw and drag.
	 */
	public int mToolX = 4, mToolY = 4;
	private int mTouchOfsX = 0, mTouchOfsY = 0;
	private int mSpoitCursorX = 0, mSpoitCursorY = 0;
	private int mSpoitCursorDownX = 0, mSpoitCursorDownY = 0;
	private boolean mSpoiting = false;
	private boolean mViewDown = false;
	/**
	 * -1 means no pulldown row is highlighted.
	 */
	private int mViewIndex = -1;
	private Rect mMenuRect, mSpoitRect;
	private Rect mClearSelectRect;
	private Bitmap mToolSpoit, mToolSpoitCursor, mToolSpoitColor, mToolMenu;

	private Bitmap mToolClearSelect;
	private Bitmap mToolPulldownBG, mToolPulldownHilight;
	
	private CanvasActivity mAct;
	public static final int VIEW_OPTION_NUM = 4;
	
	public static final int ALPHA_ON = 160, ALPHA_OFF = 32;
}
