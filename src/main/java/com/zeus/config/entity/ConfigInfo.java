package com.zeus.config.entity;

import java.util.List;

/**
 * One remote-config item as the server sends it: a key, its default value and the conditions
 * that may give another value.
 */
public class ConfigInfo {

    /**
     * Impl indexes items by this key.
     */
    private String key;
    /**
     * The value returned when no condition matches.
     */
    private String value;
    private List<Condition> conditions;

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

    public List<Condition> getConditions() {
        return conditions;
    }

    public void setConditions(List<Condition> conditions) {
        this.conditions = conditions;
    }

    /**
     * A value that applies when every clause of exp holds; clauses are joined by {@code " && "}.
     */
    public static class Condition {

        /**
         * Each clause is element, operator token and value, separated by spaces, e.g. "channel in
         * oppo,vivo && date_hour >= 20".
         */
        private String exp;
        private String value;

        public String getExp() {
            return exp;
        }

        public void setExp(String exp) {
            this.exp = exp;
        }

        public String getValue() {
            return value;
        }

        public void setValue(String value) {
            this.value = value;
        }
    }
}
