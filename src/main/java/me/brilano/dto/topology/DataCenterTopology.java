/*
 * Root of the data center layout, stored in data_centers_topology. Its rows are transient, so they
 * are filled in and serialized in the nested shape shown below but not written with this record.
 * Each RowTopology records its data center through datacenterId, and each row in turn holds its
 * racks and HRUs. Equality and hashing include the rows list.
 */
package me.brilano.dto.topology;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.StringJoiner;

import javax.persistence.Entity;
import javax.persistence.Table;
import javax.persistence.Transient;

import me.brilano.dto.baseentities.BaseEntityTopology;

/*
    The json representation of the object looks like this
    {
      “id”: 1,
      ”name”: “data center 1”,
      “rows” : [{
                    “id”: 1,
                    ”name”: “row1”,
                    “racks”: [{
                                    “id”: 1,
                                    ”name”: “rack 1”
                              }],
                     “hrus”: [{
                                    “id”: 1,
                                    ”name”: “hru 1”
                            }]
                   }]
    }*/

/**
 * The DataCenter topology. Contains the layout and naming for the components.
 *
 */
@Entity
@Table(name = "data_centers_topology")
public class DataCenterTopology extends BaseEntityTopology {

    /**
     * Starts as an empty mutable list; setRows replaces the reference, so a caller can still leave
     * it null.
     */
    @Transient
    private List<RowTopology> rows = new ArrayList<>();

    /**
     * No-argument constructor for JPA to build instances when loading rows from the table.
     */
    public DataCenterTopology() {
    }

    public DataCenterTopology(String name) {
        super(name);
    }

    public List<RowTopology> getRows() {
        return rows;
    }

    public void setRows(List<RowTopology> rows) {
        this.rows = rows;
    }

    @Override
    public String toString() {
        return new StringJoiner(", ", DataCenterTopology.class.getSimpleName() + "[", "]")
                .add("id=" + id)
                .add("name='" + name + "'")
                .add("createdOn=" + createdOn)
                .add("updatedOn=" + updatedOn)
                .add("rows=" + rows)
                .toString();
    }

    @Override
    public boolean equals(Object o) {
        if(this == o) return true;

        if(o == null || getClass() != o.getClass()) return false;

        if(!super.equals(o)) return false;

        DataCenterTopology that = (DataCenterTopology) o;
        // Unlike the other topology classes, equality here also depends on the whole attached rows
        // list.
        return Objects.equals(rows, that.rows);
    }

    @Override
    public int hashCode() {
        // Because the rows list takes part in the hash, adding or removing a row changes it; don't
        // mutate rows while the object sits in a hash-based collection.
        return super.hashCode() + Objects.hash(rows);
    }
}
