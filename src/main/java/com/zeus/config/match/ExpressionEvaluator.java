/*
 * Evaluates one expression term against an element value. It looks up the operator registered for
 * the term's comparison symbol and passes the work to it. The constructor registers ten operators
 * keyed by OperatorType, and registerOperator can add one or replace one later. An unknown symbol,
 * an empty value, a missing comparison, or an exception thrown during evaluation all give false.
 */
package com.zeus.config.match;

import android.text.TextUtils;

import com.zeus.config.match.model.ExpressionTerm;
import com.zeus.config.match.operator.EqualOperator;
import com.zeus.config.match.operator.ExcludeOperator;
import com.zeus.config.match.operator.GreaterThanEqualOperator;
import com.zeus.config.match.operator.GreaterThanOperator;
import com.zeus.config.match.operator.IncludeOperator;
import com.zeus.config.match.operator.InOperator;
import com.zeus.config.match.operator.LessThanEqualOperator;
import com.zeus.config.match.operator.LessThanOperator;
import com.zeus.config.match.operator.NotInOperator;
import com.zeus.config.match.operator.Operator;
import com.zeus.config.match.operator.OperatorType;
import com.zeus.config.match.operator.UnequalOperator;
import com.zeus.core.utils.LogUtils;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 *
 * expression calculation
 *
 */
public class ExpressionEvaluator implements Evaluator<ExpressionTerm> {

    private static final String LOG_TAG = "com.zeus.config.b.a.c";
    /**
     * ConcurrentHashMap rejects null keys and values, which is why registerOperator skips any
     * operator that has no symbol.
     */
    private Map<OperatorType, Operator<ExpressionTerm.Comparison>> operators = new ConcurrentHashMap<OperatorType, Operator<ExpressionTerm.Comparison>>();
    
    public ExpressionEvaluator() {
        registerOperator(new IncludeOperator());
        registerOperator(new UnequalOperator());
        registerOperator(new NotInOperator());
        registerOperator(new ExcludeOperator());
        registerOperator(new GreaterThanOperator());
        registerOperator(new GreaterThanEqualOperator());
        registerOperator(new LessThanOperator());
        registerOperator(new LessThanEqualOperator());
        registerOperator(new InOperator());
        registerOperator(new EqualOperator());
    }

    private boolean evaluateSymbol(String elementValue, ExpressionTerm.Comparison comparison) {

        // This is checked here as well as in each operator, so a missing comparison is rejected
        // before the map lookup.
        if (TextUtils.isEmpty(elementValue) || comparison == null) {
            return false;
        }

        // A null symbol makes this lookup throw NullPointerException, which evaluate catches and
        // turns into false.
        Operator<ExpressionTerm.Comparison> operator = operators.get(comparison.getSymbol());
        if (operator != null) {
            LogUtils.d(LOG_TAG, "[expression execute start] " + "elementValue=" + elementValue + ","
                    + "Symbol=" + comparison.getSymbol() + "," + "SymbolValue=" + comparison.getValue());
            boolean result = operator.evaluate(elementValue, comparison);
            LogUtils.d(LOG_TAG, "[expression execute end] result=" + result);
            return result;
        }else{
            LogUtils.w(LOG_TAG, "[don't support symbol] " +comparison.getSymbol());
            // not support
        }

        return false;
    }

    public void registerOperator(Operator<ExpressionTerm.Comparison> operator) {
        if (operator != null && operator.getSymbol() != null) {
            // A later operator with the same symbol replaces the earlier one.
            operators.put(operator.getSymbol(), operator);
        }
    }

    @Override
    public boolean evaluate(String elementValue, ExpressionTerm term) {
        // A null term also ends as a caught exception, so callers get false instead of an
        // exception.
        try{
            return evaluateSymbol(elementValue, term.getComparison());
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
}
