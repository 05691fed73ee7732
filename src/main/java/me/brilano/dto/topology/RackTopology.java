/*
 * Places one rack in the layout, stored in racks_topology with its row id and a count of rows. The
 * assigned HRU is transient and attached at runtime rather than stored. Equality adds the row id
 * to the inherited fields.
 */
package me.brilano.dto.topology;

import java.util.Objects;
import java.util.StringJoiner;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Table;
import javax.persistence.Transient;

import me.brilano.dto.baseentities.BaseEntityTopology;

@Entity
@Table(name = "racks_topology")
public class RackTopology extends BaseEntityTopology {

    /**
     * Boxed here but read and written as int by the accessors, so getNumOfRows must not run before
     * a value has been set, as the no-argument constructor leaves it null.
     */
    private Integer numOfRows;

    @Column(name = "row_id")
    private Long rowId;

    private boolean simulator;

    /**
     * Not persisted; filled in after loading so a rack can carry its HRU in memory.
     */
    @Transient
    private HRUTopology hru;

    public RackTopology() {
    }

    /**
     * The argument order is rowId first, then name, unlike RowTopology's constructor, which takes
     * the parent id then the name.
     */
    public RackTopology(Long rowId, String name, int numOfRows) {
        super(name);
        this.numOfRows = numOfRows;
        this.rowId = rowId;
    }

    public int getNumOfRows() {
        return numOfRows;
    }

    public void setNumOfRows(int numOfRows) {
        this.numOfRows = numOfRows;
    }

    public Long getRowId() {
        return rowId;
    }

    public void setRowId(Long rowId) {
        this.rowId = rowId;
    }

    public HRUTopology getHru() {
        return hru;
    }

    public void setHru(HRUTopology hru) {
        this.hru = hru;
    }

    @Override
    public String toString() {
        return new StringJoiner(", ", RackTopology.class.getSimpleName() + "[", "]")
                .add("id=" + id)
                .add("name='" + name + "'")
                .add("createdOn=" + createdOn)
                .add("updatedOn=" + updatedOn)
                .add("numOfRows=" + numOfRows)
                .add("rowId=" + rowId)
                .add("hru=" + hru)
                .toString();
    }

    @Override
    public boolean equals(Object o) {
        if(this == o) return true;

        if(o == null || getClass() != o.getClass()) return false;

        if(!super.equals(o)) return false;

        RackTopology rack = (RackTopology) o;
        // Racks with the same inherited fields but in different rows are not equal.
        return Objects.equals(rowId, rack.rowId);
    }

    @Override
    public int hashCode() {
        // Uses only the inherited hash, so racks differing only in rowId share a hash code, which
        // keeps equal objects hashing alike.
        return super.hashCode();
    }
}
