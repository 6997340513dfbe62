/*
 * Holds theme colors, font and spacing metrics as static fields. setTheme builds a new instance,
 * whose constructor derives the metrics from the current AppSettings.fontSize and resets the
 * shared colors. The switch then overrides the theme-specific colors. Because every field is
 * static, the latest setTheme call wins.
 */
package unnamed;

import Main.Minuet;

import javax.microedition.lcdui.Font;

public final class Palette {
	
	private static Palette instance = null;	
    public static int colorWhite;
    public static int colorAccent;
    public static int colorShade;
    public static int colorHighlight;
    public static int colorMuted;
    public static int colorEdge;
    public static int colorText;
    public static int colorFocus;
    public static int colorSelectedText;
    public static int fontFace;
    public static int fontStyle;
    public static int imageFontStyle;
    public static int fontHeight;
    public static int barThickness;
    public static int rowGap;
    public static int labelGap;
    public static int itemGap;
    public static int smallGap;
	
	private Palette(int face, int style) {
		fontFace = face;
		fontStyle = style;		
		Font font = Font.getFont(face, style, AppSettings.fontSize);
		Palette.fontHeight = font.getHeight();
		// Example: a 12-pixel font gives barThickness 4, raised to the minimum 5, and 7 when a pen
		// is supported; rowGap, labelGap and itemGap become 4 and smallGap 2.
		Palette.barThickness = font.getHeight() / 3;
		if (Palette.barThickness < 5) {
			Palette.barThickness = 5;
		}
		if (Minuet.supportsPen) {
			Palette.barThickness = Palette.barThickness * 3 / 2;
		}
		Palette.rowGap = font.getHeight() / 3;
		Palette.labelGap = font.getHeight() / 3;
		Palette.itemGap = font.getHeight() / 3;
		Palette.smallGap = font.getHeight() / 5;
        // These defaults are set on every call, so themes that don't assign colorShade (0 and 5)
        // keep this value.
        Palette.colorWhite = 0x00FFFFFF;
        Palette.colorShade = 0x00808080;
        Palette.colorMuted = 0x00D0D0D0;
        Palette.colorText = 0x00404040;
        Palette.imageFontStyle = Font.STYLE_ITALIC;
	}
	
	public static Palette setTheme(int theme) {
		instance = new Palette(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN);		
		switch (theme) {
		case 1:
			Palette.colorHighlight = 0x00DFFF7F;
			Palette.colorFocus = 0x0000CC66;
			Palette.colorShade = 0x00269900;
			Palette.colorEdge = 0x00269900;
			Palette.colorAccent = 0x007FFFDF;
			Palette.colorSelectedText = 0x007FFFDF;
			break;
		case 2:
			Palette.colorShade = 0x00FF8754;
			Palette.colorAccent = 0x00804000;
			Palette.colorHighlight = 0x00B1FF97;
			Palette.colorEdge = 0x00FF8754;
			Palette.colorFocus = 0x00B67001;
			Palette.colorSelectedText = 0x00FF8754;
			break;
		case 3:
			Palette.colorHighlight = 0x00AAD5FF;
			Palette.colorFocus = 0x0067A0B4;
			Palette.colorShade = 0x004C7299;
			Palette.colorEdge = 0x004C7299;
			Palette.colorAccent = 0x0026264C;
			Palette.colorSelectedText = 0x0026264C;
			break;
		case 4:
			Palette.colorHighlight = 0x00FFC000;
			Palette.colorFocus = 0x00CC3300;
			Palette.colorShade = 0x00CC6600;
			Palette.colorEdge = 0x00CC6600;
			Palette.colorAccent = 0x007F0000;
			Palette.colorSelectedText = 0x007F0000;
			break;
		case 5:
			Palette.colorAccent = 0x00D0D0D0;
			Palette.colorHighlight = 0x00D0D0D0;
			Palette.colorEdge = 0x00D0D0D0;
			Palette.colorFocus = 0x00808080;
			Palette.colorSelectedText = 0x00D0D0D0;
			break;
		case 0:
			Palette.colorAccent = 0x00FF8080;		
			Palette.colorHighlight = 0x00C0FFC0;
			Palette.colorEdge = 0x008080FF;
			Palette.colorFocus = 0x00FFFF80;			
			Palette.colorSelectedText = 0x008080FF;		
			break;
		// An unknown theme sets none of colorAccent, colorHighlight, colorEdge, colorFocus or
		// colorSelectedText, so values from an earlier call or the field defaults remain.
		default:
			break;
		}
		return instance;
	}
	
	/**
	 * Rebuilds the font from the stored face and style with the current font size, so a size
	 * change shows without calling setTheme again.
	 */
	public static Font getFont() {
		return Font.getFont(fontFace, fontStyle, AppSettings.fontSize);
	}
	
}
