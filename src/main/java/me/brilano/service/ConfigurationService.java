/*
 * Key-based access to general configuration values, with typed reads, bulk updates, resets to
 * defaults and language strings.
 */
package me.brilano.service;

import java.util.List;

import me.brilano.dto.configuration.GeneralConfiguration;
import me.brilano.exceptions.ZutaException;
import me.brilano.exceptions.ZutaResourceNotFoundException;

public interface ConfigurationService {

  List<GeneralConfiguration> getAllParams();

  GeneralConfiguration getById(String key) throws ZutaResourceNotFoundException;

  void update(List<GeneralConfiguration> body) throws ZutaException;

  /**
   * SchedulersIntervalBase reads each task's interval through this method at application ready and
   * after matching configuration changes.
   */
  int initIntegerValueByKey(String key) throws ZutaResourceNotFoundException;

  String initStringValueByKey(String key) throws ZutaResourceNotFoundException;

  void resetToDefaultValue(List<String> keys) throws ZutaException;

  List<String> getSupportedLanguages() throws ZutaException;

  String getLanguageStrings(String language) throws ZutaException;

}
