/*
 * Manages alarms and alarm metadata, keeping the two repositories and the in-memory
 * DataCenterDataCache in step. The activation paths look up active alarms in the cache by metadata
 * name and topology id. They then either switch an existing OFF alarm back ON through update, or
 * create a new alarm when its metadata exists and is enabled, publishing an AlarmEvent. Every
 * change goes through update, which reloads the alarm from the repository, copies a fixed set of
 * fields, saves it, and evicts it from the cache once its admin status is no longer ON. Metadata
 * edits save the metadata, rebuild the metadata cache, close active alarms if needed, rebuild the
 * alarm cache and publish a change event. The constructor calls initAlarms, so the metadata
 * repository must already work when the bean is built.
 */
package me.brilano.service.impl;

import com.google.common.base.Strings;
import com.google.common.collect.Lists;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import me.brilano.dto.alarms.Alarm;
import me.brilano.dto.alarms.AlarmMetaData;
import me.brilano.dto.constants.AlarmStatus;
import me.brilano.dto.constants.DataCenterComponent;
import me.brilano.events.AlarmEvent;
import me.brilano.events.AlarmMetaDataChangeEvent;
import me.brilano.exceptions.ZutaDataValidationException;
import me.brilano.exceptions.ZutaException;
import me.brilano.exceptions.ZutaResourceNotFoundException;
import me.brilano.initiation.DataCenterDataCache;
import me.brilano.repositories.alarms.AlarmsMetaDataRepository;
import me.brilano.repositories.alarms.AlarmsRepository;
import me.brilano.service.AlarmService;
import me.brilano.util.JsonMessageSource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationEventPublisher;
import org.springframework.context.annotation.DependsOn;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

/**
 * The bean named dataCenterDataCache is created before this one. Field-injected dependencies are
 * set only after the constructor returns, so work done during construction can use only the
 * constructor-injected repositories.
 */
@Service
@DependsOn("dataCenterDataCache")
public class AlarmServiceImpl implements AlarmService {
    private final Logger logger = LoggerFactory.getLogger(getClass());
    @Autowired
    private ApplicationEventPublisher applicationEventPublisher;
    private final AlarmsMetaDataRepository alarmsMetaDataRepository;
    private final AlarmsRepository alarmsRepository;
    /**
     * Keys are alarm metadata ids and values their object types, filled by initAlarms. Entries are
     * put or overwritten but never removed.
     */
    private final Map<Long, DataCenterComponent> alarmIdToObjectType;
    @Autowired
    private DataCenterDataCache dataCenterDataCache;
    @Autowired
    private JsonMessageSource messageSource;

    @Autowired
    public AlarmServiceImpl(AlarmsMetaDataRepository alarmsMetaDataRepository, AlarmsRepository alarmsRepository) {
        this.alarmIdToObjectType = new HashMap<>();
        this.alarmsMetaDataRepository = alarmsMetaDataRepository;
        this.alarmsRepository = alarmsRepository;
        // Runs before the @Autowired fields are injected, so initAlarms must not touch
        // dataCenterDataCache, messageSource or the event publisher; its shown body uses only the
        // metadata repository and the logger.
        initAlarms();
    }

    /**
     * Returns the saved alarm when an existing OFF alarm is turned ON, or the new alarm when one
     * is created. It returns null when the alarm already exists and is ON, when update fails, or
     * when the metadata is missing or disabled. Only the first cached match is examined, and only
     * creation publishes an event.
     */
    @Override
    public Alarm activateAlarm(String alarmMetaDataName, long topologyId, String value, String information) {
        List<Alarm> activeAlarm = dataCenterDataCache.getActiveAlarmByMetaDataNameAndTopologyId(alarmMetaDataName, topologyId);
        Alarm alarmToReturn = null;
        //Check if alarm already exists
        if (activeAlarm != null && !activeAlarm.isEmpty()) {
            Alarm alarm = activeAlarm.get(0);
            //If alarm is not "ON" then it means that is in "OFF" status so we need to update it.
            if (AlarmStatus.OFF.equals(alarm.getOperationalStatus())) {
                try {
                    // This mutates the cached instance in place, so the cache shows ON even though
                    // update leaves the cache alone while admin status stays ON.
                    alarm.setOperationalStatus(AlarmStatus.ON);
                    alarmToReturn = update(alarm.getId(), alarm);
                } catch (ZutaResourceNotFoundException e) {
                    // On failure the method returns null, but the cached alarm still carries the
                    // ON status set above.
                    logger.error("Error updating alarm " + alarm);
                }
            }
        } else {
            //Find alarm meta data from cache
            AlarmMetaData alarmMetaData = dataCenterDataCache.getAlarmMetaDataByName(alarmMetaDataName);
            //Only in case that alarm meta data is enabled we will activate new alarm.
            if (alarmMetaData != null && alarmMetaData.isEnabled()) {
                Alarm alarm = new Alarm(alarmMetaData.getId(), topologyId, value);
                // Null or empty information leaves the alarm's own default untouched.
                if (!Strings.isNullOrEmpty(information)) {
                    alarm.setInformation(information);
                }
                // create saves the alarm and adds it to the cache before the event is published,
                // so listeners can already find it in the cache.
                alarmToReturn = create(alarm);
                logger.info("activate alarm " + alarm);

                applicationEventPublisher.publishEvent(new AlarmEvent(this, alarm));

            }
        }
        return alarmToReturn;
    }

    /**
     * Only an alarm present in the active cache is disabled. Its closer is the current principal's
     * name, or "SDC System" when the security context holds no authentication, as on background
     * threads. Because update evicts alarms whose admin status is not ON, passing OFF, for
     * example, saves the alarm, drops it from the active cache and publishes the saved copy.
     */
    @Override
    @Transactional(propagation = Propagation.SUPPORTS, rollbackFor = Exception.class)
    public Alarm disableAlarm(long id, AlarmStatus adminStatus) throws ZutaResourceNotFoundException {

        // null is returned when no active alarm has this id.
        Alarm activeAlarm = dataCenterDataCache.getActiveAlarmById(id);

        if (activeAlarm != null) {
            Authentication authentication = SecurityContextHolder.getContext().getAuthentication();
            String closedByName;
            if (authentication == null) {
                closedByName = "SDC System";
            } else {
                closedByName = authentication.getName();
            }
            logger.info(String.format("Disable alarm %s with admin status:%s by %s",
                    activeAlarm, adminStatus, closedByName));
            activeAlarm.setAdminStatus(adminStatus);
            activeAlarm.setClosedOn(LocalDateTime.now());
            activeAlarm.setClosedBy(closedByName);
            Alarm disabledAlarm = update(activeAlarm.getId(), activeAlarm);

            applicationEventPublisher.publishEvent(new AlarmEvent(this, disabledAlarm));
            return disabledAlarm;
        }
        return null;
    }

    /**
     * Only the first cached alarm for the name and topology is turned OFF and given the new value.
     * With admin status unchanged and ON, update does not touch the cache, so the saved copy is
     * written back explicitly. Returns null when no alarm is active.
     */
    @Override
    public Alarm setAlarmOperationalStatusToOff(String alarmMetaDataName, long topologyId, String value) throws ZutaResourceNotFoundException {

        List<Alarm> activeAlarms = dataCenterDataCache.getActiveAlarmByMetaDataNameAndTopologyId(alarmMetaDataName, topologyId);
        Alarm alarmToReturn = null;
        if (activeAlarms != null && !activeAlarms.isEmpty()) {
            Alarm activeAlarm = activeAlarms.get(0);
            activeAlarm.setOperationalStatus(AlarmStatus.OFF);
            activeAlarm.setValue(value);
            alarmToReturn = update(activeAlarm.getId(),activeAlarm);
            dataCenterDataCache.updateAlarm(alarmToReturn);
        }

        return alarmToReturn;
    }

    @Override
    public Alarm setCpuAlarmOperationalStatusToOff(String alarmMetaDataName, long topologyId, String cpuName, String value) throws ZutaResourceNotFoundException {
        List<Alarm> activeAlarms = dataCenterDataCache.getActiveAlarmByMetaDataNameAndTopologyId(alarmMetaDataName, topologyId);
        Alarm alarmToReturn = null;
        if (activeAlarms != null && !activeAlarms.isEmpty()) {
            // Every matching alarm is turned OFF and the returned alarm is the last one updated.
            // Matching is by prefix, so cpuName "cpu1" also matches information starting with
            // "cpu10". Each alarm in the list must have non-null information.
            for (Alarm alarm:activeAlarms){
                if (alarm.getInformation().startsWith(cpuName)){
                    alarm.setOperationalStatus(AlarmStatus.OFF);
                    alarm.setValue(value);
                    alarmToReturn = update(alarm.getId(), alarm);
                    dataCenterDataCache.updateAlarm(alarmToReturn);
                }

            }

        }

        return alarmToReturn;
    }

    /**
     * An existing alarm whose information starts with cpuName is returned as is, whatever its
     * operational status; it is not switched back ON. Otherwise a new alarm is created, cached and
     * announced when the metadata is enabled, and null is returned when the metadata is missing or
     * disabled. A new alarm is found again by later calls only if its information begins with
     * cpuName.
     */
    @Override
    public Alarm activateCpuAlarm(String alarmMetaDataName, long topologyId, String cpuName, String value, String information) {
        List<Alarm> activeAlarms = dataCenterDataCache.getActiveAlarmByMetaDataNameAndTopologyId(alarmMetaDataName, topologyId);
        //Check if alarm already exists
        if (activeAlarms != null && !activeAlarms.isEmpty()) {
            for (Alarm alarm:activeAlarms) {
                if (alarm.getInformation().startsWith(cpuName)){
                    return alarm;
                }
            }
        }
        AlarmMetaData alarmMetaData = dataCenterDataCache.getAlarmMetaDataByName(alarmMetaDataName);
        if (alarmMetaData != null && alarmMetaData.isEnabled()){
            Alarm alarmToReturn = new Alarm(alarmMetaData.getId(), topologyId, value);
            if (!Strings.isNullOrEmpty(information)) {
                alarmToReturn.setInformation(information);
            }
            create(alarmToReturn);
            logger.info("activate alarm " + alarmToReturn);

            applicationEventPublisher.publishEvent(new AlarmEvent(this, alarmToReturn));
            return alarmToReturn;
        }
        return null;
    }

    /**
     * Metadata comes from the cache. When it is missing, the error is logged and the alarm is
     * still saved and cached with null metadata. The value returned by save is not used; the
     * passed instance is the one cached and returned.
     */
    private Alarm create(Alarm alarm) {
        AlarmMetaData alarmMetaData = null;
        try {
            alarmMetaData = getMetaDataById(alarm.getAlarmMetaDataId());
        } catch (ZutaResourceNotFoundException e) {
            logger.error(String.format("Can't find Alarm Meta Data ID: %d", alarm.getAlarmMetaDataId()));
        }
        alarm.setAlarmMetaData(alarmMetaData);
        alarmsRepository.save(alarm);
        dataCenterDataCache.addAlarm(alarm);
        return alarm;
    }

    @Override
    public AlarmMetaData getMetaDataById(long id) throws ZutaResourceNotFoundException {
        // Reads only the cache, so metadata saved to the database but not yet reloaded into the
        // cache is reported as missing.
        AlarmMetaData alarmMetaData = dataCenterDataCache.getAlarmMetaDataById(id);
        if (alarmMetaData != null) {
            return alarmMetaData;
        } else throw new ZutaResourceNotFoundException(String.format(messageSource.getMessage("validation.alarms.alarm.meta.data.with.id.s.does.not.exists", null, null), id));
    }

    @Override
    public AlarmMetaData getMetaDataByName(String name) {
        return dataCenterDataCache.getAlarmMetaDataByName(name);
    }

    @Override
    public List<AlarmMetaData> getAllMetaData() {
        // Reads the repository rather than the cache, which is why initAlarms can use it during
        // construction.
        return alarmsMetaDataRepository.findAll();
    }

    /**
     * An unknown id fails before validation runs. Only the user value, actions, enabled flag and
     * severity are copied from params. Any exception rolls back the transaction.
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public AlarmMetaData updateMetaData(long id, AlarmMetaData params) throws ZutaException {
        AlarmMetaData alarmMetaDataToUpdate = getMetaDataById(id);
        dataValidationForMetaData(params);
        alarmMetaDataToUpdate.setUserDefineValue(params.getUserDefineValue());
        alarmMetaDataToUpdate.setActions(params.getActions());
        boolean isClearNeeded = false;
        // Clearing is needed only on an enabled-to-disabled change. For example, true to false
        // clears active alarms, while false to false and false to true do not.
        if (alarmMetaDataToUpdate.isEnabled() && !params.isEnabled()) {
            isClearNeeded = true;
        }
        alarmMetaDataToUpdate.setEnabled(params.isEnabled());
        alarmMetaDataToUpdate.setSeverity(params.getSeverity());
        alarmsMetaDataRepository.save(alarmMetaDataToUpdate);

        dataCenterDataCache.initAlarmsMetaData();

        if (isClearNeeded) {
            clearActiveAlarmsByMetadataId(id);
        }

        //After DB alarms changed - updating alarms cache
        dataCenterDataCache.initAlarmsCache();

        applicationEventPublisher.publishEvent(new AlarmMetaDataChangeEvent(this, alarmMetaDataToUpdate));

        return alarmMetaDataToUpdate;
    }

    @Override
    public Alarm getById(long id) throws ZutaResourceNotFoundException {
        // Unlike most lookups here, this bypasses the cache and loads both the alarm and its
        // metadata from the repositories. The metadata stays unset if it no longer exists.
        Optional<Alarm> alarmToReturnFind = alarmsRepository.findById(id);
        if (alarmToReturnFind.isPresent()){
            Alarm alarmToReturn = alarmToReturnFind.get();
            Optional<AlarmMetaData> alarmMetaData = alarmsMetaDataRepository.findById(alarmToReturn.getAlarmMetaDataId());
            alarmMetaData.ifPresent(alarmToReturn::setAlarmMetaData);
            return alarmToReturn;
        }
        throw new ZutaResourceNotFoundException(String.format(messageSource.getMessage("validation.alarms.alarm.with.id.s.does.not.exists", null, null), id));
    }

    /**
     * Loads every alarm of the topology from the repository and keeps those whose cached metadata
     * has the requested object type. Each alarm's metadata id must be present in the cache, or
     * getObjectType is called on null.
     */
    @Override
    public List<Alarm> getByTopologyIdAndDataCenterComponent(long topologyId, DataCenterComponent dataCenterComponent) {
        List<Alarm> alarmsByTopologyId = alarmsRepository.findAllByTopologyId(topologyId);
        List<Alarm> alarmsToReturn = new ArrayList<>();
        for (Alarm alarm : alarmsByTopologyId) {
            AlarmMetaData alarmMetaData = dataCenterDataCache.getAlarmMetaDataById(alarm.getAlarmMetaDataId());
            if (dataCenterComponent.equals(alarmMetaData.getObjectType())) {
                alarm.setAlarmMetaData(alarmMetaData);
                alarmsToReturn.add(alarm);
            }
        }
        return alarmsToReturn;
    }

    @Override
    public List<Alarm> getActiveAlarms() {
        return dataCenterDataCache.getAllActiveAlarms();
    }

    @Override
    public List<Alarm> getNotActiveAlarmsAndCreatedOnBefore(LocalDateTime createdOn) {
        // Returns alarms whose admin status is anything but ON and whose creation time is strictly
        // before the given time.
        return alarmsRepository.findAllByAdminStatusNotAndCreatedOnBefore(AlarmStatus.ON, createdOn);
    }

    /**
     * The alarm is reloaded from the repository and only closedOn, value, adminStatus,
     * operationalStatus and closedBy are copied; information and metadata are not. updatedOn is
     * always set to now. The cache is only ever evicted here, never refreshed, so callers that
     * keep an alarm ON must update the cache themselves.
     */
    @Override
    public Alarm update(long id, Alarm updateParams) throws ZutaResourceNotFoundException {
        Alarm alarmToUpdate = getById(id);
        alarmToUpdate.setUpdatedOn(LocalDateTime.now());
        alarmToUpdate.setClosedOn(updateParams.getClosedOn());
        alarmToUpdate.setValue(updateParams.getValue());
        alarmToUpdate.setAdminStatus(updateParams.getAdminStatus());
        alarmToUpdate.setOperationalStatus(updateParams.getOperationalStatus());
        alarmToUpdate.setClosedBy(updateParams.getClosedBy());
        alarmToUpdate = alarmsRepository.save(alarmToUpdate);

        //Update alarms local cache
        if (!AlarmStatus.ON.equals(alarmToUpdate.getAdminStatus())) {
            dataCenterDataCache.removeAlarm(alarmToUpdate);
        }
        return alarmToUpdate;
    }

    @Override
    public void deleteAlarmsByDataCenterComponentAndTopologyId(DataCenterComponent dataCenterComponent, long topologyId) {
        // Goes through the repository, so alarms with metadata missing from the cache make this
        // call fail before anything is deleted.
        List<Alarm> alarmsByTopologyIdAndDataCenterComponent = getByTopologyIdAndDataCenterComponent(topologyId, dataCenterComponent);
        if (alarmsByTopologyIdAndDataCenterComponent != null && !alarmsByTopologyIdAndDataCenterComponent.isEmpty()) {
            logger.info(String.format("Deleting all alarms related to %s with topology ID: %d. Total of %d alarms", dataCenterComponent.getComponentName(), topologyId, alarmsByTopologyIdAndDataCenterComponent.size()));
            // For example, 1,201 alarms are deleted in three batches of 500, 500 and 201.
            List<List<Alarm>> lists = Lists.partition(alarmsByTopologyIdAndDataCenterComponent, 500); //Delete in chunks of 500 records
            for (List<Alarm> list : lists) {
                alarmsRepository.deleteInBatch(list);
            }
            logger.info("Alarms were deleted successfully");
        }
        //After DB alarms changed - updating alarms cache
        dataCenterDataCache.initAlarmsCache();
    }

    @Override
    public void deleteAlarms(List<Alarm> alarms) {
        // All alarms go in one batch and the cache is not refreshed, so deleted alarms may stay in
        // the active cache until it is rebuilt.
        alarmsRepository.deleteInBatch(alarms);

    }

    /**
     * For each metadata entry, this records its object type and then checks that the effective
     * threshold parses as a float. The parsed values are discarded, so the checks only log.
     * Entries with no factory default skip the checks. If the user value fails to parse, the
     * factory default is parsed inside the catch, and a failure there is not caught and propagates
     * to the caller, including the constructor.
     */
    @Override
    public void initAlarms() {
        List<AlarmMetaData> alarmsMetaData = getAllMetaData();
        for (AlarmMetaData alarmMetaData : alarmsMetaData) {
            alarmIdToObjectType.put(alarmMetaData.getId(), alarmMetaData.getObjectType());

            if (alarmMetaData.getFactoryDefaultValue() == null) {
                continue;
            }

            if (alarmMetaData.getUserDefineValue() != null) {
                try {
                    Float.parseFloat(alarmMetaData.getUserDefineValue().toString());
                } catch (NumberFormatException e) {
                    logger.error(String.format("Error parse user value for Alarm name: %s Using default value: %f",
                            alarmMetaData.getName(), alarmMetaData.getFactoryDefaultValue()));
                    Float.parseFloat(alarmMetaData.getFactoryDefaultValue().toString());
                }
                continue;
            }
            try {
                Float.parseFloat(alarmMetaData.getFactoryDefaultValue().toString());
            } catch (NumberFormatException e) {
                logger.error(String.format("Error parse factory value for Alarm name: %s ", alarmMetaData.getName()));
            }
        }
    }

    @Override
    public Float getAlarmValueByMetaData(AlarmMetaData alarmMetaData) {
        // A user value, when set, takes precedence over the factory default. The result is null
        // when both are null.
        if (alarmMetaData.getUserDefineValue() != null) {
            return alarmMetaData.getUserDefineValue();
        }
        return alarmMetaData.getFactoryDefaultValue();
    }

    /**
     * Unknown alarm names never exceed. The comparison is strict: with no user value and a factory
     * default of 80, a value of 80 gives false and 80.5 gives true. When the user value is null,
     * the factory default must be non-null, since it is unboxed to a float.
     */
    @Override
    public boolean isThresholdExceeded(String alarmName, DataCenterComponent objectType, float value) {
        AlarmMetaData alarmMetaData = dataCenterDataCache.getAlarmMetaDataByName(alarmName);
        if (alarmMetaData != null) {
            float valueFromMetadata;
            if (alarmMetaData.getUserDefineValue() != null) {
                valueFromMetadata = alarmMetaData.getUserDefineValue();
            } else {
                valueFromMetadata = alarmMetaData.getFactoryDefaultValue();
            }
            return value > valueFromMetadata;
        }
        return false;
    }

    /**
     * Active alarms are found in the repository by metadata id and admin status ON, not in the
     * cache. Each is closed as "SDC System" with admin status OFF through update, which saves it
     * and evicts it from the cache. Unlike disableAlarm, no AlarmEvent is published.
     */
    @Transactional(propagation = Propagation.SUPPORTS, rollbackFor = Exception.class)
    private void clearActiveAlarmsByMetadataId(long alarmMetadataId) throws ZutaResourceNotFoundException {
        logger.info(String.format("Disabling all active alarms related to Meta-data id:%d", alarmMetadataId));
        List<Alarm> alarmsToDisable = alarmsRepository.findByAlarmMetaDataIdAndAdminStatus(alarmMetadataId, AlarmStatus.ON);
        if (alarmsToDisable != null && !alarmsToDisable.isEmpty()) {
            logger.info(String.format("Disabling total of %d alarms", alarmsToDisable.size()));
            for (Alarm alarmToDisable : alarmsToDisable) {
                logger.info(String.format("Disable alarm %s with admin status:%s by %s",
                        alarmToDisable, AlarmStatus.OFF, "SDC System"));
                alarmToDisable.setAdminStatus(AlarmStatus.OFF);
                alarmToDisable.setClosedOn(LocalDateTime.now());
                alarmToDisable.setClosedBy("SDC System");
                update(alarmToDisable.getId(), alarmToDisable);
            }
            logger.info("Active alarms were disabled successfully");
        }
    }

    /**
     * The message starts with a fixed header and gains one line per failed check. Only a missing
     * severity is currently checked and leads to a ZutaDataValidationException.
     */
    private void dataValidationForMetaData(AlarmMetaData objectToVerify) throws ZutaDataValidationException {

        boolean isInvalid = false;
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(messageSource.getMessage("validation.alarms.invalid.input.data.for.alarm.meta.data.creation", null, null));
        if (objectToVerify.getSeverity() == null) {
            stringBuilder.append(messageSource.getMessage("validation.alarms.severity.is.a.mandatory.field", null, null));
            isInvalid = true;
        }

        if (isInvalid) {
            String error = stringBuilder.toString();
            logger.error(error);
            throw new ZutaDataValidationException(error);
        }
    }
}
