// Stand-in for the outside module datalayer.mapping: the fixed converters of primitive values.
package com.e1c.g5.datalayer.mapping.g5specific;

import com.e1c.g5.datalayer.mapping.typemapping.IValueDbConverter;
import com.e1c.g5.datalayer.typemirrors.PrimitiveTypeNature;

import java.math.BigDecimal;
import java.math.RoundingMode;

import org.threeten.bp.Instant;

public enum FixedG5ValueDbConverters {
	INSTANCE;

	/**
	 * An instant is stored as seconds since the epoch with nine fraction digits, so no nanosecond
	 * is lost either way.
	 */
	private static final IValueDbConverter INSTANT_CONVERTER = new IValueDbConverter() {
		@Override
		public Object convertToDb(Object value) {
			Instant instant = (Instant) value;
			return BigDecimal.valueOf(instant.getEpochSecond()).add(BigDecimal.valueOf(instant.getNano(), 9));
		}

		@Override
		public Object convertFromDb(Object value) {
			BigDecimal seconds = ((BigDecimal) value).setScale(0, RoundingMode.FLOOR);
			int nanos = ((BigDecimal) value).subtract(seconds).movePointRight(9).intValueExact();
			return Instant.ofEpochSecond(seconds.longValueExact(), nanos);
		}
	};

	/**
	 * Instant is the only nature known here.
	 */
	public IValueDbConverter getConverter(PrimitiveTypeNature nature) {
		return INSTANT_CONVERTER;
	}
}
