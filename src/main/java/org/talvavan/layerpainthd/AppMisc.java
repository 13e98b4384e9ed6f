package org.talvavan.layerpainthd;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.media.MediaScannerConnection;

import java.io.File;

/**
 * 共通の小物
 */
public class AppMisc {
	// リソースを dst の大きさに引き伸ばす
	public static void highQualityStretch(Context ctx, int resId, Bitmap dst) {
		Bitmap src = BitmapFactory.decodeResource(ctx.getResources(), resId);
		highQualityStretch(src, dst);
		src.recycle();
	}
	public static void highQualityStretch(Bitmap src, Bitmap dst) {
		dst.eraseColor(0);
		Paint p = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG);
		new Canvas(dst).drawBitmap(src, new Rect(0, 0, src.getWidth(), src.getHeight()),
				new Rect(0, 0, dst.getWidth(), dst.getHeight()), p);
	}
	// 高さ h に縦横比を保って縮小
	public static Bitmap fitHeight(Bitmap src, int h) {
		int w = Math.max(1, src.getWidth() * h / src.getHeight());
		return Bitmap.createScaledBitmap(src, w, Math.max(1, h), true);
	}
	// チェッカー模様
	public static void fillChecker(Bitmap dst, int c1, int c2, int cell) {
		Canvas c = new Canvas(dst);
		Paint p = new Paint();
		c.drawColor(c1);
		p.setColor(c2);
		for (int y = 0; y < dst.getHeight(); y += cell)
			for (int x = (y / cell % 2) * cell; x < dst.getWidth(); x += cell * 2)
				c.drawRect(x, y, x + cell, y + cell, p);
	}
	// 保存フォルダ (区切り文字で終わる)
	public static String getSaveFolder(Context ctx) {
		File dir = ctx.getExternalFilesDir(null);
		if (dir == null)
			dir = ctx.getFilesDir();
		dir.mkdirs();
		return dir.getAbsolutePath() + File.separator;
	}
	public static void mediaScan(Context ctx) {
		MediaScannerConnection.scanFile(ctx, new String[] { getSaveFolder(ctx) }, null, null);
	}
	// 文字列の大きさ
	public static Rect lineSize(String text, int textSize) {
		Paint p = new Paint();
		p.setTextSize(textSize);
		Rect r = new Rect();
		p.getTextBounds(text, 0, text.length(), r);
		return r;
	}
	// color に最も近い画素の位置
	public static Point nearestPos(Bitmap bmp, int color) {
		int w = bmp.getWidth();
		int[] px = new int[w * bmp.getHeight()];
		bmp.getPixels(px, 0, w, 0, 0, w, bmp.getHeight());
		Point best = new Point(0, 0);
		int bestD = Integer.MAX_VALUE;
		for (int y = 0; y < bmp.getHeight(); y++) {
			for (int x = 0; x < w; x++) {
				int c = px[y * w + x];
				int dr = ((c >> 16) & 0xff) - ((color >> 16) & 0xff);
				int dg = ((c >> 8) & 0xff) - ((color >> 8) & 0xff);
				int db = (c & 0xff) - (color & 0xff);
				int d = dr * dr + dg * dg + db * db;
				if (d < bestD) {
					bestD = d;
					best.set(x, y);
				}
			}
		}
		return best;
	}
}
