/*
 * Serves "/datacenters": reading one or all data-center topologies, reading the latest data under
 * a topology, and creating, updating and deleting data centers. Read endpoints take an optional
 * withNested query flag, default false, trace-log the request and pass the flag to the service.
 * Write endpoints first write an audit entry tagged DATA_CENTER with Create, Update or Delete,
 * then delegate to the service. Because the audit comes first, changes the service rejects are
 * still recorded. All validation and errors come from the data center service.
 */
package me.brilano.controllers;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.responses.ApiResponse;
import io.swagger.v3.oas.annotations.responses.ApiResponses;

import java.util.List;

import me.brilano.dto.constants.AuditOperation;
import me.brilano.dto.constants.DataCenterComponent;
import me.brilano.dto.data.DataCenterData;
import me.brilano.dto.topology.DataCenterTopology;
import me.brilano.exceptions.ZutaException;
import me.brilano.service.DataCenterService;
import me.brilano.service.impl.AuditManagerImpl;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpStatus;
import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseStatus;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/datacenters")
public class DataCenterController {

    private final Logger logger = LoggerFactory.getLogger(getClass());
    private final DataCenterService dataCenterService;
    /**
     * Package-private and field-injected, so it is set after construction and is usable only in
     * request handlers, not in the constructor.
     */
    @Autowired
    AuditManagerImpl auditManager;

    @Autowired
    public DataCenterController(DataCenterService dataCenterService) {
        this.dataCenterService = dataCenterService;
    }

    @Operation(summary = "Fetch Data Center Topology")
    @ApiResponses(value = {
            @ApiResponse(responseCode = "200", description = "Successfully fetched Data Center Topology")
    })
    @ResponseStatus(HttpStatus.OK)
    @GetMapping(value = "/{id}/topology", produces = "application/json")
    public DataCenterTopology getDataCenterTopologyById(@PathVariable Long id, @RequestParam(value = "withNested", required = false, defaultValue = "false") Boolean withNested) throws ZutaException {
        logger.trace(String.format("API: \"/datacenters/%d/topology\" with parameter: [withNested=%b]", id, withNested));
        return dataCenterService.getTopologyById(id, withNested);
    }

    @Operation(summary = "Fetch All Data Centers Topology In the System")
    @ApiResponses(value = {
            @ApiResponse(responseCode = "200", description = "Successfully fetched all Data Centers Topology")
    })
    @ResponseStatus(HttpStatus.OK)
    @GetMapping(value = "/topology", produces = "application/json")
    public List<DataCenterTopology> getAllDataCentersTopology(@RequestParam(value = "withNested", required = false, defaultValue = "false") Boolean withNested) throws ZutaException, InterruptedException {
        logger.trace(String.format("API: \"/datacenters/topology\" with parameter: [withNested=%b]", withNested));
        // The InterruptedException declared by the service call is not handled here and propagates
        // out of the handler unchanged.
        return dataCenterService.getAllDataCentersTopology(withNested);
    }

    @Operation(summary = "Fetch Data Center Data by specified Id")
    @ApiResponses(value = {
            @ApiResponse(responseCode = "200", description = "Successfully fetched Data Center Data")
    })
    @ResponseStatus(HttpStatus.OK)
    @GetMapping(value = "/{id}/data", produces = "application/json")
    public List<DataCenterData> getDataCenterDataById(@PathVariable Long id, @RequestParam(value = "withNested", required = false, defaultValue = "false") Boolean withNested) {
        logger.trace(String.format("API: \"/datacenters/%d/data\" with parameter: [withNested=%b]", id, withNested));
        // The path id is handed to the service as the parent topology id together with the flag,
        // and the returned list is passed through unchanged. Unlike the other methods here, this
        // one declares no checked exception.
        return dataCenterService.getAllLatestDataByParentTopologyId(id, withNested);
    }

    @Operation(summary = "Delete a Data Center by a specified Data Center id")
    @ApiResponses(value = {
            @ApiResponse(responseCode = "200", description = "Successfully deleted Data Center"),
            @ApiResponse(responseCode = "400", description = "Bad Request"),
            @ApiResponse(responseCode = "404", description = "Data Center not found")
    })
    @ResponseStatus(HttpStatus.OK)
    @DeleteMapping(value = "/{id}", produces = "application/json")
    public void delete(@PathVariable Long id) throws ZutaException {
        // Recorded as a Delete operation before the service runs, so a delete that fails with "not
        // found" or "bad request" still leaves an audit entry.
        auditManager.logAndAudit(DataCenterComponent.DATA_CENTER, AuditOperation.Delete, String.format("DELETE API: \"/datacenters/%d\" ", id));
        dataCenterService.delete(id);
    }

    @Operation(summary = "Create a new Data Center")
    @ApiResponses(value = {
            @ApiResponse(responseCode = "201", description = "Successfully created Data Center"),
            @ApiResponse(responseCode = "400", description = "Bad Request")
    })
    @ResponseStatus(HttpStatus.CREATED)
    @PostMapping(produces = "application/json")
    public DataCenterTopology create(@RequestBody DataCenterTopology params) throws ZutaException {
        auditManager.logAndAudit(DataCenterComponent.DATA_CENTER, AuditOperation.Create,
                String.format("POST API: \"/datacenters\" with parameters: [params=%s]", params));
        return dataCenterService.createTopology(params);
    }

    @Operation(summary = "Update a Data-Center Topology according to a specified Data-Center id")
    @ApiResponses(value = {
            @ApiResponse(responseCode = "200", description = "Successfully updated Data Center Topology"),
            @ApiResponse(responseCode = "400", description = "Bad Request")
    })
    @ResponseStatus(HttpStatus.OK)
    @PutMapping(value = "/{id}/topology", produces = "application/json")
    public DataCenterTopology update(@PathVariable Long id, @RequestBody DataCenterTopology params) throws ZutaException {
        // The path id and the body are passed to the service separately. Nothing here compares an
        // id carried inside the body with the path id; that reconciliation, if any, belongs to the
        // service.
        auditManager.logAndAudit(DataCenterComponent.DATA_CENTER, AuditOperation.Update,
                String.format("PUT API: \"/datacenters/%d/topology\" with parameters: [params=%s]", id, params));
        return dataCenterService.update(id, params);
    }
}
