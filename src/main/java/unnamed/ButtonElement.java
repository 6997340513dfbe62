/*
 * Handles a button tag. create accepts only submit and reset, and the constructor pushes the
 * element on the block stack. handleText takes the collected inner text as the label. On the
 * closing tag, matchesTag adds a MenuButton bound to this element and pops the stack. Triggering
 * submits the form for submit or resets the form's fields for reset.
 */
package unnamed;

public final class ButtonElement extends TagHandler implements Triggerable
{
	public String type;
	public String name;
	public String value;

	private String label;
	public FormElement form;
	
	private ButtonElement (PageParser blockParser, FormElement form,		String buttonType, String buttonName, String buttonValue, String buttonTitle, String id)
	{
		super("button", blockParser);

		this.form = form;
		this.type = buttonType;
		this.name = buttonName;

		this.value = buttonValue;
		
		// Without a value, the label falls back to a localized default for the type. handleText later
		// replaces it with the inner text when that has content.
		if (TextUtils.isEmpty(value))
		{
			if (type.equals("submit"))
				label = Localizer.localize("L127");		
			else if (type.equals("reset"))
				label = Localizer.localize("L8");		
		}
		else
			label = value;
		
		blockParser.blockStack.add(this);
	}

	public final void handleText ()
	{
		String contents = getText();
		if (!TextUtils.hasContent(contents))
		{
			return;
		}

		label = contents.trim();
	}

	public final boolean matchesTag ()
	{
		if (super.matchesTag())
		{
			parser.view.content.addItem(new MenuButton(parser.view, label, this));
			parser.blockStack.pop();
			return true;
		}

		return false;
	}

	public static TagHandler create (PageParser blockParser, FormElement form)
	{
		final String[] tagAttributes = WebUtils.extractAttributes(
			blockParser.xmlParser,
			new String[] { "type", "name", "value", "title", "id" } );

		if (TextUtils.isEmpty(tagAttributes[0]))
		{
			tagAttributes[0] = "submit";
		}
		else
		{
			tagAttributes[0] = tagAttributes[0].toLowerCase();
		}
		
		if (tagAttributes[0].equals("submit") ||
			tagAttributes[0].equals("reset"))
		{
			return new ButtonElement(blockParser, form, tagAttributes[0],
				tagAttributes[1], tagAttributes[2], tagAttributes[3], tagAttributes[4]);
		}

		return null;
	}

	// Encode and name=value pair for form submits
	public final String buildQueryPart ()
	{
		String queryPart = null;

		// Unlike inputs, a named button always sends its pair, with no checked flag gating it.
		if (!TextUtils.isEmpty(name))
		{
			if (!TextUtils.isEmpty(value))
			{
				queryPart = WebUtils.encodeFormValue(name) + "=" + WebUtils.encodeFormValue(value);
			}
			else
			{
				queryPart = WebUtils.encodeFormValue(name) + "=";
			}
		}

		return queryPart;
	}

	public final void trigger (Object arg)
	{
		if (type.equals("submit"))
		{
			form.submit();
		}
		else if (type.equals("reset"))
		{
			form.resetFields();
		}
	}
}
