/*
 * Spring Data JPA repository for Alarm entities; each method's query is derived from its name,
 * selecting alarms by admin status, by topology id, or by metadata id together with admin status.
 */
package me.brilano.repositories.alarms;

import java.time.LocalDateTime;
import java.util.List;

import me.brilano.dto.alarms.Alarm;
import me.brilano.dto.constants.AlarmStatus;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.stereotype.Repository;

@Repository
public interface AlarmsRepository extends JpaRepository<Alarm, Long>
{
    List<Alarm> findAllByAdminStatus(AlarmStatus adminStatus);
    List<Alarm> findAllByTopologyId(long topologyId);
    List<Alarm> findByAlarmMetaDataIdAndAdminStatus(long metaDataId, AlarmStatus adminStatus);
    /**
     * The Not and Before keywords select alarms whose adminStatus differs from the argument and
     * whose createdOn is earlier than the given time.
     */
    List<Alarm> findAllByAdminStatusNotAndCreatedOnBefore(AlarmStatus adminStatus, LocalDateTime createdOnBefore);
}
