/*
 * Turns a raw ConfigInfo into a ConfigItem with a trimmed key, a trimmed value, and the condition
 * rules parsed from its conditions. The rules come from a ConditionParser, which is
 * DefaultConditionParser when none is given. An entry without a key or a value gives null.
 */
package com.zeus.config.match.parse;

import android.text.TextUtils;

import com.zeus.config.entity.ConfigInfo;
import com.zeus.config.match.model.ConditionRule;
import com.zeus.config.match.model.ConfigItem;
import com.zeus.config.util.CollectionUtils;

import java.util.ArrayList;
import java.util.List;

public class ConfigItemParser implements ItemParser<ConfigItem> {

    private ConditionParser<ConditionRule> conditionParser;

    public ConfigItemParser() {
        this(null);
    }

    public ConfigItemParser(ConditionParser<ConditionRule> conditionParser) {
        this.conditionParser = conditionParser == null ? new DefaultConditionParser() : conditionParser;
    }

    @Override
    public ConfigItem parse(ConfigInfo configInfo) {
        if (configInfo != null && !TextUtils.isEmpty(configInfo.getKey()) && !TextUtils.isEmpty(configInfo.getValue())) {
            List<ConfigInfo.Condition> ruleInfoList = configInfo.getConditions();
            // This stays null when there are no conditions. Otherwise it holds only the conditions
            // the parser accepted, so it is an empty list when all of them are rejected.
            List<ConditionRule> conditionRules = null;
            if (!CollectionUtils.isEmpty(ruleInfoList)) {
                conditionRules = new ArrayList<>();
                for (ConfigInfo.Condition ruleInfo : ruleInfoList) {
                    if (conditionParser != null) {
                        ConditionRule conditionRule = conditionParser.parse(ruleInfo);
                        if (conditionRule != null) {
                            conditionRules.add(conditionRule);
                        }
                    }
                }
            }
            ConfigItem configItem = new ConfigItem();
            // Emptiness was checked before trimming, so a key or value made only of spaces becomes
            // an empty string here.
            configItem.setKey(configInfo.getKey().trim());
            configItem.setValue(configInfo.getValue().trim());
            configItem.setConditions(conditionRules);
            return configItem;
        }
        return null;
    }
}
