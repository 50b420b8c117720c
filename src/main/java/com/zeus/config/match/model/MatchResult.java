/*
 * Matcher output. Impl reads value only when match is true.
 */
package com.zeus.config.match.model;

public class MatchResult {

    public boolean match;
    public String value;
}
