// Stand-in for the outside module datalayer.types: the range of dates the datalayer stores.
package com.e1c.g5.datalayer.types;

import org.threeten.bp.Instant;

public final class G5DateTimeConstraints {
	/** The first instant of year 1. */
	public static final Instant MIN_G5_INSTANT = Instant.parse("0001-01-01T00:00:00Z"); //$NON-NLS-1$
	/** The last second of year 9999. */
	public static final Instant MAX_G5_INSTANT = Instant.parse("9999-12-31T23:59:59Z"); //$NON-NLS-1$

	private G5DateTimeConstraints() {
	}
}
