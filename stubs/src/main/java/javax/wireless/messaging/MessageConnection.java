/*
 * Stand-in for the JSR-120 (Wireless Messaging API) interface of the same name, which
 * MicroEmulator does not serve. Only what the game calls. Not part of the MIDlet jar: it goes on
 * the emulator's class path (stubs jar).
 */
package javax.wireless.messaging;

import java.io.IOException;

import javax.microedition.io.Connection;

/**
 * A connection that sends messages, opened with Connector.open("sms://number").
 */
public interface MessageConnection extends Connection {

	/** Message type of a text message. */
	String TEXT_MESSAGE = "text";

	Message newMessage(String type);

	void send(Message msg) throws IOException;
}
