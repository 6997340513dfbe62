/*
 * Adds a menu button for a form input to the page view. Pressing the button marks this element
 * checked and submits its form.
 */
package unnamed;

/**
 * Handles a menu button that opens an input form
 */
public final class LoadTrigger extends InputElement implements Triggerable
{
    /**
     * Constructor
     * @param parser Document parser
     * @param formHandler Calling parser
     * @param type Input type
     * @param id Element id
     * @param name Element name
     * @param value Button label
     */
    public LoadTrigger(PageParser parser, FormElement formHandler, String type, String id, String name,
                       String value)
    {
        super(parser, formHandler, type, id, name, value, null, null, false);
        
        // Read label
        String menuLabel = value;
        // An empty or missing label falls back to a localized default caption.
        if (TextUtils.isEmpty(value)) menuLabel = Localizer.localize("L127");

        // Add a button
        parser.view.content.addItem(new MenuButton(parser.view, menuLabel, this));
    }

    /**
     * Called when the button is pressed
     * @param caller Calling item, if any
     */
    public void trigger(Object caller)
    {
        // checked is set before submit runs, so the form already sees this element as
        // checked when its request is built.
        this.checked = true;
        this.form.submit();
    } 
}
