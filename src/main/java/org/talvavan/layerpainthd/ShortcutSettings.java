/*
 * Holds an ordered list of key bindings and resolves a key press to a shortcut code. The
 * constructor loads the defaults. check walks the list and returns the first binding whose shift
 * flag, control flag and key code all match the event.
 */
package org.talvavan.layerpainthd;

import android.view.KeyEvent;

import java.util.ArrayList;

public class ShortcutSettings
{
	private ArrayList<ShortcutKey>	mKeys	= null ;
	
	public ShortcutSettings()
	{
		mKeys	= new ArrayList<ShortcutKey>() ;
		setDefault() ;
	}
	
	// デフォルトのショートカットを設定する
	public void setDefault()
	{
		// Cleared first, so calling this again restores the defaults instead of appending a second
		// set.
		mKeys.clear() ;
		mKeys.add( new ShortcutKey( true, false, KeyEvent.KEYCODE_Z, ShortcutKey.SC_UNDO ) ) ;
		// Redo has two bindings, Ctrl+Shift+Z and Ctrl+Y.
		mKeys.add( new ShortcutKey( true, true, KeyEvent.KEYCODE_Z, ShortcutKey.SC_REDO ) ) ;
		mKeys.add( new ShortcutKey( true, false, KeyEvent.KEYCODE_Y, ShortcutKey.SC_REDO ) ) ;
		mKeys.add( new ShortcutKey( false, false, KeyEvent.KEYCODE_DEL, ShortcutKey.SC_CLEAR ) ) ;
		mKeys.add( new ShortcutKey( false, false, KeyEvent.KEYCODE_FORWARD_DEL, ShortcutKey.SC_CLEAR ) ) ;
		mKeys.add( new ShortcutKey( false, false, KeyEvent.KEYCODE_DPAD_DOWN, ShortcutKey.SC_FLIP ) ) ;
		mKeys.add( new ShortcutKey( false, false, KeyEvent.KEYCODE_D, ShortcutKey.SC_COLOR_INIT ) ) ;
		mKeys.add( new ShortcutKey( false, false, KeyEvent.KEYCODE_X, ShortcutKey.SC_COLOR_SWAP ) ) ;
		mKeys.add( new ShortcutKey( false, false, KeyEvent.KEYCODE_B, ShortcutKey.SC_BRUSH ) ) ;
		mKeys.add( new ShortcutKey( false, false, KeyEvent.KEYCODE_E, ShortcutKey.SC_ERASER ) ) ;
		mKeys.add( new ShortcutKey( false, false, KeyEvent.KEYCODE_V, ShortcutKey.SC_MOVE ) ) ;
		mKeys.add( new ShortcutKey( false, false, KeyEvent.KEYCODE_W, ShortcutKey.SC_WAND ) ) ;
		mKeys.add( new ShortcutKey( true, false, KeyEvent.KEYCODE_S, ShortcutKey.SC_SAVE ) ) ;
		mKeys.add( new ShortcutKey( true, true, KeyEvent.KEYCODE_S, ShortcutKey.SC_SAVE_AS ) ) ;
		mKeys.add( new ShortcutKey( true, false, KeyEvent.KEYCODE_T, ShortcutKey.SC_TRANSFORM ) ) ;
		mKeys.add( new ShortcutKey( true, false, KeyEvent.KEYCODE_A, ShortcutKey.SC_SELECT_ALL ) ) ;
		// The same key can carry different actions with different modifiers: D alone resets the
		// colours and Ctrl+D deselects, because check compares the modifiers exactly.
		mKeys.add( new ShortcutKey( true, false, KeyEvent.KEYCODE_D, ShortcutKey.SC_DESELECT ) ) ;
		mKeys.add( new ShortcutKey( true, false, KeyEvent.KEYCODE_X, ShortcutKey.SC_CUT ) ) ;
		mKeys.add( new ShortcutKey( true, false, KeyEvent.KEYCODE_C, ShortcutKey.SC_COPY ) ) ;
		mKeys.add( new ShortcutKey( true, false, KeyEvent.KEYCODE_V, ShortcutKey.SC_PASTE ) ) ;
	}
	// ショートカットを返す
	public int check( int keycode, KeyEvent keyevent )
	{
		// Modifiers other than shift and control are not checked, and when two bindings match, the
		// earlier one wins. For Ctrl+Shift+Z the Ctrl+Z entry is skipped on its shift flag, and
		// the next entry returns SC_REDO.
		for( int i = 0 ; i < mKeys.size() ; i++ ){
			ShortcutKey	sk	= mKeys.get(i) ;
			if( sk.shift != keyevent.isShiftPressed() ){
				continue ;
			}
			if( sk.control != keyevent.isCtrlPressed() ){
				continue ;
			}
			if( sk.key != keycode ){
				continue ;
			}
			return sk.shortcut ;
		}
		// 何もない場合
		return ShortcutKey.SC_NONE ;
	}
}
