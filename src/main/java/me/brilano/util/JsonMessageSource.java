/*
 * Loads every matching translation JSON file from the classpath once, at construction, and
 * flattens each into a dotted-key map stored per language code; the messages map is then only
 * read. Message lookups choose the caller's locale, else the signed-in user's preferred language,
 * else English, and fall back to "en" when that code has no file. When enabled, an uppercase "cap"
 * variant of the English file is built both as a flat map and as a JSON string. The raw nested
 * JSON of a language is re-read from the classpath on request.
 */
package me.brilano.util;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import me.brilano.dto.users.User;
import me.brilano.exceptions.ZutaResourceNotFoundException;
import me.brilano.service.UserService;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.MessageSource;
import org.springframework.context.MessageSourceResolvable;
import org.springframework.context.NoSuchMessageException;
import org.springframework.core.io.Resource;
import org.springframework.core.io.support.PathMatchingResourcePatternResolver;
import org.springframework.core.io.support.ResourcePatternResolver;
import org.springframework.security.authentication.AnonymousAuthenticationToken;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.util.StringUtils;

public class JsonMessageSource implements MessageSource {

    private String baseName;
    /**
     * When true and an "en" file is loaded, the extra "cap" language is added to messages and
     * testingCapitalJson is filled.
     */
    private boolean includeCapital;
    /**
     * Field injection is populated only after construction, so getUserLocale must not run before
     * Spring has wired this bean.
     */
    @Autowired
    UserService userService;
    private final ObjectMapper objectMapper;
    private final Map<String, Map<String, String>> messages;
    /**
     * Stays null unless the capitalised English copy was built.
     */
    private String testingCapitalJson;

    public JsonMessageSource(String baseName, boolean includeCapital) throws IOException {

        this.baseName = baseName;
        this.includeCapital = includeCapital;
        this.objectMapper = new ObjectMapper();
        this.messages = loadMessages();
    }

    private Map<String, Map<String, String>> loadMessages() throws IOException {

        Map<String, Map<String, String>> result = new HashMap<>();

        // context: classpath
        String pattern = "classpath:" + baseName + "_*.json";
        ResourcePatternResolver resolver = new PathMatchingResourcePatternResolver();
        Resource[] resources = resolver.getResources(pattern);

        for (Resource resource : resources) {

            String fileName = resource.getFilename();
            String languageCode = extractLanguageCode(fileName);

            if (languageCode != null) {

                JsonNode rootNode = objectMapper.readTree(resource.getInputStream());

                Map<String, String> localeMessages = new HashMap<>();

                flattenJson("", rootNode, localeMessages);

                // A second resource with the same code replaces the earlier map.
                result.put(languageCode, localeMessages);
            	
            	/*
            	 * Create a capitalised version of translation_en.json if necessary.
            	 * Add it to messages using a languageCode of "cap".
            	 */            		
            	try {
            		
					if(languageCode.equals("en")){
						
						if (includeCapital) {
							
							// Handle sentence/string representation.
							Map<String, String> capMessages = new HashMap<>();
							for(String key : localeMessages.keySet()) {
								
								String oldValue = localeMessages.get(key);
								// Uppercasing also turns format specifiers into %D and %S, which
								// the next line restores, e.g. "Hello %s world" becomes
								// "HELLO_%S_WORLD" and then "HELLO_%s_WORLD".
								String newValue = oldValue.toUpperCase().replace(" ", "_");
								newValue = newValue.replaceAll("%D", "%d").replaceAll("%S", "%s");
								capMessages.put(key, newValue);
								
							}
							// Insert into result.
							result.put("cap", capMessages);
							
							// Handle JSON representation.
							JSONObject jsonObject = new JSONObject(rootNode.toPrettyString());				
							JSONObject modifiedObject = modifyValues(jsonObject);
							testingCapitalJson = modifiedObject.toString().replaceAll("%D", "%d").replaceAll("%S", "%s");
					
						}
							
					}
            	  
				} catch (JSONException e) {
					
					// A JSONException here is only printed, so loading continues with the
					// remaining files.
					e.printStackTrace();
				}
            }
        }

        return result;
        
    }

    private String extractLanguageCode(String fileName) {
        if (fileName.startsWith("translation_") && fileName.endsWith(".json")) {
            // The code is the text between prefix and suffix, e.g. "translation_pt-BR.json" gives
            // "pt-BR".
            return fileName.substring("translation_".length(), fileName.length() - ".json".length());
        }
        return null;
    }

    /**
     * Object fields recurse with dot-joined paths, so {"a":{"b":"Hi"}} yields "a.b" = "Hi"; every
     * non-object node, arrays included, is stored via asText.
     */
    private void flattenJson(String currentPath, JsonNode jsonNode, Map<String, String> result) {
        if (jsonNode.isObject()) {
            jsonNode.fields().forEachRemaining(entry -> {
                String newPath = currentPath.isEmpty() ? entry.getKey() : currentPath + "." + entry.getKey();
                flattenJson(newPath, entry.getValue(), result);
            });
        } else {
            result.put(currentPath, jsonNode.asText());
        }
    }
    
    public Locale getUserLocale() {
    	
    	Authentication authentication = SecurityContextHolder.getContext().getAuthentication();
    	if (authentication != null && !(authentication instanceof AnonymousAuthenticationToken)) {
    		
            String currentUserName = authentication.getName();
            User userInfo = null;
            try {
            	
            	userInfo = userService.getByUsername(currentUserName);
            
            }
            catch(ZutaResourceNotFoundException e) {
            	
            	// A signed-in user with no stored record gets English.
            	return Locale.ENGLISH;
            	
            }
 
			return Locale.forLanguageTag(userInfo.getPreferredLanguage());
    		
    	}
    	  	
       	return Locale.ENGLISH;
       	
    }

    @Override
    public String getMessage(String code, Object[] args, String defaultMessage, Locale locale) {

    	// Locale top priority, then user preference, then default English. Both are taken as BCP 47
    	// tags such as "pt-BR", the form of the file names.
    	String languageCode = (locale != null && StringUtils.hasText(locale.getLanguage())) ? locale.toLanguageTag() : getUserLocale().toLanguageTag();
    	
    	// The file code must match the tag exactly; "pt-BR" does not fall back to a "pt" file,
    	// only to "en".
    	if(!messages.containsKey(languageCode)) {
    		
    		languageCode = "en";
    		
    	}

        // If no "en" file was loaded, the empty map makes every lookup return defaultMessage.
        String message = messages.getOrDefault(languageCode, new HashMap<>()).get(code);
        return message != null ? message : defaultMessage;

    }

    @Override
    public String getMessage(String code, Object[] args, Locale locale) throws NoSuchMessageException {

        // With a null default, a code missing from the chosen language yields null.
        return getMessage(code, args, null, locale);
    }

    @Override
    public String getMessage(MessageSourceResolvable resolvable, Locale locale) throws NoSuchMessageException {

        // Codes are tried in order and the first one present wins; the resolvable's default is
        // used only when none match.
        for (String code : resolvable.getCodes()) {
            String message = getMessage(code, resolvable.getArguments(), null, locale);
            if (message != null) {
                return message;
            }
        }
        return resolvable.getDefaultMessage();
    }

    public List<String> getSupportedLanguages(){

        // Includes "cap" when that variant was built.
        return new ArrayList<>(messages.keySet());
    }

    public String getJsonForLanguageCode(String code) throws Exception {

        // Reads the file again on each call and returns the original nested JSON, not the
        // flattened map.
        String pattern = "classpath:" + baseName + "_" + code + ".json";
        ResourcePatternResolver resolver = new PathMatchingResourcePatternResolver();
        Resource resource = resolver.getResource(pattern);

        if (resource.exists()) {
            JsonNode rootNode = objectMapper.readTree(resource.getInputStream());
            return rootNode.toPrettyString();
        }
        
        // "cap" has no file, so it reaches this branch and returns the string built at load, which
        // is null when capitals were disabled.
        if(code.equals("cap")){
        	
        	return testingCapitalJson;
        }

        return null; // Language code not found
    }
    
/*
 * Builds the capitalised copy of a JSON object; nested objects are handled recursively, arrays are dropped.
 */
    private static JSONObject modifyValues (JSONObject jsonObject) throws JSONException {
    	
        JSONObject modifiedJsonObject = new JSONObject();
        // Iterate through keys in the JSON object
        Iterator<String> it = jsonObject.keys();
        while (it.hasNext()) {
            String key = it.next();
            Object value = jsonObject.get(key);

            // If value is a JSONObject, recursively modify its values
            if (value instanceof JSONObject) {
                modifiedJsonObject.put(key, modifyValues((JSONObject) value));
            	continue;
            }      
            // If the value is a JSONArray, ignore and skip to the next key. 
            else if (value instanceof JSONArray) {
                continue;
            } 
            // Convert to upper case and replace spaces with underscores.
            modifiedJsonObject.put(key, value.toString().toUpperCase().replace(" ", "_"));
        }
        return modifiedJsonObject;
    }
}
