package com.dalnevex.svg;

/**
 * Gradient <code>stop</code> element: its offset (0..256) with the stop colour and opacity held in
 * the inherited style fields.
 */
public final class StopNode extends ElementNode {
	public int offset;

	StopNode() {
	}

	private StopNode(StopNode other) {
		super(other);
		offset = other.offset;
	}

	public final ElementNode copy() {
		return new StopNode(this);
	}

	public final int setAttribute(int name, Object value) throws Exception {
		dirty = false;
		if (name == 55) {
			// ValueFactory already clamps offset to 0..256, where 256 is the end of the gradient.
			offset = ((com.dalnevex.tiny2d.IntKey) value).value;
			return 0;
		}
		return super.setAttribute(name, value);
	}

	public final Object getAttribute(int name) {
		if (name == 55) {
			return new com.dalnevex.tiny2d.IntKey(offset);
		}
		return super.getAttribute(name);
	}

	/**
	 * Stops draw nothing; SvgStyle.buildPath reads the offset and stop colour of each kind 29
	 * child.
	 */
	public final void render(SvgViewer viewer) {
	}

	public final int buildPath() {
		dirty = true;
		return 0;
	}
}
