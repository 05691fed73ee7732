/*
 * Runs JsonSentenceCaseConverter's main on a temporary input file and reads the written output
 * back to check how each string value is recased.
 */
package me.brilano.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class JsonSentenceCaseConverterTest {

    @Test
    void rewritesEveryStringToSentenceCaseKeepingAcronyms(@TempDir Path folder) throws Exception {
        Path input = folder.resolve("translation_en.json");
        Path output = folder.resolve("converted.json");
        // Expected results, traced from the assertions: "Open ip SETTINGS of the Hru" becomes
        // "Open IP settings of the HRU", with IP and HRU uppercased whatever their case, other
        // words lowercased and the first capital kept. A lone "Save" becomes "save", "cpu" becomes
        // "CPU", and the number 3 is left as it is.
        Files.writeString(input, "{\"hru_fields\":{\"a\":\"Open ip SETTINGS of the Hru\",\"b\":\"Save\",\"c\":\"cpu\"},\"n\":3}");

        JsonSentenceCaseConverter.main(new String[]{input.toString(), output.toString()});

        JsonNode converted = new ObjectMapper().readTree(output.toFile());
        assertEquals("Open IP settings of the HRU", converted.get("hru_fields").get("a").asText());
        assertEquals("save", converted.get("hru_fields").get("b").asText());
        assertEquals("CPU", converted.get("hru_fields").get("c").asText());
        assertEquals(3, converted.get("n").asInt());
    }
}
