/*
 * Exposes a single GET "/sdcId" endpoint that returns the SDC id string from the
 * constructor-supplied cloud service.
 */
package me.brilano.controllers;

import me.brilano.service.impl.AuditManagerImpl;
import me.brilano.service.impl.SDCCloudService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/")
public class CloudController {

    private final Logger logger = LoggerFactory.getLogger(getClass());
    @Autowired
    AuditManagerImpl auditManager;
    SDCCloudService cloudService;

    @Autowired
    public CloudController(SDCCloudService cloudService) {
        this.cloudService = cloudService;
    }


    @GetMapping(value = "/sdcId", produces = "application/json")
    public String getSdcId() {
        // No logging or auditing happens here; the service's string is written unchanged as the
        // response body.
        return cloudService.getSdcId();
    }
}
