/*
 * Maps one row of the general_configurations table, keyed by its "key" column, to a named setting
 * with its group, value, fallback default, ordering index, type and min/max bounds, all held as
 * strings except the index. Readers go through getValue, which hands back the default whenever no
 * value is stored. getBundleKey joins group and key into a dotted lookup key.
 */
package me.brilano.dto.configuration;

import java.util.StringJoiner;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * Entity class representing a general configuration entry that contains a "key"
 * (name of the configuration) and its "value" (the value of the configuration)
 *
**/
@Entity
@Table(name = "general_configurations")
public class GeneralConfiguration {
    @Id
    @Column(name = "\"key\"", updatable = false, nullable = false)
    private String key;
    private String configurationGroup;

    @Column(name = "\"value\"", updatable = true, nullable = true)
    private String value;

    private String comment;
    private String defaultValue;
    /**
     * Primitive int, so it is 0 for an entity built with the no-arg constructor until set.
     */
    private int index;
    private String type;
    private String minValue;
    private String maxValue;

    /**
     * No-arg constructor that JPA needs to instantiate entities when loading rows.
     */
    public GeneralConfiguration() {

    }

    /**
     * Parameter order (group, key, comment, default, value, ...) differs from field order, and
     * most arguments are Strings, so positional mix-ups compile silently.
     */
    public GeneralConfiguration(String configurationGroup, String key, String comment, String defaultValue, String value, int index, String type, String minValue, String maxValue) {
        this.configurationGroup = configurationGroup;
        this.key = key;
        this.value = value;
        this.comment = comment;
        this.defaultValue = defaultValue;
        this.index = index;
        this.type = type;
        this.minValue = minValue;
        this.maxValue = maxValue;
    }

    public String getValue() {
        // Only null triggers the fallback: value null with defaultValue "10" returns "10", but an
        // empty value "" is returned as "".
        if ( value == null )
            return defaultValue;
        else
            return value;
    }

    public String getKey() {
        return key;
    }

    public void setGc_key(String key) {
        this.key = key;
    }

    public String getConfigurationGroup() {
        return configurationGroup;
    }

    public void setConfigurationGroup(String configurationGroup) {
        this.configurationGroup = configurationGroup;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getGc_comment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public String getDefaultValue() {
        return defaultValue;
    }

    public void setDefaultValue(String defaultValue) {
        this.defaultValue = defaultValue;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getMinValue() {
        return minValue;
    }

    public void setMinValue(String minValue) {
        this.minValue = minValue;
    }

    public String getMaxValue() {
        return maxValue;
    }

    public void setMaxValue(String maxValue) {
        this.maxValue = maxValue;
    }

    @Override
    public String toString() {
        return new StringJoiner(", ", GeneralConfiguration.class.getSimpleName() + "[", "]")
                .add("key='" + key + "'")
                .add("configurationGroup='" + configurationGroup + "'")
                .add("value='" + value + "'")
                .add("comment='" + comment + "'")
                .add("defaultValue='" + defaultValue + "'")
                .add("index=" + index)
                .add("type='" + type + "'")
                .add("minValue='" + minValue + "'")
                .add("maxValue='" + maxValue + "'")
                .toString();
    }

    /**
     * Example: group "alarms" and key "timeout" give "configuration.alarms.timeout"; a null group
     * yields "configuration.null.timeout".
     */
    public String getBundleKey () {
        return "configuration" + "." + getConfigurationGroup() + "." + getKey();
    }
}
