/*
 * Drives the parse of one page. It reads the fetched stream with a pull parser and hands each
 * start tag, end tag and text event to the element on top of elementStack. Elements share the
 * font, size, text colour, form and block stacks through its public fields. Images whose map is
 * not yet known are parked and attached once the whole stream has been read. cancel stops the loop
 * after the current event.
 */
package unnamed;

import Views.View;

import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Font;

import org.xmlpull.v1.XmlPullParser;

public final class PageParser {
	public BrowserPage browser;
	public HtmlParser xmlParser;
	public View view;
	public FormElement form;
	public ObjectList fontStack;
	public ObjectList sizeStack;
	public ObjectList textColorStack;
	public ObjectList formStack;
	public ObjectList blockStack;

	private boolean cancelled;
	private boolean finished;
	private ObjectList elementStack;
	private InputStream stream;
	private HttpFetcher fetcher;
	private Vector maps;
	private Vector imagesAwaitingMap;

	public PageParser(HttpFetcher fetcher, BrowserPage browser, View view) {
		this.fetcher = fetcher;
		this.browser = browser;
		this.view = view;
		form = null;
		fontStack = new ObjectList();
		sizeStack = new ObjectList();
		textColorStack = new ObjectList();
		formStack = new ObjectList();
		blockStack = new ObjectList();
		elementStack = new ObjectList();
		finished = false;
		cancelled = false;
		maps = new Vector();
		imagesAwaitingMap = new Vector();
		// Each stack is seeded with a base entry so that peek returns a value at the outermost
		// level: the default font, colorWhite for sizeStack, and text colour 0.
		fontStack.add(Font.getFont(Palette.fontFace, Palette.fontStyle, AppSettings.fontSize));
		sizeStack.add(new Integer(Palette.colorWhite));
		textColorStack.add(new Integer(0));
	}

	public boolean parse()
			throws CodedException, Error {
		try {
			xmlParser = new HtmlParser();
			stream = fetcher.inputStream;
			xmlParser.setInput(stream, browser.charset);
			xmlParser.addEntity("amp", "&");
			xmlParser.addEntity("nbsp", " ");
			xmlParser.addEntity("laquo", "<");
			xmlParser.addEntity("raquo", ">");
			xmlParser.addEntity("copy", "(C)");
			xmlParser.addEntity("reg", "(R)");
			xmlParser.addEntity("frac14", "1/4");
			xmlParser.addEntity("frac12", "1/2");
			xmlParser.addEntity("frac34", "3/4");
			parseLoop();
		} catch (CodedException e) {
			throw e;
		} catch (Exception e) {
		}
		// The flags are read before xmlParser is cleared, so release here only closes the stream.
		boolean outOfMemory = xmlParser.outOfMemory;
		boolean ioError = xmlParser.ioError;
		xmlParser = null;
		release();
		if (outOfMemory)
			throw new OutOfMemoryError("XmlParser read thread out of memory.");
		if (ioError)
			throw new CodedException(1, "IO Exception - possibly truncated GZIP data.");
		// Images that asked for a missing map during parsing are retried now that every map is
		// registered. Passing null keeps them from being queued again, and only those that find a
		// map are laid out again in the view.
		int i = imagesAwaitingMap.size();
		for (int j = 0; j < i; j++) {
			PageImage pageImage = (PageImage) imagesAwaitingMap.elementAt(j);
			ImageMap map = findMap(pageImage.caption, null);
			if (map != null) {
				pageImage.imageMap = map;
				view.content.updateImageRows(pageImage);
			}
		}
		// True only when the end event was reached; false if cancel stopped the loop first.
		return finished;
	}

	private void parseLoop()
			throws IOException, CodedException {
		// next() runs before the cancelled check, so a cancel takes effect only after the current
		// event.
		do {
			browser.setProgress(xmlParser.position);
			switch (xmlParser.eventType) {
			case XmlPullParser.END_DOCUMENT:
				finished = true;
				return;
			case XmlPullParser.START_DOCUMENT:
				break;
			case XmlPullParser.START_TAG:
				onStartTag();
				break;
			case XmlPullParser.END_TAG:
				onEndTag();
				break;
			case XmlPullParser.TEXT:
				onText();
				break;
			}
			xmlParser.next();
		} while (!cancelled);
	}

	private void onStartTag() throws CodedException {
		// With nothing open, the tag starts a new top-level element; otherwise the open element
		// decides what the tag becomes. A null result leaves the stack unchanged.
		if (elementStack.peek() == null) {
			TagHandler rootElement = TagHandler.createElement(this);
			if (rootElement != null)
				elementStack.add(rootElement);
		} else {
			TagHandler lastElement = (TagHandler) elementStack.peek();
			TagHandler childElement = lastElement.processTag();
			if (childElement != null)
				elementStack.add(childElement);
		}
	}

	private void onEndTag() {
		TagHandler lastElement = (TagHandler) elementStack.peek();
		// An end tag that does not match the open element is ignored, so a stray closing tag never
		// pops an outer element.
		if (lastElement != null && lastElement.matchesTag())
			elementStack.pop();
	}

	private void onText() {
		TagHandler lastElement = (TagHandler) elementStack.peek();
		if (lastElement != null)
			lastElement.handleText();
	}

	public void cancel() {
		cancelled = true;
	}

	public void addMap(ImageMap p) {
		maps.addElement(p);
	}

	public ImageMap findMap(String name, PageImage image) {
		int i;
		ImageMap matchingMap;
		ImageMap foundMap;

		i = maps.size();
		foundMap = null;

		for (int j = 0; j < i; j++) {
			matchingMap = (ImageMap) maps.elementAt(j);
			// The first map with that name and loaded areas wins; a map without areas counts as
			// missing.
			if (matchingMap.name.equals(name) && matchingMap.getAreas() != null) {
				foundMap = matchingMap;
				break;
			}
		}

		if (foundMap == null) {
			// The image is queued only when one is given, with its caption set to the name so
			// that parse can retry the lookup.
			if (image != null) {
				image.caption = name;
				imagesAwaitingMap.addElement(image);
			}

			return null;
		} else {
			return foundMap;
		}
	}

	public void release() {
		try {
			// If closing the stream throws, the parser is not closed.
			if (stream != null) {
				stream.close();
				stream = null;
			}
			if (xmlParser != null) {
				xmlParser.close();
				xmlParser = null;
			}
			return;
		} catch (IOException ex) {
			return;
		}
	}
}
