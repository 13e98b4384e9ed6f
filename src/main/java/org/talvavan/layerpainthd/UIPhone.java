/*
 * Lays out the phone interface and routes its touches: a bottom bar, tool and option panels above
 * it, a colour panel at the lower left with a swap button beside it, a layer panel at the upper
 * right, and a floating menu. onResize resizes these parts and rebuilds the colour and layer tabs
 * at the current unit. onDown records the panel under the finger in mDownPanel; onMove and onUp
 * send later events of that touch to the same panel, in coordinates relative to its rectangle, and
 * onUp then clears it. onOverlay draws the visible parts, and onTimer advances the option and
 * layer animations.
 */
package org.talvavan.layerpainthd;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

/**
 * スマートフォン用UI: 下パネル、ツール・オプション・色・レイヤーパネル、フローティングメニュー
 */
public class UIPhone {
	private CanvasActivity mAct;
	private int mToolUnit;
	/**
	 * Placeholder size until the first onResize supplies the real view size.
	 */
	private int mWidth = 100;
	private int mHeight = 100;
	private PhoneBottom mBottom;
	private PhoneTool mTool;
	private PhoneOption mOption;
	private FloatingMenu mMenu;
	private TabColor mColor;
	private TabLayer mLayer;
	// タッチ中のパネル
	private Object mDownPanel;

	public UIPhone(CanvasActivity act, int toolUnit) {
		mAct = act;
		mToolUnit = toolUnit;
		mBottom = new PhoneBottom(this);
		mTool = new PhoneTool(this);
		mOption = new PhoneOption(this);
		mMenu = new FloatingMenu(act, this);
	}

	public CanvasActivity act() { return mAct; }
	public PhoneBottom bottom() { return mBottom; }
	public PhoneOption option() { return mOption; }
	public PhoneTool tool() { return mTool; }
	public TabLayer layer() { return mLayer; }
	public TabColor color() { return mColor; }
	public int colorTheme() { return UI.OpBG; }
	/**
	 * Wider than tall selects the side layout.
	 */
	public boolean sideMode() { return mWidth > mHeight; }
	public int toolUnitOption() { return mToolUnit; }
	public int toolUnitTool() { return mToolUnit; }
	public int toolUnitFM() { return mToolUnit; }
	public int layerPanelWidth() { return mLayer.width(); }
	// レイヤーパネルの高さ: 下パネルと、開いているツール・オプションパネルの上まで (色パネルは左端)
	public int layerPanelHeight() {
		// Example: height 800, bottom bar 64 and a visible tool panel of 192 leave 544 pixels for
		// the layer panel.
		int h = mHeight - mBottom.height();
		if (mBottom.toolVisible()) h -= mTool.height();
		if (mBottom.optionVisible()) h -= mOption.height();
		return h;
	}

	public void onResize(int w, int h) {
		mWidth = w;
		mHeight = h;
		// The unit is read again from the UI, so the tabs built below follow the current size
		// rather than the constructor's value.
		mToolUnit = mAct.mView.UI().toolUnit();
		// 下パネルが先 (ほかのパネルの位置が下パネルの高さで決まる)
		mBottom.resize(w, h);
		mTool.resize(w, h);
		mTool.refreshBottomTool();
		mOption.resize(w, h);
		mMenu.onSize(w, h);
		// The old tab's bitmap is recycled before it is replaced, so each resize holds only one.
		if (mColor != null) mColor.recycle();
		mColor = new TabColor(mToolUnit, mAct);
		if (mLayer != null) mLayer.recycle();
		mLayer = new TabLayer(mToolUnit, mAct);
		mLayer.resizeUI();
		mBottom.updatePanel();
		mTool.updatePanel();
		mOption.updateAllSpring();
	}

	private Rect colorRect() {
		// The colour panel sits directly on top of the bottom bar, flush with the left edge.
		int top = mHeight - mBottom.height() - mColor.height();
		return new Rect(0, top, mColor.width(), top + mColor.height());
	}
	// 前景色・背景色の入れ替えボタン: 色パネルの右下に1ユニット
	private Rect swapRect() {
		Rect r = colorRect();
		// Example: a colour panel ending at right 256, bottom 736, with a unit of 64, gives a swap
		// rectangle of (256, 672, 320, 736).
		return new Rect(r.right, r.bottom - mToolUnit, r.right + mToolUnit, r.bottom);
	}
	private Rect layerRect() {
		return new Rect(mWidth - mLayer.width(), 0, mWidth, mLayer.height());
	}

	public boolean insideCanvas(int x, int y) {
		// A point counts as canvas only when no visible panel and no part of the floating menu
		// covers it.
		return panelAt(x, y) == null && !mMenu.contains(x, y);
	}

	// 座標にあるパネル
	private Object panelAt(int x, int y) {
		// The order of these checks decides which panel wins where panels overlap: the bottom bar
		// first, the layer panel last.
		if (mBottom.rect().contains(x, y)) return mBottom;
		if (mBottom.toolVisible() && mTool.rect().contains(x, y)) return mTool;
		if (mBottom.optionVisible() && mOption.rect().contains(x, y)) return mOption;
		// The swap button is reported as the colour panel, so onDown must test swapRect again to
		// tell the two apart.
		if (mBottom.colorVisible() && (colorRect().contains(x, y) || swapRect().contains(x, y))) return mColor;
		if (mBottom.layerVisible() && layerRect().contains(x, y)) return mLayer;
		return null;
	}

	// 一覧の慣性スクロール中
	private boolean mFling = false;
	public boolean fastRefreshing() {
		return mMenu.touching() || mFling;
	}
	public void onTimer() {
		boolean option = mOption.onTimer();
		// The option timer runs in its own statement first; inside the || it would be skipped
		// whenever the layer timer returned true.
		mFling = mLayer.onTimer() || option;
	}

	// パネルの画面上の位置
	private Rect rectOf(Object panel) {
		if (panel == mBottom) return mBottom.rect();
		if (panel == mTool) return mTool.rect();
		if (panel == mOption) return mOption.rect();
		if (panel == mColor) return colorRect();
		if (panel == mLayer) return layerRect();
		// For the menu or no panel, an empty rectangle leaves the coordinates unchanged.
		return new Rect();
	}

	public boolean onDown(int x, int y) {
		mDownPanel = panelAt(x, y);
		// The floating menu is tried only where no panel is hit, so panels take precedence over
		// it.
		if (mDownPanel == null && mMenu.contains(x, y)) {
			mMenu.onTouchDown(x, y);
			mDownPanel = mMenu;
		}
		Rect r = rectOf(mDownPanel);
		int px = x - r.left;
		int py = y - r.top;
		if (mDownPanel == mBottom) mBottom.onTouchDown(px, py);
		if (mDownPanel == mTool) mTool.onTouchDown(px, py);
		if (mDownPanel == mOption) mOption.onTouchDown(px, py);
		if (mDownPanel == mColor && swapRect().contains(x, y)) {
			mColor.swapColor();
			mColor.refrectForeBgToBottom();
		} else if (mDownPanel == mColor) {
			mColor.onDown(px, py);
		}
		if (mDownPanel == mLayer) mLayer.onDown(px, py);
		return mDownPanel != null;
	}
	public void onMove(int x, int y) {
		Rect r = rectOf(mDownPanel);
		int px = x - r.left;
		int py = y - r.top;
		// Only the floating menu receives screen coordinates; the panels receive panel-relative
		// ones.
		if (mDownPanel == mMenu) mMenu.onTouchMove(x, y);
		if (mDownPanel == mOption) mOption.onTouchMove(px, py);
		if (mDownPanel == mColor) mColor.onMove(px, py);
		if (mDownPanel == mLayer) mLayer.onMove(px, py);
	}
	public void onUp(int x, int y) {
		Rect r = rectOf(mDownPanel);
		int px = x - r.left;
		int py = y - r.top;
		if (mDownPanel == mMenu) mMenu.onTouchUp(x, y);
		if (mDownPanel == mBottom) mBottom.onTouchUp(px, py);
		if (mDownPanel == mOption) mOption.onTouchUp(px, py);
		if (mDownPanel == mColor) {
			mColor.onUp(px, py);
			mColor.refrectForeBgToBottom();
		}
		if (mDownPanel == mLayer) mLayer.onUp(px, py);
		// 離したあとも一覧の慣性スクロールを動かす
		if (mDownPanel == mOption || mDownPanel == mLayer)
			mFling = true;
		// Clearing it means moves after the finger lifts reach no panel until the next onDown.
		mDownPanel = null;
	}

	public void onOverlay(Canvas canvas) {
		// The bottom bar and the menu are drawn last, so they appear above the other panels.
		if (mBottom.toolVisible()) mTool.overlay(canvas);
		if (mBottom.optionVisible()) mOption.overlay(canvas);
		if (mBottom.colorVisible()) {
			Rect r = colorRect();
			canvas.drawBitmap(mColor.view(), r.left, r.top, null);
			Rect s = swapRect();
			Paint p = new Paint();
			p.setColor(0xFFF0F0F0);
			canvas.drawRect(s, p);
			// The swap button is filled light grey first, then the foreground and background
			// colours are drawn over it at one unit in size.
			UI.drawForeBG(mColor.currentColor(), mColor.bgColor(), canvas, s.left, s.top, mToolUnit);
		}
		if (mBottom.layerVisible()) {
			Rect r = layerRect();
			canvas.drawBitmap(mLayer.view(), r.left, r.top, null);
			mLayer.overlayPopup(canvas, r.left, r.top);
		}
		mBottom.overlay(canvas);
		mMenu.onOverlay(canvas);
	}

	public static Bitmap fitHeight(Bitmap src, int h) {
		return AppMisc.fitHeight(src, h);
	}
	public static void drawText(Canvas canvas, int size, int x, int y, String s) {
		UI.drawText(canvas, size, x, y, s);
	}
	public static void highQualityStretch(CanvasActivity act, int resId, Bitmap dst) {
		AppMisc.highQualityStretch(act, resId, dst);
	}
}
