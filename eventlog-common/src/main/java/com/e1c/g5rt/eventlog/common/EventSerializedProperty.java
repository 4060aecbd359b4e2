package com.e1c.g5rt.eventlog.common;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Сериализованное свойство события: имя, код типа и значение в текстовом виде
 *
 * @see EventSerializer
 */
public final class EventSerializedProperty {
    private final String name;
    private final String type;
    private final String val;

    /**
     * The JSON names match the getters, so Jackson writes and reads the property the same way.
     */
    @JsonCreator
    public EventSerializedProperty(@JsonProperty("name") String name, @JsonProperty("type") String type, //$NON-NLS-1$ //$NON-NLS-2$
            @JsonProperty("val") String val) { //$NON-NLS-1$
        this.name = name;
        this.type = type;
        this.val = val;
    }

    public String getName() {
        return name;
    }

    public String getType() {
        return type;
    }

    public String getVal() {
        return val;
    }
}
