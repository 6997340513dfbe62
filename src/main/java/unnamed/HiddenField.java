/*
 * A hidden form input: an InputElement built from a markup node, passing null for two parameters
 * and true.
 */
package unnamed;

public final class HiddenField extends InputElement {

    public HiddenField(PageParser node, FormElement form, String inputType,
            String fieldId, String fieldName, String fieldValue) {
        super(node, form, inputType, fieldId, fieldName, fieldValue, null, null, true);
    }
}
