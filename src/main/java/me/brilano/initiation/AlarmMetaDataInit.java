/*
 * Loads alarm metadata from a classpath CSV file and syncs the alarms table to it, all inside the
 * constructor, so the work runs once when Spring creates this bean, after the
 * dataSourceInitializer bean. Rows are parsed into AlarmMetaData objects and indexed by id. Each
 * stored row with a matching id then passes its user value, actions and enabled flag to the parsed
 * object. The table is then emptied and refilled with the parsed list, so stored alarms absent
 * from the file are removed.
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

import me.brilano.dto.alarms.AlarmMetaData;
import me.brilano.dto.constants.DataCenterComponent;
import me.brilano.dto.constants.Severity;
import me.brilano.exceptions.ZutaInitiationException;
import me.brilano.repositories.alarms.AlarmsMetaDataRepository;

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
 * Alarms Meta-Data is pre populated in the system in order
 * to ease the examination of alarms in case of a problem.
 * <p>
 * Alarms meta data list should contain and consider the factory default values, the settable alarms
 * and leverage the user to understand the severity and importance of app of the alarm
 * <p>
 * Meta data file source:
 * /metadata/alarms/alarms_meta_data.csv
 */
@Component("alarmTablePopulator")
@DependsOn(value = "dataSourceInitializer")
public class AlarmMetaDataInit {
    private final Logger logger = LoggerFactory.getLogger(getClass());
    /**
     * The leading slash makes the path absolute from the classpath root.
     */
    private static final String ALARMS_METADATA_FILE_NAME = "/metadata/alarms/alarms_meta_data.csv";
    private final AlarmsMetaDataRepository alarmsMetaDataRepository;

    public AlarmMetaDataInit(AlarmsMetaDataRepository alarmsMetaDataRepository, PlatformTransactionManager transactionManager) {
        this.alarmsMetaDataRepository = alarmsMetaDataRepository;

        logger.info("Starting Alarms meta data initialization");
        long start = System.currentTimeMillis();
        // getResource returns null for a missing file, so the constructor throws here before
        // anything is read.
        String path = this.getClass().getResource(ALARMS_METADATA_FILE_NAME).toExternalForm();
        logger.info("Alarm meta-data file path: " + path);

        try (InputStream inputStream = this.getClass().getResourceAsStream(ALARMS_METADATA_FILE_NAME)) {
            List<AlarmMetaData> alarmsMetaDataList = csvToAlarmMetaData(inputStream);
            // Collectors.toMap throws IllegalStateException on a repeated id, so file ids must be
            // unique. The map holds the same objects as the list, so changes made through it reach
            // the list that is saved.
            Map<Long, AlarmMetaData> alarmsMetaDataMap = alarmsMetaDataList.stream().collect(Collectors.toMap(AlarmMetaData::getId, alarmMetaData -> alarmMetaData));
            logger.info(String.format("A total of %d Alarms Meta Data has been created from CSV file", alarmsMetaDataList.size()));

            List<AlarmMetaData> alarmsMetaDataFromDb = alarmsMetaDataRepository.findAll();
            // Ends as the count of file alarms with no stored row: with 10 rows in the file and 7
            // of their ids already stored, it ends at 3.
            int counter = alarmsMetaDataList.size();

            // Keep the user settings stored in the DB for alarms that still exist in the file
            for (AlarmMetaData alarmMetaDataFromDb : alarmsMetaDataFromDb) {
                AlarmMetaData alarmMetaData = alarmsMetaDataMap.get(alarmMetaDataFromDb.getId());

                if (alarmMetaData != null) {
                    counter--;
                    // Only these user-set fields are copied from the stored row; every other field
                    // keeps what the file gave.
                    alarmMetaData.setUserDefineValue(alarmMetaDataFromDb.getUserDefineValue());
                    alarmMetaData.setActions(alarmMetaDataFromDb.getActions());
                    alarmMetaData.setEnabled(alarmMetaDataFromDb.isEnabled());
                }
            }

            // The table is rewritten so it holds exactly the file's alarms, with user settings
            // merged in, in one transaction, so a failed save leaves the stored ones as they were.
            new TransactionTemplate(transactionManager).executeWithoutResult(status -> {
                alarmsMetaDataRepository.deleteAll();
                alarmsMetaDataRepository.saveAll(alarmsMetaDataList);
            });

            logger.info(String.format("Total of %d new Alarms Meta Data has been created in the Data Base", counter));

            logger.info(String.format("Alarms Meta Data initialization completed successfully within %d Milliseconds", System.currentTimeMillis() - start));
        } catch (IOException e) {
            logger.error("Error loading alarm metadata file:" + e.getMessage());
        }
    }

    /**
     * The first row names the columns, which are matched case-insensitively, and every value is
     * trimmed before use.
     */
    private List<AlarmMetaData> csvToAlarmMetaData(InputStream is) {
        try (
                BufferedReader fileReader = new BufferedReader(new InputStreamReader(is, StandardCharsets.UTF_8));
                CSVParser csvParser = new CSVParser(fileReader, CSVFormat.DEFAULT.withFirstRecordAsHeader().withIgnoreHeaderCase().withTrim())) {

            List<AlarmMetaData> alarmMetaData = new ArrayList<>();
            Iterable<CSVRecord> csvRecords = csvParser.getRecords();

            for (CSVRecord csvRecord : csvRecords) {
                // id, name, description, objectType and severity are required: a missing column, a
                // non-numeric id or a name matching no enum constant throws and stops the load.
                AlarmMetaData alarm = new AlarmMetaData(Long.parseLong(csvRecord.get("id")),
                        csvRecord.get("name"), csvRecord.get("description"),
                        DataCenterComponent.valueOf(csvRecord.get("objectType")),
                        Severity.valueOf(csvRecord.get("severity")));

                // isSet is false when the column is absent or the row is short, so the optional
                // value is skipped; an empty cell also leaves it unset.
                if (csvRecord.isSet("factoryDefaultValue")) {
                    String value = csvRecord.get("factoryDefaultValue");
                    if (!value.isEmpty()) {
                        alarm.setFactoryDefaultValue(Float.parseFloat(value));
                    }
                }

                if (csvRecord.isSet("threshold")) {
                    String value = csvRecord.get("threshold");
                    if (!value.isEmpty()) {
                        // Threshold is kept as text, unlike the factory default, which is parsed
                        // to a float such as 75.5.
                        alarm.setThreshold(value);
                    }
                }

                alarmMetaData.add(alarm);
            }

            return alarmMetaData;
        } catch (IOException e) {
            logger.error("Fail to parse Alarms Meta-Data CSV file: " + e.getMessage());
            throw new ZutaInitiationException("Fail to parse Alarms Meta-Data CSV file: " + e.getMessage());
        }
    }
}
