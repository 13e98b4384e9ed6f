/*
 * Drives a single-slider panel that sets a size value, with Cancel and OK buttons drawn into an 8
 * by 2 unit bitmap. A press inside the slider latches it, and moves update it from x until
 * release, with the fraction clamped to 0..1. getStrength turns the fraction into an integer, and
 * every touch event redraws the panel.
 */
package org.talvavan.layerpainthd;

import android.graphics.Bitmap;
import android.graphics.Rect;

public class FilterMosaic extends FilterBase {
	private Rect mRectStrength;
	
	private boolean mDownStrength = false;
	private float mValueStrength = 0.0f;
	
	public FilterMosaic(int unit, CanvasActivity activity){
		super(unit, activity);
		
		mRectOk		= new Rect(4*mToolUnit,1*mToolUnit,8*mToolUnit,2*mToolUnit);
		mRectCancel	= new Rect(0*mToolUnit,1*mToolUnit,4*mToolUnit,2*mToolUnit);
		mRectStrength	= new Rect(2*mToolUnit+2,0*mToolUnit+2,7*mToolUnit-2,1*mToolUnit-2);
		
		mView = Bitmap.createBitmap(8*mToolUnit, 2*mToolUnit, Bitmap.Config.ARGB_8888);
		
		updatePanel();
	}
	
	private void forceStrength(){
		if(mValueStrength<0.0f){
			mValueStrength = 0.0f;
		}
		
		if(mValueStrength>1.0f){
			mValueStrength = 1.0f;
		}
	}
	
	public int getStrength(){
		// Maps 0..1 onto 2..64, so the initial 0.125 gives (int)7.75 + 2 = 9.
		return (int)(62*mValueStrength)+2;
	}

	@Override
	public boolean valueChanging() {
		if(mDownStrength==true){
			return true;
		}
		return false;
	}

	@Override
	public void initValue() {
		mValueStrength = 0.125f;
		updatePanel();
	}

	@Override
	public void updatePanel() {
		String text;
		
		mView.eraseColor(FilterHelper.ColorBG);
		
		text = String.valueOf(getStrength());
		mHelper.drawSlider(mView, mAct.getString(R.string.filter_size), text, 100.0f*mValueStrength, 0*mToolUnit, 0*mToolUnit);
		
		mHelper.drawButton(mView, mAct.getString(R.string.ui_cancel), 0*mToolUnit, 1*mToolUnit, mDownCancel);
		mHelper.drawButton(mView, mAct.getString(R.string.ui_ok), 4*mToolUnit, 1*mToolUnit, mDownOk);
	}

	@Override
	public void onDown(int x, int y) {
		if(mRectOk.contains(x, y)){
			mDownOk=true;
		}
		if(mRectCancel.contains(x, y)){
			mDownCancel=true;
		}
		if(mRectStrength.contains(x, y)){
			mDownStrength=true;
			mValueStrength = (float)(x-mRectStrength.left)/(float)mRectStrength.width(); 
			forceStrength();
		}
		updatePanel();
	}

	@Override
	public void onMove(int x, int y) {
		if(mDownStrength==true){
			// The pointer may leave the rectangle while dragging, so the fraction is clamped.
			mValueStrength = (float)(x-mRectStrength.left)/(float)mRectStrength.width(); 
			forceStrength();
		}
		updatePanel();
	}
	
	@Override
	public void onUp(int x, int y) {
		if(mDownOk){
			// OK fires only when released over the button it was pressed on.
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
		mDownStrength = false;
		updatePanel();
	}
}
