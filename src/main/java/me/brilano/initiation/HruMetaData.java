/*
 * Builds an in-memory catalogue of HRU controller field metadata from CSV resources on the
 * classpath when the bean is constructed. A general fields file is read first into a map by alias.
 * Then, for each HruType, the rows of that type's own Fields.csv are matched to that map, given an
 * address resolved from its Addresses.csv through getAddresses, and collected into an
 * HruControllerMetaData. init also maps the setters of each type's data object by field name. Both
 * results live in static maps, so every instance and the static getter share them, and they stay
 * empty until an instance has run init.
 */
package me.brilano.initiation;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import me.brilano.dto.constants.HruAddressRange;
import me.brilano.dto.constants.HruFieldType;
import me.brilano.dto.constants.HruType;
import me.brilano.dto.data.HruControllerFieldInfo;
import me.brilano.dto.data.HruControllerMetaData;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.annotation.DependsOn;
import org.springframework.stereotype.Component;

/**
 * This class reads all the Fields CSV files from the resources folder and save it in memory
 * You can access the meta data of any field by using the static method getMetaDataByHruType (NOT MUST)
 * To get all Meta Data information of all HRUs you can use getAllMetaData()
 * 
 */
@Component
@DependsOn("dataSourceInitializer")
public class HruMetaData
{
    private final Logger logger = LoggerFactory.getLogger(getClass());
    
    /**
     * Classpath root of the CSV files; the general file sits directly under it and each type's
     * files sit in a subfolder named after the enum constant.
     */
    private static final String HRU_METADATA_FOLDER_NAME = "/metadata/hrus/";
    /**
     * Filled by initHruMetaData with one entry per type whose Fields.csv and Addresses.csv both
     * exist; other types get no entry.
     */
    private static final Map<HruType, HruControllerMetaData> hruMetaDataByType = new HashMap<>();
    /**
     * For each type, maps a lower-camel field name to a public one-argument void setter of that
     * type's data object; filled by init.
     */
    private static final Map<HruType, Map<String, Method>> hruFieldToSetterMap = new HashMap<>();
    
    // STATIC
    public static HruControllerMetaData getMetaDataByHruType(HruType hruType)
    {
        // Returns null for a type that had no metadata files, and for every type before any
        // instance has been constructed.
        return hruMetaDataByType.get(hruType);
    }
    public Map<HruType, HruControllerMetaData> getAllMetaData()
    {
        // Returns the static map itself, so changes made by a caller are seen by every other
        // reader.
        return hruMetaDataByType;
    }
    
    public Map<String, Method> getSetterByFieldNameMapByHruType(HruType hruType)
    {
        return hruFieldToSetterMap.get(hruType);
    }
    
    
    // INSTANCE
    /**
     * Constructor to read all meta data information inside the resources folder inside the subfolder of metadata
     */
    public HruMetaData()
    {
        // Running init here fills the maps as soon as Spring creates the bean, which happens after
        // the dataSourceInitializer bean named in DependsOn. Each further instance or call to init
        // puts the entries into the same static maps again.
        init();
    }
    
    public void init()
    {
        logger.info("Starting HRUs meta data initialization");
        long start = System.currentTimeMillis();
        initHruMetaData();
        // Setters are mapped for every enum constant, including types whose metadata files were
        // missing.
        for (HruType hruType : HruType.values())
        {
            Map<String, Method> hruFieldToSetter = new HashMap<>();
            // The setters come from the runtime class of a freshly created data object, and
            // getMethods also returns the public setters it inherits.
            initFieldNameToSetter(hruFieldToSetter, hruType.createDataObject().getClass());
            hruFieldToSetterMap.put(hruType, hruFieldToSetter);    
        }
        
        logger.info(String.format("HRUs Meta Data initialization completed successfully within %d Milliseconds", System.currentTimeMillis() - start));
    }
    
    /**
     * This method will initialize the list of all Setters of all fields inside HRU controller
     * @param hruFieldToSetter The map that will hold the final values of Field name to Setters method
     * @param hruClass The Class Object to Get the List of Setters
     */
    private void initFieldNameToSetter(Map<String, Method> hruFieldToSetter, Class hruClass)
    {
       List<Method> settersList = Arrays.stream(hruClass.getMethods()).filter(method -> 
       {
          // Only methods named set..., taking one argument and returning void, are kept, so
          // setters that return a value are left out.
          return method.getName().startsWith("set") && method.getParameterCount() == 1 && method.getReturnType().equals(void.class); 
       }).collect(Collectors.toList());
       
       for (Method setter : settersList)
       {
           String fieldName = setter.getName().substring("set".length());
           // Only the "set" prefix is dropped and the first letter is lowercased to match the
           // field name, for example "setSupplyTemp" gives "SupplyTemp" and then "supplyTemp".
           String fixedFieldName = fieldName.substring(0, 1).toLowerCase().concat(fieldName.substring(1));
           // If two setters yield the same field name, as overloads do, the one put last wins, and
           // the order getMethods returns is not specified.
           hruFieldToSetter.put(fixedFieldName, setter);
       }
    }
    
    
    /**
     * Field is the HRU variable that will hold all the special information of the field whether its a register or coil or Upper bound or Lower bound
     * @return the general fields mapped by their alias
     */
    private Map<String, HruControllerFieldInfo> readAllFields()
    {
        Map<String, HruControllerFieldInfo> map = new HashMap<>();
        // Resolves to /metadata/hrus/GeneralControllerFields.csv.
        String hruGeneralFieldsFilePath = HruMetaData.HRU_METADATA_FOLDER_NAME.concat("GeneralControllerFields.csv");
        // A missing resource gives a null stream, so constructing the reader throws; the outer
        // catch logs this and an empty map is returned.
        try (InputStream fieldsInputStream = getClass().getResourceAsStream(hruGeneralFieldsFilePath); BufferedReader br = new BufferedReader(new InputStreamReader(fieldsInputStream));)
        {
            // The header row is read and discarded.
            String line = br.readLine(); // key line
            String[] toks = null;
            String csvSplitBy = ",";
            while ((line = br.readLine()) != null) 
            {
                if ((line = line.trim()).isEmpty())
                {
                    continue;
                }
    
                // use comma as separator
                toks = line.split(csvSplitBy);
                // Columns are alias, description, RO flag, type, precision with an optional #gap,
                // min, max, step and an optional sdc field name. split drops trailing empty
                // columns, which is why the later ones are bounds-checked.
                try 
                {
                    HruControllerFieldInfo field = new HruControllerFieldInfo(); 
                    field.setAlias(toks[0]);
                    field.setDescription(toks[1].trim());
                    // Any value other than exactly RO makes the field writable.
                    field.setReadOnly(toks[2].equals("RO"));
                    field.setType(toks[3]);
                    String precision = toks[4];
                    // For example 2#10 gives precision 2 and gap 10, while 2 alone sets only the
                    // precision and never calls setGap.
                    String[] gapAndPrecision = precision.split("#");
                    field.setPrecision(Integer.parseInt(gapAndPrecision[0]));
                    if(gapAndPrecision.length > 1)
                    {
                        field.setGap(Integer.parseInt(gapAndPrecision[1])); 
                    }
                    // Must be the Datatype
                    field.setFieldType(field.getType().equals("BIT") || field.getType().equals("BIT_ALARM") || field.getType().equals("ALARM") ? HruFieldType.COIL : HruFieldType.REGISTER);
                    // The field is stored before min, max and step are parsed, so a bad number
                    // there is logged below while the field stays in the map without those setters
                    // having been called.
                    map.put(field.getAlias(), field);
                    
                    // Read Min
                    field.setMin(5 < toks.length && !toks[5].isEmpty() ? Float.parseFloat(toks[5]) : 0f);
                    // Read Max
                    field.setMax(6 < toks.length && !toks[6].isEmpty() ? Float.parseFloat(toks[6]) : 0f);
    
                    // Read step
                    field.setStep(7 < toks.length && !toks[7].isEmpty() ? Float.parseFloat(toks[7]) : 0f);
                    
                    // The sdc field name is read only when the row has exactly nine columns; split
                    // drops an empty ninth column, so that name is then not set.
                    if(toks.length == 9)
                    {
                        field.setSdcFieldName(toks[8]);
                    }
                    
                }
                catch (Exception e)
                {
                    // A bad row, such as one with too few columns or a non-numeric precision, is
                    // logged and skipped, and reading goes on.
                    logger.error(e.getMessage() + " line:" + line);
                }
            }      

        }
        catch (Exception e)
        {
            logger.error("GeneralControllerFields not found in " + hruGeneralFieldsFilePath + " " + e.getMessage(),e);
        }

        return map;
    }
    
    /**
     * This scans over all Resources/Metadata/HRUs folders and read their metadata from the fields/ Address files
     */
    private void initHruMetaData() {
        // Column 1 of each type's Fields.csv is looked up by alias in this map.
        Map<String, HruControllerFieldInfo> allFieldsMap = readAllFields();
        for (HruType hruType : HruType.values()) {
            HruControllerMetaData metaData = new HruControllerMetaData();
            // For HRU_3U this resolves to /metadata/hrus/HRU_3U/Fields.csv.
            String hruFieldsFilePath = HruMetaData.HRU_METADATA_FOLDER_NAME.concat(hruType.name()).concat("/").concat("Fields.csv");
            String hruAddressesFilePath = HruMetaData.HRU_METADATA_FOLDER_NAME.concat(hruType.name()).concat("/").concat("Addresses.csv");

            // A type without its two files is left without metadata.
            if (getClass().getResource(hruFieldsFilePath) == null || getClass().getResource(hruAddressesFilePath) == null) {
                logger.error("Metadata files of " + hruType.name() + " not found");
                continue;
            }
            logger.info("HRU Fields file path: " + getClass().getResource(hruFieldsFilePath).toExternalForm());
            logger.info("HRU Address file path: " + getClass().getResource(hruAddressesFilePath).toExternalForm());

            try (InputStream fieldsInputStream = getClass().getResourceAsStream(hruFieldsFilePath);
                 BufferedReader br = new BufferedReader(new InputStreamReader(fieldsInputStream));
                 InputStream addressesInputStream = getClass().getResourceAsStream(hruAddressesFilePath)) {

                String line;
                String csvSplitBy = ",";
                line = br.readLine(); // key line
                // Tag names become lowercase keys that map to absolute addresses; by this point
                // the Fields.csv reader has already passed its header.
                HashMap<String, Integer> mapTag2Address = getAddresses(addressesInputStream, hruType);
                String[] toks = null;
                while ((line = br.readLine()) != null) {
                    if ((line = line.trim()).isEmpty()) {
                        continue;
                    }
                    toks = line.split(csvSplitBy);
                    try {
                        // Tags are matched to the addresses file case-insensitively; a row whose
                        // tag has no address is logged and dropped.
                        if (mapTag2Address != null && !mapTag2Address.containsKey(toks[0].toLowerCase())) {
                            logger.error("Tag " + toks[0] + " was not found in addresses file ");
                            continue;
                        } 

                        String tagName = toks[0];
                        String sdcFieldsName = toks[1];
                        HruControllerFieldInfo field = allFieldsMap.get(sdcFieldsName);
                        if (field != null) // The field is listed in the general fields list
                        {
                            // The general entry is shared by all types, so the type-specific
                            // address and tag are set on the object that clone returns rather than
                            // on that entry.
                            field = (HruControllerFieldInfo)field.clone();
                            field.setAddress(mapTag2Address == null ? Integer.parseInt(toks[6]) : mapTag2Address.get(tagName.toLowerCase()));
                            field.setTagName(tagName); // tag name is specific to this HRU type
                            logger.info(hruType.name() + " Tag name: " + field.getTagName() + ", Address= " + field.getAddress() + " line = " + line);
                        }
                        else
                        {
                            logger.warn(hruType + " - Field name " + sdcFieldsName + " is not listed under general listed fields ");
                            // A field missing from the general list is built from this row
                            // instead. Its columns are shifted one place right by the tag: tag,
                            // alias, description, RO flag, type, precision with an optional #gap,
                            // min, max, step and an optional sdc field name.
                            field = new HruControllerFieldInfo();
                            field.setTagName(tagName);
                            field.setAlias(sdcFieldsName);
                            field.setDescription(toks[2].trim());
                            field.setReadOnly(toks[3].equals("RO"));
                            field.setType(toks[4]);
                            String precision = toks[5];
                            String[] gapAndPrecision = precision.split("#");
                            field.setPrecision(Integer.parseInt(gapAndPrecision[0]));
                            if (gapAndPrecision.length > 1) {
                                field.setGap(Integer.parseInt(gapAndPrecision[1]));
                            }

                            field.setAddress(mapTag2Address == null ? Integer.parseInt(toks[6]) : mapTag2Address.get(toks[0].toLowerCase()));
                            field.setFieldType(field.getType().equals("BIT") || field.getType().equals("BIT_ALARM") || field.getType().equals("ALARM") ? HruFieldType.COIL : HruFieldType.REGISTER);
                            metaData.getFields().put(field.getAlias(), field);

                            field.setMin(6 < toks.length && !toks[6].isEmpty() ? Float.parseFloat(toks[6]) : 0f);
                            field.setMax(7 < toks.length && !toks[7].isEmpty() ? Float.parseFloat(toks[7]) : 0f);
                            field.setStep(8 < toks.length && !toks[8].isEmpty() ? Float.parseFloat(toks[8]) : 0f);
                            
                            // As in readAllFields, the sdc field name is read only when exactly
                            // ten columns remain after split.
                            if(toks.length == 10)
                            {
                                field.setSdcFieldName(toks[9]);
                            }
                            logger.info(hruType.name() + " Tag name: " + field.getTagName() + ", Address= " + field.getAddress() + " line = " + line);
                        }
                        
                       
                        // Fields are keyed by the general alias, not by the tag, so a later row
                        // with the same alias replaces an earlier one.
                        metaData.getFields().put(field.getAlias(), field);   
                    } 
                    catch (Exception e) 
                    {
                        // A failing row is logged and skipped, while the rest of the file and the
                        // type's metadata are still kept.
                        logger.error(e.getMessage() + " line:" + line);
                    }
                }
                // The type is registered only after its whole Fields.csv has been read; an
                // IOException before this point leaves the type without an entry.
                hruMetaDataByType.put(hruType, metaData);
            } catch (IOException ex) {
            }

        }            
    }
    
    /**
     * Maps each lowercase tag name in an addresses file to its address. HRU_3U uses a list of tags
     * and addresses, and every other type uses a grid of address ranges. The returned map is never
     * null but may be partial if reading fails.
     */
    private HashMap<String, Integer> getAddresses(InputStream addressInputStream, HruType type)
    {
        HashMap<String, Integer> map = new HashMap<>();
        String line = "";
        String csvSplitBy = ",";
        switch(type)
        {
            case HRU_3U:
                try (BufferedReader br = new BufferedReader(new InputStreamReader(addressInputStream));) 
                {
                    // Two header rows come before the data.
                    line = br.readLine(); // The Metadata of the file
                    line = br.readLine(); // second header line
                   
                    while ((line = br.readLine()) != null) 
                    {
                        String[] toks = line.split(csvSplitBy);
                        // A row needs a tag in column 1 and an address in column 3; shorter rows
                        // and rows with an empty address are skipped.
                        if(toks.length < 4 || toks[3].isEmpty())
                        {
                            continue;
                        }
                        map.put(toks[1].toLowerCase(), Integer.parseInt(toks[3])); // The Address
                    }
                } 
                catch (IOException e) 
                {
                    e.printStackTrace();
                }
            break;
            default:
                try (BufferedReader br = new BufferedReader(new InputStreamReader(addressInputStream));) {
                    // Maps a column number to the HruAddressRange named in that column's header.
                    HashMap<Integer, HruAddressRange> typeIndexes = new HashMap<>();

                    line = br.readLine();
                    // Header column 0 labels the index column. Each further header must name an
                    // HruAddressRange constant, or valueOf throws IllegalArgumentException, which
                    // neither this method nor initHruMetaData catches, so bean creation fails.
                    String[] types = line.trim().split(csvSplitBy);
                    for (int i = 1; i < types.length; i++) {
                        typeIndexes.put(i, HruAddressRange.valueOf(types[i])); // address range of each column
                    }

                    while ((line = br.readLine()) != null) {
                        String[] toks = line.split(csvSplitBy);
                        for (int i = 1; i < toks.length; i++) {
                            // The address is the range's start index plus its input size times the
                            // row index in column 0; for a range starting at 100 with input size
                            // 2, a tag in row 3 gets 106.
                            map.put(toks[i].toLowerCase(), typeIndexes.get(i).getStartIndex() + (typeIndexes.get(i).getInputSize() * Integer.parseInt(toks[0])));
                        }
                    }
                } 
                catch (IOException e) 
                {
                    e.printStackTrace();
                }
            break;
        }
        
        return map;
    }
}
