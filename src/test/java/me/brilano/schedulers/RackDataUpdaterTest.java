/*
 * Checks that the rack updater gives each rack the severity of the worst alarm on its own HRU. A
 * new row gets one rack without an HRU and one with an HRU, and two alarms are raised on that HRU
 * through AlarmService. rackDataUpdater.run() is then called directly, and the severities are read
 * back per rack, in the row overview and in the rack list. The data center is deleted at the end.
 */
package me.brilano.schedulers;

import static org.assertj.core.api.Assertions.assertThat;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.delete;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.put;

import com.fasterxml.jackson.databind.JsonNode;

import java.util.Map;

import me.brilano.ApiTest;
import me.brilano.dto.alarms.Alarm;
import me.brilano.service.AlarmService;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

class RackDataUpdaterTest extends ApiTest {

    @Autowired
    RackDataUpdater rackDataUpdater;

    @Autowired
    AlarmService alarmService;

    @Test
    void aRackShowsTheWorstAlarmOfItsOwnHru() throws Exception {
        String token = adminToken();
        long dataCenterId = call(token, post("/datacenters"), Map.of("name", "Severity data center")).get("id").asLong();
        long rowId = call(token, post("/datacenters/rows"), Map.of("name", "Severity row", "datacenterId", dataCenterId)).get("id").asLong();
        long quietRackId = call(token, post("/datacenters/racks"), Map.of("name", "Severity rack A", "rowId", rowId, "numOfRows", 10))
                .get("id").asLong();
        JsonNode alarmedRack = call(token, post("/datacenters/racks"), Map.of("name", "Severity rack B", "rowId", rowId, "numOfRows", 10,
                "hru", Map.of("name", "Severity HRU", "type", "HRU_AIR", "ipAddress", "127.0.0.21", "rowId", rowId)));
        long hruId = alarmedRack.get("hru").get("id").asLong();
        // highPressureAlarm is raised with an empty string as third argument and LEAK_DETECTED
        // with null; only the first Alarm is kept, so that it can be cleared later.
        Alarm critical = alarmService.activateAlarm("highPressureAlarm", hruId, "", "Rack:Severity rack B");
        alarmService.activateAlarm("LEAK_DETECTED", hruId, null, "Rack:Severity rack B");

        rackDataUpdater.run();

        // With both alarms on, the rack shows CRITICAL, the higher of the two. The rack without an
        // HRU stays OK although it is in the same row, so one rack's alarms do not raise its
        // neighbours.
        assertEquals("CRITICAL", call(token, get("/datacenters/racks/" + alarmedRack.get("id").asLong() + "/data/latest")).get("severity").asText());
        assertEquals("OK", call(token, get("/datacenters/racks/" + quietRackId + "/data/latest")).get("severity").asText());
        JsonNode overview = call(token, get("/datacenters/rows/overview").param("dataCenterId", String.valueOf(dataCenterId)));
        // The overview is keyed by the row id as text and holds one severity per rack, here one
        // CRITICAL and one OK.
        assertThat(overview.get(String.valueOf(rowId)).findValuesAsText("severity")).containsExactlyInAnyOrder("CRITICAL", "OK");
        assertThat(call(token, get("/datacenters/racks/data").param("rowId", String.valueOf(rowId))).findValuesAsText("rackName"))
                .containsExactlyInAnyOrder("Severity rack A", "Severity rack B");

        // Clearing the critical alarm over the API and running the updater again leaves only the
        // leak alarm, and the rack drops to its severity, MAJOR.
        call(token, put("/datacenters/alarms/" + critical.getId() + "/clear"));
        rackDataUpdater.run();
        assertEquals("MAJOR", call(token, get("/datacenters/racks/" + alarmedRack.get("id").asLong() + "/data/latest")).get("severity").asText());
        call(token, delete("/datacenters/" + dataCenterId));
    }
}
