/*
 * Rack topology and data service, adding rack listing overall or by row.
 */
package me.brilano.service;

import java.util.List;

import me.brilano.dto.data.RackData;
import me.brilano.dto.topology.RackTopology;

public interface RackService extends BaseEntityService<RackTopology, RackData> {

  List<RackTopology> getAllRacksByRowId(Long rowTopologyId, boolean withLatestData);

  List<RackTopology> getAllRacks(boolean withLatestData);

}
