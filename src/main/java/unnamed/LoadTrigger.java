/*
 * Adds a menu button for a form input to the page view. Pressing the button marks this element
 * checked and asks its form to show the form screen.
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
     * @param name Element name
     * @param value Text value
     * @param action Form action
     * @param label Button label
     */
    public LoadTrigger(PageParser parser, FormElement formHandler, String name, String value, String action,
                       String label)
    {
        super(parser, formHandler, name, value, action, label, null, null, false);
        
        // Read label
        String menuLabel = label;
        // An empty or missing label falls back to a localized default caption.
        if (TextUtils.isEmpty(label)) menuLabel = Localizer.localize("L127");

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
