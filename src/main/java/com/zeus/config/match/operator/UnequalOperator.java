/*
 * Implements != as the negation of EqualOperator.isEqual. So "6" != "6.0" is false.
 */
package com.zeus.config.match.operator;

import android.text.TextUtils;

import com.zeus.config.match.model.ExpressionTerm;

/**
 * NE !=
 */
public class UnequalOperator implements Operator<ExpressionTerm.Comparison> {
    @Override
    public OperatorType getSymbol() {
        return OperatorType.UNEQUAL;
    }

    @Override
    public boolean evaluate(String elementValue, ExpressionTerm.Comparison comparison) {
        if (comparison == null) {
            return false;
        }
        String comparisonValue = comparison.getValue();
        // Empty values give false, not true, so an unset element matches neither == nor !=.
        if (TextUtils.isEmpty(elementValue) || TextUtils.isEmpty(comparisonValue)) {
            return false;
        }
        return !EqualOperator.isEqual(elementValue, comparisonValue);
    }
}
