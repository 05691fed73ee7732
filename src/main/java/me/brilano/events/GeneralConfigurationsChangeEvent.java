package me.brilano.events;

import java.util.List;

import me.brilano.dto.configuration.GeneralConfiguration;

import org.springframework.context.ApplicationEvent;

/**
 * Event which invoked when GeneralConfigurations change
 */
public class GeneralConfigurationsChangeEvent extends ApplicationEvent {

    /**
     * GeneralConfigurations that has been changed
     */
    private final List<GeneralConfiguration> generalConfigurations;

    /**
     * Event for GeneralConfigurations changes
     *
     * @param source                event source
     * @param generalConfigurations actual GeneralConfigurations
     */
    public GeneralConfigurationsChangeEvent(Object source, List<GeneralConfiguration> generalConfigurations) {
        // EventObject rejects a null source with IllegalArgumentException.
        super(source);
        // The list is kept as given, not copied, so later changes by the publisher reach
        // listeners.
        this.generalConfigurations = generalConfigurations;
    }

    /**
     * Get called configurations
     *
     * @return GeneralConfigurations
     */
    public List<GeneralConfiguration> getParams() {
        return generalConfigurations;
    }
}
