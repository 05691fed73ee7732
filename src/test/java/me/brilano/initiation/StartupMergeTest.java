/*
 * Checks that running the two startup initializers again merges the startup data with what is
 * already stored. The test edits both user-owned and startup-owned fields of one configuration row
 * and one alarm metadata row, constructs ConfigurationDataInit and AlarmMetaDataInit as a restart
 * would, and expects the user's value, threshold, enabled flag and actions to survive while the
 * default value and description return to the startup data. The constructors do the work
 * themselves, so their results are discarded. At the end the edited fields are set back, since
 * other tests share this database.
 */
package me.brilano.initiation;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.util.Set;

import me.brilano.dto.alarms.AlarmMetaData;
import me.brilano.dto.configuration.GeneralConfiguration;
import me.brilano.dto.constants.AlarmActionType;
import me.brilano.repositories.alarms.AlarmsMetaDataRepository;
import me.brilano.repositories.configuration.ConfigurationRepository;

import me.brilano.ApiTest;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.transaction.PlatformTransactionManager;

class StartupMergeTest extends ApiTest {

    @Autowired
    ConfigurationRepository configurationRepository;

    @Autowired
    AlarmsMetaDataRepository alarmsMetaDataRepository;

    @Autowired
    PlatformTransactionManager transactionManager;

    @Test
    void restartKeepsUserValuesAndTakesTheRestFromTheFiles() {
        GeneralConfiguration interval = configurationRepository.findById("modbus_connection_interval_in_seconds").orElseThrow();
        interval.setValue("42");
        // The default value is not a user field, so the restart is expected to replace this with
        // 10.
        interval.setDefaultValue("changed");
        configurationRepository.save(interval);
        AlarmMetaData disconnected = alarmsMetaDataRepository.findById(1L).orElseThrow();
        disconnected.setUserDefineValue(7f);
        disconnected.setEnabled(false);
        disconnected.setActions(Set.of(AlarmActionType.SEND_SMS));
        // The description is overwritten by the restart as well, unlike the user's threshold, flag
        // and actions above.
        disconnected.setDescription("changed");
        alarmsMetaDataRepository.save(disconnected);

        // what a restart runs
        new ConfigurationDataInit(configurationRepository, transactionManager);
        new AlarmMetaDataInit(alarmsMetaDataRepository, transactionManager);

        interval = configurationRepository.findById("modbus_connection_interval_in_seconds").orElseThrow();
        assertEquals("42", interval.getValue());
        assertEquals("10", interval.getDefaultValue());
        disconnected = alarmsMetaDataRepository.findById(1L).orElseThrow();
        assertEquals(7f, disconnected.getUserDefineValue());
        assertFalse(disconnected.isEnabled());
        assertEquals(Set.of(AlarmActionType.SEND_SMS), disconnected.getActions());
        assertEquals("HRU controller is not reachable", disconnected.getDescription());

        // An empty value, no threshold, enabled and no actions is the state the other tests expect
        // for these rows.
        interval.setValue("");
        configurationRepository.save(interval);
        disconnected.setUserDefineValue(null);
        disconnected.setEnabled(true);
        disconnected.setActions(Set.of());
        alarmsMetaDataRepository.save(disconnected);
    }
}
