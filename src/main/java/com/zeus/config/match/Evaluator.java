/*
 * Tests one element's runtime value against a term of type T.
 */
package com.zeus.config.match;

public interface Evaluator<T> {

    boolean evaluate(String elementValue, T term);
}
