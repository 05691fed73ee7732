/*
 * Serves two GET endpoints at the root path, each taken straight from the injected ZutaService.
 * One returns the settings object as JSON and the other returns the version string.
 */
package me.brilano.controllers;

import io.swagger.v3.oas.annotations.Operation;

import me.brilano.dto.Settings;
import me.brilano.service.ZutaService;
import me.brilano.service.impl.AuditManagerImpl;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.MediaType;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping(value = "/")
public class ZutaController {
	private final Logger logger = LoggerFactory.getLogger(getClass());
	private final ZutaService zutaService;

	// This annotation allows Spring to automatically inject the AuditManagerImpl class where we wanted to
	@Autowired
	AuditManagerImpl auditManager;

	@Autowired
	public ZutaController(ZutaService zutaService) {
		this.zutaService = zutaService;
	}
	/**
	 * Only the settings call is trace-logged. The formatted path is a fixed literal, so the
	 * message never varies.
	 */
	@Operation(summary = "Get Settings")
	@GetMapping(value = "/getSettings", produces = MediaType.APPLICATION_JSON_VALUE)
	public Settings getSettings() {
		logger.trace(String.format("API: \"%s\" ", "/getSettings"));
		return zutaService.getSettings();
	}

	@GetMapping(value = "/version", produces = MediaType.APPLICATION_JSON_VALUE)
	public String getVersion() {
		return zutaService.getVersion();
	}
}
