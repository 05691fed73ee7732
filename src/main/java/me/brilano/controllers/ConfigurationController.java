/*
 * Serves "/datacenters/configuration": listing all configuration parameters, updating or resetting
 * selected ones, and returning the supported languages and the string set for one language code.
 * Each call goes straight to the configuration service. The two write endpoints first record an
 * audit entry tagged with the SDC component and the Update operation. A change the service then
 * rejects with a ZutaException is therefore still audited. Only the list endpoint trace-logs.
 */
package me.brilano.controllers;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.responses.ApiResponse;
import io.swagger.v3.oas.annotations.responses.ApiResponses;

import java.util.List;

import me.brilano.dto.configuration.GeneralConfiguration;
import me.brilano.dto.constants.AuditOperation;
import me.brilano.dto.constants.DataCenterComponent;
import me.brilano.exceptions.ZutaException;
import me.brilano.service.ConfigurationService;
import me.brilano.service.impl.AuditManagerImpl;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpStatus;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseStatus;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/datacenters/configuration")
public class ConfigurationController {
    private final Logger logger = LoggerFactory.getLogger(getClass());
    private final ConfigurationService configurationService;
    /**
     * Package-private and field-injected, so it is set after construction and is only non-null
     * once Spring has finished wiring the bean.
     */
    @Autowired
    AuditManagerImpl auditManager;

    @Autowired
    public ConfigurationController(ConfigurationService configurationService) {
        this.configurationService = configurationService;
    }

    @Operation(summary = "Fetch all Configuration")
    @ApiResponses(value = {
            @ApiResponse(responseCode = "200", description = "Successfully retrieved list")
    })
    @ResponseStatus(HttpStatus.OK)
    @GetMapping(produces = "application/json")
    public List<GeneralConfiguration> getAll() {
        logger.trace("GET API: \"/datacenters/configuration\"");
        // The service's list is returned as-is, with no filtering or translation here.
        return configurationService.getAllParams();
    }

    @Operation(summary = "Update one or more configuration value")
    @ApiResponses(value = {
            @ApiResponse(responseCode = "200", description = "Successfully updated"),
            @ApiResponse(responseCode = "400", description = "Bad Request")
    })
    @ResponseStatus(HttpStatus.OK)
    @PutMapping(value = "/update", produces = "application/json")
    public void update(@RequestBody List<GeneralConfiguration> params) throws ZutaException {
        // The whole list is formatted into the audit text with %s, so the audited content is the
        // list's toString over each GeneralConfiguration. The audit entry is written before the
        // service validates or applies anything.
        auditManager.logAndAudit(DataCenterComponent.SDC, AuditOperation.Update,
                String.format("PUT API: \"/datacenters/configuration/update/\", params=%s", params));
        configurationService.update(params);
    }

    @Operation(summary = "Reset to default one or more configuration value")
    @ApiResponses(value = {
            @ApiResponse(responseCode = "200", description = "Successfully reset to default"),
            @ApiResponse(responseCode = "400", description = "Bad Request")
    })
    @ResponseStatus(HttpStatus.OK)
    @PutMapping(value = "/reset", produces = "application/json")
    public void resetToDefaultValue(@RequestBody List<String> keys) throws ZutaException {
        auditManager.logAndAudit(DataCenterComponent.SDC, AuditOperation.Update,
                String.format("PUT API: \"/datacenters/configuration/reset/\", keys=%s", keys));
        // The body carries only key names, no values; what the default is for each key is decided
        // by the service. A JSON [] body reaches the service as an empty list.
        configurationService.resetToDefaultValue(keys);
    }

    @Operation(summary = "Fetch all Supported Languages")
    @ApiResponses(value = {
            @ApiResponse(responseCode = "200", description = "Successfully retrieved supported languages")
    })
    @ResponseStatus(HttpStatus.OK)
    @GetMapping(value = "/getSupportedLanguages", produces = "application/json")
    public List<String> getSupportedLanguages() throws ZutaException {
        // No logging here; the list comes straight from the service, and any ZutaException it
        // throws propagates to the caller.
        return configurationService.getSupportedLanguages();
    }

    @Operation(summary = "Get Specific Language")
    @ApiResponses(value = {
            @ApiResponse(responseCode = "200", description = "Successfully retrieved language"),
            @ApiResponse(responseCode = "404", description = "Language not found")
    })
    @ResponseStatus(HttpStatus.OK)
    @GetMapping(value = "/language/{code}", produces = "application/json")
    public String getLanguage(@PathVariable("code") String code) throws ZutaException {
        // The language strings come back as one prebuilt String that becomes the response body
        // unchanged. Nothing here checks the code, so the documented 404 for an unknown code has
        // to come from the service's exception.
        return configurationService.getLanguageStrings(code);
    }
}
