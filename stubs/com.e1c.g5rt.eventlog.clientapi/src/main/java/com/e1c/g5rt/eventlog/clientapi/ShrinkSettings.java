// Stand-in for the event log client API module com.e1c.g5rt.eventlog.clientapi, which no registry serves.
package com.e1c.g5rt.eventlog.clientapi;

import org.threeten.bp.Instant;

/**
 * Shrinking removes the events dated before the given instant.
 */
public final class ShrinkSettings {
	private final Instant keepFrom;

	public ShrinkSettings(Instant keepFrom) {
		this.keepFrom = keepFrom;
	}

	public Instant getKeepFrom() {
		return keepFrom;
	}
}
