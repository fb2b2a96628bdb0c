/*
 * Holds a SMIL time: its type, resolved time, offset and event name. The private constructor picks
 * resolved from the type. Type 0 gives -32000 and resets offset, type 1 gives 0, and type 2 gives
 * -32001 and takes the event name. Any other type throws.
 */
package com.dalnevex.svg;

import com.dalnevex.tiny2d.CharString;

/**
 * SMIL time value: its type, resolved time, offset and an optional event name.
 *  
 */
public final class SmilTime {

	public int type;
	public int resolved;
	public int offset;
	public CharString eventName; // set only for type 2

	public SmilTime() {
		this(1, 0, null);
	}

	public SmilTime(int type) {
		this(type, 0, null);
	}

	private SmilTime(int type, int offset, CharString eventName) {
		this.type = type;
		this.offset = offset;
		switch (type) {
			case 0:
				resolved = -32000;
				this.offset = 0;
				return;
			case 1:
				resolved = 0;
				return;
			case 2:
				resolved = -32001;
				if (eventName != null) {
					this.eventName = new CharString(eventName.chars);
				} else {
					this.eventName = null;
				}
				return;
			default:
				throw new RuntimeException("Illegal SMILTime type= " + type);
		}
	}

	/**
	 * Copying goes through copyTo, which builds a new CharString for the event name.
	 */
	public SmilTime(SmilTime other) {
		other.copyTo(this);
	}

	public final void copyTo(SmilTime target) {
		target.type = type;
		target.resolved = resolved;
		target.offset = offset;
		if (eventName != null) {
			target.eventName = new CharString(eventName.chars);
		} else {
			target.eventName = null;
		}
	}
}
