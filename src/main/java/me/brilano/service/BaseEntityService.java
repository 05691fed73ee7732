/*
 * Generic topology-and-data contract shared by the rack, row, HRU and data center services. T is
 * the topology entity and D its data record. Data is created separately from topology and read
 * back as the latest record per topology or per parent topology.
 */
package me.brilano.service;

import java.util.List;

import me.brilano.dto.baseentities.BaseEntityData;
import me.brilano.dto.baseentities.BaseEntityTopology;
import me.brilano.exceptions.ZutaException;
import me.brilano.exceptions.ZutaResourceNotFoundException;

public interface BaseEntityService<T extends BaseEntityTopology, D extends BaseEntityData> {

    T createTopology(T t) throws ZutaException;

    T getTopologyById(Long id, boolean withMetadata) throws ZutaResourceNotFoundException;

    T update(Long id, T t) throws ZutaException;

    void delete(Long id) throws ZutaException;

    /**
     * RackDataUpdater calls this once per rack on each scheduled run, so records accumulate over
     * time.
     */
    D createData(D d);

    D getLatestDataByTopologyId(Long id, boolean withMetadata) throws ZutaException;

    List<D> getAllLatestDataByParentTopologyId(Long parentTopologyId, boolean withMetadata);

}
