/*
 * Holds readings for an HRU_AIR unit, all as nullable wrappers: fan speed and current, pump
 * display, inlet vapor and air values, outlet liquid pressure, two pump statuses, five buffer
 * flags and a purge difference. HRUData.generateData can invoke the setters by reflection.
 * calculateBufferLevel derives a transient bufferLevel from three of the buffer flags. Equality
 * and hashing defer to HRUData after an exact-class check.
 */
package me.brilano.dto.data;

import java.util.StringJoiner;

import javax.persistence.Column;
import javax.persistence.Transient;

import me.brilano.dto.constants.HruType;

public class HRUAirData extends HRUData {

    private Float fansSpeed;
    private Float pumpDisplay;
    private Float fansCurrentMeter;
    private Float inletVaporTemperature;
    private Float inletVaporPressure;
    private Float inletAirTemperature;
    private Float outletLiquidPressure;
    @Column(name = "pump_a_status")
    private Integer pumpAStatus;
    @Column(name = "pump_b_status")
    private Integer pumpBStatus;
    private Integer bufferHighStatus;
    private Integer bufferMediumHighStatus;
    private Integer bufferMediumStatus;
    private Integer bufferMediumLowStatus;
    private Integer bufferLowStatus;
    private Float purgeDiff;
    @Transient
    private Integer bufferLevel;

    public HRUAirData() {
        super(HruType.HRU_AIR);
    }

    /**
     * Replaces the empty HRUData version and adds only the high, medium and low flags; the
     * medium-high and medium-low flags are not counted.
     */
    @Override
    public void calculateBufferLevel() {
        // If any of the three is null the field is left as it was, so a value from an earlier call
        // can remain. Example: high=0, medium=1, low=1 gives bufferLevel 2.
        if (bufferHighStatus != null && bufferMediumStatus != null && bufferLowStatus != null) {
            bufferLevel = bufferHighStatus + bufferMediumStatus + bufferLowStatus;
        }
    }

    public Integer getBufferLevel() {
        return bufferLevel;
    }

    public void setBufferLevel(Integer bufferLevel) {
        this.bufferLevel = bufferLevel;
    }

    /**
     * Stored but left out of both calculateBufferLevel and toString, as is bufferMediumLowStatus.
     */
    public Integer getBufferMediumHighStatus() {
        return bufferMediumHighStatus;
    }

    public void setBufferMediumHighStatus(Integer bufferMediumHighStatus) {
        this.bufferMediumHighStatus = bufferMediumHighStatus;
    }

    public Integer getBufferMediumLowStatus() {
        return bufferMediumLowStatus;
    }

    public void setBufferMediumLowStatus(Integer bufferMediumLowStatus) {
        this.bufferMediumLowStatus = bufferMediumLowStatus;
    }

    public Float getFansSpeed() {
        return fansSpeed;
    }

    /**
     * Float parameter: a BIT or BIT_ALARM value arrives from generateData as an Integer.
     * Method.invoke cannot pass that to a Float parameter, so this field needs a non-bit raw type.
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

    public Float getInletVaporTemperature() {
        return inletVaporTemperature;
    }

    public void setInletVaporTemperature(Float inletVaporTemperature) {
        this.inletVaporTemperature = inletVaporTemperature;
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

    public void setInletVaporPressure(Float inletVaporPressure) {
        this.inletVaporPressure = inletVaporPressure;
    }

    public Integer getPumpAStatus() {
        return pumpAStatus;
    }

    /**
     * Integer parameter: through generateData it accepts only values from BIT or BIT_ALARM raw
     * fields. Other types are passed as Float, which cannot become an Integer, so such a call
     * throws and is logged there.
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
     * Setting a buffer flag does not refresh bufferLevel; bufferLevel changes only when
     * calculateBufferLevel runs again.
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
        // Omits bufferMediumHighStatus, bufferMediumLowStatus, rack name, IP address, hruType and
        // versions, but includes communicationStatus and the raw fields map.
        return new StringJoiner(", ", HRUAirData.class.getSimpleName() + "[", "]")
                .add("id=" + id)
                .add("topologyId=" + topologyId)
                .add("dataCenterComponent=" + dataCenterComponent)
                .add("fansSpeed=" + fansSpeed)
                .add("pumpDisplay=" + pumpDisplay)
                .add("fansCurrentMeter=" + fansCurrentMeter)
                .add("inletVaporTemperature=" + inletVaporTemperature)
                .add("inletAirTemperature=" + inletAirTemperature)
                .add("outletLiquidPressure=" + outletLiquidPressure)
                .add("inletVaporPressure=" + inletVaporPressure)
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
        // Only inherited state decides equality; the readings above never do.
        return super.equals(o);
    }

    @Override
    public int hashCode() {
        return super.hashCode();
    }
}
