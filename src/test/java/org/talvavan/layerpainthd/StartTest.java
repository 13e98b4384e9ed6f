package org.talvavan.layerpainthd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;

import org.junit.Test;

public class StartTest extends AppTestBase {
	@Test
	public void startShowsWhiteCanvasPhoneBarAndMenuButton() {
		start();
		Bitmap s = screen();
		int w = s.getWidth();
		int h = s.getHeight();
		// the free flavor starts in the phone UI with a new canvas of the stored new-canvas size
		assertTrue(act.mView.UI().ModePhone());
		assertEquals(act.mSetting.mNewWidth, CanvasActivity.nWidth());
		assertEquals(Color.WHITE, s.getPixel(w / 2, h / 3));
		// the bottom bar's background at the bottom edge
		assertEquals(PhoneBottom.BG_COLOR, s.getPixel(1, h - 1));
		// the floating menu button at the top right, over the canvas area
		int unit = act.mView.UI().toolUnit();
		int mx = w - unit - unit / 4 + unit / 2;
		assertNotEquals(s.getPixel(w / 2, unit / 4 + unit / 2), s.getPixel(mx, unit / 4 + unit / 2));
	}
}
