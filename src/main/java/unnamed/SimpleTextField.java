/*
 * An InputElement built from a markup node, passing null for two parameters and true.
 */
package unnamed;

public final class SimpleTextField extends InputElement {

    public SimpleTextField(PageParser node, FormElement form, String name,
            String inner_text, String size, String length) {
        super(node, form, name, inner_text, size, length, null, null, true);
    }
}
