package com.zeus.config.match.operator;

/**
 * Comparison operators; getName() is the token written between element and value, with a space
 * on each side. The list operators take values separated by {@link #LIST_SEPARATOR}.
 */
public enum OperatorType {
    INCLUDE("include"),
    EXCLUDE("exclude"),
    IN("in"),
    NIN("nin"),
    EQUAL("=="),
    UNEQUAL("!="),
    GREATER_THAN(">"),
    LESS_THAN("<"),
    GREATER_THAN_EQUAL(">="),
    LESS_THAN_EQUAL("<=");

    /**
     * Splits the values of in and nin, which are trimmed after the split.
     */
    public static final String LIST_SEPARATOR = ",";

    private final String name;

    OperatorType(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
