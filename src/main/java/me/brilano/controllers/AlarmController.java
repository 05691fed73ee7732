/*
 * Exposes REST endpoints under "/datacenters/alarms" for alarm definitions (metadata) and live
 * alarms, and hands all storage and state changes to the injected alarm service. Read endpoints
 * only trace-log the request. Every endpoint that changes state first records an audit entry
 * through the audit manager and only then calls the service, so the audit entry exists even when
 * the service call later throws. The metadata list endpoint also rewrites each item's name and
 * description into the caller's locale through the message source. The single-item metadata
 * endpoint returns the service's object without that translation.
 */
package me.brilano.controllers;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.responses.ApiResponse;
import io.swagger.v3.oas.annotations.responses.ApiResponses;

import java.util.List;
import java.util.Locale;

import me.brilano.ApplicationConstants;
import me.brilano.dto.alarms.Alarm;
import me.brilano.dto.alarms.AlarmMetaData;
import me.brilano.dto.constants.AlarmActionType;
import me.brilano.dto.constants.AlarmStatus;
import me.brilano.dto.constants.AuditOperation;
import me.brilano.dto.constants.DataCenterComponent;
import me.brilano.dto.constants.Severity;
import me.brilano.exceptions.ZutaException;
import me.brilano.exceptions.ZutaResourceNotFoundException;
import me.brilano.service.AlarmService;
import me.brilano.service.impl.AuditManagerImpl;
import me.brilano.util.JsonMessageSource;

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
@RequestMapping("/datacenters/alarms")
public class AlarmController {

    private final Logger logger = LoggerFactory.getLogger(getClass());
    private final AlarmService alarmService;
    private final AuditManagerImpl auditManager;
    /**
     * Field-injected, unlike the two constructor-injected services, so Spring sets it only after
     * construction; it is usable in request handlers but would be null inside the constructor.
     */
    @Autowired
    private JsonMessageSource messageSource;

    @Autowired
    public AlarmController(AlarmService alarmService, AuditManagerImpl auditManager) {
        this.alarmService = alarmService;
        this.auditManager = auditManager;
    }

    @Operation(summary = "Fetch all Alarms Meta Data")
    @ApiResponses(value = {
            @ApiResponse(responseCode = "200", description = "Successfully retrieved message")
    })
    @ResponseStatus(HttpStatus.OK)
    @GetMapping(value = "/metadata", produces = "application/json")
    public List<AlarmMetaData> getAllAlarmsMetaData() {
        logger.trace("GET API: \"/datacenters/alarms/metadata\"");
        // The service's list is translated in place: each element is mutated and the same list is
        // returned, so the response carries localized text instead of the stored names. The user
        // locale is read once per request, before the loop, and reused for every item.
        List<AlarmMetaData> alarmsMetaData = alarmService.getAllMetaData();
        Locale userLocale = this.messageSource.getUserLocale();
        for (AlarmMetaData alarmMetaData : alarmsMetaData) {
            translateAlarmMetaData(alarmMetaData, userLocale);
        }
        return alarmsMetaData;
    }

    @Operation(summary = "Fetch Alarm Meta Data by ID")
    @ApiResponses(value = {
            @ApiResponse(responseCode = "200", description = "Successfully retrieved message"),
            @ApiResponse(responseCode = "404", description = "The resource you were trying to reach is not found")
    })
    @ResponseStatus(HttpStatus.OK)
    @GetMapping(value = "/metadata/{id}", produces = "application/json")
    public AlarmMetaData getAlarmMetaDataById(@PathVariable("id") Long id) throws ZutaResourceNotFoundException {
        logger.trace(String.format("GET API: \"/datacenters/alarms/metadata/%d\"", id));
        return alarmService.getMetaDataById(id);
    }

    @Operation(summary = "Update an Alarm Meta Data according to a specified id")
    @ApiResponses(value = {
            @ApiResponse(responseCode = "200", description = "Successfully retrieved message"),
            @ApiResponse(responseCode = "400", description = "Bad Request")
    })
    @ResponseStatus(HttpStatus.OK)
    @PutMapping(value = "/metadata/{id}", produces = "application/json")
    public AlarmMetaData update(@PathVariable Long id, @RequestBody AlarmMetaData params) throws ZutaException {
        // The audit text embeds the request body through %s, so what gets audited is whatever
        // AlarmMetaData's toString produces; the audit is written before the update is attempted.
        auditManager.logAndAudit(DataCenterComponent.ALARM, AuditOperation.Update,
                String.format("PUT API: \"/datacenters/alarms/metadata/%d\" with parameters: [params=%s]", id, params));
        return alarmService.updateMetaData(id, params);
    }

    @Operation(summary = "Get Active Alarms")
    @ApiResponses(value = {
            @ApiResponse(responseCode = "200", description = "Successfully retrieved message")
    })
    @ResponseStatus(HttpStatus.OK)
    @GetMapping(value = "", produces = "application/json")
    public List<Alarm> getActiveAlarms() {
        logger.trace("API: \"/datacenters/alarms\" ");
        return alarmService.getActiveAlarms();
    }

    @Operation(summary = "Re-initiate user's define Alarms")
    @ApiResponses(value = {
            @ApiResponse(responseCode = "200", description = "Successfully retrieved message")
    })
    @ResponseStatus(HttpStatus.OK)
    @GetMapping(value = "/metadata/init", produces = "application/json")
    public void initAlarms() {
        logger.trace("API: \"/datacenters/alarms/metadata/init\" ");
        // Although mapped as a GET, this triggers re-initialization in the service; the void
        // return yields an empty 200 body.
        alarmService.initAlarms();
    }

    @Operation(summary = "Get all alarm actions")
    @ApiResponses(value = {
            @ApiResponse(responseCode = "200", description = "Successfully retrieved message")
    })
    @ResponseStatus(HttpStatus.OK)
    @GetMapping(value = "/metadata/actions", produces = "application/json")
    public String getAlarmActions() {
        logger.trace("API: \"/datacenters/alarms/metadata/actions\" ");
        // The enum builds the response string itself and it is returned unchanged, so that method
        // alone decides the JSON text the client receives.
        return AlarmActionType.getActions();
    }

    @Operation(summary = "Get all alarm severities")
    @ApiResponses(value = {
            @ApiResponse(responseCode = "200", description = "Successfully retrieved message")
    })
    @ResponseStatus(HttpStatus.OK)
    @GetMapping(value = "/metadata/severities", produces = "application/json")
    public String getAlarmSeverities() {
        logger.trace("API: \"/datacenters/alarms/metadata/severities\" ");
        return Severity.getSeverities();
    }

    @Operation(summary = "Clear Alarm")
    @ApiResponses(value = {
            @ApiResponse(responseCode = "200", description = "Successfully retrieved message"),
            @ApiResponse(responseCode = "404", description = "The resource you were trying to reach is not found")
    })
    @PutMapping(value = "/{id}/clear", produces = "application/json")
    public void clearAlarm(@PathVariable Long id) throws ZutaResourceNotFoundException {
        // With no @ResponseStatus on this method, a normal return gives Spring's default 200 with
        // an empty body; an unknown id surfaces as the ZutaResourceNotFoundException thrown by the
        // service.
        auditManager.logAndAudit(DataCenterComponent.ALARM, AuditOperation.Update,
                String.format("API: \"/datacenters/alarms/%d/clear\"", id));
        // Clear and acknowledge share disableAlarm and differ only in the AlarmStatus passed, here
        // CLEAR and below ACKNOWLEDGE.
        alarmService.disableAlarm(id, AlarmStatus.CLEAR);
    }

    @Operation(summary = "Acknowledge Alarm")
    @ApiResponses(value = {
            @ApiResponse(responseCode = "200", description = "Successfully retrieved message"),
            @ApiResponse(responseCode = "404", description = "The resource you were trying to reach is not found")
    })
    @PutMapping(value = "/{id}/acknowledge", produces = "application/json")
    public void acknowledgeAlarm(@PathVariable Long id) throws ZutaResourceNotFoundException {
        auditManager.logAndAudit(DataCenterComponent.ALARM, AuditOperation.Update,
                String.format("API: \"/datacenters/alarms/%d/acknowledge\"", id));
        alarmService.disableAlarm(id, AlarmStatus.ACKNOWLEDGE);
    }

    /**
     * Builds both lookup keys from the stored name, one with the description prefix and one with
     * the keys prefix. The description must be set first: for a stored name "N", it is looked up
     * under description-prefix + "N". If the name were replaced first, that lookup would use the
     * already translated name and miss.
     */
    private void translateAlarmMetaData(AlarmMetaData alarmMetaData, Locale userLocale) {
        alarmMetaData.setDescription(messageSource.getMessage(ApplicationConstants.TRANSLATION_PREFIX_ALARMS_DESCRIPTION + alarmMetaData.getName(), null, userLocale));
        alarmMetaData.setName(messageSource.getMessage(ApplicationConstants.TRANSLATION_PREFIX_ALARMS_KEYS + alarmMetaData.getName(), null, userLocale));
    }
}
