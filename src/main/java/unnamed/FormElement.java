/*
 * Handles a form tag during page parsing and keeps its input, select, button and textarea children
 * in separate lists so they can be reset or turned into a submit request. createElement builds a
 * real form when the action attribute resolves to a URL; otherwise it builds an implicit form that
 * pushes itself onto the parser's block and form stacks, ignores child tags and pops itself when
 * its tag closes. Labels that name a control not yet seen are parked in pendingLabels until
 * takePendingLabel matches a later input. buildRequest joins the controls' parts with "&" into a
 * POST or GET BrowserPage.
 */
package unnamed;

import Main.Minuet;

import java.util.Vector;

public final class FormElement extends TagHandler {

	// Data structures
	private Vector inputs;
	private Vector selects;
	private Vector buttons;
	private Vector textAreas;
	private Vector pendingLabels;

	// Form attributes
	public String formAction;
	public String formId;
	public String formMethod;

	private boolean implicitForm;
	private boolean hasSubmit;

	private FormElement(PageParser parser, String formAction, String formId, String formMethod) {
		super("form", parser);

		// Store elements
		this.formAction = formAction;
		this.formId = formId;
		this.formMethod = formMethod;

		// Create data structures
		this.inputs = new Vector();
		this.selects = new Vector();
		this.buttons = new Vector();
		this.textAreas = new Vector();
		this.pendingLabels = new Vector();

		this.implicitForm = false;
		this.hasSubmit = false;
	}

	/**
	 * Used when the form has no usable action; it pushes itself onto both parser stacks, and
	 * matchesTag pops both when this tag ends.
	 */
	private FormElement(PageParser parser) {
		super("form", parser);

		// Create a "dummy" form
		this.implicitForm = true;

		// Indicate in stack
		parser.blockStack.add(this);
		parser.formStack.add(this);
	}

	/**
	 * The return value is the nested element for the parser to continue with, or null. Inputs are
	 * registered but not returned, labels are returned but not registered, and a select, button or
	 * textarea whose creation gives null also ends in null.
	 */
	public final TagHandler processTag() throws CodedException {
		// Ignore tags if implicit
		if (this.implicitForm) {
			return null;
		}

		// Create element
		TagHandler element = null;
		String tag = this.parser.xmlParser.currentTag.toLowerCase();

		// Create new object and store in a registry
		if (TextUtils.isEmpty(tag)) {
			return null;
		} else if (tag.equals("input")) {
			InputElement input = (InputElement) InputElement.create(this.parser, this);
			if (input != null) {
				this.inputs.addElement(input);
			}
			// An image submit or a LoadTrigger counts as a submit control, which stops matchesTag
			// from adding an implicit trigger.
			if (input instanceof ImageSubmit || input instanceof LoadTrigger) {
				this.hasSubmit = true;
			}
		} else if (tag.equals("label")) {
			return LabelTag.create(this.parser, this);
		} else if (tag.equals("select")) {
			SelectElement select = (SelectElement) SelectElement.create(this.parser, this);
			if (select != null) {
				this.selects.addElement(select);
				return select;
			}
		} else if (tag.equals("button")) {
			ButtonElement button = (ButtonElement) ButtonElement.create(this.parser, this);
			if (button != null) {
				this.buttons.addElement(button);
				return button;
			}
		} else if (tag.equals("textarea")) {
			TextAreaTag textArea = (TextAreaTag) TextAreaTag.createElement(this.parser);
			if (textArea != null) {
				this.textAreas.addElement(textArea);
				return textArea;
			}
		} else {
			// Invoke dispatcher
			element = TagHandler.createElement(this.parser);
		}

		return element;
	}

	public final void handleText() {
		// Implicit forms ignore text
		if (this.implicitForm) {
			return;
		}

		// Handle it as the base class does
		super.handleText();
	}

	/**
	 * On this form's closing tag an implicit form pops itself from both stacks; a real form with
	 * no submit input and no button gets a LoadTrigger created so it can still be sent.
	 */
	public final boolean matchesTag() {
		if (super.matchesTag()) {
			// Remove from stacks
			if (this.implicitForm) {
				this.parser.blockStack.pop();
				this.parser.formStack.pop();
			} else if (!this.hasSubmit && this.buttons.isEmpty()) {
				// Add an implicit submit trigger when the form has none
				new LoadTrigger(this.parser, this, null, null, null, null);
			}
			return true;
		} else {
			return false;
		}
	}

	// Dispatcher function from parent element
	public static TagHandler createElement(PageParser parser) {
		FormElement form = null;
		String[] attrValues = null;

		// Create new object and store in a registry
		if ((attrValues = WebUtils.extractAttributes(parser.xmlParser, new String[]{"action", "id", "method"}))[0] != null
				&& WebUtils.isPresent(attrValues[0])
				&& ((attrValues[0] = parser.browser.resolveUrl(attrValues[0])) != null)) {
			// Create new form
			form = new FormElement(parser, attrValues[0], attrValues[1], attrValues[2]);
		}

		if (form == null) {
			// Create dummy form
			form = new FormElement(parser);
		}

		return form;
	}

	public final void submit() {
		PageLoadScreen loadScreen = new PageLoadScreen(this);
		Minuet.showNewScreen(loadScreen);
	}

	/**
	 * Clears the radio inputs of this form that have the given name, its group; each radio input
	 * is cast to RadioButton.
	 */
	public final void uncheckRadios(String groupName) {
		// Find all input elements
		int numInputs = this.inputs.size();
		for (int n = 0; n < numInputs; n++) {
			InputElement input = (InputElement) this.inputs.elementAt(n);

			// Uncheck the radio buttons of the group
			if (input.type.equals("radio") && TextUtils.equalsOrBothEmpty(input.name, groupName)) {
				((RadioButton) input).setChecked(false);
			}
		}
	}

	/**
	 * An input with an id is matched on its lowercased id, otherwise on its lowercased name;
	 * label.forId is compared as is. The first match receives label.text and the search stops;
	 * with no match the label waits in pendingLabels.
	 */
	public final void applyLabel(LabelTag label) {
		int numInputs = this.inputs.size();
		for (int n = 0; n < numInputs; n++) {
			InputElement input = (InputElement) this.inputs.elementAt(n);

			// Choose best matching selector
			if (input.id != null) {
				if (label.forId == null || !input.id.toLowerCase().equals(label.forId)) {
					continue;
				}
			} else if (label.forId == null || input.name == null || !input.name.toLowerCase().equals(label.forId)) {
				continue;
			}

			// Assign selection
			input.showLabel(label.text);
			return;
		}

		// Couldn't find any matching definition - store for later
		this.pendingLabels.addElement(label);
	}

	/**
	 * Mirrors applyLabel's matching for an input created after its label; the first
	 * matching label is removed and its text returned, or null when none matches.
	 */
	public final String takePendingLabel(InputElement input) {
		int numPending = this.pendingLabels.size();
		for (int n = 0; n < numPending; n++) {
			LabelTag label = (LabelTag) this.pendingLabels.elementAt(n);

			// Choose best matching selector
			if (input.id != null) {
				if (label.forId == null || !input.id.toLowerCase().equals(label.forId)) {
					continue;
				}
			} else if (input.name == null || !input.name.toLowerCase().equals(label.forId)) {
				continue;
			}

			// We have a match - remove object and return
			this.pendingLabels.removeElement(label);
			return label.text;
		}

		return null;
	}

	/**
	 * Only inputs and selects are reset; buttons and text areas keep their state.
	 */
	public final void resetFields() {
		// Reset all input elements
		int numInputs = this.inputs.size();
		for (int n = 0; n < numInputs; n++) {
			InputElement input = (InputElement) this.inputs.elementAt(n);
			input.reset();
		}

		// Reset all select elements
		int numSelects = this.selects.size();
		for (int n = 0; n < numSelects; n++) {
			SelectElement select = (SelectElement) this.selects.elementAt(n);
			select.reset();
		}
	}

	public final BrowserPage buildRequest() {
		BrowserPage submitRequest = null;

		// Form request string
		try {
			// Add query items
			String result = null;
			String queryPart;

			// Add inputs
			int numInputs = this.inputs.size();
			for (int n = 0; n < numInputs; n++) {
				InputElement input = (InputElement) this.inputs.elementAt(n);
				if ((queryPart = input.buildQueryPart()) != null) {
					result = (result == null) ? queryPart : result + "&" + queryPart;
				}
			}

			// Add lists
			int numSelects = this.selects.size();
			for (int n = 0; n < numSelects; n++) {
				SelectElement select = (SelectElement) this.selects.elementAt(n);
				if ((queryPart = select.getSelectedValue()) != null) {
					result = (result == null) ? queryPart : result + "&" + queryPart;
				}
			}

			// Add buttons
			int numButtons = this.buttons.size();
			for (int n = 0; n < numButtons; n++) {
				ButtonElement button = (ButtonElement) this.buttons.elementAt(n);
				if ((queryPart = button.buildQueryPart()) != null) {
					result = (result == null) ? queryPart : result + "&" + queryPart;
				}
			}

			// Add text areas
			int numTextAreas = this.textAreas.size();
			for (int n = 0; n < numTextAreas; n++) {
				TextAreaTag textArea = (TextAreaTag) this.textAreas.elementAt(n);
				if ((queryPart = textArea.encode()) != null) {
					result = (result == null) ? queryPart : result + "&" + queryPart;
				}
			}

			if (result != null) {
				// Create request
				if (!TextUtils.isEmpty(this.formMethod) && this.formMethod.toLowerCase().equals("post")) {
					submitRequest = new BrowserPage(this.formId, this.formAction, result);
				} else {
					submitRequest = new BrowserPage(this.formId, this.formAction + "?" + result);
				}
			}
		} catch (Error e) {
			AppInfo.collectGarbage();
		} catch (Exception ex) {
		}

		return submitRequest;
	}
}
