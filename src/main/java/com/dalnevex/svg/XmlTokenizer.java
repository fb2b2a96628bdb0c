package com.dalnevex.svg;

import java.io.IOException;
import java.io.InputStream;

import com.dalnevex.tiny2d.CharString;
import com.dalnevex.util.SvgPathParser;

/**
 * Small XML tokenizer reading UTF-8 input. Supported are:
 * <ul>
 * <li>plain ASCII and UTF-8 character coding up to three bytes per character;</li>
 * <li>start and end tags, empty tags, comments and CDATA sections; declarations and processing instructions are skipped;</li>
 * <li>attribute-value pairs without XML namespace resolution;</li>
 * <li>numeric character references;</li>
 * <li>the predefined entities <code>lt</code>, <code>gt</code>, <code>apos</code>, <code>amp</code>, <code>quot</code>.</li>
 * </ul>
 * 
 */
final class XmlTokenizer implements Tokenizer {

	// type of the current token
	private int eventType;

	// accumulated error flags
	private int errorFlags;

	// receives elements, attributes and text
	private SvgParser handler;

	private InputStream input;
	private int inputCount = 4096;
	private char[] inputBuffer = new char[inputCount];
	private int inputPos;
	private boolean eof;

	private int textCapacity = 4096;
	private char[] textBuffer = new char[textCapacity];
	private int textLength;

	private int nameCapacity = 16;
	private char[] nameBuffer = new char[nameCapacity];
	private int nameLength;

	private char[] cdataTag = "CDATA".toCharArray();
	private com.dalnevex.tiny2d.ObjectMap entities;
	private boolean pendingEmpty; // 2nd of pair for zero-length element used internally

	public XmlTokenizer() {
		entities = new com.dalnevex.tiny2d.ObjectMap(11);
		entities.put(new com.dalnevex.tiny2d.CharString("lt".toCharArray()), new com.dalnevex.tiny2d.CharString("<".toCharArray()));
		entities.put(new com.dalnevex.tiny2d.CharString("gt".toCharArray()), new com.dalnevex.tiny2d.CharString(">".toCharArray()));
		entities.put(new com.dalnevex.tiny2d.CharString("apos".toCharArray()), new com.dalnevex.tiny2d.CharString("\'".toCharArray()));
		entities.put(new com.dalnevex.tiny2d.CharString("amp".toCharArray()), new com.dalnevex.tiny2d.CharString("&".toCharArray()));
		entities.put(new com.dalnevex.tiny2d.CharString("quot".toCharArray()), new com.dalnevex.tiny2d.CharString("\"".toCharArray()));
	}

	public final void setInput(InputStream input) {
		this.input = input;
	}

	public final void setHandler(SvgParser handler) {
		this.handler = handler;
	}

	public final int getEventType() {
		return eventType;
	}

	public final int getErrorFlags() {
		return errorFlags;
	}

	/**
	 * Reset to initial defaults.
	 */
	public final void reset() {
		textLength = 0;
		inputPos = 0;
		textCapacity = 4096;
		inputCount = 4096;
		// Grown buffers are kept; only their first 4096 and 16 entries are cleared, and the
		// capacity counters return to the initial sizes.
		for (int i = 0; i < inputCount; i++) {
			inputBuffer[i] = 0;
			textBuffer[i] = 0;
		}
		nameLength = 0;
		nameCapacity = 16;
		for (int i = 0; i < nameCapacity; i++)
			nameBuffer[i] = 0;
		input = null;
		eof = false;
		errorFlags = 0;
	}

	/**
	 * Steps to the next token and stores its type. Errors do not throw; they are accumulated in the error flags, which callers have
	 * to check themselves.
	 */
	public final void next() {
		// A self-closing tag gives a start tag, then on this call an end tag without reading
		// input.
		if (pendingEmpty) {
			eventType = 16; // end tag
			pendingEmpty = false;
			return;
		}
		switch (peekChar()) {
			case -1:
				eventType = 8; // end of document
				return;
			case '<':
				readChar();
				parseMarkup();
				return;
			default:
				// Text runs to the next '<'; only text holding more than white space reaches the
				// handler.
				eventType = readText('<');
				if (eventType == 128)
					handler.appendText(textBuffer, textLength);
				return;
		}
	}

	private void parseComment() {
		// after "<!-", the second dash must follow
		if (readChar() != '-') {
			eof = true;
			errorFlags |= 8;
			return;
		}
		for (;;) {
			skipUntil('-');
			int c = readChar();
			if (c == -1) {
				errorFlags |= 0x10;
				return;
			}
			// a run of dashes followed by '>' ends the comment
			int count = 0;
			do {
				c = readChar();
				count++;
			} while (c == '-');
			// count includes the closing char, so "-->" gives 2 while "->" gives 1 and the search
			// goes on.
			if (c == '>' && count >= 2) {
				eventType = 1; // comment
				return;
			}
		}
	}

	private void skipDeclaration() {
		// Starts at 1 for the '<' already read; nested pairs such as an internal subset end at the
		// matching '>'.
		int depth = 1;
		for (;;) {
			switch (readChar()) {
				case -1:
					errorFlags |= 0x10;
					return;
				case '<':
					depth++;
					break;
				case '>':
					if (--depth == 0) {
						eventType = 2; // declaration
						return;
					}
			}
		}
	}

	private void parseProcessingInstruction() {
		// the instruction's content is skipped
		skipUntil('?');
		readChar();
		// Only '?' directly followed by '>' ends the instruction; any other '?' restarts the
		// search.
		while (peekChar() != '>') {
			if (readChar() == -1) {
				errorFlags |= 8;
				return;
			}
			skipUntil('?');
			readChar();
		}
		readChar();
		eventType = 32; // processing instruction
	}

	private void appendChar(char c) {
		if (c == -1)
			return;
		if (textLength == textCapacity) {
			textCapacity *= 2;
			char[] temp = new char[textCapacity];
			System.arraycopy(textBuffer, 0, temp, 0, textLength);
			textBuffer = temp;
		}
		textBuffer[textLength++] = c;
	}

	private void readName() {
		int c;
		if ((c = readChar()) == -1)
			return;
		// must start with letter or namespace delimiter
		if (c < 0x80 && c != '_' && c != ':' && (c < 'a' || c > 'z') && (c < 'A' || c > 'Z')) {
			eof = true;
			errorFlags |= 0x20;
			return;
		}
		// The name overwrites textBuffer, so callers must use it before the next read of text.
		textLength = 0;
		appendChar((char) c);
		// read name until white space, equals or > or /
		while (!eof) {
			c = peekChar();
			// Stops before the first ASCII char that is not a letter, digit, '_', '-', ':' or '.'.
			if (c < 0x80 && c != '_' && c != '-' && c != ':' && c != '.' && (c < '0' || c > '9') && (c < 'a' || c > 'z')) {
				if (c < 'A' || c > 'Z')
					return;
			}
			appendChar((char) (readChar()));
		}
	}

	private void parseEndTag() {
		skipWhitespace();
		readName();
		skipWhitespace();
		if (readChar() != '>') {
			eof = true;
			errorFlags |= 0x40;
			return;
		}
		eventType = 16; // end tag
		handler.endElement();
	}

	private void readUntil(char delimiter) {
		while (!eof && peekChar() != delimiter)
			appendChar((char) readChar());
	}

	private void readNameUntil(char delimiter) {
		nameLength = 0;
		while (!eof && peekChar() != delimiter) {
			char c = (char) readChar();
			if (nameLength == nameCapacity) {
				nameCapacity *= 2;
				char[] temp = new char[nameCapacity];
				System.arraycopy(nameBuffer, 0, temp, 0, nameLength);
				nameBuffer = temp;
			}
			nameBuffer[nameLength++] = c;
		}
	}

	private void parseCdata() {
		// reached only for CDATA, comment case already discriminated
		textLength = 0;
		readUntil('[');
		if (0 != com.dalnevex.tiny2d.CharString.compareChars(textBuffer, 0, cdataTag.length, cdataTag, 0, cdataTag.length)) {
			eof = true;
			errorFlags |= 0x80;
			return;
		}
		textLength = 0;
		readChar();
		// Sliding window of three: a char is appended only once it cannot start "]]>". Input
		// "ab]]>" yields "ab".
		int c1 = readChar();
		int c2 = readChar();
		int c3;
		for (;;) {
			if ((c3 = readChar()) == -1) {
				errorFlags |= 0x10;
				return;
			}
			if (c1 == ']' && c2 == ']' && c3 == '>') {
				eventType = 128; // character data
				handler.appendText(textBuffer, textLength);
				return;
			}
			appendChar((char) c1);
			c1 = c2;
			c2 = c3;
		}
	}

	private void parseMarkup() {
		switch (peekChar()) {
			case -1:
				errorFlags |= 0x10;
				return;
			case '/':
				readChar();
				parseEndTag();
				return;
			case '!':
				readChar();
				switch (peekChar()) {
					case '-':
						readChar();
						parseComment();
						return;
					case '[':
						readChar();
						parseCdata();
						return;
					default:
						skipDeclaration();
						return;
				}
			case '?':
				readChar();
				parseProcessingInstruction();
				return;
			default:
				parseStartTag();
				return;
		}
	}

	// returns 128 when the text holds more than white space, else 256
	private int readText(char delimiter) {
		int type = 256;
		textLength = 0;
		int c;
		// An unquoted value (delimiter ' ') also ends at '>' or any char up to space.
		while ((c = peekChar()) != -1 && c != delimiter && (delimiter != ' ' || c != '>' && c >= ' ')) {
			inputPos++;
			if (c == '&') {
				readNameUntil(';');
				readChar();
				if (nameBuffer[0] == '#') {
					// numeric character reference, only Unicode
					int n;
					// "&#x41;" is parsed in base 16 from index 2, "&#65;" in base 10 from index 1.
					if (nameBuffer[1] == 'x')
						n = SvgPathParser.parseIntRadix(nameBuffer, 2, nameLength, 16);
					else
						n = SvgPathParser.parseIntRadix(nameBuffer, 1, nameLength, 10);
					if (n > ' ')
						type = 128;
					appendChar((char) n);
				} else {
					// entity reference; unknown ones are kept as written
					com.dalnevex.tiny2d.CharString name = new com.dalnevex.tiny2d.CharString(nameBuffer, 0, nameLength);
					CharString repl = (CharString) entities.get(name);
					if (repl == null || repl.length <= 0) {
						appendChar('&');
						for (int i = 0; i < nameLength; i++)
							appendChar(nameBuffer[i]);
						appendChar(';');
					} else {
						for (int i = 0; i < repl.length; i++)
							appendChar(repl.chars[i]);
					}
					type = 128;
				}
			} else {
				if (c > ' ')
					type = 128;
				appendChar((char) c);
			}
		}
		return type;
	}

	private void parseStartTag() {
		// positioned at char that readChar() should return
		readName();
		eventType = 64; // start tag
		handler.startElement(textBuffer, 0, textLength);
		for (;;) {
			skipWhitespace();
			int c = peekChar();
			if (c == '/') {
				// empty element, must be followed by the tag end
				pendingEmpty = true;
				readChar();
				skipWhitespace();
				if (readChar() != '>') {
					eof = true;
					errorFlags |= 0x200;
					return;
				}
				break;
			}
			if (c == '>') {
				readChar();
				break;
			}
			if (c == -1) {
				errorFlags |= 0x10;
				return;
			}
			readName();
			if (textLength == 0) {
				eof = true;
				errorFlags |= 0x100;
				return;
			}
			// name non-empty but not validated
			handler.setAttrName(textBuffer, 0, textLength);
			skipWhitespace();
			// equals, named attribute
			if (readChar() != '=') {
				eof = true;
				errorFlags |= 0x400;
				return;
			}
			skipWhitespace();
			int delimiter = peekChar();
			if (delimiter != '\'' && delimiter != '\"') {
				// unquoted value, ends at white space or '>'
				delimiter = ' ';
			} else
				readChar();
			readText((char) delimiter);
			handler.setAttrValue(textBuffer, 0, textLength);
			// Consumes the closing quote; an unquoted value leaves its terminator for the loop.
			if (delimiter != ' ')
				readChar();
		}
		// The handler ends a self-closing element here, after its attributes.
		if (pendingEmpty)
			handler.endElement();
	}

	// flat read-ahead file content

	private int peekChar() {
		if (eof)
			return -1;
		if (inputPos >= inputCount) {
			// read next portion of text
			inputCount = decodeUtf8(inputBuffer, 0, inputBuffer.length);
			inputPos = 0;
			if (inputCount == -1) {
				eof = true;
				return -1;
			}
		}
		return inputBuffer[inputPos];
	}

	private int readChar() {
		if (eof)
			return -1;
		if (inputPos >= inputCount) {
			// read next portion of text
			inputCount = decodeUtf8(inputBuffer, 0, inputBuffer.length);
			inputPos = 0;
			if (inputCount == -1) {
				eof = true;
				return -1;
			}
		}
		return inputBuffer[inputPos++];
	}

	private void skipWhitespace() {
		for (; !eof && peekChar() <= ' ';) {
			readChar();
		}
	}

	private void skipUntil(char c) {
		for (; !eof && peekChar() != c;)
			readChar();
	}

	private int decodeUtf8(char[] chars, int first, int length) {
		int i;
		for (i = 0; i < length; i++) {
			int b1;
			if ((b1 = readByte()) < 0) {
				if (i == 0)
					return -1;
				return i;
			}
			// Two bytes: C3 A9 gives (0x03 << 6) | 0x29 = 0xE9; three bytes E2 82 AC give 0x20AC.
			switch (b1 & 0xf0) {
			case 0xc0:
			case 0xd0:
				// utf8 2-byte character coding scheme
				int b2;
				// A sequence cut short returns -1, which callers take as end of input.
				if ((b2 = readByte()) < 0)
					return -1;
				chars[first++] = (char) ((b1 & 0x1F) << 6 | b2 & 0x3F);
				break;
			case 0xe0:
				// utf8 3-byte character coding scheme
				if ((b2 = readByte()) < 0)
					return -1;
				int b3;
				if ((b3 = readByte()) < 0)
					return -1;
				chars[first++] = (char) ((b1 & 0x0F) << 12 | (b2 & 0x3F) << 6 | b3 & 0x3F);
				break;
			default:
				// Lead bytes from 0xF0 set flag 2 and end the input; bytes 0x80 to 0xBF fall
				// through as single chars.
				if ((b1 & 0xf0) == 0xf0) {
					// utf8 4-byte character coding scheme
					errorFlags |= 2;
					return -1;
				}
				// pass-through 1-byte character coding
				chars[first++] = (char) b1;
			}
		}
		return i;
	}

	private int readByte() {
		try {
			return input.read();
		} catch (IOException e) {
			errorFlags |= 1;
			return -1;
		}
	}

}
