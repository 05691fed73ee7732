/*
 * Keeps one ModbusClient per HRU IP address in a shared map, which HruDataUpdater reads on every
 * poll. The map is built when the application starts. Each scheduled run then submits a
 * connectivity check for every client to a fixed pool of ten threads. A check reconnects a dropped
 * client and clears its disconnection alarm, or it records when the outage began and raises the
 * alarm once the elapsed time passes the configured threshold. An alarm event whose admin status
 * is not ON also resets that outage timing.
 */
package me.brilano.schedulers;

import com.google.common.base.Strings;

import de.re.easymodbus.exceptions.ModbusException;
import de.re.easymodbus.modbusclient.ModbusClient;

import java.io.IOException;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;

import me.brilano.ApplicationConstants;
import me.brilano.dto.alarms.AlarmMetaData;
import me.brilano.dto.constants.AlarmStatus;
import me.brilano.dto.constants.DataCenterComponent;
import me.brilano.dto.topology.HRUTopology;
import me.brilano.dto.topology.RackTopology;
import me.brilano.events.AlarmEvent;
import me.brilano.exceptions.ZutaResourceNotFoundException;
import me.brilano.initiation.DataCenterDataCache;
import me.brilano.service.AlarmService;
import me.brilano.service.ConfigurationService;
import me.brilano.service.HruService;
import me.brilano.service.RackService;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.context.event.ApplicationStartedEvent;
import org.springframework.context.event.EventListener;
import org.springframework.scheduling.annotation.EnableAsync;
import org.springframework.stereotype.Component;

@Component
@EnableAsync
public class ModbusConnectionsManager extends SchedulersIntervalBase {
    /**
     * Keyed by HRU IP address. As a ConcurrentHashMap, it allows the removals made while iterating
     * its key set during the rebuild, and it can be read by pool threads and by HruDataUpdater at
     * the same time.
     */
    private Map<String, ModbusClient> modbusClientsMap = new ConcurrentHashMap<>();

    /**
     * Holds clients whose check is queued or running, so that a slow check is not queued again by
     * the next run.
     */
    private final Set<ModbusClient> modbusClientsInTest = ConcurrentHashMap.newKeySet();
    /**
     * Maps an IP to the time its current disconnection was first seen, in milliseconds. Pool
     * threads and alarm events change it at once, so it is a concurrent map.
     */
    private final Map<String, Long> disconnectedModbusClients = new ConcurrentHashMap<>();

    /**
     * Ten threads are shared by all checks; when more clients need checking, the extra tasks wait
     * in the pool's queue.
     */
    ThreadPoolExecutor executor = (ThreadPoolExecutor) Executors.newFixedThreadPool(10);

    //todo: use Constructor Injection
    @Autowired
    AlarmService alarmService;
    @Autowired
    private HruService hruService;
    @Autowired
    RackService rackService;
    @Autowired
    private DataCenterDataCache dataCenterDataCache;


    @Autowired
    public ModbusConnectionsManager(ConfigurationService configurationService) {
        super(configurationService);
        schedulerKey = ApplicationConstants.MODBUS_CONNECTION_DATABASE_INTERVAL_KEY;
    }

    @EventListener(ApplicationStartedEvent.class)
    public void initModbusClientsMap() {
        logger.info("Initiating ModbusClientsMap");
        long start = System.currentTimeMillis();
        HashSet<String> newHruSet = new HashSet<>();

        List<HRUTopology> hrus = hruService.getAllHrus();

        if (hrus != null && !hrus.isEmpty()) {
            for (HRUTopology hru : hrus) {
                // HRUs with a null or empty IP get no client, so HruDataUpdater skips them.
                if (!Strings.isNullOrEmpty(hru.getIpAddress())) {
                    newHruSet.add(hru.getIpAddress());
                    if (!modbusClientsMap.containsKey(hru.getIpAddress())) {
                        modbusClientsMap.put(hru.getIpAddress(), new ModbusClient(hru.getIpAddress(), 502));
                    }
                }
            }
        }

        for (String ip : modbusClientsMap.keySet()) {
            if (!newHruSet.contains(ip)) {
                ModbusClient modbusClient = modbusClientsMap.remove(ip);
                if (modbusClient != null) {
                    try {
                        modbusClient.Disconnect();
                    } catch (IOException e) {
                        // The client has already been removed from the map before the disconnect
                        // is attempted, so a failed disconnect does not keep it in the map.
                        logger.error("Failed to disconnect from " + modbusClient + " removing from map anyway (hru was deleted from topology");
                    }
                }
            }
        }

        logger.info(String.format("Loading ModbusClientsMap completed successfully within %d Milliseconds", (System.currentTimeMillis() - start)));
    }

    public Map<String, ModbusClient> getModbusClientsMap() {
        // Returns the live map itself, so callers see clients added or removed by later rebuilds.
        return modbusClientsMap;
    }

    @Override
    public void run() {
        logger.trace("Modbus connection scheduler");

        // A client listed in modbusClientsInTest is skipped. It is added before its task is
        // queued, so it is never queued twice, and the task removes it when it ends.
        for (ModbusClient modbus : modbusClientsMap.values()) {
            // Set.add returns false when a check for this client is already pending, and no second
            // task is submitted.
            if (modbusClientsInTest.add(modbus)) {
                executor.submit(() -> {
                    long time = System.currentTimeMillis();
                    logger.trace(String.format("Checking Modbus %s connectivity", modbus.getipAddress()));
                    // Clients that are already connected are left alone, and no alarm is touched
                    // for them.
                    if (!modbus.isConnected()) {
                        try {
                            modbus.setConnectionTimeout(2500);
                            modbus.Connect();

                            logger.info(String.format("Modbus %s:%d is re-connected", modbus.getipAddress(), modbus.getPort()));
                            disableAlarm(modbus);
                        } catch (Exception e) {
                            logger.error(String.format("Modbus %s:%d is not connected, %s ", modbus.getipAddress(), modbus.getPort(), e.getMessage()));
                            generateAlarm(modbus, time);
                            //TODO Activate notification
                        }
                    }
                    // Runs after both outcomes, so the client becomes eligible for the next
                    // scheduled check.
                    modbusClientsInTest.remove(modbus);
                });
            }
        }
    }


    /**
     * Turns the disconnection alarm off and forgets the outage start, so the next outage is timed
     * from zero. If the HRU lookup fails, the outage entry stays.
     */
    private void disableAlarm(ModbusClient modbus) {
        HRUTopology hruTopology = null;
        try {
            hruTopology = hruService.getHruByIp(modbus.getipAddress());
            alarmService.setAlarmOperationalStatusToOff(ApplicationConstants.HRU_DISCONNECTED_ALARM_NAME, hruTopology.getId(), null);
            disconnectedModbusClients.remove(modbus.getipAddress());

        } catch (ZutaResourceNotFoundException e) {
            logger.error("Failed to disable HRU Disconnection alarm", e.getMessage());
        }
    }

    /**
     * putIfAbsent keeps the first failure time across repeated failed checks, so the elapsed time
     * grows run by run. For example, a first failure at 10,000 ms and a later check at 75,500 ms
     * give 65 seconds by integer division. When the threshold is passed, the alarm information
     * names the HRU's first rack.
     */
    private void generateAlarm(ModbusClient modbus, long currentTime) {
        try {
            HRUTopology hruTopology = hruService.getHruByIp(modbus.getipAddress());
            disconnectedModbusClients.putIfAbsent(modbus.getipAddress(), currentTime);
            long current = System.currentTimeMillis();
            long disconnectionTime = disconnectedModbusClients.get(modbus.getipAddress());
            long disconnectionTimeInSeconds = (current - disconnectionTime) / 1000;

            if (alarmService.isThresholdExceeded(ApplicationConstants.HRU_DISCONNECTED_ALARM_NAME, DataCenterComponent.HRU, disconnectionTimeInSeconds)) {
                RackTopology rackTopology = rackService.getTopologyById(hruTopology.getRacksId().get(0), false);
                String information = ApplicationConstants.ALARM_INFORMATION_RACK_NAME_PREFIX.concat(rackTopology.getName()).concat(", ").
                        concat(ApplicationConstants.ALARM_INFORMATION_HRU_IP_PREFIX).concat(hruTopology.getIpAddress());
                alarmService.activateAlarm(ApplicationConstants.HRU_DISCONNECTED_ALARM_NAME, hruTopology.getId(), null, information);
            }
        } catch (Exception e) {
            logger.error(e.getMessage());
        }
    }

    @EventListener(AlarmEvent.class)
    private void clearedAlarm(AlarmEvent event) throws ZutaResourceNotFoundException {

        // Only events whose admin status is not ON matter here. For the HRU disconnection alarm,
        // dropping the IP's entry makes the next failed check start timing a new outage.
        if (event.getAlarm().getAdminStatus() != AlarmStatus.ON) {
            AlarmMetaData alarmMetaData = event.getAlarm().getAlarmMetaData();
            if (alarmMetaData.getName().equals(ApplicationConstants.HRU_DISCONNECTED_ALARM_NAME)) {
                HRUTopology hruTopology = hruService.getTopologyById(event.getAlarm().getTopologyId(), false);
                disconnectedModbusClients.remove(hruTopology.getIpAddress());
            }
        }
    }


    /**
     * Standalone entry point that is not used by the application context. It connects, reads one
     * coil and prints it.
     */
    public static void main(String[] args) throws IOException, ModbusException {

        // The first argument, when given, is the host to connect to; otherwise a built-in host is
        // used. The program then connects, reads the single coil at a fixed address and prints it.
        ModbusClient client = new ModbusClient(args.length > 0 ? args[0] : "192.168.3.91", 502);
        client.Connect();

        boolean value = client.ReadCoils(32768, 1)[0];
        System.out.println(value);

    }

}
