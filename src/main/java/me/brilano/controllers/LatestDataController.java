/*
 * Serves read-only latest-data snapshots for data centers, racks and HRUs, plus a rows overview.
 * Each handler writes a trace log, forwards its id or rowId and the withNested flag to one of
 * three services, and returns the result unchanged. The class has no base @RequestMapping, so
 * every route is written as an absolute path beside those of the topology controllers.
 */
package me.brilano.controllers;

import com.fasterxml.jackson.annotation.JsonView;

import io.swagger.v3.oas.annotations.Operation;

import java.util.List;
import java.util.Map;

import me.brilano.dto.Views;
import me.brilano.dto.data.DataCenterData;
import me.brilano.dto.data.HRUData;
import me.brilano.dto.data.RackData;
import me.brilano.exceptions.ZutaException;
import me.brilano.service.DataCenterService;
import me.brilano.service.HruService;
import me.brilano.service.RackService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseStatus;
import org.springframework.web.bind.annotation.RestController;

@RestController
public class LatestDataController {
	private final Logger logger = LoggerFactory.getLogger(this.getClass());
	
	private final DataCenterService dataCenterService;
    private final RackService rackService;
    private final HruService hruService;
    
    public LatestDataController(DataCenterService dataCenterService, RackService rackService, HruService hruService){
        this.dataCenterService = dataCenterService;
        this.rackService = rackService;
        this.hruService = hruService;
    }
    
    /**
     * withNested defaults to false when absent. When it is true, the flag is passed through to the
     * service unchanged.
     */
    @Operation(summary = "Fetch Data Center Latest Data by specified Id")
    @ResponseStatus(HttpStatus.OK)
    @GetMapping(value = "/datacenters/{id}/data/latest", produces = MediaType.APPLICATION_JSON_VALUE)
    public DataCenterData getDataCenterLatestDataById(@PathVariable Long id, @RequestParam(value = "withNested", required = false, defaultValue = "false") Boolean withNested) throws ZutaException {
    	logger.trace(String.format("API: \"/datacenters/%d/data/latest\" with parameter: [withNested=%b]", id, withNested));

        return dataCenterService.getLatestDataByTopologyId(id, withNested);
    }
	
	/**
	 * rowId is mandatory. It is sent to the service as the parent topology id, and the service
	 * returns the latest data of the racks under that row.
	 */
	@Operation(summary = "Fetch All Racks Latest Data by specified Row Id")
    @ResponseStatus(HttpStatus.OK)
    @GetMapping(value = "/datacenters/racks/data", produces = MediaType.APPLICATION_JSON_VALUE)
    public List<RackData> getRacksLatestDataByRowId(@RequestParam(value = "rowId", required = true) Long rowId,
    		@RequestParam(value = "withNested", required = false, defaultValue = "false") Boolean withNested) {
    	logger.trace(String.format("API: \"/datacenters/racks/data\" with parameter: [rowId=%d][withNested=%b]", rowId, withNested));
    	
		return rackService.getAllLatestDataByParentTopologyId(rowId, withNested);
    }
    
    /**
     * Shares the /datacenters/racks prefix with RackController. The /data/latest suffix keeps this
     * route apart from that controller's /{id}/topology.
     */
    @Operation(summary = "Fetch Rack Latest Data by specified Id")
    @ResponseStatus(HttpStatus.OK)
    @GetMapping(value = "/datacenters/racks/{id}/data/latest", produces = MediaType.APPLICATION_JSON_VALUE)
    public RackData getRackLatestDataById(@PathVariable Long id,
    		@RequestParam(value = "withNested", required = false, defaultValue = "false") Boolean withNested) throws ZutaException {
    	logger.trace(String.format("API: \"/datacenters/racks/%d/data/latest\" with parameter: [withNested=%b]", id, withNested));
    	
		return rackService.getLatestDataByTopologyId(id, withNested);
    }
    
    /**
     * Lives under the same /datacenters/hrus prefix as HruController. The literal segment data
     * keeps it distinct from /{id}/topology, and rowId is passed as the parent topology id.
     */
    @Operation(summary = "Fetch All HRUs Latest Data by specified Row Id")
    @ResponseStatus(HttpStatus.OK)
    @GetMapping(value = "/datacenters/hrus/data", produces = MediaType.APPLICATION_JSON_VALUE)
    public List<HRUData> getAllHrusLatestDataByRowId(@RequestParam(value = "rowId", required = true) Long rowId,
    		@RequestParam(value = "withNested", required = false, defaultValue = "false") Boolean withNested) throws ZutaException {
    	logger.trace(String.format("API: \"/datacenters/hrus/data\" with parameter: [rowId=%d][withNested=%b]", rowId, withNested));
    	
        return hruService.getAllLatestDataByParentTopologyId(rowId, withNested);
    }
    
    /**
     * The %d in the trace format prints the path id, so id 42 is logged as
     * /datacenters/hrus/42/data/latest.
     */
    @Operation(summary = "Fetch HRU Latest Data by specified HRU Id")
    @ResponseStatus(HttpStatus.OK)
    @GetMapping(value = "/datacenters/hrus/{id}/data/latest", produces = MediaType.APPLICATION_JSON_VALUE)
    public HRUData getHruLatestDataByHruId(@PathVariable Long id,
    		@RequestParam(value = "withNested", required = false, defaultValue = "false") Boolean withNested) throws ZutaException {
    	logger.trace(String.format("API: \"/datacenters/hrus/%d/data/latest\" with parameter: [withNested=%b]", id, withNested));
    	
        return hruService.getLatestDataByTopologyId(id, withNested);
    }
    
    /**
     * Takes no parameters. Its four-segment path cannot match /datacenters/hrus/{id}/data/latest,
     * which needs a fifth segment.
     */
    @Operation(summary = "Fetch All HRU Latest Data")
    @ResponseStatus(HttpStatus.OK)
    @GetMapping(value = "/datacenters/hrus/data/latest", produces = MediaType.APPLICATION_JSON_VALUE)
    public List<HRUData> getAllHruLatestData() throws ZutaException {
    	logger.trace("API: \"/datacenters/hrus/latest\"");
    	
        return hruService.getAllHRULatestData();
    }
	
	@Operation(summary = "Fetch Rows Overview and Status by Data Center ID")
	@ResponseStatus(HttpStatus.OK)
	@GetMapping(value = "/datacenters/rows/overview", produces = MediaType.APPLICATION_JSON_VALUE)
	@JsonView(Views.Overview.class)
	public Map getOverview(@RequestParam(value = "dataCenterId", required = true) Long datacenterId){
		logger.trace(String.format("API: \"/datacenters/overview\" with parameters: [datacenterId=%d]", datacenterId));

		return dataCenterService.getOverview(datacenterId);
	}
}
