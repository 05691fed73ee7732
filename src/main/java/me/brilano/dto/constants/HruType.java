/*
 * Pairs each HRU kind with a numeric code and a display description, and acts as a factory for the
 * matching HRUData subtype. getByValue turns a stored code back into a constant, and
 * createDataObject builds a fresh data holder for it.
 */
package me.brilano.dto.constants;

import me.brilano.dto.data.HRU3UData;
import me.brilano.dto.data.HRUAirData;
import me.brilano.dto.data.HRUData;
import me.brilano.dto.data.HRURdcData;
import me.brilano.dto.data.HRUWaterData;

/**
 * This enum represent HRU types: Air 6U, Water 6U, Rdc and Water 3U
 *
**/

public enum HruType {
    HRU_AIR(1, "6U Air"),
    HRU_WATER(2, "6U Water"),
    HRU_RDC(3, "Rdc"),
    HRU_3U(4, "3U Water");

    int type;
    String description;

    HruType(int type, String description) {
        this.type = type;
        this.description = description;
    }

    /**
     * Linear scan over all constants: getByValue(3) returns HRU_RDC, while an unknown code such as
     * 5 returns null.
     */
    public static HruType getByValue(final int value){
        for(final HruType type : values()){
            if(value == type.type) return type;
        }
        return null;
    }

    /**
     * Returns a new instance on every call.
     */
    public HRUData createDataObject() {
        switch (this) {
            case HRU_AIR:
                return new HRUAirData();
            case HRU_WATER:
                return new HRUWaterData();
            case HRU_RDC:
                return new HRURdcData();
            case HRU_3U:
                return new HRU3UData();
            // Not reached by any of the four constants, but needed so every path of the statement
            // switch returns.
            default:
                return null;
        }
    }

    @Override
    public String toString(){
        return description;
    }
}
