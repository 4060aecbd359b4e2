// Stand-in for the event log client API module com.e1c.g5rt.eventlog.clientapi, which no registry serves.
package com.e1c.g5rt.eventlog.clientapi;

import com.e1c.g5rt.bytes.ByteString;

import java.security.SecureRandom;

/**
 * The identifier of an open operation: 16 random bytes.
 */
public final class OperationContextId extends BytesId {
	private static final SecureRandom RANDOM = new SecureRandom();

	public OperationContextId() {
		super(ByteString.wrap(new byte[16]));
		RANDOM.nextBytes(bytes.asUnsafeByteArray());
	}

	private OperationContextId(ByteString bytes) {
		super(bytes);
	}

	static OperationContextId deserialize(String value) {
		return new OperationContextId(fromBase64(value));
	}
}
