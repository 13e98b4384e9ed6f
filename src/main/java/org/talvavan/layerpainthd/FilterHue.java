/*
 * Drives a three-slider panel for hue, saturation and brightness, with Cancel and OK buttons,
 * drawn into an offscreen bitmap. Touch events arrive as onDown, onMove and onUp. A press inside a
 * slider's rectangle latches that slider, later moves keep setting it from the x coordinate, and
 * release clears every latch. Each slider value is a fraction clamped to 0..1, which getHue,
 * getSat and getBright scale to integers. Every event ends with updatePanel, which redraws the
 * whole bitmap from the current state.
 */
package org.talvavan.layerpainthd;

import android.graphics.Bitmap;
import android.graphics.Rect;

public class FilterHue extends FilterBase {
	/**
	 * Slider hit areas are inset 2 pixels inside their one-unit rows, and the x offset within each
	 * one sets its value.
	 */
	private Rect mRectHue;
	private Rect mRectSat;
	private Rect mRectBright;
	
	private boolean mDownHue = false;
	private float mValueHue = 0.0f;
	private boolean mDownSat = false;
	private float mValueSat = 0.0f;
	private boolean mDownBright = false;
	private float mValueBright = 0.0f;

	
	public FilterHue(int unit, CanvasActivity activity){
		super(unit, activity);
		
		// The layout is 8 by 4 units: three slider rows, then Cancel on the left half and OK on
		// the right half of the fourth row.
		mRectOk		= new Rect(4*mToolUnit,3*mToolUnit,8*mToolUnit,4*mToolUnit);
		mRectCancel	= new Rect(0*mToolUnit,3*mToolUnit,4*mToolUnit,4*mToolUnit);
		mRectHue	= new Rect(2*mToolUnit+2,0*mToolUnit+2,7*mToolUnit-2,1*mToolUnit-2);
		mRectSat	= new Rect(2*mToolUnit+2,1*mToolUnit+2,7*mToolUnit-2,2*mToolUnit-2);
		mRectBright	= new Rect(2*mToolUnit+2,2*mToolUnit+2,7*mToolUnit-2,3*mToolUnit-2);
		
		mView = Bitmap.createBitmap(8*mToolUnit, 4*mToolUnit, Bitmap.Config.ARGB_8888);
		
		updatePanel();
	}

	private void forceHue(){
		if(mValueHue<0.0f){
			mValueHue = 0.0f;
		}
		
		if(mValueHue>1.0f){
			mValueHue = 1.0f;
		}
	}
	
	public int getHue(){
		// Maps 0..1 to 0..360 by truncation, so 0.999 gives 359.
		return (int)(360*mValueHue);
	}
	
	private void forceSat(){
		if(mValueSat<0.0f){
			mValueSat = 0.0f;
		}
		
		if(mValueSat>1.0f){
			mValueSat = 1.0f;
		}
	}
	
	public int getSat(){
		// Maps 0..1 to 0..200, so the initial 0.5 gives 100.
		return (int)(200*mValueSat);
	}
	
	private void forceBright(){
		if(mValueBright<0.0f){
			mValueBright = 0.0f;
		}
		
		if(mValueBright>1.0f){
			mValueBright = 1.0f;
		}
	}
	
	public int getBright(){
		return (int)(200*mValueBright);
	}

	@Override
	public boolean valueChanging() {
		// True while any slider is held between a press and its release.
		if(mDownHue==true){
			return true;
		}
		if(mDownSat==true){
			return true;
		}
		if(mDownBright==true){
			return true;
		}
		return false;
	}

	@Override
	public void initValue() {
		mValueHue = 0.0f;
		mValueSat = 0.5f;
		mValueBright = 0.5f;
		updatePanel();
	}

	@Override
	public void updatePanel() {
		String text;
		
		mView.eraseColor(FilterHelper.ColorBG);
		
		text = String.valueOf(getHue());
		mHelper.drawSlider(mView, mAct.getString(R.string.filter_hue), text, 100.0f*mValueHue, 0*mToolUnit, 0*mToolUnit);
		
		text = String.valueOf(getSat());
		mHelper.drawSlider(mView, mAct.getString(R.string.filter_sat), text, 100.0f*mValueSat, 0*mToolUnit, 1*mToolUnit);
		
		text = String.valueOf(getBright());
		mHelper.drawSlider(mView, mAct.getString(R.string.filter_bright), text, 100.0f*mValueBright, 0*mToolUnit, 2*mToolUnit);

		mHelper.drawButton(mView, mAct.getString(R.string.ui_cancel), 0*mToolUnit, 3*mToolUnit, mDownCancel);
		mHelper.drawButton(mView, mAct.getString(R.string.ui_ok), 4*mToolUnit, 3*mToolUnit, mDownOk);
	}

	@Override
	public void onDown(int x, int y) {
		if(mRectOk.contains(x, y)){
			mDownOk=true;
		}
		if(mRectCancel.contains(x, y)){
			mDownCancel=true;
		}
		if(mRectHue.contains(x, y)){
			mDownHue=true;
			// The value is the fraction across the rectangle. With mToolUnit 48 the rectangle
			// spans 98..334, so x=216 gives 118/236 = 0.5 and hue 180.
			mValueHue = (float)(x-mRectHue.left)/(float)mRectHue.width(); 
			forceHue();
		}
		if(mRectSat.contains(x, y)){
			mDownSat=true;
			mValueSat = (float)(x-mRectSat.left)/(float)mRectSat.width();
			forceSat();
		}
		if(mRectBright.contains(x, y)){
			mDownBright=true;
			mValueBright = (float)(x-mRectBright.left)/(float)mRectBright.width();
			forceBright();
		}
		
		updatePanel();
	}

	@Override
	public void onMove(int x, int y) {
		// A drag may leave the rectangle, so the raw fraction can fall outside 0..1 and is
		// clamped.
		if(mDownHue==true){
			mValueHue = (float)(x-mRectHue.left)/(float)mRectHue.width(); 
			forceHue();
		}
		if(mDownSat==true){
			mValueSat = (float)(x-mRectSat.left)/(float)mRectSat.width();
			forceSat();
		}
		if(mDownBright==true){
			mValueBright = (float)(x-mRectBright.left)/(float)mRectBright.width();
			forceBright();
		}
		updatePanel();
	}
	
	@Override
	public void onUp(int x, int y) {
		// OK fires only when released inside the same button it was pressed on.
		if(mDownOk){
			if(mRectOk.contains(x, y)){
				mOnOk = true;
			}
			mDownOk = false;
		}
		if(mDownCancel){
			if(mRectCancel.contains(x, y)){
				mOnCancel = true;
			}
			mDownCancel = false;
		}
		mDownHue = false;
		mDownSat = false;
		mDownBright = false;
		updatePanel();
	}
}
