/*
 * The select-box widget of a page form: one row per option, each a checkbox (multiple) or radio
 * icon with the option's title. ItemListView.addSelectBox gives it extraRows continuation rows, so
 * the cursor moves over the options one by one; FIRE on a row changes that option's choice, as
 * SelectElement.trigger does for the form, and reports new Integer(option) to the listener.
 * update() restores the choices it was made with.
 */
package unnamed;

import Main.Minuet;

import Views.Key;
import Views.View;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SelectBox extends CustomElement {
	/**
	 * Rows after the first, one for each further option.
	 */
	public int extraRows;

	private boolean multiple;
	private String[] titles;
	private boolean[] selected;
	private boolean[] initialSelected;

	public SelectBox(View view, Triggerable listener, String text, boolean multiple, int optionCount,
			int size, String[] titles, boolean[] selected) {
		super(view, listener, text);
		this.multiple = multiple;
		this.titles = titles;
		this.initialSelected = selected;
		this.selected = new boolean[optionCount];
		System.arraycopy(selected, 0, this.selected, 0, optionCount);
		this.extraRows = optionCount - 1;
	}

	/**
	 * Draws each visible option row; while the cursor is in the widget, the option under it is
	 * outlined, since the highlight covers all of the widget's rows.
	 */
	public final void paint(Graphics g, int x, int y, boolean isSelected) {
		if (painted)
			return;

		int cursorRow = view.content.cursor - index;
		Element target = this;
		for (int i = 0; i < titles.length && target != null; i++) {
			if (view.content.isItemVisible(target)) {
				Image box = multiple
						? (selected[i] ? Minuet.checkboxSelectedButton : Minuet.checkboxUnselectedButton)
						: (selected[i] ? Minuet.radioSelectedButton : Minuet.radioUnselectedButton);
				int textX = x;
				if (box != null) {
					g.drawImage(box, x, y, 0);
					textX += box.getWidth() + Palette.itemGap;
				}

				g.setFont(font);
				g.setColor(textColor);
				if (titles[i] != null)
					g.drawString(titles[i], textX, y, 0);

				if (isSelected && i == cursorRow) {
					int w = textX - x;
					if (titles[i] != null)
						w += font.stringWidth(titles[i]);
					g.drawRect(x, y, w, Palette.fontHeight - 1);
				}
				g.setColor(0);
			}
			y += Palette.fontHeight;
			target = view.content.getNextItem(target);
		}

		painted = true;
	}

	/**
	 * FIRE on option n: a single select chooses n alone, a multiple select flips n.
	 */
	public final boolean onKeyReleased(Key key) {
		if (key.gameAction == Canvas.FIRE) {
			int option = view.content.cursor - index;
			if (option < 0 || option >= titles.length)
				return false;

			if (!multiple) {
				for (int i = 0; i < selected.length; i++)
					selected[i] = false;
				selected[option] = true;
			} else {
				selected[option] = !selected[option];
			}

			listener.trigger(new Integer(option));
			Minuet.processRedraw(view);
			return true;
		}
		return false;
	}

	public final void update() {
		System.arraycopy(initialSelected, 0, selected, 0, selected.length);
	}
}
