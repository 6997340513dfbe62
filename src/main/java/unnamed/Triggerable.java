/*
 * Single-method callback for elements that perform an action when activated, such as submitting or
 * resetting a form.
 */
package unnamed;

public interface Triggerable
{
	public void trigger (Object triggerData);
}
