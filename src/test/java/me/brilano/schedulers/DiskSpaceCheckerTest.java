/*
 * Tests the low-free-space alarm raised by the disk scheduler, driving it through the threshold of
 * alarm metadata 4 and waiting with eventually for the scheduler to react. lowSpaceAlarm finds the
 * alarm in the active list by its metadata name and returns null when it is not there. The
 * threshold goes from 100 to 0 and then to none, and the alarm is cleared at the end so later
 * tests start without it.
 */
package me.brilano.schedulers;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.put;

import com.fasterxml.jackson.databind.JsonNode;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.brilano.ApiTest;
import me.brilano.repositories.alarms.AlarmsRepository;
import me.brilano.service.AlarmService;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

class DiskSpaceCheckerTest extends ApiTest {

    private static final String LOW_SPACE = "SDC Hard-disk low free space";

    @Autowired
    AlarmService alarmService;

    @Autowired
    AlarmsRepository alarmsRepository;

    private JsonNode lowSpaceAlarm(String token) throws Exception {
        for (JsonNode alarm : call(token, get("/datacenters/alarms"))) {
            if (alarm.get("alarmMetaData").get("name").asText().equals(LOW_SPACE)) {
                return alarm;
            }
        }
        return null;
    }

    /**
     * A HashMap is needed because Map.of rejects null values, and the last call passes null to
     * remove the threshold.
     */
    private void threshold(String token, Float percent) throws Exception {
        Map<String, Object> metadata = new HashMap<>(Map.of("severity", "MAJOR", "enabled", true, "actions", List.of()));
        metadata.put("userDefineValue", percent);
        call(token, put("/datacenters/alarms/metadata/4"), metadata);
    }

    @Test
    void theLowSpaceAlarmFollowsItsThresholdAndKeepsTheValueOfEachMoment() throws Exception {
        String token = adminToken();
        // With a threshold of 100 percent any disk counts as low, so the alarm turns ON and its
        // value, the measured free percentage, lies above 0 and at most 100.
        threshold(token, 100f);
        // The first lowSpaceAlarm call only guards against the alarm not being listed yet.
        eventually(() -> lowSpaceAlarm(token) != null && lowSpaceAlarm(token).get("operationalStatus").asText().equals("ON"));
        float freePercent = Float.parseFloat(lowSpaceAlarm(token).get("value").asText());
        assertEquals(true, freePercent > 0 && freePercent <= 100);

        // The value passed when switching the alarm off is stored on it, seen both through the API
        // and in the repository.
        alarmService.setAlarmOperationalStatusToOff(LOW_SPACE, -1L, "12.5");
        JsonNode alarm = lowSpaceAlarm(token);
        assertEquals("12.5", alarm.get("value").asText());
        assertEquals("12.5", alarmsRepository.findById(alarm.get("id").asLong()).orElseThrow().getValue());

        // With a threshold of 0 no disk counts as low; once the scheduler runs again the value
        // moves off 12.5 while the status stays OFF, so each check records the value of its own
        // moment.
        threshold(token, 0f);
        eventually(() -> !lowSpaceAlarm(token).get("value").asText().equals("12.5"));
        assertEquals("OFF", lowSpaceAlarm(token).get("operationalStatus").asText());

        // Removes the threshold and clears the alarm so it is no longer active for other tests.
        threshold(token, null);
        call(token, put("/datacenters/alarms/" + lowSpaceAlarm(token).get("id").asLong() + "/clear"));
    }
}
