/*
 * Implements ==. An element matches when both texts are non-empty and isEqual agrees. isEqual is
 * shared with the in, nin and != operators, so they all compare numbers by value.
 */
package com.zeus.config.match.operator;

import android.text.TextUtils;

import com.zeus.config.match.model.ExpressionTerm;
import com.zeus.core.utils.NumberUtils;

/**
 * EQ ==
 */
public class EqualOperator implements Operator<ExpressionTerm.Comparison> {
    @Override
    public OperatorType getSymbol() {
        return OperatorType.EQUAL;
    }

    @Override
    public boolean evaluate(String elementValue, ExpressionTerm.Comparison comparison) {
        if (comparison == null) {
            return false;
        }
        String comparisonValue = comparison.getValue();
        // An empty value on either side never matches, so an unset element fails == instead of
        // equalling an empty value.
        if (TextUtils.isEmpty(elementValue) || TextUtils.isEmpty(comparisonValue)) {
            return false;
        }
        return isEqual(elementValue, comparisonValue);
    }

    /**
     * Two numbers compare by value ("6" equals "6.0"), anything else as exact text.
     */
    static boolean isEqual(String value1, String value2) {
        // When both values are integers they are compared as long values, which stays exact even
        // beyond the precision of a double.
        if (NumberUtils.isInteger(value1) && NumberUtils.isInteger(value2)) {
            return Long.valueOf(value1).longValue() == Long.valueOf(value2).longValue();
        }
        // Reached when at least one value has a fraction. Both values are then compared as
        // doubles.
        if (isNumeric(value1) && isNumeric(value2)) {
            return Double.valueOf(value1).doubleValue() == Double.valueOf(value2).doubleValue();
        }
        // Text that is not numeric is compared exactly, and case counts.
        return value1.equals(value2);
    }

    private static boolean isNumeric(String value) {
        return NumberUtils.isInteger(value) || NumberUtils.isFloat(value);
    }
}
