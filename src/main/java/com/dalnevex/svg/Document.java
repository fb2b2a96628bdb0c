package com.dalnevex.svg;

import com.dalnevex.tiny2d.CharString;
import com.dalnevex.tiny2d.ObjectMap;

/**
 * An SVG document: the root element, the size it is shown at in pixels, the elements by id and
 * the SVG fonts by family. It also creates the element of each kind.
 */
public final class Document {

	public ElementNode root;
	public int width, height;
	/** Elements keyed by their id (CharString); filled by registerIds. */
	public ObjectMap elements = new ObjectMap(32);
	/** Fonts keyed by family (CharString). */
	ObjectMap fonts = new ObjectMap(4);
	/** The first SVG font defined; text whose family has no font is drawn with it. */
	static GroupNode defaultFont;

	/** Creates the element for a kind code of ParseUtil.ELEMENT_TABLE, belonging to this document. */
	public ElementNode createElement(int kind) {
		ElementNode node;
		switch (kind) {
			// By ELEMENT_TABLE name, a, g and switch share GroupElement, and animate,
			// animateColor, animateMotion, animateTransform and set share PaintServer.
			case 0: case 14: case 31:
				node = new GroupElement();
				break;
			case 1: case 2: case 3: case 4: case 28:
				node = new PaintServer();
				break;
			case 5: case 8:
				node = new EllipseNode();
				break;
			case 6: case 9:
				node = new GroupNode();
				break;
			case 10:
				node = new StyleNode();
				break;
			case 15: case 21:
				node = new DefNode();
				break;
			case 17:
				node = new SvgImage2();
				break;
			case 18:
				node = new RectNode2();
				break;
			case 19: case 26:
				node = new SvgStyle();
				break;
			case 22:
				node = new SvgText();
				break;
			case 23:
				node = new SvgImage();
				break;
			case 24: case 25:
				node = new PolygonNode();
				break;
			case 27:
				node = new RectNode();
				break;
			case 29:
				node = new StopNode();
				break;
			case 30:
				node = new LayoutGroup();
				break;
			case 32:
				node = new TextNode();
				break;
			case 34:
				node = new UseNode();
				break;
			// Every kind without a case gets an EmptyNode, including 35, the code of an unknown
			// name.
			default:
				node = new EmptyNode();
				break;
		}
		// kind and document are set only after construction, so no constructor can rely on them.
		node.kind = kind;
		node.document = this;
		// The gradient defaults depend on the kind, so they are set after it.
		if (kind == 19 || kind == 26) {
			((SvgStyle) node).initDefaults();
		}
		return node;
	}

	/** Puts node and each element below it that has an id into the id map. */
	public void registerIds(ElementNode node) {
		// An element without an id is still descended into; null children are passed over.
		if (node.id != null) {
			elements.put(node.id, node);
		}
		for (int i = 0; i < node.children.size; i++) {
			ElementNode child = (ElementNode) node.children.items[i];
			if (child != null) {
				registerIds(child);
			}
		}
	}

	/** Registers a parsed SVG font under the family of its font-face. */
	static void registerFont(Document document, GroupNode font) {
		if (font.fontFace != null && font.fontFace.family != null) {
			document.fonts.put(font.fontFace.family, font);
		}
		// defaultFont is static, so the first font registered by any Document stays the default
		// for all of them, even a font without a family.
		if (defaultFont == null) {
			defaultFont = font;
		}
	}

	static GroupNode findFont(Document document, CharString family) {
		return (GroupNode) document.fonts.get(family);
	}
}
