/*
 * Supplies the shared application settings and the build version string. A static initializer
 * fills one Settings object with a fixed list of server operation labels, and getSettings hands
 * that same object to every caller. getVersion reads static/version.html from the classpath on
 * each call and returns fixed error text instead of throwing, so SDCCloudService always gets a
 * non-null string. @DependsOn makes Spring create the dataCenterDataCache bean first.
 */
package me.brilano.service.impl;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import me.brilano.dto.Settings;
import me.brilano.initiation.DataCenterDataCache;
import me.brilano.schedulers.ModbusConnectionsManager;
import me.brilano.service.ConfigurationService;
import me.brilano.service.HruService;
import me.brilano.service.ZutaService;

import org.apache.commons.io.IOUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.DependsOn;
import org.springframework.core.io.ClassPathResource;
import org.springframework.stereotype.Service;

@Service
@DependsOn("dataCenterDataCache")
public class ZutaServiceImpl implements ZutaService {

    private final Logger logger = LoggerFactory.getLogger(this.getClass());
    /**
     * Static and shared by all instances; limited to one fraction digit, so 3.14 formats as "3.1".
     */
    static NumberFormat formatter = NumberFormat.getInstance();
    /**
     * Static, so every instance and every caller of getSettings shares this one object.
     */
    static Settings settings = new Settings();
    HashMap<String, Long> serverPerformanceListeners = new HashMap<>();
    @Autowired
    private DataCenterDataCache dataCenterDataCache;

    @Autowired
    private ConfigurationService configurationService;

    private final ModbusConnectionsManager modbusConnectionsManager;
    private final HruService hruService;

    static {
        formatter.setMaximumFractionDigits(1);

        // The labels keep this insertion order in the settings list.
        List<String> ops = new ArrayList<>();
        ops.add("Load 100");
        ops.add("Load 80");
        ops.add("Load 60");
        ops.add("Load 40");
        ops.add("Idle");
        ops.add("Power Off");
        ops.add("Power On");
        ops.add("Reinstall Collector");

        settings.setServerOperations(ops);
    }


    @Autowired
    public ZutaServiceImpl(ModbusConnectionsManager modbusConnectionsManager, DataCenterDataCache dataCenterDataCache,
                           HruService hruService){
        this.modbusConnectionsManager = modbusConnectionsManager;
        this.hruService = hruService;
        this.dataCenterDataCache = dataCenterDataCache;
    }

    @Override
    public Settings getSettings() {
        return settings;
    }

    @Override
    public String getVersion() {
        ClassPathResource resource = new ClassPathResource("static/version.html");
        try (InputStream inputStream = resource.getInputStream()) {
            // Returns the file's full content as UTF-8, with no trimming, so any trailing newline
            // becomes part of the version string.
            return IOUtils.toString(inputStream, StandardCharsets.UTF_8);
        } catch (Exception e) {
            // Any failure, including a missing resource, yields this fixed text, which callers
            // then treat as the version.
            return "Error: Unable to load version.html";
        }
    }
}
