package org.talvavan.layerpainthd;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;

/**
 * キャンバスのビュー。エンジンの描画結果を表示し、タッチをUIとエンジンに振り分ける。
 */
public class CanvasView extends View {
	private CanvasActivity mAct;
	private UI mUI;
	private MyMultitouch mMT;
	private UIEvent mEvent = new UIEvent();
	private Bitmap mBitmap;					// エンジンが描くビュー
	public boolean mHalfResolution = false;	// 半分の解像度で描画
	public int mWidth = 0;
	public int mHeight = 0;
	public boolean mThroughMultiTouch = false;
	private boolean mStroke = false;		// キャンバスに描画中
	private float mFirstRot = 0;			// マルチタッチ開始時の回転
	private int mDial = 0;					// 回転ダイアル: 1 ドラッグ中, 2 ボタン
	private double mDialAngle = 0;
	private boolean mTimerOn = false;
	private MyBench mBench = new MyBench();

	public CanvasView(CanvasActivity act, int dpi) {
		super(act);
		mAct = act;
		mMT = new MyMultitouch();
		mUI = new UI(dpi, act);
		mUI.fu().mToolX = act.mSetting.mUndoX;
		mUI.fu().mToolY = act.mSetting.mUndoY;
		applySetting();
	}

	// 設定の反映
	public void applySetting() {
		MySetting s = mAct.mSetting;
		mUI.mMode = s.mUISmart ? UI.MODE_PHONE : UI.MODE_TABLET;
		mHalfResolution = s.mHalfResolution;
		mUI.mShowBrushSize = s.mBrushSize;
		UITab tab = mUI.Tab();
		tab.mToolLeft = !s.mToolbarRight;
		tab.mToolAlwaysLR = s.mToolbarAlwaysLR;
		tab.mShowNavi = s.mNavi;
		tab.mShowBrushOpaque = s.mBrushOpaque;
		tab.mUseLayerFolder = s.mLayerFolder;
		tab.mWideLayerPanel = s.mLayerWide;
	}

	// 設定が変わったらUIを作り直す。作り直した色パネルは黒と白から始まるので、前景色と背景色を戻す
	public void updateSetting() {
		TabColor old = mUI.ModeTab() ? mUI.Tab().panelColor() : mUI.Phone().color();
		int fore = old.currentColor();
		int bg = old.bgColor();
		applySetting();
		onSizeChanged(mWidth, mHeight, mWidth, mHeight);
		for (TabColor c : new TabColor[] { mUI.Tab().panelColor(), mUI.Phone().color() }) {
			c.setColor(bg);
			c.swapColor();
			c.setColor(fore);
		}
		mUI.Phone().color().refrectForeBgToBottom();
		mUI.Tab().panelColor2().updatePanel();
		mUI.Tab().updateToolbar();
		invalidate();
	}

	public UI UI() { return mUI; }
	public MyMultitouch MT() { return mMT; }

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		mWidth = w;
		mHeight = h;
		if (mBitmap != null)
			mBitmap.recycle();
		int d = mHalfResolution ? 2 : 1;
		mBitmap = Bitmap.createBitmap(Math.max(1, w / d), Math.max(1, h / d), Bitmap.Config.ARGB_8888);
		CanvasActivity.nResizeView(mBitmap.getWidth(), mBitmap.getHeight());
		int percent = 100;
		try {
			percent = Integer.parseInt(mAct.mSetting.mUIScale);
		} catch (NumberFormatException e) {
		}
		mUI.onResize(w, h, percent);
		fitAndInvalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawBitmap(mBitmap, null, new Rect(0, 0, mWidth, mHeight), null);
		mUI.onOverlay(canvas);
		if (mUI.Tab().rotMode())
			canvas.drawBitmap(mUI.rotUI(), dialRect().left, dialRect().top, null);
		// デバッグ表示: 描画時間とフレームレート
		mBench.updateCycle();
		if (mAct.mSetting.mDebugView)
			UI.drawText(canvas, mUI.toolUnit() / 2, mUI.toolUnit() * 2, 0, mBench.getString());
		if (mUI.fastRefreshing())
			startTimer();
	}

	// 画面更新タイマー
	private final Runnable mTick = new Runnable() {
		public void run() {
			mTimerOn = false;
			if (mUI.fastRefreshing()) {
				mUI.onTimer();
				invalidate();
			}
		}
	};
	private void startTimer() {
		if (mTimerOn)
			return;
		mTimerOn = true;
		postDelayed(mTick, 30);
	}

	public void paintAndInvalidate() {
		mBench.beginBench();
		CanvasActivity.nPaint(mBitmap);
		mBench.endBench();
		// ナビは表示範囲の枠も描くので、描き直すたびに更新
		if (mUI.ModeTab() && mUI.Tab().mShowNavi)
			mUI.Tab().panelNavi().updatePanel();
		invalidate();
	}

	// タイトル: ファイル名 (ズーム) 幅 * 高さ。ズームボタンの待ち中の倍率も掛ける
	public void updateTitle() {
		String name = mAct.getFilename() != null ? mAct.getFilename() : "Untitled";
		int zoom = (int) (CanvasActivity.nViewZoom() * mUI.Tab().panelNavi2().touchZoom() * 100);
		mAct.setTitle(name + " (" + zoom + "%) " + CanvasActivity.nWidth() + " * " + CanvasActivity.nHeight());
	}

	public void fitAndInvalidate() {
		CanvasActivity.nFitView();
		paintAndInvalidate();
		updateTitle();
	}
	public void viewZoom(float zoom) {
		CanvasActivity.nSetViewZoom(zoom);
		paintAndInvalidate();
		updateTitle();
	}
	public void viewZoomMul(float mul) {
		viewZoom(CanvasActivity.nViewZoom() * mul);
	}
	public void viewFlip() {
		CanvasActivity.nSetMirror(!CanvasActivity.nInMirror());
		paintAndInvalidate();
	}
	public double rot() {
		return CanvasActivity.nViewRot();
	}
	// 変形 (mode 1 自由, 2 メッシュ)。OK は補間 mTransformFilterIndex で確定
	public void beginTransform(int mode) {
		CanvasActivity.nBeginTransform(mode, mAct.mMeshColumn, mAct.mMeshRow);
		paintAndInvalidate();
		mUI.afterUndoRedo(0);
	}
	public void endTransform() {
		CanvasActivity.nEndTransform(mAct.mTransformFilterIndex);
		paintAndInvalidate();
		mUI.afterUndoRedo(0);
	}
	public void cancelTransform() {
		if (!CanvasActivity.nSelectTransforming())
			return;
		CanvasActivity.nCancelTransform();
		paintAndInvalidate();
		mUI.afterUndoRedo(0);
	}

	public void doUndo() {
		CanvasActivity.nUndo();
		paintAndInvalidate();
		mUI.afterUndoRedo(0);
	}
	public void doRedo() {
		CanvasActivity.nRedo();
		paintAndInvalidate();
		mUI.afterUndoRedo(1);
	}

	public void newCanvas(int w, int h, int dpi, boolean checker) {
		CanvasActivity.nNewCanvas(w, h, dpi, checker);
		mAct.setFilename(null);
		// 次の新規作成の初期値
		MySetting s = mAct.mSetting;
		s.mNewWidth = w;
		s.mNewHeight = h;
		s.mNewDpi = dpi;
		s.mNewChecker = checker;
		s.saveState();
		mAct.afterEditCanvas();
		fitAndInvalidate();
	}
	// 保存フォルダに保存して、パスを返す。失敗したら null
	public String saveMdp(String fileName, boolean b) {
		String path = AppMisc.getSaveFolder(mAct) + fileName;
		return CanvasActivity.nSaveMDP(path) ? path : null;
	}
	public String getBrushScriptFolder() {
		return AppMisc.getSaveFolder(mAct) + "bs";
	}

	// 描画座標 (半分の解像度では半分)
	private float cx(MotionEvent e) {
		return mHalfResolution ? e.getX() / 2 : e.getX();
	}
	private float cy(MotionEvent e) {
		return mHalfResolution ? e.getY() / 2 : e.getY();
	}
	private float pressure(MotionEvent e) {
		if (!mAct.mSetting.mUsePressure)
			return 1;
		return (float) Math.pow(Math.min(1, e.getPressure()), mAct.mSetting.mPressGamma);
	}

	// ペンが浮いている間はブラシの円を出す
	@Override
	public boolean onHoverEvent(MotionEvent e) {
		boolean stylus = e.getToolType(0) == MotionEvent.TOOL_TYPE_STYLUS;
		mUI.setOnStylus(stylus && e.getActionMasked() != MotionEvent.ACTION_HOVER_EXIT, e.getX(), e.getY());
		mUI.onHoverOrMove(e);
		invalidate();
		return true;
	}

	// 回転ダイアル (TabNavi2 の回転置き中): 画面中央
	private Rect dialRect() {
		Bitmap b = mUI.rotUI();
		int x = mWidth / 2 - b.getWidth() / 2;
		int y = mHeight / 2 - b.getHeight() / 2;
		return new Rect(x, y, x + b.getWidth(), y + b.getHeight());
	}
	// OK で終了、Reset で 0 度、ほかはドラッグで回転。ダイアルのタッチなら true
	private boolean onDial(MotionEvent e) {
		Rect r = dialRect();
		int x = (int) e.getX() - r.left;
		int y = (int) e.getY() - r.top;
		double angle = Math.atan2(y - r.height() / 2, x - r.width() / 2);
		switch (e.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			if (!mUI.Tab().rotMode() || !r.contains((int) e.getX(), (int) e.getY()))
				return false;
			mDial = 1;
			if (mUI.rotOkRect().contains(x, y)) {
				mUI.Tab().panelNavi2().endRot();
				mDial = 2;
			}
			if (mUI.rotResetRect().contains(x, y)) {
				CanvasActivity.nSetViewRot(0);
				mDial = 2;
			}
			mFirstRot = CanvasActivity.nViewRot();
			mDialAngle = angle;
			break;
		case MotionEvent.ACTION_MOVE:
			if (mDial != 1)
				return mDial != 0;
			// ダイアルの点は画面上で角度と逆に回る (UI.updateRotUI)
			float d = (float) (angle - mDialAngle);
			CanvasActivity.nSetViewRot(mFirstRot + (CanvasActivity.nInMirror() ? d : -d));
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (mDial == 0)
				return false;
			mDial = 0;
			break;
		default:
			return mDial != 0;
		}
		mUI.updateRotUI();
		paintAndInvalidate();
		return true;
	}

	@Override
	public boolean onTouchEvent(MotionEvent e) {
		if (onDial(e))
			return true;
		boolean finger = e.getToolType(e.getActionIndex()) == MotionEvent.TOOL_TYPE_FINGER;
		switch (e.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mMT.onDown(e, mMT.fingerOnly(e));
			mEvent.onUndo = false;
			mEvent.onRedo = false;
			boolean inside = mUI.insideCanvas(e);
			mUI.onDown(e, finger, mEvent);
			if (mEvent.onUndo)
				doUndo();
			if (mEvent.onRedo)
				doRedo();
			mStroke = inside && mUI.canBrush() && !(finger && mAct.mSetting.mIgnoreFinger);
			if (mStroke) {
				CanvasActivity.nTouchDown(cx(e), cy(e), pressure(e));
				paintAndInvalidate();
			}
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			if (mAct.mSetting.mIgnoreMulti || !mUI.canMultiTouch())
				break;
			mMT.onDown(e, mMT.fingerOnly(e));
			mThroughMultiTouch = true;
			mFirstRot = CanvasActivity.nViewRot();
			// 2本目の指で描画を取り消し
			if (mStroke) {
				CanvasActivity.nTouchCancel();
				mStroke = false;
				paintAndInvalidate();
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if (mMT.multiTouch()) {
				mMT.onMove(e, mHalfResolution, !mAct.mSetting.mIgnoreRot);
				if (!mAct.mSetting.mIgnoreRot && mMT.mMx2 != 0) {
					// 指の回転 (画面上で時計回りが正) に画像を合わせる。エンジンの角度は反時計回りが正
					float d = (float) Math.toRadians(mMT.rotateDeg());
					CanvasActivity.nSetViewRot(mFirstRot + (CanvasActivity.nInMirror() ? d : -d));
					CanvasActivity.nSetViewAt(mMT.mMxImg, mMT.mMyImg, mMT.mMx2, mMT.mMy2, CanvasActivity.nViewZoom(), 0);
				}
				paintAndInvalidate();
				updateTitle();
				break;
			}
			mUI.onMove(e);
			if (mStroke) {
				CanvasActivity.nTouchMove(cx(e), cy(e), pressure(e));
				paintAndInvalidate();
			}
			invalidate();
			break;
		case MotionEvent.ACTION_POINTER_UP:
			// 無視した 2 本目の指は数えていない
			if (mMT.multiTouch())
				mMT.onUp(false);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mUI.onUp(e);
			if (mStroke) {
				CanvasActivity.nTouchUp(cx(e), cy(e), pressure(e));
				mStroke = false;
				paintAndInvalidate();
				mUI.afterUndoRedo(0);
			}
			mMT.onUp(true);
			mThroughMultiTouch = false;
			invalidate();
			break;
		}
		startTimer();
		return true;
	}
}
