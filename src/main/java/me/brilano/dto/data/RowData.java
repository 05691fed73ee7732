/*
 * Data for a row whose component type is supplied by the caller.
 */
package me.brilano.dto.data;

import me.brilano.dto.baseentities.BaseEntityData;
import me.brilano.dto.constants.DataCenterComponent;

public class RowData extends BaseEntityData {

    public RowData(DataCenterComponent type) {
        super(type);
    }
}
