/*
 * Spring Data repository for HRU topology entities, with derived lookups by id, row id, rack id or
 * IP address. An HRU can be linked to several racks, so the rack lookup and the native query read
 * the HRU-to-rack join table.
 */
package me.brilano.repositories.topology;

import java.util.List;
import java.util.Optional;

import me.brilano.dto.topology.HRUTopology;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.Query;
import org.springframework.stereotype.Repository;

@Repository
public interface HruTopologyRepository extends JpaRepository<HRUTopology, Long> {

    /**
     * Return the topology represented by the id provided
     *
     * @param id - db id of the queried topology
     * @return - entity queried by the id
     */
    Optional<HRUTopology> getTopologyById(Long id);

    List<HRUTopology> findAllByRowId(Long id);

    List<HRUTopology> findAllByRacksId(Long racksId);

    Optional<HRUTopology> findByIpAddress(String ip);

    /**
     * Each Object[] is {hruTopologyId, rackName}. An HRU linked to two racks yields two rows.
     * Because both joins are inner joins, an HRU with no rack link is left out.
     */
    @Query(value = "SELECT hrus_topology.id AS hruTopologyId, " +
            "racks_topology.name AS rackName " +
            "FROM public.hrus_topology " +
            "INNER JOIN hrutopology_racks_id " +
            "ON hrus_topology.id = hrutopology_racks_id.hrutopology_id " +
            "INNER JOIN racks_topology " +
            "ON racks_topology.id = hrutopology_racks_id.racks_id", nativeQuery = true)
    List<Object[]> getTopologyIdByRackName();

}
