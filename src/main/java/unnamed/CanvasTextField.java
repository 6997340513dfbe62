/*
 * Implements on-canvas text entry with multitap typing, a cursor, password masking and pointer
 * placement of the cursor. In AppSettings.inputMode 2, or with more than one line, FIRE opens a
 * TextInputForm instead, and its result returns through trigger. Otherwise onKeyPressed edits
 * value directly, with lastKey and multitapIndex holding the multitap state until the key changes
 * or is released. paint computes the inner text rectangle that onPointerPressed later uses for hit
 * tests, and changes notify the listener.
 */
package unnamed;

import Main.Minuet;

import Views.Key;
import Views.Pointer;
import Views.View;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.TextField;

public final class CanvasTextField extends CustomElement implements Triggerable {

	public String value;
	public int lines;
	/**
	 * Text given at construction, restored by update.
	 */
	private String original;
	private int maxLength;
	private int inputType;
	/**
	 * Insertion point from 0 to value.length(); the character before it is the one a backspace
	 * removes or multitap replaces.
	 */
	private int cursor;
	private int multitapIndex;
	private Key lastKey;
	private int scrollOffset;
	/**
	 * True from a typing key press until its release or loss of focus; it lets the password mask
	 * show the last typed character.
	 */
	private boolean keyPending;
	/**
	 * Set in paint and read by onPointerPressed, so pointer hits use the last painted layout.
	 */
	private int textX;
	private int textY;
	private int textWidth;
	private int textHeight;
	public String[] labelLines;
	
	public CanvasTextField(View view, Triggerable listener, String label, 
			String text, int theMaxLength, int theInputType) {
		super(view, listener, label);
		init(text, theMaxLength, theInputType, 1);
	}
	
	public CanvasTextField(View view, Triggerable listener, String label, 
			String text, int theMaxLength, int theInputType, int theLines) {
		super(view, listener, label);
		init(text, theMaxLength, theInputType, theLines);
	}
	
	private void init(String text, int theMaxLength, int theInputType, int theLines) {
		this.original = text;
		this.value = text;
		this.maxLength = theMaxLength;
		this.inputType = theInputType;
		this.lines = theLines;
		if (this.value == null) {
			this.value = "";
		}
		this.cursor = this.value.length();
		this.multitapIndex = 0;
		this.lastKey = null;
		this.scrollOffset = 0;
		this.keyPending = false;
	}
	
	public final void paint(Graphics g, int x, int y, boolean focusedItem) {
		int len;
		String currentWord;
		if (!focusedItem) {
			this.keyPending = false;
		}	
		if (this.painted == true) {
			return;
		}
		super.paint(g, x, y, focusedItem);
		// The box is as wide as maxLength asterisks, but no wider than the content's available
		// width.
		len = Math.min(maxLength * this.font.charWidth('*'), this.view.content.getAvailableWidth());
		int x2 = x;
		int y2 = y + this.rows * Palette.fontHeight - this.lines * Palette.fontHeight - 
									Palette.fontHeight / 2 - Palette.smallGap;
		int w = len;
		int h = this.lines * Palette.fontHeight + Palette.smallGap * 2;
		this.textX = x2 + Palette.smallGap;
		this.textY = y2 + Palette.smallGap;
		this.textWidth = w - Palette.smallGap * 2;
		this.textHeight = this.lines * Palette.fontHeight;
		// Render the border and background color.
		if (Minuet.textInputMode == true) {
			g.setColor(0x00FFFFFF);
			g.fillRect(x2 + 1, y2 + 1, w - 2, h - 2);
		}
		g.setColor(0);
		// Render the text field's text within the above rectangle.
		currentWord = getDisplayText();
		if (currentWord != null && currentWord.length() > 0) {
			g.setFont(font);
			// Highlight the character that was pressed.
			if ((Minuet.textInputMode == true && focusedItem == true) || this.lines > 1) {				
				// lastKey is non-null only while a multitap sequence is open, so the character
				// before the cursor is the one being cycled.
				if (this.lastKey != null) {
					String lastChar = currentWord.substring(this.cursor - 1, this.cursor);
					int x3 = font.stringWidth(currentWord.substring(0, this.cursor - 1));
					int w3 = font.stringWidth(lastChar);
					g.setColor(Palette.colorHighlight);
					g.fillRect(this.textX + x3, this.textY, w3, this.textHeight - 1);
					g.setColor(0);
				}				
				// The returned offset is kept for the next paint and for pointer hits.
				this.scrollOffset = Borders.drawWrappedText(g, currentWord, 
						this.textX, this.textY, this.textWidth, this.textHeight, 
							this.scrollOffset, this.cursor);
			} else {
				Borders.drawTruncatedText(g, currentWord, this.textX, this.textY, 
					this.textWidth, this.textHeight);
			}
		}		
		// Render the border for the text field.
		if (Minuet.textInputMode == true && focusedItem == true) {
			Borders.drawSunkenBorder(g, x2, y2, w, h);
		}
		else {
			g.drawRect(x2, y2, w - 1, h - 1);
		}		
	}

	public final boolean onKeyReleased(Key key) {
		this.keyPending = false;
		// Mode 2 edits the text in a separate text box.
		if (AppSettings.inputMode == 2 || this.lines > 1) {
			// If the user presses the fire button in the text box mode,
			// replace the canvas screen by a textbox that the user can
			// type in.
			if (key.gameAction == Canvas.FIRE) {
				// Start a new screen.
				Minuet.showNewScreen(new TextInputForm(this, this.value, this.maxLength, this.inputType));
				return true;
			}
			else {
				return false;
			}
		}
		else {
			// Releasing a key ends the multitap sequence, so the next press of the same key
			// inserts a new character; FIRE is left unhandled.
			this.lastKey = null;
			this.multitapIndex = 0;
			if (key.gameAction == Canvas.FIRE) {
				return false;
			}
			else {
				return true;
			}
		}		
	}
	
	public final boolean onKeyPressed(Key key) {
		Key newKey;
		boolean changed;
		if (AppSettings.inputMode == 2 || this.lines > 1) {
			if (key.gameAction == Canvas.FIRE) {
				return true;
			}
			else {
				return false;
			}
		}
		else {
			newKey = key.copy();
			// A different key ends the current multitap cycle.
			if (this.lastKey != null && newKey.keyCode != this.lastKey.keyCode) {
				this.lastKey = null;
				this.multitapIndex = 0;
			}			
			// Handle the input.
			changed = false;
			// Vertical navigation keys are not handled here.
			if (newKey.gameAction == Canvas.UP || newKey.gameAction == Canvas.DOWN) {				
				return false;
			}
			if (KeyMap.isEnterOrTrackball(key)) {
				return false;
			}			
			if (KeyMap.isBackspace(key)) {
				// Example: text abcd with cursor 2 becomes acd with cursor 1.
				if (this.cursor > 0 && this.value.length() > this.cursor - 1) {
					this.value = deleteChar(this.value, this.cursor);
					this.cursor--;
					changed = true;
				}
			// If the left or the right arrow key was pressed, move the cursor.
			} else if (newKey.gameAction == Canvas.LEFT) {
				// At either end the key is reported unhandled instead of being consumed.
				if (this.cursor <= 0) {
					return false;
				}
				else {
					this.cursor--;
					changed = true;
				}
			} else if (newKey.gameAction == Canvas.RIGHT) {
				if (this.cursor >= this.value.length()) {
					return false;
				}
				else {
					this.cursor++;
					changed = true;
				}
			// Don't allow adding more characters if the text field is full;
			// otherwise figure out which character to add by scanning the
			// numeric keys.		
			} else {
				// When full, only another press of the key just used is accepted, since it
				// replaces a character rather than adding one.
				if (this.value.length() >= this.maxLength && 
						(this.lastKey == null || newKey.keyCode != this.lastKey.keyCode)) {
					return true;
				}
				this.keyPending = true;
				String keyText = null;
				if (this.inputType == TextField.NUMERIC || this.inputType == TextField.DECIMAL) {
					keyText = KeyMap.getKeyText(AppSettings.inputMode, newKey);
					newKey.keyName = keyText;
				}
				else {
					keyText = KeyMap.getSymbolKeys(AppSettings.inputMode, newKey);
					// Check if the current key represents multiple characters;
					// if so, determine which character out of all the possible
					// ones to use.
					if (keyText != null) {
						// Example: with key text abc and index 0, the key yields a and the index
						// becomes 1; the next press of the same key replaces it with b, and after
						// c the index wraps to 0.
						newKey.keyName = keyText.substring(this.multitapIndex, 
								this.multitapIndex + 1);
						this.multitapIndex++;
						this.multitapIndex %= keyText.length();
						// Replace a previous character with the new character
						if (this.lastKey != null) {
							this.value = deleteChar(this.value, this.cursor);
							this.cursor--;
						}
					}
					// Handle case (if we're multitapping a number key, then this
					// code might get triggered too, replacing a numerical character with
					// something else).
					else if (this.lastKey != null && 
							this.lastKey.keyName.toLowerCase().equals(
									newKey.keyName)) {
						newKey.keyName = newKey.keyName.toUpperCase();
						this.value = deleteChar(this.value, this.cursor);
						this.cursor--;
					}
				}
				if (TextUtils.isEmpty(newKey.keyName) == false) {
					if (TextUtils.isEmpty(this.value)) {
						this.value = newKey.keyName;
					}
					else {
						String before = this.value.substring(0, this.cursor);
						String after = this.value.substring(this.cursor, this.value.length());
						this.value = before + newKey.keyName + after;
					}
					// The cursor moves past the whole key name, which may be longer than one
					// character.
					this.cursor += newKey.keyName.length();
					changed = true;
				}
				this.lastKey = newKey;
			}
			// Notify the listener if something has happened.
			if (changed == true) {
				super.listener.trigger(this);
			}
			return true;
		}
	}
	
	/**
	 * A String replaces value, with the cursor at its end, and notifies the listener; other objects
	 * are ignored.
	 */
	public final void trigger(Object t) {
		if (t instanceof String) {
			this.value = (String)t;
			this.cursor = this.value.length();
			super.listener.trigger(this);
		}
	}
	
	private String getDisplayText() {
		if (this.inputType == TextField.PASSWORD &&
				TextUtils.isEmpty(this.value) == false) {
			StringBuffer stringBuffer = new StringBuffer();
			for (int i = 0; i < this.value.length(); i++) {
				// While a key is pending, the character just before the cursor is shown unmasked.
				if (this.keyPending == true && i == this.cursor - 1) {
					stringBuffer.append(this.value.charAt(i));
				}
				else {
					stringBuffer.append('*');
				}
			}
			return stringBuffer.toString();
		}
		return this.value;
	}
	
	public final void update() {
		// As at construction: the cursor goes back to the end of the restored text.
		init(this.original, this.maxLength, this.inputType, this.lines);
	}
	
	private String deleteChar(String str, int index) {
		// Removes the character at index - 1, so index must be at least 1 and at most the length.
		String before = str.substring(0, index - 1);
		String after = str.substring(index, this.value.length());
		return before + after;
	}
	
	public final boolean activate() {
		// True only for inline, single-line editing.
		if (AppSettings.inputMode != 2 && this.lines == 1) {
			return true;
		}
		else {
			return false;
		}
	}
	
	public final boolean onPointerPressed(Pointer pointer) {
		int len;
		char theChar;
		int prefixWidth;
		int charWidth;
		// A press outside the inner text box keeps the cursor and is still consumed.
		if (pointer.x < this.textX ||
				pointer.x >= this.textX + this.textWidth ||
				pointer.y < this.textY || 
				pointer.y >= this.textY + this.textHeight) {
			return true;
		}
		String currentWord = getDisplayText();
		currentWord = currentWord.substring(this.scrollOffset);
		if (currentWord.length() == 0) {
			return true;
		}
		prefixWidth = 0;
		int x = pointer.x - this.textX;
		len = 1;
		String prefix = null;
		// Grows the prefix, counted from scrollOffset, until it is wider than the tap, so len ends
		// one past the tapped character; a tap on the last character measures the whole text.
		while (len <= currentWord.length()) {
			prefix = currentWord.substring(0, len);
			prefixWidth = this.font.stringWidth(prefix);
			if (prefixWidth > x || len == currentWord.length()) {
				break;
			}
			len++;
		}
		theChar = currentWord.charAt(len - 1);
		charWidth = this.font.charWidth(theChar);
		this.cursor = this.scrollOffset + len;
		// A tap in the left half of that character puts the cursor before it. Example: with
		// 6-pixel characters and x 8, the loop stops at len 2 with prefixWidth 12; 12 - 8 exceeds
		// 3, so the cursor is scrollOffset + 1.
		if (prefixWidth - x > charWidth / 2) {
			this.cursor--;
		}
		return true;
	}

	public final boolean onPointerReleased(Pointer pointer) {
		// Returns false in mode 2, so the release is reported unhandled.
		if (AppSettings.inputMode != 2) {
			return true;
		}
		else {
			return false;
		}
	}

}
