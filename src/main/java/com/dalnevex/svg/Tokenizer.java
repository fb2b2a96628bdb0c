package com.dalnevex.svg;

import java.io.InputStream;

/**
 * Token source that SvgParser drives: each next() reads one token and calls back into the parser.
 */
interface Tokenizer {
	/**
	 * Every later next() call reports its token to this handler.
	 */
	void setHandler(SvgParser handler);

	void setInput(InputStream input);

	void reset();

	void next();

	int getErrorFlags();

	int getEventType();
}
