/*
 * Lays out, draws and routes touches for the painting screen's tool strip and its floating panels.
 * The color, second color, palette and brush option panels hang from the left edge, and the
 * navigation and layer panels hang from the right edge. onResize must run first: it rebuilds every
 * panel at the parent's tool unit, then the toolbar bitmaps and the brush preview, and most other
 * methods dereference those objects. Panel rectangles are computed on demand from the toolbar
 * side, side mode and which panels are open, so drawing (onOverlay) and touch routing (onDown,
 * onMove, onUp) share one geometry. The current tool lives in native code, with the eraser kept as
 * the native brush plus an eraser flag on the option panel.
 */
package org.talvavan.layerpainthd;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Rect;

// Tool panels at side/bottom

public class UITab
{
	/**
	 * Only stores references; no panel or bitmap exists until onResize runs.
	 */
	public UITab(UI parent, CanvasActivity act) {
		mParent = parent;
		mAct = act;
	}

	/**
	 * Rebuilds every panel at the parent's current tool unit, then the toolbar and brush preview
	 * bitmaps, recycling the old ones first. The toolbar must be built before updateToolbar draws
	 * into it.
	 */
	public void onResize(int w, int h, int percent)
	{
		int unit = mParent.mToolUnit;
		
		if (mPanelColor != null) { mPanelColor.recycle(); }
		mPanelColor = new TabColor(unit, mAct);
		
		if (mPanelPalette != null) { mPanelPalette.recycle(); }
		mPanelPalette = new TabPalette(unit, mAct);
		
		if (mPanelColor2 != null) { mPanelColor2.recycle(); }
		mPanelColor2 = new TabColor2(unit, mAct);
		
		// The option panel saves its brush before being recycled so the brush survives the
		// rebuild.
		if (mPanelOption != null) { 
				mPanelOption.saveBrush();
				mPanelOption.recycle(); 
		}
		mPanelOption = new TabOption(unit, mAct);
		
		if (mPanelNavi != null) { mPanelNavi.recycle(); }
		mPanelNavi = new TabNavi(unit, mAct);
				
		if (mPanelNavi2 != null) { mPanelNavi2.recycle(); }
		mPanelNavi2 = new TabNavi2(unit, mAct);
				
		if (mPanelLayer != null) { mPanelLayer.recycle(); }
		mPanelLayer = new TabLayer(unit, mAct);
		
		initToolbar();
		updateToolbar();
		
		// Preview is two thirds of w, shrunk by another two thirds in landscape, and one third as
		// tall. For example, w=1200 gives 800x266 in portrait and 532x177 in landscape.
		int previewW = w / 3 * 2;
		if (mParent.mWidth > mParent.mHeight) {
			previewW = previewW / 3 * 2;
		}
		if (mBrushPreview != null) mBrushPreview.recycle();
		mBrushPreview = Bitmap.createBitmap(previewW, previewW / 3, Bitmap.Config.ARGB_8888);
		
		// The stroke area is the preview minus a square of the preview's height, which
		// updateBrushPreview keeps for the size circle. 800x266 leaves 534x266.
		if (mBrushPreviewStroke != null) mBrushPreviewStroke.recycle();
		mBrushPreviewStroke = Bitmap.createBitmap(
				mBrushPreview.getWidth() - mBrushPreview.getHeight(),
				mBrushPreview.getHeight(), Bitmap.Config.ARGB_8888);		
		
		// true asks native code to render a fresh stroke into the new stroke bitmap.
		updateBrushPreview(true);
	}

	public TabColor panelColor() { return mPanelColor; }
	public TabColor2 panelColor2() { return mPanelColor2; }
	public TabPalette panelPalette() { return mPanelPalette; }
	public TabOption panelOption() { return mPanelOption; }
	public TabNavi panelNavi() { return mPanelNavi; }
	public TabNavi2 panelNavi2() { return mPanelNavi2; }
	public TabLayer panelLayer() { return mPanelLayer; }
	public boolean openingPanel() { return mOpeningPanel; }
	public void closePanel() { mOpeningPanel = false; }
	public boolean openingColor() { return mOpeningColor; }
	public void closeColor() { mOpeningColor = false; }

	/**
	 * Native code only knows the brush, so the eraser is reported as TOOL_BRUSH + 1 (TOOL_ERASER)
	 * when the option panel is in eraser mode.
	 */
	public int getTool() { 
		int tool = CanvasActivity.nGetTool();
		if (tool == TOOL_BRUSH) {
			if (panelOption().isEraser()) tool ++;
		}
		return tool;
	}
	/**
	 * Maps a toolbar tool index onto the native tool. Passing false for updateToolbar lets a
	 * caller that redraws the toolbar itself skip the extra redraw.
	 */
	public void setTool(int tool, boolean updateToolbar) { 
		// Read before the native tool changes, so a switch between brush-like and other tools can
		// be detected below.
		boolean prevBrush = isBrushTool(getTool());
		boolean currentBrush = isBrushTool(tool);
		
		if (tool == TOOL_BRUSH) { 
			CanvasActivity.nSetTool(TOOL_BRUSH); 
			panelOption().setBrush();
			updateBrushPreview(true);
			}
		// The eraser is the native brush with the option panel switched to eraser mode, and the
		// preview is rebuilt for the eraser's brush.
		if (tool == TOOL_ERASER) {
			CanvasActivity.nSetTool(TOOL_BRUSH); 
			panelOption().setEraser();
			updateBrushPreview(true);
		}
		if (tool == TOOL_MOVE) CanvasActivity.nSetTool(TOOL_MOVE);
		if (tool == TOOL_FILL) CanvasActivity.nSetTool(TOOL_FILL);
		if (tool == TOOL_BUCKET) CanvasActivity.nSetTool(TOOL_BUCKET);
		if (tool == TOOL_GRAD) CanvasActivity.nSetTool(TOOL_GRAD);
		if (tool == TOOL_SELECT) CanvasActivity.nSetTool(TOOL_SELECT);
		if (tool == TOOL_WAND) CanvasActivity.nSetTool(TOOL_WAND);
		if (updateToolbar) updateToolbar();
		
		// With snapping on, the view is repainted only when the tool crosses between brush/eraser
		// and the other tools.
		int snapMode = CanvasActivity.nGetSnapMode();
		if (snapMode != 0 && prevBrush != currentBrush) {
			mAct.mView.paintAndInvalidate();
		}
	}
	
	/**
	 * Side mode puts the toolbar in a vertical strip; mToolAlwaysLR forces it even in portrait.
	 */
	public boolean sideMode() { // in horizontal screen
		if (mToolAlwaysLR) { return true; }
		return mParent.mWidth > mParent.mHeight;
	}
	/**
	 * Total time the brush preview stays visible after a change, half of it at full opacity (see
	 * onOverlay2).
	 */
	private long brushPreviewMs() { 
		if (mAct.mSetting.mHideBrushQuick) {
			return 500;
		} else {
			return 1500; 
		}
	}
	
	public boolean toolbarLocatedRight() {
		return sideMode() && !mToolLeft;
	}
	
	/**
	 * Screen rectangle of the toolbar bitmap, used for hit-testing in onDown.
	 */
	public Rect toolRect() {
		int x = 0;
		int y = 0;
		// In bottom mode the toolbar is as wide as the screen, so this still yields 0.
		if (!mToolLeft) x = mParent.mWidth - mToolbar.getWidth();
		if (!sideMode()) y = mParent.mHeight - mParent.mToolUnit;
		return new Rect(x, y, x + mToolbar.getWidth(), y + mToolbar.getHeight());		
	}

	public int toolBarX() {
		if (sideMode() && !mToolLeft) {
			return mParent.mWidth - mToolbar.getWidth(); 
		}
		return 0;
	}

	public int toolBarY() {
		if (!sideMode()) {
			return mParent.mHeight - mToolbar.getHeight();
		}
		return 0;
	}
	
	/**
	 * Panels on the left start after the toolbar only when it is a left-hand vertical strip;
	 * otherwise they start at 0.
	 */
	public int leftPanelX() { 
		int margin = mToolbar.getWidth(); 
		if (!mToolLeft) margin = 0;
		if (!sideMode()) margin = 0;
		return margin;
	}

	/**
	 * Right-side panels are aligned to the layer panel's width and pushed left by the toolbar when
	 * it sits on the right.
	 */
	public int rightPanelX() { 
		int margin = mParent.mWidth - mPanelLayer.width();
		if (sideMode() && !mToolLeft) { 
			margin -= mToolbar.getWidth();
		}
		return margin;
	}
	
	public Rect colorPanelRect()
	{
		int leftMargin = leftPanelX();
		return new Rect(
				leftMargin + 0,
				0,
				leftMargin + 0 + mPanelColor.width(),
				0 + mPanelColor.height());
	}
	
	public Rect colorPanel2Rect()
	{
		int leftMargin = leftPanelX();
		return new Rect(
				leftMargin + mPanelColor.width(),
				0,
				leftMargin + mPanelColor.width() + mPanelColor2.width(),
				0 + mPanelColor2.height());
	}
	
	public Rect palettePanelRect()
	{
		int leftMargin = leftPanelX();
		int colorH = mPanelColor.height();
		return new Rect(
				leftMargin + 0,
				0 + colorH,
				leftMargin + 0 + mPanelPalette.width(),
				0 + colorH + mPanelPalette.height());
	}

	/**
	 * The option panel sits under the palette when the color panels are open, and moves up to the
	 * top when they are closed.
	 */
	public Rect optionPanelRect()
	{
		int leftMargin = leftPanelX();
		int h = mPanelColor.height() + mPanelPalette.height();
		if (!mOpeningColor) h = 0; 
		return new Rect(
				leftMargin,
				h,
				leftMargin + mPanelOption.width(),
				h + mPanelOption.height());		
	}

	public Rect naviPanelRect()
	{
		int leftMargin = rightPanelX();
		return new Rect(
				leftMargin + 0,
				0,
				leftMargin + 0 + mPanelNavi.width(),
				0 + mPanelNavi.height());
	}

	/**
	 * Placed immediately left of the navigation panel, so its right edge equals rightPanelX.
	 */
	public Rect naviPanel2Rect()
	{
		int leftMargin = rightPanelX();
		return new Rect(
				leftMargin - mPanelNavi2.width(),
				0,
				leftMargin - mPanelNavi2.width() + mPanelNavi2.width(),
				0 + mPanelNavi2.height());
	}

	/**
	 * The layer panel sits under the navigation panel when that is shown, else at the top.
	 */
	public Rect layerPanelRect()
	{
		int leftMargin = rightPanelX();
		int y = 0;
		if (mShowNavi) y += mPanelNavi.height();
		return new Rect(
				leftMargin,
				y,
				leftMargin + mPanelLayer.width(),
				y + mPanelLayer.height());
	}
	
	private boolean showColorPanel() { return mOpeningColor; }
	public boolean showPanel() { return mOpeningPanel; }
	/**
	 * The option panel appears only while the native tool is brush or eraser.
	 */
	private boolean showOptionPanel() { return inBrushTool(); }

	public Bitmap toolBar() { return mToolbar; }
	
	public void initToolbar()
	{
		// Panel arrow icons are three quarters of a tool unit square, so they can be centered
		// inside a slot.
		int h = (int)(mParent.mToolUnit * 0.75);
		
		mOptionUp = Bitmap.createBitmap(h, h, Bitmap.Config.ARGB_8888);
		mOptionDown = Bitmap.createBitmap(h, h, Bitmap.Config.ARGB_8888);
		mOptionRight = Bitmap.createBitmap(h, h, Bitmap.Config.ARGB_8888);
		mOptionLeft = Bitmap.createBitmap(h, h, Bitmap.Config.ARGB_8888);
		
		AppMisc.highQualityStretch(mAct, R.drawable.panel_up, mOptionUp);
		AppMisc.highQualityStretch(mAct, R.drawable.panel_down, mOptionDown);
		AppMisc.highQualityStretch(mAct, R.drawable.panel_right, mOptionRight);
		AppMisc.highQualityStretch(mAct, R.drawable.panel_left, mOptionLeft);
		
		h = mParent.mToolUnit;

		mToolBrush = Bitmap.createBitmap(h, h, Bitmap.Config.ARGB_8888);
		mToolEraser = Bitmap.createBitmap(h, h, Bitmap.Config.ARGB_8888);
		mToolMove = Bitmap.createBitmap(h, h, Bitmap.Config.ARGB_8888);
		mToolFill = Bitmap.createBitmap(h, h, Bitmap.Config.ARGB_8888);
		mToolBucket = Bitmap.createBitmap(h, h, Bitmap.Config.ARGB_8888);
		mToolGrad = Bitmap.createBitmap(h, h, Bitmap.Config.ARGB_8888);
		mToolSelect = Bitmap.createBitmap(h, h, Bitmap.Config.ARGB_8888);
		mToolWand = Bitmap.createBitmap(h, h, Bitmap.Config.ARGB_8888);

		AppMisc.highQualityStretch(mAct, R.drawable.tool_brush, mToolBrush);
		AppMisc.highQualityStretch(mAct, R.drawable.tool_eraser, mToolEraser);
		AppMisc.highQualityStretch(mAct, R.drawable.tool_move, mToolMove);
		AppMisc.highQualityStretch(mAct, R.drawable.tool_fill, mToolFill);
		AppMisc.highQualityStretch(mAct, R.drawable.tool_bucket, mToolBucket);
		AppMisc.highQualityStretch(mAct, R.drawable.tool_grad, mToolGrad);
		AppMisc.highQualityStretch(mAct, R.drawable.tool_select, mToolSelect);
		AppMisc.highQualityStretch(mAct, R.drawable.tool_wand, mToolWand);
		
		// The shadow tile is one tool unit wide and a quarter unit tall; rows of it are tiled
		// under panels in onOverlay.
		mShadow = Bitmap.createBitmap(h, h / 4, Bitmap.Config.ARGB_8888);
		AppMisc.highQualityStretch(mAct, R.drawable.shadow, mShadow);
		
		resizeToolbar();
	}

	/**
	 * The toolbar is a tool-unit-wide strip the full screen height in side mode, or a
	 * tool-unit-tall strip the full width otherwise.
	 */
	public void resizeToolbar()
	{
		if (mToolbar != null) mToolbar.recycle();
		
		if (sideMode()) {
			mToolbar = Bitmap.createBitmap(mParent.mToolUnit, mParent.mHeight, Bitmap.Config.ARGB_8888);
		} else {
			mToolbar = Bitmap.createBitmap(mParent.mWidth, mParent.mToolUnit, Bitmap.Config.ARGB_8888);
		}
	}

	/**
	 * Checks the native tool directly; the eraser is stored natively as TOOL_BRUSH, so this is
	 * true for both.
	 */
	public boolean inBrushTool() {
		if (CanvasActivity.nGetTool() == TOOL_BRUSH) return true;
		if (CanvasActivity.nGetTool() == TOOL_ERASER) return true;
		return false;
	}
	public boolean naviMode() {
		return mPanelNavi2.zoomChanging();
	}
	public boolean rotMode() {
		return mPanelNavi2.rotChanging();
	}	

	public void afterAddBrush() {
		updateBrushPreview(true);
	}
	
	/**
	 * Composes the preview: the left square shows a circle at the brush's on-screen radius, and
	 * the rest shows a sample stroke rendered by native code. refreshCache=false reuses the last
	 * stroke, so drags only redraw the circle.
	 */
	private void updateBrushPreview(boolean refreshCache)
	{
		final float BRUSH_PREVIEW_SCALE = 0.5f;
		
		// Both sides use the height, so the circle is centered in the left square.
		final int w = mBrushPreview.getHeight();
		final int h = mBrushPreview.getHeight();
		mBrushPreview.eraseColor(Color.WHITE);
		
		BrushProperty brush = mPanelOption.currentBrush();
		// With no current brush the preview stays plain white.
		if (brush == null) return;
		
		Paint paint = new Paint();
		paint.setColor(Color.BLACK);
		paint.setAntiAlias(true);
		
		// Radius is half mR, doubled at half resolution, then scaled by the view zoom. For
		// example, mR=20 at half resolution and zoom 1.5 gives 10*2*1.5 = 30 px.
		float r = brush.mR * BRUSH_PREVIEW_SCALE;
		if (mAct.mView.mHalfResolution) {
			r *= 2.0f;
		}
		r *= CanvasActivity.nViewZoom();

		Canvas canvas = new Canvas(mBrushPreview);
		canvas.drawCircle(w / 2, h / 2, r, paint);
		
		// The brush must be pushed to native code before native rendering, so the stroke matches
		// the current settings.
		if (refreshCache) {
			brush.setNative();
			CanvasActivity.nGetBrushPreview(mBrushPreviewStroke);
		}
		
		// The stroke is drawn starting at x = height, to the right of the circle square.
		canvas.drawBitmap(mBrushPreviewStroke, mBrushPreview.getHeight(), 0, paint);
		
		paint.setStyle(Style.STROKE);
		canvas.drawRect(new Rect(0, 0, mBrushPreview.getWidth(), mBrushPreview.getHeight()), paint);
	}

	/**
	 * False until onResize has built the panels; otherwise true while less than brushPreviewMs has
	 * passed since the last change. The initial show time of 0 keeps it hidden at start.
	 */
	public boolean brushPreviewShowing()
	{
		if (mPanelOption == null) return false; 
		return System.currentTimeMillis() - mBrushPreviewShowTime < brushPreviewMs();
	}

	public void updateToolbar()
	{
		mToolbar.eraseColor(UI.Theme);
		
		Canvas canvas = new Canvas(mToolbar);
		Paint paint = new Paint();
		
		// Inset of each slot's background, a twentieth of a tool unit but at least 2 px.
		int margin = mParent.mToolUnit / 20;
		if (margin < 2) margin = 2;
		int h = mParent.mToolUnit;
		
		// TOOL_NUM slots of one tool unit each, stacked vertically in side mode and laid left to
		// right otherwise. Slot 0 is the color swatch, slot 1 is the panel toggle, and slots 2 to
		// 9 are the tools.
		for (int i = 0; i < TOOL_NUM; ++i)
		{
			Rect rect = new Rect(margin + 0, margin + i * h, h - margin, h * (i + 1) - margin);

			if (!sideMode()) {
				rect = new Rect(margin + i * h, margin + 0, h * (i + 1) - margin, h - margin);
			}
			
			paint.setColor(0x40FFFFFF);
			// Slot i holds tool i - 2, so the eraser (1) brightens slot 3.
			if (i - 2 == getTool()) {
				paint.setColor(0x80FFFFFF);
			}
			canvas.drawRect(rect, paint);
			
			if (i == 0) {
				UI.drawForeBG(panelColor().currentColor(), panelColor().bgColor(), canvas, rect.left, rect.top, h);
			}
			
			if (i == 1) {
				Paint paint2 = new Paint();
				paint2.setAlpha(200);
				
				// Centers the arrow in slot 1. For example, a tool unit of 80 gives a 60 px arrow
				// and an offset of 10.
				int optionMargin = h / 2 - mOptionLeft.getWidth() / 2;
				// The arrow direction flips with mOpeningPanel and with the toolbar side; in
				// bottom mode it shows down while panels are open and up while closed.
				if (sideMode()) {
					if (mOpeningPanel) {
						if (mToolLeft)  canvas.drawBitmap(mOptionLeft, 0 + optionMargin, optionMargin + h, paint2);
						if (!mToolLeft) canvas.drawBitmap(mOptionRight, 0 + optionMargin, optionMargin + h, paint2);
					} else {
						if (mToolLeft)  canvas.drawBitmap(mOptionRight, 0 + optionMargin, optionMargin + h, paint2);
						if (!mToolLeft) canvas.drawBitmap(mOptionLeft, 0 + optionMargin, optionMargin + h, paint2);
					}
				} else {
					if (mOpeningPanel) 
						canvas.drawBitmap(mOptionDown, optionMargin + h, 0 + optionMargin, paint2);
					else
						canvas.drawBitmap(mOptionUp, optionMargin + h, 0 + optionMargin, paint2);
				}
			}
			
			Bitmap bmp = null;
			if (i == 2) { bmp = mToolBrush; };
			if (i == 3) { bmp = mToolEraser; };
			if (i == 4) { bmp = mToolMove; };
			if (i == 5) { bmp = mToolFill; };
			if (i == 6) { bmp = mToolBucket; };
			if (i == 7) { bmp = mToolGrad; };
			if (i == 8) { bmp = mToolSelect; };
			if (i == 9) { bmp = mToolWand; };

			// Tool icons fill the whole slot from its origin, ignoring the margin.
			if (bmp != null) {
				int x = 0;
				int y = i * h;

				if (!sideMode()) { x = y; y = 0; }
				canvas.drawBitmap(bmp, x, y, null);
			}
		}
	}
	
	/**
	 * Draws the open panels and their shadow strips. Does nothing until onResize has created the
	 * panels, and the layer popup is drawn last so it lies over the layer panel.
	 */
	public void onOverlay(Canvas canvas) 
	{
		if (mPanelColor == null) return;

		if (showColorPanel()) {
			canvas.drawBitmap(mPanelColor.view(), colorPanelRect().left, colorPanelRect().top, null);
			canvas.drawBitmap(mPanelColor2.view(), colorPanel2Rect().left, colorPanel2Rect().top, null);
			canvas.drawBitmap(mPanelPalette.view(), palettePanelRect().left, palettePanelRect().top, null);
			
			// The palette's four-tile shadow is skipped when the option panel is drawn directly
			// beneath it.
			boolean shadow = showPanel() && showOptionPanel();
			if (!shadow) {
				int by = palettePanelRect().bottom;
				int bx = colorPanelRect().left;
				for (int i = 0; i < 4; ++i) {
					canvas.drawBitmap(mShadow, bx + i * mShadow.getWidth(), by, null);
				}
			}
			
			{	int by = colorPanel2Rect().bottom;
				// Second color panel always gets a single shadow tile under it.
				int bx = colorPanel2Rect().left;
				canvas.drawBitmap(mShadow, bx, by, null); }
		}

		if (mShowNavi) {
			final Rect r1 = naviPanelRect();
			canvas.drawBitmap(mPanelNavi.view(), r1.left, r1.top, null);
			final Rect r2 = naviPanel2Rect();
			canvas.drawBitmap(mPanelNavi2.view(), r2.left, r2.top, null);
			
			if (!showPanel()) {
				int bx = r1.left;
				int by = r1.bottom;
				// The navigation panel's shadow appears only when the layer panel is not below it,
				// with as many tiles as the layer panel is wide in units.
				for (int i = 0; i < mPanelLayer.widthUnit(); ++i) {
					canvas.drawBitmap(mShadow, bx + i * mShadow.getWidth(), by, null);
				}
			}
			
			{	int bx = r2.left;
				int by = r2.bottom;
				canvas.drawBitmap(mShadow, bx, by, null); }
		}

		if (showPanel()) {
			if (showOptionPanel()) {
				int bx = optionPanelRect().left;
				int by = optionPanelRect().bottom;
				canvas.drawBitmap(mPanelOption.view(), optionPanelRect().left, optionPanelRect().top, null);
				for (int i = 0; i < 4; ++i) {
					canvas.drawBitmap(mShadow, bx + i * mShadow.getWidth(), by, null);
				}
			}
			// Layer panel geometry is recomputed for each use; it depends on mShowNavi and the
			// navigation panel height.
			canvas.drawBitmap(mPanelLayer.view(), layerPanelRect().left, layerPanelRect().top, null);
			mPanelLayer.overlayPopup(canvas, layerPanelRect().left, layerPanelRect().top);
			{	int bx = layerPanelRect().left;
				int by = layerPanelRect().bottom;
				for (int i = 0; i < mPanelLayer.widthUnit(); ++i) {
					canvas.drawBitmap(mShadow, bx + i * mShadow.getWidth(), by, null);
				}
			}
		}
	}

	/**
	 * Draws the brush preview, fading during the second half of its display time.
	 */
	public void onOverlay2(Canvas canvas) 
	{
		Paint paint = new Paint();
		
		if (brushPreviewShowing()) {
			long dt = System.currentTimeMillis() - mBrushPreviewShowTime;
			long t0 = brushPreviewMs() / 2;
			// Alpha falls linearly from 255 to 0 over the second half. With 1500 ms, t0=750 and
			// dt=1125, alpha = 255 - 95625/750 = 255 - 127 = 128.
			if (dt > t0) {
				paint.setAlpha((int)(255 - (255 * (dt - t0)) / t0));
			}
			
			int x = mParent.mWidth / 2 - mBrushPreview.getWidth() / 2;
			int y = mParent.mToolUnit / 2;
			// Near the top in side mode or when the color panels are open, otherwise centered
			// vertically.
			if (sideMode() || openingColor()) { 
				y += 0;
			} else {
				y = mParent.mHeight / 2 - mBrushPreview.getHeight() / 2;
			}
			canvas.drawBitmap(mBrushPreview, x, y, paint);
		}
	}
	
	/**
	 * True when the point lies on any visible panel. The toolbar itself is not counted here.
	 */
	public boolean onPanel(int x, int y)
	{
		if (openingPanel()) {
			if (showOptionPanel()) {
				if (optionPanelRect().contains(x, y)) { return true; }
			}
			if (layerPanelRect().contains(x, y)) { return true; }
		}
		if (mShowNavi) {
			if (naviPanelRect().contains(x, y)) { return true; }
			if (naviPanel2Rect().contains(x, y)) { return true; }
		}
		if (openingColor()) {
			if (colorPanelRect().contains(x, y)) { return true; }
			if (colorPanel2Rect().contains(x, y)) { return true; }
			if (palettePanelRect().contains(x, y)) { return true; }
		}
		return false;
	}
	
	/**
	 * Forwards every move to the color, option and layer panels (and navigation when shown) in
	 * panel-local coordinates, whether or not the point is inside them, so coordinates may fall
	 * outside a panel's bounds or be negative.
	 */
	public void onMove(int x, int y)
	{
		Rect r1 = colorPanelRect();
		mPanelColor.onMove(x - r1.left, y - r1.top);
		// A move inside the color panel may change the color, so the toolbar swatch and the second
		// color panel are redrawn.
		if (r1.contains(x, y)) {
			updateToolbar();
			mPanelColor2.updatePanel();
		}

		if (mShowNavi) {
			final Rect r2 = naviPanelRect();
			mPanelNavi.onMove(x - r2.left, y - r2.top);
		}
		
		Rect r3 = optionPanelRect();
		mPanelOption.onMove(x - r3.left, y - r3.top);
		// While size or opacity is being dragged, only the circle is redrawn (no native stroke
		// render) and the display timer restarts.
		if (mPanelOption.sizeDragging() || mPanelOption.opaqueDragging()) {
			updateBrushPreview(false);			
			mBrushPreviewShowTime = System.currentTimeMillis();
		}

		Rect r4 = layerPanelRect();
		mPanelLayer.onMove(x - r4.left, y - r4.top);
	}
	
	/**
	 * Routes a touch-down to the toolbar and to the visible panels it falls in. Returns true when
	 * the screen needs redrawing; hits on the navigation panels alone return false.
	 */
	public boolean onDown(int x, int y)
	{
		boolean draw = false;
		{
			Rect r0 = toolRect();
			
			if (r0.contains(x, y)) {
				int tx = x - r0.left;
				int ty = y - r0.top;
				
				// Slot index along the toolbar's long axis, using the same one-unit slots as
				// updateToolbar.
				int pos = ty / mParent.mToolUnit;
				if (!sideMode()) { pos = tx / mParent.mToolUnit; }
				
				if (pos == 0) {
					mOpeningColor = !mOpeningColor; 
					mOpeningColorTime = System.currentTimeMillis();
				}
				if (pos == 1) {
					mOpeningPanel = !mOpeningPanel; 
					mOpeningPanelTime = System.currentTimeMillis();
				}
				// updateToolbar runs just below, so setTool is told not to redraw it.
				if (pos >= 2) setTool(pos - 2, false);
				
				updateToolbar();
				draw = true;
			}
		}
		
		if (openingColor()) 
		{
			Rect r1 = colorPanelRect();
			if (r1.contains(x, y)) {
				int tx = x - r1.left;
				int ty = y - r1.top;
				mPanelColor.onDown(tx, ty);
				draw = true;
			}
			Rect r2 = colorPanel2Rect();
			if (r2.contains(x, y)) {
				int tx = x - r2.left;
				int ty = y - r2.top;
				mPanelColor2.onDown(tx, ty);
				draw = true;
			}
			Rect r3 = palettePanelRect();
			if (r3.contains(x, y)) {
				int tx = x - r3.left;
				int ty = y - r3.top;
				mPanelPalette.onDown(tx, ty);
				
				// Tapping the palette copies its touched color into the color panel, then
				// refreshes the second color panel to match.
				mPanelColor.setColor(mPanelPalette.mTouchColor);
				panelColor2().updatePanel();
				
				draw = true;
			}
		}

		if (mShowNavi) {
			Rect r4 = naviPanelRect();
			if (r4.contains(x, y)) {
				int tx = x - r4.left;
				int ty = y - r4.top;
				mPanelNavi.onDown(tx, ty);
			}
			Rect r5 = naviPanel2Rect();
			if (r5.contains(x, y)) {
				int tx = x - r5.left;
				int ty = y - r5.top;
				mPanelNavi2.onDown(tx, ty);
			}
		}
		
		if (openingPanel())
		{
			if (showOptionPanel()) {
				Rect r6 = optionPanelRect();
				if (r6.contains(x, y)) {
					int tx = x - r6.left;
					int ty = y - r6.top;
					mPanelOption.onDown(tx, ty); draw = true;
					
					// Option and layer touches also set the parent's mFastRefresh flag.
					mParent.mFastRefresh = true;
				}
			}
			
			Rect r5 = layerPanelRect();
			if (r5.contains(x, y)) {
				int tx = x - r5.left;
				int ty = y - r5.top;
				mPanelLayer.onDown(tx, ty); draw = true;
				
				mParent.mFastRefresh = true;
			}
		}
		
		return draw;
	}
	
	/**
	 * Sends the release to the color, option, navigation and layer panels unconditionally, in
	 * panel-local coordinates.
	 */
	public void onUp(int x, int y)
	{
		{
			Rect r1 = colorPanelRect();
			int tx = x - r1.left;
			int ty = y - r1.top;
			mPanelColor.onUp(tx, ty);
			// The drag flags are read before mPanelOption.onUp runs below, so a released
			// size/opacity drag gets a full preview rebuild with a fresh native stroke, unlike the
			// cheap redraw in onMove.
			if (mPanelOption.sizeDragging() || mPanelOption.opaqueDragging()) {
				updateBrushPreview(true);
				mBrushPreviewShowTime = System.currentTimeMillis();
			}
		}
		{
			Rect r1 = optionPanelRect();
			int tx = x - r1.left;
			int ty = y - r1.top;
			mPanelOption.onUp(tx, ty);
			if (mPanelOption.brushChanged()) {
				updateBrushPreview(true);
				mBrushPreviewShowTime = System.currentTimeMillis();
			}
		}
		{
			Rect r2 = naviPanelRect();
			int tx = x - r2.left;
			int ty = y - r2.top;
			mPanelNavi.onUp(tx, ty);
		}
		{
			Rect r3 = layerPanelRect();
			int tx = x - r3.left;
			int ty = y - r3.top;
			mPanelLayer.onUp(tx, ty);
		}
	}
	
	/**
	 * Periodic tick for the layer and option panels; while size or opacity is dragged it keeps
	 * restarting the preview timer so the preview does not fade.
	 */
	public void onTimer()
	{
		mPanelLayer.onTimer();
		mPanelLayer.updatePanel();
		mPanelOption.onTimer();
		mPanelOption.updatePanel();
		
		if (mPanelOption.sizeDragging() || mPanelOption.opaqueDragging()) 
			mBrushPreviewShowTime = System.currentTimeMillis();
	}
	
	/**
	 * Each flag flips on its own: both open becomes both closed, and if only one was open they
	 * swap.
	 */
	public void onTab() 
	{
		mOpeningColor = !mOpeningColor; 
		mOpeningPanel = !mOpeningPanel;
	}

	
	private UI mParent;
	private CanvasActivity mAct;

    private Bitmap mToolbar;

    private TabColor mPanelColor;
    private TabPalette mPanelPalette;
    private TabColor2 mPanelColor2;
    private TabOption mPanelOption;
    private TabNavi mPanelNavi;
    private TabNavi2 mPanelNavi2;
    private TabLayer mPanelLayer;
    
    private Bitmap mToolBrush;
    private Bitmap mToolEraser;
    private Bitmap mToolMove;
    private Bitmap mToolFill;
    private Bitmap mToolBucket;
    private Bitmap mToolGrad;
    private Bitmap mToolSelect;
    private Bitmap mToolWand;
    private Bitmap mShadow;

    private Bitmap mOptionUp;
    private Bitmap mOptionDown;
    private Bitmap mOptionRight;
    private Bitmap mOptionLeft;
    
    // ---------------------------------------------------------
	private boolean mOpeningColor = true;
	/**
	 * Color panels and the option/layer panels both start open.
	 */
	private boolean mOpeningPanel = true;
	/**
	 * Time of the last toggle of each group, set in onDown.
	 */
	private long mOpeningColorTime = 0;
	private long mOpeningPanelTime = 0;
	private Bitmap mBrushPreview;
	private Bitmap mBrushPreviewStroke;
	/**
	 * Last time the brush preview was shown or changed; brushPreviewShowing and onOverlay2 measure
	 * from it.
	 */
	private long mBrushPreviewShowTime = 0;
	
	/**
	 * Tool ids 0 to 7 match toolbar slots 2 to 9 (slot = id + 2).
	 */
	public static final int TOOL_BRUSH = 0;
	public static final int TOOL_ERASER = 1;
	public static final int TOOL_MOVE = 2;
	public static final int TOOL_FILL = 3;
	public static final int TOOL_BUCKET = 4;
	public static final int TOOL_GRAD = 5;
	public static final int TOOL_SELECT = 6;
	public static final int TOOL_WAND = 7;
	public static final int TOOL_LINE = 8;
	public static final int TOOL_RESERV = 11;
	/**
	 * Number of toolbar slots, including the swatch and panel toggle, not the number of tools.
	 */
	public static final int TOOL_NUM = 10;
	
	/**
	 * Toolbar side in side mode; it also decides which way the panel arrow points.
	 */
	public boolean mToolLeft = true;
	public boolean mToolAlwaysLR = false;
	public boolean mShowNavi = true;
	public boolean mShowBrushOpaque = false;
	public boolean mUseLayerFolder = false;
	public boolean mWideLayerPanel = false;
	/**
	 * Brush (0) and eraser (1) are the brush-like tools compared in setTool.
	 */
	public static boolean isBrushTool(int n) {
		return n <= 1; // brush or eraser
	}
}
