/*
 * Parses a condition string into expression terms. The string is split on " && " into single
 * conditions. Each condition is split around the first operator token found, written with a space
 * on each side, into an element name and a comparison value. Element and operator names are mapped
 * to ElementType and OperatorType by exact, case-sensitive comparison with their getName values.
 * Conditions that cannot be parsed are logged and dropped.
 */
package com.zeus.config.match.parse;

import android.text.TextUtils;

import com.zeus.config.match.model.ElementType;
import com.zeus.config.match.model.ExpressionTerm;
import com.zeus.config.match.operator.OperatorType;
import com.zeus.core.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * expression parse
 *
 */
public class ExpressionParser implements ConditionListParser<ExpressionTerm> {

    private static final String LOG_TAG = "com.zeus.config.b.d.d";

    private ElementType parseElementType(String elementType) {
        // Returns null for any name that matches none of the listed ElementType names. The caller
        // then logs the element as unsupported and drops the condition.
        if (TextUtils.isEmpty(elementType)) {
            return null;
        }
        if (elementType.equals(ElementType.USER_LIST.getName())) {
            return ElementType.USER_LIST;
        } else if (elementType.equals(ElementType.USER_ID.getName())) {
            return ElementType.USER_ID;
        } else if (elementType.equals(ElementType.POSITION.getName())) {
            return ElementType.POSITION;
        } else if (elementType.equals(ElementType.CHANNEL.getName())) {
            return ElementType.CHANNEL;
        } else if (elementType.equals(ElementType.PAY_AMOUNT.getName())) {
            return ElementType.PAY_AMOUNT;
        } else if (elementType.equals(ElementType.PLAY_DURATION.getName())) {
            return ElementType.PLAY_DURATION;
        } else if (elementType.equals(ElementType.APP_VERSION.getName())) {
            return ElementType.APP_VERSION;
        } else if (elementType.equals(ElementType.AD_PLATFORM.getName())) {
            return ElementType.AD_PLATFORM;
        } else if (elementType.equals(ElementType.GAME_NAME.getName())) {
            return ElementType.GAME_NAME;
        } else if (elementType.equals(ElementType.DATE_YEAR.getName())) {
            return ElementType.DATE_YEAR;
        } else if (elementType.equals(ElementType.DATE_MONTH.getName())) {
            return ElementType.DATE_MONTH;
        } else if (elementType.equals(ElementType.DATE_DAY.getName())) {
            return ElementType.DATE_DAY;
        } else if (elementType.equals(ElementType.DATE_HOUR.getName())) {
            return ElementType.DATE_HOUR;
        } else if (elementType.equals(ElementType.DATE_MINUTE.getName())) {
            return ElementType.DATE_MINUTE;
        } else if (elementType.equals(ElementType.DATE_WEEK.getName())) {
            return ElementType.DATE_WEEK;
        } else if (elementType.equals(ElementType.APP_PUBLISHER.getName())) {
            return ElementType.APP_PUBLISHER;
        }
        return null;
    }

    private OperatorType parseOperatorType(String operatorType) {
        if (TextUtils.isEmpty(operatorType)) {
            return null;
        }

        // Returns null for any other name, and parseCondition then keeps the term but leaves it
        // without a comparison.
        if (operatorType.equals(OperatorType.INCLUDE.getName())) {
            return OperatorType.INCLUDE;
        } else if (operatorType.equals(OperatorType.EXCLUDE.getName())) {
            return OperatorType.EXCLUDE;
        } else if (operatorType.equals(OperatorType.IN.getName())) {
            return OperatorType.IN;
        } else if (operatorType.equals(OperatorType.NIN.getName())) {
            return OperatorType.NIN;
        } else if (operatorType.equals(OperatorType.EQUAL.getName())) {
            return OperatorType.EQUAL;
        } else if (operatorType.equals(OperatorType.UNEQUAL.getName())) {
            return OperatorType.UNEQUAL;
        } else if (operatorType.equals(OperatorType.GREATER_THAN.getName())) {
            return OperatorType.GREATER_THAN;
        } else if (operatorType.equals(OperatorType.LESS_THAN.getName())) {
            return OperatorType.LESS_THAN;
        } else if (operatorType.equals(OperatorType.GREATER_THAN_EQUAL.getName())) {
            return OperatorType.GREATER_THAN_EQUAL;
        } else if (operatorType.equals(OperatorType.LESS_THAN_EQUAL.getName())) {
            return OperatorType.LESS_THAN_EQUAL;
        }

        return null;
    }

    private String findOperatorToken(String expression) {

        if (TextUtils.isEmpty(expression)) {
            return null;
        }

        // Tokens are tried in this fixed order and the first one contained in the expression is
        // returned, so the order decides which operator wins when an expression contains several
        // tokens. Because each name needs a space on both sides, an operator written without those
        // spaces is not found.
        if (expression.contains(" " + OperatorType.INCLUDE.getName() + " ")) {
            return " " + OperatorType.INCLUDE.getName() + " ";
        } else if (expression.contains(" " + OperatorType.EXCLUDE.getName() + " ")) {
            return " " + OperatorType.EXCLUDE.getName() + " ";
        } else if (expression.contains(" " + OperatorType.IN.getName() + " ")) {
            return " " + OperatorType.IN.getName() + " ";
        } else if (expression.contains(" " + OperatorType.NIN.getName() + " ")) {
            return " " + OperatorType.NIN.getName() + " ";
        } else if (expression.contains(" " + OperatorType.EQUAL.getName() + " ")) {
            return " " + OperatorType.EQUAL.getName() + " ";
        } else if (expression.contains(" " + OperatorType.UNEQUAL.getName() + " ")) {
            return " " + OperatorType.UNEQUAL.getName() + " ";
        } else if (expression.contains(" " + OperatorType.GREATER_THAN.getName() + " ")) {
            return " " + OperatorType.GREATER_THAN.getName() + " ";
        } else if (expression.contains(" " + OperatorType.LESS_THAN.getName() + " ")) {
            return " " + OperatorType.LESS_THAN.getName() + " ";
        } else if (expression.contains(" " + OperatorType.GREATER_THAN_EQUAL.getName() + " ")) {
            return " " + OperatorType.GREATER_THAN_EQUAL.getName() + " ";
        } else if (expression.contains(" " + OperatorType.LESS_THAN_EQUAL.getName() + " ")) {
            return " " + OperatorType.LESS_THAN_EQUAL.getName() + " ";
        }

        return null;
    }

    private ExpressionTerm parseCondition(String condition) {

        // The condition passed in is never null, because parse only passes pieces from
        // String.split.
        String operatorToken = findOperatorToken(condition);
        if (TextUtils.isEmpty(operatorToken)) {
            LogUtils.w(LOG_TAG, "[condition format error] " + condition);
            return null;
        }
        // String.split reads the token as a regular expression and drops trailing empty strings. A
        // condition that holds the token twice splits into three parts. One that ends with the
        // token, with an element name and nothing after it, splits into one part. Both are
        // rejected.
        String[] conditionArray = condition.split(operatorToken);
        if (conditionArray.length != 2) {
            LogUtils.w(LOG_TAG, "[condition format error] " + condition);
            return null;
        }
        String elementTypeStr = conditionArray[0].trim();
        ElementType elementType = parseElement(elementTypeStr);
        if (elementType != null) {
            ExpressionTerm expressionTerm = new ExpressionTerm();
            expressionTerm.setElementType(elementType);

            // If the operator name is not recognised, the term is still returned but has no
            // comparison, and ExpressionEvaluator evaluates such a term as false.
            OperatorType operatorType = parseOperator(operatorToken.trim());
            if (operatorType != null) {
                ExpressionTerm.Comparison comparison = new ExpressionTerm.Comparison();
                comparison.setSymbol(operatorType);
                // The value is kept as text with its surrounding spaces removed, and each operator
                // decides later whether it is numeric.
                comparison.setValue(conditionArray[1].trim());
                expressionTerm.setComparison(comparison);
            } else {
                // not support
                LogUtils.w(LOG_TAG, "[don't support symbol] " + operatorToken);
            }

            return expressionTerm;
        } else {
            // not support
            LogUtils.w(LOG_TAG, "[don't support element] " + elementTypeStr);
        }
        return null;
    }

    private ElementType parseElement(String elementType) {
        if (TextUtils.isEmpty(elementType)) {
            return null;
        }
        return parseElementType(elementType);
    }

    private OperatorType parseOperator(String operatorType) {
        if (TextUtils.isEmpty(operatorType)) {
            return null;
        }
        return parseOperatorType(operatorType);
    }

    /**
     * 需要解析的配置信息 中必须使用 && 分割 条件
     */
    @Override
    public List<ExpressionTerm> parse(String condition) {
        if (TextUtils.isEmpty(condition)) {
            return null;
        }
        // The separator needs exactly one space on each side. "A && B" gives two conditions, while
        // "A&&B" stays one condition and is parsed as a whole.
        String[] conditions = condition.split(" && ");
        List<ExpressionTerm> terms = new ArrayList<>();

        for (String str : conditions) {
            // A condition that fails to parse is skipped, so the rule checks fewer terms. If none
            // parse, the returned list is empty rather than null; null comes only from empty
            // input.
            ExpressionTerm expressionTerm = parseCondition(str);
            if (expressionTerm != null) {
                terms.add(expressionTerm);
            }
        }

        return terms;
    }
}
