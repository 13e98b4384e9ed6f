/*
 * Drives a panel with one track holding three handles, min, mid and max, each a fraction in 0..1,
 * plus Cancel and OK buttons. A press picks the handle nearest the touch and moves it there. Drags
 * then move only that handle, within limits set by its neighbours. Moving min or max recenters mid
 * halfway between them. getMin, getMid and getMax scale the fractions to 0..255, and every event
 * redraws the bitmap.
 */
package org.talvavan.layerpainthd;

import android.graphics.Bitmap;
import android.graphics.Rect;

public class FilterLines extends FilterBase {
	private Rect mRectValue;
	
	private boolean mDownValue = false;
	private float mValueMin = 0.0f;
	private float mValueMid = 0.5f;
	private float mValueMax = 1.0f;
	/**
	 * Handle being dragged: 0 is min, 1 is mid and 2 is max. nearIndex sets it on press.
	 */
	private int mValueIndex = 0;

	
	public FilterLines(int unit, CanvasActivity activity){
		super(unit, activity);
		
		mRectOk		= new Rect(4*mToolUnit,2*mToolUnit,8*mToolUnit,3*mToolUnit);
		mRectCancel	= new Rect(0*mToolUnit,2*mToolUnit,4*mToolUnit,3*mToolUnit);
		mRectValue	= new Rect(1*mToolUnit+2,0*mToolUnit+2,7*mToolUnit-2,1*mToolUnit-2);
		
		mView = Bitmap.createBitmap(8*mToolUnit, 3*mToolUnit, Bitmap.Config.ARGB_8888);
		
		updatePanel();
	}

	/**
	 * Returns the handle strictly closest to v. With 0, 0.5 and 1 and v=0.3, the distances 0.3,
	 * 0.2 and 0.7 pick 1. When no handle is strictly closest, as with v=0.25, it returns 2.
	 */
	int nearIndex(float v){
		float minMin;
		float minMid;
		float minMax;
		
		minMin = Math.abs(mValueMin - v);
		minMid = Math.abs(mValueMid - v);
		minMax = Math.abs(mValueMax - v);
		
		if( minMin<minMid && minMin<minMax ){
			return 0;
		}
		if( minMid<minMin && minMid<minMax ){
			return 1;
		}
		
		return 2;
	}
	
	private void forceValue(){
		if(mValueMin<0.0f) mValueMin = 0.0f;
		if(mValueMin>1.0f) mValueMin = 1.0f;

		if(mValueMid<0.0f) mValueMid = 0.0f;
		if(mValueMid>1.0f) mValueMid = 1.0f;

		if(mValueMax<0.0f) mValueMax = 0.0f;
		if(mValueMax>1.0f) mValueMax = 1.0f;
	}
	
	public int getMin(){
		// Maps 0..1 to 0..255 by truncation, so 0.5 gives 127.
		return (int)(255 * mValueMin);
	}
	public int getMid(){
		return (int)(255 * mValueMid);
	}
	public int getMax(){
		return (int)(255 * mValueMax);
	}

	@Override
	public boolean valueChanging() {
		if(mDownValue==true){
			return true;
		}
		return false;
	}

	@Override
	public void initValue() {
		mValueMin = 0.0f;
		mValueMid = 0.5f;
		mValueMax = 1.0f;
		updatePanel();
	}

	@Override
	public void updatePanel() {
		mView.eraseColor(FilterHelper.ColorBG);
		
		mHelper.drawSlider3(mView, mValueMin, mValueMid, mValueMax, 0*mToolUnit, 0*mToolUnit);

		mHelper.drawButton(mView, mAct.getString(R.string.ui_cancel), 0*mToolUnit, 2*mToolUnit, mDownCancel);
		mHelper.drawButton(mView, mAct.getString(R.string.ui_ok), 4*mToolUnit, 2*mToolUnit, mDownOk);
	}

	@Override
	public void onDown(int x, int y) {
		if(mRectOk.contains(x, y)){
			mDownOk=true;
		}
		if(mRectCancel.contains(x, y)){
			mDownCancel=true;
		}
		if(mRectValue.contains(x, y)){
			mDownValue=true;
			float val;
			val = (float)(x - mRectValue.left)/(float)mRectValue.width();
			mValueIndex = nearIndex(val);
			if(mValueIndex==0) mValueMin = val;
			if(mValueIndex==1) mValueMid = val;
			if(mValueIndex==2) mValueMax = val;
			
			if(mValueIndex!=1) mValueMid=(mValueMin+mValueMax)/2.0f;
			forceValue();
		}
		updatePanel();
	}

	@Override
	public void onMove(int x, int y) {
		if(mDownValue==true){
			float val;
			val = (float)(x - mRectValue.left)/(float)mRectValue.width();
			// A drag that would cross the neighbouring handle is dropped for that event, so each
			// handle stays on its own side of its neighbours.
			if(mValueIndex==0 && val<mValueMid) mValueMin = val;
			if(mValueIndex==1 && mValueMin<val && val<mValueMax) mValueMid = val;
			if(mValueIndex==2 && mValueMid<val) mValueMax = val;

			forceValue();
			// Clamping first keeps the recentered mid inside 0..1.
			if(mValueIndex!=1) mValueMid=(mValueMin+mValueMax)/2.0f;
		}
		updatePanel();
	}
	
	@Override
	public void onUp(int x, int y) {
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
		mDownValue = false;
		updatePanel();
	}
}
