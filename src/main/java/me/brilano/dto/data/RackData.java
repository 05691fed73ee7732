/*
 * Carries the data for one rack, with the component type fixed to RACK, a severity exposed in the
 * overview JSON view, and a rack name that is not persisted. Severity is serialized by its enum
 * constant name through getSeverityName.
 */
package me.brilano.dto.data;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonView;

import java.util.StringJoiner;

import javax.persistence.Transient;

import me.brilano.dto.Views;
import me.brilano.dto.baseentities.BaseEntityData;
import me.brilano.dto.constants.DataCenterComponent;
import me.brilano.dto.constants.Severity;

/**
 * The Class RackData. Represents the Rack data in a datacenter.
 */
public class RackData extends BaseEntityData {

    /**
     * Visible in the Overview JSON view, where it is written under the "severity" property by
     * getSeverityName.
     */
    @JsonView({Views.Overview.class})
    public Severity severity;

    /**
     * The rack name.
     */
    @Transient
    private String rackName;

    /**
     * The component type is always RACK for this class.
     */
    public RackData() {
        super(DataCenterComponent.RACK);
    }

    @Override
    public String toString() {
        return new StringJoiner(", ", RackData.class.getSimpleName() + "[", "]")
                .add("id=" + id)
                .add("topologyId=" + topologyId)
                .add("dataCenterComponent=" + dataCenterComponent)
                .add("rackName='" + rackName + "'")
                .toString();
    }

    @Override
    public boolean equals(Object o) {
        // Equality needs the exact same class and otherwise rests on the inherited fields;
        // rackName and severity are ignored.
        if(this == o) return true;

        if(o == null || getClass() != o.getClass()) return false;

        return super.equals(o);
    }

    @Override
    public int hashCode() {
        return super.hashCode();
    }

    @JsonProperty("severity")
    public String getSeverityName() {
        return severity.name() ;
    }

    public void setSeverity(Severity severity) {
        this.severity = severity;
    }

    public String getRackName() {
        return rackName;
    }

    public void setRackName(String rackName) {
        this.rackName = rackName;
    }
}
