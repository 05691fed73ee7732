/*
 * Tests the configuration REST API: listing settings, updating and resetting values, checking
 * typed values and serving language files. Stored values are read straight from
 * ConfigurationRepository, and the intervalValue field of ModbusConnectionsManager is read by
 * reflection to see that an update reaches the running scheduler. Tests that need a setting of a
 * particular type save a temporary GeneralConfiguration row and delete it in a finally block, so a
 * failed assertion does not leave it behind for other tests.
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
import me.brilano.dto.configuration.GeneralConfiguration;
import me.brilano.repositories.configuration.ConfigurationRepository;
import me.brilano.schedulers.ModbusConnectionsManager;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.test.util.ReflectionTestUtils;

class ConfigurationApiTest extends ApiTest {

    @Autowired
    ConfigurationRepository configurationRepository;

    @Autowired
    ModbusConnectionsManager modbusConnectionsManager;

    private String token;

    @BeforeEach
    void login() throws Exception {
        token = adminToken();
    }

    private String value(String key) {
        return configurationRepository.findById(key).orElseThrow().getValue();
    }

    /**
     * Sends a batch of two updates, a harmless mail_display change followed by the bad entry, and
     * returns the 400 message. Because mail_display is later checked to still be empty, one bad
     * entry must reject the whole batch.
     */
    private String rejected(String key, String value) throws Exception {
        return mvc.perform(as(token, put("/datacenters/configuration/update"), List.of(
                        Map.of("key", "mail_display", "value", "Changed"), Map.of("key", key, "value", value))))
                .andExpect(status().isBadRequest()).andReturn().getResolvedException().getMessage();
    }

    @Test
    void settingsAndLanguages() throws Exception {
        assertThat(call(token, get("/datacenters/configuration")).findValuesAsText("gc_comment"))
                .contains("SMTP server port");
        call(token, put("/datacenters/configuration/update"), List.of(Map.of("key", "modbus_connection_interval_in_seconds", "value", "5")));
        assertEquals("5", value("modbus_connection_interval_in_seconds"));
        // The manager's interval follows the stored setting right after the update, without a
        // restart.
        assertEquals(5, ReflectionTestUtils.getField(modbusConnectionsManager, "intervalValue"));
        call(token, put("/datacenters/configuration/reset"), List.of("modbus_connection_interval_in_seconds"));
        // A reset stores an empty string rather than deleting the row, and the manager falls back
        // to 10, the default value StartupMergeTest expects for this key.
        assertEquals("", value("modbus_connection_interval_in_seconds"));
        assertEquals(10, ReflectionTestUtils.getField(modbusConnectionsManager, "intervalValue"));

        assertThat(call(token, get("/datacenters/configuration/getSupportedLanguages")).toString()).contains("\"en\"", "\"cap\"");
        assertEquals("Leak detected", call(token, get("/datacenters/configuration/language/en")).get("alarms").get("keys").get("LEAK_DETECTED").asText());
        // For the cap language the alarm key itself is returned as its text.
        assertEquals("LEAK_DETECTED", call(token, get("/datacenters/configuration/language/cap")).get("alarms").get("keys").get("LEAK_DETECTED").asText());
    }

    @Test
    void badValuesAreRefusedAndNothingIsSaved() throws Exception {
        // 70000 lies above the port range while twenty is not a number at all, so the two values
        // get different messages.
        assertThat(rejected("mail_smtp_port", "70000")).contains("Value must be between 1 to 65535");
        assertThat(rejected("mail_smtp_port", "twenty")).contains("Value must be an integer");
        // A throwaway setting typed Boolean, saved only for this check and removed in the finally
        // block even when the assertion fails.
        configurationRepository.save(new GeneralConfiguration("GENERAL", "test_flag", "", "false", "", 99, "Boolean", "", ""));
        try {
            assertThat(rejected("test_flag", "yes")).contains("Value must be a boolean (true or false)");
        } finally {
            configurationRepository.deleteById("test_flag");
        }
        // Still empty after all three rejected batches, each of which also tried to set it to
        // Changed.
        assertEquals("", value("mail_display"));
        // An unknown key answers 404 rather than 400.
        mvc.perform(as(token, put("/datacenters/configuration/update"), List.of(Map.of("key", "no_such_key", "value", "1"))))
                .andExpect(status().isNotFound());
    }

    @Test
    void anIntegerWithOnlyAMinimumHasNoUpperLimit() throws Exception {
        // Typed Integer with a minimum of 1 and an empty maximum; 500 being accepted shows that an
        // empty maximum sets no upper limit.
        configurationRepository.save(new GeneralConfiguration("GENERAL", "test_count", "", "1", "", 98, "Integer", "1", ""));
        try {
            call(token, put("/datacenters/configuration/update"), List.of(Map.of("key", "test_count", "value", "500")));
            assertEquals("500", value("test_count"));
        } finally {
            configurationRepository.deleteById("test_count");
        }
    }

    @Test
    void settingsOverviewAndVersion() throws Exception {
        // The settings overview must list exactly 8 server operations, and /version answers with
        // its plain body text.
        assertThat(call(token, get("/getSettings")).get("serverOperations").size()).isEqualTo(8);
        assertEquals("1.0.0", mvc.perform(as(token, get("/version"))).andReturn().getResponse().getContentAsString());
    }
}
