/*
 * Form action element that adds a menu button for its label; triggering it clears the owning
 * form's fields and redraws the view, and it adds nothing to the query.
 */
package unnamed;

import Main.Minuet;

public final class ActionItem extends InputElement implements Triggerable {

	public ActionItem(PageParser par, FormElement form, String inputType,
			String text) {
		super(par, form, inputType, null, null, text, null, null, false);
		par.view.content.addItem(new MenuButton(par.view, text, this));

	}

	public final String buildQueryPart() {
		return null;

	}

	public final void trigger(Object event) {
		form.resetFields();
		Minuet.processRedraw(parser.view);
	}

};
