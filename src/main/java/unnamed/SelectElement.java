/*
 * Collects the option tags inside one select tag while the page is parsed, and turns them into a
 * single SelectBox widget when the closing tag arrives. While the select is open it sits on the
 * parser's form stack, so nested tags reach its processTag. Afterwards, trigger changes the
 * options' selected flags, getSelectedValue joins their parameters into a query fragment, and
 * reset restores each option's default.
 */
package unnamed;

import java.util.Vector;

public final class SelectElement extends TagHandler implements Triggerable {
	public boolean multiple;
	public String name;
	public int size;

	private Vector options;
	private SelectBox selectWidget;

	private SelectElement(PageParser parser, FormElement form, boolean multiple, String name, int size) {
		super("select", parser);
		this.name = name;
		this.multiple = multiple;
		this.size = size;
		options = new Vector();
		// Pushing onto the form stack makes TagHandler.processTag route every nested tag here until
		// matchesTag pops it again.
		parser.formStack.add(this);
	}

	public TagHandler processTag()
			throws CodedException {
		TagHandler e = null;
		String tagName = parser.xmlParser.currentTag.toLowerCase();

		if (tagName != null) {
			if (tagName.equals("option")) {
				OptionElement oe = (OptionElement) OptionElement.create(parser, this);

				if (oe != null) {
					options.addElement(oe);
					e = oe;
				}
			}
		}

		// Any tag other than a valid option is handled as an ordinary element.
		if (e == null)
			e = TagHandler.createElement(parser);

		return e;
	}

	public boolean matchesTag() {
		if (super.matchesTag()) {
			// Pop this from Form's element stack:
			parser.formStack.pop();

			int optionCount = options.size();

			// A select with no options still closes, but it adds no widget, so selectWidget stays
			// null.
			if (optionCount <= 0)
				return true;

			String[] optionTitles = new String[optionCount];
			boolean[] optionStatuses = new boolean[optionCount];
			OptionElement oe;

			// Copy option titles and selection states:
			for (int i = 0; i < optionCount; i++) {
				oe = (OptionElement) options.elementAt(i);

				optionTitles[i] = oe.title;
				optionStatuses[i] = oe.selected;
			}

			selectWidget = new SelectBox(parser.view, this, null, multiple, optionCount, size, optionTitles, optionStatuses);
			parser.view.content.addSelectBox(selectWidget);

			return true;
		} else {
			return false;
		}
	}

	public static TagHandler create(PageParser p, FormElement f) {
		String[] a = WebUtils.extractAttributes(p.xmlParser,
				new String[] { "multiple", "name", "size" });

		// A select without a name is dropped. Size falls back to 1 when the attribute is missing
		// or not a number. Multiple is set whenever the attribute is present, whatever its value.
		if (!TextUtils.isEmpty(a[1])) {
			int size = 1;

			try {
				size = Integer.parseInt(a[2]);
			} catch (NumberFormatException e) {
			}

			if (a[0] != null)
				return new SelectElement(p, f, true, a[1], size);
			else
				return new SelectElement(p, f, false, a[1], size);
		}

		return null;
	}

	public String getSelectedValue() {
		String result = null;
		int count = options.size();
		OptionElement oe;
		String res;

		for (int i = 0; i < count; i++) {
			oe = (OptionElement) options.elementAt(i);

			if ( (res = oe.buildParam()) != null) {
				// If two options yield "a=1" and "a=2", the result is "a=1&a=2". The result is
				// null when no option yields a parameter.
				if (result == null)
					result = res; else
					result += "&" + res;
			}
		}

		return result;
	}

	public void trigger(Object param) {
		// The param is the option's index as an Integer.
		int index = ((Integer) param).intValue();
		OptionElement option = (OptionElement) options.elementAt(index);
		int optionCount = options.size();

		// A single select clears every option before marking one, so exactly one stays selected; a
		// multiple select flips only the chosen option.
		if (!multiple) {
			for (int i = 0; i < optionCount; i++)
				((OptionElement) options.elementAt(i)).selected = false;

			option.selected = true;
		} else {
			option.selected = !option.selected;
		}
	}

	public void reset() {
		int count = options.size();
		OptionElement oe;

		for (int i = 0; i < count; i++) {
			oe = (OptionElement) options.elementAt(i);
			oe.resetSelected();
		}

		// The widget shows the defaults again too; a select without options has none.
		if (selectWidget != null)
			selectWidget.update();
	}
}
