/*
 * Recomputes and stores a severity snapshot for every rack on each scheduled run, with the
 * interval taken from the configuration key set in the constructor. It takes the active alarms
 * from the cache and keeps those whose metadata object type is HRU, then groups them by topology
 * id. For each rack it looks up the HRU topology id by rack name and takes the highest severity
 * among that HRU's alarms. It writes one new RackData per rack through rackService.createData.
 */
package me.brilano.schedulers;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import me.brilano.ApplicationConstants;
import me.brilano.dto.alarms.Alarm;
import me.brilano.dto.constants.DataCenterComponent;
import me.brilano.dto.constants.Severity;
import me.brilano.dto.data.RackData;
import me.brilano.dto.topology.RackTopology;
import me.brilano.initiation.DataCenterDataCache;
import me.brilano.service.ConfigurationService;
import me.brilano.service.RackService;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.scheduling.annotation.EnableAsync;
import org.springframework.stereotype.Component;

@EnableAsync
@Component
public class RackDataUpdater extends SchedulersIntervalBase {

  private final RackService rackService;
  private final DataCenterDataCache dataCenterDataCache;

  @Autowired
  public RackDataUpdater(RackService rackService, ConfigurationService configurationService,
                         DataCenterDataCache dataCenterDataCache) {
    super(configurationService);
    this.rackService = rackService;
    this.dataCenterDataCache = dataCenterDataCache;
    // The base class reads this key on application ready and on configuration change, so it has to
    // be assigned here, before either event fires.
    this.schedulerKey = ApplicationConstants.HRUS_DATA_UPDATER_DATABASE_INTERVAL_KEY;
  }

  @Override
  public void run() {
    logger.trace("Update all Racks Data Scheduler");

    // Alarms without metadata are dropped here. That also keeps the later
    // getAlarmMetaData().getSeverity() call from seeing null metadata.
    List<Alarm> hruAlarms = dataCenterDataCache.getAllActiveAlarms().stream()
            .filter(alarm -> alarm.getAlarmMetaData() != null && DataCenterComponent.HRU.equals(alarm.getAlarmMetaData().getObjectType())).collect(Collectors.toList());
    List<RackTopology> racks = rackService.getAllRacks(false);

    // An HRU alarm's topology id is its HRU's id; each rack takes the alarms of its HRU.
    Map<Long, List<Alarm>> alarmsByTopologyId = hruAlarms.stream()
            .collect(Collectors.groupingBy(Alarm::getTopologyId));

    // With a null or empty rack list, nothing is written on this run.
    if(racks != null && !racks.isEmpty()) {
      for(RackTopology rack : racks) {
        RackData rackData = new RackData();
        rackData.setTopologyId(rack.getId());
        rackData.setRackName(rack.getName());
        // If no HRU alarm grouped under this id exists, getOrDefault yields the empty list and the
        // rack falls back to OK.
        Long hruTopologyId = dataCenterDataCache.getHruTopologyIdByRackName(rack.getName());
        List<Alarm> alarmsForRack = alarmsByTopologyId.getOrDefault(hruTopologyId, Collections.emptyList());
        // The highest severity wins by getIntValue, and null severities are ignored. For example,
        // alarms whose severities have int values 2 and 5 give the severity with 5. No alarms, or
        // only null severities, give Severity.OK.
        Severity highestSeverity = alarmsForRack.stream()
                .map(alarm -> alarm.getAlarmMetaData().getSeverity())
                .filter(Objects::nonNull)
                .max(Comparator.comparingInt(Severity::getIntValue))
                .orElse(Severity.OK);
        if (highestSeverity != null) {
          rackData.setSeverity(highestSeverity);
        }

        // A new data record is created for every rack on every run, whether or not its severity
        // changed.
        rackService.createData(rackData);
      }

    }
  }
}
