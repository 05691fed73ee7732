/*
 * Loads general configuration entries from a classpath CSV file and syncs the configuration table
 * to it inside the constructor, so the work runs once when Spring creates this bean, after the
 * dataSourceInitializer bean. Parsed entries are indexed by key, and each stored row whose key is
 * still in the file passes its value to the parsed entry. The table is then emptied and refilled
 * with the parsed list, so keys dropped from the file vanish.
 */
package me.brilano.initiation;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import me.brilano.dto.configuration.GeneralConfiguration;
import me.brilano.exceptions.ZutaInitiationException;
import me.brilano.repositories.configuration.ConfigurationRepository;

import org.apache.commons.csv.CSVFormat;
import org.apache.commons.csv.CSVParser;
import org.apache.commons.csv.CSVRecord;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.annotation.DependsOn;
import org.springframework.stereotype.Component;
import org.springframework.transaction.PlatformTransactionManager;
import org.springframework.transaction.support.TransactionTemplate;

/**
 * System initiate configuration data in db
 */
@Component("configurationtablePopulator")
@DependsOn(value = "dataSourceInitializer")
public class ConfigurationDataInit {
    private final Logger logger = LoggerFactory.getLogger(getClass());
    /**
     * Resolved from the classpath root because of the leading slash.
     */
    private static final String CONFIGURATIONS_METADATA_FILE_NAME = "/metadata/configuration/general_configurations.csv";
    private final ConfigurationRepository configurationRepository;

    public ConfigurationDataInit(ConfigurationRepository configurationRepository, PlatformTransactionManager transactionManager) {
        this.configurationRepository = configurationRepository;

        logger.info("Starting configurations meta data initialization");
        long start = System.currentTimeMillis();
        // A missing file makes getResource return null, so the constructor throws here.
        String path = this.getClass().getResource(CONFIGURATIONS_METADATA_FILE_NAME).toExternalForm();
        logger.info("Configuration meta-data file path: " + path);

        try (InputStream inputStream = this.getClass().getResourceAsStream(CONFIGURATIONS_METADATA_FILE_NAME)) {
            List<GeneralConfiguration> generalConfigurationList = csvToConfigurationData(inputStream);
            // A repeated key makes toMap throw IllegalStateException. Entries are the same objects
            // as in the list, so setting a value through the map changes what gets saved.
            Map<String, GeneralConfiguration> generalParamsMap = generalConfigurationList.stream()
                    .collect(Collectors.toMap(GeneralConfiguration::getKey, generalParam -> generalParam));

            logger.info(String.format("A total of %d configuration parameters has been created from CSV file", generalConfigurationList.size()));

            List<GeneralConfiguration> generalParamsFromDb = configurationRepository.findAll();
            // Ends as the number of file keys with no stored row: 20 keys in the file with 18
            // already stored leaves 2.
            int counter = generalConfigurationList.size();

            // Keep the values stored in the DB for keys that still exist in the file
            for (GeneralConfiguration generalConfigurationFromDb : generalParamsFromDb) {
                GeneralConfiguration generalConfigurationFromFile = generalParamsMap.get(generalConfigurationFromDb.getKey());

                if (generalConfigurationFromFile != null) {
                    counter--;
                    // Only the value is copied from the stored row; every other field keeps what
                    // the file gave.
                    generalConfigurationFromFile.setValue(generalConfigurationFromDb.getValue());
                }
            }

            // The table is rewritten to match the file's keys exactly, in one transaction, so a
            // failed save leaves the stored values as they were.
            new TransactionTemplate(transactionManager).executeWithoutResult(status -> {
                configurationRepository.deleteAll();
                configurationRepository.saveAll(generalConfigurationList);
            });

            logger.info(String.format("Total of %d new Configurations Meta Data has been created in the Data Base", counter));

            logger.info(String.format("Configurations Meta Data initialization completed successfully within %d Milliseconds", System.currentTimeMillis() - start));
        } catch (IOException e) {
            logger.error("Error loading general configuration metadata file:" + e.getMessage());
        }
    }

    /**
     * Treats the first row as the header, matches column names regardless of case and trims every
     * cell.
     */
    private List<GeneralConfiguration> csvToConfigurationData(InputStream is) {
        try (
                BufferedReader fileReader = new BufferedReader(new InputStreamReader(is, StandardCharsets.UTF_8));
                CSVParser csvParser = new CSVParser(fileReader, CSVFormat.DEFAULT.withFirstRecordAsHeader().withIgnoreHeaderCase().withTrim())) {

            List<GeneralConfiguration> generalConfigurationList = new ArrayList<>();
            Iterable<CSVRecord> csvRecords = csvParser.getRecords();

            for (CSVRecord csvRecord : csvRecords) {
                // All nine columns are required, and index must parse as an integer; otherwise an
                // unchecked exception is thrown and stops the load.
                GeneralConfiguration generalConfiguration = new GeneralConfiguration(csvRecord.get("configuration_group"),
                        csvRecord.get("key"), csvRecord.get("comment"), csvRecord.get("defaultValue"),
                        csvRecord.get("value"), Integer.parseInt(csvRecord.get("index")),
                        csvRecord.get("type"), csvRecord.get("minValue"), csvRecord.get("maxValue"));

                generalConfigurationList.add(generalConfiguration);
            }

            return generalConfigurationList;
        } catch (IOException e) {
            logger.error("Fail to parse Alarms Meta-Data CSV file: " + e.getMessage());
            throw new ZutaInitiationException("Fail to parse Alarms Meta-Data CSV file: " + e.getMessage());
        }
    }
}
