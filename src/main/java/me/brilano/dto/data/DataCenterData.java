/*
 * Carries one data center's readings (average room temperature, highest temperature, power
 * consumption, CPU count) on top of BaseEntityData, tagged with the DATA_CENTER component,
 * together with an in-memory list of RowData. Equality and hashing come from the base class alone.
 */
package me.brilano.dto.data;

import java.util.List;
import java.util.StringJoiner;

import javax.persistence.Transient;

import me.brilano.dto.baseentities.BaseEntityData;
import me.brilano.dto.constants.DataCenterComponent;

public class DataCenterData extends BaseEntityData {

    private Integer averageRoomTemperature;
    private Integer highestTemperature;
    private Float powerConsumption;
    private Integer numOfCpus;

    @Transient
    private List<RowData> rowsData;

    /**
     * The component tag is fixed here; no constructor lets a caller choose another.
     */
    public DataCenterData() {
        super(DataCenterComponent.DATA_CENTER);
    }

    public Integer getAverageRoomTemperature() {
        return averageRoomTemperature;
    }

    public void setAverageRoomTemperature(Integer averageRoomTemperature) {
        this.averageRoomTemperature = averageRoomTemperature;
    }

    public Integer getHighestTemperature() {
        return highestTemperature;
    }

    public void setHighestTemperature(Integer highestTemperature) {
        this.highestTemperature = highestTemperature;
    }

    public Integer getNumOfCpus() {
        return numOfCpus;
    }

    public void setNumOfCpus(Integer numOfCpus) {
        this.numOfCpus = numOfCpus;
    }

    public Float getPowerConsumption() {
        return powerConsumption;
    }

    public void setPowerConsumption(Float powerConsumption) {
        this.powerConsumption = powerConsumption;
    }

    public List<RowData> getRowsData() {
        return rowsData;
    }

    public void setRowsData(List<RowData> rowsData) {
        this.rowsData = rowsData;
    }

    @Override
    public String toString() {
        // Appends the whole rowsData list, so the text grows with the row count and depends on
        // each RowData's own toString.
        return new StringJoiner(", ", DataCenterData.class.getSimpleName() + "[", "]")
                .add("id=" + id)
                .add("topologyId=" + topologyId)
                .add("dataCenterComponent=" + dataCenterComponent)
                .add("averageRoomTemperature=" + averageRoomTemperature)
                .add("highestTemperature=" + highestTemperature)
                .add("powerConsumption=" + powerConsumption)
                .add("numOfCpus=" + numOfCpus)
                .add("rowsData=" + rowsData)
                .toString();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Comparing exact classes rather than using instanceof means a subclass instance never
        // equals a DataCenterData.
        if (o == null || getClass() != o.getClass()) return false;
        // Only base-class state decides the result, so objects with different readings or rows can
        // still be equal.
        return super.equals(o);
    }

    @Override
    public int hashCode() {
        // Consistent with equals because it hashes base state only; changing a reading leaves the
        // hash unchanged.
        return super.hashCode();
    }
}
