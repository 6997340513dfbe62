/*
 * Base element for parsed tags, and the factory that maps a tag name to its handler. By default,
 * an open form control on formStack receives nested tags. Text goes to the innermost block
 * element, or else becomes a FontTextItem styled with the current font and text colour.
 */
package unnamed;

import javax.microedition.lcdui.Font;

public class TagHandler {
	public String tagName;
	public PageParser parser;
	
	public TagHandler(String tag, PageParser p) {
		tagName = tag;
		parser = p;
	}
	
	public TagHandler processTag()
			throws CodedException {
		// While a form control such as a select is open, it receives the tag; otherwise a new
		// element is created from the tag itself.
		if (parser.formStack.peek() != null) {
			TagHandler lastElement = (TagHandler) parser.formStack.peek();
			return lastElement.processTag();
		} else {
			return createElement(parser);
		}
	}
	
	public void handleText() {
		if (parser.blockStack.peek() != null) {
			TagHandler lastElt = (TagHandler) parser.blockStack.peek();
			lastElt.handleText();
		} else {
			String collapsed = getText();
			
			// Text without content adds nothing to the view.
			if (!TextUtils.hasContent(collapsed))
				return;
			
			FontTextItem new_item = new FontTextItem(parser.view, collapsed,
				(Font) parser.fontStack.peek(), ((Integer) parser.textColorStack.peek()).intValue());
			parser.view.content.addItem(new_item);
		}
	}
	
	public boolean matchesTag() {
		String tag = parser.xmlParser.currentTag.toLowerCase();
		
		// The current tag is lowercased before comparing, so tagName must be lowercase to ever
		// match.
		if (tagName.equals(tag))
			return true;
		else
			return false;
	}
	
	/**
	 * Dispatch is on the hash of the lowercase tag name. Form controls are built only when a form
	 * is open and otherwise yield null. A form tag also becomes p.form, so that the controls after
	 * it are routed to it.
	 */
	public static TagHandler createElement(PageParser p)
			throws CodedException {
		String tag = p.xmlParser.currentTag.toLowerCase();
		
		switch (tag.hashCode()) {
			case 3016401: // "base"
				return BaseTag.createElement(p);
			case 109780401: // "style"
				return StyleTag.createElement(p);
			case 102727412: // "label"
				if (p.form != null)
					return p.form.processTag();
				break;
			case 100358090: // "input"
				if (p.form != null)
					return p.form.processTag();
				break;
			case 97: // "a"
				return AnchorElement.createElement(p);
			case 104387: // "img"
				return ImageElement.createElement(p, false);
			case 3148996: // "form"
				p.form = (FormElement) FormElement.createElement(p);
				return p.form;
			case 105: // "i"
				return ItalicElement.createElement(p);
			case 3347973: // "meta"
				return MetaTagParser.createElement(p);
			case 110371416: // "title"
				return TitleElement.createElement(p);
			case 98: // "b"
				return BoldHandler.createElement(p);
			case -1003243718: // "textarea"
				if (p.form != null)
					return p.form.processTag();
				break;
			// "h1" hashes to 104*31+49 = 3273, so these six values cover h1 through h6.
			case 3273:
			case 3274:
			case 3275:
			case 3276:
			case 3277:
			case 3278:
				return HeadingElement.createElement(p);
			case -1377687758: // "button"
				if (p.form != null)
					return p.form.processTag();
				break;
			case -907685685: // "script"
				return ScriptElement.createElement(p);
			case -906021636: // "select"
				if (p.form != null)
					return p.form.processTag();
				break;
			case 117: // "u"
				return UnderlineTag.createElement(p);
			case 3536714: // "span"
				return SpanTag.createElement(p);
			case -1644953643: // "frameset"
				return FrameSetElement.createElement(p);
			case 107868: // "map"
				return ImageMap.createElement(p);
			default:
				// Any other tag goes to SimpleHandler together with its name.
				return SimpleHandler.create(p, tag);
		}
		
		// Form controls outside of a form are ignored
		return null;
	}
	
	public final String getText() {
		String readText = parser.xmlParser.readText();
		String collapsed = TextUtils.collapseWhitespace(readText);
		
		// Text such as "ERR12!Page gone" becomes "Page gone": everything up to and including the
		// first "!" is dropped.
		if (collapsed.startsWith("ERR") && collapsed.indexOf("!") > 0) {
			int index = collapsed.indexOf("!");
			collapsed = collapsed.substring(index + 1);
		}
		
		// Text without content yields null instead of an empty or blank string.
		if (!TextUtils.hasContent(collapsed))
			collapsed = null;
		
		return collapsed;
	}
}
