/*
 * Holds one reading from a water-type HRU: float gauges for pumps, valve, vapour, liquid and
 * water, integer pump statuses, and three buffer status flags. The constructor fixes the HRU type,
 * and calculateBufferLevel turns the three buffer flags into a single transient bufferLevel.
 * Equality and hashing are left to the inherited fields once the runtime class matches, so two
 * readings with different gauge values can still be equal.
 */
package me.brilano.dto.data;

import java.util.StringJoiner;

import javax.persistence.Column;
import javax.persistence.Transient;

import me.brilano.dto.constants.HruType;

public class HRUWaterData extends HRUData {

    private Float pumpADisplay;

    private Float pumpBDisplay;

    private Float pumpCDisplay;

    private Float valveControl;

    private Float inletVaporTemperature;

    private Float outletLiquidTemperature;

    private Float outletLiquidPressure;

    private Float inletVaporPressure;

    private Float outletWaterPressure;

    private Float inletWaterPressure;

    private Float inletWaterTemprature;

    /**
     * Unlike the other readings this is a primitive float, so an unset value reads as 0.0 rather
     * than null, and toString does not list it.
     */
    private float outletWaterTemprature;

    /**
     * The three pump statuses carry explicit column names; the other fields fall back to whatever
     * default naming applies.
     */
    @Column(name = "pump_a_status")
    private Integer pumpAStatus;

    @Column(name = "pump_b_status")
    private Integer pumpBStatus;

    @Column(name = "pump_c_status")
    private Integer pumpCStatus;

    /**
     * The three buffer flags are the inputs to calculateBufferLevel.
     */
    private Integer bufferHighStatus;

    private Integer bufferMediumStatus;

    private Integer bufferLowStatus;

    /**
     * Not persisted; it only holds a value after calculateBufferLevel or setBufferLevel has run on
     * this instance.
     */
    @Transient
    private Integer bufferLevel;

    public HRUWaterData() {
        // Every instance reports HRU_WATER as its type, so callers never set it.
        super(HruType.HRU_WATER);
    }

    @Override
    public void calculateBufferLevel() {
        // If any flag is null nothing is assigned, so bufferLevel keeps its earlier value, which
        // is null on a fresh object.
        if(bufferHighStatus != null && bufferMediumStatus != null && bufferLowStatus != null) {
            this.bufferLevel = bufferHighStatus + bufferMediumStatus + bufferLowStatus;
        }
    }

    public Integer getBufferLevel() {
        return bufferLevel;
    }

    public void setBufferLevel(Integer bufferLevel) {
        this.bufferLevel = bufferLevel;
    }

    public Float getInletVaporTemperature() {
        return inletVaporTemperature;
    }

    public void setInletVaporTemperature(Float inletVaporTemperature) {
        this.inletVaporTemperature = inletVaporTemperature;
    }

    public Float getOutletLiquidPressure() {
        return outletLiquidPressure;
    }

    public void setOutletLiquidPressure(Float outletLiquidPressure) {
        this.outletLiquidPressure = outletLiquidPressure;
    }

    public Float getInletVaporPressure() {
        return inletVaporPressure;
    }

    public void setInletVaporPressure(Float inletVaporPressure) {
        this.inletVaporPressure = inletVaporPressure;
    }

    public Integer getPumpAStatus() {
        return pumpAStatus;
    }

    public void setPumpAStatus(Integer pumpAStatus) {
        this.pumpAStatus = pumpAStatus;
    }

    public Integer getPumpBStatus() {
        return pumpBStatus;
    }

    public void setPumpBStatus(Integer pumpBStatus) {
        this.pumpBStatus = pumpBStatus;
    }

    public Integer getBufferHighStatus() {
        return bufferHighStatus;
    }

    public void setBufferHighStatus(Integer bufferHighStatus) {
        this.bufferHighStatus = bufferHighStatus;
    }

    public Integer getBufferMediumStatus() {
        return bufferMediumStatus;
    }

    public void setBufferMediumStatus(Integer bufferMediumStatus) {
        this.bufferMediumStatus = bufferMediumStatus;
    }

    public Integer getBufferLowStatus() {
        return bufferLowStatus;
    }

    public void setBufferLowStatus(Integer bufferLowStatus) {
        this.bufferLowStatus = bufferLowStatus;
    }

    public Float getOutletWaterPressure() {
        return outletWaterPressure;
    }

    public void setOutletWaterPressure(Float outletWaterPressure) {
        this.outletWaterPressure = outletWaterPressure;
    }

    public Float getInletWaterPressure() {
        return inletWaterPressure;
    }

    public void setInletWaterPressure(Float inletWaterPressure) {
        this.inletWaterPressure = inletWaterPressure;
    }

    public Integer getPumpCStatus() {
        return pumpCStatus;
    }

    public void setPumpCStatus(Integer pumpCStatus) {
        this.pumpCStatus = pumpCStatus;
    }

    public Float getInletWaterTemprature() {
        return inletWaterTemprature;
    }

    public void setInletWaterTemprature(Float inletWaterTemprature) {
        this.inletWaterTemprature = inletWaterTemprature;
    }

    public Float getPumpADisplay() {
        return pumpADisplay;
    }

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

    public Float getValveControl() {
        return valveControl;
    }

    public void setValveControl(Float valveControl) {
        this.valveControl = valveControl;
    }

    public Float getOutletLiquidTemperature() {
        return outletLiquidTemperature;
    }

    public void setOutletLiquidTemperature(Float outletLiquidTemperature) {
        this.outletLiquidTemperature = outletLiquidTemperature;
    }

    public float getOutletWaterTemprature() {
        return outletWaterTemprature;
    }

    public void setOutletWaterTemprature(float outletWaterTemprature) {
        this.outletWaterTemprature = outletWaterTemprature;
    }

    @Override
    public String toString() {
        // Inherited fields come first, followed by this class's readings in declaration order.
        return new StringJoiner(", ", HRUWaterData.class.getSimpleName() + "[", "]")
                .add("id=" + id)
                .add("topologyId=" + topologyId)
                .add("dataCenterComponent=" + dataCenterComponent)
                .add("communicationStatus=" + communicationStatus)
                .add("fields=" + fields)
                .add("pumpADisplay=" + pumpADisplay)
                .add("pumpBDisplay=" + pumpBDisplay)
                .add("pumpCDisplay=" + pumpCDisplay)
                .add("valveControl=" + valveControl)
                .add("inletVaporTemperature=" + inletVaporTemperature)
                .add("outletLiquidTemperature=" + outletLiquidTemperature)
                .add("outletLiquidPressure=" + outletLiquidPressure)
                .add("inletVaporPressure=" + inletVaporPressure)
                .add("outletWaterPressure=" + outletWaterPressure)
                .add("inletWaterPressure=" + inletWaterPressure)
                .add("inletWaterTemprature=" + inletWaterTemprature)
                .add("pumpAStatus=" + pumpAStatus)
                .add("pumpBStatus=" + pumpBStatus)
                .add("pumpCStatus=" + pumpCStatus)
                .add("bufferHighStatus=" + bufferHighStatus)
                .add("bufferMediumStatus=" + bufferMediumStatus)
                .add("bufferLowStatus=" + bufferLowStatus)
                .add("bufferLevel=" + bufferLevel)
                .toString();
    }

    @Override
    public boolean equals(Object o) {
        if(this == o) return true;

        // Comparing exact classes means any other HRUData subclass is never equal to a water
        // reading, even with the same inherited values.
        if(o == null || getClass() != o.getClass()) return false;

        // Only the inherited state decides equality; none of the readings declared here are
        // compared.
        return super.equals(o);
    }

    @Override
    public int hashCode() {
        // Matches equals, which also relies only on the inherited state.
        return super.hashCode();
    }
}
