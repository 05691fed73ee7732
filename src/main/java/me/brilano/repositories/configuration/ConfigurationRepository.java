/*
 * Spring Data JPA repository for GeneralConfiguration entities keyed by a String id; it adds no
 * queries beyond JpaRepository's own.
 */
package me.brilano.repositories.configuration;

import me.brilano.dto.configuration.GeneralConfiguration;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.stereotype.Repository;

@Repository
public interface ConfigurationRepository extends JpaRepository<GeneralConfiguration, String>
{
    // Empty Repo
}
