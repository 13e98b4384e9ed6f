package org.talvavan.layerpainthd;

/**
 * ビルドのフレーバー。"zero" は無料版。
 */
public class AppFlavor {
	public static boolean freeVersion() {
		return "zero".equals(BuildConfig.FLAVOR);
	}
}
