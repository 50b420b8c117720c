/*
 * Tests one condition rule against a context. Impl returns result.value when match is true.
 */
package com.zeus.config.match;

import com.zeus.config.match.model.ConditionRule;
import com.zeus.config.match.model.ConfigContext;
import com.zeus.config.match.model.MatchResult;

public interface ConfigMatcher {

    MatchResult match(ConfigContext configContext, ConditionRule conditionRule);
}
