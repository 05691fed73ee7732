/*
 * Exercises authentication and authorization through MockMvc. Before each test the admin posts a
 * ROLE_USER account and the test logs in as that user. The tests check requests made without a
 * token, the user's attempt at an admin-only call, the audit log line and closedBy when the user
 * clears an alarm, and the language of alarm metadata for that user.
 */
package me.brilano.security;

import static org.assertj.core.api.Assertions.assertThat;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.put;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import java.util.Map;

import me.brilano.ApiTest;
import me.brilano.dto.alarms.Alarm;
import me.brilano.repositories.alarms.AlarmsRepository;
import me.brilano.service.AlarmService;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.system.CapturedOutput;
import org.springframework.boot.test.system.OutputCaptureExtension;

@ExtendWith(OutputCaptureExtension.class)
class SecurityTest extends ApiTest {

    @Autowired
    AlarmService alarmService;

    @Autowired
    AlarmsRepository alarmsRepository;

    private String userToken;

    @BeforeEach
    void storedUser() throws Exception {
        // Runs before every test and posts the same user each time without checking the result, so
        // a repeated post for an existing user does not stop the login below. The
        // preferredLanguage given here is the one under which metadata names come back in capitals
        // in the last test.
        mvc.perform(as(adminToken(), post("/users"), Map.of("userName", "carol", "fullName", "Carol", "email", "carol@example.com",
                "password", "Secret#42", "role", "ROLE_USER", "preferredLanguage", "cap")));
        userToken = token("carol", "Secret#42");
    }

    @Test
    void requestsNeedAToken() throws Exception {
        // Without a token the API answers 401, /version included, while the
        // registration-confirmation failure page is served openly.
        mvc.perform(get("/datacenters/topology")).andExpect(status().isUnauthorized());
        mvc.perform(get("/version")).andExpect(status().isUnauthorized());
        mvc.perform(get("/users/registration-confirmation/failed.html")).andExpect(status().isOk());
    }

    @Test
    void onlyAnAdminChangesUsers() throws Exception {
        // A plain user posting to /users gets 401, not 403, with an error message naming the user,
        // their authorities, the URL and the method.
        mvc.perform(as(userToken, post("/users"), Map.of("userName", "mallory", "fullName", "M", "email", "m@example.com",
                        "password", "Secret#42", "role", "ROLE_ADMIN")))
                .andExpect(status().isUnauthorized())
                .andExpect(result -> assertThat(result.getResponse().getErrorMessage())
                        .isEqualTo("User: [carol] with authorities: [ROLE_USER] attempted to access URL: /users with method: [POST]"));
        // Reading the user list, by contrast, is allowed to a plain user.
        mvc.perform(as(userToken, get("/users/all"))).andExpect(status().isOk());
    }

    @Test
    void theLoggedInUserIsAuditedAndClosesAlarms(CapturedOutput output) throws Exception {
        // Raised directly through the service with topology id -1, so the user can then clear it
        // over the API.
        Alarm alarm = alarmService.activateAlarm("SDC Restart", -1L, "", "test");

        mvc.perform(as(userToken, put("/datacenters/alarms/" + alarm.getId() + "/clear"))).andExpect(status().isOk());

        // The audit line has the form "<user> from <client address> Update ALARM API: "<path>"",
        // and closedBy stores the user name that the token belongs to.
        assertThat(output).contains("carol from 127.0.0.1 Update ALARM API: \"/datacenters/alarms/" + alarm.getId() + "/clear\"");
        assertThat(alarmsRepository.findById(alarm.getId()).orElseThrow().getClosedBy()).isEqualTo("carol");
    }

    @Test
    void alarmMetadataComesInTheUsersLanguage() throws Exception {
        // The same metadata entry, id 1, comes back as DISCONNECTED for this user and as
        // Disconnected for the admin, so names follow each user's language.
        mvc.perform(as(userToken, get("/datacenters/alarms/metadata")))
                .andExpect(jsonPath("$[?(@.id == 1)].name").value("DISCONNECTED"));
        mvc.perform(as(adminToken(), get("/datacenters/alarms/metadata")))
                .andExpect(jsonPath("$[?(@.id == 1)].name").value("Disconnected"));
    }
}
