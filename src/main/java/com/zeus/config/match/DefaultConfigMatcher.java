/*
 * Decides whether a config context satisfies one condition rule. It checks the rule's terms in
 * order against element values taken from the context, using an ExpressionEvaluator. A match
 * yields the rule's value, and a failed term yields null.
 */
package com.zeus.config.match;

import android.text.TextUtils;

import com.zeus.config.match.model.ConditionRule;
import com.zeus.config.match.model.ConfigContext;
import com.zeus.config.match.model.ExpressionTerm;
import com.zeus.config.match.model.MatchResult;

import java.util.List;
import java.util.Vector;

public class DefaultConfigMatcher implements ConfigMatcher {

    private Evaluator<ExpressionTerm> evaluator;

    public DefaultConfigMatcher() {
        evaluator = new ExpressionEvaluator();
    }

    // Evaluates the terms in order and stops at the first failing one;
    // terms whose element has no value are skipped.
    private void matchChain(ConfigContext context, Vector<ExpressionTerm> terms, MatchResult matchResult) {
        // The recursion ends here, and its depth equals the number of terms. Example: with terms
        // A, B and C, if A passes and B fails, match is set to true and then to false, and C is
        // never evaluated.
        if (terms.size() == 0) {
            return;
        }
        ExpressionTerm term = terms.get(0);
        if (evaluator != null) {
            String elementValue = context.getElementValue(term.getElementType());
            if (!TextUtils.isEmpty(elementValue)) {
                boolean result = evaluator.evaluate(elementValue, term);
                matchResult.match = result;
                if (!result) {
                    return;
                }
            }
            // A term whose element value is empty leaves match unchanged. If every term is skipped
            // this way, match keeps whatever value MatchResult started with.
            terms.remove(0);
            matchChain(context, terms, matchResult);
        }
    }

    @Override
    public MatchResult match(ConfigContext configContext, ConditionRule conditionRule) {
        MatchResult matchResult = new MatchResult();
        List<ExpressionTerm> terms = conditionRule.getTerms();
        if (terms != null && terms.size() > 0) {
            // Copying the terms into a Vector lets matchChain remove them without changing the
            // rule's own list.
            Vector<ExpressionTerm> chains = new Vector<ExpressionTerm>(terms);
            matchChain(configContext, chains, matchResult);
        }
        matchResult.value = matchResult.match ? conditionRule.getValue() : null;
        return matchResult;
    }
}
