/*
 * Registers this machine with a cloud server over HTTPS, keeps its bearer token current, and uses
 * the presence of a file to signal whether a newer version exists. Once the application is ready,
 * init resolves a description (the configured client identifier, or a machine id as fallback) and
 * calls registerToCloud. That call stores sdcId, the access and refresh tokens and an absolute
 * expiry time in fields. Sixty seconds after each previous run ends, manageTokenRenewalAndVersion
 * retries registration while no refresh token is held and renews an expired access token. It then
 * asks for the latest version and creates or deletes the file at file.write.path. All of this
 * state lives in instance fields that the startup call and the scheduler thread share.
 */
package me.brilano.service.impl;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import me.brilano.dto.SDCVersion;
import me.brilano.exceptions.ZutaResourceNotFoundException;
import me.brilano.service.ConfigurationService;
import me.brilano.service.ZutaService;
import me.brilano.util.UniqueMachineIdentifier;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.context.event.ApplicationReadyEvent;
import org.springframework.context.event.EventListener;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.scheduling.annotation.Scheduled;
import org.springframework.stereotype.Service;
import org.springframework.web.client.RestTemplate;
import org.springframework.web.util.UriComponentsBuilder;

@Service
public class SDCCloudService {

    private final Logger logger = LoggerFactory.getLogger(SDCCloudService.class);
    private String sdcId;
    private String accessToken;
    private String refreshToken;
    /**
     * Absolute expiry in epoch milliseconds. It stays 0 until a registration succeeds, so
     * isJwtExpired reports true until then.
     */
    private long jwtExpirationTime;
    private String sdcDescription = null;
    private boolean connectToCloud = false;
    /**
     * Sent in the body of every registration request.
     */
    @Value("${cloud.registration.token}")
    private String registrationToken = null;
    private String version;
    private final ConfigurationService configurationService;
    @Value("${cloud.server.ip}")
    private String cloudServerIp;

    @Value("${file.write.path}")
    private String fileWritePath;
    private final ZutaService zutaService;

    /**
     * The three endpoint URLs are rebuilt from cloud.server.ip on each call, always over https.
     */
    private String getRegisterUrl(){return "https://" + cloudServerIp +"/token/register";}

    private String getRenewUrl(){return "https://" + cloudServerIp +"/token/renew";}

    private String getLatestVersionUrl(){return "https://" + cloudServerIp +"/version/latest";}

    public SDCCloudService(ZutaService zutaService, ConfigurationService configurationService){
        this.configurationService = configurationService;
        this.zutaService = zutaService;
    }
    /**
     * If the configuration lookup throws, sdcDescription stays null, and the scheduler then never
     * attempts registration either.
     */
    @EventListener(ApplicationReadyEvent.class)
    public void init() {
        // Captured once at startup and sent with every registration; the scheduled version check
        // reads the version again on each run.
        version = zutaService.getVersion();
        try {
            connectToCloud = true;
            sdcDescription = configurationService.initStringValueByKey("cloud_client_identifier");
            // Both a missing value and a blank value fall back to the machine identifier.
            if(sdcDescription == null || sdcDescription.isBlank()) {
                sdcDescription = UniqueMachineIdentifier.getUniqueMachineId();
                logger.info("SDC Description {}", sdcDescription);
            }
        } catch (ZutaResourceNotFoundException e) {
            logger.error(e.getMessage());
            return;
        }
        if(!connectToCloud){
            return;
        }

        registerToCloud();
    }

    public void registerToCloud() {
        // Map.of in the next statement rejects null values, so sdcDescription, registrationToken
        // and version must all be set before this is called. It is copied into a HashMap so that
        // sdcId can be added.
        RestTemplate restTemplate = new RestTemplate();

        // Prepare request payload
        Map<String, String> requestBody = new HashMap<>(Map.of("sdcDescription", sdcDescription, "registrationToken", registrationToken, "version", version));
        // After a first successful registration, later calls include the stored sdcId; the first
        // call omits the key.
        if(sdcId != null) {
            requestBody.put("sdcId", sdcId);
        }
        // Set headers
        HttpHeaders headers = new HttpHeaders();
        headers.setContentType(MediaType.APPLICATION_JSON);

        // Create the request entity
        HttpEntity<Map<String, String>> requestEntity = new HttpEntity<>(requestBody, headers);

        // Every failure inside this block is logged and swallowed, so callers can only detect
        // failure by refreshToken still being null.
        try {
            // Execute the POST request
            ResponseEntity<String> response = restTemplate.exchange(
                    getRegisterUrl(),
                    HttpMethod.POST,
                    requestEntity,
                    String.class
            );

            // RestTemplate's default error handler already throws for 4xx and 5xx responses, so
            // this branch only catches other non-200 statuses.
            if (response.getStatusCode() == HttpStatus.OK) {
                // Parse the response and store the tokens
                ObjectMapper objectMapper = new ObjectMapper();
                Map<String, Object> responseBody = objectMapper.readValue(response.getBody(), Map.class);

                // Set values directly in class fields
                sdcId = (String) responseBody.get("sdcId");
                accessToken = (String) responseBody.get("accessToken");
                refreshToken = (String) responseBody.get("refreshToken");
                // expiresIn is read as seconds. For example, expiresIn 3600 received at time T
                // gives an expiry of T + 3,600,000 ms.
                jwtExpirationTime = System.currentTimeMillis() + Long.parseLong(responseBody.get("expiresIn").toString()) * 1000;
                logger.info("Registration successful. Tokens persisted.");
            } else {
                throw new RuntimeException("Registration failed with status: " + response.getStatusCode());
            }
        } catch (Exception e) {
            logger.error("Registration failed: {}", e.getMessage(), e);
        }
    }

    /**
     * Sends the current access token and returns the deserialized body. A non-200 status throws a
     * RuntimeException, which the scheduler's catch block handles.
     */
    private SDCVersion callVersionApi() {
        RestTemplate restTemplate = new RestTemplate();

        // Prepare headers
        HttpHeaders headers = new HttpHeaders();
        headers.setContentType(MediaType.APPLICATION_JSON);
        headers.setBearerAuth(accessToken); // Use the current JWT for the request

        // Create the request entity (GET request doesn't have a body)
        HttpEntity<Void> requestEntity = new HttpEntity<>(headers);

        // Use ResponseEntity to call the API
        ResponseEntity<SDCVersion> response = restTemplate.exchange(
                getLatestVersionUrl(),
                HttpMethod.GET,
                requestEntity,
                SDCVersion.class
        );

        if (response.getStatusCode() == HttpStatus.OK) {
            SDCVersion latestVersion = response.getBody();
            // Pretty printing is used only to format the log entry; the returned object is
            // unchanged.
            Gson gson = new GsonBuilder().setPrettyPrinting().create();
            String prettyJson = gson.toJson(latestVersion);
            logger.info("Version API Response (Formatted): \n{}", prettyJson);
            return latestVersion;
        } else {
            logger.error("Version API Response (Formatted): \n{}", response.getStatusCode());
            throw new RuntimeException("Failed to call version API with status: " + response.getStatusCode());
        }
    }


    /**
     * fixedDelay counts from the end of the previous run, so runs never overlap even when HTTP
     * calls are slow.
     */
    @Scheduled(fixedDelay = 60000)
    public void manageTokenRenewalAndVersion() {
        // A null refreshToken means no registration has succeeded yet. Once init has set the
        // description, registration is tried again; until it succeeds there is nothing to renew or
        // authorise with.
        if(refreshToken == null){
            if(sdcDescription != null) {
                registerToCloud();
            }
            if(refreshToken == null) {
                return;
            }
        }
        // A failed renewal is only logged. The version request below still runs, using the old
        // token.
        if (isJwtExpired()) {
            try {
                renewJwtToken();
            } catch (Exception e) {
                logger.error("Token renewal failed: {}", e.getMessage(), e);
            }
        }

        try {
            SDCVersion latestVersion = callVersionApi();
            String currentVersion = zutaService.getVersion();
            File file = new File(fileWritePath);

            // The file's existence is the signal: it is created when the cloud reports a newer
            // version and removed once the running version is current.
            if(latestVersion.newerThan(currentVersion)) {
                logger.info("New Version is available to download {}", latestVersion);
                if (!file.exists()) {
                    try {
                        // createNewFile does not create missing parent directories; in that case
                        // it throws IOException, which is logged here.
                        file.createNewFile();
                    } catch (IOException e) {
                        logger.error("Failed to create file {}", file.getAbsolutePath(), e.getMessage());
                    }
                }
            } else {
                logger.info("Current version is the latest {}", currentVersion);
                if (file.exists()) {
                    file.delete();
                }
            }
        } catch(RuntimeException e) {
            logger.error("Error while trying to create or delete {}", fileWritePath, e);
        }
    }

    /**
     * Sends the refresh token as a query parameter and the current (possibly expired) access token
     * as bearer. On success only accessToken and the expiry change; refreshToken is kept. Errors
     * are logged, wrapped and rethrown, and the caller then logs them again.
     */
    private void renewJwtToken() {

        RestTemplate restTemplate = new RestTemplate();

        UriComponentsBuilder uriBuilder = UriComponentsBuilder.fromHttpUrl(getRenewUrl())
                .queryParam("refreshToken", refreshToken);

        // Set headers
        HttpHeaders headers = new HttpHeaders();
        headers.setContentType(MediaType.APPLICATION_JSON);
        headers.setBearerAuth(accessToken);

        // Create the request entity
        HttpEntity<Map<String, String>> requestEntity = new HttpEntity<>(headers);

        try {
            // Execute the POST request
            ResponseEntity<String> response = restTemplate.exchange(
                    uriBuilder.toUriString(),
                    HttpMethod.POST,
                    requestEntity,
                    String.class
            );

            if (response.getStatusCode() == HttpStatus.OK) {
                // Parse the response and store the tokens
                ObjectMapper objectMapper = new ObjectMapper();
                Map<String, Object> responseBody = objectMapper.readValue(response.getBody(), Map.class);

                // Set values directly in class fields
                accessToken = (String) responseBody.get("accessToken");
                // Same seconds-to-milliseconds conversion as in registration.
                jwtExpirationTime = System.currentTimeMillis() + Long.parseLong(responseBody.get("expiresIn").toString()) * 1000;
                logger.info("Token renewed successfully. Tokens persisted.");
            } else {
                throw new RuntimeException("Token renewal failed with status: " + response.getStatusCode());
            }
        } catch (Exception e) {
            logger.error("Token renewal failed: {}", e.getMessage(), e);
            throw new RuntimeException("Error during token renewal", e);
        }
    }

    private boolean isJwtExpired() {
        // Uses >=, so the exact expiry instant already counts as expired; the initial value 0
        // always counts as expired.
        return System.currentTimeMillis() >= jwtExpirationTime;
    }

    /**
     * Null until the first successful registration.
     */
    public String getSdcId(){return sdcId;}
}
