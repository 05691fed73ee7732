/*
 * Exposes REST endpoints under /datacenters/hrus to read, create, update and delete HRU topology,
 * to change one named field or the network settings of a unit, and to fetch field metadata per HRU
 * type. Each handler delegates to HruService. Reads only write a trace log. Every write first
 * hands a description of the request to AuditManagerImpl.logAndAudit and then calls the service,
 * so the audit entry exists even when the service throws ZutaException. The metadata endpoint also
 * fills in locale-specific field descriptions from JsonMessageSource while holding a lock on the
 * controller instance.
 */
package me.brilano.controllers;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.responses.ApiResponse;
import io.swagger.v3.oas.annotations.responses.ApiResponses;

import java.util.List;
import java.util.Locale;
import java.util.Map;

import me.brilano.ApplicationConstants;
import me.brilano.dto.configuration.GeneralConfiguration;
import me.brilano.dto.constants.AuditOperation;
import me.brilano.dto.constants.DataCenterComponent;
import me.brilano.dto.constants.HruType;
import me.brilano.dto.data.HruControllerFieldInfo;
import me.brilano.dto.data.HruControllerMetaData;
import me.brilano.dto.topology.HRUTopology;
import me.brilano.exceptions.ZutaException;
import me.brilano.service.HruService;
import me.brilano.service.impl.AuditManagerImpl;
import me.brilano.util.JsonMessageSource;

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
@RequestMapping("/datacenters/hrus")
public class HruController {
	private final Logger logger = LoggerFactory.getLogger(this.getClass());
	
	private final HruService hruService;
	/**
	 * Receives an audit record from create, delete, update, updateHruField and
	 * updateNetworkSettings, always before the matching service call runs.
	 */
	private final AuditManagerImpl auditManager;
	
	/**
	 * Field-injected, unlike the two constructor-injected services. Only getHrusMetadata and
	 * translate use it, to resolve the caller's locale and to look up description texts.
	 */
	@Autowired
    private JsonMessageSource messageSource;

	@Autowired
	public HruController(HruService hruService, AuditManagerImpl auditManager){
		this.hruService = hruService;
		this.auditManager = auditManager;
	}
	
	/**
	 * withNested defaults to false when the query parameter is absent, so the service always
	 * receives a non-null flag. A ZutaException from getTopologyById propagates out of the
	 * handler.
	 */
	@Operation(summary = "Fetch An HRU Topology according to HRU id")
    @ApiResponses({@ApiResponse(responseCode = "200", description = "Successfully fetched HRU Topology")})
    @ResponseStatus(HttpStatus.OK)
    @GetMapping(value = "/{id}/topology", produces = MediaType.APPLICATION_JSON_VALUE)
    public HRUTopology getHruDetails(@PathVariable Long id, @RequestParam(value="withNested", required = false, defaultValue = "false") Boolean withNested) throws ZutaException {
		logger.trace(String.format("API: \"/datacenters/hrus/%d/topology\" with parameters: [withNested=%b]", id, withNested));
        return hruService.getTopologyById(id, withNested);
    }
	
	/**
	 * rowId is required, so Spring rejects a request without it before this method runs.
	 */
	@Operation(summary = "Fetch all HRUs Topology under a specified Row id")
    @ApiResponses({@ApiResponse(responseCode = "200", description = "Successfully fetched all HRUs Topology under a specified Row id")})
    @ResponseStatus(HttpStatus.OK)
    @GetMapping(value = "/topology", produces = MediaType.APPLICATION_JSON_VALUE)
    public List<HRUTopology> getAllHrusByRowId(@RequestParam(value="rowId", required = true) Long rowId, @RequestParam(value="withNested", required = false, defaultValue = "false") Boolean withNested) {
		logger.trace(String.format("API: \"/datacenters/hrus/topology\" with parameters: [rowId=%s] [withNested=%b]", rowId, withNested));

        return hruService.getAllHrusByRowId(rowId, withNested);
    }
	
	/**
	 * Takes no filter and carries no OpenAPI summary. It returns whatever list the service gives
	 * for all HRUs.
	 */
	@ResponseStatus(HttpStatus.OK)
    @GetMapping(value = "/getAllHrus", produces = MediaType.APPLICATION_JSON_VALUE)
    public List<HRUTopology> getAllHrus(){
		logger.trace("API: \"/datacenters/hrus/getAllHrus\"");
        return hruService.getAllHrus();
    }
	
	@Operation(summary = "Create a new HRU under a specified Row id")
    @ApiResponses({
        @ApiResponse(responseCode = "201", description = "Successfully created HRU"),
        @ApiResponse(responseCode = "400", description = "Bad Request")})
    @ResponseStatus(HttpStatus.CREATED)
    @PostMapping(produces = MediaType.APPLICATION_JSON_VALUE)
    public HRUTopology create(@RequestBody HRUTopology params) throws ZutaException {
		// Auditing comes before createTopology, so a failed creation is still recorded. params
		// appears in the message through its toString.
		auditManager.logAndAudit(DataCenterComponent.HRU, AuditOperation.Create, 
				String.format("POST API: \"/datacenters/hrus\" with parameters: [params=%s]", params));
		
        return hruService.createTopology(params);
    }
	
	@Operation(summary = "Delete an HRU by a specified HRU id")
    @ApiResponses({
        @ApiResponse(responseCode = "200", description = "Successfully deleted HRU"),
        @ApiResponse(responseCode = "400", description = "Bad Request"),
        @ApiResponse(responseCode = "404", description = "HRU not found")})
    @ResponseStatus(HttpStatus.OK)
    @DeleteMapping(value = "/{id}", produces = MediaType.APPLICATION_JSON_VALUE)
    public void delete(@PathVariable Long id) throws ZutaException {
		// The id is audited before the delete is attempted, so a ZutaException from the service
		// reaches the client after the audit entry already exists.
		auditManager.logAndAudit(DataCenterComponent.HRU, AuditOperation.Delete, 
				String.format("DELETE API: \"/datacenters/hrus/%d\" ", id));
		
		hruService.delete(id);
    }
	
	@Operation(summary = "Update an HRU Topology according to a specified HRU id")
    @ApiResponses({@ApiResponse(responseCode = "200", description = "Successfully updated HRU Topology"),
            @ApiResponse(responseCode = "400", description = "Bad Request")})
	@ResponseStatus(HttpStatus.OK)
    @PutMapping(value = "/{id}/topology", produces = MediaType.APPLICATION_JSON_VALUE)
    public HRUTopology update(@PathVariable Long id, @RequestBody HRUTopology params) throws ZutaException{
    	
    	// Both the path id and the body go into the audit text. The path id is passed to the
    	// service as its own argument, next to params.
    	auditManager.logAndAudit(DataCenterComponent.HRU, AuditOperation.Update, 
				String.format("PUT API: \"/datacenters/hrus/%d/topology\" with parameters: [params=%s]", id, params));
		
    	return hruService.update(id, params);
    }

	@Operation(summary = "Get All Hru's fields metadata")
	@ApiResponses({@ApiResponse(responseCode = "200", description = "Successfully fetched all Hru's fields metadata")})
	@ResponseStatus(HttpStatus.OK)
	@GetMapping(value = "/metadata", produces = MediaType.APPLICATION_JSON_VALUE)
	public Map<HruType, HruControllerMetaData> getHrusMetadata() {
		logger.trace("API: datacenters/hrus/metadata");

		Map<HruType, HruControllerMetaData> metaData;

		// Locking on this instance serialises concurrent calls here and in translate, which is
		// synchronized on the same object. The lock is needed because the loop below writes
		// descriptions into the objects the service returned.
		synchronized (this) {
			// Resolved once per call, so every description in one response uses the same locale.
			Locale userLocale = messageSource.getUserLocale();
			metaData = hruService.getHrusMetadata();

			// Every field of every HRU type has its description overwritten. An empty map comes
			// back unchanged.
			for (HruType type: metaData.keySet()){
				HruControllerMetaData controllerMetaData= metaData.get(type);

				for (String key: controllerMetaData.getFields().keySet()){
					HruControllerFieldInfo fieldInfo = controllerMetaData.getFieldByName(key);

					// Fields typed ALARM are looked up under the alarm prefix from
					// ApplicationConstants; all other fields use "hru_fields." plus the field
					// name. For example, a field named temp is looked up as hru_fields.temp. The
					// null argument array means no values are substituted into placeholders.
					if (fieldInfo.getType().equals("ALARM"))
						fieldInfo.setDescription(messageSource.getMessage(ApplicationConstants.TRANSLATION_PREFIX_ALARMS_KEYS + key, null, userLocale));
					else
						fieldInfo.setDescription(messageSource.getMessage("hru_fields." + key, null, userLocale));
				}
			}
		}

		// The map holds the same objects mutated above, now carrying translated descriptions.
		return metaData;
	}
	
	@Operation(summary = "Update specific register")
    @PutMapping(value = "/updateHruField", produces = MediaType.APPLICATION_JSON_VALUE)
    public void updateHruField(@RequestParam(value="ip") String ip, 
    						   @RequestParam(value="name") String name, 
    						   @RequestParam(value="value") Float value) throws ZutaException {
		auditManager.logAndAudit(DataCenterComponent.HRU, AuditOperation.Update, 
				String.format("API: \"/updateOutputValues\" with parameters: ip=%s, name=%s, value=%f", ip, name, value));

		hruService.updateHruField(ip, name, value);
    }
	
	@Operation(summary = "Update network settings")
    @PutMapping(value = "/updateNetworkSettings", produces = MediaType.APPLICATION_JSON_VALUE)
    public void updateNetworkSettings(@RequestParam(value="id") long id, 
    						   @RequestParam(value="newip") String newip, 
    						   @RequestParam(value="mask") String mask, 
    						   @RequestParam(value="gateway") String gateway,
    						   @RequestParam(value= "dhcp") boolean dhcpEnabled){
		// The audit text records newip, mask and gateway. id and the dhcp flag go only to the
		// service.
		auditManager.logAndAudit(DataCenterComponent.HRU, AuditOperation.Update, 
				String.format("API: \"/updateNetworkSettings\" with parameters: ip=%s, mask=%s, gateway=%s", newip, mask, gateway));

		hruService.updateNetworkSettings(id, newip, mask, gateway, dhcpEnabled);
    }

	/**
	 * Replaces each configuration's comment with the message found under its bundle key in the
	 * caller's locale, changing the list in place and returning that same list. It shares the
	 * instance lock with getHrusMetadata.
	 */
	private synchronized List<GeneralConfiguration> translate(List<GeneralConfiguration> generalConfigurationList){
		Locale userLocale = messageSource.getUserLocale();

		for (GeneralConfiguration generalConfiguration: generalConfigurationList){
			generalConfiguration.setComment(messageSource.getMessage(generalConfiguration.getBundleKey(), null, userLocale));
		}

		return generalConfigurationList;
	}
}
