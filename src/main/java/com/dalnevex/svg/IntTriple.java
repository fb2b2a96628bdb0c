/*
 * Mutable holder of three public int fields, all starting at zero.
 */
package com.dalnevex.svg;

final class IntTriple {
	public int value;
	public int offset = 0;
	public int count;

	public IntTriple() {
		value = 0;
		count = 0;
	}
}
