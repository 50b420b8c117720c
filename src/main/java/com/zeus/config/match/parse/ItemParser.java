/*
 * Turns one ConfigInfo record, as the server sends it, into a parsed T.
 */
package com.zeus.config.match.parse;

import com.zeus.config.entity.ConfigInfo;

public interface ItemParser<T> {

    T parse(ConfigInfo configInfo);
}
