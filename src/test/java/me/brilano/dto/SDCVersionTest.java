/*
 * Checks SDCVersion.newerThan, which compares dotted versions part by part as numbers: 1.10 is
 * newer than 1.9, a missing part acts as zero, and a trailing newline does not upset the
 * comparison.
 */
package me.brilano.dto;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class SDCVersionTest {

    private SDCVersion latest(String version) {
        SDCVersion sdcVersion = new SDCVersion();
        sdcVersion.setVersion(version);
        return sdcVersion;
    }

    @Test
    void comparesNumberByNumber() {
        assertTrue(latest("1.10.0").newerThan("1.9.3"));
        assertTrue(latest("1.2.1").newerThan("1.2"));
        assertFalse(latest("1.2.0").newerThan("1.2"));
        assertFalse(latest("1.9").newerThan("1.10\n"));
    }
}
