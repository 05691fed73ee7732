/*
 * Maps /datacenters/racks to RackService to list rack topology under a row, fetch one rack's
 * topology, and create, update or delete racks. Reads only write a trace log. Each write first
 * calls AuditManagerImpl.logAndAudit with the RACK component, the operation, a request description
 * and a true flag, then calls the service, so the audit entry is recorded even when the service
 * throws ZutaException.
 */
package me.brilano.controllers;

import io.swagger.v3.oas.annotations.Operation;

import java.util.List;

import me.brilano.dto.constants.AuditOperation;
import me.brilano.dto.constants.DataCenterComponent;
import me.brilano.dto.topology.RackTopology;
import me.brilano.exceptions.ZutaException;
import me.brilano.service.RackService;
import me.brilano.service.impl.AuditManagerImpl;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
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
@RequestMapping("/datacenters/racks")
public class RackController {
	private final Logger logger = LoggerFactory.getLogger(this.getClass());
	
	private final RackService rackService;
	
	/**
	 * Field-injected, while rackService comes through the constructor. Only the three write
	 * endpoints use it.
	 */
	@Autowired
	AuditManagerImpl auditManager;

	@Autowired
	public RackController(RackService rackService){
		this.rackService = rackService;
	}
	
	/**
	 * rowId is mandatory and withNested defaults to false, so the service always receives both
	 * values non-null.
	 */
	@Operation(summary = "Fetch all Racks Topology under a specified Row id")
    @ResponseStatus(HttpStatus.OK)
	@GetMapping(value = "/topology", produces = MediaType.APPLICATION_JSON_VALUE)
    public List<RackTopology> getAllRacksTopologyByRowId(@RequestParam(value="rowId", required = true) Long rowId, @RequestParam(value="withNested", required = false, defaultValue = "false") Boolean withNested) {
		logger.trace(String.format("API: \"/datacenters/racks/topology\" with parameters: [rowId=%d] [withNested=%b]", rowId, withNested));

        return rackService.getAllRacksByRowId(rowId, withNested);
    }
	
	/**
	 * A ZutaException from getTopologyById propagates out of the handler.
	 */
	@Operation(summary = "Fetch a Rack Topology according to Rack id")
    @ResponseStatus(HttpStatus.OK)
	@GetMapping(value = "/{id}/topology", produces = MediaType.APPLICATION_JSON_VALUE)
	public RackTopology getRackTopologyByRackId(@PathVariable("id") Long id, @RequestParam(value="withNested", required = false, defaultValue = "false") Boolean withNested) throws ZutaException {
		logger.trace(String.format("API: \"/datacenters/racks/%d/topology\" with parameters: [withNested=%b]", id, withNested));

		return rackService.getTopologyById(id, withNested);
	}
	
	@Operation(summary = "Create a new Rack under a specified Row id")
    @ResponseStatus(HttpStatus.CREATED)
    @PostMapping(produces = MediaType.APPLICATION_JSON_VALUE)
    public RackTopology create(@RequestBody RackTopology params) throws ZutaException {
		// Passes a fourth argument, true, to logAndAudit, unlike the three-argument calls in
		// HruController. params is rendered through its toString.
		auditManager.logAndAudit(DataCenterComponent.RACK, AuditOperation.Create, 
				String.format("POST API: \"/datacenters/racks\" with parameters: [params=%s]", params), true);
		
        return rackService.createTopology(params);
    }
	
	@Operation(summary = "Delete a Rack by a specified Rack id")
    @ResponseStatus(HttpStatus.OK)
    @DeleteMapping(value = "/{id}", produces = MediaType.APPLICATION_JSON_VALUE)
    public void delete(@PathVariable Long id) throws ZutaException {
		// Auditing happens before rackService.delete, so a delete that then fails still appears in
		// the audit trail.
		auditManager.logAndAudit(DataCenterComponent.RACK, AuditOperation.Delete, 
				String.format("DELETE API: \"/datacenters/racks/%d\" ", id), true);
		
		rackService.delete(id);
    }
	
	@Operation(summary = "Update a Rack Topology according to a specified Rack id")
	@ResponseStatus(HttpStatus.OK)
    @PutMapping(value = "/{id}/topology", produces = MediaType.APPLICATION_JSON_VALUE)
    public RackTopology update(@PathVariable Long id, @RequestBody RackTopology params) throws ZutaException{
    	
    	// The path id and the body are both recorded. The service takes the id as a separate
    	// argument next to params.
    	auditManager.logAndAudit(DataCenterComponent.RACK, AuditOperation.Update, 
				String.format("PUT API: \"/datacenters/racks/%d/topology\" with parameters: [params=%s]", id, params), true);
		
    	return rackService.update(id, params);
    }
}
