package com.zeus.config.match.model;

import java.util.EnumMap;
import java.util.Map;

/**
 * Runtime values of the elements that conditions test. An element without a value gives null.
 */
public class ConfigContext {

    /**
     * EnumMap keeps one value per element: setting it again replaces the old value, and a null
     * element is rejected.
     */
    private final Map<ElementType, String> values = new EnumMap<ElementType, String>(ElementType.class);

    public void setElementValue(ElementType elementType, String value) {
        values.put(elementType, value);
    }

    public String getElementValue(ElementType elementType) {
        return values.get(elementType);
    }
}
