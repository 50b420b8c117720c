/*
 * Turns the text of one condition expression into a list of parsed T values.
 */
package com.zeus.config.match.parse;

import java.util.List;

public interface ConditionListParser<T> {

    List<T> parse(String condition);
}
