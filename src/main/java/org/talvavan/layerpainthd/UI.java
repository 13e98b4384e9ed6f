/*
 * Routes touch events to whichever part of the screen owns input, draws the overlay above the
 * canvas, and rebuilds the size-dependent widgets on resize. Input is checked in priority order:
 * an open filter panel, then the layer color panel, then the floating option tool, then the undo
 * float (tablet only), then the tablet tab or the phone layout, as chosen by mMode. onDown records
 * where the touch started and whether it landed on the canvas, onMove tracks the current point and
 * the lasso trail, and onUp dispatches the release, clears the trail and ends the touch. onOverlay
 * reads this shared touch state to draw rubber-band shapes, the brush circle and transform
 * handles. onResize must run before any touch or drawing, because it creates the filter panels,
 * the layer color panel and mRotUI, which other methods use without null checks.
 */
package org.talvavan.layerpainthd;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Locale;

// ユーザーインターフェース
public class UI {
	/**
	 * Bit-depth values compared with the active layer's depth; in this class only BPP_FOLDER is
	 * tested, where it suppresses the brush circle in onOverlay.
	 */
	final static int BPP_FOLDER = 0;
	final static int BPP_1 = 1;
	final static int BPP_8 = 8;
	final static int BPP_32 = 32;
	// 色
	public final static int Hilight = 0x300095FF;
	public final static int Hilight2 = 0x180095FF;
	public final static int OpBG = 0xFF606060; // 不透明指定時の背景
	public final static int Theme = 0xFF202020;
	public final static int PanelBG = 0xF0C0C0C0; // パネル背景
	public final static int OutsideCanvas = 0xFF707070; // キャンバスの外側
	// デバイス
	public final static int MODE_TABLET = 0;
	public final static int MODE_PHONE = 1;
	public int mMode = MODE_TABLET;
	// ユーザーインターフェース
	public final static int DisableOpaque = 0x20;
	// フィルタモード
	public final static int FILTER_NONE = 0;
	public final static int FILTER_SAMPLE = 1;	// 残色
	public final static int FILTER_HUE = 2;		// HSB
	public final static int FILTER_GAUSS = 3;	// ガウシアンブラー
	public final static int FILTER_MOSAIC = 4;	// モザイク
	public final static int FILTER_LINES = 5;	// 線画
	// 選択モード
	public final static int SELECT_RECT = 0;
	public final static int SELECT_ELLIPSE = 1;
	public final static int SELECT_LASSO = 2;
	
	
	
	/**
	 * Created and recreated in onResize at the current tool unit, so it is null until the first
	 * resize.
	 */
	private LayerColor mLayerColor;			// レイヤーごとの色
	/**
	 * mToolUnitSrc holds the size after the dpi and screen clamps; mToolUnit is then derived from
	 * it by the user's percentage in onResize.
	 */
	public int mToolUnitSrc = 10;			// 基本ツールサイズ (mToolUnitはスケーリングされる)
	public int mToolUnit = 10;				// ツールサイズ
	/**
	 * Used for the starting tool unit and for the diagonal-inches toast in onResize.
	 */
	public int mDpi = 10;					// dpi からツールユニットの大きさを決める
	/**
	 * Last screen size passed to onResize; every panel rect(...) call positions its panel from
	 * these values.
	 */
	public int mWidth = 10;
	public int mHeight = 10;
	public CanvasActivity mAct;
	private FloatingOption mFloat;
	private FloatingUndo mUndo;
	private UITab mTab;
	private UIPhone mPhone;
	
	public boolean mShowBrushSize = true;
	/**
	 * Cleared on every onDown; it only matters for the first second after a touch up (see
	 * fastRefreshing).
	 */
	public boolean mFastRefresh = false;
	/**
	 * System.currentTimeMillis() of the last onUp.
	 */
	private long mTouchUpTime = 0;
	/**
	 * Square bitmap, six tool units wide, holding the rotation dial drawn by updateRotUI.
	 */
	private Bitmap mRotUI;
	/**
	 * While true, the layer color panel takes all input, and the canvas refuses both brushing and
	 * multitouch.
	 */
	private boolean mLayerColorMode = false;

	// フィルタ
	private int mFilterMode = FILTER_NONE;
	/**
	 * All five filter panels are rebuilt by onResize, so they are null before the first resize.
	 */
	public FilterSample mFilterSample;
	public FilterHue mFilterHue;
	public FilterGauss mFilterGauss;
	public FilterMosaic mFilterMosaic;
	public FilterLines mFilterLines;


	public UI(int dpi, CanvasActivity act) {
		mAct = act;
		mDpi = dpi;
		// ツールを dpi にあわせてスケーリング 0.8インチ基準
		mToolUnit = (int) ((mDpi * 0.8) / 2.54f) + 1;
		if (mToolUnit < 10)
			mToolUnit = 10;
		if (mToolUnit > 512)
			mToolUnit = 512;
		// ユーザーリクエストで変化させるのでスケーリング値をバックアップ保存しておく
		mToolUnitSrc = mToolUnit;
		// Both layouts are built whatever the mode. The lasso list and brush rect are assigned
		// here, after their field initializers to null have already run, so onMove and onOverlay
		// never see null.
		mTab = new UITab(this, mAct);
		mPhone = new UIPhone(mAct, mToolUnit);
		mLassoArray = new ArrayList<PointF>();
		mBrushCircleRect = new Rect();

		// Builds the floats at the starting tool unit; onResize calls both methods again with the
		// scaled one.
		initFloating();
		initUndo();
	}
	public boolean ModeTab() {
		return mMode == MODE_TABLET;
	}
	public boolean ModePhone() {
		return mMode == MODE_PHONE;
	}
	public UITab Tab() {
		return mTab;
	}
	public UIPhone Phone() {
		return mPhone;
	}
	public Bitmap rotUI() {
		return mRotUI;
	}
	public boolean layerColorMode() {
		return mLayerColorMode;
	}
	/**
	 * When the panel is turned on, it is seeded with the active layer's current color; this relies
	 * on onResize having created mLayerColor.
	 */
	public void setLayerColorMode(boolean b) {
		mLayerColorMode = b;
		if (b) {
			int c = CanvasActivity.nGetLayerColor(CanvasActivity.nGetActiveLayer());
			mLayerColor.setCurrentColor(c);
		}
	}
	
	public int filterMode() {
		return mFilterMode;
	}
	/**
	 * Opening a panel resets its values to their defaults; FILTER_NONE resets nothing, which is
	 * how onUpFilter closes a panel.
	 */
	public void setFilterMode(int mode) {
		mFilterMode = mode;
		// 開いたパネルは初期値から
		if (mode == FILTER_SAMPLE) mFilterSample.initValue();
		if (mode == FILTER_HUE) mFilterHue.initValue();
		if (mode == FILTER_GAUSS) mFilterGauss.initValue();
		if (mode == FILTER_MOSAIC) mFilterMosaic.initValue();
		if (mode == FILTER_LINES) mFilterLines.initValue();
	}
	
	/**
	 * Multitouch gestures are refused while a filter or layer color panel is open, so two-finger
	 * input cannot move the canvas under a modal panel.
	 */
	public boolean canMultiTouch() {
		if (mFilterMode != FILTER_NONE)
			return false;
		if (mLayerColorMode)
			return false;
		return true;
	}
	
	public int getWidth() {
		return mWidth;
	}
	public int getHeight() {
		return mHeight;
	}
	public int toolUnit() {
		return mToolUnit;
	}
	public boolean touching() {
		return mTouching;
	}
	public FloatingOption fo() {
		return mFloat;
	}
	public FloatingUndo fu() {
		return mUndo;
	}
	
	
	// ペン・マウスの区別
	private boolean mOnStylus = false;
	/**
	 * While a stylus is present, its position becomes the brush circle center even without
	 * contact, and showBrushSize treats the stylus as showing the circle.
	 */
	public void setOnStylus(boolean b, float x, float y) {
		mOnStylus = b;
		if (mOnStylus) {
			mTouchingX = x;
			mTouchingY = y;
		}
	}

	public boolean openingFilter() {
		return mFilterMode != FILTER_NONE;
	}
	/**
	 * Only clears the mode; unlike the OK/Cancel path in onUpFilter, it makes no CanvasActivity
	 * call.
	 */
	public void closeFilter() {
		mFilterMode = FILTER_NONE; 
	}
	
	
	/**
	 * The first call creates and enables the float; later calls resize the existing instance in
	 * place, so its state is kept.
	 */
	private void initFloating() {
		if (mFloat != null) {
			mFloat.doResize(mToolUnit);
			return;
		}
		mFloat = new FloatingOption(mAct, mToolUnit);
		mFloat.setEnabled(true);
	}
	
	// アンドゥのフロートを作成
	private void initUndo() {
		// 作り直し位置へ
		int x = 0;
		int y = 0;
		if (mUndo != null) {
			x = mUndo.mToolX;
			y = mUndo.mToolY;
		}
		mUndo = new FloatingUndo(mAct, mToolUnit);
		mUndo.mToolX = x;
		mUndo.mToolY = y;
	}

	public boolean canBrush() {
		if (mFloat.snapSetting())
			return false;
		return true;
	}
	/**
	 * All four conditions must hold: the touch began on the canvas, it is still down, it is a
	 * single touch, and a brush tool is active.
	 */
	public boolean brushing(MyMultitouch mt) {
		if (mOnCanvas == false)
			return false;
		if (!mTouching)
			return false;
		if (!mt.singleTouch())
			return false;
		if (mTab.inBrushTool() == false)
			return false;
		return true;
	}
	
	// 座標がキャンバス内部 //
	public boolean insideCanvas(MotionEvent e) {
		return insideCanvas(e.getX(), e.getY());
	}
	/**
	 * Coordinates are truncated to int and tested against each UI element; any hit means the point
	 * is not canvas. Modal states (snap setting, filter panel, layer color panel) make the whole
	 * screen non-canvas, and phone mode leaves the final test to UIPhone.
	 */
	public boolean insideCanvas(float fx, float fy) {
		int x = (int) fx;
		int y = (int) fy;
		// タブのキャンバス外判断
		if (ModeTab() && mTab.toolRect().contains(x, y) == true)
			return false;
		// フロートツールのキャンバス外判断
		if (mFloat.visible() && mFloat.toolRect().contains(x, y) == true)
			return false;
		// アンドゥ類
		if (ModeTab()) {
			if (mUndo.toolRect().contains(x, y) == true)
				return false;
			if (mUndo.spoitRect().contains(x, y) == true)
				return false;
			// The clear-selection button only blocks the canvas while a selection exists;
			// otherwise its area counts as canvas.
			if (mUndo.clearSelectRect().contains(x, y) == true) {
				if (CanvasActivity.nSelectExists())
					return false;
			}
		}
		// 選択範囲の演算
		if (mFloat.opSelectRect().contains(x, y) == true)
			return false;
		// メニュー
		if (mAct.mSetting.mHideTitlebar)
			if (mUndo.menuRect().contains(x, y) == true)
				return false;
		// スナップモード
		if (mFloat.snapSetting())
			return false;
		// 変形モード
		if (CanvasActivity.nSelectTransforming()) {
			// OK and Cancel only exist during a selection transform, so they only block the canvas
			// then.
			if (mFloat.okRect().contains(x, y) == true)
				return false;
			if (mFloat.cancelRect().contains(x, y) == true)
				return false;
		}
		// フィルターオプション
		if (mFilterMode != FILTER_NONE)
			return false;
		if (mLayerColorMode == true)
			return false;
		// タブが出ているときの領域を除外
		if (ModeTab() && mTab.onPanel(x, y))
			return false;
		if (ModePhone() && mPhone.insideCanvas(x, y) == false)
			return false;
		return true;
	}
	
	/**
	 * y is the top of the text; drawText needs the baseline, so the text size is added. For
	 * example, y 10 and size 20 give baseline 30.
	 */
	public static void drawText(Canvas dc, int size, int x, int y, String s) {
		Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
		p.setTextSize(size);
		p.setColor(Color.BLACK);
		int y1 = y + size;
		dc.drawText(s, x, y1, p);
	}
	
	// 前面色と背景色を表す四角形
	public static void drawForeBG(int cFore, int cBG, Canvas dc, int x, int y, int w) {
		Paint p = new Paint();
		Paint penFrame = new Paint();
		penFrame.setStyle(Paint.Style.STROKE);
		
		int w1 = (int) (w * 0.45);
		int x1 = (int) (w * 0.1);
		int y1 = (int) (w * 0.1);
		x += x1;
		y += y1;
		x1 = w / 4;
		y1 = w / 4;
		Rect r = new Rect(x + x1, y + y1, x + x1 + w1, y + y1 + w1);
		p.setStyle(Paint.Style.FILL);
		p.setColor(cBG);
		dc.drawRect(r, p);
		penFrame.setColor(0xFF404040);
		dc.drawRect(r, penFrame);
		r = new Rect(x, y, x + w1, y + w1);
		p.setColor(cFore);
		dc.drawRect(r, p);
		penFrame.setColor(0xFF404040);
		dc.drawRect(r, penFrame);
	}

	/**
	 * Refreshes the layer panel of whichever layout is active, then the undo float view.
	 */
	public void afterUndoRedo(int mode) {
		if (ModeTab()) {
			mTab.panelLayer().afterUndoRedo(mode);
			mTab.panelLayer().afterEditLayer();
		}
		if (ModePhone()) {
			mPhone.layer().afterUndoRedo(mode);
			mPhone.layer().afterEditLayer();
		}
		fu().updateView();
	}
	
	public void onResize(int w, int h, int percent) {
		// 設定の反映 (同じ大きさ) ではインチ数を出さない
		boolean resized = w != mWidth || h != mHeight;
		mWidth = w;
		mHeight = h;
		// インチ数表示 確認 ここに表示
		String s;
		// Diagonal size in inches from the pixel size. For example, 1600x2560 at 320 dpi gives
		// sqrt(9113600) / 320, which is 9.43 and shows as "9.43 inch 320 dpi (N Core)".
		double inch = Math.sqrt(w*w + h*h) / mDpi;
		s = String.format(Locale.getDefault(), "%.2f inch ", (float)inch) + String.valueOf(mDpi) + " dpi (";
		int cores = Runtime.getRuntime().availableProcessors();
		s += String.valueOf(cores) + " Core)";
		if (resized)
			Toast.makeText(mAct, s, Toast.LENGTH_LONG).show();
		
		// スクリーン解像度による自動スケーリング
		int s1 = h < w ? h : w;
		int s2 = s1 / 11;
		if (s2 < mToolUnitSrc) {
			mToolUnitSrc = s2;
			mToolUnit = mToolUnitSrc;
		}
		
		// ユーザーリクエストによるスケーリング
		mToolUnit = (mToolUnitSrc * percent) / 100;
		CanvasActivity.nSetCurveBarHeight(mToolUnit);

		initFloating();
		mFloat.onSize(w, h);
		initUndo();
		mUndo.onSize(w, h);
		mTab.onResize(w, h, percent);
		mPhone.onResize(w, h);
		// The old dial bitmap is recycled before being replaced. The new one is six units square,
		// so the radius-three-unit dial just fits.
		if (mRotUI != null)
			mRotUI.recycle();
		mRotUI = Bitmap.createBitmap(mToolUnit * 6, mToolUnit * 6, Bitmap.Config.ARGB_8888);
		updateRotUI();

		//出力用サイズの変更
		Bitmap icon = BitmapFactory.decodeResource(mAct.getResources(), R.drawable.curve_rot);
		// The curve bar icon is scaled to two pixels under each side of the tool unit height.
		icon = UIPhone.fitHeight(icon, mToolUnit - 4);
		CanvasActivity.nSetCurveBarIcon(0, icon);


		// Each filter panel is recycled and rebuilt at the new tool unit, so a panel reference
		// taken before a resize no longer matches the current one.
		if (mFilterSample != null)
			mFilterSample.recycle();
		mFilterSample = new FilterSample(mToolUnit, mAct);

		if (mFilterHue != null)
			mFilterHue.recycle();
		mFilterHue = new FilterHue(mToolUnit, mAct);

		if (mFilterGauss != null)
			mFilterGauss.recycle();
		mFilterGauss = new FilterGauss(mToolUnit, mAct);

		if (mFilterMosaic != null)
			mFilterMosaic.recycle();
		mFilterMosaic = new FilterMosaic(mToolUnit, mAct);

		if (mFilterLines != null)
			mFilterLines.recycle();
		mFilterLines = new FilterLines(mToolUnit, mAct);
		
		if (mLayerColor != null)
			mLayerColor.recycle();
		mLayerColor = new LayerColor(mAct, mToolUnit);

		// 前面色と背景色を初期化
		CanvasActivity.nSetColor(0, 0, 0);
		CanvasActivity.nSetColorBG(255, 255, 255);
	}
	
	public Rect rotOkRect() {
		Rect r = new Rect();
		// This is in dial-bitmap coordinates: x spans 1.5 to 4.5 units and y spans 2 to 3 units.
		// With a unit of 40 the rect is (60, 80, 180, 120).
		int x = mToolUnit * 2;
		int y = mToolUnit * 2;
		int half = mToolUnit / 2;
		r.set(x - half, y, x + mToolUnit * 2 + half, y + mToolUnit);
		return r;
	}
	public Rect rotResetRect() {
		Rect r = new Rect();
		// This is the row directly below OK, spanning 3 to 4 units on y. With a unit of 40 the
		// rect is (60, 120, 180, 160).
		int x = mToolUnit * 2;
		int y = mToolUnit * 3;
		int half = mToolUnit / 2;
		r.set(x - half, y, x + mToolUnit * 2 + half, y + mToolUnit);
		return r;
	}
	/**
	 * Redraws the whole dial: a faint outer disk, a white ring and a dark inner disk, a knob
	 * showing the view rotation, and the OK and Reset buttons. It must be called again whenever
	 * the rotation changes, and it needs onResize to have created mRotUI.
	 */
	public void updateRotUI() {
		mRotUI.eraseColor(0);
		Canvas dc = new Canvas(mRotUI);
		Paint p = new Paint();
		p.setAntiAlias(true);
		
		p.setColor(Color.BLACK);
		// setAlpha follows setColor because setColor replaces the alpha channel.
		p.setAlpha(0x20);
		dc.drawCircle(mRotUI.getWidth() / 2, mRotUI.getHeight() / 2, mToolUnit * 3, p);
		p.setColor(Color.WHITE);
		p.setAlpha(196);
		dc.drawCircle(mRotUI.getWidth() / 2, mRotUI.getHeight() / 2, mToolUnit * 3 - 3, p);
		p.setColor(0xFF404040);
		p.setAlpha(196);
		dc.drawCircle(mRotUI.getWidth() / 2, mRotUI.getHeight() / 2, mToolUnit * 2, p);

		double radian = mAct.mView.rot();
		// In mirror mode the angle is negated so the knob turns the same way as the mirrored view.
		if (CanvasActivity.nInMirror())
			radian = -radian;
		float r = mToolUnit * 2.5f;
		
		final float DiffSin = 0;
		final float DiffCos = 0;
		// With both offsets zero, the knob sits at (-r sin a, -r cos a) from the center. At angle
		// 0 it is 2.5 units straight above; at pi/2 it is 2.5 units to the left.
		double x1 = (DiffSin * Math.cos(radian)) - (r * Math.sin(radian));
		double y1 = (DiffCos * Math.sin(radian)) - (r * Math.cos(radian));
		
		p.setColor(0xFF808080);
		dc.drawCircle(mRotUI.getWidth() / 2 + (float) x1, mRotUI.getHeight() / 2 + (float) y1, mToolUnit / 4, p);

		Rect r1 = rotOkRect();
		Rect r2 = rotResetRect();
		// Each button gives up two pixels at their shared edge, leaving a gap between them.
		r1.bottom -= 2;
		r2.top += 2;
		p.setColor(0xFFA0A0A0);
		dc.drawRect(r1, p);
		dc.drawRect(r2, p);
		
		int size2 = (int) (mToolUnit * 0.6f);
		Rect okRect = AppMisc.lineSize("OK", size2);
		Rect resetRect = AppMisc.lineSize("Reset", size2);
		p.setTextSize(size2);
		p.setColor(0xFF404040);
		// Each label is centered horizontally. The baseline is the rect's vertical center plus the
		// text size, minus half the measured text height.
		int x2 = r1.left + r1.width() / 2 - okRect.width() / 2;
		int y2 = r1.top + size2 + r1.height() / 2 - okRect.height() / 2;
		int x3 = r2.left + r2.width() / 2 - resetRect.width() / 2;
		int y3 = size2 + r2.top + r2.height() / 2 - resetRect.height() / 2;

		dc.drawText("OK", x2, y2, p);
		// Reset is dimmed only when the rotation is exactly zero, since there is nothing to reset.
		if (radian == 0)
			p.setAlpha(0x40);
		dc.drawText("Reset", x3, y3, p);
	}
	
	// タイマー制御 アニメーションとか
	public void onTimer() {
		// Animation ticks are forwarded to the active layout only while fastRefreshing reports
		// activity.
		if (!fastRefreshing())
			return;
		if (ModeTab())
			mTab.onTimer();
		if (ModePhone())
			mPhone.onTimer();
	}

	public boolean fastRefreshing() {
		// タッチアップ後の1秒間は頻繁に更新
		if (System.currentTimeMillis() - mTouchUpTime < 1000) {
			if (mFastRefresh)
				return true;
		}
		if (mTouching)
			return true;
		// ブラシプレビュー
		if (ModeTab() && mTab.brushPreviewShowing())
			return true;
		if (ModePhone() && mPhone.fastRefreshing())
			return true;
		// ズームボタンの確定待ち (UITab.naviMode、onOverlay が確定させる)
		if (ModeTab() && mTab.naviMode())
			return true;
		// フロートツール
		if (mFloat.touching())
			return true;
		if (mUndo.touching())
			return true;
		return false;		
	}

	/**
	 * mTouchX/Y hold the down point and mTouchingX/Y the latest point. mOnCanvas and mOnFinger are
	 * fixed at touch down, while mOnMoveCanvas is updated on every move or hover.
	 */
	private boolean mOnCanvas = false;
	private boolean mOnFinger = false;
	private boolean mOnMoveCanvas = false;
	private boolean mTouching = false;
	private float mTouchingX = 0;
	private float mTouchingY = 0;
	private float mTouchX = 0;
	private float mTouchY = 0;
	private Rect mBrushCircleRect = null;
	private ArrayList<PointF> mLassoArray = null;	// 投げ縄選択の座標

	/**
	 * Connects consecutive lasso points without closing the loop, and draws nothing with fewer
	 * than two points. With b set, each segment shifts one pixel: down if it is mostly horizontal,
	 * right otherwise. For example, (0,0)-(10,2) is drawn as (0,1)-(10,3), so the second color
	 * runs beside the first.
	 */
	private void drawLines(Canvas dc, int color, boolean b) {
		if (mLassoArray.size() < 2)
			return;
		Paint p = new Paint();
		p.setStyle(Paint.Style.STROKE);
		p.setColor(color);
		for (int i = 0; i < mLassoArray.size() - 1; i++) {
			PointF bp = mLassoArray.get(i);
			PointF ep = mLassoArray.get(i + 1);
			int x = 0;
			int y = 0;
			if (b) {
				if (Math.abs(bp.x - ep.x) > Math.abs(bp.y - ep.y))
					y = 1;
				else
					x = 1;
			}
			dc.drawLine(bp.x + x, bp.y + y, ep.x + x, ep.y + y, p);
		}
	}
	/**
	 * The circle shows while touching, or while a stylus hovers, if mShowBrushSize is set. It is
	 * hidden during multitouch or with a non-brush tool. A finger must also have gone down on the
	 * canvas, while a stylus or mouse must currently be over it.
	 */
	public boolean showBrushSize() {
		boolean b = true;
		b = b && mTouching && mShowBrushSize;
		if (mOnStylus)
			b = b || mShowBrushSize;
		if (mAct.mView.MT().multiTouch())
			b = false;
		if (mTab.inBrushTool() == false)
			b = false;
		if (mOnFinger)
			b = b && mOnCanvas;
		else
			b = b && mOnMoveCanvas;
		return b;
	}
	// 指でキャンバスを描画しないようにする 選択範囲 //
	public void onOverlay(Canvas dc) {
		MyMultitouch mt = mAct.mView.MT();
		boolean bST = mt.singleTouch();
		// Input passed through as multitouch counts as not single, which suppresses every
		// rubber-band preview below.
		if (mAct.mView.mThroughMultiTouch)
			bST = false;
					
		// 長方形選択
		boolean bRect = false;
		boolean bOval = false;
		boolean bSelectLasso = false;
		{
			// The fill tool also shows the rectangle preview; in select mode the shape follows the
			// select mode, hidden while a selection is being moved or transformed.
			bRect = CanvasActivity.nGetTool() == UITab.TOOL_FILL && mTouching && mOnCanvas;
			if (CanvasActivity.nGetTool() == UITab.TOOL_SELECT && mTouching && mOnCanvas) {
				// 長方形選択
				bRect = false;
				if (CanvasActivity.nGetSelectMode() == SELECT_RECT) {
					bRect = true;
					if (CanvasActivity.nSelectMoving())
						bRect = false;
					if (CanvasActivity.nSelectTransforming())
						bRect = false;
				}
				// 楕円選択
				bOval = false;
				if (CanvasActivity.nGetSelectMode() == SELECT_ELLIPSE) {
					bOval = true;
					if (CanvasActivity.nSelectMoving())
						bOval = false;
					if (CanvasActivity.nSelectTransforming())
						bOval = false;
				}
				// 投げ縄選択
				bSelectLasso = false;
				if (CanvasActivity.nGetSelectMode() == SELECT_LASSO) {
					bSelectLasso = true;
					if (CanvasActivity.nSelectMoving())
						bRect = false;
					if (CanvasActivity.nSelectTransforming())
						bRect = false;
				}
			}
		}
		// 指を無視するモードなら
		if (mAct.mSetting.mIgnoreFinger && mOnFinger)
			bRect = false;
		// A drag toward up or left is normalized. For example, a down at (100,50) dragged to
		// (40,80) gives w -60, so x1 becomes 40 with w 60, and the rect is (40,50,100,80). The
		// white outline is one pixel outside the black one so it shows on any background.
		if (bRect && bST) {
			int x1 = (int) mTouchX;
			int y1 = (int) mTouchY;
			int w = (int) (mTouchingX - mTouchX);
			int h = (int) (mTouchingY - mTouchY);
			if (w < 0) {
				x1 += w;
				w = -w;
			}
			if (h < 0) {
				y1 += h;
				h = -h;
			}
			Paint p = new Paint();
			p.setStyle(Paint.Style.STROKE);
			p.setColor(Color.BLACK);
			dc.drawRect(new Rect(x1, y1, x1 + w, y1 + h), p);
			p.setColor(Color.WHITE);
			dc.drawRect(new Rect(x1 - 1, y1 - 1, x1 + w + 1, y1 + h + 1), p);
		}
		// 指を無視するモードなら
		if (mAct.mSetting.mIgnoreFinger && mOnFinger)
			bOval = false;
		if (bOval && bST) {
			// 楕円選択
			int x1 = (int) mTouchX;
			int y1 = (int) mTouchY;
			int w = (int) (mTouchingX - mTouchX);
			int h = (int) (mTouchingY - mTouchY);
			if (w < 0) {
				x1 += w;
				w = -w;
			}
			if (h < 0) {
				y1 += h;
				h = -h;
			}
			Paint p = new Paint();
			p.setStyle(Paint.Style.STROKE);
			p.setColor(Color.BLACK);
			dc.drawOval(new RectF(x1, y1, x1 + w, y1 + h), p);
			p.setColor(Color.WHITE);
			dc.drawOval(new RectF(x1 - 1, y1 - 1, x1 + w + 1, y1 + h + 1), p);
		}
		// 指を無視するモードなら
		if (mAct.mSetting.mIgnoreFinger && mOnFinger)
			bSelectLasso = false;
		if (bSelectLasso && bST) {
			// 投げ縄選択
			if (mLassoArray.size() > 0) {
				if (!CanvasActivity.nSelectMoving()) {
					drawLines(dc, Color.BLACK, false);
					drawLines(dc, Color.WHITE, true);
				}
			}
		}
		// 直線描画
		boolean bLines = false;
		// The gradient and line tools both preview a straight line from the down point to the
		// current point.
		if (CanvasActivity.nGetTool() == UITab.TOOL_GRAD) {
			if (mTouching && mOnCanvas)
				bLines = true;
		}
		if (CanvasActivity.nGetTool() == UITab.TOOL_LINE) {
			if (mTouching && mOnCanvas)
				bLines = true;
		}
		// 指を無視するモードなら
		if (mAct.mSetting.mIgnoreFinger && mOnFinger)
			bLines = false;
		if (bLines && bST) {
			Paint p = new Paint();
			p.setStyle(Paint.Style.STROKE);
			p.setColor(Color.BLACK);
			dc.drawLine(mTouchX, mTouchY, mTouchingX, mTouchingY, p);
			p.setColor(Color.WHITE);
			dc.drawLine(mTouchX + 1, mTouchY, mTouchingX + 1, mTouchingY, p);
		}
		// ブラシサイズ円
		int bpp = CanvasActivity.nGetLayerBpp(CanvasActivity.nGetActiveLayer());
		boolean bDrawCircle = showBrushSize();
		if (mAct.mSetting.mIgnoreFinger && mOnFinger)
			bDrawCircle = false;
		if (bpp == BPP_FOLDER)
			bDrawCircle = false;
		if (bDrawCircle) {
			// The radius is half of the brush's mR times the view zoom, doubled in half-resolution
			// mode. For example, zoom 2 with mR 20 gives 20 px, or 40 px at half resolution. No
			// circle is drawn on folder layers.
			float r = CanvasActivity.nViewZoom() * 0.5f * mTab.panelOption().currentBrush().mR;
			if (mAct.mView.mHalfResolution)
				r *= 2;
			Paint p = new Paint();
			p.setColor(0xFF404040);
			p.setAntiAlias(true);
			p.setStrokeWidth(1);
			p.setStyle(Paint.Style.STROKE);
			final float BorderThickness = 8;
			dc.drawCircle(mTouchingX, mTouchingY, r, p);
			int x = (int) (r + BorderThickness);
			int y = x;
			int x1 = (int) mTouchingX;
			int y1 = (int) mTouchingY;
			// Records the circle's bounding square plus an eight-pixel border around the current
			// point.
			mBrushCircleRect.set(x1 - x, y1 - y, x1 + x, y1 + y);
		}

		// アフィン変換情報
		boolean bMesh = false;
		// Transform handles are skipped during multitouch, pass-through multitouch, navigator
		// touches and zoom changes.
		boolean bTransform = CanvasActivity.nSelectTransforming() && mAct.mView.MT().singleTouch();
		if (mAct.mView.MT().throughMultitouch())
			bTransform = false;
		if (mAct.mView.UI().Tab().panelNavi().touching())
			bTransform = false;
		if (mAct.mView.UI().Tab().panelNavi2().zoomChanging())
			bTransform = false;
		if (bTransform) {
			Paint p = new Paint();
			p.setStyle(Paint.Style.FILL);
			p.setColor(0x8000FF00);

			float scale = 1;
			if (mAct.mView.mHalfResolution)
				scale = 2;
			// A transform mode value of 2 selects the mesh drawing; any other value draws the
			// anchor polygon.
			bMesh = CanvasActivity.nTransformMode() == 2;

			if (!bMesh) {
				
				// Anchors come as flat x,y pairs. The path returns to the first anchor and is
				// filled translucent green, with coordinates doubled in half-resolution mode like
				// the brush circle.
				int[] info = CanvasActivity.nTransformAnchor();
				int anchorNum = info.length / 2;
				// 線
				Path path = new Path();
				path.moveTo(info[0] * scale, info[1] * scale);
				for (int i = 1; i < anchorNum; i++) {
					path.lineTo(info[i * 2] * scale, info[i * 2 + 1] * scale);
				}
				path.lineTo(info[0] * scale, info[1] * scale);
				dc.drawPath(path, p);
			}

			if (bMesh) {
				int[] info = CanvasActivity.nTransformAnchorMesh();
				// The mesh has (mMeshColumn + 3) points per row and (mMeshRow + 3) rows. Point
				// (r,c) is at index cols*r + c, with x at info[2*index] and y at info[2*index + 1].
				// Example: cols 5, r 1, c 2 gives index 7, so info[14] and info[15].
				int cols = mAct.mMeshColumn + 3;
				int rows = mAct.mMeshRow + 3;
				// 線
				for (int r = 0; r < rows - 1; r++) {
					for (int c = 0; c < cols - 1; c++) {
						int index = (cols * r + c);
						int index_right = index + 1;
						Path path = new Path();
						path.moveTo(info[index * 2] * scale, info[index * 2 + 1] * scale);
						path.lineTo(info[index_right * 2] * scale, info[index_right * 2 + 1] * scale);
						path.lineTo(info[(index_right + cols) * 2] * scale, info[(index_right + cols) * 2 + 1] * scale);
						path.lineTo(info[(index + cols) * 2] * scale, info[(index + cols) * 2 + 1] * scale);
						path.moveTo(info[index * 2] * scale, info[index * 2 + 1] * scale);
						dc.drawPath(path, p);
					}
				}
				
				
				Paint pIn = new Paint();
				Paint pOut = new Paint();
				pIn.setColor(Color.WHITE);
				pIn.setAntiAlias(true);
				pOut.setColor(Color.BLACK);
				pOut.setAntiAlias(true);

				final float outRatio = 0.2f;
				// Handles are a black disk of 0.2 tool units with a white disk of 60% of that on
				// top; with a unit of 50 these are 10 and 6 px.
				float Rout = mToolUnit * outRatio;
				float Rin = Rout * 0.6f;
				
				// 周り～外側の境界線
				for (int r = 0; r < rows; r++) {
					for (int c = 0; c < cols; c++) {
						int index = (cols * r + c);
						dc.drawCircle(info[index * 2] * scale, info[index * 2 + 1] * scale, Rout, pOut);
						dc.drawCircle(info[index * 2] * scale, info[index * 2 + 1] * scale, Rin, pIn);
					}
				}
			}
		}

		// ツールが見えてたら
		if (ModeTab())
			dc.drawBitmap(mTab.toolBar(), mTab.toolBarX(), mTab.toolBarY(), null);

		// 以下の選択ツールはタッチ無効
		if (drawFilterPanel(dc))
			return;
		if (drawLayerColor(dc))
			return;

		// Draw order is the layout overlay, then undo, then the float tool, then the tab's second
		// overlay on top.
		if (ModeTab())
			mTab.onOverlay(dc);
		if (ModePhone())
			mPhone.onOverlay(dc);
		// アンドゥ
		if (ModeTab())
			mUndo.onOverlay(dc);
		// フロートツール
		mFloat.onOverlay(dc);
		// tab
		if (ModeTab())
			mTab.onOverlay2(dc);
	}

	/**
	 * Draws the open filter panel at its screen-size-derived rect, with its shadow. It returns
	 * true for any mode other than FILTER_NONE, which makes onOverlay stop there.
	 */
	private boolean drawFilterPanel(Canvas canvas) {
		// フィルタモード --------
		if (mFilterMode == FILTER_NONE)
			return false;
		if (mFilterMode == FILTER_SAMPLE) {
			Rect r = mFilterSample.rect(mWidth, mHeight);
			Bitmap b = mFilterSample.view();
			canvas.drawBitmap(b, r.left, r.top, null);
			// 影
			mFilterSample.drawShadow(canvas, r.left, r.top);
		}
		if (mFilterMode == FILTER_HUE) {
			Rect r = mFilterHue.rect(mWidth, mHeight);
			Bitmap b = mFilterHue.view();
			canvas.drawBitmap(b, r.left, r.top, null);
			// 影
			mFilterHue.drawShadow(canvas, r.left, r.top);
		}
		if (mFilterMode == FILTER_GAUSS) {
			Rect r = mFilterGauss.rect(mWidth, mHeight);
			Bitmap b = mFilterGauss.view();
			canvas.drawBitmap(b, r.left, r.top, null);
			// 影
			mFilterGauss.drawShadow(canvas, r.left, r.top);
		}
		if (mFilterMode == FILTER_MOSAIC) {
			Rect r = mFilterMosaic.rect(mWidth, mHeight);
			Bitmap b = mFilterMosaic.view();
			canvas.drawBitmap(b, r.left, r.top, null);
			// 影
			mFilterMosaic.drawShadow(canvas, r.left, r.top);
		}
		if (mFilterMode == FILTER_LINES) {
			Rect r = mFilterLines.rect(mWidth, mHeight);
			Bitmap b = mFilterLines.view();
			canvas.drawBitmap(b, r.left, r.top, null);
			// 影
			mFilterLines.drawShadow(canvas, r.left, r.top);
		}
		return true;
	}
	
	private boolean drawLayerColor(Canvas canvas) {
		if (mLayerColorMode == false)
			return false;
		Bitmap b = mLayerColor.view();
		Rect r = mLayerColor.rect(mWidth, mHeight);
		canvas.drawBitmap(b, r.left, r.top, null);
		return true;
	}
	
	// フィルタを使う //
	// マスクとしてタッチ・ドラッグしてもキャンバスへの反映しない //
	private void onDownFilter(int x, int y) {
		// サンプルからのデータ取得 ------- // 残色
		if (mFilterMode == FILTER_SAMPLE) {
			Rect r = mFilterSample.rect(mWidth, mHeight);
			if (r.contains(x, y)) {
				int x1 = x - r.left;
				int y1 = y - r.top;
				mFilterSample.onDown(x1, y1);
			}
		}
		// Hue saturation Bright // 色調補正
		if (mFilterMode == FILTER_HUE) {
			Rect r = mFilterHue.rect(mWidth, mHeight);
			if (r.contains(x, y)) {
				int x1 = x - r.left;
				int y1 = y - r.top;
				mFilterHue.onDown(x1, y1);
			}
		}
		// ガウシアンぼかし // ガウス
		if (mFilterMode == FILTER_GAUSS) {
			Rect r = mFilterGauss.rect(mWidth, mHeight);
			if (r.contains(x, y)) {
				int x1 = x - r.left;
				int y1 = y - r.top;
				mFilterGauss.onDown(x1, y1);
			}
		}
		// モザイク // クリスト・モザイク
		if (mFilterMode == FILTER_MOSAIC) {
			Rect r = mFilterMosaic.rect(mWidth, mHeight);
			if (r.contains(x, y)) {
				int x1 = x - r.left;
				int y1 = y - r.top;
				mFilterMosaic.onDown(x1, y1);
			}
		}
		// 線画 // 白黒線画
		if (mFilterMode == FILTER_LINES) {
			Rect r = mFilterLines.rect(mWidth, mHeight);
			if (r.contains(x, y)) {
				int x1 = x - r.left;
				int y1 = y - r.top;
				mFilterLines.onDown(x1, y1);
			}
		}
	}
	/**
	 * The panel's result code drives the action: 1 writes the chosen color to the active layer and
	 * repaints, any nonzero result closes the panel, and 0 keeps it open. Taps outside the panel
	 * do nothing.
	 */
	private void onDownLayerColor(int x, int y) {
		Rect r = mLayerColor.rect(mWidth, mHeight);
		if (r.contains(x, y)) {
			int x1 = x - r.left;
			int y1 = y - r.top;
			int res = mLayerColor.onDown(x1, y1);
			if (res == 1) {
				CanvasActivity.nSetLayerColor(CanvasActivity.nGetActiveLayer(), mLayerColor.currentColor());
				mAct.mView.paintAndInvalidate();
			}
			if (res != 0) {
				mLayerColorMode = false;
				mAct.mView.invalidate();
			}
		}
	}

	
	
	
	
	public void onDown(MotionEvent e, boolean bFinger, UIEvent ui) {
		onDown(e.getX(), e.getY(), bFinger, ui);
	}
	/**
	 * Touch state is recorded before dispatch, so mOnCanvas reflects the panels as they were at
	 * touch start and stays fixed until the next down.
	 */
	public void onDown(float fx, float fy, boolean bFinger, UIEvent ui) {

		// タッチ情報更新
		int x = (int) fx;
		int y = (int) fy;
		mTouching = true;
		mTouchX = fx;
		mTouchY = fy;
		mTouchingX = fx;
		mTouchingY = fy;
		mFastRefresh = false;
		mOnCanvas = insideCanvas(fx, fy);
		mOnFinger = bFinger;

		// 補正するペイン
		// フィルタ
		if (mFilterMode != FILTER_NONE) {
			onDownFilter(x, y);
			return;
		}
		if (mLayerColorMode) {
			onDownLayerColor(x, y);
			return;
		}
		if (mFloat.visible())
			mFloat.onTouchDown(x, y);
		// If the float grabbed the touch, the undo float is skipped so both cannot track the same
		// drag.
		if (ModeTab())
			// フロート表示中はアンドゥのトラックが発生するのでつかない
			if (mFloat.touching() == false)
				mUndo.onTouchDown(x, y, ui);

		// フロートのあるパネル
		Rect r = mFloat.toolRect();
		// A touch on the float panel stops here, so it cannot also reach the tab or phone layout.
		if (mFloat.visible() && r.contains(x, y) == true) {
			return;
		}
		if (ModeTab()) {
			// アンドゥパネル
			r = mUndo.toolRect();
			// Touching the undo panel cancels any selection transform in progress.
			if (r.contains(x, y) == true) {
				mAct.mView.cancelTransform();
				return;
			}
			// スポイトボタン
			r = mUndo.spoitRect();
			if (r.contains(x, y) == true) {
				return;
			}
			// 選択範囲クリア
			r = mUndo.clearSelectRect();
			if (r.contains(x, y) == true) {
				if (CanvasActivity.nSelectExists()) {
					mAct.selectClear();
					return;
				}
			}
		}
		// 選択範囲の演算の切り替え
		r = mFloat.opSelectRect();
		if (r.contains(x, y)) {
			int mode = CanvasActivity.nGetSelectOp();
			mode = (mode + 1) % 3;
			CanvasActivity.nSetSelectOp(mode);
		}
		
		// A touch the tab or phone layout accepts cancels a transform, except inside the float's
		// OK/Cancel buttons, which must keep the transform alive to commit or cancel it.
		boolean bTouchCancel = false;
		if (ModeTab()) {
			// タブパネルに触れたら変形をキャンセル
			if (mTab.onDown(x, y))
				bTouchCancel = true;
		}
		if (ModePhone()) {
			if (mPhone.onDown(x, y))
				bTouchCancel = true;
		}
		// フロートボタンに触れたら常にキャンセルなし
		if (mFloat.insideOkCancel(x, y))
			bTouchCancel = false;
		if (bTouchCancel)
			mAct.mView.cancelTransform();
	}
	// ただのマウス移動
	public void onHoverOrMove(MotionEvent e) {
		mOnMoveCanvas = insideCanvas(e);
	}
	/**
	 * Unlike onDownFilter, there is no containment test, so a drag leaving the panel still reaches
	 * it with local coordinates that may be negative or past its size.
	 */
	private void onMoveFilter(int x, int y) {
		// サンプルからのデータ取得 ------- // 残色
		if (mFilterMode == FILTER_SAMPLE) {
			Rect r = mFilterSample.rect(mWidth, mHeight);
			int x1 = x - r.left;
			int y1 = y - r.top;
			mFilterSample.onMove(x1, y1);
		}
		// Hue saturation Bright // 色調補正
		if (mFilterMode == FILTER_HUE) {
			Rect r = mFilterHue.rect(mWidth, mHeight);
			int x1 = x - r.left;
			int y1 = y - r.top;
			mFilterHue.onMove(x1, y1);
		}
		// ガウシアンぼかし // ガウス
		if (mFilterMode == FILTER_GAUSS) {
			Rect r = mFilterGauss.rect(mWidth, mHeight);
			int x1 = x - r.left;
			int y1 = y - r.top;
			mFilterGauss.onMove(x1, y1);
		}
		// モザイク // クリスト・モザイク
		if (mFilterMode == FILTER_MOSAIC) {
			Rect r = mFilterMosaic.rect(mWidth, mHeight);
			int x1 = x - r.left;
			int y1 = y - r.top;
			mFilterMosaic.onMove(x1, y1);
		}
		// 線画 // 白黒線画
		if (mFilterMode == FILTER_LINES) {
			Rect r = mFilterLines.rect(mWidth, mHeight);
			int x1 = x - r.left;
			int y1 = y - r.top;
			mFilterLines.onMove(x1, y1);
		}
	}
	private void onMoveLayerColor(int x, int y) {
		Rect r = mLayerColor.rect(mWidth, mHeight);
		if (r.contains(x, y)) {
			int x1 = x - r.left;
			int y1 = y - r.top;
			mLayerColor.onMove(x1, y1);
		}
	}

	/**
	 * The current point is stored first, because the brush circle, line and rubber-band previews
	 * read it. Panel moves do not return early, so the float, undo and layout also receive every
	 * move.
	 */
	public void onMove(MotionEvent e) {
		int x = (int) e.getX();
		int y = (int) e.getY();
		
		mTouchingX = e.getX();
		mTouchingY = e.getY();
		// マウス移動
		onHoverOrMove(e);
		if (mFilterMode != FILTER_NONE) {
			onMoveFilter(x, y);
		}
		if (mLayerColorMode) {
			onMoveLayerColor(x, y);
		}
		
		// Lasso points are appended in screen coordinates, only for touches that began on the
		// canvas and not during a transform; onUp clears them.
		if (CanvasActivity.nGetTool() == UITab.TOOL_SELECT && CanvasActivity.nGetSelectMode() == SELECT_LASSO) {
			boolean ok = mOnCanvas;
			if (CanvasActivity.nSelectTransforming())
				ok = false;
			if (ok)
				mLassoArray.add(new PointF(e.getX(), e.getY()));
		}

		mFloat.onTouchMove(x, y);
		if (ModeTab())
			mUndo.onTouchMove(x, y);
		if (ModeTab())
			mTab.onMove(x, y);
		if (ModePhone())
			mPhone.onMove(x, y);
	}
	
	
	
	// フィルタを使う //
	private void onUpFilter(int x, int y) {
		boolean bRefresh = false;
		// サンプルからのデータ取得 ------- // 残色
		if (mFilterMode == FILTER_SAMPLE) {
			// プレビュー実行
			if (mFilterSample.valueChanging()) {
				// The sample filter reuses the hue filter, with saturation and brightness fixed at
				// 100.
				CanvasActivity.nFilterHuePreview(mFilterSample.getHue(), 100, 100);
				mAct.mView.paintAndInvalidate();
			}
			// タッチアップを処理
			Rect r = mFilterSample.rect(mWidth, mHeight);
			mFilterSample.onUp(x - r.left, y - r.top);
			if (mFilterSample.onOk()) {
				CanvasActivity.nEndFilterMode();
				CanvasActivity.nFilterHue(mFilterSample.getHue(), 100, 100);
				bRefresh = true;
			}
			if (mFilterSample.onCancel()) {
				CanvasActivity.nEndFilterMode();
				bRefresh = true;
			}
		}
		// Hue saturation Bright // 色調補正
		if (mFilterMode == FILTER_HUE) {
			// プレビュー実行
			if (mFilterHue.valueChanging()) {
				CanvasActivity.nFilterHuePreview(mFilterHue.getHue(), mFilterHue.getSat(), mFilterHue.getBright());
				mAct.mView.paintAndInvalidate();
			}
			// タッチアップを処理
			Rect r = mFilterHue.rect(mWidth, mHeight);
			mFilterHue.onUp(x - r.left, y - r.top);
			if (mFilterHue.onOk()) {
				CanvasActivity.nEndFilterMode();
				CanvasActivity.nFilterHue(mFilterHue.getHue(), mFilterHue.getSat(), mFilterHue.getBright());
				bRefresh = true;
			}
			if (mFilterHue.onCancel()) {
				CanvasActivity.nEndFilterMode();
				bRefresh = true;
			}
		}
		// ガウシアンぼかし // ガウス
		if (mFilterMode == FILTER_GAUSS) {
			// プレビュー実行
			if (mFilterGauss.valueChanging()) {
				CanvasActivity.nFilterGaussPreview(mFilterGauss.getStrength());
				mAct.mView.paintAndInvalidate();
			}
			// タッチアップを処理
			Rect r = mFilterGauss.rect(mWidth, mHeight);
			mFilterGauss.onUp(x - r.left, y - r.top);
			if (mFilterGauss.onOk()) {
				CanvasActivity.nEndFilterMode();
				// The blur is applied through the activity rather than a direct CanvasActivity
				// filter call.
				mAct.filterGaussExecute(mFilterGauss.getStrength());
				bRefresh = true;
			}
			if (mFilterGauss.onCancel()) {
				CanvasActivity.nEndFilterMode();
				bRefresh = true;
			}
		}
		// モザイク // クリスト・モザイク
		if (mFilterMode == FILTER_MOSAIC) {
			// プレビュー実行
			if (mFilterMosaic.valueChanging()) {
				CanvasActivity.nFilterMosaicPreview(mFilterMosaic.getStrength());
				mAct.mView.paintAndInvalidate();
			}
			// タッチアップを処理
			Rect r = mFilterMosaic.rect(mWidth, mHeight);
			mFilterMosaic.onUp(x - r.left, y - r.top);
			if (mFilterMosaic.onOk()) {
				CanvasActivity.nEndFilterMode();
				CanvasActivity.nFilterMosaic(mFilterMosaic.getStrength());
				bRefresh = true;
			}
			if (mFilterMosaic.onCancel()) {
				CanvasActivity.nEndFilterMode();
				bRefresh = true;
			}
		}
		// 線画 // 白黒線画
		if (mFilterMode == FILTER_LINES) {
			// プレビュー実行
			if (mFilterLines.valueChanging()) {
				CanvasActivity.nFilterLinesPreview(mFilterLines.getMin(), mFilterLines.getMid(), mFilterLines.getMax());
				mAct.mView.paintAndInvalidate();
			}
			// タッチアップを処理
			Rect r = mFilterLines.rect(mWidth, mHeight);
			mFilterLines.onUp(x - r.left, y - r.top);
			if (mFilterLines.onOk()) {
				CanvasActivity.nEndFilterMode();
				CanvasActivity.nFilterLines(mFilterLines.getMin(), mFilterLines.getMid(), mFilterLines.getMax());
				bRefresh = true;
			}
			if (mFilterLines.onCancel()) {
				CanvasActivity.nEndFilterMode();
				bRefresh = true;
			}
		}
		// After OK or Cancel the panel closes and the canvas and the layer panel are refreshed.
		if (bRefresh) {
			setFilterMode(FILTER_NONE);
			mAct.afterEditCanvas();
		}
	}
	/**
	 * Like onMoveFilter, the release is always forwarded in panel-local coordinates, even outside
	 * the panel.
	 */
	private void onUpLayerColor(int x, int y) {
		Rect r = mLayerColor.rect(mWidth, mHeight);
		int x1 = x - r.left;
		int y1 = y - r.top;
		mLayerColor.onUp(x1, y1);
	}

	
	
	public void onUp(MotionEvent e) {
		onUp(e.getX(), e.getY());
	}
	/**
	 * Panel releases replace the normal float, undo and layout dispatch. The cleanup after it runs
	 * in every case: the lasso trail is cleared, the up time is stamped for fastRefreshing, the
	 * touch ends and the toolbar is refreshed.
	 */
	public void onUp(float fx, float fy) {

		int x = (int) fx;
		int y = (int) fy;
		
		boolean bFloat = true;
		if (mFilterMode != FILTER_NONE) {
			onUpFilter(x, y);
			bFloat = false;
		}
		if (mLayerColorMode) {
			onUpLayerColor(x, y);
			bFloat = false;
		}
		if (bFloat) {
			if (mFloat.visible())
				mFloat.onTouchUp(x, y);
			if (ModeTab())
				mUndo.onTouchUp(x, y);
			if (ModeTab())
				mTab.onUp(x, y);
			if (ModePhone())
				mPhone.onUp(x, y);
		}
		mLassoArray.clear();
		mTouchUpTime = System.currentTimeMillis();
		mTouching = false;
		if (ModeTab())
			mTab.updateToolbar();
		if (ModePhone())
			mPhone.bottom().updatePanel();
	}
}
