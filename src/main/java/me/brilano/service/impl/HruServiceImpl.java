/*
 * Stores HRU topology records in the repository and keeps each HRU's latest readings and
 * communication status in the shared DataCenterDataCache, not in the database. createTopology,
 * update and delete run dataValidation where needed, write the repository, and then rebuild the
 * Modbus client map and the HRU cache so both reflect the change. Field and network writes look up
 * the HRU by IP or id, find its Modbus client by IP, and write registers or coils using the
 * per-type controller metadata. dataValidation gathers every problem into one message and throws
 * once at the end.
 */
package me.brilano.service.impl;

import com.google.common.base.Strings;

import de.re.easymodbus.modbusclient.ModbusClient;

import java.lang.reflect.Method;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import me.brilano.dto.constants.CommunicationStatus;
import me.brilano.dto.constants.DataCenterComponent;
import me.brilano.dto.constants.HruFieldType;
import me.brilano.dto.constants.HruType;
import me.brilano.dto.data.HRUData;
import me.brilano.dto.data.HruControllerFieldInfo;
import me.brilano.dto.data.HruControllerMetaData;
import me.brilano.dto.topology.HRUTopology;
import me.brilano.dto.topology.RackTopology;
import me.brilano.exceptions.ZutaDataValidationException;
import me.brilano.exceptions.ZutaException;
import me.brilano.exceptions.ZutaResourceNotFoundException;
import me.brilano.initiation.DataCenterDataCache;
import me.brilano.initiation.HruMetaData;
import me.brilano.repositories.topology.HruTopologyRepository;
import me.brilano.schedulers.ModbusConnectionsManager;
import me.brilano.service.AlarmService;
import me.brilano.service.HruService;
import me.brilano.service.RackService;
import me.brilano.service.RowService;
import me.brilano.util.JsonMessageSource;
import me.brilano.validations.ValidationsUtils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.DependsOn;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

@Service
@DependsOn("dataCenterDataCache")
public class HruServiceImpl extends BaseEntityServiceImpl<HRUTopology, HRUData> implements HruService {
    private final Logger logger = LoggerFactory.getLogger(getClass());

    /**
     * Named "Monitor" logger; each stored HRUData is logged here through toMonitor().
     */
    private final Logger monitor = LoggerFactory.getLogger("Monitor");

    private final HruTopologyRepository hruTopologyRepository;

    @Autowired
    private ModbusConnectionsManager modbusConnectionsManager;

    @Autowired
    private DataCenterDataCache dataCenterDataCache;

    @Autowired
    private HruMetaData hruMetaData;

    @Autowired
    private RackService rackService;

    @Autowired
    private RowService rowService;

    @Autowired
    private AlarmService alarmService;

    @Autowired
    private JsonMessageSource messageSource;

    @Autowired
    public HruServiceImpl(HruTopologyRepository hruTopologyRepository) {
        this.hruTopologyRepository = hruTopologyRepository;
    }

    @Transactional(propagation = Propagation.SUPPORTS, rollbackFor = Exception.class)
    @Override
    public HRUTopology createTopology(HRUTopology params) throws ZutaException {
        // Validation runs before anything is saved, so invalid input leaves the repository, caches
        // and Modbus clients untouched.
        dataValidation(params);

        String name = params.getName();
        HruType type = params.getType();
        String ip = params.getIpAddress();
        Long rowId = params.getRowId();
        List<Long> racksId = params.getRacksId();
        HRUTopology hru = new HRUTopology(name, type, ip, rowId, racksId);
        // Saving first assigns the id that the initial data object is keyed by.
        hru = hruTopologyRepository.save(hru);
        HRUData hruData = type.createDataObject();
        hruData.setTopologyId(hru.getId());
        // A new HRU starts with status NEVER until communication is recorded for it; createData
        // puts this object in the cache.
        hruData.setCommunicationStatus(CommunicationStatus.NEVER);
        createData(hruData);
        
        // Rebuilding the client map and the HRU cache lets both include the newly saved HRU.
        modbusConnectionsManager.initModbusClientsMap();
        dataCenterDataCache.initHrusCache();

        return hru;
    }

    @Override
    public HruControllerMetaData getHruMetaDataByType(HruType hruType) {
        return HruMetaData.getMetaDataByHruType(hruType);
    }

    @Override
    public Map<HruType, HruControllerMetaData> getHrusMetadata() {
        return hruMetaData.getAllMetaData();
    }

    @Override
    public Map<String, Method> getHruFieldToSetterMapByType(HruType hruType) {
        return hruMetaData.getSetterByFieldNameMapByHruType(hruType);
    }

    @Override
    public HRUTopology getTopologyById(Long id, boolean withNested) throws ZutaResourceNotFoundException {
        Optional<HRUTopology> hruToReturnSearch = hruTopologyRepository.findById(id);
        HRUTopology hruToReturn;
        if (hruToReturnSearch.isPresent()) {
            hruToReturn = onLoadTopology(hruToReturnSearch.get(), withNested);
        } else {
            throw new ZutaResourceNotFoundException(String.format(messageSource
                    .getMessage("validation.hru.hru.with.id.s.does.not.exists", null, null), id));
        }
        return hruToReturn;
    }

    @Override
    public List<HRUTopology> getAllHrusByRowId(Long rowId, boolean withNested) {
        List<HRUTopology> hrus = hruTopologyRepository.findAllByRowId(rowId);
        List<HRUTopology> hrusToReturn = new ArrayList<>();
        if (hrus != null && !hrus.isEmpty()) {
            for (HRUTopology hru : hrus) {
                hrusToReturn.add(onLoadTopology(hru, withNested));
            }
        }
        return hrusToReturn;
    }

    @Override
    public List<HRUTopology> getAllHrusByRackId(Long rackId) {
        List<HRUTopology> hrus = hruTopologyRepository.findAllByRacksId(rackId);
        List<HRUTopology> hrusToReturn = new ArrayList<>();
        if (hrus != null && !hrus.isEmpty()) {
            for (HRUTopology hru : hrus) {
                hrusToReturn.add(onLoadTopology(hru, true));
            }
        }
        return hrusToReturn;
    }

    @Override
    public HRUTopology getHruByIp(String ip) throws ZutaResourceNotFoundException {
        Optional<HRUTopology> hruSearch = hruTopologyRepository.findByIpAddress(ip);
        if (hruSearch.isPresent()) {
            return hruSearch.get();
        } else {
            throw new ZutaResourceNotFoundException(String.format(messageSource
                    .getMessage("validation.hru.hru.with.ip.address.s.does.not.exists", null, null), ip));
        }
    }

    @Override
    public List<HRUTopology> getAllHrus() {
        return hruTopologyRepository.findAll();
    }

    @Override
    public List<HRUTopology> getAllConnectedHrus() {
        List<HRUTopology> hrus = getAllHrus();
        List<HRUTopology> listToReturn = new ArrayList<>();
        for (HRUTopology hru : hrus) {
            HRUData latestData = dataCenterDataCache.getHruData(hru.getId());
            // An HRU counts as connected only if the cache holds data for it with status OK; HRUs
            // with no cached data are left out.
            if (latestData != null && CommunicationStatus.OK.equals(latestData.getCommunicationStatus())) {
                listToReturn.add(hru);
            } 
        }
        return listToReturn;
    }

    @Override
    public HRUTopology update(Long id, HRUTopology params) throws ZutaException {
        // Throws not-found before any change, and the IP comparison is made here while hruToUpdate
        // still holds the stored address.
        HRUTopology hruToUpdate = getTopologyById(id, true);
        boolean ipChanged = !hruToUpdate.getIpAddress().equals(params.getIpAddress());
        // With the id set, dataValidation skips the IP format check and ignores this HRU's own row
        // in the uniqueness check.
        params.setId(id);
        dataValidation(params);

        hruToUpdate.setName(params.getName());
        hruToUpdate.setType(params.getType());
        hruToUpdate.setIpAddress(params.getIpAddress());
        hruToUpdate.setRowId(params.getRowId());
        hruToUpdate.setUpdatedOn(LocalDateTime.now());
        hruToUpdate.setRacksId(params.getRacksId());

        hruTopologyRepository.save(hruToUpdate);
        
        // When isTransaction is set, the method returns after saving and skips alarm deletion and
        // the client and cache rebuild.
        if (isTransaction) {
            return hruToUpdate;
        }

        if (ipChanged) {
            // Alarms for this HRU are removed only when its IP address changed.
            alarmService.deleteAlarmsByDataCenterComponentAndTopologyId(DataCenterComponent.HRU, id);
        }

        modbusConnectionsManager.initModbusClientsMap();
        // This HRU's old cached data is cleared before the cache is rebuilt.
        dataCenterDataCache.clearHrusDataByTopologyId(id);
        dataCenterDataCache.initHrusCache();
        
        return hruToUpdate;
    }

    @Override
    public List<HRUData> getAllHRULatestData() {
        return dataCenterDataCache.getAllHruData();
    }

    @Override
    public List<HRUData> getAllLatestDataByParentTopologyId(Long parentTopologyId, boolean withNested) {
        // The parent id is read as a row id, and the result comes only from the cache.
        return dataCenterDataCache.getHruDataByRowId(parentTopologyId);
    }

    @Override
    public HRUData getLatestDataByTopologyId(Long topologyId, boolean withNested) {
        return dataCenterDataCache.getHruData(topologyId);
    }

    @Override
    public void updateCommunicationStatus(Long topologyId, CommunicationStatus communicationStatus) {
        // Cached data must already exist for this id; the status is changed on that object and it
        // is stored again.
        HRUData hruData = getLatestDataByTopologyId(topologyId, false);
        hruData.setCommunicationStatus(communicationStatus);
        dataCenterDataCache.addHruData(topologyId, hruData);
        monitor.info(hruData.toMonitor());
    }

    @Transactional(rollbackFor = Exception.class)
    @Override
    public void delete(Long id) throws ZutaException {
        // Throws not-found before any alarm or row is deleted; with rollbackFor Exception, a
        // failure later in the method rolls the transaction back.
        getTopologyById(id, true);
        logger.info(String.format("Starting to delete HRU with id:%d", id));
        alarmService.deleteAlarmsByDataCenterComponentAndTopologyId(DataCenterComponent.HRU, id);

        hruTopologyRepository.deleteById(id);
        
        modbusConnectionsManager.initModbusClientsMap();
        // The alarm cache is rebuilt as well, since this HRU's alarms were just deleted.
        dataCenterDataCache.initHrusCache();
        dataCenterDataCache.initAlarmsCache();
        logger.info(String.format("HRU with id:%d was successfully deleted", id));
    }

    @Override
    public HRUData createData(HRUData creationParams) {
        // The buffer level is computed before the object is cached, so cache readers always see it
        // filled in.
        creationParams.calculateBufferLevel();
        dataCenterDataCache.addHruData(creationParams.getTopologyId(), creationParams);
        monitor.info(creationParams.toMonitor());
        return creationParams;
    }

    @Override
    public void createDisconnectedData(HRUTopology hru) {
        HRUData hruData = hru.getType().createDataObject();
        hruData.setTopologyId(hru.getId());
        // This fresh data object of the HRU's type carries only id, IP and status
        // COMMUNICATION_PROBLEM.
        hruData.setCommunicationStatus(CommunicationStatus.COMMUNICATION_PROBLEM);
        hruData.setIpAddress(hru.getIpAddress());

        createData(hruData);
    }

    @Override
    HRUTopology onLoadTopology(HRUTopology object, boolean withNested) {
        return object;
    }

    @Override
    HRUData onLoadData(HRUData object, boolean withNested) {
        return object;
    }

    @Override
    void dataValidation(HRUTopology objectToVerify) throws ZutaDataValidationException {
        // Each failed check appends its message after the common header, so several problems are
        // reported together in one exception.
        boolean isInvalid = false;
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(messageSource
                .getMessage("validation.hru.invalid.input.data.for.hru.creation", null, null));

        if (Strings.isNullOrEmpty(objectToVerify.getIpAddress())) {
            stringBuilder.append(messageSource
                    .getMessage("validation.hru.ip.address.is.a.mandatory.field", null, null));
            isInvalid = true;
        } else if (objectToVerify.getId() == null) {
            String ip = objectToVerify.getIpAddress();
            if (!ValidationsUtils.isIpAddressValid(ip)) {
                stringBuilder.append(String.format(messageSource
                        .getMessage("validation.hru.ip.address.s.is.malformed", null, null), ip));
                isInvalid = true;
            }
        }

        if (objectToVerify.getRowId() != null) {
            try {
                rowService.getTopologyById(objectToVerify.getRowId(), false);
            } catch (ZutaResourceNotFoundException e) {
                stringBuilder.append(String.format(messageSource
                        .getMessage("validation.hru.row.with.id.s.does.not.exists", null, null), objectToVerify
                        .getRowId()));
                isInvalid = true;
            }
        } else {
            stringBuilder.append(messageSource.getMessage("validation.hru.row.id.is.a.mandatory.field", null, null));
            isInvalid = true;
        }

        // Uniqueness is checked only when no earlier check failed, which also means IP and row id
        // are present at this point.
        if (!isInvalid && isIpAddressExists(objectToVerify.getIpAddress(), objectToVerify.getId())) {
            stringBuilder.append(String.format(messageSource
                    .getMessage("validation.hru.ip.address.s.is.not.unique.in.the.system", null, null), objectToVerify
                    .getIpAddress()));
            isInvalid = true;
        }

        if (objectToVerify.getType() == null) {
            stringBuilder.append(messageSource
                    .getMessage("validation.hru.hru.type.is.a.mandatory.field", null, null));
            isInvalid = true;
        }

        // Rack checks run only when isTransaction is false.
        if (!isTransaction) {
            if (objectToVerify.getRacksId() != null && !objectToVerify.getRacksId().isEmpty()) {
                for (Long rackId : objectToVerify.getRacksId()) {
                    // A null rack id adds one message and stops checking the remaining racks.
                    if (rackId == null) {
                        stringBuilder.append(String.format(messageSource
                                .getMessage("validation.hru.rack.id.is.a.mandatory.field", null, null)));
                        isInvalid = true;
                        break;
                    }
                    try {
                        RackTopology rackTopology = rackService.getTopologyById(rackId, false);
                        // The cache maps rack names to HRU ids, so the rack is loaded first to get
                        // its name; a match with this HRU's own id is allowed.
                        Long hruTopologyIdFromCache = dataCenterDataCache.getHruTopologyIdByRackName(rackTopology.getName());
                        // A rack already linked to another HRU is refused.
                        if (hruTopologyIdFromCache != null && !hruTopologyIdFromCache.equals(objectToVerify.getId())) {
                            stringBuilder.append(String.format(messageSource
                            .getMessage("validation.hru.hru.with.id.s.is.already.connected.to.other.rack.with.id.s", null, null),
                            hruTopologyIdFromCache, objectToVerify.getRacksId()));
                            isInvalid = true;
                        }
                    } catch (ZutaResourceNotFoundException e) {
                        stringBuilder.append(String.format(messageSource
                                .getMessage("validation.hru.rack.with.id.s.does.not.exists", null, null), rackId));
                        isInvalid = true;
                    }
                }
            } else {
                // A null or empty rack list is rejected.
                stringBuilder.append(String.format(messageSource
                        .getMessage("validation.hru.rack.id.is.a.mandatory.field", null, null)));
                isInvalid = true;
            }
        }

        if (isInvalid) {
            String error = stringBuilder.toString();
            logger.error(error);
            throw new ZutaDataValidationException(error);
        }
    }

    @Override
    public void updateHruField(String ip, String name, float value) throws ZutaResourceNotFoundException {
        HRUTopology hru = getHruByIp(ip);
        // The Modbus client is found by the HRU's IP address in the manager's map.
        updateRegisterValue(modbusConnectionsManager.getModbusClientsMap().get(ip), hru, name, value);
    }

    private void updateRegisterValue(ModbusClient modbusClient, HRUTopology hru, String name, float value) {
        try {
            HruControllerMetaData metaData = this.getHruMetaDataByType(hru.getType());
            // An HRU type without metadata makes the write a silent no-op.
            if (metaData == null) {
                return;
            }

            HruControllerFieldInfo fieldInfo = metaData.getFieldByName(name);
            if (fieldInfo.getFieldType() == HruFieldType.REGISTER) {
                logger.info("Going to write to register " + fieldInfo.getAddress() + " value = " + value);
                // The stored register value is value × precision + gap, truncated to int; for
                // example 21.5 with precision 10 and gap 0 writes 215.
                modbusClient.WriteSingleRegister(fieldInfo.getAddress(),
                        (int) (value * fieldInfo.getPrecision() + fieldInfo.getGap()));
            } else {
                if (fieldInfo.getType().equals("ALARM")) {
                    // alarm fields are written to the coil right after their address
                    modbusClient.WriteSingleCoil(fieldInfo.getAddress() + 1, true);
                } else {
                    // The coil is set true only when value equals exactly 1.0; any other value
                    // writes false.
                    modbusClient.WriteSingleCoil(fieldInfo.getAddress(), value == 1);
                }
            }
        } catch (Exception e) {
            // Any exception, including one from a null client or field lookup, is logged and not
            // rethrown, so callers get no failure signal.
            logger.error("Failed to update controller field " + e.getMessage(), e);
        }
    }

    @Override
    public void updateNetworkSettings(long id, String newip, String mask, String gateway, boolean dhcpEnabled) {
        try {
            // Not-found and any Modbus or parsing error are caught below and only logged.
            HRUTopology hru = getTopologyById(id, false);
            ModbusClient modbusClient = modbusConnectionsManager.getModbusClientsMap().get(hru.getIpAddress());
            switch (hru.getType()) {
                case HRU_3U: {
                    String [] ipOctets = newip.split("\\.");
                    String [] maskOctets = mask.split("\\.");
                    String [] gatewayOctets = gateway.split("\\.");

                    int[] values = new int[12];
                    for (int i = 0; i < 4; ++i) {
                        // An address with fewer than four dot-separated parts, or with a
                        // non-numeric part, throws here before anything is written.
                        values[i] = Integer.parseInt(ipOctets[i]);
                        values[i + 4] = Integer.parseInt(maskOctets[i]);
                        values[i + 8] = Integer.parseInt(gatewayOctets[i]);
                    }

                    // All twelve values go out in one multi-register write, followed by the DHCP
                    // flag coil and a second coil set to true.
                    modbusClient.WriteMultipleRegisters(32775, values);
                    modbusClient.WriteSingleCoil(32769, dhcpEnabled);
                    modbusClient.WriteSingleCoil(32770, true);
                    break;
                }
                // Types other than HRU_3U get no network write.
                default: {
                    break;
                }
            }
        }catch (Exception e) {
            logger.error("Failed to update network settings " + e.getMessage(), e);
        }
    }

    private boolean isIpAddressExists(String ipToVerify, Long hruId) {
        List<HRUTopology> hrus = getAllHrus();

        if (hruId != null) {
            // Dropping the HRU being verified lets an update keep its own IP without counting it
            // as a duplicate.
            hrus.removeIf(hru -> hruId.equals(hru.getId()));
        }

        // flatMap over Stream.of gives one IP per HRU, the same as a map; contains then compares
        // with equals.
        List<String> ipAddressInTheSystem = hrus.stream().flatMap(e -> Stream.of(e.getIpAddress()))
                .collect(Collectors.toList());

        return ipAddressInTheSystem.contains(ipToVerify);
    }

}
