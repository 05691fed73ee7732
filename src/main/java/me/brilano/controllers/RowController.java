/*
 * Maps /datacenters/rows to RowService to list row topology, fetch one row's topology, and create,
 * update or delete rows. Reads only write a trace log. Each write first calls
 * AuditManagerImpl.logAndAudit with the ROW component, the operation, a request description and a
 * true flag, then invokes the service, so the audit entry is written even if the service throws
 * ZutaException.
 */
package me.brilano.controllers;

import io.swagger.v3.oas.annotations.Operation;

import java.util.List;

import me.brilano.dto.constants.AuditOperation;
import me.brilano.dto.constants.DataCenterComponent;
import me.brilano.dto.topology.RowTopology;
import me.brilano.exceptions.ZutaException;
import me.brilano.service.RowService;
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
@RequestMapping("/datacenters/rows")
public class RowController {
	private final Logger logger = LoggerFactory.getLogger(this.getClass());
	
	private final RowService rowService;
	
	/**
	 * Field-injected, while rowService comes through the constructor. Only create, delete and
	 * update use it.
	 */
	@Autowired
	AuditManagerImpl auditManager;

	@Autowired
	public RowController(RowService rowService){
		this.rowService = rowService;
	}
	
	
	/**
	 * withNested is declared before dataCenterId, unlike in the sibling controllers. Binding is by
	 * name, so the order does not affect the request.
	 */
	@Operation(summary = "Fetch all Rows Topology under a specified Data Center id")
    @ResponseStatus(HttpStatus.OK)
	@GetMapping(value = "/topology", produces = MediaType.APPLICATION_JSON_VALUE)
    public List<RowTopology> getAllRowsTopologyByDatacenterId(@RequestParam(value="withNested", required = false, defaultValue = "false") Boolean withNested,
    		@RequestParam(value="dataCenterId", required = true) Long datacenterId) {
		// A null Long passed to %d is printed as the text null, so this log line itself does not
		// fail on a missing id.
		logger.trace(String.format("API: \"/datacenters/rows/topology\" with parameters: [datacenterId=%d, withNested=%b]", datacenterId, withNested));

		
		// A null id selects rows from all data centers through getAllRowsTopology. Any other value
		// narrows the list, so dataCenterId=3 calls getAllRowsTopologyByDataCenterId(3,
		// withNested).
		if (datacenterId == null)
			return rowService.getAllRowsTopology(withNested);
		else
			return rowService.getAllRowsTopologyByDataCenterId(datacenterId, withNested);
    }
	
	@Operation(summary = "Fetch a Row Topology according to Row id")
    @ResponseStatus(HttpStatus.OK)
	@GetMapping(value = "/{id}/topology", produces = MediaType.APPLICATION_JSON_VALUE)
	public RowTopology getRowTopologyByRowId(@PathVariable("id") Long id, @RequestParam(value="withNested", required = false, defaultValue = "false") Boolean withNested) throws ZutaException {
		logger.trace(String.format("API: \"/datacenters/rows/%d/topology\" with parameters: [withNested=%b]", id, withNested));

		// A ZutaException from getTopologyById reaches the caller unchanged.
		return rowService.getTopologyById(id, withNested);
	}
	
	@Operation(summary = "Create a new Row under a specified Data Center id")
    @ResponseStatus(HttpStatus.CREATED)
    @PostMapping(produces = MediaType.APPLICATION_JSON_VALUE)
    public RowTopology create(@RequestBody RowTopology params) throws ZutaException {
		// The audit call carries the same trailing true flag as RackController. params is rendered
		// through its toString.
		auditManager.logAndAudit(DataCenterComponent.ROW, AuditOperation.Create, 
				String.format("POST API: \"/datacenters/rows\" with parameters: [params=%s]", params), true);
		
        return rowService.createTopology(params);
    }
	
	@Operation(summary = "Delete a Row by a specified Row id")
    @ResponseStatus(HttpStatus.OK)
    @DeleteMapping(value = "/{id}", produces = MediaType.APPLICATION_JSON_VALUE)
    public void delete(@PathVariable Long id) throws ZutaException {
		// The delete is recorded before rowService.delete runs, so a failed delete is still
		// audited.
		auditManager.logAndAudit(DataCenterComponent.ROW, AuditOperation.Delete, 
				String.format("DELETE API: \"/datacenters/rows/%d\" ", id), true);
		
		rowService.delete(id);
    }
	
	@Operation(summary = "Update a Row Topology according to a specified Row id")
	@ResponseStatus(HttpStatus.OK)
    @PutMapping(value = "/{id}/topology", produces = MediaType.APPLICATION_JSON_VALUE)
    public RowTopology update(@PathVariable Long id, @RequestBody RowTopology params) throws ZutaException{
    	
    	// The path id and the body are both written to the audit text. The service receives the id
    	// separately from params.
    	auditManager.logAndAudit(DataCenterComponent.ROW, AuditOperation.Update, 
				String.format("PUT API: \"/datacenters/rows/%d/topology\" with parameters: [params=%s]", id, params), true);
		
    	return rowService.update(id, params);
    }
}
