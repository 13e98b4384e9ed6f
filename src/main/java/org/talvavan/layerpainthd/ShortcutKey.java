/*
 * One key binding: the modifier flags and Android key code that must match, and the shortcut code
 * it yields, as tested by ShortcutSettings.check.
 */
package org.talvavan.layerpainthd;

public class ShortcutKey
{
	/**
	 * Returned by ShortcutSettings.check when no binding matches.
	 */
	static public final int	SC_NONE	= -1 ;
	static public final int	SC_UNDO			= 0x0000 ;
	static public final int	SC_REDO			= 0x0001 ;
	static public final int	SC_CLEAR		= 0x0002 ;
	static public final int	SC_CUT			= 0x0003 ;
	static public final int	SC_COPY			= 0x0004 ;
	static public final int	SC_PASTE		= 0x0005 ;
	static public final int	SC_TRANSFORM	= 0x0006 ;
	static public final int	SC_FLIP			= 0x000A ;
	static public final int	SC_COLOR_INIT	= 0x000B ;
	static public final int	SC_COLOR_SWAP	= 0x000C ;
	static public final int	SC_BRUSH		= 0x0014 ;
	static public final int	SC_ERASER		= 0x0015 ;
	static public final int	SC_MOVE	= 0x0016 ;
	static public final int	SC_WAND	= 0x0017 ;
	static public final int	SC_SAVE			= 0x001E ;
	static public final int	SC_SAVE_AS		= 0x001F ;
	static public final int	SC_SELECT_ALL	= 0x0028 ;
	static public final int	SC_DESELECT		= 0x0029 ;
	
	/**
	 * Both flags must equal the event's state exactly, so a binding with shift false does not fire
	 * while shift is held.
	 */
	public boolean	control		= false ;
	public boolean	shift		= false ;
	public int		key			= -1 ;
	// SC定義
	public int		shortcut	= SC_NONE ;
	
	public ShortcutKey( boolean ctrl, boolean shift, int keysym, int sc )
	{
		control	= ctrl ;
		this.shift	= shift ;
		this.key	= keysym ;
		shortcut	= sc ;
	}
}
