package me.brilano.repositories.topology;

import java.util.List;
import java.util.Optional;

import me.brilano.dto.topology.RackTopology;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.Query;
import org.springframework.stereotype.Repository;

@Repository
public interface RackTopologyRepository extends JpaRepository<RackTopology, Long> {

    /**
     * Return specific rack topology by id.
     *
     * @param id db id of the queried topology.
     * @return entity queried by the id.
     */
    Optional<RackTopology> getTopologyById(Long id);

    /**
     * Returns an empty list for a row with no racks.
     */
    List<RackTopology> findAllByRowId(Long rowId);

    /**
     * Finds a rack with this name other than the one with the given id.
     */
    Optional<RackTopology> findOneByNameAndIdNot(String name,Long id);

    /**
     * Throws if more than one rack has this name, because the return type holds a single entity.
     */
    Optional<RackTopology> findOneByName(String name);

    /**
     * Return all rack topologies that belong to the given row.
     *
     * @param rowId db id of the parent row
     * @return the racks of the row.
     */
    List<RackTopology> getAllByRowId(Long rowId);

    /**
     * Same rows as getAllByRowId, but only the ids, so no entities are loaded.
     */
    @Query(value = "SELECT id  FROM public.racks_topology WHERE row_id = ?1",nativeQuery = true)
    List<Long> getRacksIdByRowId(Long rowId);

    /**
     * Reaches servers through their chassis; a server without a chassis in this rack is not
     * returned.
     */
    @Query(value = "SELECT id  " +
            "FROM public.servers_topology " +
            "WHERE chassis_id IN (SELECT id   " +
                                 "FROM public.chassis_topology  " +
                                 "WHERE rack_id = ?1)",nativeQuery = true)
    List<Long> findServerIdsByRackId(Long rackId);


}
