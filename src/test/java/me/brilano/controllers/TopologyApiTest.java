/*
 * Drives the data center, row, rack and HRU hierarchy through HTTP as an administrator, checking
 * creation, nested reads, updates, validation messages and cascading deletes at each level. The
 * helpers build the parent chain: row creates a data center and a row inside it, create posts a
 * body and returns the new id, and badRequest returns the message of a 400 response so that
 * several validation errors can be checked in one request. Each test uses its own name prefix and
 * its own HRU address so the tests share one database without clashing on the uniqueness rules.
 * AlarmService raises an alarm on an HRU to show that deleting a data center removes alarms too.
 */
package me.brilano.controllers;

import static org.assertj.core.api.Assertions.assertThat;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.delete;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.put;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import com.fasterxml.jackson.databind.JsonNode;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.brilano.ApiTest;
import me.brilano.repositories.alarms.AlarmsRepository;
import me.brilano.service.AlarmService;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;

/**
 * Data centers, rows, racks and HRUs through the REST API.
 */
class TopologyApiTest extends ApiTest {

    @Autowired
    AlarmService alarmService;

    @Autowired
    AlarmsRepository alarmsRepository;

    private String token;

    @BeforeEach
    void login() throws Exception {
        token = adminToken();
    }

    /**
     * Reads only the id from the created entity returned by the POST; every other field of the
     * response is ignored.
     */
    private long create(String path, Map<String, Object> body) throws Exception {
        return call(token, post(path), body).get("id").asLong();
    }

    /**
     * Keeps both ids because the row's data center id is needed again for filtered reads, updates
     * and the cascade delete.
     */
    private record Row(long dataCenterId, long id) {
    }

    /**
     * Names are derived from the prefix, so row("Rows") creates Rows data center and Rows row, the
     * names later assertions look for.
     */
    private Row row(String name) throws Exception {
        long dataCenterId = create("/datacenters", Map.of("name", name + " data center"));
        return new Row(dataCenterId, create("/datacenters/rows", Map.of("name", name + " row", "datacenterId", dataCenterId)));
    }

    /**
     * Asserts 400 and returns the resolved exception's message, which carries all the validation
     * errors, so callers chain several contains checks on it.
     */
    private String badRequest(MockHttpServletRequestBuilder request, Object body) throws Exception {
        return mvc.perform(as(token, request, body)).andExpect(status().isBadRequest()).andReturn().getResolvedException().getMessage();
    }

    @Test
    void dataCenters() throws Exception {
        // The POST is only checked for 201; the new id is then found in the topology list by its
        // name.
        mvc.perform(as(token, post("/datacenters"), Map.of("name", "API data center"))).andExpect(status().isCreated());
        long id = call(token, get("/datacenters/topology")).findParents("name").stream()
                .filter(dc -> dc.get("name").asText().equals("API data center")).findFirst().orElseThrow().get("id").asLong();
        create("/datacenters/rows", Map.of("name", "API row", "datacenterId", id));

        // withNested=true includes the child rows inside the data center response, so the row
        // created above is its first row.
        assertEquals("API row", call(token, get("/datacenters/" + id + "/topology").param("withNested", "true")).get("rows").get(0).get("name").asText());
        assertThat(call(token, get("/datacenters/topology").param("withNested", "true")).findValuesAsText("name")).contains("API row");
        assertEquals("API data center 2", call(token, put("/datacenters/" + id + "/topology"), Map.of("name", "API data center 2")).get("name").asText());
        call(token, delete("/datacenters/" + id));
        // After the delete the same id answers 404.
        mvc.perform(as(token, get("/datacenters/" + id + "/topology"))).andExpect(status().isNotFound());
    }

    @Test
    void rows() throws Exception {
        Row row = row("Rows");
        long dataCenterId = row.dataCenterId();
        long rowId = row.id();
        long rackId = create("/datacenters/racks", Map.of("name", "Rows rack", "rowId", rowId, "numOfRows", 10));

        // Rows are filtered by data center id, and withNested adds each row's racks.
        JsonNode rows = call(token, get("/datacenters/rows/topology").param("dataCenterId", String.valueOf(dataCenterId)).param("withNested", "true"));
        assertEquals("Rows rack", rows.get(0).get("racks").get(0).get("name").asText());
        assertEquals("Rows row", call(token, get("/datacenters/rows/" + rowId + "/topology")).get("name").asText());
        assertEquals("Rows row 2", call(token, put("/datacenters/rows/" + rowId + "/topology"),
                Map.of("name", "Rows row 2", "datacenterId", dataCenterId)).get("name").asText());
        // Putting the same name a second time is accepted, so the uniqueness check does not count
        // a row against itself.
        call(token, put("/datacenters/rows/" + rowId + "/topology"), Map.of("name", "Rows row 2", "datacenterId", dataCenterId));
        // 987654 is an id no test creates; one request reports both the unknown data center and
        // the clash with the name Rows row 2.
        assertThat(badRequest(post("/datacenters/rows"), Map.of("name", "Rows row 2", "datacenterId", 987654)))
                .contains("Data center with id 987654 does not exist").contains("Name must be unique");

        call(token, delete("/datacenters/rows/" + rowId));
        // Deleting the row also removes its rack, which now answers 404.
        mvc.perform(as(token, get("/datacenters/racks/" + rackId + "/topology"))).andExpect(status().isNotFound());
    }

    @Test
    void racks() throws Exception {
        long rowId = row("Racks").id();
        // A rack can be created together with a new HRU in one request. The numOfRows of 0 is not
        // kept: the rack comes back with 38.
        JsonNode rack = call(token, post("/datacenters/racks"), Map.of("name", "Racks rack A", "rowId", rowId, "numOfRows", 0,
                "hru", Map.of("name", "Racks HRU", "type", "HRU_AIR", "ipAddress", "127.0.0.31", "rowId", rowId)));
        long rackA = rack.get("id").asLong();
        long hruId = rack.get("hru").get("id").asLong();
        assertEquals(38, rack.get("numOfRows").asInt());
        // The new HRU is attached to the rack it was created with; only the first entry of racksId
        // is read.
        assertEquals(List.of(rackA), List.of(call(token, get("/datacenters/hrus/" + hruId + "/topology")).get("racksId").get(0).asLong()));
        long rackB = create("/datacenters/racks", Map.of("name", "Racks rack B", "rowId", rowId, "numOfRows", 20));

        assertEquals(2, call(token, get("/datacenters/racks/topology").param("rowId", String.valueOf(rowId))).size());
        assertEquals(20, call(token, get("/datacenters/racks/" + rackB + "/topology")).get("numOfRows").asInt());
        // An update with numOfRows 0 keeps the existing 20 instead of storing 0.
        assertEquals(20, call(token, put("/datacenters/racks/" + rackB + "/topology"),
                Map.of("name", "Racks rack B2", "rowId", rowId, "numOfRows", 0)).get("numOfRows").asInt());
        assertThat(badRequest(post("/datacenters/racks"), Map.of("name", "Racks rack B2", "rowId", rowId, "numOfRows", 1)))
                .contains("Name must be unique");
        // An empty name and an unknown row are both reported in one message.
        assertThat(badRequest(post("/datacenters/racks"), Map.of("name", "", "rowId", 987654, "numOfRows", 1)))
                .contains("Row with id 987654 does not exist").contains("Name is a mandatory field");

        // an HRU on two racks is detached from a deleted rack, and deleted with its last rack
        call(token, put("/datacenters/hrus/" + hruId + "/topology"), Map.of("name", "Racks HRU", "type", "HRU_AIR",
                "ipAddress", "127.0.0.31", "rowId", rowId, "racksId", List.of(rackA, rackB)));
        call(token, delete("/datacenters/racks/" + rackA));
        // Only the first entry of racksId is read, and it must now be rackB.
        assertEquals(List.of(rackB), List.of(call(token, get("/datacenters/hrus/" + hruId + "/topology")).get("racksId").get(0).asLong()));
        call(token, delete("/datacenters/racks/" + rackB));
        // Once its last rack is gone, the HRU itself answers 404.
        mvc.perform(as(token, get("/datacenters/hrus/" + hruId + "/topology"))).andExpect(status().isNotFound());
    }

    @Test
    void hrus() throws Exception {
        long rowId = row("HRUs").id();
        long rackId = create("/datacenters/racks", Map.of("name", "HRUs rack", "rowId", rowId, "numOfRows", 10));
        // A mutable copy, because the same body is posted again for the duplicate check and then
        // renamed for the update.
        Map<String, Object> hru = new HashMap<>(Map.of("name", "HRUs HRU", "type", "HRU_3U", "ipAddress", "127.0.0.32",
                "rowId", rowId, "racksId", List.of(rackId)));
        mvc.perform(as(token, post("/datacenters/hrus"), hru)).andExpect(status().isCreated());
        // The HRU id is looked up through the row's HRU list, the first entry being the only HRU
        // created on this row.
        long hruId = call(token, get("/datacenters/hrus/topology").param("rowId", String.valueOf(rowId))).get(0).get("id").asLong();

        assertThat(call(token, get("/datacenters/hrus/getAllHrus")).findValuesAsText("ipAddress")).contains("127.0.0.32");
        assertEquals("HRU_3U", call(token, get("/datacenters/hrus/" + hruId + "/topology")).get("type").asText());
        // Posting the identical body again is refused because its IP address is already taken.
        assertThat(badRequest(post("/datacenters/hrus"), hru)).contains("IP address 127.0.0.32 is not unique in the system");
        // A second HRU on the same rack is refused even with an unused address.
        assertThat(badRequest(post("/datacenters/hrus"), Map.of("name", "y", "type", "HRU_AIR", "ipAddress", "127.0.0.34",
                "rowId", rowId, "racksId", List.of(rackId)))).contains("is already connected to other rack");
        // One request with a malformed address, no type and an unknown rack gets all three
        // messages together.
        assertThat(badRequest(post("/datacenters/hrus"), Map.of("name", "x", "ipAddress", "300.1.2", "rowId", rowId, "racksId", List.of(987654))))
                .contains("IP address 300.1.2 is malformed").contains("HRU type is a mandatory field")
                .contains("Rack with id 987654 does not exist");
        // Without ipAddress and racksId and with an unknown row, each problem appears in the same
        // message.
        assertThat(badRequest(post("/datacenters/hrus"), Map.of("name", "x", "type", "HRU_AIR", "rowId", 987654)))
                .contains("IP address is a mandatory field").contains("Row with id 987654 does not exist")
                .contains("Rack id is a mandatory field");

        hru.put("name", "HRUs HRU 2");
        // The PUT answers with the updated HRU, whose name shows the rename took effect.
        assertEquals("HRUs HRU 2", call(token, put("/datacenters/hrus/" + hruId + "/topology"), hru).get("name").asText());
        call(token, delete("/datacenters/hrus/" + hruId));
        mvc.perform(as(token, get("/datacenters/hrus/" + hruId + "/topology"))).andExpect(status().isNotFound());
    }

    @Test
    void deletingADataCenterRemovesItsRowsRacksHrusAndTheirAlarms() throws Exception {
        Row row = row("Cascade");
        long dataCenterId = row.dataCenterId();
        long rowId = row.id();
        JsonNode rack = call(token, post("/datacenters/racks"), Map.of("name", "Cascade rack", "rowId", rowId, "numOfRows", 10,
                "hru", Map.of("name", "Cascade HRU", "type", "HRU_WATER", "ipAddress", "127.0.0.33", "rowId", rowId)));
        long hruId = rack.get("hru").get("id").asLong();
        // The alarm is activated with the HRU's id, tying it to the HRU that the data center
        // delete must take along.
        long alarmId = alarmService.activateAlarm("LEAK_DETECTED", hruId, null, "Rack:Cascade rack").getId();

        // One delete at the top must remove every level below it, checked level by level
        // afterwards.
        call(token, delete("/datacenters/" + dataCenterId));

        mvc.perform(as(token, get("/datacenters/rows/" + rowId + "/topology"))).andExpect(status().isNotFound());
        mvc.perform(as(token, get("/datacenters/racks/" + rack.get("id").asLong() + "/topology"))).andExpect(status().isNotFound());
        mvc.perform(as(token, get("/datacenters/hrus/" + hruId + "/topology"))).andExpect(status().isNotFound());
        assertThat(alarmsRepository.findById(alarmId)).isEmpty();
        // The data center is gone as well, so deleting it again answers 404.
        mvc.perform(as(token, delete("/datacenters/" + dataCenterId))).andExpect(status().isNotFound());
    }
}
