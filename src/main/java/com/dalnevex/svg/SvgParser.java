package com.dalnevex.svg;

import java.io.InputStream;

/**
 * Builds a node tree from a token stream: the tokenizer calls back into startElement, setAttrName,
 * setAttrValue, appendText and endElement, and open elements are tracked on a stack.
 */
public final class SvgParser
{
	Document document;
	int elementKind;
	int attrName;
	Tokenizer tokenizer;
	ElementNode currentNode;
	ValueFactory factory;
	int errors;
	com.dalnevex.tiny2d.ObjectList stack;

	public SvgParser(ValueFactory factory)
	{
		tokenizer = new XmlTokenizer();
		tokenizer.setHandler(this);
		this.stack = new com.dalnevex.tiny2d.ObjectList(10);
		this.factory = factory;
	}

	public final int parse(Document document, InputStream in)
	{
		errors = 0;
		attrName = 0;
		elementKind = 0;
		tokenizer.reset();
		tokenizer.setInput(in);
		this.document = document;
		currentNode = document.root;
		this.stack.size = 0;
		// The document root is pushed first so that top-level elements find a parent on the stack.
		push(currentNode);
		int errorCode = 0;
		// The loop stops at the first parser error, the first tokenizer error, or token type 8.
		do
		{
			tokenizer.next();
		}
		while (errors == 0 && (errorCode = tokenizer.getErrorFlags()) == 0 && tokenizer.getEventType() != 8);
		if (errors != 0 || errorCode != 0)
		{
			if (errorCode != 0)
			{
				// tokenizer errors are kept in the upper bits
				errors |= errorCode << 10;
			}
		}
		return errors;
	}

	public final void startElement(char[] buffer, int start, int end)
	{
		elementKind = ParseUtil.lookup(ParseUtil.ELEMENT_TABLE, buffer, start, end);
		// Type 30 leaves currentNode unchanged and is not added. At the root it is not pushed, so
		// the matching endElement does not pop; inside another element that element is pushed
		// again, for the matching endElement to pop.
		if (elementKind != 30)
		{
			currentNode = document.createElement(elementKind);
		}
		switch (currentNode.kind)
		{
			case 30 :
				break;

			default :
				ElementNode parent = (ElementNode) peek();
				if (parent == null)
				{
					// An empty stack means there is no open element to attach to; the flag ends
					// the parse loop.
					errors |= 0x10;
				}
				else
				{
					if (elementKind != 30)
					{
						parent.addChild(currentNode, -1);
					}
					push(currentNode);
				}
				break;
		}
	}

	public final void endElement()
	{
		if (currentNode.kind == 9)
		{
			GroupNode g = (GroupNode) currentNode;
			g.collectGlyphs();
			Document.registerFont(document, g);
		}
		if (currentNode.kind != 30)
		{
			// After the pop, currentNode is the element below the one that was closed, so
			// attributes and text that follow go to the parent.
			pop();
			currentNode = (ElementNode) peek();
		}
		if (currentNode == null)
		{
			errors |= 0x10;
		}
	}

	public final void setAttrName(char[] buffer, int offset, int length)
	{
		attrName = ParseUtil.lookup(ParseUtil.ATTR_TABLE, buffer, offset, length);
	}

	public final void setAttrValue(char[] buffer, int offset, int length)
	{
		// elementKind is the most recent element's kind, so the factory can build the value per
		// element and attribute.
		Object value = factory.createValue(elementKind, attrName, buffer, offset, length);
		try
		{
			currentNode.setAttribute(attrName, value);
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}

	public final void appendText(char[] buffer, int length)
	{
		if (currentNode.kind == 32)
		{
			((TextNode) currentNode).setText(buffer, 0, length);
		}
	}

	private final Object push(Object item)
	{
		this.stack.add(item);
		return item;
	}

	private final Object pop()
	{
		int idx = stack.size;
		// peek must run before removeAt, because it reads the top slot that removeAt discards.
		Object p = peek();
		this.stack.removeAt(idx - 1);
		return p;
	}

	private final Object peek()
	{
		int idx = stack.size;
		if (idx == 0)
		{
			return null;
		}
		return this.stack.items[idx - 1];
	}
}
