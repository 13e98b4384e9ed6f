/*
 * Implements a hue ring with a saturation/brightness square inside it, held as two bitmaps that
 * resize builds; initColor, setColor, draw and touch handling all need them. A press on the ring
 * sets the hue angle and a press in the square moves the marker. Each change rebuilds the square
 * for the current hue and takes the pixel under the marker as the foreground color. The foreground
 * and background colors each keep their own angle and marker, which swapColor exchanges.
 * applyForeBG forwards both colors to native code when mApplyNative is set.
 */
package org.talvavan.layerpainthd;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.RectF;

/*
 * ColorWheel
 * 用語
 * 色相 (Hue) ＝ 各色，赤・橙・黄・緑・青・紫，のそれぞれ
 * 彩度 (Saturation)
 * 明度 (Brightness)
 */

public class ColorWheel {
    /**
     * When false, color changes stay in this object and are not sent to native code.
     */
    public boolean mApplyNative = true;
    private int mToolUnit = 10;
    /**
     * Set by resize. The wheel uses only the height, as a height-by-height square, and the width
     * only bounds the background panel in draw.
     */
    private int mWidth = 10, mHeight = 10;
    private int width() { return mWidth; };
    private int height() { return mHeight; };
    private boolean mTouching = false;

    /**
     * True while a drag that began on the ring or in the square is in progress.
     */
    public boolean hsvChanging() { return mHueChanging | mSVChanging; }

    /**
     * Mixes the RGB channels, giving c1 weight1/255 and c2 the rest, so 255 returns c1 and 0
     * returns c2, and input alpha is ignored. Subtracting 0x1000000 fills the top byte with 0xFF,
     * e.g. red 255 gives 0xFFFF0000, so the result is opaque.
     */
    public static int blend(int c1, int c2, int weight1) {
        int weight2 = 255 - weight1;
        int r = ((c1 >> 16 & 0xFF) * weight1 + (c2 >> 16 & 0xFF) * weight2) / 255;
        int g = ((c1 >> 8 & 0xFF) * weight1 + (c2 >> 8 & 0xFF) * weight2) / 255;
        int b = ((c1 >> 0 & 0xFF) * weight1 + (c2 >> 0 & 0xFF) * weight2) / 255;
        return (r << 16) - 0x1000000 + (g << 8) + b;
    }

    private int mForeColor = Color.BLACK, mBGColor = Color.WHITE;
    public int currentColor() { return mForeColor; }
    public int currentR() { return mForeColor >> 16 & 0xFF; }
    public int currentG() { return mForeColor >> 8 & 0xFF; }
    public int currentB() { return mForeColor >> 0 & 0xFF; }

    public int bgColor() { return mBGColor; }
    public int bgR() { return mBGColor >> 16 & 0xFF; }
    public int bgG() { return mBGColor >> 8 & 0xFF; }
    public int bgB() { return mBGColor >> 0 & 0xFF; }

    private void applyForeBG() {
        if (mApplyNative) {
            CanvasActivity.nSetColor(currentR(), currentG(), currentB());
            CanvasActivity.nSetColorBG(bgR(), bgG(), bgB());
        }
    }

    /**
     * Rebuilds the square for the new hue before searching it for the marker position, then stores
     * the given color itself, not a sampled pixel.
     */
    public void setColor(int foreColor) {
        float[] hsv = { 0.f, 0.f, 0.f };
        Color.colorToHSV(foreColor, hsv);
        float h = hsv[0];
        mWheelRad = Math.PI * (2 * h) / 360.;
        updateSV();
        Point p = AppMisc.nearestPos(mColorGrad, foreColor);
        mWheelX = p.x;
        mWheelY = p.y;
        mForeColor = foreColor;
        applyForeBG();
    }

    /**
     * The marker goes to the bottom-left of the square, which is nearly black for any hue. Needs
     * the bitmaps from resize.
     */
    public void initColor() {
        mForeColor = Color.BLACK;
        mBGColor = Color.WHITE;
        applyForeBG();
        mWheelRad = 0.;
        mWheelRad2 = 0.;
        mWheelX = 0;
        mWheelX2 = 0;
        mWheelY = mColorGrad.getHeight() - 1;
        mWheelY2 = 0;
    }

    /**
     * Exchanges the colors with the angle and marker kept for each, then rebuilds the square for
     * the new foreground hue.
     */
    public void swapColor() {
        int tmp = mForeColor;
        mForeColor = mBGColor;
        mBGColor = tmp;
        applyForeBG();
        double tmp2;
        tmp2 = mWheelRad;
        mWheelRad = mWheelRad2;
        mWheelRad2 = tmp2;
        int tmp3;
        tmp3 = mWheelX;
        mWheelX = mWheelX2;
        mWheelX2 = tmp3;
        tmp3 = mWheelY;
        mWheelY = mWheelY2;
        mWheelY2 = tmp3;
        updateSV();
    }

    private Bitmap mColorWheel;
    // 色相360
    private int mWheelH = 10;
    private double mWheelRad = 0.;
    private int mWheelX = 0, mWheelY = 0;
    /**
     * Angle and marker of the background color, kept for swapColor.
     */
    private double mWheelRad2 = 0.;
    private int mWheelX2 = 0, mWheelY2 = 0;
    private Bitmap mColorGrad; // S, V ramp
    /**
     * Set by onDown for the region hit and cleared by onUp. onMove acts only on flagged regions.
     */
    private boolean mHueChanging = false;
    private boolean mSVChanging = false;

    /**
     * Negative atan2 angles are shifted by 2π, so -π/2 becomes 3π/2, i.e. hue 270 at full
     * saturation and brightness.
     */
    private int currentHue() {
        double rad = mWheelRad;
        if (rad < 0.) { rad = Math.PI * 2 + rad; }
        return Color.HSVToColor(new float[] { (float)(360. * rad / (Math.PI * 2)), 1, 1 });
    }

    /**
     * Draws a white antialiased ring on black, then rewrites each row. Pure black becomes
     * transparent. Every other pixel is an antialiasing gray, so its low byte becomes alpha and
     * its color becomes the hue of its angle around the centre.
     */
    private void updateHue() {
        Paint ppPt = new Paint();
        ppPt.setAntiAlias(true);
        mColorWheel.eraseColor(Color.BLACK);
        Canvas canvas = new Canvas(mColorWheel);
        ppPt.setColor(Color.WHITE);
        canvas.drawOval(new RectF(0,0, height(), height()), ppPt);
        ppPt.setColor(Color.BLACK);
        canvas.drawOval(new RectF(mWheelH,mWheelH, height()-mWheelH, height()-mWheelH), ppPt);

        int w = mColorWheel.getWidth();
        int[] line = new int[w];
        int cx = mColorWheel.getWidth() / 2;
        int cy = mColorWheel.getHeight() / 2;
        for (int y = 0; y < mColorWheel.getHeight(); y++) {
            mColorWheel.getPixels(line, 0, w, 0, y, w, 1);
            for (int x = 0; x < mColorWheel.getWidth(); x++) {
                int col = line[x];
                if (col == Color.BLACK) {
                    line[x] = Color.TRANSPARENT;
                    continue;
                }
                double rad = Math.atan2(y - cy, x - cx);
                if (rad < 0.) { rad = Math.PI * 2 + rad; }
                // ring pixel: keep antialiased coverage as alpha, hue from the angle
                int col2 = Color.HSVToColor(new float[] { (float)(360. * rad / (Math.PI * 2)), 1, 1 });
                line[x] = (col << 24) | (col2 & 0xFFFFFF);
            }
            mColorWheel.setPixels(line, 0, w, 0, y, w, 1);
        }
    }

    /**
     * The top row runs from white at x = 0 toward the hue, both side columns darken toward black
     * going down, and each inner pixel below row 0 mixes its row's ends by x. The divisor is the
     * height, equal to the width because resize makes the bitmap square; with side 132, x = 66
     * gives weight 127, about halfway.
     */
    private void updateSV() {
        mColorGrad.eraseColor(Color.WHITE);
        int col = currentHue();
        int w = mColorGrad.getWidth();
        int[] line = new int[w];
        for (int x = 0; x < mColorGrad.getWidth(); x++) {
            int c = blend(col, Color.WHITE, x * 255 / mColorGrad.getWidth());
            mColorGrad.setPixel(x, 0, c);
        }
        for (int y = 0; y < mColorGrad.getHeight(); y++) {
            int c = blend(Color.BLACK, mColorGrad.getPixel(0, 0), y * 255 / mColorGrad.getHeight());
            mColorGrad.setPixel(0, y, c);
        }
        for (int y = 0; y < mColorGrad.getHeight(); y++) {
            int c = blend(Color.BLACK, mColorGrad.getPixel(mColorGrad.getWidth() - 1, 0), y * 255 / mColorGrad.getHeight());
            mColorGrad.setPixel(mColorGrad.getWidth() - 1, y, c);
        }
        for (int y = 1; y < mColorGrad.getHeight(); y++) {
            int col1 = mColorGrad.getPixel(mColorGrad.getWidth() - 1, y);
            int col0 = mColorGrad.getPixel(0, y);
            mColorGrad.getPixels(line, 1, w, 1, y, w - 2, 1);
            for (int x = 1; x < mColorGrad.getWidth() - 1; x++) {
                line[x] = blend(col1, col0, x * 255 / mColorGrad.getHeight());
            }
            mColorGrad.setPixels(line, 1, w, 1, y, w - 2, 1);
        }
    }

    /**
     * Counts distances from the wheel centre between the inner edge and one pixel past the outer
     * edge; with height 200 and thickness 6 that is 94 to 101.
     */
    private boolean insideHue(float x, float y) {
        x -= height() / 2;
        y -= height() / 2;
        double dist = x * x + y * y;
        if (dist != 0.) { dist = Math.sqrt(dist); }
        return (height()/2 - mWheelH <= dist && dist <= height()/2+1);
    }

    /**
     * Half-open bounds test on the square, centred exactly as draw places it.
     */
    private boolean insideSV(float x, float y) {
        int ox = height() / 2 - mColorGrad.getWidth() / 2;
        int oy = height() / 2 - mColorGrad.getHeight() / 2;
        x -= ox;
        y -= oy;
        if (x < 0) { return false; }
        if (y < 0) { return false; }
        if (x >= mColorGrad.getWidth()) { return false; }
        if (y >= mColorGrad.getHeight()) { return false; }
        return true;
    }

    /**
     * Result is in -π..π; since screen y grows downward, angles increase clockwise.
     */
    private double getWheelRad(float x, float y) {
        x -= height() / 2;
        y -= height() / 2;
        return Math.atan2(y, x);
    }

    /**
     * Nulls both fields so repeated calls are harmless; resize must run again before drawing or
     * touch handling.
     */
    public void recycle() {
        if (mColorWheel != null) { mColorWheel.recycle(); }
        mColorWheel = null;
        if (mColorGrad != null) { mColorGrad.recycle(); }
        mColorGrad = null;
    }

    /**
     * Thickness is 65% of the tool unit, and the square side is the inner diameter over √2 so its
     * diagonal fits the hole. Height 200 and unit 10 give thickness 6, inner 188 and side 132.
     */
    public void resize(int width, int height, int toolUnit) {
        mWidth = width;
        mHeight = height;
        mToolUnit = toolUnit;
        mWheelH = (int)(mToolUnit * 0.65);
        int side = height() - mWheelH * 2;
        side = (int)(side / Math.sqrt(2.));
        mColorWheel = Bitmap.createBitmap(height(), height(), Bitmap.Config.ARGB_8888);
        mColorGrad = Bitmap.createBitmap(side, side, Bitmap.Config.ARGB_8888);
        mWheelY = mColorGrad.getHeight() - 1;
        updateHue();
        updateSV();
    }

    public void draw(Canvas canvas) {
        Paint p = new Paint();
        p.setAntiAlias(true);
        RectF r = new RectF(4, 4, width() - 4, height() - 4);
        p.setColor(0xC0E6E6E6);
        canvas.drawRect(r, p);
        r = new RectF(8, 8, height() - 8, height() - 8);
        p.setColor(0xFFE0E0E0);
        canvas.drawRect(r, p);
        canvas.drawBitmap(mColorWheel, 0, 0, p);
        int ox = height() / 2 - mColorGrad.getWidth() / 2;
        int oy = height() / 2 - mColorGrad.getHeight() / 2;
        canvas.drawBitmap(mColorGrad, ox, oy, p);
        int rx = mColorGrad.getWidth() / 2;
        int ry = mColorGrad.getHeight() / 2;
        // Hue marker sits at mid-thickness of the ring at the current angle, with radius a quarter
        // of the thickness.
        canvas.drawCircle(rx + ox + (height()/2 - mWheelH/2) * (float)Math.cos((float)mWheelRad), ry + oy + (height()/2 - mWheelH/2) * (float)Math.sin((float) mWheelRad), mWheelH/4, p);
        canvas.drawCircle(ox + mWheelX, oy + mWheelY, mWheelH/4, p);
    }

    /**
     * Runs onMove straight away, so a tap alone updates the color.
     */
    public void onDown(int x, int y) {
        mTouching = true;
        if (insideHue(x, y)) {
            mHueChanging = true;
            mWheelRad = getWheelRad(x, y);
        }
        if (insideSV(x, y)) {
            mSVChanging = true;
        }
        if (mHueChanging || mSVChanging) { onMove(x, y); }
    }

    public void onMove(int x, int y) {
        if (!mTouching) { return; }

        if (mHueChanging) {
            mWheelRad = getWheelRad(x, y);
        }
        if (mSVChanging) {
            // Converts to square coordinates and clamps, so dragging outside keeps the marker on
            // the border.
            x -= height() / 2 - mColorGrad.getWidth() / 2;
            y -= height() / 2 - mColorGrad.getHeight() / 2;
            if (x < 0) { x = 0; }
            if (y < 0) { y = 0; }
            if (x >= mColorGrad.getWidth()) { x = mColorGrad.getWidth() - 1; }
            if (y >= mColorGrad.getHeight()) { y = mColorGrad.getHeight() - 1; }
            mWheelX = x;
            mWheelY = y;
        }

        // Rebuilding before sampling lets a hue change alter the color under a marker that has not
        // moved.
        if (mHueChanging || mSVChanging) {
            updateSV();
            mForeColor = mColorGrad.getPixel(mWheelX, mWheelY);
            applyForeBG();
        }
    }

    public void onUp(int x, int y) {
        mTouching = false;
        mHueChanging = false;
        mSVChanging = false;
    }
};
