/*
 * Data center topology and data service, adding listing of all data centers and a per-data-center
 * overview map.
 */
package me.brilano.service;

import java.util.List;
import java.util.Map;

import me.brilano.dto.data.DataCenterData;
import me.brilano.dto.topology.DataCenterTopology;
import me.brilano.exceptions.ZutaResourceNotFoundException;

public interface DataCenterService extends BaseEntityService<DataCenterTopology, DataCenterData> {

    List<DataCenterTopology> getAllDataCentersTopology(boolean withLatestData) throws ZutaResourceNotFoundException, InterruptedException;

    Map getOverview(Long dataCenterId);

}
