/*
 * Exercises the alarm REST endpoints as an administrator: reading and editing alarm metadata, then
 * clearing, acknowledging and disabling alarms. Alarms are activated directly through AlarmService
 * and then observed both through the active-alarm list and through AlarmsRepository, so each step
 * checks the API view and the stored admin status together. Metadata 6 is shared between the
 * tests, so each test that edits it sets it back to MAJOR and enabled before it ends.
 */
package me.brilano.controllers;

import static org.assertj.core.api.Assertions.assertThat;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.put;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import java.util.List;
import java.util.Map;

import me.brilano.ApiTest;
import me.brilano.dto.alarms.Alarm;
import me.brilano.dto.constants.AlarmStatus;
import me.brilano.repositories.alarms.AlarmsRepository;
import me.brilano.service.AlarmService;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

class AlarmApiTest extends ApiTest {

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
     * An alarm counts as active when its id is among the id values of the list served at
     * /datacenters/alarms; those values are read as text, so the long id is turned into a string
     * before comparing.
     */
    private boolean isActive(Alarm alarm) throws Exception {
        return call(token, get("/datacenters/alarms")).findValuesAsText("id").contains(String.valueOf(alarm.getId()));
    }

    @Test
    void alarmsAndTheirMetadata() throws Exception {
        assertEquals(6, call(token, get("/datacenters/alarms/metadata")).size());
        assertEquals("LEAK_DETECTED", call(token, get("/datacenters/alarms/metadata/6")).get("name").asText());
        // Exactly two action keys are offered, in any order.
        assertThat(call(token, get("/datacenters/alarms/metadata/actions")).findValuesAsText("key")).containsExactlyInAnyOrder("SEND_SMS", "SEND_EMAIL");
        assertEquals(5, call(token, get("/datacenters/alarms/metadata/severities")).size());
        mvc.perform(as(token, get("/datacenters/alarms/metadata/init"))).andExpect(status().isOk());

        // The update answers with the saved metadata, so the new threshold is read from the
        // response without a second request.
        assertEquals(42.0, call(token, put("/datacenters/alarms/metadata/6"),
                Map.of("userDefineValue", 42, "severity", "MINOR", "enabled", true, "actions", List.of())).get("userDefineValue").asDouble());
        assertEquals("MINOR", call(token, get("/datacenters/alarms/metadata/6")).get("severity").get("key").asText());
        // Puts the severity back to MAJOR so the activations below and the other test start from
        // the same metadata.
        call(token, put("/datacenters/alarms/metadata/6"), Map.of("severity", "MAJOR", "enabled", true, "actions", List.of()));

        // Two activations with different numeric ids give two separate alarms, one to clear and
        // one to acknowledge.
        Alarm cleared = alarmService.activateAlarm("LEAK_DETECTED", 901L, null, "Rack:Alarm rack");
        Alarm acknowledged = alarmService.activateAlarm("LEAK_DETECTED", 902L, null, "Rack:Alarm rack");
        assertThat(isActive(cleared)).isTrue();
        call(token, put("/datacenters/alarms/" + cleared.getId() + "/clear"));
        call(token, put("/datacenters/alarms/" + acknowledged.getId() + "/acknowledge"));
        // Clearing and acknowledging both take an alarm off the active list; only the stored admin
        // status below tells the two apart.
        assertThat(isActive(cleared) || isActive(acknowledged)).isFalse();
        assertEquals(AlarmStatus.CLEAR, alarmsRepository.findById(cleared.getId()).orElseThrow().getAdminStatus());
        assertEquals(AlarmStatus.ACKNOWLEDGE, alarmsRepository.findById(acknowledged.getId()).orElseThrow().getAdminStatus());
    }

    @Test
    void metadataRules() throws Exception {
        mvc.perform(as(token, get("/datacenters/alarms/metadata/987654"))).andExpect(status().isNotFound());
        // An update without a severity is refused with 400, and the resolved exception's message
        // names the missing field.
        String error = mvc.perform(as(token, put("/datacenters/alarms/metadata/6"), Map.of("enabled", true)))
                .andExpect(status().isBadRequest()).andReturn().getResolvedException().getMessage();
        assertThat(error).contains("Severity is a mandatory field");

        // disabling clears the active alarms of that metadata
        Alarm alarm = alarmService.activateAlarm("LEAK_DETECTED", 903L, null, "Rack:Alarm rack");
        call(token, put("/datacenters/alarms/metadata/6"), Map.of("severity", "MAJOR", "enabled", false, "actions", List.of()));
        assertThat(isActive(alarm)).isFalse();
        assertEquals(AlarmStatus.OFF, alarmsRepository.findById(alarm.getId()).orElseThrow().getAdminStatus());
        // While the metadata is disabled, activating the same alarm again yields null instead of a
        // new alarm.
        assertThat(alarmService.activateAlarm("LEAK_DETECTED", 903L, null, "Rack:Alarm rack")).isNull();
        // Re-enables the metadata so it is back in its starting state for the other tests.
        call(token, put("/datacenters/alarms/metadata/6"), Map.of("severity", "MAJOR", "enabled", true, "actions", List.of()));
    }
}
