/*
 * Periodically measures the share of free space on the system root volume and raises or clears two
 * alarms: disk full and low free space. Each alarm is checked only when its metadata exists and is
 * enabled, and the two checks run independently. While the disk-full condition holds, each run
 * also publishes a DiskIsFullEvent. A change to either alarm's metadata starts an immediate extra
 * run through the inherited task executor, so a new threshold is applied without waiting for the
 * next interval.
 */
package me.brilano.schedulers;

import java.io.File;
import java.util.Calendar;

import me.brilano.ApplicationConstants;
import me.brilano.dto.alarms.AlarmMetaData;
import me.brilano.events.AlarmMetaDataChangeEvent;
import me.brilano.events.DiskIsFullEvent;
import me.brilano.exceptions.ZutaResourceNotFoundException;
import me.brilano.initiation.DataCenterDataCache;
import me.brilano.service.AlarmService;
import me.brilano.service.ConfigurationService;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationEventPublisher;
import org.springframework.context.event.EventListener;
import org.springframework.scheduling.annotation.EnableAsync;
import org.springframework.stereotype.Component;

@Component
@EnableAsync
public class DiskSpaceChecker extends SchedulersIntervalBase {
    private final AlarmService alarmService;
    private final ApplicationEventPublisher eventPublisher;

    @Autowired
    protected DiskSpaceChecker(
            ConfigurationService configurationService,
            AlarmService alarmService,
            DataCenterDataCache dataCenterDataCache,
            ApplicationEventPublisher eventPublisher
    ) {
        super(configurationService);
        this.alarmService = alarmService;
        this.eventPublisher = eventPublisher;
        // These inherited fields are assigned here in the subclass after super(...) returns; this
        // checker uses its own interval key and Calendar.HOUR as its unit.
        schedulerKey = ApplicationConstants.DISK_SPACE_CHECKER_DATABASE_INTERVAL_KEY;
        intervalUnits = Calendar.HOUR;
    }

    @Override
    public void run() {

        String operatingSystem = System.getProperty("os.name");
        File file;

        // On Windows the root of drive C is measured; on any other system it is the filesystem
        // root.
        if (operatingSystem.startsWith("Windows")) {
            file = new File("c:");
        } else {
            file = new File("/");
        }

        // File.getTotalSpace returns 0 for a path that names no partition. In that case the float
        // division gives NaN, every "<" comparison below is false, and both alarms take their
        // clearing branch.
        float totalSize = file.getTotalSpace();
        float totalSpaceInGigaByte = (totalSize) / 1024 / 1024 / 1000;
        float freeSpace = file.getFreeSpace();
        float freeSpaceInGigaByte = (freeSpace) / 1024 / 1024 / 1000;
        // The GB divisor cancels out in this ratio, so the percentage is just free over total. For
        // example, 40 free of 500 total gives 8.00 percent.
        float percentageOfFree = (freeSpaceInGigaByte / totalSpaceInGigaByte) * 100;
        logger.info(String.format(
                "There is a total of %.2fGB disk size: %.2fGB free space which is %.2f percent",
                totalSpaceInGigaByte, freeSpaceInGigaByte, percentageOfFree
        ));

        // A null result means the alarm is not defined, and its check is skipped entirely.
        AlarmMetaData diskFullAlarmMetaData = alarmService.getMetaDataByName(ApplicationConstants.DISK_IS_FULL_ALARM_NAME);
        AlarmMetaData diskLowFreeSpaceAlarmMetaData = alarmService.getMetaDataByName(ApplicationConstants.DISK_FREE_SPACE_IS_LOW_ALARM_NAME);

        if (diskFullAlarmMetaData != null && diskFullAlarmMetaData.isEnabled()) {
            float diskFullAlarmValue = alarmService.getAlarmValueByMetaData(diskFullAlarmMetaData);
            // The comparison is strict. With a threshold of 10, a value of 8.0 raises the alarm,
            // while exactly 10.0 clears it.
            if (percentageOfFree < diskFullAlarmValue) {
                String description = String.format("Disk space is full. Only %.2f percent is free. Running data-retention " +
                        "with lower number of days", percentageOfFree);
                // The SDC's topology id is used for both raising and clearing these alarms. The clear
                // call must use the same id to match.
                alarmService.activateAlarm(ApplicationConstants.DISK_IS_FULL_ALARM_NAME, ApplicationConstants.SDC_COMPONENT_TOPOLOGY_ID, String.valueOf(percentageOfFree), description);
                // Published on every run while the disk is below the threshold, not only when it
                // first crosses it.
                eventPublisher.publishEvent(new DiskIsFullEvent(this));
            } else {
                try {
                    // A not-found error from clearing is only logged, so the low-space check below
                    // still runs.
                    alarmService.setAlarmOperationalStatusToOff(ApplicationConstants.DISK_IS_FULL_ALARM_NAME, ApplicationConstants.SDC_COMPONENT_TOPOLOGY_ID, String.valueOf(percentageOfFree));
                } catch (ZutaResourceNotFoundException e) {
                    logger.error(e.getMessage());
                }

            }
        }


        // Both alarms can be active together when the free percentage is below both thresholds.
        if (diskLowFreeSpaceAlarmMetaData != null && diskLowFreeSpaceAlarmMetaData.isEnabled()) {
            float diskLowSpaceAlarmValue = alarmService.getAlarmValueByMetaData(diskLowFreeSpaceAlarmMetaData);
            if (percentageOfFree < diskLowSpaceAlarmValue) {
                String description = String.format("Disk space is running low. Only %.2f percent is free", percentageOfFree);
                alarmService.activateAlarm(ApplicationConstants.DISK_FREE_SPACE_IS_LOW_ALARM_NAME, ApplicationConstants.SDC_COMPONENT_TOPOLOGY_ID, String.valueOf(percentageOfFree), description);
            } else {
                try {
                    alarmService.setAlarmOperationalStatusToOff(ApplicationConstants.DISK_FREE_SPACE_IS_LOW_ALARM_NAME, ApplicationConstants.SDC_COMPONENT_TOPOLOGY_ID, String.valueOf(percentageOfFree));
                } catch (ZutaResourceNotFoundException e) {
                    logger.error(e.getMessage());
                }
            }
        }

    }


    // ----------------------------------------------------------------
    // ---------------------- Events Listeners ------------------------
    // ----------------------------------------------------------------

    @EventListener(AlarmMetaDataChangeEvent.class)
    private void changeAlarmValue(AlarmMetaDataChangeEvent event) {
        // Reacts only to the two disk alarms. It runs the whole check again, not just the alarm
        // whose metadata changed.
        AlarmMetaData alarmMetaData = event.getParams();
        if (alarmMetaData.getName().equals(ApplicationConstants.DISK_IS_FULL_ALARM_NAME)
                || alarmMetaData.getName().equals(ApplicationConstants.DISK_FREE_SPACE_IS_LOW_ALARM_NAME)) {
            this.taskExecutor().execute(this);
        }
    }
}
