/*
 * Implements include as a plain substring test that is case-sensitive. For example, "1.2.3"
 * include "2.3" is true.
 */
package com.zeus.config.match.operator;

import android.text.TextUtils;

import com.zeus.config.match.model.ExpressionTerm;

/**
 * include: the element value contains the comparison text.
 */
public class IncludeOperator implements Operator<ExpressionTerm.Comparison> {
    @Override
    public OperatorType getSymbol() {
        return OperatorType.INCLUDE;
    }

    @Override
    public boolean evaluate(String elementValue, ExpressionTerm.Comparison comparison) {
        if (comparison == null) {
            return false;
        }
        String comparisonValue = comparison.getValue();
        // An empty value on either side gives false. Without this check, an empty comparison text
        // would match every value, because contains("") is always true.
        if (TextUtils.isEmpty(elementValue) || TextUtils.isEmpty(comparisonValue)) {
            return false;
        }
        return elementValue.contains(comparisonValue);
    }
}
