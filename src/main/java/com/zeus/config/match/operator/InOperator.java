/*
 * Implements in. The element matches when it equals any listed item under EqualOperator.isEqual,
 * so numeric items match by value. isInList is shared with nin.
 */
package com.zeus.config.match.operator;

import android.text.TextUtils;

import com.zeus.config.match.model.ExpressionTerm;

/**
 * in: the element value equals one of the comma-separated values, e.g. "channel in oppo,vivo".
 */
public class InOperator implements Operator<ExpressionTerm.Comparison> {
    @Override
    public OperatorType getSymbol() {
        return OperatorType.IN;
    }

    @Override
    public boolean evaluate(String elementValue, ExpressionTerm.Comparison comparison) {
        if (comparison == null) {
            return false;
        }
        String comparisonValue = comparison.getValue();
        if (TextUtils.isEmpty(elementValue) || TextUtils.isEmpty(comparisonValue)) {
            return false;
        }
        return isInList(elementValue, comparisonValue);
    }

    /**
     * Items are trimmed; empty items are ignored.
     */
    static boolean isInList(String elementValue, String list) {
        // split drops trailing empty pieces, and the isEmpty check skips the inner ones. For
        // example, element "2" against "1, ,2.0" tries "1", skips the blank piece, and then
        // matches "2.0" by value.
        for (String item : list.split(OperatorType.LIST_SEPARATOR)) {
            item = item.trim();
            if (!item.isEmpty() && EqualOperator.isEqual(elementValue, item)) {
                return true;
            }
        }
        return false;
    }
}
