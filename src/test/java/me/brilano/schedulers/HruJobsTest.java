/*
 * Drives the HRU polling and connection jobs end to end. Before each test one HruDevice per
 * HruType listens on port 502 of its own loopback address, and the connection manager is run until
 * every Modbus client is connected. The first setup also creates, over the REST API, a data
 * center, a row and one rack per type with its HRU. Tests then set device coils or write through
 * the API, call hruDataUpdater.run() directly instead of waiting for a schedule, and read the
 * results back over the API. Devices, HRU ids and the row id sit in static fields shared by all
 * test methods, and the devices are closed after the last test.
 */
package me.brilano.schedulers;

import static org.assertj.core.api.Assertions.assertThat;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.put;

import com.fasterxml.jackson.databind.JsonNode;

import hrudevice.HruDevice;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.brilano.ApiTest;
import me.brilano.dto.constants.HruType;
import me.brilano.dto.data.HruControllerFieldInfo;
import me.brilano.initiation.HruMetaData;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.system.CapturedOutput;
import org.springframework.boot.test.system.OutputCaptureExtension;

/**
 * The HRU jobs against stand-in devices on loopback addresses, one of each type.
 */
@ExtendWith(OutputCaptureExtension.class)
class HruJobsTest extends ApiTest {

    /**
     * Each type gets its own loopback address so all four devices can bind port 502 at the same
     * time. The topology loop looks up the address of every HruType here, and the first test
     * expects one HRU per entry, four in all.
     */
    private static final Map<HruType, String> IPS = Map.of(HruType.HRU_AIR, "127.0.0.12", HruType.HRU_WATER, "127.0.0.13",
            HruType.HRU_RDC, "127.0.0.14", HruType.HRU_3U, "127.0.0.15");
    /**
     * Static because JUnit makes a new instance for each test method: the first setup fills it and
     * every later test reads it. aLostHruRaisesDisconnectedAndAReconnectClearsIt replaces the
     * HRU_RDC entry, so the device closed in stopDevices is the newer one.
     */
    private static final Map<HruType, HruDevice> devices = new HashMap<>();
    /**
     * HRU ids taken from the rack creation replies; they go into the HRU URLs and are matched
     * against an alarm's topologyId.
     */
    private static final Map<HruType, Long> hruIds = new HashMap<>();
    /**
     * The single row that holds all four racks; the first test lists HRU data filtered by it.
     */
    private static long rowId;

    @Autowired
    ModbusConnectionsManager modbusConnectionsManager;

    @Autowired
    HruDataUpdater hruDataUpdater;

    private String token;

    @BeforeEach
    void devicesAndTopology() throws Exception {
        token = adminToken();
        // The empty map marks the first run, so the data center, row and racks are created only
        // once and later tests reuse the stored ids.
        if (devices.isEmpty()) {
            JsonNode dataCenter = call(token, post("/datacenters"), Map.of("name", "HRU test data center"));
            rowId = call(token, post("/datacenters/rows"), Map.of("name", "HRU test row", "datacenterId", dataCenter.get("id").asLong()))
                    .get("id").asLong();
            for (HruType type : HruType.values()) {
                devices.put(type, new HruDevice(IPS.get(type), 502));
                // Each rack is posted with its HRU embedded, and the reply carries the created HRU
                // under "hru", whose id is kept per type.
                JsonNode rack = call(token, post("/datacenters/racks"), Map.of("name", "HRU test rack " + type.name(), "rowId", rowId, "numOfRows", 0,
                        "hru", Map.of("name", "HRU " + type, "type", type.name(), "ipAddress", IPS.get(type), "rowId", rowId)));
                hruIds.put(type, rack.get("hru").get("id").asLong());
            }
        }
        // Runs on every setup, not only the first, so a device that an earlier test replaced is
        // connected again before the next test. Each check runs one connection pass, waits 100 ms
        // and returns true only when the client for every address reports connected.
        eventually(() -> {
            modbusConnectionsManager.run();
            Thread.sleep(100);
            return IPS.values().stream().allMatch(ip -> modbusConnectionsManager.getModbusClientsMap().get(ip).isConnected());
        });
    }

    @AfterAll
    static void stopDevices() {
        devices.values().forEach(HruDevice::close);
    }

    /**
     * Looks up a field's metadata (address, alias, SDC field name) by alias in the static metadata
     * of the given type.
     */
    private static HruControllerFieldInfo field(HruType type, String alias) {
        return HruMetaData.getMetaDataByHruType(type).getFieldByName(alias);
    }

    private JsonNode latest(HruType type) throws Exception {
        return call(token, get("/datacenters/hrus/" + hruIds.get(type) + "/data/latest"));
    }

    /**
     * Despite its name, returns the first alarm in /datacenters/alarms whose metadata name and
     * topologyId match, whatever its operational status. It therefore also finds alarms that are
     * OFF, and it returns null only when nothing matches.
     */
    private JsonNode activeAlarm(String name, HruType type) throws Exception {
        for (JsonNode alarm : call(token, get("/datacenters/alarms"))) {
            if (alarm.get("alarmMetaData").get("name").asText().equals(name) && alarm.get("topologyId").asLong() == hruIds.get(type)) {
                return alarm;
            }
        }
        return null;
    }

    @Test
    void everyPollCachesTheTypedReadingsOfEachType() throws Exception {
        // A single poll fills the cache for all four HRUs; every check below reads the data from
        // this run.
        hruDataUpdater.run();

        for (HruType type : HruType.values()) {
            JsonNode data = latest(type);
            assertEquals("OK", data.get("communicationStatus").asText());
            // Every metadata field must appear under "fields" by its alias, and a field with an
            // SDC field name must also be present and non-null at top level under that name.
            for (HruControllerFieldInfo field : HruMetaData.getMetaDataByHruType(type).getFields().values()) {
                assertThat(data.get("fields").has(field.getAlias())).as(type + " " + field.getAlias()).isTrue();
                if (field.getSdcFieldName() != null) {
                    assertThat(data.get(field.getSdcFieldName()).isNull()).as(type + " " + field.getSdcFieldName()).isFalse();
                }
            }
        }
        JsonNode air = latest(HruType.HRU_AIR);
        // The assertion holds only if the register at a field's address reads 200 plus the address
        // modulo 100 and the service turns a raw value r into (r − 400) / 10. For address 1234
        // that gives 234, then −16.6.
        int raw = 200 + field(HruType.HRU_AIR, "inletVaporTemperature").getAddress() % 100;
        assertEquals((raw - 400) / 10.0, air.get("inletVaporTemperature").asDouble(), 0.001);
        assertEquals(0, air.get("bufferLevel").asInt());
        assertFalse(latest(HruType.HRU_3U).get("newIpAddress").isNull());
        // Listing by row gives one entry per HRU type in this row, four.
        assertEquals(4, call(token, get("/datacenters/hrus/data").param("rowId", String.valueOf(rowId))).size());
        // The list without a row filter spans all HRUs; only the 3U HRU's id is checked among its
        // topologyIds.
        assertThat(call(token, get("/datacenters/hrus/data/latest")).findValuesAsText("topologyId"))
                .contains(String.valueOf(hruIds.get(HruType.HRU_3U)));
    }

    @Test
    void alarmCoilsRaiseAndClearTheirAlarms() throws Exception {
        HruDevice device = devices.get(HruType.HRU_WATER);
        // The high-pressure coil raises an alarm named like its field alias, while the
        // leakDetected coil raises one named LEAK_DETECTED, so the lookups below use different
        // names.
        device.setCoil(field(HruType.HRU_WATER, "highPressureAlarm").getAddress(), true);
        device.setCoil(field(HruType.HRU_WATER, "leakDetected").getAddress(), true);
        hruDataUpdater.run();
        assertEquals("ON", activeAlarm("highPressureAlarm", HruType.HRU_WATER).get("operationalStatus").asText());
        assertEquals("ON", activeAlarm("LEAK_DETECTED", HruType.HRU_WATER).get("operationalStatus").asText());

        // Dropping the coils and polling again turns the same alarms OFF rather than removing
        // them, which activeAlarm still finds; it also leaves both coils false for the other
        // tests.
        device.setCoil(field(HruType.HRU_WATER, "highPressureAlarm").getAddress(), false);
        device.setCoil(field(HruType.HRU_WATER, "leakDetected").getAddress(), false);
        hruDataUpdater.run();
        assertEquals("OFF", activeAlarm("highPressureAlarm", HruType.HRU_WATER).get("operationalStatus").asText());
        assertEquals("OFF", activeAlarm("LEAK_DETECTED", HruType.HRU_WATER).get("operationalStatus").asText());
    }

    @Test
    void writesReachTheDeviceAndComeBackInTheNextPoll() throws Exception {
        // updateHruField picks the HRU by IP and the field by name, with the value sent as text;
        // network settings pick the HRU by its id instead.
        call(token, put("/datacenters/hrus/updateHruField").param("ip", IPS.get(HruType.HRU_AIR)).param("name", "purgeDiff").param("value", "12.5"));
        call(token, put("/datacenters/hrus/updateHruField").param("ip", IPS.get(HruType.HRU_3U)).param("name", "solenoideValve").param("value", "1"));
        call(token, put("/datacenters/hrus/updateNetworkSettings").param("id", String.valueOf(hruIds.get(HruType.HRU_3U)))
                .param("newip", "10.0.0.7").param("mask", "255.255.255.0").param("gateway", "10.0.0.1").param("dhcp", "true"));
        // The values are read back from the cached data, so they show only after a poll has run
        // following the writes.
        hruDataUpdater.run();

        assertEquals(12.5, latest(HruType.HRU_AIR).get("purgeDiff").asDouble());
        JsonNode threeU = latest(HruType.HRU_3U);
        // The valve is written as the text "1" and comes back as the number 1.0.
        assertEquals(1.0, threeU.get("solenoideValve").asDouble());
        assertEquals("10.0.0.7", threeU.get("newIpAddress").asText());
        assertEquals("255.255.255.0", threeU.get("netmask").asText());
        assertEquals("10.0.0.1", threeU.get("defaultGateway").asText());
        assertThat(threeU.get("dhcpEnabled").asBoolean()).isTrue();
    }

    @Test
    void aLostHruRaisesDisconnectedAndAReconnectClearsIt() throws Exception {
        // Metadata 1 is the entry named Disconnected (see SecurityTest). It is set to MAJOR and
        // enabled, with userDefineValue 0, before the device goes away.
        call(token, put("/datacenters/alarms/metadata/1"), Map.of("userDefineValue", 0, "severity", "MAJOR", "enabled", true, "actions", List.of()));
        // Closing the device drops its Modbus connection. One poll then runs, followed by
        // connection passes 300 ms apart, until a Disconnected alarm exists for this HRU.
        devices.get(HruType.HRU_RDC).close();
        hruDataUpdater.run();
        eventually(() -> {
            modbusConnectionsManager.run();
            Thread.sleep(300);
            return activeAlarm("Disconnected", HruType.HRU_RDC) != null;
        });
        JsonNode alarm = activeAlarm("Disconnected", HruType.HRU_RDC);
        // The information text is built from the rack name and the HRU's address as "Rack:<rack
        // name>, HRU IP:<ip>".
        assertEquals("Rack:HRU test rack HRU_RDC, HRU IP:127.0.0.14", alarm.get("information").asText());
        assertEquals("ON", alarm.get("operationalStatus").asText());

        // A new device on the same address and port lets the next connection passes reconnect, and
        // the alarm is expected to turn OFF rather than vanish. The map is updated so the
        // following setups and stopDevices use this device.
        devices.put(HruType.HRU_RDC, new HruDevice(IPS.get(HruType.HRU_RDC), 502));
        eventually(() -> {
            modbusConnectionsManager.run();
            Thread.sleep(100);
            return activeAlarm("Disconnected", HruType.HRU_RDC).get("operationalStatus").asText().equals("OFF");
        });
        // Puts metadata 1 back without userDefineValue.
        call(token, put("/datacenters/alarms/metadata/1"), Map.of("severity", "MAJOR", "enabled", true, "actions", List.of()));
    }

    @Test
    void metadataDescribesTheFieldsOfEachType() throws Exception {
        // The metadata reply is keyed by type name, and each type's fields are keyed by alias,
        // each with a readable description.
        JsonNode fields = call(token, get("/datacenters/hrus/metadata")).get("HRU_3U").get("fields");
        assertEquals("Valve opening (%)", fields.get("valveControl").get("description").asText());
        assertEquals("High pressure", fields.get("highPressureAlarm").get("description").asText());
    }

    @Test
    void theStandAloneReaderPrintsACoil(CapturedOutput output) throws Exception {
        // Sets coil 32768 on the air device, then runs the static main with only that device's
        // address as argument; the captured standard output must end with the line true.
        devices.get(HruType.HRU_AIR).setCoil(32768, true);
        ModbusConnectionsManager.main(new String[]{IPS.get(HruType.HRU_AIR)});
        assertThat(output.getOut()).endsWith("true\n");
    }
}
