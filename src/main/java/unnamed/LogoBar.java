/*
 * Draws a one-line title bar. It shows a raised box, a logo at the right whose colour changes on
 * every paint, a two-line divider and bold title text left of the divider. setText requests a
 * redraw only on change, and advanceScroll steps the offset paint uses for text too wide to fit.
 */
package unnamed;

import Main.Minuet;

import Views.View;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class LogoBar extends ViewComponent
{
	private Image  logo;
	private int    phase = 0;
	private String text  = null;
	private int    controlWidth;

	private boolean scrolling = false;
	/**
	 * Starting at -3 keeps the text at its start for several scroll steps, since paint ignores
	 * offsets of 0 or less.
	 */
	private int scrollOffset  = -3;

	public LogoBar (View aView)
	{
		super(aView, 0, 0, aView.getWidth(), Palette.fontHeight);
	}

	public final void paint (Graphics g)
	{
		try
		{
			logo = nextLogo();

			final int padding    = Palette.itemGap;
			final int separator  = Palette.rowGap;

			final int logoPadding = (Palette.fontHeight - logo.getHeight()) / 2;

			final int logoWidth = logo.getWidth();
			// The divider position and the text width limit are both measured from this logo area
			// plus its padding.
			controlWidth = logoWidth + (padding * 2);

			final int width  = g.getClipWidth ();
			final int height = Palette.fontHeight;
			final int posX   = this.left;
			final int posY   = this.top;

			Borders.fillRaisedBox (g, Palette.colorFocus, posX, posY, width, height);

			g.drawImage (logo, width - padding - logoWidth, posY + logoPadding, 0);

			final int dividerX = width - controlWidth;

			g.setColor (4210752);	// charcoal
			g.drawLine (dividerX, posY, dividerX, posY + height - 1);
			g.setColor (13684944);	// off white
			g.drawLine (dividerX + 1, posY, dividerX + 1, posY + height - 1);

			if (text != null)
			{
				int startPos = 0;
				if (scrolling && scrollOffset > 0)
				{
					startPos = scrollOffset;
				}
				final Font font = Font.getFont( Palette.fontFace, Font.STYLE_BOLD, AppSettings.fontSize );
				g.setFont( font );
				g.setColor( 0 );
				Borders.drawTruncatedText( g, text.substring(startPos),
					posX + separator, posY, width - separator - padding - controlWidth, height);

				// scroll when the text does not fit beside the logo
				scrolling = font.stringWidth (text) > (width - separator - padding - controlWidth);
			}
		}
		catch( Exception ex )
		{
		}
	}

	public final void setText (String newText)
	{
		boolean update = false;

		scrollOffset = -3;

		// Empty input clears the text. Otherwise the text is stored only when it was empty or
		// differs. The ternary keeps newText.equals from running when both are empty and newText
		// may be null.
		if (TextUtils.isEmpty(newText) && !TextUtils.isEmpty(this.text))
		{
			text = null;
			update = true;
		}
		else if ((TextUtils.isEmpty(this.text) && !TextUtils.isEmpty(newText)) ||
			((TextUtils.isEmpty(this.text) && TextUtils.isEmpty(newText)) ? false : !newText.equals(this.text)))
		{
			text = newText;
			update = true;
		}

		if (update)
		{
			Minuet.processRedraw(super.view);
		}
	}

	// cycles through the logo colours on each call
	private Image nextLogo() {
		Image logo = null;

		switch (phase) {
			case 0:
				logo = Minuet.logoSmallOrange;
				break;
			case 1:
				logo = Minuet.logoSmallBlue;
				break;
			case 2:
				logo = Minuet.logoSmallGreen;
				break;
			case 3:
				logo = Minuet.logoSmallPurple;
				break;
			case 4:
				logo = Minuet.logoSmallRed;
				break;
		}

		++phase;

		if (phase >= 5) {
			phase = 0;

		}

		return logo;
	}
	
 	/**
 	 * Returns true when the offset changed. While scrolling, the offset rises by one per call and
 	 * wraps to -3 past the text's end. For example, a 10-character text is shown from offsets 1 to
 	 * 9 and then restarts. When scrolling stops, the offset resets once.
 	 */
 	public final boolean advanceScroll ()
	{
		if (!scrolling)
		{
			if (scrollOffset != -3)
			{
				scrollOffset = -3;
				return true;
			}
			return false;
		}
		++scrollOffset;
		if (TextUtils.isEmpty(text) || scrollOffset >= text.length())
		{
			scrollOffset = -3;
		}
		return true;
	}
}
