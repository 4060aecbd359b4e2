/*
 * Converts a map of event properties into a list of name, type-code and text triples, and converts
 * such a list back into a map. serialize looks up each value's exact class in a class-to-code
 * table, turns the value into text by a rule for each type, and tags it with a short code.
 * deserialize looks the code up in the nested enum's code-to-constant table and parses the text
 * back into the matching type. The two branch chains must stay in step: a code written by one side
 * with no matching branch on the other is read back as plain text.
 */
package com.e1c.g5rt.eventlog.common;

import com.e1c.annotations.Nonnull;
import com.e1c.g5rt.eventlog.clientapi.EventId;
import com.e1c.g5rt.eventlog.clientapi.EventImportance;
import com.e1c.g5rt.eventlog.clientapi.EventLevel;
import com.e1c.g5rt.eventlog.clientapi.EventName;
import com.e1c.g5rt.eventlog.clientapi.EventOperations;
import com.e1c.g5rt.eventlog.clientapi.EventPath;
import com.e1c.g5rt.eventlog.clientapi.EventType;
import com.eatthepath.uuid.FastUUID;
import com.google.common.collect.ImmutableMap;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.threeten.bp.Duration;
import org.threeten.bp.Instant;

/**
 * Данный класс выполняет сериализацию полученных свойств события
 */
public final class EventSerializer {

    /**
     * Внутренний тип класса для сериализации
     */
    public enum SupportClassNames {

        /**
         * Each code is stored next to every serialized value and decides how the value is parsed
         * back, so changing a code makes earlier data fall through to plain text when read. Codes
         * must also stay distinct, because the lookup table below throws IllegalArgumentException
         * on duplicate keys while the class initializes.
         */
        INTEGER("i"),
        LONG("l"),
        DOUBLE("d"),
        SHORT("s"),
        FLOAT("f"),
        STRING("ss"),
        BYTE("by"),
        BOOLEAN("bo"),
        INSTANT("in"),
        DURATION("du"),
        UUID("id"),
        BIG_DECIMAL("bd"),
        EVENT_ID("ei"),
        EVENT_NAME("en"),
        EVENT_LEVEL("el"),
        EVENT_PATH("ep"),
        EVENT_TYPE("et"),
        EVENT_OPER("op"),
        EVENT_IMPORTANCE("im"),
        ;

        /**
         * Reverse lookup from code to constant, listing all nineteen constants. A new constant
         * must be added here too, or values tagged with its code are read back as plain strings.
         */
        private static final Map<String, SupportClassNames> TYPES_MAP = ImmutableMap.<String, SupportClassNames>builder()
                .put(INTEGER.getDesc(), INTEGER)
                .put(LONG.getDesc(), LONG)
                .put(DOUBLE.getDesc(), DOUBLE)
                .put(SHORT.getDesc(), SHORT)
                .put(FLOAT.getDesc(), FLOAT)
                .put(STRING.getDesc(), STRING)
                .put(BYTE.getDesc(), BYTE)
                .put(BOOLEAN.getDesc(), BOOLEAN)
                .put(INSTANT.getDesc(), INSTANT)
                .put(DURATION.getDesc(), DURATION)
                .put(UUID.getDesc(), UUID)
                .put(BIG_DECIMAL.getDesc(), BIG_DECIMAL)
                .put(EVENT_ID.getDesc(), EVENT_ID)
                .put(EVENT_NAME.getDesc(), EVENT_NAME)
                .put(EVENT_LEVEL.getDesc(), EVENT_LEVEL)
                .put(EVENT_OPER.getDesc(), EVENT_OPER)
                .put(EVENT_PATH.getDesc(), EVENT_PATH)
                .put(EVENT_TYPE.getDesc(), EVENT_TYPE)
                .put(EVENT_IMPORTANCE.getDesc(), EVENT_IMPORTANCE)
                .build();

        private final String serializedDesc;

        /**
         * Returns null for a code not in the table, including a null code; deserializeProperty
         * treats that as plain text.
         */
        public static SupportClassNames getByDesc(String desc) {
            return TYPES_MAP.get(desc);
        }

        SupportClassNames(String desc) {
            this.serializedDesc = desc;
        }

        public String getDesc() {
            return this.serializedDesc;
        }

    }

    /**
     * Карта поддерживаемых типов для сериализации и десериализации
     */
    private static final Map<Class<?>, SupportClassNames> SUPPORTED_TYPES_NAMES = ImmutableMap.<Class<?>, SupportClassNames>builder()
            .put(Integer.class, SupportClassNames.INTEGER)
            .put(Long.class, SupportClassNames.LONG)
            .put(Double.class, SupportClassNames.DOUBLE)
            .put(String.class, SupportClassNames.STRING)
            .put(Byte.class, SupportClassNames.BYTE)
            .put(Boolean.class, SupportClassNames.BOOLEAN)
            .put(Short.class, SupportClassNames.SHORT)
            .put(Float.class, SupportClassNames.FLOAT)
            .put(EventId.class, SupportClassNames.EVENT_ID)
            .put(Instant.class, SupportClassNames.INSTANT)
            .put(Duration.class, SupportClassNames.DURATION)
            .put(UUID.class, SupportClassNames.UUID)
            .put(BigDecimal.class, SupportClassNames.BIG_DECIMAL)
            .put(EventName.class, SupportClassNames.EVENT_NAME)
            .put(EventLevel.class, SupportClassNames.EVENT_LEVEL)
            .put(EventPath.class, SupportClassNames.EVENT_PATH)
            .put(EventType.class, SupportClassNames.EVENT_TYPE)
            .put(EventOperations.class, SupportClassNames.EVENT_OPER)
            .put(EventImportance.class, SupportClassNames.EVENT_IMPORTANCE)
            .build();

    /**
     * Сериализует набор свойств события в список сериализованных свойств
     * @param properties набор свойств события
     * @return сериализированный список свойств
     * @see EventSerializedProperty
     */
    public static List<EventSerializedProperty> serialize(@Nonnull Map<String, Object> properties) {
        // The list follows the map's iteration order with one element per entry, so an empty map
        // gives an empty list.
        final List<EventSerializedProperty> serializedProps = new ArrayList<>(properties.size());
        for (Map.Entry<String, Object> entry : properties.entrySet()) {
            serializedProps.add(serializeProperty(entry.getKey(), entry.getValue()));
        }
        return serializedProps;
    }

    /**
     * Десериализует сериализованные события в Map
     * @param serializedProperties список сериализованных свойств события
     * @return элемент типа Map
     */
    public static Map<String, Object> deserialize(List<EventSerializedProperty> serializedProperties) {
        // An empty input list gives an empty immutable map.
        final ImmutableMap.Builder<String, Object> properties = ImmutableMap.builderWithExpectedSize(serializedProperties.size());
        for (EventSerializedProperty property : serializedProperties) {
            deserializeProperty(properties, property);
        }
        // The Guava builder refuses duplicate keys, so if two serialized properties share a name,
        // build() throws IllegalArgumentException instead of keeping either one.
        return properties.build();
    }

    // Приватный конструктор, чтобы нельзя было создать экземпляр данного класса
    private EventSerializer() {
    }

    /**
     * Сериализует свойство, чтобы впоследствии занести его в поддерживаемый NoSql
     * @param propertyName имя свойства события
     * @param propertyValue значение свойства события
     * @return сериализованное свойство события
     */
    private static EventSerializedProperty serializeProperty(String propertyName, Object propertyValue) {
        // The lookup uses the value's exact runtime class, so subclasses and unlisted types fall
        // through to the plain-text branch at the end. A null value throws NullPointerException
        // here.
        final SupportClassNames type = SUPPORTED_TYPES_NAMES.get(propertyValue.getClass());
        // неподдерживаемые типы сериализуются как строка
        final String typeDesc = type != null ? type.getDesc() : null;
        // Each branch casts to the class that selected its code, so the casts, including the
        // unboxing ones below, cannot fail.
        if (SupportClassNames.EVENT_ID.equals(type)) {
            // Read back by EventId.deserialize from the same Base64 text.
            return new EventSerializedProperty(propertyName, typeDesc, ((EventId)propertyValue).serializeToBase64String());
        }
        else if (SupportClassNames.EVENT_NAME.equals(type)) {
            // Written with name() and read back with valueOf, so the stored text must stay a name
            // that valueOf accepts; the same holds for level, importance and event type.
            return new EventSerializedProperty(propertyName, typeDesc, ((EventName)propertyValue).name());
        }
        else if (SupportClassNames.EVENT_LEVEL.equals(type)) {
            return new EventSerializedProperty(propertyName, typeDesc, ((EventLevel)propertyValue).name());
        }
        else if (SupportClassNames.EVENT_IMPORTANCE.equals(type)) {
            return new EventSerializedProperty(propertyName, typeDesc, ((EventImportance)propertyValue).name());
        }
        else if (SupportClassNames.EVENT_PATH.equals(type)) {
            // Paired with EventPath.deserialize on reading; operations below use the same
            // serialize and deserialize pairing.
            return new EventSerializedProperty(propertyName, typeDesc, ((EventPath)propertyValue).serialize());
        }
        else if (SupportClassNames.EVENT_OPER.equals(type)) {
            return new EventSerializedProperty(propertyName, typeDesc, ((EventOperations)propertyValue).serialize());
        }
        else if (SupportClassNames.EVENT_TYPE.equals(type)) {
            return new EventSerializedProperty(propertyName, typeDesc, ((EventType)propertyValue).name());
        }
        else if (SupportClassNames.INSTANT.equals(type)) {
            // Stored as epoch milliseconds, so finer precision is dropped: an instant 1.5 ms after
            // the epoch is written as "1" and read back as exactly 1 ms.
            return new EventSerializedProperty(propertyName, typeDesc,  Long.toString(((Instant)propertyValue).toEpochMilli()));
        }
        else if (SupportClassNames.DURATION.equals(type)) {
            // Stored as whole nanoseconds; toNanos throws ArithmeticException for a duration too
            // long to fit in a long, which is roughly beyond 292 years.
            return new EventSerializedProperty(propertyName, typeDesc, Long.toString(((Duration)propertyValue).toNanos()));
        }
        else if (SupportClassNames.STRING.equals(type) || SupportClassNames.UUID.equals(type)) {
            // Strings pass through unchanged; a UUID's toString gives the hyphenated hex form that
            // FastUUID.parseUUID reads back.
            return new EventSerializedProperty(propertyName, typeDesc, propertyValue.toString());
        }
        else if (SupportClassNames.BOOLEAN.equals(type)) {
            return new EventSerializedProperty(propertyName, typeDesc, Boolean.toString((boolean)propertyValue));
        }
        else if (SupportClassNames.INTEGER.equals(type)) {
            return new EventSerializedProperty(propertyName, typeDesc, Integer.toString((int)propertyValue));
        }
        else if (SupportClassNames.LONG.equals(type)) {
            return new EventSerializedProperty(propertyName, typeDesc, Long.toString((long)propertyValue));
        }
        else if (SupportClassNames.DOUBLE.equals(type)) {
            // Double.toString gives text that Double.valueOf parses back to the same value,
            // including NaN and the infinities.
            return new EventSerializedProperty(propertyName, typeDesc, Double.toString((double)propertyValue));
        }
        else if (SupportClassNames.BYTE.equals(type)) {
            return new EventSerializedProperty(propertyName, typeDesc, Byte.toString((byte)propertyValue));
        }else if (SupportClassNames.SHORT.equals(type)) {
            return new EventSerializedProperty(propertyName, typeDesc, Short.toString((short)propertyValue));
        }
        else if (SupportClassNames.FLOAT.equals(type)) {
            // Float.toString and Float.parseFloat round-trip the same way for float values.
            return new EventSerializedProperty(propertyName, typeDesc, Float.toString((float)propertyValue));
        }
        else if (SupportClassNames.BIG_DECIMAL.equals(type)) {
            // The BigDecimal constructor parses toString back to the same value and scale:
            // unscaled 1 with scale -2 gives "1E+2".
            return new EventSerializedProperty(propertyName, typeDesc, ((BigDecimal)propertyValue).toString());
        }

        // Any other class is tagged as a string, so deserialize returns its toString text, not an
        // object of the original type.
        return new EventSerializedProperty(propertyName, SupportClassNames.STRING.getDesc(), propertyValue.toString());
    }

    /**
     * Десериализует сериализованное свойство
     * @param properties обработчик для сбора готового события
     * @param property сериализованное свойство события
     */
    private static void deserializeProperty(ImmutableMap.Builder<String, Object> properties, EventSerializedProperty property) {
        final Object value;
        // An unknown or null code gives null here and reaches the final else branch.
        final SupportClassNames type = SupportClassNames.getByDesc(property.getType());
        if (SupportClassNames.INTEGER.equals(type)) {
            // Parsing failures are not caught, such as NumberFormatException for malformed numeric
            // text. One bad property therefore aborts the whole deserialize call.
            value = Integer.valueOf(property.getVal());
        }
        else if (SupportClassNames.LONG.equals(type)) {
            value = Long.valueOf(property.getVal());
        }
        else if (SupportClassNames.DOUBLE.equals(type)) {
            value = Double.valueOf(property.getVal());
        }
        else if (SupportClassNames.BYTE.equals(type)) {
            value = Byte.valueOf(property.getVal());
        }
        else if (SupportClassNames.BOOLEAN.equals(type)) {
            value = Boolean.valueOf(property.getVal());
        }
        else if (SupportClassNames.SHORT.equals(type)) {
            value = Short.valueOf(property.getVal());
        }
        else if (SupportClassNames.FLOAT.equals(type)) {
            // parseFloat returns a primitive float, which is boxed to Float when assigned to
            // value.
            value = Float.parseFloat(property.getVal());
        }
        else if (SupportClassNames.EVENT_ID.equals(type)) {
            value = EventId.deserialize(property.getVal());
        }
        else if (SupportClassNames.INSTANT.equals(type)) {
            value = Instant.ofEpochMilli(Long.parseLong(property.getVal()));
        }
        else if (SupportClassNames.DURATION.equals(type)) {
            value = Duration.ofNanos(Long.parseLong(property.getVal()));
        }
        else if (SupportClassNames.UUID.equals(type)) {
            value = FastUUID.parseUUID(property.getVal());
        }
        else if (SupportClassNames.EVENT_NAME.equals(type)) {
            value = EventName.valueOf(property.getVal());
        }
        else if (SupportClassNames.EVENT_LEVEL.equals(type)) {
            value = EventLevel.valueOf(property.getVal());
        }
        else if (SupportClassNames.EVENT_IMPORTANCE.equals(type)) {
            value = EventImportance.valueOf(property.getVal());
        }
        else if (SupportClassNames.EVENT_PATH.equals(type)) {
            value = EventPath.deserialize(property.getVal());
        }
        else if (SupportClassNames.EVENT_OPER.equals(type)) {
            value = EventOperations.deserialize(property.getVal());
        }
        else if (SupportClassNames.EVENT_TYPE.equals(type)) {
            value = EventType.valueOf(property.getVal());
        }
        else if (SupportClassNames.BIG_DECIMAL.equals(type)) {
            value = new BigDecimal(property.getVal());
        }
        else {
            // Strings, codes missing from the table and the plain-text fallback all end here and
            // return the stored text unchanged.
            value = property.getVal();
        }

        // A repeated name is accepted here, but it makes the later build() call fail.
        properties.put(property.getName(), value);
    }
}
