package org.talvavan.layerpainthd;

/**
 * Undo / Redo のイベントフラグ
 */
public class UIEvent
{
	/**
	 * Undo and redo request flags, both false until set.
	 */
	public boolean	onUndo = false;
	public boolean	onRedo = false;
}
