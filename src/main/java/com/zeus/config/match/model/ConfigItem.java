/*
 * Holds one parsed config item. Impl.getString returns value when no rule matches. The conditions
 * are tried in list order and the first match wins. Impl skips matching when conditions is null or
 * empty.
 */
package com.zeus.config.match.model;

import java.util.List;

/**
 * Parsed config item. conditions is null when the item has none.
 */
public class ConfigItem {

    private String key;
    private String value;
    private List<ConditionRule> conditions;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public List<ConditionRule> getConditions() {
        return conditions;
    }

    public void setConditions(List<ConditionRule> conditions) {
        this.conditions = conditions;
    }
}
