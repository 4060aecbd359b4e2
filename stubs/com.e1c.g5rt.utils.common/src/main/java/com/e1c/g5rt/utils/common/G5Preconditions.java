// Stand-in for the outside module com.e1c.g5rt.utils.common: argument checks.
package com.e1c.g5rt.utils.common;

import java.util.Collection;

/**
 * Argument checks that throw IllegalArgumentException.
 */
public final class G5Preconditions {
	public static void checkArgumentNotNull(Object value) {
		if (value == null) {
			throw new IllegalArgumentException("argument is null"); //$NON-NLS-1$
		}
	}

	public static void checkIsNotNullOrEmpty(String value) {
		if (value == null || value.isEmpty()) {
			throw new IllegalArgumentException("string is null or empty"); //$NON-NLS-1$
		}
	}

	public static void checkIsNotNullOrEmpty(Collection<?> value) {
		if (value == null || value.isEmpty()) {
			throw new IllegalArgumentException("collection is null or empty"); //$NON-NLS-1$
		}
	}

	private G5Preconditions() {
	}
}
