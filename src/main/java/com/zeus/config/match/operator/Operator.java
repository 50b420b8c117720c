/*
 * A comparison that names its OperatorType and tests an element value.
 */
package com.zeus.config.match.operator;

public interface Operator<T> {

    OperatorType getSymbol();

    boolean evaluate(String elementValue, T comparison);
}
