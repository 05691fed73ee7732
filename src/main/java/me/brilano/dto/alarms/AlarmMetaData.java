/*
 * Maps a row of alarms_meta_data as a JPA entity holding a name, description, object type,
 * severity, an enabled flag, factory and user values, a threshold string and a set of actions. The
 * id has no generator, so the caller must supply it before persisting. Enum fields are stored
 * through their converters. The actions live in a separate element-collection table that is loaded
 * eagerly with each row.
 */
package me.brilano.dto.alarms;

import java.util.Set;

import javax.persistence.Column;
import javax.persistence.Convert;
import javax.persistence.ElementCollection;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.FetchType;
import javax.persistence.Id;
import javax.persistence.Table;

import me.brilano.dto.constants.AlarmActionType;
import me.brilano.dto.constants.AlarmActionTypeDBConverter;
import me.brilano.dto.constants.DataCenterComponent;
import me.brilano.dto.constants.DataCenterComponentDBConverter;
import me.brilano.dto.constants.Severity;
import me.brilano.dto.constants.SeverityDBConverter;

@Entity
@Table(name = "alarms_meta_data")
public class AlarmMetaData {
    // Meta data info
    @Id
    @Column(name = "id", updatable = false, nullable = false)
    private Long id;

    private String name;

    private String description;

    // More Info
    @Enumerated(EnumType.STRING)
    @Convert(converter = DataCenterComponentDBConverter.class)
    private DataCenterComponent objectType;

    /**
     * Alarm.toNotificationMsg reads this field, so attached metadata with a null severity makes
     * that call throw.
     */
    @Enumerated(EnumType.STRING)
    @Convert(converter = SeverityDBConverter.class)
    private Severity severity;

    /**
     * Defaults to true for new instances. As a bean property it is named enabled, from isEnabled
     * and setEnabled.
     */
    private boolean isEnabled = true;

    /**
     * This is a boxed Float, so it stays null until a value is set.
     */
    private Float factoryDefaultValue;

    private Float userDefineValue;

    private String threshold;


    /**
     * Loaded in the same fetch as the entity, with each element passing through
     * AlarmActionTypeDBConverter. The Set drops duplicate actions, and it is null on a new
     * instance until setActions is called.
     */
    @ElementCollection(fetch = FetchType.EAGER)
    @Enumerated(EnumType.STRING)
    @Convert(converter = AlarmActionTypeDBConverter.class)
    private Set<AlarmActionType> actions;

    public AlarmMetaData() {   }

    /**
     * The id is not generated, so this constructor or setId must supply it. The actions, both
     * values and the threshold stay null, and isEnabled stays true.
     */
    public AlarmMetaData(Long id, String name, String description, DataCenterComponent objectType, Severity severity) {
        this.id = id;
        this.name = name;
        this.description = description;
        this.objectType = objectType;
        this.severity = severity;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public DataCenterComponent getObjectType() {
        return objectType;
    }

    public void setObjectType(DataCenterComponent objectType) {
        this.objectType = objectType;
    }

    public Severity getSeverity() {
        return severity;
    }

    public void setSeverity(Severity severity) {
        this.severity = severity;
    }

    public boolean isEnabled() {
        return isEnabled;
    }

    public void setEnabled(boolean enabled) {
        isEnabled = enabled;
    }

    public Float getFactoryDefaultValue() {
        return factoryDefaultValue;
    }

    public void setFactoryDefaultValue(Float factoryDefaultValue) {
        this.factoryDefaultValue = factoryDefaultValue;
    }

    public Float getUserDefineValue() {
        return userDefineValue;
    }

    public void setUserDefineValue(Float userDefineValue) {
        this.userDefineValue = userDefineValue;
    }

    public String getThreshold() {
        return threshold;
    }

    public void setThreshold(String threshold) {
        this.threshold = threshold;
    }

    public Set<AlarmActionType> getActions() {
        return actions;
    }

    public void setActions(Set<AlarmActionType> actions) {
        this.actions = actions;
    }

    /**
     * The actions set is printed under the label AlarmActionIds.
     */
    @Override
    public String toString() {
        return "AlarmMetaData{" +
                "id=" + id +
                ", name='" + name + '\'' +
                ", description='" + description + '\'' +
                ", objectType=" + objectType +
                ", severity=" + severity +
                ", isEnabled=" + isEnabled +
                ", factoryDefaultValue=" + factoryDefaultValue +
                ", userDefineValue=" + userDefineValue +
                ", threshold='" + threshold + '\'' +
                ", AlarmActionIds=" + actions +
                '}';
    }
}
