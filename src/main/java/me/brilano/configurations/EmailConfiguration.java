/*
 * Keeps one JavaMailSenderImpl and fills it from the configuration service's mail settings, first
 * when the bean is created and again whenever a general-configurations change event names a
 * mail-group setting. The bean hands out the same instance that later changes write into, so every
 * holder of JavaMailSender sees a new host, port, user and password without a new bean. The
 * password is stored encrypted and is decrypted through CryptoConverter before use. DependsOn
 * makes Spring create the bean named configurationtablePopulator first, so the settings are read
 * after it.
 */
package me.brilano.configurations;

import java.util.List;

import me.brilano.ApplicationConstants;
import me.brilano.dto.configuration.GeneralConfiguration;
import me.brilano.events.GeneralConfigurationsChangeEvent;
import me.brilano.exceptions.ZutaResourceNotFoundException;
import me.brilano.security.CryptoConverter;
import me.brilano.service.ConfigurationService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.DependsOn;
import org.springframework.context.event.EventListener;
import org.springframework.mail.javamail.JavaMailSender;
import org.springframework.mail.javamail.JavaMailSenderImpl;

/**
 * The mail sender, built from the EMAIL settings and rebuilt whenever one of them changes.
 */
@Configuration
@DependsOn("configurationtablePopulator")
public class EmailConfiguration {

    private final Logger logger = LoggerFactory.getLogger(getClass());
    private final ConfigurationService configurationService;
    private final CryptoConverter cryptoConverter;
    /**
     * The only sender this class ever creates; the bean returns it and applySettings updates it in
     * place.
     */
    private final JavaMailSenderImpl mailSender = new JavaMailSenderImpl();

    public EmailConfiguration(ConfigurationService configurationService, CryptoConverter cryptoConverter) {
        this.configurationService = configurationService;
        this.cryptoConverter = cryptoConverter;
    }

    @Bean
    public JavaMailSender javaMailSender() throws ZutaResourceNotFoundException {
        applySettings();
        return mailSender;
    }

    @EventListener(GeneralConfigurationsChangeEvent.class)
    public void onConfigurationChange(GeneralConfigurationsChangeEvent event) throws ZutaResourceNotFoundException {
        List<GeneralConfiguration> changed = event.getParams();
        // Only a change that touches at least one setting of the mail group triggers a reload;
        // changes to other groups leave the sender as it is.
        if (changed.stream().anyMatch(configuration -> ApplicationConstants.MAIL_CONFIGURATION_GROUP_NAME.equals(configuration.getConfigurationGroup()))) {
            applySettings();
        }
    }

    private void applySettings() throws ZutaResourceNotFoundException {
        mailSender.setHost(configurationService.initStringValueByKey(ApplicationConstants.MAIL_SMTP_HOST_KEY));
        mailSender.setPort(configurationService.initIntegerValueByKey(ApplicationConstants.MAIL_SMTP_PORT_KEY));
        mailSender.setUsername(configurationService.initStringValueByKey(ApplicationConstants.MAIL_USER_KEY));
        // The stored value is cipher text, and decryption throws IllegalStateException if it was
        // not written by CryptoConverter under the same key.
        String password = cryptoConverter.convertToEntityAttribute(configurationService.initStringValueByKey(ApplicationConstants.MAIL_PASSWORD_KEY));
        mailSender.setPassword(password);
        // SMTP authentication is switched on only when a password is set, e.g. an empty password
        // gives mail.smtp.auth=false.
        mailSender.getJavaMailProperties().put("mail.smtp.auth", String.valueOf(!password.isEmpty()));
        logger.info(String.format("Mail sender set to %s:%d", mailSender.getHost(), mailSender.getPort()));
    }
}
