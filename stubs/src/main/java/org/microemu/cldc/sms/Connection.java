/*
 * Stand-in for an "sms:" protocol handler, which MicroEmulator does not have. MicroEmulator's
 * Connector opens "<scheme>://..." through the class org.microemu.cldc.<scheme>.Connection, a
 * ClosedConnection. This one "sends" a text message by appending the recipient and the text to an
 * outbox file: the system property sms.outbox, by default sms-outbox.txt in java.io.tmpdir. Like a
 * phone, it cannot send to an empty address. Not part of the MIDlet jar: it goes on the emulator's
 * class path (stubs jar).
 */
package org.microemu.cldc.sms;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;

import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

import org.microemu.cldc.ClosedConnection;

public class Connection implements ClosedConnection, MessageConnection {

	private String address;

	public javax.microedition.io.Connection open(String name) throws IOException {
		Connection conn = new Connection();
		// "sms://+46700000000" -> "+46700000000"
		conn.address = name.substring(name.indexOf(':') + 1);
		if (conn.address.startsWith("//")) {
			conn.address = conn.address.substring(2);
		}
		return conn;
	}

	/**
	 * The type is ignored and any type gives a TextMessage, unlike JSR-120, where BINARY_MESSAGE
	 * gives a BinaryMessage.
	 */
	public Message newMessage(String type) {
		return new TextMessage() {
			private String text;

			public String getPayloadText() {
				return text;
			}

			public void setPayloadText(String data) {
				text = data;
			}
		};
	}

	public void send(Message msg) throws IOException {
		if (address == null || address.length() == 0) {
			throw new IOException("no recipient");
		}
		String text = ((TextMessage) msg).getPayloadText();
		String file = System.getProperty("sms.outbox",
				System.getProperty("java.io.tmpdir") + java.io.File.separator + "sms-outbox.txt");
		Writer out = new OutputStreamWriter(new FileOutputStream(file, true), "UTF-8");
		try {
			// One message: the recipient, the text, then an empty line.
			out.write("To: " + address + "\n" + (text == null ? "" : text) + "\n\n");
		} finally {
			out.close();
		}
	}

	public void close() {
	}
}
