/*
 * Describes one field of an HRU controller: its alias, tag, device address, bounds and scaling. It
 * also stores the last reading as text. generateFieldValue turns a raw integer from the device
 * into that text using the field type, precision and gap. clone gives a field-by-field copy whose
 * value can be set on its own.
 */
package me.brilano.dto.data;

import java.util.StringJoiner;

import me.brilano.dto.constants.HruFieldType;

/**
 * One field of an HRU controller as the metadata files describe it, and the value last read for it.
 */
public class HruControllerFieldInfo implements Cloneable {

    private String alias;
    private String tagName;
    private String description;
    private boolean readOnly;
    private String type;
    /**
     * Divisor for register readings; the default of 1 leaves a raw number unscaled, e.g. 215
     * becomes "215.0".
     */
    private int precision = 1;
    /**
     * Offset subtracted from a raw register reading before it is divided by precision; it is 0
     * unless set.
     */
    private int gap;
    private HruFieldType fieldType;
    private float min;
    private float max;
    private float step;
    private String sdcFieldName;
    /**
     * Device address of the coil or register this field is read from.
     */
    private int address;
    /**
     * Last reading as text; it is null until generateFieldValue or setValue runs.
     */
    private String value;

    /**
     * Keeps the reading as text. A coil keeps its 1 or 0; a register gives back the value that
     * HruServiceImpl writes as value x precision + gap, e.g. 215 with precision 10 gives "21.5".
     */
    public void generateFieldValue(int raw) {
        // Every fieldType other than COIL, including null, is scaled as a register.
        if (fieldType == HruFieldType.COIL) {
            value = String.valueOf(raw);
        } else {
            // The subtraction is done in int, and the float cast makes the division keep
            // fractions, e.g. raw 250, gap 40 and precision 10 give (250-40)/10 = "21.0".
            value = String.valueOf((raw - gap) / (float) precision);
        }
    }

    /**
     * A shallow copy is enough, since every field is a String, a primitive or an enum, so setting
     * the copy's value leaves the original unchanged.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    public String getAlias() {
        return alias;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    public String getTagName() {
        return tagName;
    }

    public void setTagName(String tagName) {
        this.tagName = tagName;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public boolean isReadOnly() {
        return readOnly;
    }

    public void setReadOnly(boolean readOnly) {
        this.readOnly = readOnly;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public int getPrecision() {
        return precision;
    }

    public void setPrecision(int precision) {
        this.precision = precision;
    }

    public int getGap() {
        return gap;
    }

    public void setGap(int gap) {
        this.gap = gap;
    }

    public HruFieldType getFieldType() {
        return fieldType;
    }

    public void setFieldType(HruFieldType fieldType) {
        this.fieldType = fieldType;
    }

    public float getMin() {
        return min;
    }

    public void setMin(float min) {
        this.min = min;
    }

    public float getMax() {
        return max;
    }

    public void setMax(float max) {
        this.max = max;
    }

    public float getStep() {
        return step;
    }

    public void setStep(float step) {
        this.step = step;
    }

    public String getSdcFieldName() {
        return sdcFieldName;
    }

    public void setSdcFieldName(String sdcFieldName) {
        this.sdcFieldName = sdcFieldName;
    }

    public int getAddress() {
        return address;
    }

    public void setAddress(int address) {
        this.address = address;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    @Override
    public String toString() {
        // Lists only what identifies the field and its current value, leaving bounds and scaling
        // out.
        return new StringJoiner(", ", HruControllerFieldInfo.class.getSimpleName() + "[", "]")
                .add("alias='" + alias + "'")
                .add("tagName='" + tagName + "'")
                .add("type='" + type + "'")
                .add("fieldType=" + fieldType)
                .add("address=" + address)
                .add("value='" + value + "'")
                .toString();
    }
}
