package me.brilano.events;

import me.brilano.dto.alarms.AlarmMetaData;

import org.springframework.context.ApplicationEvent;

/**
 * Event which invoked when AlarmMetaData changes
 */
public class AlarmMetaDataChangeEvent extends ApplicationEvent {

    /**
     * AlarmMetaData that has been changed
     */
    private final AlarmMetaData alertMetaDataConfiguration;

    /**
     * Event for AlarmMetaData changes
     *
     * @param source   event source
     * @param alertMetaDataConfiguration actual AlarmMetaDataConfigurations
     */
    public AlarmMetaDataChangeEvent(Object source, AlarmMetaData alertMetaDataConfiguration) {
        // EventObject rejects a null source with IllegalArgumentException.
        super(source);
        // Stored by reference, so listeners see any later changes to this object.
        this.alertMetaDataConfiguration = alertMetaDataConfiguration;
    }

    /**
     * Get called configurations
     *
     * @return AlarmMetaDataConfigurations
     */
    public AlarmMetaData getParams() {
        return alertMetaDataConfiguration;
    }
}
