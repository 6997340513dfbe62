/*
 * Static knowledge about device keys. It builds the shared enter (FIRE) and clear keys, tells
 * enter and clear keys apart from others by game action, code or name, and gives the characters a
 * keypad key types in a text field: the digit in a numeric field, and the multitap cycle in input
 * mode 0 (AppSettings.inputMode: 0 phone keypad with multitap, 1 full keyboard typing key names as
 * they are, 2 the device's own text box). Key codes are the MIDP ones: '0'..'9' are 48..57, '*'
 * 42, '#' 35; select is -5 and clear -8 on Nokia-style devices and on MicroEmulator.
 */
package unnamed;

import Views.Key;

import javax.microedition.lcdui.Canvas;

public final class KeyMap
{
	/**
	 * When true, UP/DOWN move one row and LEFT/RIGHT a page in ItemListView; when false the
	 * roles are swapped.
	 */
	public static boolean upDownMovesRow = true;

	/**
	 * Device code of the select (centre) key.
	 */
	private static final int SELECT_CODE = -5;
	/**
	 * Device code of the clear key.
	 */
	private static final int CLEAR_CODE = -8;

	/**
	 * Multitap cycles of the keys '0' to '9', indexed by digit. Each cycle ends with the digit, so
	 * tapping on reaches it. The table follows the phone keypad MicroEmulator itself uses.
	 */
	private static final String[] digitSymbols = {
		" 0",
		".,?!:;-+#*()'\"_@&$%/<>=1",
		"abc2",
		"def3",
		"ghi4",
		"jkl5",
		"mno6",
		"pqrs7",
		"tuv8",
		"wxyz9",
	};

	/**
	 * Multitap cycle of the '*' key.
	 */
	private static final String starSymbols = "*+";

	// Prevents objects from getting instantiated
	private KeyMap() {
	}

	/**
	 * A new FIRE key each call, so callers may set its client and slot freely.
	 */
	public static Key enterKey() {
		return new Key(SELECT_CODE, Canvas.FIRE, "SELECT");
	}

	/**
	 * A new clear key each call; it has no game action.
	 */
	public static Key backspaceKey() {
		return new Key(CLEAR_CODE, 0, "CLEAR");
	}

	/**
	 * True for FIRE, and for the select and Enter keys by code or name. The code and name tests
	 * matter because View.translateKey zeroes the game action in input modes 0 and 1.
	 */
	public static boolean isEnterOrTrackball(Key key) {
		if (key.gameAction == Canvas.FIRE) {
			return true;
		}
		if (key.keyCode == SELECT_CODE || key.keyCode == '\n' || key.keyCode == '\r') {
			return true;
		}
		if (key.keyName != null) {
			String name = key.keyName.toLowerCase();
			if (name.equals("select") || name.equals("fire") || name.equals("enter")) {
				return true;
			}
		}
		return false;
	}

	/**
	 * True for the clear key and a keyboard backspace or delete key, by code or name. Null is not a
	 * backspace.
	 */
	public static boolean isBackspace(Key key) {
		if (key == null) {
			return false;
		}
		if (key.keyCode == CLEAR_CODE || key.keyCode == '\b') {
			return true;
		}
		if (key.keyName != null) {
			String name = key.keyName.toLowerCase();
			if (name.equals("clear") || name.equals("backspace") || name.equals("back_space")
					|| name.equals("del") || name.equals("delete")) {
				return true;
			}
		}
		return false;
	}

	/**
	 * The digit a numeric field types for this key, for example "5" for key code 53, or null for a
	 * key that types no digit.
	 */
	public static String getKeyText(int mode, Key key) {
		if (key.keyCode >= Canvas.KEY_NUM0 && key.keyCode <= Canvas.KEY_NUM9) {
			return String.valueOf((char)key.keyCode);
		}
		return null;
	}

	/**
	 * The characters a keypad key cycles through in mode 0, for example "abc2" for key '2'.
	 * Other keys, and every key in modes 1 and 2, give null, and the key's name is typed as is.
	 */
	public static String getSymbolKeys(int mode, Key key) {
		if (mode != 0) {
			return null;
		}
		if (key.keyCode >= Canvas.KEY_NUM0 && key.keyCode <= Canvas.KEY_NUM9) {
			return digitSymbols[key.keyCode - Canvas.KEY_NUM0];
		}
		if (key.keyCode == Canvas.KEY_STAR) {
			return starSymbols;
		}
		return null;
	}

	/**
	 * Keeps an input mode of 0 to 2 and turns anything else into 0.
	 */
	public static int clampIndex(int mode) {
		if (mode < 0 || mode > 2) {
			return 0;
		}
		return mode;
	}

	/**
	 * The device's default character encoding, or null when the device does not say.
	 */
	public static String getEncoding() {
		return System.getProperty("microedition.encoding");
	}
}
