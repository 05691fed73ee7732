package me.brilano.util;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * Standalone tool that rewrites every string value in a translation file to sentence case, keeping
 * listed acronyms upper case.
 */
public class JsonSentenceCaseConverter {

    /**
     * Words are matched after upper-casing, so "url" and "Url" both become "URL". A word with
     * attached punctuation, such as "URL.", does not match.
     */
    private static final List<String> ACRONYMS = Arrays.asList(
        "IP", "CPU", "GPU", "HRU", "SMS", "OS", "ID", "URL", "SDC", "3U", "6U", "RDC"
    );

	public static void main(String[] args) {
		
		String inputFilePath = args.length > 0 ? args[0] : "C:\\zuta_dev\\zuta-management-service\\src\\main\\resources\\static\\locales\\translation_en.json";
		String outputFilePath = args.length > 1 ? args[1] : "C:\\Users\\user\\Downloads\\translation_en_converted.json";
		
        // Read JSON file
        try (FileReader reader = new FileReader(inputFilePath)) {
            JsonElement jsonElement = JsonParser.parseReader(reader);
            JsonObject jsonObject = jsonElement.getAsJsonObject();

            // Process each key-value pair
            processJsonObject(jsonObject);

            // Write modified JSON to the output file
            Gson gson = new GsonBuilder().setPrettyPrinting().create();
            try (FileWriter writer = new FileWriter(outputFilePath)) {
                gson.toJson(jsonObject, writer);
            }

            System.out.println("JSON file processed successfully.");
            
        } catch (IOException e) {
        	
            e.printStackTrace();
        }
    }

    private static void processJsonObject(JsonObject jsonObject) {
    	
        for (Map.Entry<String, JsonElement> entry : jsonObject.entrySet()) {
        	
            String key = entry.getKey();
            JsonElement value = entry.getValue();

            if (value.isJsonObject()) {
            	
                // Recursive call for nested JsonObject
                processJsonObject(value.getAsJsonObject());
            } 
            else if (value.isJsonPrimitive() && value.getAsJsonPrimitive().isString()) {
            	
                String processedValue = toSentenceCase(value.getAsString());
                // Only string values are rewritten. Numbers, booleans, nulls and arrays are
                // written back unchanged.
                jsonObject.addProperty(key, processedValue);
            }
        }
    }
/*
 * Modifies string values to be outputted in a JSON value to sentence case.
 */
    private static String toSentenceCase(String s) {
    	
        if (s == null || s.isEmpty()) {
            return s;
        }
        
        // Splits on single spaces only, so tabs and other whitespace stay inside words. Leading and
        // trailing spaces are dropped first, so the first word is never empty.
        String[] words = s.trim().split(" ");
        StringBuilder result = new StringBuilder();

        // A single word is lower-cased, not capitalised, unless it is an acronym: "Save" becomes
        // "save", "cpu" becomes "CPU".
        if (words.length == 1) {
            // Handle single word strings
            String word = words[0];
            if (ACRONYMS.contains(word.toUpperCase())) {
            	
                result.append(word.toUpperCase());
            } 
            else {
            	
                result.append(word.toLowerCase());
            }
        } 
        else {
            for (int i = 0; i < words.length; i++) {
            	
                String word = words[i];
                if (i == 0) {
                    // Capitalize the first letter of the first word
                    if (ACRONYMS.contains(word.toUpperCase())) {
                    	
                        result.append(word.toUpperCase());
                    } 
                    else {
                    	
                        // Example: "open ip settings" becomes "Open IP settings".
                        result.append(word.substring(0, 1).toUpperCase()).append(word.substring(1).toLowerCase());
                    }
                } 
                else {
                    // Lowercase the rest of the words
                    if (ACRONYMS.contains(word.toUpperCase())) {
                    	
                        result.append(" ").append(word.toUpperCase());
                    } 
                    else {
                        result.append(" ").append(word.toLowerCase());
                    }
                }
            }
        }

        // Ensure no trailing space
        String processedString = result.toString().trim();
        
        // A pair of dots collapses to one dot, while an ellipsis such as "Loading..." is kept.
        processedString = processedString.replaceAll("(?<!\\.)\\.\\.(?!\\.)", "."); // Replace double dots with a single dot
        
        return processedString;
    }
}
