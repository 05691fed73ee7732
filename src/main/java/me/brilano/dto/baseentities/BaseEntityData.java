/*
 * Common base for the data records: each carries a record id, the topology id of its component and
 * a component kind fixed at construction. Equality, hashing and the monitor log line are all built
 * from those three values.
 */
package me.brilano.dto.baseentities;

import java.util.Objects;

import me.brilano.dto.constants.DataCenterComponent;

/**
 * Base of the data records: which component the record belongs to and the topology id of that
 * component.
 */
public abstract class BaseEntityData {

    protected Long id;

    protected Long topologyId;

    /**
     * Set only by the constructor, where each subclass passes its own component kind; no setter
     * changes it.
     */
    protected DataCenterComponent dataCenterComponent;

    public BaseEntityData(DataCenterComponent dataCenterComponent) {
        this.dataCenterComponent = dataCenterComponent;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getTopologyId() {
        return topologyId;
    }

    public void setTopologyId(Long topologyId) {
        this.topologyId = topologyId;
    }

    public DataCenterComponent getDataCenterComponent() {
        return dataCenterComponent;
    }

    /**
     * The line written to the "Monitor" log for each new record, e.g.
     * "HRU 3 HRUAirData[id=null, topologyId=3, ...]".
     */
    public String toMonitor() {
        // The record's own fields come from the subclass's toString, so a subclass without one
        // logs only the default object text.
        return dataCenterComponent + " " + topologyId + " " + this;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Comparing classes rather than using instanceof keeps records of different subclasses
        // unequal even when id, topology id and component match.
        if (o == null || getClass() != o.getClass()) return false;
        BaseEntityData that = (BaseEntityData) o;
        return Objects.equals(id, that.id) && Objects.equals(topologyId, that.topologyId)
                && dataCenterComponent == that.dataCenterComponent;
    }

    @Override
    public int hashCode() {
        return Objects.hash(id, topologyId, dataCenterComponent);
    }
}
