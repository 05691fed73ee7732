package me.brilano.service.impl;

import static org.assertj.core.api.Assertions.assertThat;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.put;

import cloudserver.CloudServer;

import java.io.File;
import java.util.List;
import java.util.Map;

import me.brilano.ApiTest;
import me.brilano.util.UniqueMachineIdentifier;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.system.CapturedOutput;
import org.springframework.boot.test.system.OutputCaptureExtension;
import org.springframework.test.util.ReflectionTestUtils;

/**
 * The cloud jobs against the cloud server stand-in on 127.0.0.1:18443 (application-test.properties).
 */
@ExtendWith(OutputCaptureExtension.class)
class CloudJobsTest extends ApiTest {

    @Autowired
    SDCCloudService cloudService;

    private CloudServer cloud;

    @BeforeEach
    void cloudServer() throws Exception {
        // Each server starts with empty token and description maps, so a refresh token the service
        // kept from an earlier test is unknown to it; the expiry of 1 second lets a test outwait
        // an access token.
        cloud = new CloudServer(18443, "sdc-registration-token", "1.0.0", 1, "stubs/cloud-server/keystore.p12");
    }

    @AfterEach
    void stop() {
        cloud.stop();
    }

    private String sdcId() throws Exception {
        // The application's sdcId, returned as the plain body of GET /sdcId.
        return mvc.perform(as(adminToken(), get("/sdcId"))).andReturn().getResponse().getContentAsString();
    }

    @Test
    void registersRenewsItsTokenAndMarksANewerVersion() throws Exception {
        // After init the server holds a description under the application's sdcId; without a
        // configured client identifier that description is the machine identifier.
        cloudService.init();
        String sdcId = sdcId();
        assertEquals(UniqueMachineIdentifier.getUniqueMachineId(), cloud.descriptionOf(sdcId));

        // The marker file appears while the server offers 1.0.1 and is gone again once it offers
        // 1.0.0, so each manageTokenRenewalAndVersion call creates or removes it.
        File marker = new File("target/new-version-available");
        cloud.setVersion("1.0.1");
        // The server stores an expiry of issue time plus 1 × 1000 ms and refuses a token whose
        // expiry is earlier than now, so 1100 ms is enough to expire it.
        Thread.sleep(1100);
        // the access token has expired: the version check only passes with a renewed one
        cloudService.manageTokenRenewalAndVersion();
        assertThat(marker).exists();

        cloud.setVersion("1.0.0");
        cloudService.manageTokenRenewalAndVersion();
        assertThat(marker).doesNotExist();
    }

    @Test
    void aFailedRegistrationIsTriedAgainByTheScheduledJob() throws Exception {
        // With the server stopped and no refresh token, init cannot register. The assertion below
        // shows the scheduled job registering by itself once a server is back.
        cloud.stop();
        ReflectionTestUtils.setField(cloudService, "refreshToken", null);
        cloudService.init();
        // Assigned to the field so that stop() in @AfterEach ends this server and not the one
        // already stopped.
        cloud = new CloudServer(18443, "sdc-registration-token", "1.0.0", 1, "stubs/cloud-server/keystore.p12");
        cloudService.manageTokenRenewalAndVersion();
        assertEquals(UniqueMachineIdentifier.getUniqueMachineId(), cloud.descriptionOf(sdcId()));
    }

    @Test
    void theClientIdentifierIsTheDescriptionSent() throws Exception {
        String token = adminToken();
        // When cloud_client_identifier is set, it replaces the machine identifier as the
        // description sent at registration; the key is reset afterwards.
        mvc.perform(as(token, put("/datacenters/configuration/update"), List.of(Map.of("key", "cloud_client_identifier", "value", "Site A"))));
        cloudService.init();
        assertEquals("Site A", cloud.descriptionOf(sdcId()));
        mvc.perform(as(token, put("/datacenters/configuration/reset"), List.of("cloud_client_identifier")));
    }

    @Test
    void aWrongRegistrationTokenIsRefusedAndLogged(CapturedOutput output) {
        // The real token is kept aside and put back in finally, so the wrong one does not outlast
        // this test. The server answers 401 to any token but the one it was started with, and the
        // service logs that status without throwing, since an exception would fail the test here.
        String registrationToken = (String) ReflectionTestUtils.getField(cloudService, "registrationToken");
        ReflectionTestUtils.setField(cloudService, "registrationToken", "wrong-token");
        try {
            cloudService.registerToCloud();
        } finally {
            ReflectionTestUtils.setField(cloudService, "registrationToken", registrationToken);
        }
        assertThat(output).contains("Registration failed: 401");
    }
}
