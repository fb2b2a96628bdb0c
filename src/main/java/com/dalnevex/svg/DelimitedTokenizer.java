package com.dalnevex.svg;

import com.dalnevex.tiny2d.CharString;

/**
 * Splits a character string into tokens separated by a set of delimiter characters.
 * <p>
 * By default consecutive delimiters are skipped and only the text between them is returned as tokens. When <code>returnDelims</code>
 * is true, delimiters are not skipped and each delimiter character is returned as a token of its own.
 *  
 */
final class DelimitedTokenizer {
	private CharString source;
	private CharString delimiters;
	private boolean keepDelimiters;

	private int position = 0;
	/**
	 * -1 means hasMoreTokens has not cached a start position.
	 */
	private int nextStart = -1;
	// point after last symbol of the source string decomposed during tokenization process
	private int end;
	// cached greatest char number of delimiter characters
	private char maxDelimiter;

	/**
	 * Create substring token parser for specified source character data.
	 * 
	 * @param source string to delimit for token search, not null
	 * @param delimiters set of chars that constitute delimiters relevant for token search, null passes default white space delimiter
	 * <code>" \t\n\r\f"</code>
	 * @param returnDelims whether to return delimiters as tokens
	 */
	public DelimitedTokenizer(CharString source, CharString delimiters, boolean returnDelims) {
		this.source = source;
		// end is taken from the source length at construction.
		this.end = source.length;
		this.delimiters = delimiters;
		this.keepDelimiters = returnDelims;
		// by default, a whitespace delimiters
		if (this.delimiters == null)
			this.delimiters = new CharString(" \t\n\r\f".toCharArray());

		// cache the greatest delimiter value
		char max = 0;
		for (int i = 0; i < this.delimiters.length; i++) {
			char ch = this.delimiters.chars[i];
			if (max < ch)
				max = ch;
		}
		// Chars above maxDelimiter cannot be delimiters, so the indexOf search is skipped for
		// them.
		maxDelimiter = max;
	}

	private int skipDelimiters(int startPos) {
		if (delimiters == null)
			throw new NullPointerException();

		int position = startPos;
		// With keepDelimiters nothing is skipped, so each delimiter becomes a token.
		while (!keepDelimiters && position < end) {
			char c = source.chars[position];
			if ((c > maxDelimiter) || delimiters.indexOf(c, 0) < 0)
				break;
			position++;
		}
		return position;
	}

	private int findTokenEnd(int startpos) {
		int position = startpos;
		while (position < end) {
			char c = source.chars[position];
			if ((c <= maxDelimiter) && delimiters.indexOf(c, 0) >= 0)
				break;
			position++;
		}
		// position is at first delimiter character or end of the original string
		if (keepDelimiters && startpos == position) {
			// only delimiters are returned, return a single occurrence
			char c = source.chars[position];
			if ((c <= maxDelimiter) && delimiters.indexOf(c, 0) >= 0)
				position++;
		}
		return position;
	}

	/**
	 * Returns true if there are more tokens available from this DelimitedTokenizer's string, that is, if the next call to
	 * <code>nextToken()</code> returns a token.
	 */
	public final boolean hasMoreTokens() {
		// check whether skipping preceding delimiters results in the end of source
		nextStart = skipDelimiters(position);
		if (nextStart < end)
			return true;
		else
			return false;
	}

	/**
	 * Returns the next token from this DelimitedTokenizer.
	 * <p>
	 * If the token being returned is a delimiter, it is returned as <code>CharString</code> of length 1. Otherwise, the token is a
	 * group of characters from the string, bounded both ends by delimiters or the end of the string.
	 * <p>
	 * @return the next token from this DelimitedTokenizer, or null if there is none
	 */
	public final CharString nextToken() {
		// don't skip initial delimiters if call to hasMoreTokens left the position
		position = (nextStart >= 0) ? nextStart : skipDelimiters(position);
		// A cached start is used once; later calls skip delimiters again.
		nextStart = -1;
		if (position >= end)
			return null;
		int start = position;
		position = findTokenEnd(position);

		CharString result = ValueFactory.substring(source, start, position);
		return result;
	}
}
