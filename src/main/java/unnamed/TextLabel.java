/*
 * Builds a disabled, bold label whose background is Palette.colorSelectedText, with face, style
 * and size taken from Palette and AppSettings.
 */
package unnamed;

import Views.View;

import javax.microedition.lcdui.Font;

public final class TextLabel extends Element {

	public TextLabel(View view, String text) {
		super(view, text, 
				Font.getFont(Palette.fontFace, 
						Palette.fontStyle | Font.STYLE_BOLD, 
						AppSettings.fontSize), 0);
		super.backgroundColor = Palette.colorSelectedText;
		super.enabled = false;
	}
	
}
