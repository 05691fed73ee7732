/*
 * Checks that JsonMessageSource, built on the base name locales/translation, resolves a key for
 * pt-BR, a locale with a region, from that locale's own file.
 */
package me.brilano.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Locale;

import org.junit.jupiter.api.Test;

class JsonMessageSourceTest {

    @Test
    void aLocaleWithARegionFindsItsFile() throws Exception {
        JsonMessageSource messageSource = new JsonMessageSource("locales/translation", false);
        assertEquals("Vazamento detectado", messageSource.getMessage("alarms.LEAK_DETECTED", null, Locale.forLanguageTag("pt-BR")));
    }
}
