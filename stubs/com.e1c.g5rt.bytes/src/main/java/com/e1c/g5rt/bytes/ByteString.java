// Stand-in for the outside module com.e1c.g5rt.bytes: an immutable-by-contract byte sequence.
package com.e1c.g5rt.bytes;

import java.util.Arrays;

/**
 * A sequence of bytes compared by content.
 */
public final class ByteString {
	private final byte[] bytes;

	private ByteString(byte[] bytes) {
		this.bytes = bytes;
	}

	/**
	 * Wraps the array without copying it, so the caller must not change it afterwards.
	 */
	public static ByteString wrap(byte[] bytes) {
		return new ByteString(bytes);
	}

	/**
	 * Returns the wrapped array itself, not a copy.
	 */
	public byte[] asUnsafeByteArray() {
		return bytes;
	}

	@Override
	public boolean equals(Object obj) {
		return obj instanceof ByteString && Arrays.equals(bytes, ((ByteString) obj).bytes);
	}

	@Override
	public int hashCode() {
		return Arrays.hashCode(bytes);
	}
}
