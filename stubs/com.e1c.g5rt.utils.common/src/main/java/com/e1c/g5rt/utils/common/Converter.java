// Stand-in for the outside module com.e1c.g5rt.utils.common: value conversions.
package com.e1c.g5rt.utils.common;

import java.nio.ByteBuffer;
import java.util.UUID;

public final class Converter {
	/**
	 * Returns the 16 bytes of the UUID, most significant first.
	 */
	public static byte[] uuidToBytes(UUID uuid) {
		return ByteBuffer.allocate(16)
				.putLong(uuid.getMostSignificantBits())
				.putLong(uuid.getLeastSignificantBits())
				.array();
	}

	private Converter() {
	}
}
