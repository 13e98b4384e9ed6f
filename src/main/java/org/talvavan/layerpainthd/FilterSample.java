/*
 * Drives a one-slider panel labelled Hue, with Cancel and OK buttons on the third row of an 8 by 3
 * unit bitmap. The slider fraction is latched on press, updated from x on moves and clamped to
 * 0..1, and release clears the latch. The panel shows the fraction as 0..100, while getHue scales
 * it to 0..360.
 */
package org.talvavan.layerpainthd;

import android.graphics.Bitmap;
import android.graphics.Rect;

public class FilterSample extends FilterBase {
	private Rect mRectHue;
	
	private boolean mDownHue = false;
	private float mValueHue = 0.0f;

	
	public FilterSample(int unit, CanvasActivity activity){
		super(unit, activity);
		
		mRectOk		= new Rect(4*mToolUnit,2*mToolUnit,8*mToolUnit,3*mToolUnit);
		mRectCancel	= new Rect(0*mToolUnit,2*mToolUnit,4*mToolUnit,3*mToolUnit);
		mRectHue	= new Rect(2*mToolUnit+2,0*mToolUnit+2,7*mToolUnit-2,1*mToolUnit-2);
		
		mView = Bitmap.createBitmap(8*mToolUnit, 3*mToolUnit, Bitmap.Config.ARGB_8888);
		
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
		// Truncates, so a fraction of 0.5 gives 180.
		return (int)(360*mValueHue);
	}

	@Override
	public boolean valueChanging() {
		if(mDownHue==true){
			return true;
		}
		return false;
	}

	@Override
	public void initValue() {
		mValueHue = 0.0f;
		updatePanel();
	}

	@Override
	public void updatePanel() {
		String text;
		
		mView.eraseColor(FilterHelper.ColorBG);
		
		// The shown number is a percentage of the track rather than the getHue value, so 0.5 reads
		// 50.
		text = String.valueOf((int)(100*mValueHue));
		mHelper.drawSlider(mView, "Hue", text, 100.0f*mValueHue, 0*mToolUnit, 0*mToolUnit);
		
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
		if(mRectHue.contains(x, y)){
			mDownHue=true;
			mValueHue = (float)(x-mRectHue.left)/(float)mRectHue.width(); 
			forceHue();
		}
		updatePanel();
	}

	@Override
	public void onMove(int x, int y) {
		if(mDownHue==true){
			mValueHue = (float)(x-mRectHue.left)/(float)mRectHue.width(); 
			forceHue();
		}
		updatePanel();
	}
	
	@Override
	public void onUp(int x, int y) {
		// A press on OK or Cancel counts only if it is released inside that same button.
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
		updatePanel();
	}
}
