/*
 * Builds and draws the phone layout's brush option panel, and turns touches on it into changes to
 * the current brush. The panel is one off-screen bitmap holding width and opacity sliders, a
 * scrollable list of brushes and four buttons (add, remove, move up, move down). resize creates
 * every bitmap from the tool unit the parent supplies. Each update method repaints one bitmap, and
 * updatePanel combines them into mView, so slider and list repaints must come before it. Touch
 * down, move and up share flags that decide whether a gesture scrolls the list, drags a slider or
 * selects a row. The brush list and selection live in the option tab panel reached through the
 * parent.
 */
package org.talvavan.layerpainthd;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import java.util.ArrayList;

public class PhoneOption {
	private UIPhone mParent;
	static final int SCR_M = 8;//scroll margin from right
	private int mFullWidth = 100;
	private int mFullHeight = 100;
	private Bitmap mView, mSliderWidth, mSliderOpaque, mViewBrushList;
	private Bitmap mProp, mIconAdd, mIconRemove, mIconUpper, mIconLower;
	private int mToolUnit = 10;
	/**
	 * Rows are two thirds of the tool unit, with truncating integer division; a unit of 60 gives
	 * 40-pixel rows.
	 */
	public int brushRowHeight() {return mToolUnit*2/3;}
	/**
	 * These accessors forward to the option tab panel, so the list, the index and the brush/eraser
	 * mode are read from there on every call.
	 */
	public ArrayList<BrushProperty> currentBrushList() {
		return mParent.act().mView.UI().Tab().panelOption().currentBrushList();}
	public int currentBrushIndex() {
		return mParent.act().mView.UI().Tab().panelOption().currentBrushIndex();}
	public BrushProperty currentBrush() {
		return mParent.act().mView.UI().Tab().panelOption().currentBrush();}
	public void setCurrentBrush() {
		mParent.act().mView.UI().Tab().panelOption().setCurrentBrush();}
	public boolean isBrush() {
		return mParent.act().mView.UI().Tab().panelOption().isBrush();}
	public boolean isEraser() {
		return mParent.act().mView.UI().Tab().panelOption().isEraser();}
	/**
	 * The list sits at the top right of mView, matching where updatePanel draws mViewBrushList, so
	 * touch coordinates and drawing agree.
	 */
	private Rect brushListRect() {
		int left = width() - mViewBrushList.getWidth();
		int top = 0;
		return new Rect(left, top,
			left+mViewBrushList.getWidth(), top+mViewBrushList.getHeight());}
	/**
	 * The slider is centred in the space left of the four-unit-wide list, then shifted left by
	 * half its own length; width 480, unit 60 and slider 210 give left (480-240)/2-105 = 15.
	 */
	private Rect widthSliderRect() {
		int nums = 4;
		int listWidth = mToolUnit * nums;
		int left = (width() - listWidth)/2 - mSliderWidth.getWidth()/2;
		int top = mToolUnit/2;
		return new Rect(left, top,
			left+mSliderWidth.getWidth(), top+mSliderOpaque.getHeight());}
	/**
	 * The top is two units, below the width slider, which spans half a unit to one and a half
	 * units.
	 */
	private Rect opaqueSliderRect() {
		int nums = 4;
		int listWidth = mToolUnit * nums;
		int left = (width() - listWidth)/2 - mSliderWidth.getWidth()/2;
		int top = mToolUnit * 2;
		return new Rect(left, top,
			left+mSliderOpaque.getWidth(), top+mSliderOpaque.getHeight());}
	/**
	 * Buttons are one-unit squares in the bottom row under the list, numbered 0 to 3 from the
	 * left; updatePanel draws the icons at the same spots.
	 */
	private Rect brushButtonRect(int n) {
		int left = width() - mViewBrushList.getWidth() + mToolUnit*n;
		int top = height() - mToolUnit;
		return new Rect(left, top, left+mToolUnit, top+mToolUnit);}
	private Rect brushAddRect() {return brushButtonRect(0);}
	private Rect brushRemoveRect() {return brushButtonRect(1);}
	private Rect brushUpperRect() {return brushButtonRect(2);}
	private Rect brushLowerRect() {return brushButtonRect(3);}
	int width() {return mView.getWidth();}
	int height() {return mView.getHeight();}
	/**
	 * The panel is placed flush left, directly above the parent's bottom bar, so it depends on
	 * mFullHeight set by resize.
	 */
	public Rect rect() {
		int top = mFullHeight-mParent.bottom().height()-mView.getHeight();
		return new Rect(0, top, 0+mView.getWidth(), top+mView.getHeight());}
	private SpringScroll mSpring;
	public PhoneOption(UIPhone parent) {
		mParent = parent;
		mSpring = new SpringScroll();
		// Only the tool unit is read here; every bitmap is created in resize, which has to run
		// before anything draws or handles touches.
		mToolUnit = mParent.toolUnitOption();}
	/**
	 * The scroller gets the list bitmap's size and an item count one more than the number of
	 * brushes, each item one row tall.
	 */
	public void initSpring() {
		mSpring.onResize(mViewBrushList.getWidth(), mViewBrushList.getHeight());
		mSpring.setItemSize(brushRowHeight(), currentBrushList().size()+1);
		mSpring.init();}
	public void resize(int fullWidth, int fullHeight) {
		mFullWidth = fullWidth;
		mFullHeight = fullHeight;
		mToolUnit = mParent.toolUnitOption();
		// mView is four units tall, and the list takes that minus the button row, with a floor of
		// 10 pixels; a unit of 60 gives a 240-pixel panel and a 180-pixel list.
		final int tuni = mToolUnit;
		final int nums = 4;
		// Old bitmaps are recycled before being replaced so that their pixel memory is released.
		if(mView != null) mView.recycle();
		mView = Bitmap.createBitmap(mFullWidth, tuni*nums, Bitmap.Config.ARGB_8888);
		int sliba = height() - tuni;//brush list height
		sliba = (sliba<10)? 10 :sliba;
		if(mViewBrushList != null) mViewBrushList.recycle();
		mViewBrushList = Bitmap.createBitmap(tuni*nums, sliba, Bitmap.Config.ARGB_8888);
		final CanvasActivity act = mParent.act();
		// Button icons are scaled to one unit high to fill their cells, and the property icon is
		// scaled to one row high.
		mIconAdd = UIPhone.fitHeight(BitmapFactory.decodeResource(act.getResources(),
			R.drawable.op_add),tuni);
		mIconRemove = UIPhone.fitHeight(BitmapFactory.decodeResource(act.getResources(),
			R.drawable.op_remove),tuni);
		mIconUpper = UIPhone.fitHeight(BitmapFactory.decodeResource(act.getResources(),
			R.drawable.op_upper),tuni);
		mIconLower = UIPhone.fitHeight(BitmapFactory.decodeResource(act.getResources(),
			R.drawable.op_lower),tuni);
		mProp = UIPhone.fitHeight(BitmapFactory.decodeResource(act.getResources(),
			R.drawable.brush_prop),brushRowHeight());
		final int slglong = (int)(tuni*3.5);
		mSliderWidth = Bitmap.createBitmap(slglong, tuni, Bitmap.Config.ARGB_8888);
		mSliderOpaque = Bitmap.createBitmap(slglong, mToolUnit, Bitmap.Config.ARGB_8888);
		// Order matters: the spring needs the list bitmap's size, and the sliders and list must be
		// repainted before updatePanel copies them into mView.
		initSpring();
		updateSlider();
		updateScroll();
		updatePanel();
	}
	private void updateScroll() {
		final ArrayList<BrushProperty> list = currentBrushList();
		final int currbr = currentBrushIndex();
		final Paint pnt = new Paint();
		mViewBrushList.eraseColor(0xffa0a0a0);//灰色
		Canvas canvas = new Canvas(mViewBrushList);
		for(int i = 0; i < list.size(); i++) {
			pnt.setColor(0xffffffff);
			BrushProperty bp = list.get(i);
			int rowH = brushRowHeight();//item height
			// The spring offset moves every row together, and anything outside the list bitmap is
			// clipped by its bounds.
			int top = i * rowH + mSpring.ofsy();
			Rect rc = new Rect(0 + 1, top + 1,
				0+mView.getWidth() - 1, top+rowH - 1);
			canvas.drawRect(rc, pnt);
			//select item
			if(i == currbr) {
				pnt.setColor(UI.Hilight);
				canvas.drawRect(rc, pnt);}
			//hi-light
			if(i != currbr && i == mHilightIndex && !mMoved) {
				pnt.setColor(UI.Hilight2);
				canvas.drawRect(rc, pnt);}
			//view rect
			final int vlong = brushRowHeight()/5*3;//view rect size
			Rect rc2 = new Rect(0+brushRowHeight()/2 - vlong/2,
				top+brushRowHeight()/2 - vlong/2,
				0+brushRowHeight()/2 + vlong/2,
				top+brushRowHeight()/2 + vlong/2);
			pnt.setColor(bp.viewColor());
			canvas.drawRect(rc2, pnt);
			pnt.setColor(0xff404040);
			pnt.setStrokeWidth(1f);
			pnt.setStyle(Paint.Style.STROKE);
			canvas.drawRect(rc2, pnt);
			pnt.setStyle(Paint.Style.FILL);
			//text
			final int txtsize = mToolUnit/3;
			// The brush size is shown as a whole number, followed by the name three quarters of a
			// unit further right.
			UIPhone.drawText(canvas, txtsize, 0 + brushRowHeight(),
				top + brushRowHeight()/2 - txtsize/2,
				String.valueOf((int)bp.mR));
			UIPhone.drawText(canvas, txtsize, 0 + brushRowHeight() + (int)(mToolUnit*0.75),
				top + brushRowHeight()/2 - txtsize/2,
				bp.mName);
			//property
			if(i == currbr) {
				// The property icon is drawn only on the selected row, left of the scroll bar
				// strip, and its height is used as its width when placing it.
				int lpos = mViewBrushList.getWidth()-mProp.getHeight()-SCR_M;
				canvas.drawBitmap(mProp, lpos, top, null);
			}
		}
		//すくろーるばー
		if(mSpring.canScroll()) {
			// The bar appears only when the spring says the content can scroll; thumb top and
			// length are fractions of the list height, so a ratio of 0.25 on 180 pixels puts the
			// top at 45.
			Rect rcb = new Rect(mViewBrushList.getWidth()-SCR_M, 0,
				mViewBrushList.getWidth(), mViewBrushList.getHeight());
			int top = (int)(mViewBrushList.getHeight()*mSpring.scrollPosRatio());
			Rect rcga = new Rect(mViewBrushList.getWidth()-SCR_M+1, top,
				mViewBrushList.getWidth()-1,
				top+(int)(mViewBrushList.getHeight()*mSpring.scrollAreaRatio()));
			Paint pnt2 = new Paint();
			pnt2.setColor(0xff808080);//scr bar background color;
			canvas.drawRect(rcb, pnt2);
			pnt2.setColor(0xffd0d0d0);//scroll area color
			canvas.drawRect(rcga, pnt2);}
		return;
	}
	/**
	 * This is a piecewise map in which each third of the slider covers 0–10, 10–50 and 50–150,
	 * with a floor of 0.5. Past the end it grows toward a cap of 1000. Slider 210 at x 105 gives
	 * ratio 0.5, so 10 + 0.167*3*40 ≈ 30.
	 */
	private float PosToBrushWidth(int xp) {
		float ret;
		float ratio = (float)xp/mSliderWidth.getWidth();
		if(ratio < 0.333) {
			ret = ratio * 3 * 10;
			if(ret < 0.5f) ret = 0.5f;
		}else if(ratio < 0.666) {
			ret = 10 + (float)(ratio-0.333) * 3 * 40;
		}else if(ratio < 1) {
			ret = 50 + (float)(ratio-0.666) * 3 * 100;
		}else{
			ret = 150 + (ratio-1.0f) * 850;
			if(ret > 1000) ret = 1000;}
		return ret;

	}
	/**
	 * This reverses PosToBrushWidth within the slider, and widths of 150 or more pin to the full
	 * length; 30 maps to 210*(0.5*0.333+0.333) ≈ 104.
	 */
	private int BrushWidthToPos(float width) {
		float fulllong = mSliderWidth.getWidth();
		double ret;
		if(width < 10) {
			ret = (fulllong*(width/10)) * 0.333;
		}else if(width < 50) {
			ret = fulllong * (((width-10)/40) * 0.333 + 0.333);
		}else if(width < 150) {
			ret = fulllong * (((width-50)/100) * 0.333 + 0.666);
		}else{
			ret = fulllong;}
		return (int)ret;
	}
	/**
	 * Each bar is filled from the left up to the value's position, with a 2-pixel inset. Width is
	 * labelled with one decimal below 10, and opacity as a percent.
	 */
	private void updateSlider() {
		mSliderWidth.eraseColor(0xffa0a0a0);
		mSliderOpaque.eraseColor(0xffa0a0a0);
		Paint pt = new Paint();
		pt.setColor(0xffffffff);
		BrushProperty btmp = currentBrush();
		int ls = BrushWidthToPos(btmp.mR); 
		int lo = (int)(mSliderOpaque.getWidth() * btmp.mOpacity);
		Canvas c1 = new Canvas(mSliderWidth);
		c1.drawRect(new Rect(0+2,0+2,0+ls-2,mSliderWidth.getHeight()-2), pt);
		Canvas c2 = new Canvas(mSliderOpaque);
		c2.drawRect(new Rect(0+2,0+2,0+lo-2,mSliderOpaque.getHeight()-2), pt);
		String szw = String.valueOf((int)btmp.mR);
		if(btmp.mR < 10) szw = String.format("%.1f",btmp.mR);
		int szo = (int)(btmp.mOpacity*100);
		final int txtsize = mToolUnit/3;
		UIPhone.drawText(c1, txtsize, txtsize/2, mToolUnit/2-txtsize/2, szw);
		UIPhone.drawText(c2, txtsize, txtsize/2, mToolUnit/2-txtsize/2,
			String.valueOf(szo) + " %");
	}
	public void updatePanel() {
		// Layers are drawn in order: background, the two sliders, the list bitmap on the right,
		// then the four buttons.
		mView.eraseColor(UI.PanelBG);
		Paint pbg = new Paint();
		Paint pico = new Paint();
		pbg.setColor(0xff606060);
		Canvas canvas = new Canvas(mView);
		final int tuni = mToolUnit;
		Rect rcs = widthSliderRect();
		canvas.drawBitmap(mSliderWidth, rcs.left, rcs.top, null);
		rcs = opaqueSliderRect();
		canvas.drawBitmap(mSliderOpaque, rcs.left, rcs.top, null);
		canvas.drawBitmap(mViewBrushList, width()-mViewBrushList.getWidth(), 0, null);
		TabOption panel = mParent.act().mView.UI().Tab().panelOption();
		for(int i = 0; i < 4; i++) {
			// Since the list is four units wide, these cells line up with brushButtonRect; buttons
			// the panel reports as unavailable are drawn faint with alpha 0x30.
			int left = width() - tuni*4 + i * tuni;
			int top = height() - tuni;
			Rect r = new Rect(left+2, top+2, left+tuni-2,top+tuni-2);
			canvas.drawRect(r, pbg);
			pico.setAlpha(0xff);
			Bitmap i_icon = null;
			if(i == 0) i_icon = mIconAdd;
			if(i == 1) {
				i_icon = mIconRemove;
				if(panel.cantBrushRemove()) pico.setAlpha(0x30);}
			if(i == 2) {
				i_icon = mIconUpper;
				if(panel.cantBrushUpper()) pico.setAlpha(0x30);}
			if(i == 3) {
				i_icon = mIconLower;
				if(panel.cantBrushLower()) pico.setAlpha(0x30);}
			canvas.drawBitmap(i_icon, left, top, pico);}
	}
	/**
	 * While the width slider is dragged, a white circle with a black one inside previews the brush
	 * at screen centre, with radius half of mR times the view zoom.
	 */
	public void overlay(Canvas canvas) {
		Rect rc = rect();
		canvas.drawBitmap(mView, rc.left, rc.top, null);

		//試験描き
		if(mWidthChanging) {
			final int black = 0xff000000;
			final int white = 0xffffffff;
			Paint pnt = new Paint();
			pnt.setAntiAlias(true);
			pnt.setStyle(Paint.Style.STROKE);
			float ra = currentBrush().mR * CanvasActivity.nViewZoom() / 2;
			pnt.setColor(white);
			canvas.drawCircle(mFullWidth/2,mFullHeight/2, ra+1f, pnt);
			pnt.setColor(black);
			canvas.drawCircle(mFullWidth/2, mFullHeight/2, ra, pnt);}
	}
	/**
	 * Returns the fraction of the way across the rect, clamped to [min, max]; 20 pixels into a
	 * 200-wide rect gives 0.1, and opacity passes 0.01 as min.
	 */
	private float sliderValue(Rect rcb, int xp, float min, float max) {
		float ret;
		ret = (float)(xp - rcb.left)/rcb.width();
		if(ret < min) ret = min;
		if(ret > max) ret = max;
		return ret;
	}
	private int mDownX = 0;
	private int mDownY = 0;
	private boolean mTouching = false;
	private boolean mScrolling = false;
	private boolean mMoved = false;
	private int mHilightIndex = -1;
	private boolean mWidthChanging = false;
	private boolean mOpaqueChanging = false;
	/**
	 * The press decides the gesture. In the list, left of the property column, it starts spring
	 * scrolling and a hover highlight. On the current row's property column it opens the brush
	 * editor. A slider takes its value at once and starts a drag. Buttons act immediately.
	 */
	public void onTouchDown(int xp, int yp) {
		mDownX = xp;
		mDownY = yp;
		mTouching = true;
		TabOption pnl = mParent.act().mView.UI().Tab().panelOption();
		if(isBrush() || isEraser()) {
			Rect r0 = brushListRect();
			if(r0.contains(xp, yp)) {
				int xofs = xp - r0.left;
				int yofs = yp - r0.top;
				// The region right of the limit is the property icon and scroll bar columns.
				if(xofs < mViewBrushList.getWidth() - mProp.getWidth() - SCR_M) {
					mSpring.onDown(xofs, yofs);
					mScrolling = true;
					mHilightIndex = activeBrushIndex(yofs);
				}else{
					int ai = activeBrushIndex(yofs);
					if(ai == currentBrushIndex()) {
						mParent.act().showBrushEdit(false);}}
				updateAll();}
			Rect rsw = widthSliderRect();
			if(rsw.contains(xp,yp)) {
				float w = PosToBrushWidth(xp-rsw.left);
				currentBrush().mR = w;
				mWidthChanging = true;
				updateAll();}
			Rect rso = opaqueSliderRect();
			if(rso.contains(xp,yp)) {
				float o = sliderValue(rso, xp, 0.01f, 1f);
				currentBrush().mOpacity = o;
				mOpaqueChanging = true;
				updateAll();}
			// Add opens the brush or the eraser dialog depending on mode, and remove goes through
			// the panel's confirmation.
			if(brushAddRect().contains(xp,yp)) {
				if(isBrush()) mParent.act().showAddBrushDialog();
				if(isEraser()) mParent.act().showAddEraserDialog();}
			if(brushRemoveRect().contains(xp,yp)) {
				pnl.removeCurrentBrushCaution();}
			if(brushUpperRect().contains(xp,yp)) {
				pnl.currentBrushUpper();
				updateAll();}
			if(brushLowerRect().contains(xp,yp)) {
				pnl.currentBrushLower();
				updateAll();}
		}
		return;
			
	}
	private void updateAll() {
		updateSlider();
		updateScroll();
		updatePanel();}
	public void updateAllSpring() {
		initSpring();
		updateAll();}
	// 慣性スクロール (UIPhone.onTimer から)。動いた間は true
	public boolean onTimer() {
		// Only the list and panel are repainted, because inertia does not change the sliders.
		if(!mSpring.onTimer()) return false;
		updateScroll();
		updatePanel();
		return true;}
	public void onTouchMove(int xp, int yp) {
		if(isBrush() || isEraser()) {
			Rect r0 = brushListRect();
			// The spring gets every move in list coordinates whatever the gesture, but repainting
			// happens only while a scroll or slider drag is active.
			mSpring.onMove(xp-r0.left, yp-r0.top, true);
			if(mScrolling || mWidthChanging || mOpaqueChanging) {
				if(mWidthChanging) {
					float w = PosToBrushWidth(xp-widthSliderRect().left);
					currentBrush().mR = w;}
				if(mOpaqueChanging) {
					float o = sliderValue(opaqueSliderRect(), xp, 0.01f, 1f);
					currentBrush().mOpacity = o;}
				updateSlider();
				updateScroll();
				updatePanel();
			}
			// Once travel reaches a third of a unit, the gesture counts as moved, which cancels
			// tap selection on release and the hover highlight.
			if(moveDistance(xp, yp) >= mToolUnit/3) mMoved = true;
		}
		return;
	}
	/**
	 * Straight-line distance from the down point; the square root is skipped when the distance is
	 * zero.
	 */
	public double moveDistance(int xp, int yp) {
		int xd = xp - mDownX;
		int yd = yp - mDownY;
		double md = xd*xd + yd*yd;
		if(md != 0) md = Math.sqrt(md);
		return md;
	}
	/**
	 * Gives the row under a list y, corrected for scroll. Java division truncates toward zero, so
	 * a y up to one row above the first row also gives 0, and callers check the range.
	 */
	private int activeBrushIndex(int yofs) {
		return (yofs - mSpring.ofsy())/brushRowHeight();                        
	}
	/**
	 * A tap on the list that did not move selects the row under the finger. Slider drags call
	 * setNative once here instead of on each move, and all gesture flags are reset for the next
	 * touch.
	 */
	public void onTouchUp(int xp, int yp) {
		if(isBrush() || isEraser()) {
			Rect r0 = brushListRect();
			mSpring.onUp(xp-r0.left,yp-r0.top);
			if(mScrolling) {
				if(!mMoved) {
					final ArrayList<BrushProperty> list = currentBrushList();
					int ai = activeBrushIndex(yp - r0.top);
					if(ai >= 0 && ai < list.size()) {
						mParent.act().mView.UI().Tab().panelOption().setIndex(ai);
						setCurrentBrush();
					}}
				updateSlider();
				updateScroll();
				updatePanel();
				mScrolling = false;}
			if(mWidthChanging) {
				currentBrush().setNative();
				mWidthChanging = false;}
			if(mOpaqueChanging) {
				currentBrush().setNative();
				mOpaqueChanging = false;}
			mMoved = false;
			mHilightIndex = -1;
		}
		mTouching = false;
		return;
	}
	
}
