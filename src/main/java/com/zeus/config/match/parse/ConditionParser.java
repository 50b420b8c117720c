/*
 * Turns one server condition, meaning its expression and value, into a T.
 */
package com.zeus.config.match.parse;

import com.zeus.config.entity.ConfigInfo;

public interface ConditionParser<T> {

    T parse(ConfigInfo.Condition condition);
}
