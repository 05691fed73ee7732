package me.brilano.repositories.topology;

import java.util.Optional;

import me.brilano.dto.topology.DataCenterTopology;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.stereotype.Repository;

/**
 * Spring Data derives every query here from the method name; a getXxxById method is handled like a
 * findXxxById method.
 */
@Repository
public interface DataCenterTopologyRepository extends JpaRepository<DataCenterTopology, Long> {

    /**
     * Return the topology represented by the id provided
     * @param id - db id of the queried topology
     * @return - entity queried by the id
     */
    Optional<DataCenterTopology> getTopologyById(Long id);
}
