package com.dalnevex.svg;

import com.dalnevex.tiny2d.CharString;
import com.dalnevex.tiny2d.IntKey;
import com.dalnevex.tiny2d.Matrix2D;
import com.dalnevex.tiny2d.ObjectList;
import com.dalnevex.tiny2d.Paint;
import com.dalnevex.tiny2d.ShapeRenderer;

/**
 * Root <code>svg</code> element. Holds the viewport rectangle, the viewBox, the alignment mode, the version and the profile, and
 * computes the root transform from them together with the view scale and translation.
 *  
 */
public final class LayoutGroup extends GroupElement {

	public Rect window;
	public Rect viewBox;
	public int preserveAspectRatio;
	public int zoomAndPan;
	public CharString version;
	public CharString profile;

	// scale and translation from the viewBox to the viewport
	ObjectList viewBoxTransform;
	// view translation and view scale, plus a third matrix
	ObjectList viewTransform;
	// size of the viewport used for the transform
	int viewWidth;
	int viewHeight;
	// when set, the viewport takes the default size instead of the width and height attributes
	public static boolean useDefaultViewport = true;

	public LayoutGroup() {
		color = new Paint(-16777216);
		fillRule = 2;

		fill = new Paint(-16777216);
		stroke = Paint.NONE;
		stopColor = new Paint(-16777216);

		strokeDashArray = ParseUtil.DEFAULT_DASH_ARRAY;

		strokeDashOffset = 0;
		strokeWidth = 256; 
		strokeLineCap = 15;
		strokeLineJoin = 33;
		strokeMiterLimit = 1024;
		textAnchor = 54;

		// properties with initial default values
		fontFamily = ParseUtil.DEFAULT_FONT_FAMILY;
		fontSize = 3072;
		transform = new Matrix2D();
		stopOpacity = 0xFF;
		strokeOpacity = 0xFF; 
		fillOpacity = 0xFF;
		opacity = 0xFF;
		visibility = 58;
		display = 27;

		// initial defaults for SVG root fields
		zoomAndPan = 31;
		preserveAspectRatio = 60;

		kind = 30;
		window = new Rect();
		viewBox = new Rect();

		// initialize lists of transforms and user space to device space transform 
		viewBoxTransform = new ObjectList(2);
		viewBoxTransform.add(new Matrix2D());
		viewBoxTransform.add(new Matrix2D());
		viewTransform = new ObjectList(3);
		viewTransform.add(new Matrix2D());
		viewTransform.add(new Matrix2D());
		viewTransform.add(new Matrix2D());

		version = new CharString("1.1".toCharArray());
		profile = new CharString("tiny".toCharArray());
	}

	public final int setAttribute(int name, Object value) throws Exception {
		// dirty is cleared for every code, including those passed to the superclass.
		dirty = false;
		switch (name) {
			case 8:
				profile = ((CharString)value);
				break;
			case 41:
				window.height = ((IntKey)value).value;
				break;
			case 64:
				preserveAspectRatio = ((IntKey)value).value;
				break;
			case 104:
				version = ((CharString)value);
				break;
			case 105:
				// The Rect itself is kept; computeTransform writes into it when its width or
				// height is zero.
				viewBox = (Rect)value;
				break;
			case 107:
				window.width = ((IntKey)value).value;
				break;
			case 109:
				window.x = ((IntKey)value).value;
				break;
			case 123:
				window.y = ((IntKey)value).value;
				break;
			case 126:
				zoomAndPan = ((IntKey)value).value;
				break;
			default:
				return super.setAttribute(name, value);
		}
		return 0;
	}

	public final Object getAttribute(int name) {
		Object result = null;
		int i = 0;
		switch (name) {
			case 8:
				result = profile;
				break;
			case 41:
				i = window.height;
				break;
			case 64:
				i = preserveAspectRatio;
				break;
			case 104:
				result = version;
				break;
			case 105:
				result = viewBox;
				break;
			case 107:
				i = window.width;
				break;
			case 109:
				i = window.x;
				break;
			case 123:
				i = window.y;
				break;
			case 126:
				i = zoomAndPan;
				break;
			default:
				return super.getAttribute(name);
		}
		if (result != null)
			return result;
		return new IntKey(i);
	}
	
	public final int buildPath() {
		int result = computeTransform();
		// computeTransform always returns 0, so buildPath does too.
		dirty = true;
		return result;
	}

	/**
	 * Only the view matrix changes; transform is not updated until computeTransform runs.
	 */
	public final int setScale(int value) {
		((Matrix2D)viewTransform.items[1]).setScale(value, value);
		dirty = false;
		return 0;
	}

	public final int setTranslate(int x, int y) {
		((Matrix2D)viewTransform.items[0]).setTranslation(x, y);
		dirty = false;
		return 0;
	}

	// Computes the viewport and the viewBox mapping; the combined matrix is stored in the transform field.
	public final int computeTransform() {
		// Zero sizes are replaced by the defaults and stay in window.
		if (window.width == 0)
			window.width = Rect.defaultWidth;
		if (window.height == 0)
			window.height = Rect.defaultHeight;

		if (useDefaultViewport) {
			viewWidth = Rect.defaultWidth;
			viewHeight = Rect.defaultHeight;
		} else {
			viewWidth = window.width;
			viewHeight = window.height;
		}

		if (viewBox.width == 0 || viewBox.height == 0) {
			// no viewBox: use the viewport size, in 24.8 fixed point
			viewBox.x = viewBox.y = 0;
			// Width 100 becomes 25600. viewBox is then non-zero, so later viewport size changes no
			// longer reach it.
			viewBox.width = window.width << 8;
			viewBox.height = window.height << 8;
		}

		// scale factors for x and y direction
		int sx = ShapeRenderer.divideFixed(viewWidth, viewBox.width);
		int sy = ShapeRenderer.divideFixed(viewHeight, viewBox.height);
		int cx = 0, cy = 0;
		// preserveAspectRatio 35 scales each axis on its own; any other value uses the smaller factor for both.
		if (preserveAspectRatio == 35) {
			// independent scale factors, viewBox origin moved to the viewport origin
			((Matrix2D)viewBoxTransform.items[0]).setScale(sx * 256, sy * 256);
			((Matrix2D)viewBoxTransform.items[1]).setTranslation(-viewBox.x, -viewBox.y);
		} else {
			// uniform scale, centred along the axis that has room left
			int s = ShapeRenderer.minInt(sx, sy);
			// When y limits the scale, x is centred; otherwise y is.
			if (sy < sx) {
				cy = ShapeRenderer.divideFixed(window.y, s);
				cx = ShapeRenderer.divideFixed(window.x + viewWidth / 2, s);
				cy = cy - viewBox.y;
				cx = cx - (viewBox.x + viewBox.width / 2);
			} else {
				cx = ShapeRenderer.divideFixed(window.x, s);
				cx = cx - viewBox.x;
				cy = ShapeRenderer.divideFixed(window.y + viewHeight / 2, s) - (viewBox.y + viewBox.height / 2);
			}
			((Matrix2D)viewBoxTransform.items[0]).setScale(s * 256, s * 256);
			((Matrix2D)viewBoxTransform.items[1]).setTranslation(cx, cy);
		}
		// transform is reassigned each time, then combined with the view matrices.
		transform = ShapeRenderer.sumTransforms(viewBoxTransform);
		transform.multiply(ShapeRenderer.sumTransforms(viewTransform));
		return 0;
	}
}
