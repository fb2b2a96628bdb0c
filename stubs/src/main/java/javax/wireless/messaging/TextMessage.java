/*
 * Stand-in for the JSR-120 (Wireless Messaging API) interface of the same name, which
 * MicroEmulator does not serve. Only what the game and the sms: stand-in call. Not part of the
 * MIDlet jar: it goes on the emulator's class path (stubs jar).
 */
package javax.wireless.messaging;

/**
 * A message whose payload is text.
 */
public interface TextMessage extends Message {

	String getPayloadText();

	void setPayloadText(String data);
}
