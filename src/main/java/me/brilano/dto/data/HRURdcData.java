/*
 * Holds readings for an HRU_RDC unit, all as nullable wrappers: fan speed and current, pump
 * display, inlet air and vapor values, outlet liquid pressure, two pump statuses, three buffer
 * flags and a purge difference. HRUData.generateData can call its setters by reflection.
 * calculateBufferLevel sums the three buffer flags into a transient bufferLevel. Equality and
 * hashing defer to HRUData after an exact-class check.
 */
package me.brilano.dto.data;

import java.util.StringJoiner;

import javax.persistence.Transient;

import me.brilano.dto.constants.HruType;

public class HRURdcData extends HRUData {
    private Float fansSpeed;
    private Float pumpDisplay;
    private Float fansCurrentMeter;
    private Float inletAirTemperature;
    private Float inletVaporTemperature;
    private Float inletVaporPressure;
    private Float outletLiquidPressure;
    private Integer pumpAStatus;
    private Integer pumpBStatus;
    private Integer bufferHighStatus;
    private Integer bufferMediumStatus;
    private Integer bufferLowStatus;
    private Float purgeDiff;
    @Transient
    private Integer bufferLevel;

    /**
     * HRUData records HRU_RDC's name as hruType and tags the entity as an HRU component.
     */
    public HRURdcData(){
        super(HruType.HRU_RDC);
    }

    /**
     * Overrides the no-op in HRUData.
     */
    @Override
    public void calculateBufferLevel() {
        // Adds the three flags only when all are non-null, e.g. high=1, medium=1, low=0 gives 2.
        // If any is null, the earlier bufferLevel (or null) stays.
        if (bufferHighStatus != null && bufferMediumStatus != null && bufferLowStatus != null) {
            bufferLevel = bufferHighStatus + bufferMediumStatus + bufferLowStatus;
        }
    }

    public Float getInletVaporTemperature() {
        return inletVaporTemperature;
    }

    public void setInletVaporTemperature(Float inletVaporTemperature) {
        this.inletVaporTemperature = inletVaporTemperature;
    }

    public Integer getBufferLevel() {
        return bufferLevel;
    }

    public void setBufferLevel(Integer bufferLevel) {
        this.bufferLevel = bufferLevel;
    }

    public Float getFansSpeed() {
        return fansSpeed;
    }

    /**
     * Float parameter: generateData passes a Float for non-bit raw fields. Method.invoke cannot
     * pass a bit field's Integer here, so that call throws and is logged.
     */
    public void setFansSpeed(Float fansSpeed) {
        this.fansSpeed = fansSpeed;
    }

    public Float getPumpDisplay() {
        return pumpDisplay;
    }

    public void setPumpDisplay(Float pumpDisplay) {
        this.pumpDisplay = pumpDisplay;
    }

    public Float getFansCurrentMeter() {
        return fansCurrentMeter;
    }

    public void setFansCurrentMeter(Float fansCurrentMeter) {
        this.fansCurrentMeter = fansCurrentMeter;
    }

    public Float getInletAirTemperature() {
        return inletAirTemperature;
    }

    public void setInletAirTemperature(Float inletAirTemperature) {
        this.inletAirTemperature = inletAirTemperature;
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

    public void setInletVaporPressure(Float inletLiquidPressureUp) {
        this.inletVaporPressure = inletLiquidPressureUp;
    }


    public Integer getPumpAStatus() {
        return pumpAStatus;
    }

    /**
     * Integer parameter: via generateData only BIT or BIT_ALARM raw fields can set it, since other
     * types arrive as Float. A mismatched call throws and is logged there.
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


    public Integer getBufferHighStatus() {
        return bufferHighStatus;
    }

    /**
     * Changing a buffer flag does not update bufferLevel until calculateBufferLevel is called
     * again.
     */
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

    public Float getPurgeDiff() {
        return purgeDiff;
    }

    public void setPurgeDiff(Float purgeDiff) {
        this.purgeDiff = purgeDiff;
    }

    @Override
    public String toString() {
        // Includes bufferLevel as last computed or set, communicationStatus and the raw fields
        // map, but not rack name, IP address, hruType or versions.
        return new StringJoiner(", ", HRURdcData.class.getSimpleName() + "[", "]")
                .add("id=" + id)
                .add("topologyId=" + topologyId)
                .add("dataCenterComponent=" + dataCenterComponent)
                .add("fansSpeed=" + fansSpeed)
                .add("pumpDisplay=" + pumpDisplay)
                .add("fansCurrentMeter=" + fansCurrentMeter)
                .add("outletLiquidPressure=" + outletLiquidPressure)
                .add("inletAirTemperature=" + inletAirTemperature)
                .add("inletVaporPressure=" + inletVaporPressure)
                .add("inletVaporTemperature=" + inletVaporTemperature)
                .add("pumpAStatus=" + pumpAStatus)
                .add("pumpBStatus=" + pumpBStatus)
                .add("bufferHighStatus=" + bufferHighStatus)
                .add("bufferMediumStatus=" + bufferMediumStatus)
                .add("bufferLowStatus=" + bufferLowStatus)
                .add("bufferLevel=" + bufferLevel)
                .add("purgeDiff=" + purgeDiff)
                .add("communicationStatus=" + communicationStatus)
                .add("fields=" + fields)
                .toString();
    }


    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        // Readings never affect equality; only base-class state does, after the exact-class check.
        return super.equals(o);
    }

    @Override
    public int hashCode() {
        return super.hashCode();
    }

}
