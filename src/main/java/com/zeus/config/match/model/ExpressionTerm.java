package com.zeus.config.match.model;

import com.zeus.config.match.operator.OperatorType;

/**
 * One clause of a condition: an element and the comparison applied to its value.
 */
public class ExpressionTerm {

    private ElementType elementType;
    private Comparison comparison;

    public ElementType getElementType() {
        return elementType;
    }

    public void setElementType(ElementType elementType) {
        this.elementType = elementType;
    }

    /**
     * Null when the clause named an unsupported operator.
     */
    public Comparison getComparison() {
        return comparison;
    }

    public void setComparison(Comparison comparison) {
        this.comparison = comparison;
    }

    /**
     * Every shown operator returns false for a null comparison, so a clause with an unsupported
     * operator never matches.
     */
    public static class Comparison {

        private OperatorType symbol;
        /**
         * Numeric meaning depends on the operator: == compares "6" and "6.0" as numbers.
         */
        private String value;

        public OperatorType getSymbol() {
            return symbol;
        }

        public void setSymbol(OperatorType symbol) {
            this.symbol = symbol;
        }

        /**
         * The right-hand side as raw text.
         */
        public String getValue() {
            return value;
        }

        public void setValue(String value) {
            this.value = value;
        }
    }
}
