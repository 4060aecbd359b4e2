// Stand-in for the event log client API module com.e1c.g5rt.eventlog.clientapi, which no registry serves.
package com.e1c.g5rt.eventlog.clientapi;

import com.e1c.g5rt.bytes.ByteString;

import java.util.Base64;

/**
 * An identifier made of bytes: equal by class and content, written as Base64.
 */
abstract class BytesId {
	final ByteString bytes;

	BytesId(ByteString bytes) {
		this.bytes = bytes;
	}

	public String serializeToBase64String() {
		return Base64.getEncoder().encodeToString(bytes.asUnsafeByteArray());
	}

	static ByteString fromBase64(String value) {
		return ByteString.wrap(Base64.getDecoder().decode(value));
	}

	@Override
	public boolean equals(Object obj) {
		return obj != null && obj.getClass() == getClass() && bytes.equals(((BytesId) obj).bytes);
	}

	@Override
	public int hashCode() {
		return bytes.hashCode();
	}

	@Override
	public String toString() {
		return serializeToBase64String();
	}
}
