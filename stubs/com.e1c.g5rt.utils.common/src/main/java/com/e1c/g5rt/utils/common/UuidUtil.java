// Stand-in for the outside module com.e1c.g5rt.utils.common: UUID creation.
package com.e1c.g5rt.utils.common;

import java.util.UUID;

public final class UuidUtil {
	public static UUID createRandomUUID() {
		return UUID.randomUUID();
	}

	private UuidUtil() {
	}
}
