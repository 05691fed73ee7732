/*
 * Contract for alarm handling: lookups by id or by topology and component, switching alarms on and
 * off by alarm name and topology id, with CPU-name variants, reading and updating alarm metadata,
 * threshold checks, the list of active alarms, and cleanup. Topology ids tie an alarm to a
 * component. Names identify alarm metadata, as in getMetaDataByName. Methods taking an id declare
 * ZutaResourceNotFoundException for a missing record.
 */
package me.brilano.service;

import java.time.LocalDateTime;
import java.util.List;

import me.brilano.dto.alarms.Alarm;
import me.brilano.dto.alarms.AlarmMetaData;
import me.brilano.dto.constants.AlarmStatus;
import me.brilano.dto.constants.DataCenterComponent;
import me.brilano.exceptions.ZutaException;
import me.brilano.exceptions.ZutaResourceNotFoundException;

public interface AlarmService {

  Alarm getById(long id) throws ZutaResourceNotFoundException;

  List<Alarm> getByTopologyIdAndDataCenterComponent(long topologyId, DataCenterComponent dataCenterComponent) throws ZutaResourceNotFoundException;

  Alarm activateAlarm(String alarmName, long topologyId, String value, String information);

  Alarm disableAlarm(long id, AlarmStatus alarmStatus) throws ZutaResourceNotFoundException;

  Alarm activateCpuAlarm(String alarmName, long topologyId, String cpuName, String value, String information);

  Alarm setAlarmOperationalStatusToOff(String alarmName, long topologyId, String information) throws ZutaResourceNotFoundException;

  Alarm setCpuAlarmOperationalStatusToOff(String alarmName, long topologyId, String cpuName, String value) throws ZutaResourceNotFoundException;

  List<AlarmMetaData> getAllMetaData();

  AlarmMetaData getMetaDataById(long id) throws ZutaResourceNotFoundException;

  /**
   * SDCRestartNotification treats a null result as "no such alarm" and checks isEnabled before
   * using it.
   */
  AlarmMetaData getMetaDataByName(String alarmName);

  AlarmMetaData updateMetaData(long id, AlarmMetaData body) throws ZutaException;

  boolean isThresholdExceeded(String alarmName, DataCenterComponent objectType, float value);

  void initAlarms();

  /**
   * Feeds the restart summary, which numbers these alarms in list order.
   */
  List<Alarm> getActiveAlarms();

  Alarm update(long alarmMetaId, Alarm body) throws ZutaResourceNotFoundException;

  void deleteAlarmsByDataCenterComponentAndTopologyId(DataCenterComponent dataCenterComponent, long topologyId);

  Float getAlarmValueByMetaData(AlarmMetaData alarmMetaData);

  /**
   * The returned list has the type deleteAlarms accepts, so the two can be chained to remove
   * inactive alarms older than a given date.
   */
  List<Alarm> getNotActiveAlarmsAndCreatedOnBefore(LocalDateTime date);

  void deleteAlarms(List<Alarm> alarmsToDelete);
}
