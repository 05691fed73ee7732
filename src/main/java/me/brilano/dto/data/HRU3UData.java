/*
 * Holds readings for an HRU_3U unit. Vapor, water and liquid pressures and temperatures,
 * solenoideValve, valveControl and four buffer values are primitive floats, while three pumps'
 * display values and statuses are nullable wrappers. HRUData.generateData can invoke these setters
 * by reflection, passing a parsed Float, or a parsed Integer for BIT and BIT_ALARM fields.
 * Equality and hashing defer to HRUData after an exact-class check.
 */
package me.brilano.dto.data;

import java.util.StringJoiner;

import me.brilano.dto.constants.HruType;

public class HRU3UData extends HRUData{

    /**
     * With no access modifier these primitive fields are package-private. A float defaults to 0,
     * so a value never set cannot be told apart from a reading of zero.
     */
    float inletVaporPressure;
    float inletVaporTemperature;
    float outletWaterTemprature;
    float outletLiquidPressure;
    float outletLiquidTemperature;
    /**
     * Wrapper types start as null until set, unlike the primitive fields around them.
     */
    private Float pumpADisplay;
    private Float pumpBDisplay;
    private Float pumpCDisplay;
    private Integer pumpAStatus;
    private Integer pumpBStatus;
    private Integer pumpCStatus;
    float solenoideValve;
    float inletWaterTemprature;
    float valveControl;
    float bufferLowStatus;
    float bufferMediumLowStatus;
    float bufferMediumStatus ;
    float bufferHighStatus;

    /**
     * HRUData stores HRU_3U's name as hruType and tags the entity as an HRU component.
     */
    public HRU3UData() {
        super(HruType.HRU_3U);
    }


    @Override
    public String toString() {
        // Prints identity, component and the raw fields map only; none of the typed readings
        // declared in this class appear.
        return new StringJoiner(", ", HRU3UData.class.getSimpleName() + "[", "]")
                .add("id=" + id)
                .add("topologyId=" + topologyId)
                .add("dataCenterComponent=" + dataCenterComponent)
                .add("fields=" + fields)
                .toString();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        // Equality rests on base-class state only, after the exact-class check above.
        return super.equals(o);
    }

    @Override
    public int hashCode() {
        return super.hashCode();
    }

    public float getInletVaporPressure() {
        return inletVaporPressure;
    }

    /**
     * Takes a primitive float: Method.invoke unwraps the Float that generateData passes into this
     * parameter.
     */
    public void setInletVaporPressure(float inletVaporPressure) {
        this.inletVaporPressure = inletVaporPressure;
    }

    public float getInletVaporTemperature() {
        return inletVaporTemperature;
    }

    public void setInletVaporTemperature(float inletVaporTemperature) {
        this.inletVaporTemperature = inletVaporTemperature;
    }

    public float getOutletWaterTemprature() {
        return outletWaterTemprature;
    }

    public void setOutletWaterTemprature(float outletWaterTemprature) {
        this.outletWaterTemprature = outletWaterTemprature;
    }

    public float getOutletLiquidPressure() {
        return outletLiquidPressure;
    }

    public void setOutletLiquidPressure(float outletLiquidPressure) {
        this.outletLiquidPressure = outletLiquidPressure;
    }

    public float getOutletLiquidTemperature() {
        return outletLiquidTemperature;
    }

    public void setOutletLiquidTemperature(float outletLiquidTemperature) {
        this.outletLiquidTemperature = outletLiquidTemperature;
    }

    public float getSolenoideValve() {
        return solenoideValve;
    }

    public void setSolenoideValve(float solenoideValve) {
        this.solenoideValve = solenoideValve;
    }

    public float getInletWaterTemprature() {
        return inletWaterTemprature;
    }

    public void setInletWaterTemprature(float inletWaterTemprature) {
        this.inletWaterTemprature = inletWaterTemprature;
    }

    public float getValveControl() {
        return valveControl;
    }

    public void setValveControl(float valveControl) {
        this.valveControl = valveControl;
    }

    public float getBufferLowStatus() {
        return bufferLowStatus;
    }

    /**
     * If generateData treats this field as BIT or BIT_ALARM it passes an Integer, and
     * Method.invoke widens it to float, so "1" arrives as 1.0f.
     */
    public void setBufferLowStatus(float bufferLowStatus) {
        this.bufferLowStatus = bufferLowStatus;
    }

    public float getBufferMediumLowStatus() {
        return bufferMediumLowStatus;
    }

    public void setBufferMediumLowStatus(float bufferMediumLowStatus) {
        this.bufferMediumLowStatus = bufferMediumLowStatus;
    }

    public float getBufferMediumStatus() {
        return bufferMediumStatus;
    }

    public void setBufferMediumStatus(float bufferMediumStatus) {
        this.bufferMediumStatus = bufferMediumStatus;
    }

    public float getBufferHighStatus() {
        return bufferHighStatus;
    }

    public void setBufferHighStatus(float bufferHighStatus) {
        this.bufferHighStatus = bufferHighStatus;
    }

    public Float getPumpADisplay() {
        return pumpADisplay;
    }

    /**
     * Wrapper parameter: generateData supplies a Float here for any non-bit raw field type.
     */
    public void setPumpADisplay(Float pumpADisplay) {
        this.pumpADisplay = pumpADisplay;
    }

    public Float getPumpBDisplay() {
        return pumpBDisplay;
    }

    public void setPumpBDisplay(Float pumpBDisplay) {
        this.pumpBDisplay = pumpBDisplay;
    }

    public Float getPumpCDisplay() {
        return pumpCDisplay;
    }

    public void setPumpCDisplay(Float pumpCDisplay) {
        this.pumpCDisplay = pumpCDisplay;
    }

    public Integer getPumpAStatus() {
        return pumpAStatus;
    }

    /**
     * Integer parameter: Method.invoke does not convert a Float to Integer. Through generateData
     * this setter therefore works only for BIT or BIT_ALARM fields; otherwise the invocation
     * throws and generateData logs the error.
     */
    public void setPumpAStatus(Integer pumpAStatus) {
        this.pumpAStatus = pumpAStatus;
    }

    public Integer getPumpBStatus() {
        return pumpBStatus;
    }

    public void setPumpBStatus(Integer pumpBStatus) {
        this.pumpBStatus = pumpBStatus;
    }

    public Integer getPumpCStatus() {
        return pumpCStatus;
    }

    public void setPumpCStatus(Integer pumpCStatus) {
        this.pumpCStatus = pumpCStatus;
    }
}
