/*
 * Maps one row of the alarms table as a JPA entity with an identity-generated id, a metadata id, a
 * topology id, two AlarmStatus fields, timestamps, a value and an information text. The metadata
 * object itself is transient, so callers must attach it with setAlarmMetaData before calling
 * toNotificationMsg, which reads its severity and description. A new alarm starts with both
 * statuses ON and createdOn set to its construction time.
 */
package me.brilano.dto.alarms;

import java.time.LocalDateTime;
import java.util.StringJoiner;

import javax.persistence.Column;
import javax.persistence.Convert;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;
import javax.persistence.Transient;

import me.brilano.dto.constants.AlarmStatus;
import me.brilano.dto.constants.AlarmStatusDBConverter;

@Entity
@Table(name = "alarms")
public class Alarm implements Cloneable {
	@Id
	@Column(name = "id", updatable = false, nullable = false)
	@GeneratedValue(strategy = GenerationType.IDENTITY )
	private Long id;

	// Meta data info
	private Long alarmMetaDataId;

	/**
	 * This field is not persisted; only alarmMetaDataId is stored. After a load it stays null
	 * until it is set.
	 */
	@Transient
	private AlarmMetaData alarmMetaData;

	// More Info
	private Long topologyId;
	// alarm info
	@Enumerated(EnumType.STRING) 
	@Column(name = "admin_status", nullable = false)
	@Convert(converter = AlarmStatusDBConverter.class)
	private AlarmStatus adminStatus = AlarmStatus.ON;

	/**
	 * Like adminStatus, this status is stored in the form AlarmStatusDBConverter produces, its
	 * column is non-null, and it defaults to ON.
	 */
	@Enumerated(EnumType.STRING)
	@Column(name = "operational_status", nullable = false)
	@Convert(converter = AlarmStatusDBConverter.class)
	private AlarmStatus operationalStatus = AlarmStatus.ON;

	private String closedBy;

	/**
	 * Evaluated per instance, so each new Alarm from either constructor carries its construction
	 * time until setCreatedOn replaces it.
	 */
	private LocalDateTime createdOn = LocalDateTime.now();

	private LocalDateTime updatedOn;

	private LocalDateTime closedOn;

	/**
	 * VALUE is an SQL keyword, so the quotes keep the column name from being read as one.
	 */
	@Column(name = "\"value\"", nullable = false) // column name is quoted
	private String value;

	private String information;

	public Alarm() { }

	/**
	 * Sets only these three fields. The id stays null until the database assigns it on insert, and
	 * both statuses keep their ON defaults.
	 */
	public Alarm(Long alarmMetaDataId, Long topologyId, String value){
		this.alarmMetaDataId = alarmMetaDataId;
		this.topologyId = topologyId;
		this.value = value;
	}

	public Long getId() {
		return id;
	}

	public Long getAlarmMetaDataId() {
		return alarmMetaDataId;
	}

	public void setAlarmMetaDataId(Long alarmMetaDataId) {
		this.alarmMetaDataId = alarmMetaDataId;
	}

	public Long getTopologyId() {
		return topologyId;
	}

	public void setTopologyId(Long topologyId) {
		this.topologyId = topologyId;
	}

	public LocalDateTime getCreatedOn() {
		return createdOn;
	}

	public void setCreatedOn(LocalDateTime createdOn) {
		this.createdOn = createdOn;
	}

	public LocalDateTime getClosedOn() {
		return closedOn;
	}

	public void setClosedOn(LocalDateTime closedOn) {
		this.closedOn = closedOn;
	}

	/**
	 * The getAlarmValue/setAlarmValue pair and the getValue/setValue pair read and write the same
	 * value field.
	 */
	public String getAlarmValue() {
		return this.value;
	}

	public void setAlarmValue(String alarmValue) {
		this.value = alarmValue;
	}

	public AlarmMetaData getAlarmMetaData() {
		return alarmMetaData;
	}

	public void setAlarmMetaData(AlarmMetaData alarmMetaData) {
		this.alarmMetaData = alarmMetaData;
	}

	public String getInformation() {
		return information;
	}

	public void setInformation(String information) {
		this.information = information;
	}

	public AlarmStatus getAdminStatus() {
		return adminStatus;
	}

	public void setAdminStatus(AlarmStatus adminStatus) {
		this.adminStatus = adminStatus;
	}

	public AlarmStatus getOperationalStatus() {
		return operationalStatus;
	}

	public void setOperationalStatus(AlarmStatus operationalStatus) {
		this.operationalStatus = operationalStatus;
	}

	public LocalDateTime getUpdatedOn() {
		return updatedOn;
	}

	public void setUpdatedOn(LocalDateTime updatedOn) {
		this.updatedOn = updatedOn;
	}

	public String getClosedBy() {
		return closedBy;
	}

	public void setClosedBy(String closedBy) {
		this.closedBy = closedBy;
	}

	@Override
	public String toString() {
		return new StringJoiner(", ", Alarm.class.getSimpleName() + "[", "]")
				.add("id=" + id)
				.add("alarmMetaDataId=" + alarmMetaDataId)
				.add("alarmMetaData=" + alarmMetaData)
				.add("topologyId=" + topologyId)
				.add("adminStatus=" + adminStatus)
				.add("operationalStatus=" + operationalStatus)
				.add("closedBy='" + closedBy + "'")
				.add("createdOn=" + createdOn)
				.add("closedOn=" + closedOn)
				.add("updatedOn=" + updatedOn)
				.add("value='" + value + "'")
				.add("information='" + information + "'")
				.toString();
	}

	/**
	 * Requires attached metadata with a severity; otherwise it throws a NullPointerException. For
	 * example, information Disk 3, severity name Major and description Usage high give "Disk 3
	 * Major alarm: Usage high". A null information prints as null.
	 */
	public String toNotificationMsg(){
		return information + " "
		        + getAlarmMetaData().getSeverity().getSeverityName() + " alarm: "
		        + getAlarmMetaData().getDescription();
	}

	/**
	 * Makes a shallow copy through Object.clone, which is allowed because the class implements
	 * Cloneable. The copy shares the same AlarmMetaData instance, and the timestamps are
	 * immutable.
	 */
	@Override
	protected Object clone() throws CloneNotSupportedException
	{
		return super.clone();
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}
}
