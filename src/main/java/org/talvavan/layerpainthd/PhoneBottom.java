/*
 * Draws and handles the bottom button bar of the phone UI. The bar is seven equal-width buttons
 * rendered into an offscreen bitmap, which overlay() copies to the bottom edge of the full drawing
 * area. resize() must run before any other drawing or sizing call, because it creates mView and
 * the icons. updatePanel() redraws the whole bar from the current flags and undo, redo and mirror
 * state. Touches map an x position to a button index, which either triggers an action on the
 * canvas view or toggles a panel flag and asks the parent's layer UI to relayout.
 */
package org.talvavan.layerpainthd;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

public class PhoneBottom
{
	private UIPhone mParent;
	// 気持ち暗めのグレーにする
	public static final int BG_COLOR = 0xff404040;
	private int mFullWidth = 100;
	private int mFullHeight = 100;
	private Bitmap mView;
	/**
	 * Panel flags. Color, option and tool are mutually exclusive, while the layer flag toggles
	 * independently of them.
	 */
	private boolean mLayerVisible = false;
	private boolean mColorVisible = false;
	private boolean mOptionVisible = false;
	private boolean mToolVisible = false;
	public PhoneBottom(UIPhone parent)
	{
		mParent = parent;
	}
	public int width()
	{
		return mView.getWidth();
	}
	public int height()
	{
		return mView.getHeight();
	}
	public boolean layerVisible() { return mLayerVisible; }
	public boolean colorVisible() { return mColorVisible; }
	public boolean optionVisible() { return mOptionVisible; }
	public boolean toolVisible() { return mToolVisible; }
	/**
	 * Clears all four panel flags and redraws, so that no highlight remains.
	 */
	public void closePanel()
	{
		mLayerVisible = false;
		mColorVisible = false;
		mOptionVisible = false;
		mToolVisible = false;
		updatePanel();
	}
	private Bitmap mIconColor;
	private Bitmap mIconUndo;
	private Bitmap mIconRedo;
	private Bitmap mIconFlip;
	private Bitmap mIconLayer;
	private Bitmap mIconOption;
	private Bitmap mIconTool;
	private Bitmap mIconHilight;
	/**
	 * Recycles the previous tool bitmap before replacing it, so that bitmap must not be in use
	 * elsewhere. The new icon goes through UIPhone.fitHeight with fitM(), then the bar is redrawn.
	 */
	public void updateToolIcon(Bitmap icon)
	{
		if (mIconTool != null)
		{
			mIconTool.recycle();
		}
		mIconTool = UIPhone.fitHeight(icon, fitM());
		updatePanel();
	}
	/**
	 * Places the bar flush with the bottom of the full area. For example, with fullH 1200 and a
	 * 75-pixel bar, the rect spans y 1125 to 1200.
	 */
	public Rect rect()
	{
		int bottomY = mFullHeight - mView.getHeight();
		return new Rect(0, bottomY, 0 + mView.getWidth(), bottomY + mView.getHeight());
	}
	/**
	 * Uses integer division, so up to 6 pixels at the right edge belong to no button when the
	 * width isn't a multiple of 7.
	 */
	public int buttonWidth()
	{
		return mFullWidth / 7;
	}
	/**
	 * In side mode the height follows the full height instead. For example, with fullW 700 outside
	 * side mode, the button is 100 wide and 75 high.
	 */
	public int buttonHeight()
	{
		if (mParent.sideMode())
		{
			return mFullHeight / 7;
		}
		else
		{
			return (int)(buttonWidth() * 0.75);
		}
	}
	/**
	 * Icon edge length. For example, a 75-pixel button height gives int(75 * 0.8) = 60.
	 */
	private int fitM()
	{
		return (int)(buttonHeight() * 0.8);
	}
	public static final int INDEX_COLOR = 0;
	public static final int INDEX_UNDO = 1;
	public static final int INDEX_REDO = 2;
	public static final int INDEX_FLIP = 3;
	public static final int INDEX_LAYER = 4;
	public static final int INDEX_OPTION = 5;
	public static final int INDEX_TOOL = 6;
	
	/**
	 * The bar bitmap is the full width by one button height. All icons except the tool icon are
	 * stretched from drawables to fitM() squares, so buttonHeight() must already reflect the new
	 * sizes when this runs.
	 */
	public void resize(int fullW, int fullH)
	{
		mFullWidth = fullW;
		mFullHeight = fullH;
		if (mView != null)
		{
			mView.recycle();
		}
		mView = Bitmap.createBitmap(mFullWidth, buttonHeight(), Bitmap.Config.ARGB_8888);
		CanvasActivity act = mParent.act();
		int m = fitM();
		mIconColor = Bitmap.createBitmap(m, m, Bitmap.Config.ARGB_8888);
		UIPhone.highQualityStretch(act, R.drawable.bottom_color, mIconColor);
		mIconUndo = Bitmap.createBitmap(m, m, Bitmap.Config.ARGB_8888);
		UIPhone.highQualityStretch(act, R.drawable.bottom_undo, mIconUndo);
		mIconRedo = Bitmap.createBitmap(m, m, Bitmap.Config.ARGB_8888);
		UIPhone.highQualityStretch(act, R.drawable.bottom_redo, mIconRedo);
		mIconFlip = Bitmap.createBitmap(m, m, Bitmap.Config.ARGB_8888);
		UIPhone.highQualityStretch(act, R.drawable.bottom_flip, mIconFlip);
		mIconLayer = Bitmap.createBitmap(m, m, Bitmap.Config.ARGB_8888);
		UIPhone.highQualityStretch(act, R.drawable.bottom_layer, mIconLayer);
		mIconOption = Bitmap.createBitmap(m, m, Bitmap.Config.ARGB_8888);
		UIPhone.highQualityStretch(act, R.drawable.bottom_option, mIconOption);
		
		// The tool icon starts as a 10×10 green bitmap until updateToolIcon is called.
		mIconTool = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
		mIconTool.eraseColor(Color.GREEN);
		
		
		mIconHilight = Bitmap.createBitmap(m, m, Bitmap.Config.ARGB_8888);
		UIPhone.highQualityStretch(act, R.drawable.bottom_hilight, mIconHilight);
		
		updatePanel();
	}
	/**
	 * Colors shown in the color button's swatch; public so the owner can set them before calling
	 * updatePanel.
	 */
	public int mForeColor = Color.BLACK;
	public int mBgColor = Color.WHITE;
	/**
	 * Each cell is inset by 2 pixels and filled with the theme color, then the icon is offset from
	 * that inset corner. For example, with w 100 and a 60-pixel icon, the icon's left edge is at
	 * left + 2 + 50 - 30 = left + 22.
	 */
	private void updatePanel7(Paint paint, Canvas canvas)
	{
		int w = mFullWidth / 7;
		int h = mView.getHeight();
		for (int i = 0; i < 7; ++i)
		{
			int left = w * i;
			Rect rect = new Rect(left + 2, 2, left + w - 2, 0 + h - 2);
			canvas.drawRect(rect, paint);
			rect.left += (buttonWidth() / 2) - (mIconColor.getWidth() / 2);
			// Centering uses mIconColor's size for every button, including the tool icon, whose
			// size may differ.
			rect.top += (buttonHeight() / 2) - (mIconColor.getHeight() / 2);
			if (i == INDEX_COLOR)
			{
				// The fore/background swatch is a square 85% of the icon width, centred, then
				// raised by an eighth of its size. For m = 60: size = 51, x0 = left + 5, y0 = top -
				// 1.
				int iconW = mIconColor.getWidth();
				int size = (int)(mIconColor.getWidth() * 0.85);
				int x0 = rect.left + (iconW / 2) - (size / 2);
				int y0 = rect.top + (iconW / 2) - (size / 2) - (size / 8);
				canvas.drawBitmap(mIconColor, rect.left, rect.top, null);
				if (colorVisible())
				{
					canvas.drawBitmap(mIconHilight, rect.left, rect.top, null);
				}
				UI.drawForeBG(mForeColor, mBgColor, canvas, x0, y0, size);
			}
			// Undo and redo icons are drawn at alpha 64 when the static CanvasActivity queries
			// report nothing to undo or redo.
			if (i == INDEX_UNDO)
			{
				Paint p = new Paint();
				if (!CanvasActivity.nCanUndo())
				{
					p.setAlpha(64);
				}
				canvas.drawBitmap(mIconUndo, rect.left, rect.top, p);
			}
			if (i == INDEX_REDO)
			{
				Paint p = new Paint();
				if (!CanvasActivity.nCanRedo())
				{
					p.setAlpha(64);
				}
				canvas.drawBitmap(mIconRedo, rect.left, rect.top, p);
			}
			if (i == INDEX_FLIP)
			{
				canvas.drawBitmap(mIconFlip, rect.left, rect.top, null);
				// The highlight on the flip button follows the mirror state reported by
				// CanvasActivity, not a local flag.
				if (CanvasActivity.nInMirror())
				{
					canvas.drawBitmap(mIconHilight, rect.left, rect.top, null);
				}
			}
			if (i == INDEX_LAYER)
			{
				canvas.drawBitmap(mIconLayer, rect.left, rect.top, null);
				if (layerVisible())
				{
					canvas.drawBitmap(mIconHilight, rect.left, rect.top, null);
				}
			}
			if (i == INDEX_OPTION)
			{
				canvas.drawBitmap(mIconOption, rect.left, rect.top, null);
				if (optionVisible())
				{
					canvas.drawBitmap(mIconHilight, rect.left, rect.top, null);
				}
			}
			if (i == INDEX_TOOL)
			{
				canvas.drawBitmap(mIconTool, rect.left, rect.top, null);
				if (toolVisible())
				{
					canvas.drawBitmap(mIconHilight, rect.left, rect.top, null);
				}
			}
		}
	}
	/**
	 * Erases to BG_COLOR first, so the 2-pixel gaps between cells show the dark gray and the cells
	 * show the theme color.
	 */
	public void updatePanel()
	{
		mView.eraseColor(BG_COLOR);
		Canvas canvas = new Canvas(mView);
		Paint paint = new Paint();
		paint.setColor(mParent.colorTheme());
		updatePanel7(paint, canvas);
	}
	public void overlay(Canvas canvas)
	{
		Rect rect = rect();
		canvas.drawBitmap(mView, rect.left, rect.top, null);
	}
	/**
	 * Redraws after undoing so that the undo and redo icons' dimming matches the new history.
	 */
	public void onUndo()
	{
		CanvasActivity act = mParent.act();
		act.mView.doUndo();
		updatePanel();
	}
	public void onRedo()
	{
		CanvasActivity act = mParent.act();
		act.mView.doRedo();
		updatePanel();
	}
	/**
	 * Does not redraw the bar itself. The highlights come from these flags the next time
	 * updatePanel runs.
	 */
	private void onTouchDown7(int n)
	{
		if (n == INDEX_UNDO) { onUndo(); }
		if (n == INDEX_REDO) { onRedo(); }
		if (n == INDEX_FLIP)
		{
			CanvasActivity act = mParent.act();
			act.mView.viewFlip();
		}
		if (n == INDEX_LAYER)
		{
			mLayerVisible = !mLayerVisible;
			mParent.layer().resizeUI();
		}
		// Opening color closes option and tool before toggling.
		if (n == INDEX_COLOR)
		{
			mOptionVisible = false;
			mToolVisible = false;
			mColorVisible = !mColorVisible;
			mParent.layer().resizeUI();
		}
		if (n == INDEX_OPTION)
		{
			mColorVisible = false;
			mToolVisible = false;
			mOptionVisible = !mOptionVisible;
			mParent.layer().resizeUI();
		}
		if (n == INDEX_TOOL)
		{
			mColorVisible = false;
			mOptionVisible = false;
			mToolVisible = !mToolVisible;
			mParent.layer().resizeUI();
		}
	}
	/**
	 * Only x decides the button. An x in the leftover right strip, such as 702 with fullW 703
	 * (button width 100), gives index 7, which matches no button and does nothing.
	 */
	public void onTouchDown(int x, int y)
	{
		int n = x / buttonWidth();
		onTouchDown7(n);
	}
	/**
	 * The flip itself happens on touch down; release only refreshes the title, and only when it
	 * lands on the flip button.
	 */
	public void onTouchUp(int x, int y)
	{
		int n = x / buttonWidth();
		if (n == INDEX_FLIP)
		{
			CanvasActivity act = mParent.act();
			act.mView.updateTitle();
		}
	}
}
