/*
 * Polls every HRU controller over Modbus on a schedule and stores a data record for each HRU and
 * rack pair. run walks each HRU's racks and takes the client for the HRU's IP from
 * ModbusConnectionsManager's shared map. It passes that client to populateHruData, which either
 * records a communication problem or calls populateData. populateData reads every aliased field
 * listed in the type's metadata, raises or clears alarms for coil fields, adds network settings
 * for HRU_3U, and saves the assembled HRUData. This class never calls Connect; it only disconnects
 * a client after an I/O error.
 */
package me.brilano.schedulers;

import de.re.easymodbus.exceptions.ModbusException;
import de.re.easymodbus.modbusclient.ModbusClient;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import me.brilano.ApplicationConstants;
import me.brilano.dto.constants.CommunicationStatus;
import me.brilano.dto.constants.HruFieldType;
import me.brilano.dto.constants.HruType;
import me.brilano.dto.data.HRUData;
import me.brilano.dto.data.HruControllerFieldInfo;
import me.brilano.dto.data.HruControllerMetaData;
import me.brilano.dto.topology.HRUTopology;
import me.brilano.dto.topology.RackTopology;
import me.brilano.exceptions.ZutaException;
import me.brilano.exceptions.ZutaResourceNotFoundException;
import me.brilano.exceptions.ZutaSchedulerException;
import me.brilano.service.AlarmService;
import me.brilano.service.ConfigurationService;
import me.brilano.service.HruService;
import me.brilano.service.RackService;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.scheduling.annotation.EnableAsync;
import org.springframework.stereotype.Component;

/**
 * A scheduled task that runs periodically and query data from all HRU controllers,
 * The data is retrieved from the controller using Modbus protocol and saved in the DB
 */
@EnableAsync
@Component
public class HruDataUpdater extends SchedulersIntervalBase {


    private final ModbusConnectionsManager modbusConnectionsManager;
    private final RackService rackService;
    private final HruService hruService;
    private final AlarmService alarmService;

    @Autowired
    public HruDataUpdater(ModbusConnectionsManager modbusConnectionsManager,
                          RackService rackService, HruService hruService,
                          AlarmService alarmService, ConfigurationService configurationService) {
        super(configurationService);
        this.modbusConnectionsManager = modbusConnectionsManager;
        this.alarmService = alarmService;
        this.rackService = rackService;
        this.hruService = hruService;
        // Unlike DiskSpaceChecker, this class leaves intervalUnits at its inherited value.
        this.schedulerKey = ApplicationConstants.HRUS_DATA_UPDATER_DATABASE_INTERVAL_KEY;

    }

    /**
     * Asynchronic task that runs periodically
     * each run iterate all HRUs,
     * get the modbusClient that is connected to the HRU and updates the HRU data from the device
     */
    @Override
    public void run() {
        logger.trace("Update all HRUs Data Scheduler");
        List<HRUTopology> hrus = hruService.getAllHrus();

        for (HRUTopology hru : hrus) {

            // HRUs with no rack links are skipped. An HRU linked to several racks is read once per
            // rack, and each read is saved with that rack's name. For example, links to racks 4
            // and 7 mean two full Modbus reads and two records.
            if (!hru.getRacksId().isEmpty()) {
                for (Long rackId : hru.getRacksId()) {
                    RackTopology rack = null;
                    try {
                        // A failed rack lookup is logged, and only that rack is skipped.
                        rack = rackService.getTopologyById(rackId, false);
                    } catch (ZutaResourceNotFoundException e) {
                        logger.error(e.getMessage());
                    }

                    if (rack == null) {
                        continue;
                    }

                    // An IP missing from the map gives null, and the HRU is silently skipped for
                    // this rack. This happens, for example, when the HRU was added after the map
                    // was last built.
                    ModbusClient modbusClient = modbusConnectionsManager.getModbusClientsMap().get(hru.getIpAddress());
                    if (modbusClient != null) {
                        try {
                            populateHruData(modbusClient, rack, hru);
                        } catch (ZutaException e) {
                            logger.error(e.getMessage());
                            // Rethrowing ends the whole run, so the remaining racks and HRUs are
                            // not polled until the next run.
                            throw new ZutaSchedulerException(e);
                        }
                    }
                }
            }
        }
    }

    /**
     * private method that triggers the population of HRU data ,
     * in case that the modbusClient is not connected generates COMMUNICATION PROBLEM notification
     *
     * @param modbusClient the modbus client represents connection to specific HRU device
     * @param rackTopology topology object that represents the parent rack of the specific HRU device
     * @param hru          topology object that represents the specific HRU device
     */
    private void populateHruData(ModbusClient modbusClient, RackTopology rackTopology, HRUTopology hru) throws ZutaException {
        // When the client is down, no read is attempted. An existing latest record is flagged
        // COMMUNICATION_PROBLEM unless it already carries that status. If no record exists yet, a
        // disconnected record is created instead. Nothing is done when the latest record is
        // already flagged.
        if (!modbusClient.isConnected()) {
            HRUData latestHruData = hruService.getLatestDataByTopologyId(hru.getId(), true);
            if (latestHruData != null && !CommunicationStatus.COMMUNICATION_PROBLEM.equals(latestHruData.getCommunicationStatus())) {
                hruService.updateCommunicationStatus(hru.getId(), CommunicationStatus.COMMUNICATION_PROBLEM);
            } else if (latestHruData == null) {
                hruService.createDisconnectedData(hru);
            }
        } else {
            populateData(modbusClient, hru, rackTopology);
        }
    }

    /**
     * private method that used to read data from the modbus client,
     * Map the data to the correct object via the HRU metadata
     *
     * @param modbusClient the modbus client represents connection to specific HRU device
     * @param hru          topology object that represents the specific HRU device
     * @param rackTopology topology object that represents the parent rack of the specific HRU device
     */
    private void populateData(ModbusClient modbusClient, HRUTopology hru, RackTopology rackTopology) throws ZutaResourceNotFoundException {
        long start = System.currentTimeMillis();
        // Declared outside the try so the ModbusException handler can log the field being read
        // when the failure happened.
        HruControllerFieldInfo item = null;
        try {

            HruControllerMetaData metaData = hruService.getHruMetaDataByType(hru.getType());
            // A type without metadata produces no record and raises no alarms.
            if (metaData == null) {
                return;
            }
            HRUData hruData = hru.getType().createDataObject();
            Map<String, HruControllerFieldInfo> rawFields = new HashMap<>();

            // The keys are copied into a list, and each field is then fetched by name from the
            // metadata.
            List<String> keys = new ArrayList<>(metaData.getFields().keySet());
            hruData.setTopologyId(hru.getId());
            hruData.setIpAddress(hru.getIpAddress());
            hruData.setRackName(rackTopology.getName());
            hruData.setCommunicationStatus(CommunicationStatus.OK);

            for (String key : keys) {

                item = metaData.getFieldByName(key);
                // The value is generated on the object returned by clone, not on the one held in
                // the metadata.
                item = (HruControllerFieldInfo) item.clone();

                // Fields without an alias are never read, because the alias is the key under which
                // raw values are handed to generateData.
                if (item.getAlias() == null || item.getAlias().isEmpty()) {
                    continue;
                }

                // Coil fields read a single bit. For HRU_3U, read-only fields come from discrete
                // inputs and writable ones from coils; every other type reads coils. The initial
                // true is always overwritten by the read.
                if (item.getFieldType() == HruFieldType.COIL) {
                    boolean value = true;

                    if (hru.getType() == HruType.HRU_3U) {
                        if (item.isReadOnly())
                            value = modbusClient.ReadDiscreteInputs(item.getAddress(), 1)[0];
                        else
                            value = modbusClient.ReadCoils(item.getAddress(), 1)[0];
                    } else {
                        value = modbusClient.ReadCoils(item.getAddress(), 1)[0];
                    }

                    // BIT and BIT_ALARM store the bit as 1 or 0. BIT_ALARM also raises or clears
                    // an alarm named by the field's tag name, and the continue skips the
                    // alias-named alarm handling below.
                    if (item.getType().equals("BIT") || item.getType().equals("BIT_ALARM")) {
                        item.generateFieldValue(value ? 1 : 0);
                        rawFields.put(item.getAlias(), item);

                        if (item.getType().equals("BIT_ALARM")) {
                            if (value) {
                                String information = ApplicationConstants.ALARM_INFORMATION_RACK_NAME_PREFIX.concat(rackTopology.getName());
                                alarmService.activateAlarm(item.getTagName(), hru.getId(), null, information);
                            } else
                                alarmService.setAlarmOperationalStatusToOff(item.getTagName(), hru.getId(), null);
                        }
                        continue;
                    }

                    // Any other coil type is itself treated as an alarm named by the alias: a set
                    // bit raises it with the rack name as information, and a clear bit turns it
                    // off. Either way, the value is stored as 1 or 0.
                    if (value) {
                        String information = ApplicationConstants.ALARM_INFORMATION_RACK_NAME_PREFIX.concat(rackTopology.getName());
                        alarmService.activateAlarm(item.getAlias(), hru.getId(), "", information);
                        item.generateFieldValue(1);
                        rawFields.put(item.getAlias(), item);
                    } else {
                        alarmService.setAlarmOperationalStatusToOff(item.getAlias(), hru.getId(),null);
                        item.generateFieldValue(0);
                        rawFields.put(item.getAlias(), item);
                    }

                } else {
                    // Register fields follow the same read-only rule for HRU_3U, using input
                    // versus holding registers, while other types use input registers. Two
                    // registers are read, but only the first is used; for example, {17, 0} stores
                    // 17.
                    int[] arr = null;
                    if (hru.getType() == HruType.HRU_3U) {
                        if (item.isReadOnly())
                            arr = modbusClient.ReadInputRegisters(item.getAddress(), 2);
                        else
                            arr = modbusClient.ReadHoldingRegisters(item.getAddress(), 2);
                    } else {
                        arr = modbusClient.ReadInputRegisters(item.getAddress(), 2);
                    }

                    item.generateFieldValue(arr[0]);
                    rawFields.put(item.getAlias(), item);
                }
            }
            // This must run before generateData so the network settings are in hruData when it is
            // saved.
            readNetworkSettings(modbusClient, hru, hruData);
            hruData.generateData(hruService.getHruFieldToSetterMapByType(hru.getType()), rawFields);
            hruService.createData(hruData);
        } catch (ModbusException | CloneNotSupportedException e) {
            logger.error("Failed to get data from " + hru.getIpAddress() + " , " + e.getMessage() + " " + item);
        } catch (IOException ioe) {
            logger.error("Failed to get data from " + hru.getIpAddress() + " , " + ioe.getMessage() + " after " + (System.currentTimeMillis() - start));
            // The client is disconnected after an I/O error. Its connectivity check in
            // ModbusConnectionsManager then sees it as not connected and tries Connect again.
            try {
                modbusClient.Disconnect();
            } catch (IOException e) {
                logger.error("Failed to disconnect ");
            }
        }

    }


    private void readNetworkSettings(ModbusClient modbusClient, HRUTopology hru, HRUData hruData) throws IOException, ModbusException {
        if (Objects.requireNonNull(hru.getType()) == HruType.HRU_3U) {
            int[] registers = modbusClient.ReadHoldingRegisters(32775, 12);
            boolean dhcpEnabled = modbusClient.ReadCoils(32769, 1)[0];

            String ip = String.format("%d.%d.%d.%d", registers[0], registers[1], registers[2], registers[3]);
            String mask = String.format("%d.%d.%d.%d", registers[4], registers[5], registers[6], registers[7]);
            String gateway = String.format("%d.%d.%d.%d", registers[8], registers[9], registers[10], registers[11]);

            hruData.setNewIpAddress(ip);
            hruData.setNetmask(mask);
            hruData.setDefaultGateway(gateway);
            hruData.setDhcpEnabled(dhcpEnabled);
        }
    }
}
