/*
 * Manages stored key/value configuration parameters: it reads them with a localized comment,
 * updates or resets them in batches, and resolves typed values for startup code. Reads go through
 * getById, which loads an entry from ConfigurationRepository and fills its comment from the JSON
 * message source. update and resetToDefaultValue both build on getById, persist the whole batch
 * with one saveAll, and then publish a GeneralConfigurationsChangeEvent so listeners see the
 * change. An empty stored value means "use the default", which is why reset writes an empty string
 * and the init methods fall back to defaultValue.
 */
package me.brilano.service.impl;

import com.google.common.base.Strings;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Optional;

import me.brilano.dto.configuration.GeneralConfiguration;
import me.brilano.events.GeneralConfigurationsChangeEvent;
import me.brilano.exceptions.ZutaDataValidationException;
import me.brilano.exceptions.ZutaException;
import me.brilano.exceptions.ZutaResourceNotFoundException;
import me.brilano.repositories.configuration.ConfigurationRepository;
import me.brilano.security.CryptoConverter;
import me.brilano.service.ConfigurationService;
import me.brilano.util.JsonMessageSource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationEventPublisher;
import org.springframework.stereotype.Service;

@Service
public class ConfigurationServiceImpl implements ConfigurationService {

    private final Logger logger = LoggerFactory.getLogger(getClass());
    private final ApplicationEventPublisher applicationEventPublisher;
    private final ConfigurationRepository configurationRepository;
    private final CryptoConverter cryptoConverter;
    /**
     * Set by the constructor so code outside Spring injection can reach the bean through
     * getInstance. It stays null until Spring has created this service.
     */
    private static ConfigurationServiceImpl instance;

    /**
     * Field injection happens after the constructor returns, so messageSource cannot be used
     * inside the constructor.
     */
    @Autowired
    private JsonMessageSource messageSource;

    @Autowired
    public ConfigurationServiceImpl(
            ApplicationEventPublisher applicationEventPublisher,
            ConfigurationRepository configurationRepository,
            CryptoConverter cryptoConverter
    ) {
        this.applicationEventPublisher = applicationEventPublisher;
        this.configurationRepository = configurationRepository;
        this.cryptoConverter = cryptoConverter;
        instance = this;
    }

    public static ConfigurationService getInstance() {
        return instance;
    }

    @Override
    public List<GeneralConfiguration> getAllParams() {
        return translate(configurationRepository.findAll());
    }

    @Override
    public GeneralConfiguration getById(String key) throws ZutaResourceNotFoundException {
        // A missing key becomes a ZutaResourceNotFoundException with the key formatted into a
        // localized message. A found entry gets its comment filled before it is returned.
        Optional<GeneralConfiguration> optionalGeneralConfiguration = configurationRepository.findById(key);
        if (optionalGeneralConfiguration.isPresent()) {
            return translate(optionalGeneralConfiguration.get());
        }
        throw new ZutaResourceNotFoundException(
                String.format(
                        messageSource.getMessage(
                                "validation.configuration.configuration.with.key.s.does.not.exists",
                                null,
                                null
                        ),
                        key
                )
        );
    }

    @Override
    public void update(List<GeneralConfiguration> params) throws ZutaException {

        logger.info(String.format("Updating total of %d configurations", params.size()));

        List<GeneralConfiguration> configurationListToPersist = new ArrayList<>();

        for (GeneralConfiguration generalConfigurationFromUser : params) {

            // Loads the stored entry so its type and current value drive the logic. An unknown key
            // throws here and stops the whole batch before anything is saved.
            GeneralConfiguration configuration = getById(generalConfigurationFromUser.getKey());


            // Encrypt the param before persisting it only in case it is a password and the value has actually been changed
            if (configuration.getType().equalsIgnoreCase("EncryptedString") && !configuration.getValue().equals(generalConfigurationFromUser.getValue())) {
                // If the stored value is the encrypted text and the user sends that same text
                // back, the else branch keeps it unchanged. Sending "secret" instead stores the
                // converter's database form of "secret".
                String password = cryptoConverter.convertToDatabaseColumn(generalConfigurationFromUser.getValue());
                configuration.setValue(password);
            } else {
                // Set the value if not a password or it is a password that was not updated
                configuration.setValue(generalConfigurationFromUser.getValue());
            }

            // The check sees the value as it will be stored, so for an EncryptedString it sees the
            // converted text; that type matches no case in dataValidation.
            dataValidation(configuration);     // Validate each param that the user is trying to persist

            configurationListToPersist.add(configuration);
        }


        // Reached only after every param has passed getById and validation, so a single bad entry
        // prevents the save of the whole list.
        configurationRepository.saveAll(configurationListToPersist);

        // Published after saving, so listeners receive the entries with their new stored values.
        applicationEventPublisher.publishEvent(new GeneralConfigurationsChangeEvent(this, configurationListToPersist));

        logger.info(String.format("A total of %d configurations were update successfully", configurationListToPersist.size()));
    }

    @Override
    public void resetToDefaultValue(List<String> keys) throws ZutaException {

        logger.info(String.format("Resetting to default value total of %d configurations", keys.size()));

        List<GeneralConfiguration> configurationListToPersist = new ArrayList<>();

        // An unknown key throws from getById before the save, leaving every key in the batch
        // unchanged.
        for (String configurationKeyToReset : keys) {

            GeneralConfiguration configuration = getById(configurationKeyToReset);

            configuration.setValue("");     // Reset the relevant key's value

            configurationListToPersist.add(configuration);
        }

        // Once saved, the empty values make initIntegerValueByKey and initStringValueByKey return
        // defaultValue for these keys. Listeners of the event see the cleared entries.
        configurationRepository.saveAll(configurationListToPersist);

        applicationEventPublisher.publishEvent(new GeneralConfigurationsChangeEvent(this, configurationListToPersist));

        logger.info(String.format("A total of %d configurations were reset to default value successfully", configurationListToPersist.size()));

    }


    @Override
    public List<String> getSupportedLanguages() throws ZutaException {
        return messageSource.getSupportedLanguages();
    }

    @Override
    public String getLanguageStrings(String code) throws ZutaException {
        try {
            // Any exception from the message source becomes a null return, so callers must test
            // for null instead of catching.
            return messageSource.getJsonForLanguageCode(code);
        } catch (Exception e) {
            return null;
        }
    }


    @Override
    public int initIntegerValueByKey(String key) throws ZutaResourceNotFoundException {

        logger.info(String.format("Reading value for key %s", key));

        GeneralConfiguration config = getById(key);
        int value;
        // A null or empty stored value falls back to defaultValue; for example, value "" with
        // default "30" yields 30. If the chosen string is not an integer, Integer.parseInt throws
        // an unchecked NumberFormatException.
        if (!Strings.isNullOrEmpty(config.getValue())) {
            value = Integer.parseInt(config.getValue());
        } else {
            value = Integer.parseInt(config.getDefaultValue());
        }

        logger.info(String.format("Setting value:%d for %s", value, key));
        return value;
    }


    @Override
    public String initStringValueByKey(String key) throws ZutaResourceNotFoundException {

        logger.info(String.format("Reading value for key %s", key));

        GeneralConfiguration config = getById(key);
        String value;
        // Uses the same fallback as initIntegerValueByKey but without parsing, so the default
        // string is returned as it is and may itself be null or empty.
        if (!Strings.isNullOrEmpty(config.getValue())) {
            value = config.getValue();
        } else {
            value = config.getDefaultValue();
        }

        logger.info(String.format("Setting value:%s for %s", value, key));
        return value;
    }


    /**
     * Verifies that the config param being updated has got valid data.
     *
     * @param objectToVerify - config param being updated.
     * @throws ZutaDataValidationException in case the data of the config param is invalid.
     */
    private void dataValidation(GeneralConfiguration objectToVerify) throws ZutaDataValidationException {
        boolean isInvalid = false;
        // The header message goes first. Each failed check appends its own message and sets
        // isInvalid, and the combined text becomes the exception message.
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(messageSource.getMessage("validation.configuration.invalid.input.data.for.general.configuration.update", null, null));


        // Empty values are accepted for every type because readers substitute defaultValue, and
        // resetToDefaultValue relies on this.
        if (Strings.isNullOrEmpty(objectToVerify.getValue())) {
            return; //its ok - we set default value!
        }

        // Only "Integer" and "Boolean" are checked, matched case-sensitively. Any other type,
        // including "EncryptedString", passes without checks.
        switch (objectToVerify.getType()) {
            case "Integer":
                int castedValue;
                int castedMinValue;
                int castedMaxValue;
                // The bounds are parsed inside the same try, so a non-numeric min or max is also
                // reported with the "must be an integer" message.
                try {
                    castedValue = Integer.parseInt(objectToVerify.getValue());
                    // The range is checked when min or max is set, and it is inclusive: min "1"
                    // and max "10" accept 1 and 10 but reject 11. A bound left empty sets no limit.
                    if (!Strings.isNullOrEmpty(objectToVerify.getMinValue())
                            || !Strings.isNullOrEmpty(objectToVerify.getMaxValue())) {
                        // A missing bound becomes Integer.MIN_VALUE or Integer.MAX_VALUE, and
                        // those numbers appear in the message: min "5" with no max reports 5 to
                        // 2147483647.
                        castedMinValue = Strings.isNullOrEmpty(objectToVerify.getMinValue()) ? Integer.MIN_VALUE : Integer.parseInt(objectToVerify.getMinValue());
                        castedMaxValue = Strings.isNullOrEmpty(objectToVerify.getMaxValue()) ? Integer.MAX_VALUE : Integer.parseInt(objectToVerify.getMaxValue());
                        if (!(castedValue <= castedMaxValue && castedValue >= castedMinValue)) {
                            stringBuilder.append(String.format(messageSource.getMessage("validation.configuration.value.must.be.between.d.to.d", null, null), castedMinValue, castedMaxValue));
                            isInvalid = true;
                        }
                    }
                } catch (NumberFormatException e) {
                    stringBuilder.append(messageSource.getMessage("validation.configuration.value.must.be.an.integer", null, null));
                    isInvalid = true;
                }

                break;
            case "Boolean":
                // Accepts "true" or "false" in any letter case, so "TRUE" passes and stays stored
                // as typed, while "1" or "yes" fail.
                if (!objectToVerify.getValue().equalsIgnoreCase("false") &&
                        !objectToVerify.getValue().equalsIgnoreCase("true")) {
                    stringBuilder.append(messageSource.getMessage("validation.configuration.value.must.be.a.boolean.true.or.false", null, null));
                    isInvalid = true;
                }
                break;
            default:
                break;
        }
        if (isInvalid) {
            String error = stringBuilder.toString();
            logger.error(error);
            throw new ZutaDataValidationException(error);
        }
    }


    /**
     * Sets the comment from the entry's bundle key with no locale argument. This is the path used
     * by getById, and therefore by update, reset and the init methods.
     */
    private GeneralConfiguration translate(GeneralConfiguration generalConfiguration) {
        generalConfiguration.setComment(messageSource.getMessage(generalConfiguration.getBundleKey(), null, null));
        return generalConfiguration;
    }


    private List<GeneralConfiguration> translate(List<GeneralConfiguration> generalConfigurationList) {

        // The user locale is fetched once and reused for every entry in the list.
        Locale userLocale = messageSource.getUserLocale();

        for (GeneralConfiguration generalConfiguration : generalConfigurationList) {
            generalConfiguration.setComment(messageSource.getMessage(generalConfiguration.getBundleKey(), null, userLocale));
        }
        return generalConfigurationList;
    }
}
