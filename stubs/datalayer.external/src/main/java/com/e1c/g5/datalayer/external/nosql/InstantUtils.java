// Stand-in for the outside module datalayer.external: datalayer instants in NoSQL stores.
package com.e1c.g5.datalayer.external.nosql;

import java.math.BigDecimal;
import java.math.RoundingMode;

import org.threeten.bp.LocalDateTime;
import org.threeten.bp.ZoneOffset;

/**
 * A datalayer instant (seconds since the epoch, nine fraction digits) is kept in a NoSQL store as
 * a UTC date and time; the two conversions are exact inverses.
 */
public enum InstantUtils {
	INSTANCE;

	public LocalDateTime convertToNoSql(BigDecimal value) {
		BigDecimal seconds = value.setScale(0, RoundingMode.FLOOR);
		int nanos = value.subtract(seconds).movePointRight(9).intValueExact();
		return LocalDateTime.ofEpochSecond(seconds.longValueExact(), nanos, ZoneOffset.UTC);
	}

	public BigDecimal convertFromNoSql(LocalDateTime value) {
		return BigDecimal.valueOf(value.toEpochSecond(ZoneOffset.UTC)).add(BigDecimal.valueOf(value.getNano(), 9));
	}
}
