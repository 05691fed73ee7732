/*
 * Row topology and data service, adding row listing overall or by data center.
 */
package me.brilano.service;

import java.util.List;

import me.brilano.dto.data.RowData;
import me.brilano.dto.topology.RowTopology;

public interface RowService extends BaseEntityService<RowTopology, RowData> {

  List<RowTopology> getAllRowsTopology(boolean withLatestData);

  List<RowTopology> getAllRowsTopologyByDataCenterId(Long dataCenterId, boolean withLatestData);

}
