package me.brilano.repositories.topology;

import java.util.List;
import java.util.Optional;

import me.brilano.dto.topology.RowTopology;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.stereotype.Repository;

/**
 * Like the other topology repositories, getTopologyById is derived from its name.
 */
@Repository
public interface RowTopologyRepository extends JpaRepository<RowTopology, Long> {

    /**
     * Return specific row topology by id.
     *
     * @param id db id of the queried topology.
     * @return entity queried by the id.
     */
    Optional<RowTopology> getTopologyById(Long id);

    /**
     * Throws if more than one row has this name, because the return type holds a single entity.
     */
    Optional <RowTopology> findByName(String name);

    List<RowTopology> findAllByDatacenterId(Long datacenterId);

}
