/*
 * Only under the prod profile, and once the application is ready, publishes one alarm whose
 * information lists every currently active alarm. It reads the restart alarm's metadata by name
 * and acts only if that metadata exists and is enabled. It builds an Alarm for the SDC component
 * topology id and hands it to AlarmEvent listeners. DependsOn makes the two named beans get
 * created before this one.
 */
package me.brilano.schedulers;

import java.util.List;

import me.brilano.ApplicationConstants;
import me.brilano.dto.alarms.Alarm;
import me.brilano.dto.alarms.AlarmMetaData;
import me.brilano.events.AlarmEvent;
import me.brilano.service.AlarmService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.context.event.ApplicationReadyEvent;
import org.springframework.context.ApplicationEventPublisher;
import org.springframework.context.annotation.DependsOn;
import org.springframework.context.annotation.Profile;
import org.springframework.context.event.EventListener;
import org.springframework.stereotype.Component;

@Profile({"prod"})
@Component
@DependsOn({"dataCenterDataCache", "emailConfiguration"})
public class SDCRestartNotification {
  private final Logger logger = LoggerFactory.getLogger(this.getClass());

  @Autowired
  private AlarmService alarmService;

  @Autowired
  private ApplicationEventPublisher applicationEventPublisher;

  // Publishes an alarm summarizing all active alarms once the application has started
  @EventListener(ApplicationReadyEvent.class)
  public void sendSDCRestartNotification(ApplicationReadyEvent e) {
    logger.info("Send notification for SDC restart");
    logger.info(e.getApplicationContext().toString());

    try {
      AlarmMetaData alarmMetaData = alarmService.getMetaDataByName(ApplicationConstants.SDC_RESTART_ALARM_NAME);
      if (alarmMetaData != null && alarmMetaData.isEnabled()) {
        List<Alarm> alarms = alarmService.getActiveAlarms();

        StringBuilder information = new StringBuilder();
        Alarm alarm = new Alarm(alarmMetaData.getId(), ApplicationConstants.SDC_COMPONENT_TOPOLOGY_ID, "");
        alarm.setAlarmMetaData(alarmMetaData);
        information.append("SDC active alarms summary:").append("\n");
        // Numbering starts at 1, giving "SDC active alarms summary:\n1. <msg>\n2. <msg>\n". With
        // no active alarms, only the header line is sent.
        int i=1;
        for (Alarm activeAlarm : alarms) {
          information.append(i).append(". ");
          information.append(activeAlarm.toNotificationMsg()).append("\n");
          i++;
        }

        alarm.setInformation(information.toString());
        // The alarm goes only to AlarmEvent listeners; this class neither stores it nor changes
        // its state.
        applicationEventPublisher.publishEvent(new AlarmEvent(this, alarm));
      }
    } catch (Exception exe) {
      // Failures are logged and swallowed, so a failed notification does not stop startup.
      logger.error("Send notification for SDC restart failed ", exe);
    }
  }

}
