/*
 * Represents one row of a data center, stored in rows_topology with the id of its data center. Its
 * racks and HRUs are transient lists that are assembled after loading and serialized as the nested
 * arrays of the topology. Equality adds the data center id to the inherited fields and ignores the
 * child lists.
 */
package me.brilano.dto.topology;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.StringJoiner;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Table;
import javax.persistence.Transient;

import me.brilano.dto.baseentities.BaseEntityTopology;

@Entity
@Table(name = "rows_topology")
public class RowTopology extends BaseEntityTopology {

    /**
     * Points back to the owning DataCenterTopology by id.
     */
    @Column(name = "datacenter_id")
    private Long datacenterId;

    /**
     * Both child lists start empty and are not stored with the row; they are filled from
     * RackTopology and HRUTopology records that carry this row's id.
     */
    @Transient
    private List<RackTopology> racks = new ArrayList<>();

    @Transient
    private List<HRUTopology> hrus = new ArrayList<>();

    public RowTopology() {
    }

    public RowTopology(Long datacenterId, String name) {
        super(name);
        this.datacenterId = datacenterId;
    }

    public List<RackTopology> getRacks() {
        return racks;
    }

    public void setRacks(List<RackTopology> racks) {
        this.racks = racks;
    }

    public List<HRUTopology> getHrus() {
        return hrus;
    }

    public void setHrus(List<HRUTopology> hrus) {
        this.hrus = hrus;
    }

    public Long getDatacenterId() {
        return datacenterId;
    }

    public void setDatacenterId(Long datacenterId) {
        this.datacenterId = datacenterId;
    }

    @Override
    public String toString() {
        return new StringJoiner(", ", RowTopology.class.getSimpleName() + "[", "]")
                .add("id=" + id)
                .add("name='" + name + "'")
                .add("createdOn=" + createdOn)
                .add("updatedOn=" + updatedOn)
                .add("datacenterId=" + datacenterId)
                .add("racks=" + racks)
                .add("hrus=" + hrus)
                .toString();
    }

    @Override
    public boolean equals(Object o) {
        if(this == o) return true;

        if(o == null || getClass() != o.getClass()) return false;

        if(!super.equals(o)) return false;

        RowTopology that = (RowTopology) o;
        // The racks and hrus lists are not compared, so two rows with different children can still
        // be equal.
        return Objects.equals(datacenterId, that.datacenterId);
    }

    @Override
    public int hashCode() {
        // Adds the data center id hash to the inherited one, in line with equals.
        return super.hashCode() + Objects.hash(datacenterId);
    }
}
