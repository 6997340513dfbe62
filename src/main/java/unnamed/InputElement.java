/*
 * Models an input field inside a form. create reads the tag's attributes and returns a subclass
 * chosen by type. This base keeps the name, value and checked state used to build the submit query
 * and to restore defaults. A label missing from the title comes from the form's pending labels, and
 * an attached listener shows a label that comes later and hears about resets.
 */
package unnamed;

public class InputElement extends TagHandler
{
	public String type;

	public String id;
	public String name;
	public String value;
	public String maxLength;
	public String label;
	public String src;

	private boolean initialChecked;
	public  boolean checked; // for radio and checkbox
	private String  initialValue;

	public  String  alt;

	public FormElement form;

	public CustomElement listener;

	/**
	 * The starting value and checked flag are kept apart from the live ones so reset can restore
	 * them after edits.
	 */
	public InputElement (PageParser blockParser,
		FormElement form, String inputType, String fieldId, String fieldName,
		String fieldValue, String maxLength, String inputTitle, boolean checkedByDefault)
	{
		super("input", blockParser);

		this.form   = form;
		this.type   = inputType;
		this.id     = fieldId;
		this.name   = fieldName;
		this.initialValue = fieldValue;
		this.value  = fieldValue;
		this.maxLength = maxLength;
		this.label  = inputTitle;
		this.initialChecked = checkedByDefault;
		this.checked  = checkedByDefault;

		if (TextUtils.isEmpty(label))
		{
			label = form.takePendingLabel(this);
		}
	}

	/**
	 * Attribute indices follow the request array: 0 type, 1 name, 2 value, 3 maxlength, 4 title, 5
	 * checked, 6 id, 7 src, 8 alt. A missing type counts as text. An unknown type, or an image
	 * input without a resolvable src, returns null.
	 */
	public static TagHandler create (PageParser blockParser, FormElement form)
	{
		final String[] tagAttributes = WebUtils.extractAttributes (
			blockParser.xmlParser,
			new String[] { "type", "name", "value", "maxlength", "title", "checked", "id", "src", "alt" } );

		if (TextUtils.isEmpty(tagAttributes[0]))
		{
			tagAttributes[0] = "text";
		}
		else
		{
			tagAttributes[0] = tagAttributes[0].toLowerCase();
		}

		boolean isChecked;
		
		if (tagAttributes[0].equals("text") || tagAttributes[0].equals("password"))
		{
			return new TextFieldItem (blockParser, form, tagAttributes[0], tagAttributes[6],
				tagAttributes[1], tagAttributes[2], tagAttributes[3], tagAttributes[4]);
		}
		else if (tagAttributes[0].equals("hidden"))
		{
			return new HiddenField (blockParser, form, 
				tagAttributes[0], tagAttributes[6], tagAttributes[1], tagAttributes[2]);
		}
		else if (tagAttributes[0].equals("submit"))
		{
			return new LoadTrigger(blockParser, form, tagAttributes[0], tagAttributes[6], tagAttributes[1], tagAttributes[2]);
		}
		else if (tagAttributes[0].equals("radio"))
		{
			// Only presence counts: checked with no value is stored as the empty string rather
			// than null, so the box still starts checked.
			if (tagAttributes[5] != null)
			{
				isChecked = true;
			}
			else
			{
				isChecked = false;
			}

			return new RadioButton (blockParser, form, tagAttributes[0], tagAttributes[6],
				tagAttributes[1], tagAttributes[2], isChecked);
		}
		else if (tagAttributes[0].equals("checkbox"))
		{
			if (tagAttributes[5] != null)
			{
				isChecked = true;
			}
			else
			{
				isChecked = false;
			}

			return new ToggleSetting (blockParser, form, tagAttributes[0], tagAttributes[6],
				tagAttributes[1], tagAttributes[2], isChecked);
		}
		else if (tagAttributes[0].equals("reset"))
		{
			// Make sure a reset button always has a label
			String resetText = tagAttributes[2];
			if (TextUtils.isEmpty(resetText))
			{
				resetText = Localizer.localize("L8");
			}

			return new ActionItem(blockParser, form, tagAttributes[0], resetText);
		}
		else if (tagAttributes[0].equals("image"))
		{
			String absoluteImageUrl = null;

			if (WebUtils.isPresent(tagAttributes[7]))
			{
				absoluteImageUrl = blockParser.browser.resolveUrl(tagAttributes[7]);
			}

			// Don't render an image button if there is no URL
			if (TextUtils.hasContent(absoluteImageUrl))
			{
				return new ImageSubmit(blockParser, form, tagAttributes[0],
					tagAttributes[6], tagAttributes[1], tagAttributes[2],
					absoluteImageUrl, tagAttributes[8]);
			}
		}

		return null;
	}

	// Encode and name=value pair for form submits
	public String buildQueryPart ()
	{
		String queryPart = null;

		// Only checked fields with a name contribute. An empty value still sends "name=", and in
		// every other case the result is null.
		if (checked && !TextUtils.isEmpty(name))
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

		// A submit trigger's flag is cleared after each build, so it must be set again before a
		// later query includes it.
		if (this instanceof LoadTrigger)
		{
			checked = false;
		}

		return queryPart;
	}

	public final void showLabel (String labelText)
	{
		if (listener != null)
		{
			listener.setText(labelText);
		}
	}

	public final void reset ()
	{
		value   = initialValue;
		checked = initialChecked;

		if (listener != null)
		{
			listener.update();
		}
	}
}
