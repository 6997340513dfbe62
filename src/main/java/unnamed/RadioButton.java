/*
 * Keeps an input's checked state and its ToggleItem display in step.
 */
package unnamed;

import Main.Minuet;

public final class RadioButton extends InputElement implements Triggerable {
	
	public RadioButton(PageParser parser, FormElement form, String type, 
			String id, String name, String value, boolean checked) {
		super(parser, form, type, id, name, value, null, value, checked);
		ToggleItem toggle = new ToggleItem(parser.view, this, super.label, 
				false, checked);
		super.listener = toggle;
		parser.view.content.addItem(toggle);
	}
	
	/**
	 * Checking clears the form's radios of the same name first; an already checked box is left as
	 * is, so a trigger never unchecks it.
	 */
	public final void trigger(Object t) {
		if (this.checked == false) {
			form.uncheckRadios(this.name);
			this.checked = true;
			((ToggleItem)super.listener).checked = true;
			Minuet.processRedraw(parser.view);
		}
	}
	
	/**
	 * Sets both flags without redrawing.
	 */
	public final void setChecked(boolean set) {
		this.checked = set;
		((ToggleItem)super.listener).checked = set;
	}

}
