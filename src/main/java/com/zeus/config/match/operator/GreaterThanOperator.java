/*
 * Implements > on numeric strings for terms whose symbol is GREATER_THAN. Each side is read as a
 * float when it contains a dot and NumberUtils.isFloat accepts it. Otherwise it is read as a long
 * when NumberUtils.isInteger accepts it. Anything else, an empty side or a missing comparison
 * gives false.
 */
package com.zeus.config.match.operator;

import android.text.TextUtils;

import com.zeus.config.match.model.ExpressionTerm;
import com.zeus.core.utils.NumberUtils;

/**
 * GT >
 *
 */
public class GreaterThanOperator implements Operator<ExpressionTerm.Comparison> {
    @Override
    public OperatorType getSymbol() {
        return OperatorType.GREATER_THAN;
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

        // "10" > "9.5" takes the long branch for the element and the float branch for the value,
        // so it compares 10 with 9.5 and is true. A value such as "abc" fits neither branch and
        // falls through to false.
        if (elementValue.contains(".") && NumberUtils.isFloat(elementValue)) {
            float f1 = Float.valueOf(elementValue);
            if (comparisonValue.contains(".") && NumberUtils.isFloat(comparisonValue)) {
                float f2 = Float.valueOf(comparisonValue);
                return f1 > f2;
            } else if (NumberUtils.isInteger(comparisonValue)) {
                long d2 = Long.valueOf(comparisonValue);
                return f1 > d2;
            }
        } else if (NumberUtils.isInteger(elementValue)) {
            long d1 = Long.valueOf(elementValue);
            if (comparisonValue.contains(".") && NumberUtils.isFloat(comparisonValue)) {
                float f2 = Float.valueOf(comparisonValue);
                return d1 > f2;
            } else if (NumberUtils.isInteger(comparisonValue)) {
                long d2 = Long.valueOf(comparisonValue);
                return d1 > d2;
            }
        }
        return false;
    }
}
