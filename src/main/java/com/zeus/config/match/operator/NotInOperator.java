/*
 * Implements nin as the negation of InOperator.isInList, after the same checks for empty values.
 */
package com.zeus.config.match.operator;

import android.text.TextUtils;

import com.zeus.config.match.model.ExpressionTerm;

/**
 * nin: the element value equals none of the comma-separated values.
 */
public class NotInOperator implements Operator<ExpressionTerm.Comparison> {
    @Override
    public OperatorType getSymbol() {
        return OperatorType.NIN;
    }

    @Override
    public boolean evaluate(String elementValue, ExpressionTerm.Comparison comparison) {
        if (comparison == null) {
            return false;
        }
        String comparisonValue = comparison.getValue();
        // Both sides must be non-empty, so an unset element gives false here instead of counting
        // as outside the list.
        if (TextUtils.isEmpty(elementValue) || TextUtils.isEmpty(comparisonValue)) {
            return false;
        }
        return !InOperator.isInList(elementValue, comparisonValue);
    }
}
