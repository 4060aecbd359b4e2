/*
 * Translates event log values between their client API types and the forms stored in a noSQL
 * document store, in both directions. Writes pick a conversion by the Java type of the value.
 * Reads look at the value's type first and then at the property name. Instants go through the
 * shared datalayer converter into a BigDecimal and then into a LocalDateTime. The min/max variants
 * clamp instants to the G5 date range on the way in and snap stored values at the range edges back
 * to the exact G5 limits on the way out.
 */
package com.e1c.g5rt.eventlog.common;

import com.e1c.g5.datalayer.external.nosql.InstantUtils;
import com.e1c.g5.datalayer.mapping.g5specific.FixedG5ValueDbConverters;
import com.e1c.g5.datalayer.mapping.typemapping.IValueDbConverter;
import com.e1c.g5.datalayer.typemirrors.PrimitiveTypeNature;
import com.e1c.g5.datalayer.types.G5DateTimeConstraints;
import com.e1c.g5rt.bytes.ByteString;
import com.e1c.g5rt.eventlog.clientapi.EventId;
import com.e1c.g5rt.eventlog.clientapi.EventImportance;
import com.e1c.g5rt.eventlog.clientapi.EventLevel;
import com.e1c.g5rt.eventlog.clientapi.EventName;
import com.e1c.g5rt.eventlog.clientapi.EventOperations;
import com.e1c.g5rt.eventlog.clientapi.EventPath;
import com.e1c.g5rt.eventlog.clientapi.EventType;
import com.e1c.g5rt.eventlog.clientapi.OperationContextId;
import com.google.common.collect.ImmutableMap;

import java.math.BigDecimal;
import java.util.Map;
import java.util.UUID;

import org.threeten.bp.Duration;
import org.threeten.bp.Instant;
import org.threeten.bp.LocalDateTime;

/**
 * Converter between event log client API values and their noSQL representation.
 */
public final class ValuesConverter {

    /**
     * Datalayer converter for instants whose db form is a BigDecimal; the range limits and both
     * instant helpers below rely on it.
     */
    private static final IValueDbConverter DATE_TIME_CONVERTER = FixedG5ValueDbConverters.INSTANCE
            .getConverter(PrimitiveTypeNature.Instant);

    /**
     * The range limits are precomputed in db form so that reads can compare raw stored values
     * without converting them back to instants first.
     */
    private static final BigDecimal MIN_G5_INSTANT_DB_VALUE = (BigDecimal) DATE_TIME_CONVERTER
            .convertToDb(G5DateTimeConstraints.MIN_G5_INSTANT);

    private static final BigDecimal MAX_G5_INSTANT_DB_VALUE = (BigDecimal) DATE_TIME_CONVERTER
            .convertToDb(G5DateTimeConstraints.MAX_G5_INSTANT);

    /**
     * Any instant before the G5 minimum is replaced by the minimum before conversion; all other
     * values, including non-instants, go through convertToNoSql unchanged.
     */
    public static Object convertMinValueToNoSql(Object value) {
        if (value instanceof Instant && ((Instant) value).compareTo(G5DateTimeConstraints.MIN_G5_INSTANT) < 0) {
            value = G5DateTimeConstraints.MIN_G5_INSTANT;
        }

        return convertToNoSql(value);
    }

    /**
     * Mirror of convertMinValueToNoSql: instants after the G5 maximum are clamped down to the
     * maximum.
     */
    public static Object convertMaxValueToNoSql(Object value) {
        if (value instanceof Instant && ((Instant) value).compareTo(G5DateTimeConstraints.MAX_G5_INSTANT) > 0) {
            value = G5DateTimeConstraints.MAX_G5_INSTANT;
        }

        return convertToNoSql(value);
    }

    /**
     * A stored value at or below the db form of the minimum returns the MIN_G5_INSTANT constant
     * itself rather than a converted instant; other LocalDateTime values convert normally.
     */
    public static Object convertMinValueFromNoSql(String propertyName, Object value) {
        if (value instanceof LocalDateTime) {
            BigDecimal datalayerValue = InstantUtils.INSTANCE.convertFromNoSql((LocalDateTime) value);
            if (datalayerValue.compareTo(MIN_G5_INSTANT_DB_VALUE) <= 0) {
                return G5DateTimeConstraints.MIN_G5_INSTANT;
            }

            return DATE_TIME_CONVERTER.convertFromDb(datalayerValue);
        }

        return convertFromNoSql(propertyName, value);
    }

    /**
     * A stored value at or above the db form of the maximum yields MAX_G5_INSTANT; non-date values
     * fall back to convertFromNoSql.
     */
    public static Object convertMaxValueFromNoSql(String propertyName, Object value) {
        if (value instanceof LocalDateTime) {
            BigDecimal datalayerValue = InstantUtils.INSTANCE.convertFromNoSql((LocalDateTime) value);
            if (datalayerValue.compareTo(MAX_G5_INSTANT_DB_VALUE) >= 0) {
                return G5DateTimeConstraints.MAX_G5_INSTANT;
            }

            return DATE_TIME_CONVERTER.convertFromDb(datalayerValue);
        }

        return convertFromNoSql(propertyName, value);
    }

    /**
     * Converting value from eventlog client API representation to no SQL representation
     * @param value object to convert
     * @return converted value
     */
    public static Object convertToNoSql(Object value) {

        // A Long is written unchanged here, but on read a Long becomes a Duration unless its
        // property is "_Num".
        if (value instanceof UUID ||
            value instanceof String ||
            value instanceof Integer ||
            value instanceof Long ||
            value instanceof Float ||
            value instanceof Double ||
            value instanceof BigDecimal ||
            value instanceof Boolean) {

            // Pass through primitive types that doesn't need any conversion
            return value;

        } else if (value instanceof EventId) {
            // Stored as raw bytes
            return ((EventId)value).serializeToByteString().asUnsafeByteArray();
        } else if (value instanceof EventPath) {
            // The serialized path is recognised on read only through the "_Path" property name,
            // not by its type.
            return ((EventPath)value).serialize();
        } else if (value instanceof EventType ||
                value instanceof EventLevel ||
                value instanceof EventImportance) {

            // Stored values are one-based, so the first constant (ordinal 0) becomes 1. Reordering
            // the constants of these enums changes the meaning of data that is already stored.
            return BigDecimal.valueOf(((Enum<?>)value).ordinal() + 1L);
        } else if (value instanceof EventName) {
            // The name string is turned back into an EventName by valueOfNosql when the property
            // is "_Name".
            return ((EventName)value).name();
        } else if (value instanceof Duration) {
            // Convert to milliseconds
            return ((Duration) value).toMillis();
        } else if (value instanceof Instant) {
            // Convert to G5 datalayer instant
            return instantToDateTime((Instant)value);
        } else if (value instanceof OperationContextId) {
            return ((OperationContextId)value).serializeToBase64String();
        } else if (value instanceof EventOperations) {
            return ((EventOperations)value).serialize();
        } else {
            // A null value reaches this branch, and value.getClass() then throws
            // NullPointerException instead of this exception.
            throw new IllegalArgumentException(String.format("Can't convert value of %s %s to noSQL",
                    value.getClass(),
                    value));
        }
    }

    /**
     * Converting value from no SQL representation to eventlog client API representation
     * @param propertyName property name to which value belongs
     * @param value object to convert
     * @return converted value
     */
    public static Object convertFromNoSql(String propertyName, Object value) {

        // Type checks come before name checks, so any byte array becomes an EventId and any
        // LocalDateTime becomes an Instant, whatever the property.
        if (value instanceof byte[]) {
            return new EventId(ByteString.wrap((byte[])value));
        } else if (value instanceof LocalDateTime) {
            return dateTimeToInstant((LocalDateTime)value);
        } else if (propertyName.equals("_Path")) {
            return EventPath.deserialize((String)value);
        } else if (propertyName.equals("_Operations")) {
            return EventOperations.deserialize((String) value);
        } else if (propertyName.equals("_Importance")) {
            // An ordinal outside the enum's range makes the array index throw
            // ArrayIndexOutOfBoundsException.
            return EventImportance.values()[getEnumOrdinal(value)];
        } else if (propertyName.equals("_Level")) {
            return EventLevel.values()[getEnumOrdinal(value)];
        } else if (propertyName.equals("_Type")) {
            return EventType.values()[getEnumOrdinal(value)];
        } else if (propertyName.equals("_Name")) {
            return EventName.valueOfNosql((String)value);
        } else if (value instanceof Long) {
            if (propertyName.equals("_Num")) {
                return value;
            } else {
                // Duration in milliseconds
                return Duration.ofMillis((Long)value);
            }
        } else if (value instanceof UUID ||
            value instanceof String ||
            value instanceof Integer ||
            value instanceof Float ||
            value instanceof Double ||
            value instanceof BigDecimal ||
            value instanceof Boolean) {

            // Pass through primitive types that doesn't need any conversion
            return value;
        } else {
            // This branch is reached by types the converter does not know, such as a Long-free
            // byte type not listed above.
            throw new IllegalArgumentException(String.format(
                    "Can't convert property %s value of %s %s from noSQL",
                    propertyName,
                    value.getClass(),
                    value));
        }
    }

    /**
     * Each entry is converted with its key as the property name, and entries keep the source map's
     * iteration order. ImmutableMap.Builder rejects null values and duplicate keys, and any
     * conversion failure aborts the whole document.
     */
    public static ImmutableMap<String, Object> convertDocumentFromNoSql(Map<String, Object> document) {
        ImmutableMap.Builder<String, Object> builder = ImmutableMap.builder();
        for (Map.Entry<String, Object> entry : document.entrySet()) {
            builder.put(entry.getKey(), convertFromNoSql(entry.getKey(), entry.getValue()));
        }

        return builder.build();
    }

    // Each enum value is stored in db as a BigDecimal
    private static int getEnumOrdinal(Object dbValue) {
        // Enums starts from value 1 in db, enums starts from 0 in java
        return ((BigDecimal)dbValue).intValueExact() - 1;
    }

    /**
     * Instant to BigDecimal through the datalayer converter, then to LocalDateTime through
     * InstantUtils; dateTimeToInstant runs the same two steps in reverse.
     */
    private static LocalDateTime instantToDateTime(Instant value) {
        BigDecimal datalayerValue = (BigDecimal)DATE_TIME_CONVERTER.convertToDb(value);
        return InstantUtils.INSTANCE.convertToNoSql(datalayerValue);
    }

    private static Instant dateTimeToInstant(LocalDateTime value) {
        BigDecimal datalayerValue = InstantUtils.INSTANCE.convertFromNoSql(value);
        return (Instant) DATE_TIME_CONVERTER.convertFromDb(datalayerValue);
    }

    private ValuesConverter() {
        // Hide default public constructor
    }

}
