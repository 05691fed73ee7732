/*
 * Exposes application settings and the version string.
 */
package me.brilano.service;

import me.brilano.dto.Settings;

public interface ZutaService {

  Settings getSettings();

  String getVersion();

}
