/*
 * A selectable view item showing a link's text, after an icon if it has one. On key release it
 * opens its URL in a new page load screen. On a repeated enter or trackball key it opens
 * SaveToFileScreen for the link when file support is on.
 */
package unnamed;

import Main.Minuet;

import Views.Key;
import Views.View;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;

// For the links of a tags, and for frames (with the frame icon)
public final class LinkItem extends Element
{
	public String url;

	public LinkItem (View view, String text, String url, BrowserPage contextPage, Image iconImage, Font textFont, int textColor)
	{
		super(view, text, textFont, textColor);

		this.url  = url;
		super.icon = iconImage;
		super.selectable = true;
	}

	public final boolean onKeyReleased (Key key)
	{
		switch (key.gameAction)
		{
			// Open link
			case Canvas.FIRE:
				// Without a URL the event falls through, returning false so other handlers can
				// take the key.
				if (url != null)
				{
					final BrowserPage page = new BrowserPage(text, url);
					Minuet.showNewScreen(new PageLoadScreen(page));
					return true;
				}
				break;
		}

		return false;
	}

	public final boolean onKeyRepeated (Key key)
	{
		if (Minuet.supportFile && KeyMap.isEnterOrTrackball(key))
		{
			if (Minuet.supportFile)
			{
				Minuet.showNewScreen(new SaveToFileScreen(this));
				return true;
			}
		}

		return false;
	}
}
