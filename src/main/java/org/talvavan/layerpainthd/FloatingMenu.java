/*
 * Draws floating buttons over the canvas and handles touches on them: a fullscreen-menu button
 * shown only while mHideTitlebar is set, a spoit button, and a clear-selection button shown while
 * a native selection exists. onOverlay records each button's hit rectangle as it draws, and
 * contains and onTouchDown test those rectangles, so a button only reacts after it has been drawn
 * at least once. Dragging from the spoit button moves a cursor that previews the colour under it.
 * On release, a drag of at least one tool unit makes that colour the current colour.
 */
package org.talvavan.layerpainthd;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

public class FloatingMenu{
	public FloatingMenu(CanvasActivity act, UIPhone parent){
		mAct = act;
		mParent = parent;
		
		mMenuRect = new Rect();
		mSpoitRect = new Rect(); 
		mClearSelectRect = new Rect(); 
		
		// The parent supplies the button size. mWidth keeps its default of 32 until onSize runs,
		// so the menu button is misplaced before then.
		mToolUnit = mParent.toolUnitFM();
		resizeResource();
	}

	public boolean touching(){
		return mTouching;
	}
	public Rect spoitRect(){
		return mSpoitRect;
	}
	public Rect menuRect(){
		return mMenuRect;
	}
	public Rect clearSelectRect(){
		return mClearSelectRect;
	}
	
	public boolean spoiting(){
		return mSpoiting;		
	}
	

	/**
	 * Rebuilt on every onSize. Each button becomes a square of mToolUnit pixels stretched from its
	 * drawable. The swatch is left blank because onOverlay repaints it each frame; a unit of 50
	 * gives (int)(50*0.7) = 35 pixels.
	 */
	private void resizeResource(){
		mToolMenu = Bitmap.createBitmap(mToolUnit , mToolUnit , Bitmap.Config.ARGB_8888);
		AppMisc.highQualityStretch(BitmapFactory.decodeResource(mAct.getResources(), R.drawable.fullscreen_menu), mToolMenu); 
		
		mToolSpoit = Bitmap.createBitmap(mToolUnit , mToolUnit , Bitmap.Config.ARGB_8888);
		AppMisc.highQualityStretch(BitmapFactory.decodeResource(mAct.getResources(), R.drawable.float_spoit), mToolSpoit); 

		mToolSpoitCursor = Bitmap.createBitmap(mToolUnit , mToolUnit , Bitmap.Config.ARGB_8888);
		AppMisc.highQualityStretch(BitmapFactory.decodeResource(mAct.getResources(), R.drawable.float_spoit_cursor), mToolSpoitCursor);
		mToolSpoitColor = Bitmap.createBitmap((int)(mToolUnit *0.7) , (int)(mToolUnit *0.7) , Bitmap.Config.ARGB_8888);

		mToolClearSelect = Bitmap.createBitmap(mToolUnit , mToolUnit , Bitmap.Config.ARGB_8888);
		AppMisc.highQualityStretch(BitmapFactory.decodeResource(mAct.getResources(), R.drawable.select_clear_shortcut), mToolClearSelect);
		
	}
	

	public boolean contains(int x, int y){
		if(mSpoitRect.contains(x, y)) return true;
		if(mMenuRect.contains(x, y)) return true;
		// The clear-selection rectangle keeps its last bounds after the button stops being drawn,
		// so it only counts while a selection exists.
		if(CanvasActivity.nSelectExists()){
			if(mClearSelectRect.contains(x, y)) return true;
		}
		
		return false;
	}
	
	private int spoitButtonX(){
		return mToolUnit / 4;
	}
	private int spoitButtonY(){
		return mToolUnit / 4;
	}

	private int menuButtonX(){
		// Right-aligned with a quarter-unit margin: width 1080 and unit 50 give 1080-50-12 = 1018,
		// then shifted left by the layer panel when it is visible.
		int x = mWidth - (mToolUnit) - mToolUnit / 4;
		if(mAct.mView.UI().Phone().bottom().layerVisible()) x -= mAct.mView.UI().Phone().layerPanelWidth();	
		return x;
	}
	private int menuButtonY(){
		return mToolUnit / 4;
	}
	
	public void onOverlay(Canvas cav){
		if(mAct.mSetting.mHideTitlebar){
		int mx = menuButtonX();
		int my = menuButtonY();
		
		Bitmap bmp = mToolMenu;
		cav.drawBitmap(bmp, mx, my, null);

		mMenuRect.set(mx, my, mx + bmp.getWidth(), my  +bmp.getHeight());
		}
		
		// spoit
		Paint paint = new Paint();
		// Dims the spoit button while a drag is in progress.
		if(mSpoiting) paint.setAlpha(64);
		
		int sx = spoitButtonX();
		int sy = spoitButtonY();
		
		Bitmap spoit_bmp = mToolSpoit;
		cav.drawBitmap(spoit_bmp, sx, sy, paint);
		mSpoitRect.set(sx, sy, sx + spoit_bmp.getWidth(), sy + spoit_bmp.getHeight());
		
		// clear selection
		if(CanvasActivity.nSelectExists()){
			Paint paint0 = new Paint();
			int kx = spoitButtonX();
			// Placed under the spoit button with a gap of a sixth of a unit: unit 50 gives 12+50+8
			// = 70.
			int ky = spoitButtonY() + mToolUnit + mToolUnit / 6;
			Bitmap bitmap_clear_select = mToolClearSelect;
			cav.drawBitmap(bitmap_clear_select, kx, ky, paint0);
			mClearSelectRect.set(kx, ky, kx + bitmap_clear_select.getWidth(), ky + bitmap_clear_select.getHeight());
		}
		
		if(mSpoiting){
			int mx = mSpoitCursorX;
			// The cursor is drawn two units above the finger. The sample point from spoitY is one
			// unit above the finger, at the cursor bitmap's bottom edge.
			int my = mSpoitCursorY - (mToolUnit * 2);
			
			cav.drawBitmap(mToolSpoitCursor, mx , my, null);	
			int spoit_x = spoitX(mSpoitCursorX);
			int spoit_y = spoitY(mSpoitCursorY);
			
			Canvas bmp_can = new Canvas(mToolSpoitColor);
			
			Paint paint1 = new Paint();
		    int rgb[] = CanvasActivity.nSpoitColor(spoit_x, spoit_y);
		    int argb = getARGB(rgb[0], rgb[1], rgb[2]);
		    paint1.setColor(argb);
		    
		    // Moves each channel 48 toward the middle so the 2-pixel frame contrasts with the
		    // fill, e.g. 200 becomes 152 and 30 becomes 78.
		    int mr = shiftColorValue(rgb[0]);
		    int mg = shiftColorValue(rgb[1]);
		    int mb = shiftColorValue(rgb[2]);
		    Rect rect = new Rect(2,2,mToolSpoitColor.getWidth()-2,mToolSpoitColor.getHeight()-2);

		    mToolSpoitColor.eraseColor(getARGB(mr,mg,mb));
		    bmp_can.drawRect(rect, paint1);		 
		    cav.drawBitmap(mToolSpoitColor, mSpoitCursorX + mToolUnit , my, null);	
		}

		

	}

	public void onSize(int w ,int h){
		mWidth = w;
		mHeight = h;
		mToolUnit = mParent.toolUnitFM();
		
		resizeResource();
	}
	public boolean onTouchDown(float _x, float _y) {
		int x = (int)_x;
		int y = (int)_y;
		
		// The down position is kept so onTouchUp can measure how far the cursor was dragged.
		if(mSpoitRect.contains(x, y)){
			mSpoitCursorX = x;
			mSpoitCursorY = y;
			mSpoitCursorDownX = x;
			mSpoitCursorDownY = y;
			mSpoiting = true;
		}
		if(CanvasActivity.nSelectExists()){
			if(mClearSelectRect.contains(x, y)){
				CanvasActivity.nSelectClear();
				mAct.mView.paintAndInvalidate();
			}
		}
		
		if(mAct.mSetting.mHideTitlebar)
		if(mMenuRect.contains(x, y)){
			mAct.showFullscreenMenu();
		}
		
		return true;
	}
	
	private int spoitX(int sx){
		// Converts screen to sample coordinates, halving in half-resolution mode: 300 becomes 150.
		if(mAct.mView.mHalfResolution) return sx / 2;
		return sx;
	}
	private int spoitY(int sy){
		// Applies the same one-unit offset as the drawn cursor: y 400 with unit 50 becomes 350, or
		// 175 at half resolution.
		int y = sy - mToolUnit;
		if(mAct.mView.mHalfResolution) return y / 2;
		return y;
	}
	public boolean onTouchUp(float _x, float _y) {
		int x = (int)_x;
		int y = (int)_y;
		
		if(mSpoiting){
			// Drag length from the down point, with sqrt skipped at zero. With unit 50, a drag of
			// (30,40) measures exactly 50 and picks a colour; a plain tap on the button picks
			// nothing.
			int x1 = mSpoitCursorX - mSpoitCursorDownX;
			int y1 = mSpoitCursorY - mSpoitCursorDownY;
			int len = x1 * x1 + y1 * y1;
			float l = len , k = 0;
			if(k != l) k = (float)Math.sqrt(l);
			
			if(k >= mToolUnit){
				// Samples at the release point rather than at the last stored cursor position.
				int c[] = CanvasActivity.nSpoitColor(spoitX(x), spoitY(y));
				int color = getARGB(c[0], c[1], c[2]);
				UIPhone phone = mAct.mView.UI().Phone();
				phone.color().setColor(color);
				phone.color().refrectForeBgToBottom();
			}
			
		}
		
		mTouching = false;
		mSpoiting = false;
		return true;
	}

	public boolean onTouchMove(float x, float y) {
		if(mSpoiting){
			mSpoitCursorX = (int)x;
			mSpoitCursorY = (int)y;
		}
		return true;
	}


	private int getARGB(int r, int g, int b){
		// Packs the channels under an opaque alpha by addition, which assumes each is 0..255:
		// (255,128,0) gives 0xFFFF8000.
		int argb = 0xFF000000;
		r = (r << 16);
		g = (g << 8);		
		return argb + r + g + b;
	}
	private int shiftColorValue(int c){
		if(c < 128) return c + 48;
		return c - 48;
	}
	private CanvasActivity mAct;

	private UIPhone mParent;
	
	public static final int ALPHA_ON = 160;
	public static final int ALPHA_OFF = 32;
	
	private int mToolUnit = 50;
	private Bitmap mToolMenu , mToolSpoit , mToolSpoitCursor , mToolSpoitColor , mToolClearSelect;
	private int mWidth = 32, mHeight = 32;
	private boolean mTouching = false;
	private int mSpoitCursorX = 0, mSpoitCursorY = 0, mSpoitCursorDownX = 0, mSpoitCursorDownY = 0;

	
	private Rect mMenuRect;
	private Rect mSpoitRect;
	private Rect mClearSelectRect;
	
	private boolean mSpoiting = false;
}
