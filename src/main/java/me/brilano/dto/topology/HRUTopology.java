/*
 * Places one HRU in the layout, stored in hrus_topology: its type, network address, the row it
 * belongs to and the ids of the racks it is linked to. The rack ids are kept as an eagerly loaded
 * element collection, so they arrive with the HRU itself. Two HRUs are equal when the inherited
 * fields and the IP address match.
 */
package me.brilano.dto.topology;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.StringJoiner;

import javax.persistence.Column;
import javax.persistence.ElementCollection;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.FetchType;
import javax.persistence.Table;

import me.brilano.dto.baseentities.BaseEntityTopology;
import me.brilano.dto.constants.HruType;

@Entity
@Table(name = "hrus_topology")
public class HRUTopology extends BaseEntityTopology {

    /**
     * Stored as the enum constant's name, so renaming a HruType constant changes how existing
     * records map back.
     */
    @Enumerated(EnumType.STRING)
    private HruType type;

    @Column(name = "ip_address")
    private String ipAddress;

    /**
     * Links the HRU to a RowTopology by id rather than by object reference.
     */
    @Column(name = "row_id")
    private Long rowId;

    /**
     * Held in a separate collection table and loaded together with the HRU because the fetch is
     * eager.
     */
    @ElementCollection(fetch = FetchType.EAGER)
    private List<Long> racksId = new ArrayList<>();

    public HRUTopology() {
    }

    public HRUTopology(String name, HruType type, String ipAddress, Long rowId, List<Long> racksId) {
        super(name);
        this.type = type;
        this.ipAddress = ipAddress;
        this.rowId = rowId;
        // The list passed in is stored as given, so later changes the caller makes to it show up
        // here.
        this.racksId = racksId;
    }

    public List<Long> getRacksId() {
        return racksId;
    }

    public void setRacksId(List<Long> racksId) {
        this.racksId = racksId;
    }

    public HruType getType() {
        return type;
    }

    public void setType(HruType type) {
        this.type = type;
    }

    public String getIpAddress() {
        return ipAddress;
    }

    public void setIpAddress(String ipAddress) {
        this.ipAddress = ipAddress;
    }

    public Long getRowId() {
        return rowId;
    }

    public void setRowId(Long rowId) {
        this.rowId = rowId;
    }

    @Override
    public String toString() {
        return new StringJoiner(", ", HRUTopology.class.getSimpleName() + "[", "]")
                .add("id=" + id)
                .add("name='" + name + "'")
                .add("createdOn=" + createdOn)
                .add("updatedOn=" + updatedOn)
                .add("type=" + type)
                .add("ipAddress='" + ipAddress + "'")
                .add("rowId=" + rowId)
                .add("racksId=" + racksId)
                .toString();
    }

    @Override
    public boolean equals(Object o) {
        if(this == o) return true;

        if(o == null || getClass() != o.getClass()) return false;

        if(!super.equals(o)) return false;

        HRUTopology hru = (HRUTopology) o;
        // Type, rowId and racksId are left out of equality; the IP address is the only field of
        // this class that is compared.
        return Objects.equals(ipAddress, hru.ipAddress);
    }

    @Override
    public int hashCode() {
        // Adds the IP address hash to the inherited one, in line with equals.
        return super.hashCode() + Objects.hash(ipAddress);
    }
}
