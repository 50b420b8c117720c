/*
 * Holds one parsed condition: the terms that must all match, and the value that is returned when a
 * matcher reports the rule as matching.
 */
package com.zeus.config.match.model;

import java.util.List;

/**
 * Parsed condition: the value applies when every term matches.
 */
public class ConditionRule {

    private List<ExpressionTerm> terms;
    private String value;

    public List<ExpressionTerm> getTerms() {
        return terms;
    }

    public void setTerms(List<ExpressionTerm> terms) {
        this.terms = terms;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
