/*
 * Shows a 3 by 3 grid drawn into an off-screen bitmap, with one cell highlighted. The highlighted
 * cell's index is kept in the public mIndex for other code to read. A touch-down selects the cell
 * under the finger and repaints the bitmap. A size change recreates the bitmap, and onDraw only
 * copies it to the screen.
 */
package org.talvavan.layerpainthd;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class DialogResizeView extends View {
    /**
     * Backing image the size of the view; it is null until the first onSizeChanged.
     */
    public Bitmap mBitmap;
    /**
     * View size in pixels, 100 by 100 until layout reports the real size. Touch mapping divides
     * these values by 3.
     */
    public int mWidth,mHeight;
    /**
     * Selected cell as row*3+column: 0 is top-left and 8 is bottom-right.
     */
    public int mIndex;

    public DialogResizeView(Context context) {
        this(context,null);
    }
    public DialogResizeView(Context context,AttributeSet attrs) {
        this(context,attrs,0);
    }
    public DialogResizeView(Context context,AttributeSet attrs,int defStyle) {
        super(context,attrs,defStyle);
        mBitmap=null;
        mWidth=100;
        mHeight=100;
        mIndex=4; //4=中央
        setOnTouchListener(new OnTouchListener() {
            @Override public boolean onTouch(View v,MotionEvent event) {
                return FuncTouch(v,event);
            }
        });
    }
    public boolean FuncTouch(View v,MotionEvent motionEvent) {
        int action=(motionEvent.getAction() & MotionEvent.ACTION_MASK);
        if( action==MotionEvent.ACTION_DOWN ) {
            // Cell size in pixels. For example, a 300 px wide view gives 100 px cells, so a touch
            // at x=250 falls in column 2. The leftover pixels past the last full cell belong to
            // the last row or column.
            int w=mWidth/3;
            int h=mHeight/3;
            int x=Math.min((int)(motionEvent.getX()/w),2);
            int y=Math.min((int)(motionEvent.getY()/h),2);
            mIndex=y*3+x;
            // Keeps mIndex in 0..8.
            if( mIndex<0 ) mIndex=0;
            if( mIndex>8 ) mIndex=8;
            updateView();
        }
        // Returns false, so this listener does not consume the event and the view's own touch
        // handling still runs.
        return false;
    }
    @Override protected void onSizeChanged(int w,int h,int oldw,int oldh) {
        mWidth=w;
        mHeight=h;
        // Releases the old bitmap's pixels before it is replaced, so only one backing bitmap is
        // held at a time.
        if( mBitmap!=null ) mBitmap.recycle();
        mBitmap=Bitmap.createBitmap(w,h,Bitmap.Config.ARGB_8888);
        updateView();
    }
    public void updateView() {
        // Needs mBitmap, which onSizeChanged creates. The whole image is cleared to light grey,
        // and then only the selected cell is filled with the highlight colour. For example, mIndex
        // 5 gives column 2, row 1.
        mBitmap.eraseColor(0xffe0e0e0);
        int w=mBitmap.getWidth()/3;
        int h=mBitmap.getHeight()/3;
        int x=mIndex%3;
        int y=mIndex/3;
        Paint paint=new Paint();
        paint.setColor(UI.Hilight);
        Rect rect=new Rect(x*w,y*h,x*w+w,y*h+h);
        Canvas canvas=new Canvas(mBitmap);
        canvas.drawRect(rect,paint);
        // Schedules onDraw, which copies the freshly painted bitmap to the screen.
        invalidate();
    }
    @Override protected void onDraw(Canvas canvas) {
        if( mBitmap==null ) return;
        canvas.drawBitmap(mBitmap,0,0,null);
    }
}
