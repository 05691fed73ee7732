/*
 * Spring Data JPA repository for AlarmMetaData entities with a Long id, offering only the methods
 * JpaRepository provides.
 */
package me.brilano.repositories.alarms;

import me.brilano.dto.alarms.AlarmMetaData;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.stereotype.Repository;

@Repository
public interface AlarmsMetaDataRepository extends JpaRepository<AlarmMetaData, Long>
{
    // Empty Repo
}
