/*
 * Builds a ConditionRule from one raw condition. The expression text is trimmed and split into
 * terms by the expression parser, which is ExpressionParser unless another is supplied. The
 * trimmed value is stored as the rule's result. A condition missing its expression or its value
 * gives null.
 */
package com.zeus.config.match.parse;

import android.text.TextUtils;

import com.zeus.config.entity.ConfigInfo;
import com.zeus.config.match.model.ConditionRule;
import com.zeus.config.match.model.ExpressionTerm;

public class DefaultConditionParser implements ConditionParser<ConditionRule> {

    private ConditionListParser<ExpressionTerm> expressionParser;

    public DefaultConditionParser() {
        this(null);
    }

    public DefaultConditionParser(ConditionListParser<ExpressionTerm> expressionParser) {
        this.expressionParser = expressionParser == null ? new ExpressionParser() : expressionParser;
    }

    @Override
    public ConditionRule parse(ConfigInfo.Condition ruleInfo) {
        if (ruleInfo == null || TextUtils.isEmpty(ruleInfo.getExp()) || TextUtils.isEmpty(ruleInfo.getValue())) {
            return null;
        }
        ConditionRule conditionRule = new ConditionRule();
        // An expression made only of spaces is empty after trimming, so ExpressionParser returns
        // null terms for it.
        conditionRule.setTerms(expressionParser.parse(ruleInfo.getExp().trim()));
        conditionRule.setValue(ruleInfo.getValue().trim());
        return conditionRule;
    }
}
