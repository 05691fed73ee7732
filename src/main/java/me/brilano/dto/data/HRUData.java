/*
 * Abstract mapped superclass shared by the HRU data types. It tags each instance as an HRU
 * component with a type name and keeps a communication status (default NEVER), a jsonb map of raw
 * field values and network settings. generateData fills an instance: when the status is OK it
 * records every raw controller field under its alias. For fields with an sdc field name it also
 * calls the matching setter by reflection, with the value parsed as Float or Integer. Subclasses
 * may override calculateBufferLevel, which does nothing here.
 */
package me.brilano.dto.data;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;
import java.util.StringJoiner;

import javax.persistence.Column;
import javax.persistence.Convert;
import javax.persistence.MappedSuperclass;
import javax.persistence.Transient;

import me.brilano.dto.baseentities.BaseEntityData;
import me.brilano.dto.constants.CommunicationStatus;
import me.brilano.dto.constants.CommunicationStatusDBConverter;
import me.brilano.dto.constants.DataCenterComponent;
import me.brilano.dto.constants.HruType;

import org.hibernate.annotations.Type;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@MappedSuperclass
public abstract class HRUData extends BaseEntityData {



    @Transient
    protected final Logger logger = LoggerFactory.getLogger(getClass());

    /**
     * Converted by CommunicationStatusDBConverter into a non-null column. It starts at NEVER, and
     * generateData copies nothing until it is OK.
     */
    @Convert(converter = CommunicationStatusDBConverter.class)
    @Column(name = "communication_status", nullable = false)
    protected CommunicationStatus communicationStatus = CommunicationStatus.NEVER;

    /**
     * Mapped to one jsonb column; starts empty and receives raw string values keyed by alias from
     * generateData.
     */
    @Type(type = "jsonb")
    @Column(columnDefinition = "jsonb")
    protected Map<String, String> fields = new HashMap<>();

    @Transient
    private String rackName;

    @Transient
    private String ipAddress;



    private String newIpAddress;
    private String netmask;
    private String defaultGateway;
    private boolean dhcpEnabled;


    public String getNetmask() {
        return netmask;
    }

    public void setNetmask(String netmask) {
        this.netmask = netmask;
    }

    public String getDefaultGateway() {
        return defaultGateway;
    }

    public void setDefaultGateway(String defaultGateway) {
        this.defaultGateway = defaultGateway;
    }

    public boolean isDhcpEnabled() {
        return dhcpEnabled;
    }

    public void setDhcpEnabled(boolean dhcpEnabled) {
        this.dhcpEnabled = dhcpEnabled;
    }



    public String getNewIpAddress() {
        return newIpAddress;
    }

    public void setNewIpAddress(String newIpAddress) {
        this.newIpAddress = newIpAddress;
    }


    /**
     * The empty default is overwritten by the constructor with the type's name.
     */
    private String hruType = "";
    private Float hwVersion;
    private Float swVersion;

    /**
     * The code arrives as a Float and is truncated by intValue, so 2.7f looks up 2. An unknown
     * code leaves hruType unchanged, and a null argument throws NullPointerException.
     */
    public void setHruTypeInt(Float hruType) {
        HruType type = HruType.getByValue(hruType.intValue());
        if (type != null) {
            this.hruType = type.toString();
        }
    }


    /**
     * Each subclass passes its own HruType, and the base component is set to HRU.
     */
    public HRUData(HruType type) {
        super(DataCenterComponent.HRU);
        hruType = type.toString();
    }


    /**
     * Only the values of rawFields are read; its keys are ignored. hruFieldToSetter maps each sdc
     * field name to a setter that is invoked on this object.
     */
    public void generateData(Map<String, Method> hruFieldToSetter, Map<String, HruControllerFieldInfo> rawFields) {
        if (CommunicationStatus.OK.equals(communicationStatus)) {
            for (HruControllerFieldInfo rawField : rawFields.values()){
                // Each raw field lands in the map under its alias before any setter runs, so it is
                // recorded even when conversion fails; a repeated alias keeps the last value.
                fields.put(rawField.getAlias(), rawField.getValue());
                if (rawField.getSdcFieldName() != null) {
                    try {
                        // Non-bit types are parsed as float, e.g. "23.5" becomes 23.5f. BIT and
                        // BIT_ALARM are parsed as int, so "1" becomes 1 while "1.0" throws
                        // NumberFormatException.
                        if (!rawField.getType().equals("BIT") && !rawField.getType().equals("BIT_ALARM")) {
                            // An unmapped name gives a null setter, and the invoke call then
                            // throws a NullPointerException that the catch below logs.
                            Method setter = hruFieldToSetter.get(rawField.getSdcFieldName());
                            setter.invoke(this, Float.parseFloat(rawField.getValue()));
                        } else {
                            // bit fields are set as integer values
                            Method setter = hruFieldToSetter.get(rawField.getSdcFieldName());
                            setter.invoke(this, Integer.parseInt(rawField.getValue()));
                        }
                    } catch (Exception e) {
                        // Any failure for one field is logged and skipped, so the loop continues
                        // with the remaining fields.
                        logger.error("Error with HRU Data Setter for " + rawField.getTagName() + " (" + rawField.getSdcFieldName() + "): " + e.getMessage());
                    }
                }
            }
        }
    }

    public void calculateBufferLevel() {
        // no-op by default; overridden by types that report buffer status
    }

    public String getRackName() {
        return rackName;
    }

    public void setRackName(String rackName) {
        this.rackName = rackName;
    }

    public String getIpAddress() {
        return ipAddress;
    }

    public void setIpAddress(String ipAddress) {
        this.ipAddress = ipAddress;
    }

    public CommunicationStatus getCommunicationStatus() { return communicationStatus; }

    public void setCommunicationStatus(CommunicationStatus communicationStatus) { this.communicationStatus = communicationStatus; }

    public String getHruType() {
        return hruType;
    }

    public void setHruType(String hruType) {
        this.hruType = hruType;
    }

    public Float getHwVersion() {
        return hwVersion;
    }

    public void setHwVersion(Float hwVersion) {
        this.hwVersion = hwVersion;
    }

    public Float getSwVersion() {
        return swVersion;
    }

    public void setSwVersion(Float swVersion) {
        this.swVersion = swVersion;
    }


    public Map<String, String> getFields() {
        return fields;
    }

    public void setFields(Map<String, String> fields) {
        this.fields = fields;
    }

    @Override
    public String toString() {
        // Leaves out hruType, versions and the network settings.
        return new StringJoiner(", ", HRUData.class.getSimpleName() + "[", "]")
                .add("id=" + id)
                .add("topologyId=" + topologyId)
                .add("dataCenterComponent=" + dataCenterComponent)
                .add("communicationStatus=" + communicationStatus)
                .add("fields=" + fields)
                .add("rackName='" + rackName + "'")
                .add("ipAddress='" + ipAddress + "'")

                .toString();
    }


    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        return super.equals(o);
    }

    @Override
    public int hashCode() {
        return super.hashCode();
    }


}
