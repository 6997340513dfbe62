/*
 * A form button drawn as an image. It loads its picture through a PageImage that reports back to
 * it, and activating it submits the form.
 */
package unnamed;

public final class ImageSubmit extends InputElement implements Triggerable {
	private PageImage loader;

	public ImageSubmit(PageParser p, FormElement f, String type, String id, String name, String value, String src, String alt) {
		super(p, f, type, id, name, value, null, null, true);
		this.src = src;
		this.alt = alt;
		loader = new PageImage(parser.view, src, alt);
		loader.setListener(this);
	}

	public void trigger(Object param) {
		form.submit();
	}

	/**
	 * For the name "go" this yields "go.x=0&go.y=0&" followed by the inherited part; without a
	 * name, as for other inputs, there is no part.
	 */
	public String buildQueryPart() {
		if (TextUtils.isEmpty(name)) {
			return null;
		}
		return name + ".x=0&" + name + ".y=0&" + super.buildQueryPart();
	}
}
